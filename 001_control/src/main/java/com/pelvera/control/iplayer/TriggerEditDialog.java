/*
 * Shows a modal dialog that maps controller trigger numbers to show files and sets the
 * controller's trigger mode. When a controller is selected, construction reads the device's file
 * names and its trigger list and header; otherwise both lists stay empty. The trigger list is
 * copied into a TriggerTableModel, where row i holds trigger i. Assign, double-click, Clear and
 * Clear All edit only that in-memory model. OK writes everything back in one sequence:
 * createTriggers, one setTrigger per non-empty row, setTriggerHeader, then closeTriggers. Cancel
 * just hides the dialog. The low two bits of header byte2 hold the mode: bit 0 is slave, bit 1 is
 * master, and neither means normal.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.IconButton;
import com.pelvera.controller.DevException;
import com.pelvera.controller.DevFileEntry;
import com.pelvera.controller.DevTrigger;
import com.pelvera.controller.DevTriggerAction;
import com.pelvera.controller.DevTriggerHeader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Dialog for editing triggers.</p>
 */

public class TriggerEditDialog extends JDialog
{
  /**
   * Parent window for the warning boxes shown by assignShowToTrigger.
   */
  private LightSpeed app;
  private IPlayerTask task;
  private JButton OKButton = new JButton("OK");
  private JButton CancelButton = new JButton("Cancel");
  private JButton ClearButton = new JButton("Clear");
  private JButton ClearAllButton = new JButton("Clear All");
  private IconButton AssignTriggerButton = new IconButton(
	  "Icons/iPlayer/rightU.gif", "Icons/iPlayer/rightD.gif");
  private JRadioButton normalButton = new JRadioButton("Normal");
  private JRadioButton masterButton = new JRadioButton("Master (Multiple Universes)");
  private JRadioButton slaveButton = new JRadioButton("Slave (Multiple Universes)");
  private ButtonGroup modeButtonGroup = new ButtonGroup();
  private JLabel warningLabel1 = new JLabel("Master or Slave mode requires");
  private JLabel warningLabel2 = new JLabel("shows to be downloaded with");
  private JLabel warningLabel3 = new JLabel("compression disabled");
  
  private JTable TriggerTable;
  
  private DefaultListModel showListModel;
  private JList showList;
  
  /**
   * Set by initLayout; the trigger scroll pane's fixed height.
   */
  private int tableHeight;
  /**
   * Index i of triggerVector is trigger i and holds a file name or an empty string; showNameVector
   * holds the device's file names in listing order.
   */
  private Vector triggerVector, showNameVector;
  
  public TriggerEditDialog(Frame parentFrame, IPlayerTask task)
  {
    super(parentFrame);
    
    setTitle("Edit Trigger Mapping");
    // Because the dialog is modal, showing it blocks the caller until OK or Cancel hides it.
    setModal(true);
    setVisible(false);
    setLocation(200, 200);
    setResizable(false);
    app = task.app;
    this.task = task;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception from initLayout is only printed, so the dialog can be left partly built.
    try
    {
      OKButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          OKButton_actionPerformed(e);
        }
      });
      CancelButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          CancelButton_actionPerformed(e);
        }
      });
      ClearButton.addActionListener(new java.awt.event.ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  ClearButton_actionPerformed(e);
	}
      });
      ClearAllButton.addActionListener(new java.awt.event.ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  ClearAllButton_actionPerformed(e);
	}
      });
      AssignTriggerButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          AssignTriggerButton_actionPerformed(e);
        }
      });
      
//	setup the radio buttons
      modeButtonGroup.add(normalButton);
      modeButtonGroup.add(masterButton);
      modeButtonGroup.add(slaveButton);
      
      // The order matters: initLayout reads both vectors that initInfo fills, and getTriggers also
      // sets the mode radio buttons.
      initInfo();
      initLayout();
      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void initInfo()
  {
    showNameVector = getShowNames();
    triggerVector = getTriggers();
  }
  
  /** Fill a vector with show names in the controller directory. */
  
  private Vector getShowNames()
  {
    // Stays empty when no controller is selected.
    Vector victor = new Vector();
    
    if (task.ctrlSelected)
    {
      DevFileEntry fileEntry = new DevFileEntry();
      int rtnVal;
      try
      {
	// A return of 0 means fileEntry was filled with a file; any other value ends the listing. The
	// same fileEntry is reused for each call.
	rtnVal = task.controller.getFirstFile(".", fileEntry);
	
	while (rtnVal == 0)
	{
	  victor.addElement(fileEntry.fileName);
	  rtnVal = task.controller.getNextFile(fileEntry);
	}
	return victor;
      }
      catch (DevException e)
      {
	// Falls through to the final return, so any names read before the failure are still returned.
	System.out.println(
	  "Exception listing files on device in trigger edit dialog");
      }
    }
    return victor;
  }
  
  /** Create a vector containing trigger information suitable for a JTable.
   * Returns an empty vector if the controller arrangement did not accept
   * triggers. */
  
  private Vector getTriggers()
  {
    Vector victor = new Vector();
    
    int triggerSize = task.getNumberTriggers();
    if (triggerSize == -1)
    {
      //	if getNumberTriggers returns -1, ignore triggers
      return victor;
    }
    //	Trigger table should only contain data if a controller is present
    if (task.ctrlSelected)
    {
      // Pre-fills one empty slot per trigger, so setElementAt can place each reported trigger at
      // its own index. Triggers the device does not report stay empty. For example, with 8
      // triggers and only trigger 3 set, every slot but index 3 holds "".
      for (int i = 0; i < triggerSize; i++)
      {
	victor.addElement("");
      }
      DevTrigger trigger = new DevTrigger();
      DevTriggerAction trigAction = new DevTriggerAction();
      
      try
      {
	int rtnVal = task.controller.getFirstTrigger(trigger, trigAction);
	while (rtnVal == 0)
	{
	  // The trigger number is used directly as the row index.
	  victor.setElementAt(trigAction.fileName, (int) trigger.value);
	  rtnVal =
	    task.controller.getNextTrigger(trigger, trigAction);
	}
	
	DevTriggerHeader dth = new DevTriggerHeader();
	task.controller.getTriggerHeader(dth);
	
	// Clears all three buttons first, then selects exactly one from the header bits.
	normalButton.setSelected(false);
	masterButton.setSelected(false);
	slaveButton.setSelected(false);
	
	// Slave is tested first, so it wins when both bits are set: byte2 = 0x03 selects slave.
	if ((dth.byte2 & 0x01) != 0)
	{
	  slaveButton.setSelected(true);
	}else if ((dth.byte2 & 0x02) != 0)
	{
	  masterButton.setSelected(true);
	}else
	{
	  normalButton.setSelected(true);
	}
      }
      catch (DevException trigExcep)
      {
	// The vector keeps whatever was read before the failure. The radio buttons stay unselected if
	// the failure came before the header was applied.
	System.out.println("Trig Dialog: Exception listing triggers on device: "+trigExcep.getExceptionValue());
      }
    }
    return victor;
  }
  
  /** Setup the layout for the screen. */
  
  private void initLayout() throws Exception
  {
    String[] columnNames = new String[2];
    columnNames[0] = "Trigger";
    columnNames[1] = "Show Name";
    
    Border etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
    buttonPanel.add(CancelButton);
    buttonPanel.add(OKButton);
    
    AssignTriggerButton.setMaximumSize(new Dimension(100, 120));
    AssignTriggerButton.setPreferredSize(new Dimension(25, 25));
    // The 55-pixel empty bottom border raises the arrow icon above the button's vertical centre.
    AssignTriggerButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 55, 0));
    AssignTriggerButton.setFocusPainted(false);
    
    //------->>	setup the trigger JTable
    TriggerTableModel tableModel = new TriggerTableModel(columnNames, triggerVector);
    TriggerTable = new JTable(tableModel);
    // TriggerTableModel reports Integer for column 0. JTable walks up the class hierarchy to find
    // a renderer, so this Number renderer draws that column.
    TriggerTable.setDefaultRenderer(Number.class, new NumberRenderer(this));
    
    // Needs TriggerTable to exist, since it sets column widths and the initial row selection.
    initTable();
    
    // Short lists get a compact pane and long ones show about 11 rows. With a 16-pixel row height,
    // that is (16 - 1) × 6 = 90 pixels, or 16 × 11 = 176 pixels.
    if (triggerVector.size() < 10)
    {
      tableHeight = (TriggerTable.getRowHeight() - 1) * 6;
    }else
    {
      tableHeight = TriggerTable.getRowHeight() * 11;
    }
    
    // Maximum, minimum and preferred sizes are all set to the same value so BoxLayout cannot
    // stretch or squeeze the pane.
    Dimension TableScrollPaneSize = new Dimension(200, tableHeight);
    
    JScrollPane triggerScrollPane = new JScrollPane();
    triggerScrollPane.setMaximumSize(TableScrollPaneSize);
    triggerScrollPane.setMinimumSize(TableScrollPaneSize);
    triggerScrollPane.setPreferredSize(TableScrollPaneSize);
    triggerScrollPane.setBorder(etchedBorder);
    
    triggerScrollPane.getViewport().add(TriggerTable, null);    
    //------------------------- table setup finished -----------------------------------
    
    JLabel listTitle = new JLabel(" Available Shows");
    listTitle.setForeground(Color.black);
    
    listTitle.setMaximumSize(new Dimension(200, 22));
    listTitle.setPreferredSize(new Dimension(200, 22));
    listTitle.setAlignmentX((float) 0.5);
    listTitle.setAlignmentY((float) 0.0);
    listTitle.setBorder(BorderFactory.createEtchedBorder(Color.gray, Color.white));
    
    //-------->>  create the JList for holding the Arrangement show names
    showListModel = new DefaultListModel();
    showList = new JList(showListModel);
    // Fills the model before index 0 is selected. With no show names, setSelectedIndex(0) is
    // ignored and nothing is selected, so Assign then warns about a missing show.
    setupShowList(showNameVector);
    showList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    showList.setSelectedIndex(0);
    
    // Sizes the list by the table's row height: ten rows, less 5 pixels.
    Dimension ListScrollPaneSize = new Dimension(200, (TriggerTable.getRowHeight() * 10) - 5);
    
    JScrollPane showScrollPane = new JScrollPane();
    showScrollPane.setMaximumSize(ListScrollPaneSize);
    showScrollPane.setMinimumSize(ListScrollPaneSize);
    showScrollPane.setPreferredSize(ListScrollPaneSize);
    showScrollPane.setBorder(etchedBorder);
    
    showScrollPane.getViewport().add(showList, null);
    //------------------------ list setup finished ------------------------------------
    
    JPanel showPanel = new JPanel();
    showPanel.setLayout(new BoxLayout(showPanel, BoxLayout.Y_AXIS));
    showPanel.add(listTitle);
    showPanel.add(showScrollPane);
    
    JPanel TablesPanel = new JPanel();
    TablesPanel.setLayout(new BoxLayout(TablesPanel, BoxLayout.X_AXIS));
    TablesPanel.add(showPanel);
    // Struts keep 30 pixels on each side of the assign arrow between the list and the table.
    TablesPanel.add(Box.createHorizontalStrut(30));
    TablesPanel.add(AssignTriggerButton);
    TablesPanel.add(Box.createHorizontalStrut(30));
    TablesPanel.add(triggerScrollPane);
    
//-------->> put together the Mode Panel
    JPanel modePanel = new JPanel();
    modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));
    modePanel.add(normalButton);
    modePanel.add(masterButton);
    modePanel.add(slaveButton);
    
    JPanel borderModePanel = new JPanel();
    borderModePanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, "Controller Mode"));
    borderModePanel.setLayout(new BoxLayout(borderModePanel, BoxLayout.X_AXIS));
    borderModePanel.add(Box.createHorizontalStrut(10));
    borderModePanel.add(modePanel);
    
//------->>	the little warning to go with the panel
    JPanel warningPanel = new JPanel();
    warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.Y_AXIS));
    warningPanel.add(warningLabel1);
    warningPanel.add(warningLabel2);
    warningPanel.add(warningLabel3);
    
    JPanel horizontalWarningPanel = new JPanel();
    horizontalWarningPanel.setLayout(new BoxLayout(horizontalWarningPanel, BoxLayout.X_AXIS));
    horizontalWarningPanel.add(warningPanel);
        
    JPanel verticalModePanel = new JPanel();
    verticalModePanel.setLayout(new BoxLayout(verticalModePanel, BoxLayout.Y_AXIS));
    verticalModePanel.add(borderModePanel);
    verticalModePanel.add(horizontalWarningPanel);
        
    JPanel clearButtonPanel = new JPanel();
    clearButtonPanel.setLayout(new BoxLayout(clearButtonPanel, BoxLayout.X_AXIS));
    Dimension clearButtonPanelSize = new Dimension(200, 70);
    clearButtonPanel.setMaximumSize(clearButtonPanelSize);
    clearButtonPanel.setPreferredSize(clearButtonPanelSize);
    clearButtonPanel.add(ClearButton);
    clearButtonPanel.add(Box.createHorizontalGlue());
    clearButtonPanel.add(ClearAllButton);
    
    JPanel verticalClearPanel = new JPanel();
    verticalClearPanel.setLayout(new BoxLayout(verticalClearPanel, BoxLayout.Y_AXIS));
    verticalClearPanel.add(clearButtonPanel);
    // The glue pushes the Clear buttons to the top of their column.
    verticalClearPanel.add(Box.createVerticalGlue());
    
    
    JPanel middleButtonPanel = new JPanel();
    middleButtonPanel.setLayout(new BoxLayout(middleButtonPanel, BoxLayout.X_AXIS));
    middleButtonPanel.add(verticalModePanel);
    middleButtonPanel.add(Box.createHorizontalGlue());
    middleButtonPanel.add(verticalClearPanel);
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
    topPanel.add(TablesPanel);
    topPanel.add(middleButtonPanel);
    
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    
    p.add(topPanel, BorderLayout.CENTER);
    p.add(buttonPanel, BorderLayout.SOUTH);
    
    getContentPane().add(p);
    
    // Pressing Enter anywhere in the dialog triggers OK.
    getRootPane().setDefaultButton(OKButton);
    // Runs after every component is added, so the dialog is sized to its contents.
    pack();
  }
  
  
  /** Setup the table of show names. */
  
  public void initTable()
  {
    
    TableColumn column = null;
    TableColumnModel model = TriggerTable.getColumnModel();
    // Column 0 holds the narrow trigger numbers, capped at 80 pixels; column 1 holds file names,
    // at least 120 pixels wide.
    for (int j = 0; j < TriggerTable.getColumnCount(); j++)
    {
      column = model.getColumn(j);
      if (j == 0)
      {
	column.setMaxWidth(80);
      }else if (j == 1)
      {
	column.setMinWidth(120);
	column.setPreferredWidth(120);
      }
    }
    
    // Starts with the first trigger selected, so Assign has a target straight away. A controller
    // without triggers has no row to select.
    if (TriggerTable.getRowCount() > 0)
      TriggerTable.addRowSelectionInterval(0, 0);
    
  }
  
  /**
   * Called once from initLayout; it adds the names and attaches the double-click listener.
   */
  private void setupShowList(Vector sVector)
  {
    
    for (int i = 0; i < sVector.size(); i++)
    {
      showListModel.addElement(sVector.elementAt(i));
    }
    
    // a double click assigns the selected show to the selected triggers
    showList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
	if (e.getClickCount() == 2)
	{
	  assignShowToTrigger();
	}
      }
    });
    
  }
  
  private void clearSelectedShows()
  {
    // Clearing a cell does not change the selection, so the captured rows stay in step with
    // getSelectedRowCount.
    int[] rows = TriggerTable.getSelectedRows();
    for (int i = 0; i < TriggerTable.getSelectedRowCount(); i++)
    {
      ((TriggerTableModel) TriggerTable.getModel()).removeRowInfo(rows[i]);
    }
  }
  
  //------------------------- Event Handlers -----------------------------
  
  void OKButton_actionPerformed(ActionEvent e)
  {
    // With no controller selected, OK only hides the dialog and writes nothing.
    if (task.ctrlSelected)
    {
      //	  determine the values to contain in the header bytes from the radio buttons
      DevTriggerHeader dth = new DevTriggerHeader();
      
      try
      {
       // Reads the current header so that every bit of byte2 except the two mode bits, and the
       // other bytes, is written back unchanged.
       task.controller.getTriggerHeader(dth);
      }
      catch (DevException headerError)
      {
	System.out.println("unable to get trigger header: "+ headerError.getExceptionValue());
	// If the read fails, the header is rebuilt from zeros plus the chosen mode bits.
	dth.byte1=0;
	dth.byte2=0;
	dth.byte3=0;
	dth.byte4=0;
      }
      
      
      // 0xfc clears the two mode bits before one is set. For example, byte2 = 0x45 with Master
      // selected becomes 0x44, then 0x46.
      dth.byte2 &= 0xfc;
      if (slaveButton.isSelected())
      {
	dth.byte2 |= 0x01;
      }
      if (masterButton.isSelected())
      {
	dth.byte2 |= 0x02;
      }
      
      if (normalButton.isSelected())
      {
	dth.byte2 &= 0xfc;
      }
      
      DevTrigger trigger = new DevTrigger();
      DevTriggerAction trigAction = new DevTriggerAction();
      // The same trigger and action objects are reused for every row; only value and fileName
      // change between setTrigger calls.
      trigger.triggerType = 0;
      trigAction.actionType = 0;
      trigAction.value = 0;
            
      try
      {
	// The trigger list is rebuilt from the table: createTriggers opens it, and closeTriggers runs
	// only after the header is written.
	task.controller.createTriggers();
	
	int rowCount = TriggerTable.getRowCount();
	for (int i = 0; i < rowCount; i++)
	{
	  // The model stores "" for empty slots, never null, so equals is safe here. Empty rows get no
	  // setTrigger call.
	  String FileName = (String) TriggerTable.getValueAt(i, 1);
	  
	  if (!FileName.equals(""))
	  {
	    trigger.value = i;
	    trigAction.fileName = FileName;
	    task.controller.setTrigger(trigger, trigAction);
	  }
	}
	
	task.controller.setTriggerHeader(dth);
	task.controller.closeTriggers();
      }catch(DevException de)
      {
	System.out.println("error writing triggers from edit trigger dialog: "+ de.getExceptionValue());
	// The dialog still hides after the error box, and the table edits are not kept anywhere else.
	JOptionPane.showMessageDialog(LightSpeed.theApp,"Error writing trigger information to controller","Device Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    setVisible(false);
  }
  
  void CancelButton_actionPerformed(ActionEvent e)
  {
    setVisible(false);
  }
  
  void AssignTriggerButton_actionPerformed(ActionEvent e)
  {
    assignShowToTrigger();
  }
  
  final void assignShowToTrigger()
  {
    // Checks run in order: a trigger row must be selected, then a show.
    if (TriggerTable.getSelectedRowCount() <= 0)
    {
      JOptionPane.showMessageDialog(app, "Please select a trigger number!", "No trigger selection", JOptionPane.WARNING_MESSAGE);
    }else if (showList.getSelectedIndex() == -1)
    {
      JOptionPane.showMessageDialog(app, "Please select a show name!", "No show name selection", JOptionPane.WARNING_MESSAGE);
    }else if (showList.getModel().getSize() > 0)
    {
      String selectedShowName = (String) showList.getSelectedValue();
      int[] rows = TriggerTable.getSelectedRows();
      // getSelectedRow gives the lowest selected index, and the selection advances from that row.
      int selectedIndex = TriggerTable.getSelectedRow();
      
      for (int i = 0; i < TriggerTable.getSelectedRowCount(); i++)
      {
	((TriggerTableModel) TriggerTable.getModel()).addRowInfo(rows[i], selectedShowName);
      }
      
      // The multi-row selection is dropped so that only the next single row is selected
      // afterwards.
      TriggerTable.clearSelection();
      
      // move the selection to the next row, wrapping around to the first
      if (selectedIndex == (TriggerTable.getRowCount() - 1))
      {
	// Wraps to the top. With 8 rows and row 7 selected, index -1 makes the next selection row 0.
	selectedIndex = -1;
      }
      
      // With rows 2 to 4 selected, all three get the show and the selection moves to row 3.
      TriggerTable.addRowSelectionInterval(selectedIndex + 1, selectedIndex + 1);
    }
  }
  
  void ClearButton_actionPerformed(ActionEvent e)
  {
    clearSelectedShows();
  }
  
  void ClearAllButton_actionPerformed(ActionEvent e)
  {
    // Covers every row whatever is selected, and leaves the selection as it is.
    for (int i = 0; i < TriggerTable.getRowCount(); i++)
    {
      // Simply get rid of the row info and the table will just display blanks for us
      ((TriggerTableModel) TriggerTable.getModel()).removeRowInfo(i);
    }
  }
  
  //----------------------- JTable Utility Methods --------------------------------------
  
  static class NumberRenderer extends JLabel implements TableCellRenderer
  {
    private final TriggerEditDialog owner;
    
    NumberRenderer(TriggerEditDialog owner)
    {
      this.owner = owner;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object number, boolean isSelected, boolean hasFocus, int row, int column)
    {
      setHorizontalAlignment(SwingConstants.CENTER);
      // The text is row + 1 and ignores the cell value, so the first row reads 1.
      setText(String.valueOf(row + 1));
      return this;
    }
  }
}
