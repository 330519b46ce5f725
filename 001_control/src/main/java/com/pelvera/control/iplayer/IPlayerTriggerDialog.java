/*
 * Modal dialog that asks for a show's filename and which playback trigger, if any, should start
 * it. The trigger list is sized from the controller's device info. The caller shows the dialog
 * and, once it closes, reads okButtonPressed, filename and selectedTrigger. The window's close box
 * is disabled, so OK and Cancel are the only ways out.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.controller.CKController;
import com.pelvera.controller.DevException;
import com.pelvera.controller.DevInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class IPlayerTriggerDialog extends JDialog {
	public IPlayerTriggerDialog(Component parent, LightSpeed app, CKController controller, String showname, 
      int defaultTriggerValue){
		this.app = app;
		c = controller;
		this.parent = parent;
		setTitle("Set Show Information");
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		setModal( true );
		setLocationRelativeTo( parent );
		setResizable(false);
		JLabel nameLabel = new JLabel("Filename:");
		nameLabel.setForeground(Color.black);
		filenameField = new JTextField( 30 );
		filenameField.setText(showname);
		filenameField.setSelectionStart(0);
		// The whole name starts selected, so typing replaces it.
		filenameField.setSelectionEnd(showname.length());
		JLabel triggerLabel = new JLabel("Trigger:");
		triggerLabel.setForeground(Color.black);
		comboBox = new JComboBox();
		comboBox.setEditable(false);
		// numTriggers returns -1 when device info cannot be read.
		int cnt = numTriggers(c);
    // Construction continues after this, and the combo then holds only "No trigger", which is
    // selected.
    if (cnt == -1) {
      setVisible( false );
	    dispose();
	    defaultTriggerValue = -1;
    }
		comboBox.addItem("No trigger");
		for (int i = 0; i < cnt; i++)
			comboBox.addItem(new Integer(i+1));
    // defaultTriggerValue is zero-based with -1 for none. It must lie between -1 and cnt - 1,
    // since JComboBox rejects an out-of-range index with IllegalArgumentException.
    comboBox.setSelectedIndex(defaultTriggerValue + 1);
		
		JPanel p1 = new JPanel();
		p1.setLayout( new FlowLayout( FlowLayout.LEFT ));
		p1.add( nameLabel );
		p1.add( filenameField );
		JPanel p2 = new JPanel();
		p2.setLayout( new FlowLayout( FlowLayout.LEFT ));
		p2.add( triggerLabel );
		p2.add( Box.createHorizontalStrut( 10 ) );
		p2.add( comboBox );
		JPanel p3 = new JPanel();
		p3.add( okButton );
		p3.add( cancelButton );
		JPanel p = new JPanel();
		p.setBorder( BorderFactory.createEmptyBorder(10,10,10,10) );
		p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS ) );
		p.add( p1 );
		p.add( p2 );
		p.add( p3 );
		
		JRootPane rp = getRootPane();
		rp.setDefaultButton(okButton);
		
		Container content = getContentPane();
		content.add( p );
		
		pack();
		// Placed again after pack so the final size is used, this time relative to the task's info
		// panel.
		setLocationRelativeTo(app.iplayerTask.infoPanel);
		
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				filename = filenameField.getText();
			 // Only a completely empty name is refused, and the dialog stays open behind the error
			 // box; names made of spaces or other characters pass.
			 if ( filename.equals("") ) {
					showErrorMessage();
				} else {
					okButtonPressed = true;
					// Subtracting one turns the entry back into a zero-based trigger: No trigger
					// gives -1 and entry 1 gives 0.
					selectedTrigger = comboBox.getSelectedIndex() - 1;
					setVisible( false );
					dispose();
				}
			}
		});
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				okButtonPressed = false;
				setVisible( false );
				dispose();
			}
		});
	}
	
	/**
	 * Reads numberPlaybackTriggers from a fresh DevInfo; any DevException is printed and reported
	 * as -1.
	 */
	private int numTriggers( CKController ctrl ) {
		DevInfo info = new DevInfo();
		try {
			ctrl.getDeviceInfo( info );
		} catch( DevException e ) {
			System.out.println("error getting device info: " + e.getExceptionValue() );
			return -1;
		}
		return info.numberPlaybackTriggers;
	}
	
	private void showErrorMessage() {
		JOptionPane.showMessageDialog(
			parent,
			"Filename is invalid.\n"+
			"Please enter a valid filename.\n",
			"Invalid Filename Error",
			JOptionPane.ERROR_MESSAGE);
	}
	
	LightSpeed app;
	CKController c;
	public int selectedTrigger;
	public String filename;
	/**
	 * Stays false unless OK closes the dialog with a non-empty name.
	 */
	public boolean okButtonPressed = false;
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	JTextField filenameField;
	JComboBox comboBox;
	Component parent;
}
