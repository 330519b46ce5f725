package com.pelvera.control.mapping;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.InterfaceDialog;
import com.pelvera.control.util.WYSIWYGParent;
import com.pelvera.control.util.WYSIWYGServer;
import com.pelvera.controller.CKController;
import com.pelvera.controller.DevEntry;
import com.pelvera.controller.DevException;
import com.pelvera.controller.DevInfo;
import com.pelvera.controller.DevState;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  The live panel of the simulation dialog. Provides status information, and
 *  a checkbox for turning live playback on the lights on or off.
 *
 */
public class SimulationLivePanel extends JPanel implements WYSIWYGParent {
	
	/**
	 * Runs on each click of "Live play". In diagnostic mode a checked box sends a frame of
	 * parent.frameSize channels straight away instead of waiting for playback.
	 */
	class CheckBoxListener implements ActionListener {
        
    	public void actionPerformed ( ActionEvent e ) {
    		// when live checked, do a watched update
    		if ( parent.diagnosticMode && isLive()) {
    			DMXFrame df = new DMXFrame( parent.frameSize );
				updateLights( df );
    		}
        }
    }
	
	ControlPanel parent;
	// check box for live display
	JCheckBox doLiveCheck = new JCheckBox( "Live play" );
	// button to select or change the interace
	JButton setupButton = new JButton( "Select Controller" );
	// label for interface
	JLabel interLabel = new JLabel( "none" );
	// label for WYSIWYG
	JLabel wysLabel = new JLabel( "offline" );
		
    // currently selected controller
    public CKController controller;
    // flag indicating whether a controller is currently available or not
    public boolean available;
    /** True when a controller has been successfully selected */
    public boolean ctrlSelected;
    // actual controller elements
    private Vector deviceEntries = new Vector( );
    // list of interface names to pass to panels
    private Vector interNames = new Vector( );
    /**
     * Set by selectInterface or copied from the player task in enterTask. selectedEntry is what
     * openDevice gets whenever the device is reopened.
     */
    public String selectedInterfaceName = null;
    public DevEntry selectedEntry = null;
    public int selectedClasses = 0;
	/** Number of live play channels currently set up on the controller */
	public int numberLivePlayChannels;
	
	// flag indicating whether we're in the middle of this task 
	private boolean inThisTask = false;
	
	// WYSIWYG
    WYSIWYGServer wysServer;
	
    /**
     * Construct the panel
     */
    public SimulationLivePanel( ControlPanel parent ) { 
        wysServer = new WYSIWYGServer( this );
        this.parent = parent;
        
        doLiveCheck.setToolTipText( "Simulate the current show on physical lights" );
        setupButton.setToolTipText( "Select a controller" );
        
        // no controller set up to begin with
        available = true;
        ctrlSelected = false;
        
        // If the controller cannot be built, controller stays null, both flags are false and the
        // button and checkbox are disabled from the start.
        try {
		    controller = new CKController( );
		} catch( DevException e ) {
		    System.out.println( "new CKController failed (simulate):" + e.getExceptionValue( ) );
		    controller = null;
		    available = false;
		    ctrlSelected = false;
		    disableItems();
		}
        
        CheckBoxListener cbl = new CheckBoxListener();
        doLiveCheck.addActionListener( cbl );
       
        setupButton.addActionListener( 
		    	new ActionListener( ) {
	            	public void actionPerformed( ActionEvent e ) {
	            		selectInterface(	);
	            	}
	        	}
		    );
        
        JLabel ctrlLabel = new JLabel( "Current controller: " );
        ctrlLabel.setForeground( Color.black );
        JPanel ctrlLabelPanel = new JPanel();
        ctrlLabelPanel.setLayout( new BoxLayout( ctrlLabelPanel, BoxLayout.X_AXIS ));
        ctrlLabelPanel.add( ctrlLabel );
        ctrlLabelPanel.add( Box.createHorizontalStrut( 5 ));
        ctrlLabelPanel.add( interLabel );
        ctrlLabelPanel.add( Box.createHorizontalGlue( ));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ));
        buttonPanel.add( setupButton );
        buttonPanel.add( Box.createHorizontalStrut( 25 ));
        buttonPanel.add( Box.createHorizontalGlue( ));
        buttonPanel.add( doLiveCheck );
        
        JLabel wysFixedLabel = new JLabel( "WYSIWYG State:  " );
        wysFixedLabel.setForeground( Color.black );
        
        JPanel wysPanel = new JPanel();
        wysPanel.setLayout( new BoxLayout( wysPanel, BoxLayout.X_AXIS ));
        wysPanel.add( wysFixedLabel );
        wysPanel.add( Box.createHorizontalStrut( 13 ));
        wysPanel.add( wysLabel );
        wysPanel.add( Box.createHorizontalGlue( ));
        
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));
        // A 200-pixel horizontal strut in a vertical box gives the panel a minimum width.
        this.add( Box.createHorizontalStrut( 200 ));
        this.add( Box.createVerticalStrut( 10 ));
     	this.add( buttonPanel );
     	this.add( Box.createVerticalStrut( 10 ));
     	this.add( ctrlLabelPanel );
        this.add( Box.createVerticalStrut( 10 ));
        this.add( wysPanel );
        this.add( Box.createVerticalGlue( ));
    }
    
    public void updateState( String state ) {
        wysLabel.setText( state );
        this.repaint();
    }
    
    /**
     * Find all available controllers that support live play.
     */
    public void findDevices() {
        int rtnVal;
	    deviceEntries.removeAllElements( );
	    interNames.removeAllElements( );
	    
	    // before searching, close the current controller - about to be in use
		boolean wasPlaying = false;
		boolean wasOpen = false;
		// An open controller is closed while devices are listed. Whether it was open and whether
		// it was playing are remembered so both can be restored afterwards. If stopping or closing
		// fails, the panel is disabled and the scan is abandoned.
		if ( ctrlSelected && available ) {
		    try {
		        // check if the controller is playing or not
		        DevState state = new DevState();
		        controller.getDeviceState( state );
				if ( state.state == 1 ) {
					// stop it
					controller.stopLivePlay();
					wasPlaying = true;
				}
				controller.closeDevice();
				wasOpen = true;
			} catch( DevException e) {
				System.out.println( "Error closing open device before listing devices:" + e.getExceptionValue() );
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Error closing current controller: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.", "Error", JOptionPane.ERROR_MESSAGE );
				available = false;
				ctrlSelected = false;
				disableItems( );
				return;
			}
		}
	    
	    // From here, available means that at least one live-play device was found. It becomes true
	    // only inside the scan loop, so a null controller leaves it false.
	    available = false;
	    
	    if ( controller != null ) {
		    // go get the devices
		    try {
		        // One DevEntry is passed to every getFirstDevice/getNextDevice call, so each kept
		        // entry is cloned. Storing currEntry itself would make every element of
		        // deviceEntries the same object.
		        DevEntry currEntry = new DevEntry();
	    	    // only store the live play ones
	    	    rtnVal = controller.getFirstDevice( currEntry );
	    	    while ( true ) {
	    	        // 0 means a device was found
	    	        if ( rtnVal != 0 ) {
	    	            break;
	    	        }
	    	        if ( controller.supportsLivePlay( currEntry.deviceClasses ) ) {
	    	        	deviceEntries.addElement( currEntry.clone() );
						// interNames stays index-aligned with deviceEntries. The index the user
						// picks in the dialog is used directly with deviceEntries.elementAt in
						// selectInterface, so both vectors must always be added to together.
						interNames.addElement( buildInterfaceString( currEntry ) );
						available = true;
		            }
		            
		            rtnVal = controller.getNextDevice( currEntry );
		        }
		        // 2 means there are no more devices
		        if ( rtnVal != 2 ) {
		            System.out.println( "Get devices returned: " + rtnVal );
		        }
	   	    } catch ( DevException e ) {
	   	        System.out.println( "Error getting devices:" + e.getExceptionValue() );
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Error searching for controllers: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.", "Error", JOptionPane.ERROR_MESSAGE );
				// couldn't create new controller
		        controller = null;
		        available = false;
		        ctrlSelected = false;
		        disableItems( );
		        return;
	   	    }
	    }
   	    
   	    // With no live-play device nothing is reopened, so a previously open controller stays
   	    // closed and its selection is cleared. The items stay enabled so the user can retry.
   	    if ( ! available ) {
   	        System.out.println( "No controllers found in livePanel" );
   	        JOptionPane.showMessageDialog( LightSpeed.theApp, "No controllers found.  Please check connections and retry.", "Alert", JOptionPane.WARNING_MESSAGE );
	        ctrlSelected = false;
	        available = false;
	        return;
   	    }
   	    
   	    // re-open the device
   	    if ( wasOpen ) {
			try {
				controller.openDevice( selectedEntry );
			} catch ( DevException e ) {
				System.out.println( "Error reopening device after listing devices:" + e.getExceptionValue() );
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Error re-opening controller: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.", "Error", JOptionPane.ERROR_MESSAGE );
				ctrlSelected = false;
				available = false;
				disableItems( );
				return;
			}
		}
		// re-start playback
		if ( wasPlaying ) {
			try {
				controller.startLivePlay( );
			} catch ( DevException e ) {
				System.out.println( "Error starting live play on device after listing devices:" + e.getExceptionValue() );
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Error restarting play mode: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.", "Error", JOptionPane.ERROR_MESSAGE );
				ctrlSelected = false;
				available = false;
				disableItems( );
				return;
			}
		}
	    
    }
  	
  	/**
  	 * Called when the user enters the path mapping task.
  	 * Sets up a controller that will be used to display sample data on lights.
  	 *
  	 */
  	public void enterTask( LightSpeed app ) {
        // Reset on every entry so an error from an earlier visit is not carried over. Any failure
        // below clears it again.
        available = true;
        // select any available controller
        
        if ( ctrlSelected ) {
	        // someone already selected this, but it has to support live play as well
	        if ( ! controller.supportsLivePlay( selectedClasses ) ) {
	            System.out.println( "selected simulate controller does not support live play" );
	            ctrlSelected = false;
	        }
	    }
	    if ( ! ctrlSelected ) {
	        // hasn't been set up yet, use the in use controller
	        if ( app.iplayerTask.ctrlSelected && controller != null && controller.supportsLivePlay( app.iplayerTask.selectedClasses ) ) {
	            // copy
	            this.selectedEntry = app.iplayerTask.selectedEntry;
	            this.selectedInterfaceName = app.iplayerTask.selectedName;
	            this.selectedClasses = app.iplayerTask.selectedClasses;
	            this.ctrlSelected = true;
	            available = true;
	        }
	    }
	    
	    // Opening, reading channel count and starting live play happen only on first entry.
	    // inThisTask stays true until exitTask, so entering again without leaving skips this
	    // block.
	    if ( ctrlSelected && ! inThisTask ) {
	        // only want to do this the first time, otherwise, user has
	        // turned on simulation and tab has switched
	        try {
		        controller.openDevice( selectedEntry );
		    } catch ( DevException e ) {
		        JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to open controller: " + e.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
		        System.out.println( "Error opening controller:" + e.getExceptionValue( ) );
		        available = false;
                ctrlSelected = false;
        	    doLiveCheck.setSelected( false );
    	    	showInterface( );
	            return;
            }
            
            try {
			    DevInfo di = new DevInfo();
			    controller.getDeviceInfo( di );
			    // numberLivePlayChannels sizes every frame sent by updateLights, so it is read
			    // before live play starts.
			    numberLivePlayChannels = di.numberLivePlayChannels;
			} catch ( DevException infoExp ) {
			    System.out.println( "error getting devinfo: " + infoExp.getExceptionValue() );
			    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to get controller parameters: " + infoExp.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
			    // The device opened above is closed again, as when live play fails to start.
			    try { controller.closeDevice(); } catch ( DevException g ) { }
                available = false;
                ctrlSelected = false;
        	    doLiveCheck.setSelected( false );
    	    	showInterface( );
	            return;
		    }
            
            
			try {
				controller.startLivePlay( );
			} catch ( DevException f ) {
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to enter live play mode: " + f.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
	            System.out.println( "Error starting live play:" + f.getExceptionValue( ) );
	            available = false;
    	        ctrlSelected = false;
    	        // The device was opened above, so it is closed again when live play fails to
    	        // start. A failure to close is only reported.
    	        try {
				    controller.closeDevice();
		        } catch ( DevException g ) {		    
					System.out.println( "Unable to close device after start live play failed: " + g.getExceptionValue() );
					JOptionPane.showMessageDialog( LightSpeed.theApp, "Error opening controller: " + g.getExceptionValue() + "\nPlease save any changes and restart the program.", "Error", JOptionPane.ERROR_MESSAGE );
				}
    	    	doLiveCheck.setSelected( false );
    	    	showInterface();
			}
	    }
	    
        if ( ! available ) {
            disableItems( );
        }
        showInterface( );
        inThisTask = true;
	}
	
	/**
	 * Called when the user leaves the path mapping task.
	 */
	public void exitTask( ) {
	    // done, stop live play
	    inThisTask = false;
	    // Stop first, then close. The second check of ctrlSelected matters because a failed stop
	    // clears it, and no close is then attempted.
	    if ( this.ctrlSelected ) {
	        // could be playing
	        try {
		        DevState state = new DevState();
		        controller.getDeviceState( state );
				if ( state.state == 1 ) {
					// playing, stop
					controller.stopLivePlay( );
				}
			} catch ( DevException e ) {
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to exit live play mode: " + e.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
	            System.out.println( "Error stopping live play:" + e.getExceptionValue( ) );
	            available = false;
	            ctrlSelected = false;
	            disableItems( );
			}
	    }
	    if ( this.ctrlSelected ) {
	        // if we're still selected, close
	        try {
		        controller.closeDevice();
		    } catch ( DevException f ) {
		        JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to close controller: " + f.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
	            System.out.println( "Error closing controller:" + f.getExceptionValue( ) );
	            available = false;
	            ctrlSelected = false;
	            disableItems( );
			}
	    }
	}
	
	/**
	 * Returns <code>true</code> if a lighting controller is available.
	 */
	public boolean isAvailable( ) {
		return available;
	}
	
	/**
	 * Returns <code>true</code> if a lighting controller is available and
	 * the user has checked the "Live play" checkbox.
	 */
	private boolean isLive( ) {
	    // need to be available AND requested by user
	    return available && doLiveCheck.isSelected();
	}
	
	/**
	 * Updates the interface label with the interface used to transmit data to
	 * the controller.
	 *
	 */
	protected void showInterface( ) {
		if ( ctrlSelected ) {
			interLabel.setText( selectedInterfaceName );
		} else {
			interLabel.setText( "none" );
		}
	}
	
	/**
	 * Send the current information to the WYSIWYG server.
	 * @param frame
	 */
	public void updateWYS( DMXFrame frame ) {
	    wysServer.sendFrame( frame );
	}
	
	/**
     * Uses the given playback data to update channel values on the selected 
     * lighting controller.
     *
     */
    public void updateLights( DMXFrame frame ) {
        // do nothing if this is not currently displaying
   	    if ( ! isLive() ) {
   	        // this is not selected
   	        return;
   	    }
       
	    // isLive checks only available and the checkbox, so a selected controller is also required
	    // before sending.
	    if ( ! ctrlSelected || controller == null ) {
	        return;
	    }    	
	    
	    // get the data from main frame
	    int[] data = frame.getData();
	    
	    com.pelvera.controller.DMXFrame df = new com.pelvera.controller.DMXFrame();
	    df.startCode = 0;
	    df.timeCode = -1;
	    // size the frame to the number of live play channels on the device itself
        df.dmxData = new int[ numberLivePlayChannels ];
        // Only the first numberLivePlayChannels values are copied. For example, a device reporting
        // 512 channels takes data[0]..data[511] and ignores any further values, so the source
        // frame must hold at least that many values.
        for ( int i = 0; i < numberLivePlayChannels; i++ ) {
            // get the data from our frame
            df.dmxData[ i ] = data[ i ];
        }
        
        // send the data
		try {
		    controller.sendFrame( df );
		} catch ( DevException e ) {
		    // After a send failure, live play is switched off and the selection dropped, and a new
		    // CKController replaces the old one. The user must select a controller again before
		    // lights update.
		    doLiveCheck.setSelected( false );
		    ctrlSelected = false;
		    showInterface( );
		    try {
				controller = new CKController();
			} catch ( Exception ex ) {
				// couldn't create new controller
                controller = null;
                disableItems( );
                available = false;
			}
		    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nError sending frame to controller: " + e.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
		    System.out.println( "Error sending frame in simulate: " + e.getExceptionValue( ) );
		}
    }
    
    /**
     * Called when the controller button is pushed.
     * Brings up a dialog for selecting the interface (USB or network) where a
     * lighting controller will identify itself after it is selected.
     *
     */
    private void selectInterface( ) {
        int result = 0;
                
	    // stop the show if still playing
	    boolean wasRunning = false;
	    // Playback is stopped because findDevices closes the controller. It is resumed near the
	    // end only if a device was opened and started.
	    if ( parent.simRunning ) {
	    	parent.stopPlay( );
	    	wasRunning = true;
    	}
			    
	    // need to get a new list of the devices
	    // note: this closes the current controller, if open
	    findDevices();
		
		// findDevices failed or found nothing. Playback stopped above is not resumed on this path.
		if ( ! available ) {
			return;
		}
		
		InterfaceDialog dialog = new InterfaceDialog( LightSpeed.theApp );
		// pass the vector of strings to the dialog
		dialog.SetChoices( interNames );
		dialog.SetSelected( parent.lastInterface );
		dialog.setModal( true );
		dialog.setLocationRelativeTo( LightSpeed.theApp );
		dialog.show( );
		
		// user select one or cancelled
		result = dialog.GetResult();
		// A negative result means the dialog was cancelled. The controller stays as findDevices
		// left it, reopened and playing if it was before.
		if ( result < 0 ) {
		    return;
		}
			
		// they picked one, need to set it as current
		// only stopping/closing if it has not already been done
		if ( ctrlSelected ) {
		    try {
		        // check if stopped yet
		        DevState state = new DevState();
		        controller.getDeviceState( state );
				if ( state.state == 1 ) {
					// play mode, stop
					controller.stopLivePlay( );
				}
			} catch ( DevException e ) {
				JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to stop live play: " + e.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
	            System.out.println( "Error stopping live play:" + e.getExceptionValue( ) );
	            available = false;
        	    ctrlSelected = false;
        	    disableItems( );
		    	return;
			}
			try {
			    controller.closeDevice( );
			} catch ( DevException f ) {
			    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to close controller: " + f.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
			    System.out.println( "Error closing device:" + f.getExceptionValue() );
			    available = false;
        	    ctrlSelected = false;
        	    disableItems( );
		    	return;
			}
	    }
	    
	    // need a controller, check if it still exists
	    if ( controller == null ) {
	        try {
			    controller = new CKController( );
			} catch ( DevException e ) {
			    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to create a new controller: " + e.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
			    System.out.println( "Error creating controller in selectInterface:" + e.getExceptionValue( ) );
			    available = false;
            	ctrlSelected = false;
            	disableItems( );
            	return;
			}
	    }
	    
	    // open the selected controller
	    try {
		    // The selection fields change only after openDevice succeeds. A failed open leaves
		    // them as they were, but ctrlSelected goes false.
		    controller.openDevice( (DevEntry)deviceEntries.elementAt( result ) );
		    selectedEntry = (DevEntry)deviceEntries.elementAt( result );
		    selectedInterfaceName = buildInterfaceString( selectedEntry );
		    selectedClasses = selectedEntry.deviceClasses;
		    ctrlSelected = true;
		} catch ( DevException f ) {
            JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to open controller: " + f.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
			System.out.println( "unable to open new device:" + f.getExceptionValue( ));
			ctrlSelected = false;
			return;
		}
		
		try {
		    DevInfo di = new DevInfo();
		    controller.getDeviceInfo( di );
		    numberLivePlayChannels = di.numberLivePlayChannels;
		} catch ( DevException infoExp ) {
		    System.out.println( "error getting devinfo: " + infoExp.getExceptionValue() );
		    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to get controller parameters: " + infoExp.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
		    ctrlSelected = false;
		    return;
	    }
	    
		// live play
		try {
		    controller.startLivePlay( );
		} catch ( DevException g ) {
		    JOptionPane.showMessageDialog( LightSpeed.theApp, "Controller Error\nUnable to enter live play mode: " + g.getExceptionValue(), "Simulate Error", JOptionPane.ERROR_MESSAGE );
		    System.out.println( "unable to enter live play:" + g.getExceptionValue( ));
		    available = false;
		    ctrlSelected = false;
		    disableItems( );
		    return;
		}
		
		// result is never negative here, since that case returned above, so this always runs.
		if ( result >= 0 ) {
			// it was selected, set active
			doLiveCheck.setSelected( true );
			// remember this so it will be highlighted next time
			parent.lastInterface = result;
		}
		showInterface( );
	    if ( wasRunning ) {
		    parent.startPlay( );
		}
		// refresh with the previous lights
		if ( parent.diagnosticMode && isLive( ) ) {
    			DMXFrame df = new DMXFrame( parent.frameSize );
				updateLights( df );
		}
    }
    
    /**
     * Disables some dialog items that should not be available in inappropriate
     * conditions (for example, no device or controller found).
     *
     */
    private void disableItems( ) {
        // Only the widgets change, not the flags. Nothing in this class enables them again.
        doLiveCheck.setEnabled( false );
	    setupButton.setEnabled( false );
	    interLabel.setText( "Not available" );
    }
    
    /**
     * Builds a string that can be used to identify a given device and the 
     * port it is on.
     *
     * @param e an Entry identifying a device
     */
    public String buildInterfaceString( DevEntry e ) {
		String name = new String();

		if ( e.devicePort.equals( "USB" ) ) {
			// USB devices are numbered from 1, so deviceNumber 0 gives "name #1 on USB". Other
			// ports show only the name and the port.
			name = e.deviceName + " #" + (e.deviceNumber + 1) + " on " + e.devicePort;
		} else {
			name = e.deviceName + " on " + e.devicePort ;
		}

		return name;
	}
	
   
    
}
