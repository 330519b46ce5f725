/*
 * Shows the files stored on the selected controller in a two-column table, with each show's name
 * and the triggers that point at it, above a free-space label. updateShowsInfo is the entry point.
 * It reads free space from task.controller, then has the nested ShowTableModel rebuild its rows by
 * walking the device's file list and then its trigger list. The model reaches back into the panel
 * for the task and the table, and the panel's selection listener turns the delete button on or off
 * through task.buttonPanel. Everything depends on task.ctrlSelected: when it is false the table is
 * emptied and free space shows as unknown.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.controller.DevException;
import com.pelvera.controller.DevFileEntry;
import com.pelvera.controller.DevTrigger;
import com.pelvera.controller.DevTriggerAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ControllerShowsPanel extends JPanel {
	public ControllerShowsPanel(IPlayerTask task) {
		this.task = task;
		
		freeSpaceLabel.setForeground(Color.black);
		// -1 is the unknown marker, so the label reads unknown until the first updateShowsInfo.
		setFreeSpace(-1);
		theModel = new ShowTableModel(this);
		theTable = new JTable( theModel );
		theTable.setPreferredScrollableViewportSize(new Dimension(400, 100));
		
		JTableHeader tableHeader = theTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.setResizingAllowed(false);
		
		TableColumnModel model = theTable.getColumnModel();
		TableColumn column = model.getColumn( 0 );
		column.setMinWidth(200);
		column.setPreferredWidth(200);
		
		column = model.getColumn( 1 );
		column.setMinWidth(200);
		column.setPreferredWidth(200);
		
		ListSelectionModel lsm = theTable.getSelectionModel();
		lsm.addListSelectionListener( new SelectionListener());
		
		JScrollPane scrollPane = new JScrollPane( theTable );
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JPanel p = new JPanel();
		p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS) );
		// The strut gives the vertical column a width of at least 450 pixels.
		p.add( Box.createHorizontalStrut( 450 ));
		
		JPanel scrollPanel = new JPanel();
		scrollPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		scrollPanel.add( scrollPane );
		p.add( scrollPanel );
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout( new FlowLayout( FlowLayout.LEFT ));
		labelPanel.add( freeSpaceLabel );
		p.add( labelPanel );
		
		setLayout( new FlowLayout( FlowLayout.LEFT ));
		setBorder( BorderFactory.createLoweredBevelBorder() );
		add( Box.createHorizontalStrut( 20 ));
		// The panel's layout is a FlowLayout, so the EAST constraint has no effect and p just
		// follows the 20-pixel strut.
		add( p, BorderLayout.EAST );
	}
	
	public void updateShowsInfo() {
		if (task.ctrlSelected) {
			long freeSpace = -1;
			// A failed read is taken as a broken controller. Selection is dropped, the user is
			// told, the task refreshes, and the table is left as it was.
			try{
				freeSpace = task.controller.getFreeSpace();
			} catch ( DevException e ) {
				task.ctrlSelected = false;
				JOptionPane.showMessageDialog(
					LightSpeed.theApp,
					"Controller Error\n"+
					"Controller format corrupted: "+
					e.getExceptionValue(),
					"Download Error",
					JOptionPane.ERROR_MESSAGE);
				task.refreshUpdatedData();
				return;
			}
			
			setFreeSpace( freeSpace );
			theModel.updateModel();
		} else {
			setFreeSpace( -1 );
			theModel.clearModel();
		}

		// updateModel ends with fireTableChanged(null), which JTable treats as a structure change,
		// rebuilding its columns from the model and losing their widths. The widths are therefore
		// set again here, with the Triggers column at 100 rather than the constructor's 200.
		TableColumnModel model = theTable.getColumnModel();
		TableColumn column = model.getColumn( 0 );
		column.setMinWidth(200);
		column.setPreferredWidth(200);
		
		column = model.getColumn( 1 );
		column.setMinWidth(100);
		column.setPreferredWidth(100);
	}

	/**
	 * Only -1 means unknown; any other value, even another negative, is printed as is, so 2048
	 * gives "Free Space: 2048 bytes".
	 */
	public void setFreeSpace(long freeBytes) {
		if( freeBytes == -1 )
			freeSpaceLabel.setText("Free Space: unknown");
		else	
			freeSpaceLabel.setText("Free Space: "+ freeBytes +" bytes");
	}

	/**
	 * Returns the show names of the selected rows in row order, or an empty Vector when nothing is
	 * selected.
	 */
	public Vector getSelectedShows() {
		Vector victor = new Vector();
		int numRows = theModel.getRowCount();
		for (int i = 0; i < numRows; i++) {
			if (theTable.isRowSelected(i))
				victor.addElement( theModel.getValueAt(i, 0) );
		}
		return victor;
	}
	
	public int getNumberShows() {
		return theModel.getRowCount();
	}
	
	/**
	 * Keeps two parallel Vectors, one show name and one trigger string per row; the row count
	 * comes from showVector alone.
	 */
	static class ShowTableModel extends AbstractTableModel {
		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() {
			return showVector.size();
		}

		public String getColumnName(int col) { return columnNames[col]; }

		public Object getValueAt(int row, int col) {
			String rtnString = "";
			if( col == 0) {
				if( row < showVector.size() )
					rtnString = (String) showVector.elementAt(row);
			} else {
				// triggerVector can be empty after a trigger listing error, so a missing entry
				// shows as a blank cell instead of failing.
				if( row < triggerVector.size() )
					rtnString = (String) triggerVector.elementAt(row);
			}

			return rtnString;
		}

		public void clearModel() {
			showVector.clear();
			triggerVector.clear();
			// The table is told at once; updateModel fires another event once it has rebuilt the
			// rows.
			fireTableDataChanged();
			// Clearing the selection also lets SelectionListener disable the delete button.
			panel.theTable.clearSelection();
		}
		
		public void updateModel() {
			clearModel();
			// With no controller selected the table stays empty.
			if (!panel.task.ctrlSelected ) {
				return;
			}
			DevFileEntry fileEntry = new DevFileEntry();
			try{
				// The same fileEntry is refilled on each call, and a return of 0 means it holds
				// another file. If listing throws, the rows gathered so far are kept.
				int rtnVal = panel.task.controller.getFirstFile(".", fileEntry );
				while( rtnVal == 0 ) {
					showVector.addElement( fileEntry.fileName );
					// A blank placeholder keeps triggerVector index-aligned with showVector, so
					// trigger numbers can be filled in by row.
					triggerVector.addElement( "" );
					rtnVal = panel.task.controller.getNextFile( fileEntry );
				}
				
			} catch ( DevException e ) {
			System.out.println("Exception listing files on device");
			}

			DevTrigger trigger = new DevTrigger();
      DevTriggerAction trigAction = new DevTriggerAction();
			try{
        int rtnVal = panel.task.controller.getFirstTrigger(trigger, trigAction);
				while( rtnVal == 0 ) {
          // Look to see if this trigger points to one of our files and update
          // the trigger string.
          int idx = showVector.indexOf(trigAction.fileName);
          // Triggers whose file is not listed are skipped. Numbers are shown one higher than
          // trigger.value and joined by spaces, so values 0 and 2 on one file give "1 3".
          if (idx != -1) {
            String trigString;
            if (((String)triggerVector.elementAt(idx)).equals(""))
              trigString = String.valueOf(trigger.value + 1L);
            else
              trigString = triggerVector.elementAt(idx) + " " + (trigger.value + 1L);
            triggerVector.setElementAt(trigString, idx);
          }
					rtnVal = panel.task.controller.getNextTrigger(trigger, trigAction);
				}
				
			} catch ( DevException trigExcep ) {
        // Unexpected but don't display triggers if we get this error.
        System.out.println("updateModel: Exception listing triggers on device: " + trigExcep.getExceptionValue());
        // Emptying the whole column, rather than leaving some rows filled, makes getValueAt show
        // every trigger cell blank.
        triggerVector.clear();
			}
      fireTableChanged( null );
		}
		
		ShowTableModel(ControllerShowsPanel panel) {
			this.panel = panel;
			columnNames = ( new String[] { "Show Name", "Triggers" });
			showVector = new Vector(10);
			triggerVector = new Vector(10);
		}

		private final ControllerShowsPanel panel;
    final String[] columnNames;
    Vector showVector;
    Vector triggerVector;
  }
  /**
   * Runs on every selection change and enables delete only while at least one row is selected.
   */
  class SelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent evt) {
			Vector selectedShows = getSelectedShows();
			if( selectedShows.size() != 0) {
				task.buttonPanel.enableDeleteButton();
			} else {
				task.buttonPanel.disableDeleteButton();
			}
		}
  }
  
	private IPlayerTask task;
  
  private JLabel freeSpaceLabel = new JLabel();
	private JTable theTable;
  private ShowTableModel theModel;
  
}
