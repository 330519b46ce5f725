/*
 * Modal progress window with an information icon, a caption, a bar bounded by the given min and
 * max, and a Cancel button. A worker updates it through setProgress and polls isCancelled; Cancel
 * sets the flag and disposes the window, and canCancel(false) disables the button. The title-bar
 * close does nothing, leaving Cancel as the user's way out.
 */
package com.pelvera.control.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class ProgressDialog extends JDialog {
	JProgressBar pBar = new JProgressBar();
	JOptionPane pane;
	JButton cancelButton = new JButton ("Cancel");
	/**
	 * Volatile so that a thread other than the event thread, which sets it, sees the change when
	 * polling isCancelled.
	 */
	volatile boolean cancelled = false;
	
	public ProgressDialog (Frame parent, String title, int min, int max) {
		super (parent);
		
		JPanel p = new JPanel();
		JLabel lab = new JLabel (title);
		JLabel icon = new JLabel (UIManager.getIcon ("OptionPane.informationIcon"));

		lab.setForeground (Color.black);
		
		pBar.setMinimum (min);
		pBar.setMaximum (max);
		
		cancelButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				cancelled = true;
				dispose();
			}
		});
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		p.setBorder (BorderFactory.createEmptyBorder (10, 20, 10, 20));
		p.setLayout (new GridBagLayout());
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// The icon spans two rows at column 0 so the caption and bar stack beside it in column 1;
		// the button then takes row 2 across both columns, centered and unstretched.
		gbc.gridheight = 2;
		gbc.insets = new Insets (0, 0, 0, 0);
		p.add (icon, gbc);

		gbc.gridx++;

		gbc.gridheight = 1;
		gbc.insets = new Insets (0, 20, 10, 0);
		p.add (lab, gbc);
		gbc.gridy++;
		gbc.insets = new Insets (0, 20, 10, 0);
		p.add (pBar, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.insets = new Insets (10, 0, 0, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		p.add (cancelButton, gbc);
		
		Container contentPane = getContentPane();
		contentPane.setLayout (new BorderLayout());
		contentPane.add (p, BorderLayout.CENTER);
		// pack runs before setLocationRelativeTo so centering uses the final packed size.
		pack();
		setTitle ("Progress...");
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo (parent);
		setModal (true);
	}
	
	public boolean isCancelled() { return cancelled; }
	
	public void canCancel (boolean b) {
		cancelButton.setEnabled (b);
	}
	
	public void setProgress (int pos) {
		pBar.setValue (pos);
	}
}
