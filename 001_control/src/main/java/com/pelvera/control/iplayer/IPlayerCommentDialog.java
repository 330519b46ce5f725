/*
 * Builds a modal, fixed-size box that reports the controller as responding and shows its firmware
 * version plus the comment of one file in a read-only text area. All content comes from the
 * constructor arguments and nothing updates after that. Because the dialog is modal, a caller's
 * setVisible(true) blocks until Close hides and disposes it.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IPlayerCommentDialog extends JDialog {
	public IPlayerCommentDialog(LightSpeed app, String version, String fileName, String comment){
		// Passing app as owner together with true makes the dialog modal over the main window.
		super( app, "Controller Status", true);
		setLocationRelativeTo( app );
		setResizable( false );
		this.app = app;
		this.version = version;
		this.comment = comment;
		this.fileName = fileName;
		statusLabel.setForeground(Color.black);
		versionLabel = new JLabel("Firmware Version: " + version);
		versionLabel.setForeground(Color.black);
		fileNameLabel = new JLabel(fileName + " comment:");
		fileNameLabel.setForeground(Color.black);
		// Four rows by twenty columns sets the preferred size of the comment area; longer text
		// scrolls inside commentScrollPane.
		commentTextArea = new JTextArea( comment, 4, 20 );
		commentTextArea.setEditable( false );
		commentScrollPane = new JScrollPane( commentTextArea );
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout( new FlowLayout( FlowLayout.LEFT ));
		statusPanel.add( statusLabel );
		
		JPanel fileNamePanel = new JPanel();
		fileNamePanel.setLayout( new FlowLayout( FlowLayout.LEFT ));
		fileNamePanel.add( fileNameLabel );
		
		JPanel versionPanel = new JPanel();
		versionPanel.setLayout( new FlowLayout( FlowLayout.LEFT ));
		versionPanel.add( versionLabel );
		
		JPanel closePanel = new JPanel();
		closePanel.setLayout( new BorderLayout() );
		closePanel.add( closeButton, BorderLayout.CENTER );
		
		JPanel p = new JPanel();
		p.setBorder( BorderFactory.createEmptyBorder(10,10,10,10) );
		p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS ) );
		p.add( statusPanel );
		p.add( versionPanel );
		p.add( Box.createVerticalStrut( 10 ));
		p.add( fileNamePanel );
		p.add( commentScrollPane);
		p.add( Box.createVerticalStrut( 20 ));
		p.add( closePanel );
		Container content = getContentPane();
		content.add( p );
		
		closeButton.setDefaultCapable(true);
		closeButton.requestFocus();
		
		JRootPane rp = getRootPane();
		// As the root pane's default button, Close also fires when Enter is pressed.
		rp.setDefaultButton(closeButton);
		
		// Sizes the window to its laid-out contents; since resizing is off, this is the size the
		// user gets.
		pack();
		
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setVisible( false );
				// Hiding and then disposing releases the window's resources, so the dialog is
				// meant for a single showing.
				dispose();
			}
		});
		
	}
	private LightSpeed app;
	private String version;
	private String comment;
	private String fileName;
	private JButton closeButton = new JButton("Close");
	private JLabel statusLabel = new JLabel("Controller is responding");
	private JLabel versionLabel;
	private JLabel fileNameLabel;
	private JScrollPane commentScrollPane;
	private JTextArea commentTextArea;

}
