/*
 * Toolbar of six icon buttons for the controller: download show, play, status, download a DMX
 * file, delete, and edit triggers. One shared ControlActionListener matches the event source
 * against each button field and calls the matching task method. Adding a button therefore means
 * declaring the field, laying it out, registering the listener and adding a branch. The enable and
 * disable pairs let other code grey out actions that do not apply at the moment.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.util.IconButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class IPlayerControlPanel extends JPanel {
	private IPlayerTask task;
	
	public IPlayerControlPanel( IPlayerTask task ) {
		this.task = task;
		statusButton.setToolTipText("Check controller status");
		downloadShowButton.setToolTipText("Download this show to controller");
		downloadFileButton.setToolTipText("Download a DMX file to controller");
		playButton.setToolTipText("Put controller in 'Play' mode");
		deleteButton.setToolTipText("Delete the selected shows");
		triggerButton.setToolTipText("Edit the triggers on the controller");
		
		JPanel p1 = new JPanel();
		p1.setLayout( new FlowLayout( FlowLayout.LEFT ) );
		// Each button is preceded by a 15-pixel gap, and the row follows this layout order, not
		// the field order.
		int strutSize = 15;
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( downloadShowButton );
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( playButton );
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( statusButton );
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( downloadFileButton );
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( deleteButton );
		p1.add( Box.createHorizontalStrut( strutSize ));
		p1.add( triggerButton );
		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createLoweredBevelBorder() );
		// NORTH keeps the row at its preferred height along the top of the panel.
		add( p1, BorderLayout.NORTH );

		ControlActionListener cal = new ControlActionListener();
		downloadFileButton.addActionListener(cal);
		downloadShowButton.addActionListener(cal);
		playButton.addActionListener(cal);
		statusButton.addActionListener(cal);
		deleteButton.addActionListener(cal);
		triggerButton.addActionListener(cal);
	}
  
  /**
   * Each enable and disable pair only flips setEnabled on one button; nothing here tracks state,
   * so the last call wins.
   */
  public void enableDownloadFileButton() {
		downloadFileButton.setEnabled(true);
	}
	
	public void disableDownloadFileButton() {
    downloadFileButton.setEnabled(false);
	}
  
  public void enableDownloadShowButton() {
		downloadShowButton.setEnabled(true);
	}
	
	public void disableDownloadShowButton() {
    downloadShowButton.setEnabled(false);
	}

  public void enablePlayButton() {
		playButton.setEnabled(true);
	}
	
	public void disablePlayButton() {
    playButton.setEnabled(false);
	}
  
	public void enableStatusButton() {
		statusButton.setEnabled(true);
	}
	
	public void disableStatusButton() {
    statusButton.setEnabled(false);
	}

	public void enableDeleteButton() {
		deleteButton.setEnabled(true);
	}
	
	public void disableDeleteButton() {
    deleteButton.setEnabled(false);
	}

	public void enableTriggerButton() {
		triggerButton.setEnabled(true);
	}
	
	public void disableTriggerButton() {
    triggerButton.setEnabled(false);
	}

	protected class ControlActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The cast expects every registered source to be a button. Identity comparison against
			// the fields picks the action, and a source that matches none does nothing.
			JButton b = (JButton)e.getSource();
			if ( b == downloadFileButton ) {
				task.doDownloadFile();
			} else if ( b == downloadShowButton ) {
				task.doDownloadShow();
			} else if( b == playButton ) {
				task.doPlay();
			} else if( b == statusButton ) {
				task.doStatus();
			} else if( b == deleteButton ) {
				task.doDeleteFiles();
			} else if( b == triggerButton ) {
				task.doEditTriggers();
			}
		}
	}
	
	/**
	 * The fields are public, so other code can reach the buttons directly as well as through the
	 * enable and disable methods.
	 */
	public IconButton statusButton 
		= new IconButton("Icons/iPlayer/CheckU.gif","Icons/iPlayer/CheckD.gif");
  public IconButton downloadShowButton 
		= new IconButton("Icons/iPlayer/DownloadU.gif","Icons/iPlayer/DownloadD.gif");
	public IconButton downloadFileButton 
		= new IconButton("Icons/iPlayer/DmxU.gif","Icons/iPlayer/DmxD.gif");
	public IconButton playButton
		= new IconButton("Icons/iPlayer/StartU.gif","Icons/iPlayer/StartD.gif");
	public IconButton deleteButton
		= new IconButton("Icons/iPlayer/DeleteU.gif","Icons/iPlayer/DeleteD.gif");
	public IconButton triggerButton
		= new IconButton("Icons/iPlayer/TriggerU.gif","Icons/iPlayer/TriggerD.gif");
}
