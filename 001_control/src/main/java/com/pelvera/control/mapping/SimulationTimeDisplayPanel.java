package com.pelvera.control.mapping;

import com.pelvera.control.util.CKUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Two fixed-size bevelled boxes showing elapsed and total show time side by side.
 */
public class SimulationTimeDisplayPanel extends JPanel {
    
    // label to indicate how much time has elapsed
    JLabel elapsedDisplay = new JLabel( "0", SwingConstants.CENTER );
    // label shows total time
    JLabel totalDisplay = new JLabel( "0", SwingConstants.CENTER );
    
    /**
     * Build a panel that includes labels to display the current time and the time
     * since the show started.
     *
     */
    public SimulationTimeDisplayPanel() {
        
        elapsedDisplay.setForeground( Color.black );
        totalDisplay.setForeground( Color.black );
        JPanel elapsedPanel = new JPanel();
	    elapsedPanel.setBorder( BorderFactory.createLoweredBevelBorder( ) );
		elapsedPanel.setLayout( new BorderLayout( ) );
		elapsedPanel.add( new JLabel( "Elapsed Time", SwingConstants.CENTER ), BorderLayout.NORTH );
		elapsedPanel.add( elapsedDisplay, BorderLayout.CENTER );
		// Minimum, preferred and maximum are all the same, so the boxes keep 100x40 as the time
		// text changes width.
		Dimension dim = new Dimension( 100, 40 );
		elapsedPanel.setMinimumSize( dim );
		elapsedPanel.setPreferredSize( dim );
		elapsedPanel.setMaximumSize( dim );
        JPanel totalPanel = new JPanel();       	
		totalPanel.setBorder( BorderFactory.createLoweredBevelBorder( ) );
		totalPanel.setLayout( new BorderLayout( ) );
		totalPanel.add( new JLabel( "Total Time", SwingConstants.CENTER ), BorderLayout.NORTH );
		totalPanel.add( totalDisplay, BorderLayout.CENTER );
		totalPanel.setMinimumSize( dim );
		totalPanel.setPreferredSize( dim );
		totalPanel.setMaximumSize( dim );
		
		// add fields to a panel with a grid bag layout
		JPanel panel = new JPanel( );
		panel.setLayout( new GridBagLayout() );
    
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth= 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		// 10-pixel insets above and below each cell. fill NONE keeps the boxes at their set size.
		gbc.insets = new Insets( 10, 0, 10, 0 );
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		
		panel.add( elapsedPanel, gbc );
		// gridx is stepped for each add, keeping the elapsed box, a 30-pixel strut and the total
		// box in one row.
		gbc.gridx++;
		panel.add( Box.createHorizontalStrut( 30 ), gbc );
		gbc.gridx++;
		panel.add( totalPanel, gbc );
        
        this.setLayout( new BorderLayout() );
		this.add( panel, BorderLayout.CENTER );
    }
    
  
    /**
     * Updates the two display times.
     * @param elapsed the elapsed time to be displayed
     * @param total the total time for the schedule
     */
    public void setDisplay( long elapsed, long total ) {
        // convert the times
        elapsedDisplay.setText( CKUtils.formatTime( elapsed ) );
        elapsedDisplay.repaint( );
        totalDisplay.setText( CKUtils.formatTime( total ) );
        totalDisplay.repaint( );
    }

}
