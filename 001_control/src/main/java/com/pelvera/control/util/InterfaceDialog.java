/*
 * Modal dialog for choosing one string from a combo box. Callers fill it with SetChoices, which
 * appends to any items already present, may preselect with SetSelected, then show it; since it is
 * modal, setVisible(true) blocks until OK hides it, after which GetResult gives the chosen index,
 * or -1 if OK has not been pressed.
 */
package com.pelvera.control.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRootPane;

public class InterfaceDialog extends JDialog {
	class SymAction implements ActionListener {
		public void actionPerformed (ActionEvent event) {
			Object object = event.getSource();
			
			if (object == okButton)
				okButton_actionPerformed (event);
		}
	}
	
	private int result = -1;
	
	public InterfaceDialog (Frame parent) {
		super (parent);
		
		setResizable (false);		
		result = -1;
		
		setTitle ("Select a Controller");
		setModal (true);
		getContentPane().setLayout (null);
		setSize (321, 142);
		setVisible (false);
		okButton.setText ("OK");
		okButton.setActionCommand ("OK");
		okButton.requestFocus();
		getContentPane().add (okButton);
		okButton.setBounds (132, 84, 51, 25);
		getContentPane().add(interCBox);
		interCBox.setBounds(60,36,204,27);
		
		SymAction lSymAction = new SymAction();
		okButton.addActionListener (lSymAction);
		JRootPane rp = getRootPane();
		rp.setDefaultButton (okButton);
	}
	
	public InterfaceDialog() {
		this ((Frame) null);
	}
	
	public InterfaceDialog (String sTitle) {
		this();
		setTitle (sTitle);
	}
	
	public void setVisible (boolean b) {
		// Each showing moves the dialog to 50,50 on screen, replacing any earlier location.
		if (b)
			setLocation (50, 50);
		
		super.setVisible (b);
	}
	
	public void addNotify() {
		// The size is read before the native peer exists, then grown once by the window insets so
		// the 321 by 142 set in the constructor becomes the inner area rather than the outer
		// frame.
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		setSize (insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}
	
	boolean frameSizeAdjusted = false;
	JButton okButton = new JButton();
	JComboBox interCBox = new JComboBox();
	
	public void SetChoices(String[] inters) {
		for(int i = 0; i < inters.length; i++) {
			interCBox.addItem(inters[i]);
		}
	}
	
	public void SetChoices(Vector victor){
		for(int i = 0; i<victor.size(); i++){
			interCBox.addItem((String)victor.elementAt(i));
		}	
	}
		
	public void SetSelected(int index) {
		// Out-of-range indexes are ignored, leaving the current selection.
		if ((index >= 0) && (index < interCBox.getItemCount()))
			interCBox.setSelectedIndex(index);
	}
	
	public int GetResult() { return result; }

	void okButton_actionPerformed (ActionEvent event) {
		try {
			// The combo box gives -1 here if no item is selected.
			result = interCBox.getSelectedIndex(); 
			setVisible (false);
		} catch (Exception e) {
		}
	}
	
}
