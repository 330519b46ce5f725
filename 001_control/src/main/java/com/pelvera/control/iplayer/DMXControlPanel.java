/*
 * Panel holding the Select Controller button and a label for the current controller. Pressing the
 * button calls task.doSelectInterface, and the enable and disable methods let the task gate it.
 */
package com.pelvera.control.iplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DMXControlPanel extends JPanel {
	private IPlayerTask task;

	public DMXControlPanel( IPlayerTask task ) {
		this.task = task;
		selectButton.setToolTipText("Choose the controller and port");

		JPanel p = new JPanel();
		p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS) );
		p.add( Box.createHorizontalStrut( 450 ));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		buttonPanel.add( selectButton );
		buttonPanel.add( Box.createHorizontalStrut( 20 ));
		JLabel il = new JLabel("Current controller: ");
		il.setForeground(Color.black);
		buttonPanel.add( il );
		buttonPanel.add( interfaceLabel );
		
		p.add( buttonPanel );
		
		// BorderLayout puts the strut, which is added without a constraint, in the center and the
		// button row p on the east side.
		setLayout( new BorderLayout() );
		
		setBorder( BorderFactory.createLoweredBevelBorder() );
		add( Box.createHorizontalStrut( 20 ));
		add( p, BorderLayout.EAST );
		
		ControlActionListener cal = new ControlActionListener();
		selectButton.addActionListener(cal);
	}

	public void enableSelectInterfaceButton() {
		selectButton.setEnabled( true );
	}
	
	public void disableSelectInterfaceButton() {
		selectButton.setEnabled( false );
	}
  
	protected class ControlActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JButton b = (JButton)e.getSource();
			// The listener checks the event source, so only a press of selectButton reaches the
			// task.
			if ( b == selectButton ) {
				task.doSelectInterface();
			}
		}
	}
	
	public JButton selectButton = new JButton("Select Controller");
	/**
	 * Starts with no text, and nothing in this class sets it.
	 */
	public JLabel interfaceLabel = new JLabel();

}
