/*
 * Provides the Download task panel, which puts lighting shows onto a selected playback controller.
 * It either computes DMX frames from the current show or copies them from a .dmx file, and it can
 * also save computed frames to a local .dmx file. The selected device is opened in enterTask and
 * closed in exitTask. refreshUpdatedData and setupLabels derive the channel count and frame-rate
 * limits that the downloads check. Each download runs a size-measuring test-write thread and then
 * a writing thread; the UI thread joins both and reads their results through errorHandler and
 * testWriteObj. A separate background thread estimates memory use.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.effect.Show;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.Preferences;
import com.pelvera.control.lightspeed.PrefsDialogPanel;
import com.pelvera.control.lightspeed.TaskPanel;
import com.pelvera.control.util.AWTFileExtensionFilter;
import com.pelvera.control.util.CKUtils;
import com.pelvera.control.util.IntegerInput;
import com.pelvera.control.util.InterfaceDialog;
import com.pelvera.control.util.ProgressDialog;
import com.pelvera.controller.CKController;
import com.pelvera.controller.DMXFile;
import com.pelvera.controller.DMXFileHeader;
import com.pelvera.controller.DMXFrame;
import com.pelvera.controller.DeleteCallback;
import com.pelvera.controller.DevEntry;
import com.pelvera.controller.DevException;
import com.pelvera.controller.DevFileEntry;
import com.pelvera.controller.DevInfo;
import com.pelvera.controller.DevState;
import com.pelvera.controller.DevTestWrite;
import com.pelvera.controller.DevTrigger;
import com.pelvera.controller.DevTriggerAction;
import com.pelvera.controller.DevTriggerHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Fields are mostly written on the UI thread and read by the nested worker threads through their
 * owner reference. Values such as show, groupAddrs, usedChannels, totalTime and enableCompression
 * should therefore be settled before a thread starts. The download paths join their threads before
 * reading results, while the memory-estimate thread runs alongside the UI until stopSizeThread
 * stops it.
 */
public class IPlayerTask extends TaskPanel
{
	// ***************************************************************
    
	public  static final int      DMX_FILE_VERSION = 1;
	/**
	 * Extension without its dot; every place that builds a name adds "." before it, so "show"
	 * becomes "show.dmx".
	 */
	public  static final String   dmxFileExtension = "dmx";
	Show                          show = null;
	/**
	 * Address table from LSApp.theTLGroups, refreshed in refreshUpdatedData and passed unchanged
	 * to calcShowLength, calcMaxDMXChannel and every computeDMX call, including those made from
	 * the worker threads.
	 */
	int[][]                       groupAddrs = null;
	/**
	 * Show length from calcShowLength, or 0 when there is no show. Frame loops step through it in
	 * 1000/rate increments, so at 25 frames/sec a value of 2000 yields 50 frames. A value of 0 or
	 * less makes both download and save refuse to run.
	 */
	long                          totalTime = 0;
	/**
	 * Chosen frame rate in frames per second. 0 means not yet chosen, and refreshUpdatedData then
	 * replaces it with the smaller of maxRate and 50. setupLabels later clamps it into
	 * minRate..maxRate, and doDownloadShow reloads it from the rate input.
	 */
	public int                    rate = 0;
	/**
	 * Highest allowed frame rate, computed as 22727 / (usedChannels + 3) in integer division; 24
	 * channels give 22727 / 27 = 841.
	 */
	int                           maxRate;
	/**
	 * Lowest allowed frame rate. setupLabels sets it only while a controller is selected,
	 * truncating the device's reported minimum (clamped to at least 1.0) to an int. Otherwise it
	 * keeps its previous value, which starts at 0.
	 */
	int                           minRate;
	/**
	 * Highest DMX channel the show uses plus the 3 added in refreshUpdatedData. The channels label
	 * shows it separately when usedChannels differs from it.
	 */
	int                           maxDMXChannel;
	/**
	 * Number of channels written into every frame and header. It equals maxDMXChannel for names
	 * starting with "mini"; otherwise it is raised to at least 24.
	 */
	int                           usedChannels;
	/**
	 * Native controller interface. It is null when creating it failed in the constructor, or when
	 * listing or closing devices failed in findDevices; in those cases the select-interface button
	 * is also disabled.
	 */
	public CKController           controller = null;
	/**
	 * True when the last device listing found at least one device that supports playback config,
	 * or when enterTask took over the mapping task's controller.
	 */
	public boolean                dmxAvailable = false;
	/**
	 * True while selectedEntry is meant to be open on the controller. Most controller operations
	 * here check it first and return early, or return -1 or false, when it is false.
	 */
	public boolean                ctrlSelected = false;
	
	/**
	 * Byte size from the last completed memory estimate, written by CompressionSpaceThread before
	 * it posts the label text.
	 */
	private long                  computedShowSize;

	/**
	 * Shared cancel and error flags. Each download path resets them before starting a worker
	 * thread and reads them only after joining it.
	 */
	private ErrorHandlerClass     errorHandler = new ErrorHandlerClass();
	/**
	 * Result holder passed to closeTestFile by the verify threads. Its willFit and totalSize are
	 * reset to false and -1 before each verify, so a result from an earlier run cannot let a
	 * download through.
	 */
	private DevTestWrite          testWriteObj = new DevTestWrite();
	
	/**
	 * Entry of the device to open. doSelectInterface replaces it with a clone of the chosen list
	 * entry; enterTask may instead point it at the mapping panel's own entry object.
	 */
	public  DevEntry              selectedEntry = new DevEntry();
	public  String                selectedName = new String();
	/**
	 * Index into deviceNames and deviceEntries of the last choice in the interface dialog, used to
	 * preselect that choice next time; -1 until one is chosen.
	 */
	int                           selectedInterface = -1;
	public  int                   selectedClasses = 0; // class(es) of selected device
	/**
	 * Parallel lists that findDevices fills in the same order. Element i of deviceEntries is a
	 * cloned DevEntry and element i of deviceNames is its display string, so one dialog index
	 * selects both.
	 */
	Vector                        deviceEntries = new Vector();
	Vector                        deviceNames = new Vector();
	FileDialog                    fileChooser;
	
    /**
     * Stored under the preference key iplayer.enableCompression and passed to createFile and
     * createTestFile. It also chooses the wording of the memory label.
     */
    boolean                       enableCompression = true;
	int                           iPlayerVersion = -1; //'unknown'
	
	/**
	 * Running memory-estimate thread, or null. The thread clears it itself when it ends, and
	 * stopSizeThread clears it after joining.
	 */
	private CompressionSpaceThread sizeThread = null;
	/**
	 * Run flag polled by CompressionSpaceThread between frames. Clearing it makes the thread stop
	 * writing test frames and skip the final label update.
	 */
	protected boolean              doCompressionSpaceThread = false;
	/**
	 * True from enterTask until exitTask. It stops enterTask from opening the device a second
	 * time, and it lets refreshUpdatedData update the labels only while this task is shown.
	 */
	private boolean                inThisTask = false;
	
	/**
	 * Sub-panels built with a reference to this task; they read and call its public members.
	 */
	public ShowInfoPanel          infoPanel;
	public IPlayerControlPanel    buttonPanel;
    public DMXControlPanel        dmxControlPanel;
    public ControllerShowsPanel   showsPanel;
	LightSpeed app;

	// ***************************************************************
	public IPlayerTask(LightSpeed a)
	{
		// Builds the panels, lays them out inside a scroll pane, creates the controller interface
		// and prepares the shared file dialog. If creating the controller fails, the task can
		// still save .dmx files, but selecting an interface is disabled.
		super(a);
		this.app = a;
		name = "Download";
		shortName = "Download";
		// Registers this instance on the application so other code can reach it through
		// app.iplayerTask.
		app.iplayerTask = this;

		infoPanel = new ShowInfoPanel(this);
		buttonPanel = new IPlayerControlPanel(this);
		dmxControlPanel = new DMXControlPanel(this);
		showsPanel = new ControllerShowsPanel(this);

		// Layout
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Big container panel
		JPanel p = new JPanel();
		
		// pp is the scroll pane's view. p is placed in it with no weight and no fill, so p keeps
		// its preferred size and is centred when the view is larger.
		JPanel pp = new JPanel();
		JScrollPane jsp = new JScrollPane(pp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		pp.setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		pp.add(p, gbc);
		
		// p stacks the four panels in one column by increasing gridy; horizontal fill stretches
		// each panel to the width of the widest one.
		p.setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.insets = new Insets(20, 20, 10, 20);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
        
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		p.add(infoPanel, gbc);
		
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy++;
		p.add(dmxControlPanel, gbc);
		
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy++;
		p.add(buttonPanel, gbc);
		
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy++;
		p.add(showsPanel, gbc);
		
        // The titled border uses name, which was set to "Download" above.
        p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), name,
                    TitledBorder.LEFT, TitledBorder.ABOVE_TOP));
                    
		setLayout(new BorderLayout());
        add(jsp, BorderLayout.CENTER);

		// Initialize state values
		dmxAvailable = false;
		// Both flags start false; a controller is only marked selected after enterTask or
		// doSelectInterface opens one.
		ctrlSelected = false;
		try {
		    controller = new CKController();
	    }
	    catch (com.pelvera.controller.DevException e) {
		System.out.println("new CKController failed (Download):" + e.getExceptionValue());
		    controller = null;
		    dmxAvailable = false;
		    ctrlSelected = false;
		    // Disabling the select button keeps the user from starting a device search while
		    // controller is null.
		    dmxControlPanel.disableSelectInterfaceButton();
	    }
    
        // File chooser
		fileChooser = new FileDialog(app);
		// One FileDialog is reused for both saving and loading. The filter lists only names ending
		// in .dmx, and browsing starts in the user's home directory.
		fileChooser.setVisible(false);
		fileChooser.setLocation(200,200);
		fileChooser.setFilenameFilter(new AWTFileExtensionFilter(".dmx"));
		fileChooser.setDirectory(System.getProperty("user.home"));

	}

	// ***************************************************************
	public void enterTask()
	{
            // Order on entry: revalidate or inherit a controller selection, open it once, mark the
            // task active, then refresh the derived data and labels.
            super.enterTask();

        // A previous selection is kept only if its device classes still support playback config.
        // Otherwise it is dropped so the mapping task's controller can be used instead.
        if (ctrlSelected) {
		    if (!(controller.supportsPlayBackConfig(selectedClasses))) {
			    System.out.println("selected iplayer controller does not support playback config");
			    ctrlSelected = false;
            }
        }
        
        // Fall back to the controller selected in the mapping task if it supports playback
        if (!ctrlSelected && LSApp.mappingTask.controlPanel.simLivePanel.ctrlSelected) {
        
            // The mapping task's selection is taken only if it supports playback config.
            // selectedEntry then refers to the same DevEntry object as the mapping panel rather
            // than a copy.
            if (controller.supportsPlayBackConfig(LSApp.mappingTask.controlPanel.simLivePanel.selectedClasses)) {
                selectedEntry = LSApp.mappingTask.controlPanel.simLivePanel.selectedEntry;
                selectedName = LSApp.mappingTask.controlPanel.simLivePanel.selectedInterfaceName;
                selectedClasses = LSApp.mappingTask.controlPanel.simLivePanel.selectedClasses;
                ctrlSelected = true;
                dmxAvailable = true;
            }
        }
        
        if (ctrlSelected) {
		try { 
		    // Opening is skipped when inThisTask is already true, so a repeated enterTask does not
		    // open the device twice. A device that exitTask left selected is reopened here.
		    if (!inThisTask) controller.openDevice(selectedEntry); 
		}
		catch (DevException e) {
			System.out.println("error opening iplayer controller: " + e.getExceptionValue());
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"Controller Error\nUnable to open controller: " + e.getExceptionValue(),
				"Controller Error", JOptionPane.ERROR_MESSAGE);
			// A failed open clears the selection, so the setupLabels run that follows disables
			// every controller button.
			ctrlSelected = false;
		}
	    }

		// Must be set before refreshUpdatedData, which calls setupLabels only when inThisTask is
		// true.
		inThisTask = true; // In download task (just entered)
	    refreshUpdatedData();

		enablePrintMenu(false);
		
	}

	// ***************************************************************
	public void exitTask()
	{
	    // The size thread writes test frames through the controller, so it is stopped and joined
	    // before playback is stopped and the device is closed.
	    stopSizeThread();
	    
	    if (isPlaying()) stopPlaying();
	    
        
		// After a successful close, ctrlSelected stays true so the next enterTask reopens the same
		// selectedEntry; only a failed close clears it.
		if (ctrlSelected) {
		    try { controller.closeDevice(); }
			catch (com.pelvera.controller.DevException e) {
				System.out.println("error closing iplayer controller: " + e.getExceptionValue());
			    JOptionPane.showMessageDialog(LightSpeed.theApp, 
				    "Controller Error\nUnable to close controller: " + e.getExceptionValue(),
				    "Controller Error", JOptionPane.ERROR_MESSAGE);
				ctrlSelected = false;
				dmxAvailable = false;
			}
        }
		inThisTask = false; // Leaving download task
	}
	
	// ***************************************************************
	public void cleanupTask() 
	{
	}
	
	// ***************************************************************
	public void refreshUpdatedData()
	{
		// Re-reads the current show and group addresses, then recomputes totalTime, the channel
		// counts and the rate limits. Example: a highest channel of 10 gives maxDMXChannel 13. A
		// non-mini controller raises usedChannels to 24, so maxRate = 22727 / 27 = 841 and a rate
		// of 0 becomes 50. A "mini" controller keeps 13 channels, forces rate 20 and gets maxRate
		// 22727 / 16 = 1420.
		show = LSApp.theShow;
		groupAddrs = LSApp.theTLGroups.getGroupDMXAddresses();

        if (show != null) {
		    totalTime = show.calcShowLength(groupAddrs);
		    maxDMXChannel = show.calcMaxDMXChannel(groupAddrs);
		}
		else {
		    totalTime = 0;
		    maxDMXChannel = 0;
		}
			
		// Applied even with no show, so an empty show has maxDMXChannel 3.
		maxDMXChannel += 3;
		
		// "mini" controllers use a fixed rate of 20 fps
		if (ctrlSelected && (selectedName.substring(0,4)).equals("mini")) {
			// Mini controllers use exactly the show's channel count, with no 24-channel floor.
			usedChannels = maxDMXChannel;
			rate = 20;
		} 
		else {
			usedChannels = maxDMXChannel;
			// Other controllers always get at least 24 channels per frame. A show whose
			// maxDMXChannel is 8 still writes 24 channels, and setupLabels shows it as "8 (using
			// 24)".
			if (usedChannels < 24) usedChannels = 24;
		}

		maxRate = 22727 / (usedChannels + 3);
		// rate is 0 only until a rate has been chosen once; after that the user's rate is kept and
		// only clamped by setupLabels.
		if (rate == 0) {
		    if (maxRate < 50) rate = maxRate;
		    else rate = 50;
		}

        // Labels are written only while this task is shown; outside it, only the rate-input limits
        // below are updated.
        if (inThisTask) setupLabels();
		
		if (ctrlSelected && (selectedName.substring(0,4)).equals("mini")) {
		    // rate is fixed for "mini" controllers
		    infoPanel.inputRate.setEnabled(false);
        }
        else {
		    infoPanel.inputRate.setEnabled(true);
		    // The input accepts 0 and up here. Later checks reject rates below minRate in both
		    // computeSizePercent and doDownloadShow, and doDownloadShow also rejects 0.
		    infoPanel.inputRate.setMinValue(0);
		    infoPanel.inputRate.setMaxValue(maxRate);
		}
	}
	
	// ***************************************************************
	public String buildInterfaceString(DevEntry e)
	{
		// Build string from deviceName and device location
		String name = new String();
		// USB devices are numbered from 1 in the text, so deviceNumber 0 gives "<name> #1 on USB";
		// other ports show only the name and port.
		if (e.devicePort.equals("USB")) {
		    name = e.deviceName + " #" + (e.deviceNumber + 1) + " on " + e.devicePort;
		}
		else {
		    name = e.deviceName +  " on " + e.devicePort;
		}
		return name;
		    
	}
	
    // ***************************************************************
    public void findDevices()
    {
        // Rebuilds deviceEntries and deviceNames from the controller. An open device is closed
        // during the listing, and selectedEntry is reopened afterwards. Any failure clears the
        // selection; a listing or close failure also drops the controller.
        boolean wasOpen = false;
        
		deviceEntries.removeAllElements();
		deviceNames.removeAllElements();

        // Only an open, available device is closed here; wasOpen records that it must be reopened
        // after the listing.
        if (ctrlSelected && dmxAvailable) {
	        try {
	            // Close.  We'll reopen if possible later
	            controller.closeDevice();
	            wasOpen = true;
	        }
	        catch (com.pelvera.controller.DevException e) {
		        System.out.println ("Error closing open device before listing devices:" + e.getExceptionValue());
                JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Error closing current controller: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.",
				    "Error", JOptionPane.ERROR_MESSAGE);
		        dmxAvailable = false;
		        ctrlSelected = false;
		        controller = null;
		        dmxControlPanel.disableSelectInterfaceButton();
		        return;
            }
        }
        
        // Recomputed by the loop below; it stays false if controller is null or if no suitable
        // device is found.
        dmxAvailable = false;

	    if (controller != null) {
	        try {
		        DevEntry currEntry = new DevEntry();
			    int rtnVal;
                // getFirstDevice and getNextDevice refill the same currEntry and return 0 while
                // another device exists.
                for (rtnVal = controller.getFirstDevice(currEntry); rtnVal == 0;
	                                 rtnVal = controller.getNextDevice(currEntry)) {
		            if (controller.supportsPlayBackConfig(currEntry.deviceClasses)) {
				        dmxAvailable = true;
				        // A clone is stored because the next getNextDevice call overwrites
				        // currEntry; storing currEntry itself would leave every element equal to
				        // the last device.
				        deviceEntries.addElement(currEntry.clone());

				        // Build string from deviceName and device location
				        deviceNames.addElement(buildInterfaceString(currEntry));
				    }
				}
	            // 2 marks the normal end of the device list
	            if (rtnVal != 2) {
		            System.out.println("Get devices returned: " + rtnVal);
		        }
            }
	        catch (com.pelvera.controller.DevException e) {
		        System.out.println("Error getting devices:" + e.getExceptionValue());
                JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Error searching for controllers: " + e.getExceptionValue() + "\nPlease save any changes and restart the program.",
				    "Error", JOptionPane.ERROR_MESSAGE);
		        controller = null;
		        dmxAvailable = false;
		        ctrlSelected = false;
		        dmxControlPanel.disableSelectInterfaceButton();
		        return;
		    }
        }
		
		// With no usable device the selection is cleared. Any open device was already closed
		// above, so nothing is reopened.
		if (!dmxAvailable) {
		    System.out.println("No controllers found in download task");
            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			    "No controllers found.  Please check connections and retry.",
			    "Alert", JOptionPane.WARNING_MESSAGE);
		    ctrlSelected = false;
		}
		else if (wasOpen) {
	        // Reopen device closed above if there still is one
	        try {
		        // selectedEntry is reopened whether or not it appears in the new listing. A
		        // failure clears the selection and refreshes the labels so the buttons reflect it.
		        controller.openDevice(selectedEntry); //reopen old device
		    }
		    catch (com.pelvera.controller.DevException e) {
		        System.out.println ("Error reopening device after listing devices:" + e.getExceptionValue());
                JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Unable to reopen previous device.  Closing device.",
			        "Alert", JOptionPane.WARNING_MESSAGE);
		        ctrlSelected = false;
		        dmxAvailable = false;
		        showsPanel.updateShowsInfo();
		        refreshUpdatedData();
                return;
		    }
		       
	    }
	
    }
	// *************************************************************************
	// *************************************************************************
    public void loadPreferences(Preferences prefs) {
        // A missing key keeps the current value, which defaults to true.
        enableCompression = prefs.getBooleanProp("iplayer.enableCompression", enableCompression);
    }
	// *************************************************************************
	// *************************************************************************
    public void updatePreferences(Preferences prefs) {
        prefs.setBooleanProp("iplayer.enableCompression", enableCompression);
    }

	// *************************************************************************
	// *************************************************************************
    public PrefsDialogPanel makePrefsPanel(boolean isShift) {
        // Each call builds a new panel and stores it in the inherited prefsPanel.
        prefsPanel = new IPlayerPrefsPanel(app, this);
        return prefsPanel;
    }

	// *************************************************************************
	// *************************************************************************
    public void resetPreferences() {
        // Restoring the default changes the compressed size, so the memory estimate is restarted.
        enableCompression = true;
        computeSizePercent();
    }

	// ***************************************************************
    protected void startSizeThread(int theRate)
    {
        // Starts a memory estimate at the given rate. The run flag is set before start so the
        // thread's frame loop does not exit at once. The thread runs one priority level below the
        // caller.
        sizeThread = new CompressionSpaceThread(this, theRate);
        sizeThread.setPriority(Thread.currentThread().getPriority() - 1);
        doCompressionSpaceThread = true;
        sizeThread.start();
    }
        
	// ***************************************************************
    protected void stopSizeThread()
    {
	    // Clearing the flag makes the thread leave its frame loop after the current frame. join
	    // then waits for it, so no test-file work overlaps what the caller does next with the
	    // controller.
	    if (sizeThread != null) {
		    try {
			    doCompressionSpaceThread = false;
			    sizeThread.join();
		    }
		    catch (InterruptedException e) {
		        System.out.println ("size thread join failed: " + e);
		    }
		    sizeThread = null;
		    infoPanel.memoryLabel.setText("Controller memory usage: stopped");
	    }
	}
	
	// ***************************************************************
	protected void computeSizePercent()
	{
	    // Restarts the memory estimate for the rate in the input field, first stopping playback
	    // and any running estimate. With no controller selected, it only updates the label.
	    if (isPlaying()) stopPlaying();
		if (ctrlSelected) {
			stopSizeThread();
			infoPanel.memoryLabel.setText("Controller memory usage: computing...");
			int localRate = infoPanel.inputRate.getValue();
			// minRate comes from the last setupLabels run with a controller, or is 0 if there was
			// none. A rate below it shows an error instead of starting a thread.
			if (localRate < minRate) {
				infoPanel.memoryLabel.setText("Controller memory usage: invalid frame rate");
				return;
			}
			startSizeThread(localRate);
		}
		else {
			infoPanel.memoryLabel.setText("Controller memory usage: no controller selected");
		}
	}
	
	// ***************************************************************
	protected void setupLabels()
	{
		// Writes the derived values to the labels, clamps rate into the controller's range, and
		// enables the buttons that suit the selection. Example: rate 60 with maxRate 50 becomes
		// 50. A device minimum of 2.7 gives minRate 2, so a rate of 1 becomes 2.
		infoPanel.totalTimeLabel.setText("Total show time = " + CKUtils.formatTime(totalTime) + " sec");
		
		String lab = "DMX channels used = ";
		// Both counts appear only when the 24-channel floor applied, for example "DMX channels
		// used = 8 (using 24)".
		if (maxDMXChannel != usedChannels) {
		    lab += Integer.toString(maxDMXChannel);
			lab += " (using " + Integer.toString(usedChannels) + ")";
		}
		else {
		    lab += Integer.toString(usedChannels);
		}
		infoPanel.channelsLabel.setText(lab);
		
		// Check frame rate (set to max if too high)
		if (rate > maxRate) rate = maxRate;
		infoPanel.maxRateLabel.setText("Maximum rate = " + maxRate + " frames / sec");
		if (ctrlSelected) {
	        DevInfo di = new DevInfo();
	        // If device info cannot be read, the minimum is set to -1.0, and the clamp below
	        // raises it to 1.0.
	        try { controller.getDeviceInfo(di); }
	        catch (com.pelvera.controller.DevException e) { 
			    di.minFrameRate = -1.0;
			}
			
			// Clamp minimum frame rate to at least 1fps
			if (di.minFrameRate < 1.0) di.minFrameRate = 1.0;
		
			// The cast truncates, so 2.7 becomes 2; getMinFrameRate rounds the same value up to 3.
			minRate = (int)(di.minFrameRate);
			if (rate < minRate) rate = minRate;
			infoPanel.minRateLabel.setText("Minimum rate = " + minRate + " frames / sec");
		}
		else {
		    // If no controller selected just assume 1
			infoPanel.minRateLabel.setText("Minimum rate = 1 frames / sec");
		}
			
      if (ctrlSelected) {
	    dmxControlPanel.interfaceLabel.setText(selectedName);
      } else {
          dmxControlPanel.interfaceLabel.setText("none");
      }
	  
      // Pushes the clamped rate back to the input so the field shows the value actually in use.
      infoPanel.inputRate.setValue(rate);

      if (ctrlSelected) {
          // Downloading the show needs a non-empty show, while downloading a file and reading
          // status need only the controller.
          if (totalTime <= 0) buttonPanel.disableDownloadShowButton();
          else buttonPanel.enableDownloadShowButton();
          
          buttonPanel.enableDownloadFileButton();
          buttonPanel.enableStatusButton();

          if (controller.supportsPlayBackControl(selectedClasses)) {
              buttonPanel.enablePlayButton();
          }
          else {
              buttonPanel.disablePlayButton();
          }
          
          buttonPanel.disableDeleteButton();

          // getNumberTriggers returns -1 on error and 0 when triggers are not supported; either
          // leaves the trigger button disabled.
          if (getNumberTriggers() > 0) {
            buttonPanel.enableTriggerButton();
          }
          else {
            buttonPanel.disableTriggerButton();
          }
      } else {
          buttonPanel.disableDownloadShowButton();
          buttonPanel.disableDownloadFileButton();
          buttonPanel.disableStatusButton();
          buttonPanel.disablePlayButton();
          buttonPanel.disableDeleteButton();
          buttonPanel.disableTriggerButton();
      }
      // The shows list is refreshed on every call, with or without a controller.
      showsPanel.updateShowsInfo();
	}
	
	// ***************************************************************
	public int selectFileParams()
	{
	    // Shows a modal dialog with the show length, channel use and maximum rate, and lets the
	    // user edit the rate. The field's value is written to rate whichever button was pressed,
	    // so callers must restore rate on cancel. The return value is the index of the pressed
	    // button, or -1 if the dialog was closed.
	    JPanel p = new JPanel();

	    JLabel totalTimeLabel = new JLabel();
	    JLabel maxRateLabel = new JLabel();
	    JLabel channelsLabel = new JLabel();
		// The rate field starts at the current rate and is bounded to 1..maxRate.
		IntegerInput inputRate = new IntegerInput(rate, 4, 1, maxRate);
		// "OK" is option 0, which equals JOptionPane.OK_OPTION, the value doSaveFile compares
		// against.
		Object[] buttons = { "OK", "Cancel" };
		
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(totalTimeLabel);
		p.add(p1);
		
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.add(channelsLabel);
		p.add(p2);
		
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3.add(maxRateLabel);
		p.add(p3);
		
		JPanel p4 = new JPanel();
		JLabel rateLabel = new JLabel();
		JLabel rateLabel2 = new JLabel(); //" frames / sec" suffix label
		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		rateLabel.setText("Rate = ");
		rateLabel.setForeground(Color.black);
		p4.add(rateLabel);
		p4.add(inputRate);
		rateLabel2.setText(" frames / sec");
		rateLabel2.setForeground(Color.black);
		p4.add(rateLabel2);
		p.add(p4);

		// Update labels, black text
		maxRateLabel.setForeground(Color.black);
		totalTimeLabel.setForeground(Color.black);
		channelsLabel.setForeground(Color.black);

		totalTimeLabel.setText("Total show time = " + CKUtils.formatTime(totalTime) + " sec");

		String lab = "DMX channels used = ";
		if (maxDMXChannel != usedChannels) {
		    lab += Integer.toString(maxDMXChannel);
			lab += " (using " + Integer.toString(usedChannels) + ")";
		}
		else {
		    lab += Integer.toString(usedChannels);
		}
		channelsLabel.setText(lab);
		maxRateLabel.setText("Maximum rate = " + maxRate + " frames / sec");

		// Show dialog to edit the file parameters
		int result = JOptionPane.showOptionDialog(
				LightSpeed.theApp, 
				p,       				              // Specify top container
				"Edit DMX file parameters",       // Title bar string
				JOptionPane.DEFAULT_OPTION,       // Use default options
				JOptionPane.PLAIN_MESSAGE,        // Message type
				null,                             // Use default icon
				buttons,  	                      // Set of strings
				buttons[0]);                      // OK is default
				
		// Capture inputs
		rate = inputRate.getValue();
		
		// Return dialog result
		return result;
	}
	
	// ***************************************************************
	// ***************************************************************
	public void doSaveFile()
	{
	    // Writes the current show to a local .dmx file, one computed frame per 1000/rate time
	    // units. refreshUpdatedData runs first so totalTime, usedChannels and groupAddrs match the
	    // current show.
	    refreshUpdatedData();
		if (totalTime <= 0) {
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"No effects in current show, unable to save DMX data",
				"Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// selectFileParams overwrites rate even on cancel, so the old value is kept here to put
		// back.
		int oldRate = rate;
		
		// Confirm/set file parameters
        int dialogResult = selectFileParams();

		if (dialogResult != JOptionPane.OK_OPTION) {
			// User selected Cancel, restore rate and return
			rate = oldRate;
			return;
		}
		
		//*****************************************************************
		// Open file chooser for saving a *.dmx file
		fileChooser.setMode(FileDialog.SAVE);
		fileChooser.setTitle("Choose a DMX file");
		
		// If there is a LSApp.currentFile, use it to set dir/file,
		// otherwise use the home dir
		String dmxName;
		// The suggested name replaces the last ".show" and everything after it: "party.show" in a
		// folder becomes "party.dmx" in that same folder. A name without ".show" simply gets
		// ".dmx" appended.
		if (LSApp.currentFile != null) {
			String showName = LSApp.currentFile.getName();
			int i = showName.lastIndexOf(".show");
			if (i > 0) 	dmxName = showName.substring(0,i) + "." + dmxFileExtension;
			else 		dmxName = showName + "." + dmxFileExtension;
			fileChooser.setDirectory(LSApp.currentFile.getParent());
			fileChooser.setFile(dmxName);
		}
		else {
			fileChooser.setDirectory(System.getProperty("user.home"));
		}
		
		// Show file chooser
		fileChooser.setVisible(true);
	    // getFile returns null when the dialog was cancelled, which is checked below.
	    String fileName = fileChooser.getFile();
		String pathName = fileChooser.getDirectory();

        // give focus back to the main program
        LSApp.requestFocus();

		// If it was cancelled, fileName will be null
		if (fileName == null) return; 
		
		// Check that file has .dmx extension
        int idx = fileName.lastIndexOf(".dmx");
        // Forces the extension: "party.dmx" stays as is, "party" becomes "party.dmx", and
        // "party.dmx.old" becomes "party.dmx" because everything after the last ".dmx" is dropped.
        if (idx > 0) {
            fileName = fileName.substring(0,idx) + "." + dmxFileExtension;
        }
        else {
            fileName = fileName + "." + dmxFileExtension;
        }
		
		//*****************************************************************
		float step = 1000f / rate;
        // The frame count below uses the same float stepping as the writing loop, so
        // header.totalFrames equals the number of frames written. Rate 50 gives a step of 20, and
        // totalTime 1000 gives 50 frames at times 0, 20, and so on up to 980.
        float end = totalTime;
        float ft;

		int numFrames = 0;
		for (ft = 0; ft < end; ft += step) {
        	numFrames++;
 		}

        // The header describes a constant-rate, looping show with usedChannels channels; date is
        // the current time in milliseconds.
        DMXFileHeader header = new DMXFileHeader();
        header.constantFrameRate = true;
        header.loopShow = true;
        header.date = new java.util.Date().getTime();
        header.commentField = new String("unsupported");
        header.frameRate = rate;
        header.numberChannels = usedChannels;
        header.totalFrames = numFrames;
        
        DMXFile df; 
		try {
            df = new DMXFile();
			// The second argument is the show's file name, or "Untitled" for a show that was never
			// saved.
			df.createDMXFile(pathName + fileName, 
                             (LSApp.currentFile != null ? LSApp.currentFile.getName() : "Untitled"), header, 1, true);
		}
		catch (DevException e) {
			System.out.println("error creating DMX file: " + e.getExceptionValue());
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"File Error\nUnable to create DMX file: " + e.getExceptionValue(),
				"Download Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
        
        // One DMXFrame is reused for every write; only its dmxData array is replaced each time.
        DMXFrame realFrame = new DMXFrame();
        realFrame.startCode = 0;
        realFrame.timeCode = -1;
        realFrame.dmxData = new int[usedChannels];
		
		// Set cursor during download
		Cursor oldCursor = app.getCursor();
		Cursor c = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR);
		app.setCursor(c);
			
		for (ft = 0; ft < end; ft += step) {
        	// Frame time is truncated to a whole number before computeDMX, so with rate 30 the
        	// first frames are computed at 0, 33 and 66.
        	long t = (long)ft;
			com.pelvera.control.dmx.DMXFrame f = 
				new com.pelvera.control.dmx.DMXFrame(usedChannels);
			// computeDMX fills a fresh frame sized to usedChannels for each time point.
			show.computeDMX(t, groupAddrs, f);
			
			realFrame.dmxData = f.getData();
			try {
			    df.writeDMXFrame(realFrame);
			}
			catch (DevException e) {
				System.out.println("error writing to dmx file: " + e.getExceptionValue());
				JOptionPane.showMessageDialog(LightSpeed.theApp, 
					"File Error\nUnable to write frame to DMX file: " + e.getExceptionValue(),
					"Download Error", JOptionPane.ERROR_MESSAGE);
				// The cursor is restored before returning on a write error, as on every other
				// exit.
				app.setCursor(oldCursor);
				return;
			}
 		}

		// Close file used
		try {
		    df.closeDMXFile();
		}
		catch (DevException g) {
			System.out.println("error closing dmx file: " + g.getExceptionValue());
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"File Error\nUnable to close DMX file: " + g.getExceptionValue(),
				"Download Error", JOptionPane.ERROR_MESSAGE);
			app.setCursor(oldCursor);
			return;
		}
		
		// Restore cursor
		app.setCursor(oldCursor);
	}
	
	// ***************************************************************
	protected void doDownloadFile()
	{
	    // Downloads a user-chosen .dmx file onto the controller. Steps: pick a name and trigger,
	    // or erase the fixed iPlayer1 slot; test-write the file in VerifyDMXFileThread to check
	    // that it fits; write it in WriteDMXFileThread; then record the trigger.
	    if (isPlaying()) stopPlaying();
	    
		if (!ctrlSelected) {
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"Download Error\nCannot download without first selecting a controller", 
				"Download Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		// The estimate thread also uses the controller's test file, so it is stopped before any
		// transfer begins.
		stopSizeThread();
		
		// Open file chooser
		fileChooser.setFile("*." + dmxFileExtension);
		fileChooser.setMode(FileDialog.LOAD);
		fileChooser.setTitle("Choose a DMX file");
		fileChooser.setVisible(true);
	    String fileName = fileChooser.getFile();
		String pathName = fileChooser.getDirectory();

        // give focus back to the main program
        LSApp.requestFocus();

		// If it was cancelled, fileName will be null
		if (fileName == null) return; 

        // determine if selected controller can support triggers, useful since we will be 
        // creating trigger files on the controller
		int triggers = getNumberTriggers();
		
		// -1 means device info could not be read. 0 means the controller has no triggers, and the
		// show goes under the fixed name used below.
		if (triggers == -1) {
	        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		        "Download Error\nAn error occured while determining the number of shows the controller supports.",
		        "Download Error", JOptionPane.ERROR_MESSAGE);
		    return;
        }
        
        String downloadName = "unknown";
        int triggerNumber = -1;
        
        if (triggers != 0) {
            // get trigger file name and trigger value here
            
            // default file name from the selected DMX file
            String sName = new String();
            // Default name for the trigger dialog: "song.dmx" gives "song". A name with no ".dmx"
            // after its first character gives an empty default.
            int i = fileName.lastIndexOf(".dmx");
            if (i > 0) {
                sName = fileName.substring(0,i);
            }
            
            // determine next available trigger number to present to user as selection
            int defaultTrigger = getNextAvailableTrigger();
            
            if (defaultTrigger == -1) defaultTrigger = 0; // if error, present zero as default
            
            IPlayerTriggerDialog iptd = new IPlayerTriggerDialog(this, app, controller, sName, defaultTrigger);

            // The dialog is shown again until the user picks a free name, agrees to overwrite, or
            // cancels. Answering No to the overwrite prompt leaves checkingInput true and loops
            // back to the dialog.
            boolean checkingInput = true;
            while (checkingInput) {
                iptd.show();
                if (iptd.okButtonPressed) {
                    // Capture edited values
                    downloadName = iptd.filename;
                    triggerNumber = iptd.selectedTrigger;

                    // need to determine if the name is already used, alert for overwrite confirmation if so
                    if (fileExistsOnDevice(downloadName)) {
                        int choice = JOptionPane.showConfirmDialog(LightSpeed.theApp,
                            "A file of the same name already exists.  Overwrite?", "Overwrite",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (choice == JOptionPane.YES_OPTION) {
                            // delete existing file on controller
                            try {
	                            // Overwriting means deleting the existing file first, with no
	                            // progress callback; a delete failure ends the whole download.
	                            controller.deleteFile(downloadName, null);
                                checkingInput = false;
                            }
                            catch (DevException z) {
                                System.out.println("error deleting file: " + z.getExceptionValue());
                                JOptionPane.showMessageDialog(LightSpeed.theApp, 
                                    "Controller Error\nError erasing file from controller: " + z.getExceptionValue(),
                                    "Download Error", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    }
                    else {
                        checkingInput = false;
                    }
                }
                else {
                    // user has elected to cancel dialog
                    return;
                }
            }
        }
		else {
            // Without triggers the show always goes into a file named iPlayer1. When the
            // controller already lists any shows, EraseThread first deletes the iPlayer1 file
            // while its progress dialog is up.
            downloadName = "iPlayer1";
            triggerNumber = -1; // indicates trigger number N/A
            if (showsPanel.getNumberShows() != 0) {
		        ProgressDialog eraseDlg = 
		            new ProgressDialog(LightSpeed.theApp, "Erasing controller", 0, 100);
	            eraseDlg.canCancel(false);
		        EraseThread et = new EraseThread(this, eraseDlg, "iPlayer1");
		        et.start();
		        eraseDlg.show();
                
            }
        }

		testWriteObj.willFit = false;
		testWriteObj.totalSize = -1;

		errorHandler.reset();


        // start progress dialog and dmx file checking thread
		ProgressDialog verifyDlg = new ProgressDialog(LightSpeed.theApp, "Verifying DMX File", 
			0, 101);
		verifyDlg.canCancel(true);
		// The path passed to the thread is the dialog's directory joined directly to the chosen
		// file name.
		VerifyDMXFileThread t = 
			new VerifyDMXFileThread(this, pathName + fileName, downloadName, verifyDlg);
		t.start(); //start thread before showing dialog
		verifyDlg.show();
	
		// wait for checking thread to terminate here
		try {
            // Joining guarantees that errorHandler and testWriteObj hold the thread's final
            // results before they are read; an interrupt abandons the download.
            t.join();
		}
		catch (InterruptedException e) {
		    return;
		}
		t = null;

		// check for any errors that occured while checking
		if (!errorHandler.threadError && !errorHandler.threadCancelled) {
		    
	        // now check to see if it will fit on the controller
		    if (!testWriteObj.willFit) {
	            // willFit and totalSize were filled by closeTestFile at the end of the verify
	            // thread.
	            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Download Error\nFile is too large to fit on the controller\nFile size: " + testWriteObj.totalSize + " bytes",
			        "Download Error", JOptionPane.ERROR_MESSAGE);
		        return;
            }
            
            // at this point, we are ready to write the file
            
            errorHandler.reset();

            // start progress dialog and dmx file writing thread
            ProgressDialog writeDlg = new ProgressDialog(LightSpeed.theApp, "Writing DMX File", 
			                    0, 101);
		    writeDlg.canCancel(false);
		    // This write cannot be cancelled, so the only flag this thread can set is threadError.
		    WriteDMXFileThread w =
			    new WriteDMXFileThread(this, pathName + fileName, downloadName, writeDlg);
		    w.start(); //start thread before showing dialog
		    writeDlg.show();
		    // The dialog closes before the thread sets its error flag.
		    try { w.join(); } catch (InterruptedException e) { return; }
        }
        else {
	        // if error, just bail out (error dialog was already shown)
	        return;
	    }

        // file should now be on the controller
        
        //check for any errors that occured while writing
        if (!errorHandler.threadError && !errorHandler.threadCancelled) {
            
            // -1 marks the fixed iPlayer1 path, which needs no trigger entry.
            if (triggerNumber != -1) {
                addTriggerEntry(triggerNumber, downloadName);
            }
            
            // Both panels are refreshed only after a successful write.
            infoPanel.repaint();
            showsPanel.updateShowsInfo();
        }
        else {
            // if error, just bail out (error dialog was already shown)
	        return;
        }
        
        
	}
	
	// ***************************************************************
	protected void doDownloadShow()
	{
	    // Computes the current show frame by frame and writes it to the controller. It validates
	    // rate against 0, minRate and maxRate, checks channels and triggers, and picks a name. It
	    // then builds the header comment, runs VerifyShowThread to measure size and
	    // WriteShowThread to write, and adds a trigger entry at the end.
	    if (isPlaying()) stopPlaying();
	    
		if (!ctrlSelected) {
			JOptionPane.showMessageDialog(LightSpeed.theApp, 
				"Download Error\nCannot download without first selecting a controller", 
				"Download Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		stopSizeThread();
		
		// Get selected frame rate
		rate = infoPanel.inputRate.getValue();

		// Complain if the limits set in the user interface are exceeded
		if (rate <= 0) {
			JOptionPane.showMessageDialog(this, 
				"Rate must be greater than zero", 
				"Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if (rate < minRate) {
			JOptionPane.showMessageDialog(this, 
				"Rate is less than minimum", 
				"Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if (rate > maxRate) {
			JOptionPane.showMessageDialog(this, 
				"Rate is greater than maximum", 
				"Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// An empty show is rejected before any controller query is made for channels or triggers.
		if (totalTime <= 0) {
			JOptionPane.showMessageDialog(this, 
				"No effects in current show, unable to save DMX data",
				"Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Reasonable checks passed, proceed to write stuff to the controller
		
		// get number of supported channels for error checking
		int ctrlChannels = getNumberSupportedChannels();
		
		// getNumberSupportedChannels returns -1 when no controller is selected or device info
		// cannot be read.
		if (ctrlChannels == -1) {
	            JOptionPane.showMessageDialog(LightSpeed.theApp, 
		        "Download Error\nAn error occured while determining the number of channels the controller supports.",
		        "Download Error", JOptionPane.ERROR_MESSAGE);
		    return;
        }
        
        // check for number of channels before attempting to do anything else
		if (usedChannels > ctrlChannels) {
	            // Example: a show with usedChannels 24 is refused by a controller reporting 16
	            // playback channels.
	            JOptionPane.showMessageDialog(LightSpeed.theApp, 
		        "Download Error\nThe show contains more channels than the selected controller supports.",
		        "Download Error", JOptionPane.ERROR_MESSAGE);
		    return;
        }

        // determine if selected controller can support triggers
		int triggers = getNumberTriggers();
		
		if (triggers == -1) {
	        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		        "Download Error\nAn error occured while determining the number of shows the controller supports.",
		        "Download Error", JOptionPane.ERROR_MESSAGE);
		    return;
        }
        
        String downloadName = "unknown";
        int triggerNumber = -1;
        if (triggers != 0) {
            // get trigger file name and trigger value here
            String sName;
            // default file name from the current show
            if (LSApp.currentFile != null) {
                // Default name from the show file: "party.show" gives "party", and an unsaved show
                // gives an empty default.
                sName = LSApp.currentFile.getName();
                int i = sName.lastIndexOf(".show");
                if (i > 0) {
                    sName = sName.substring(0,i);
                }
            }
            else {
                sName = "";
            }
            
            // determine next available trigger number to present to user as selection
            int defaultTrigger = getNextAvailableTrigger();
            
            if (defaultTrigger == -1) defaultTrigger = 0; // if error, present zero as default
            
            IPlayerTriggerDialog iptd = new IPlayerTriggerDialog(this, app, controller, sName, defaultTrigger);

            boolean checkingInput = true;
            while (checkingInput) {
                iptd.show();
                if (iptd.okButtonPressed) {
                    // Capture edited values
                    downloadName = iptd.filename;
                    triggerNumber = iptd.selectedTrigger;

                    // need to determine if the name is already used, alert for overwrite confirmation if so
                    if (fileExistsOnDevice(downloadName)) {
                        int choice = JOptionPane.showConfirmDialog(LightSpeed.theApp,
                            "A file of the same name already exists.  Overwrite?", "Overwrite",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                        if (choice == JOptionPane.YES_OPTION) {
                            // delete existing file on controller
                            try {
	                            controller.deleteFile(downloadName, null);
                                checkingInput = false;
                            }
                            catch (DevException z) {
                                System.out.println("error deleting file: " + z.getExceptionValue());
                                JOptionPane.showMessageDialog(LightSpeed.theApp, 
                                    "Controller Error\nError erasing file from controller: " + z.getExceptionValue(),
                                    "Download Error", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    }
                    else {
                        checkingInput = false;
                    }
                }
                else {
                    // user has elected to cancel dialog
                    return;
                }
            }
        }
		else {
                // no triggers supported so the show is stored as "iPlayer1", erasing the show on
                // the controller first if one exists
                downloadName = "iPlayer1";
                // The erase runs only when the controller already lists shows; EraseThread deletes
                // the iPlayer1 file and reports its progress in the dialog.
                if (showsPanel.getNumberShows() != 0) {
		            ProgressDialog eraseDlg = 
		                new ProgressDialog(LightSpeed.theApp, "Erasing controller", 0, 100);
		            eraseDlg.canCancel(false);
		            EraseThread et = new EraseThread(this, eraseDlg, "iPlayer1");
		            et.start();
		            eraseDlg.show();
                	
                }	                
        }

        // build a default file header comment here
        String comment = "ColorPlay show file " + 
	    	(LSApp.currentFile !=null ? LSApp.currentFile.getName() : "Untitled") + "\r\n" +
	    	"Downloaded " + DateFormat.getDateTimeInstance().format(new Date()) + "\r\n";
	    // The user's comment is appended after two generated lines, naming the show file and the
	    // download time, each ending in CR LF.
	    String cmt = infoPanel.commentField.getText();
	    StringBuffer cmtChars;
	    cmtChars = new StringBuffer(cmt); //ensure <cr><lf> if user enters a <lf> only
	    // Inserts a CR before every LF, so "a", LF, "b" becomes "a", CR, LF, "b". After an insert,
	    // i is moved onto the LF, and the loop's own increment then steps past it, so the same LF
	    // is not matched again.
	    for (int i = 0; i < cmtChars.length(); i++) {
		    if (cmtChars.charAt(i) == '\n') {
			    cmtChars.insert(i, '\r');
			    i++;
		    }
	    }
	    String cmtField = comment + cmtChars.toString();

		//*****************************************************************
		float step = 1000f / rate;
        float end = totalTime;
		testWriteObj.willFit = false;
		testWriteObj.totalSize = -1;

		errorHandler.reset();

        // start progress dialog and show checking thread
		ProgressDialog verifyDlg = new ProgressDialog(LightSpeed.theApp, "Verifying Show", 
			0, 101);
		verifyDlg.canCancel(true);
		// Both threads get the same rate, channel count, end, step, comment and name. The verified
		// test file and the written file are therefore built from the same frames and header
		// fields, apart from the header date.
		VerifyShowThread t = 
			new VerifyShowThread(this, verifyDlg, rate, usedChannels, end, step, cmtField, downloadName);
		t.start(); //start thread before showing dialog
		verifyDlg.show();
	
		// wait for checking thread to terminate here
		try {
            // Results in errorHandler and testWriteObj are read only after this join; an interrupt
            // abandons the download.
            t.join();
		}
		catch (InterruptedException e) {
		    return;
		}
		t = null;

		// check for any errors that occured while checking
		if (!errorHandler.threadError && !errorHandler.threadCancelled) {
		    
	        // now check to see if it will fit on the controller
		    if (!testWriteObj.willFit) {
	            // totalSize here is the byte count reported by closeTestFile for the test-written
	            // show.
	            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Download Error\nShow is too large to fit on the controller\nFile size: " + testWriteObj.totalSize + " bytes",
			        "Download Error", JOptionPane.ERROR_MESSAGE);
		        return;
            }
            
            // at this point, we are ready to write the show
            
            errorHandler.reset();

            // start progress dialog and show writing thread
            ProgressDialog writeDlg = new ProgressDialog(LightSpeed.theApp, "Writing Show File", 
			                    0, 101);
		    writeDlg.canCancel(false);
		    WriteShowThread w =
			    new WriteShowThread(this, writeDlg, rate, usedChannels, end, step, cmtField, downloadName);
		    w.start(); //start thread before showing dialog
		    writeDlg.show();
		    // The dialog closes before the thread sets its error flag.
		    try { w.join(); } catch (InterruptedException e) { return; }
        }
        else {
	        // if error, just bail out (error dialog was already shown)
	        return;
	    }

        // file should now be on the controller
        
        //check for any errors that occured while writing
        if (!errorHandler.threadError && !errorHandler.threadCancelled) {
            
            if (triggerNumber != -1) {
                addTriggerEntry(triggerNumber, downloadName);
            }
            
            infoPanel.repaint();
            showsPanel.updateShowsInfo();
        }
        else {
            // if error, just bail out (error dialog was already shown)
	        return;
        }
	}

	// ***************************************************************
	// ***************************************************************
	protected void doStatus()
	{
	    // Shows the controller's revision and, for the first selected show, the comment stored in
	    // its file header, in an IPlayerCommentDialog.
	    if (isPlaying()) stopPlaying();
	    stopSizeThread();
		if (!ctrlSelected) return;
		       
        // get interface type, revision
        String versionStr;
	    DevInfo di = new DevInfo();
	    try {
		    controller.getDeviceInfo(di);
		    versionStr = di.revision;

        }
	    catch (com.pelvera.controller.DevException e) { 
            System.out.println("error getting device info: " + e.getExceptionValue());
        	JOptionPane.showMessageDialog(LightSpeed.theApp, 
		        "Status Error\nUnable to get device info: " + e.getExceptionValue(),
			    "Download Error", JOptionPane.ERROR_MESSAGE);
		    return;
	    } 

		boolean haveFile = false;
		String fileName = "<No file selected>";
		Vector shows = showsPanel.getSelectedShows();
		// Only the first selected show is reported; with none selected, the dialog shows "<No file
		// selected>" and an empty comment.
		if (shows.size() > 0) {
			// If there are any selected shows, report on first in list
			fileName = (String) shows.elementAt(0);
			haveFile = true;
		}

        // get comment from DMX file header of the first selected file
		DMXFileHeader header = new DMXFileHeader();
		header.commentField = "";

		if (haveFile) {
		    try {
			    // openFile fills header from the file on the controller. The file is closed at
			    // once because only the comment is needed.
			    controller.openFile(fileName, header);
			    controller.closeFile();
		    }
		    catch (DevException f) {
			    // Set a place holder comment if unable to open the file
			    // to indicate the problem
			    if (f.getExceptionValue() != 22 && f.getExceptionValue() != 17) {
	                // Reached for any exception value other than 22 and 17; those two codes fall
	                // through to the placeholder comment below instead.
	                System.out.println("error reading opening/closing file: " + f.getExceptionValue());
	                JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                "Status Error\nUnable to open file on controller: " + f.getExceptionValue(),
		                "Download Error", JOptionPane.ERROR_MESSAGE);
		            return;
		        }
		        header.commentField = "Invalid show file";
		    }
		}
		
		// skip '\r' and '\0' for dialog
		StringBuffer cmtChars = new StringBuffer(header.commentField);
		StringBuffer cmtCharsStripped = new StringBuffer();

		// Strips CR and NUL characters, so a stored "a", CR, LF, "b", NUL is shown as "a", LF,
		// "b".
		for (int i = 0; i < cmtChars.length(); i++) {
		    if (cmtChars.charAt(i) != '\r' && cmtChars.charAt(i) != '\0') {
			    cmtCharsStripped.append(cmtChars.charAt(i));
			}
		}

		IPlayerCommentDialog ipcd = new IPlayerCommentDialog(app, versionStr,
			fileName, cmtCharsStripped.toString());
		ipcd.show();

		// Note, edits to comment dialog are ignored

	}
	
	// ***************************************************************
	// ***************************************************************
	protected void doPlay()
	{
	    // Puts the controller into playback mode if its classes support playback control. Any
	    // current playback and the estimate thread are stopped first.
	    if (isPlaying()) stopPlaying();
	    stopSizeThread();
		if (!ctrlSelected) return;

		if (!controller.supportsPlayBackControl(selectedClasses)) {
		    System.out.println("selected controller does not support playback control");
			return;
		}
        
        try {
            controller.startPlayback("iPlayer1 only...");
        }
        catch (DevException e) {
            JOptionPane.showMessageDialog(LightSpeed.theApp, 
                "Download Error\nUnable to put controller in playback mode: "+ e.getExceptionValue(),
                "Download Error", JOptionPane.ERROR_MESSAGE);
        }
	}

	// ***************************************************************
	protected void doEditTriggers()
	{
	    // The shows list is re-read after the trigger dialog closes.
	    stopSizeThread();
        TriggerEditDialog ted = new TriggerEditDialog(LightSpeed.theApp, this);
        ted.show();
        showsPanel.updateShowsInfo();
	}
	
	// ***************************************************************
	protected void doDeleteFiles()
	{
	    // Deletes every show selected in the shows panel. When the controller supports triggers,
	    // the trigger table is first rebuilt without entries whose action file is one of those
	    // shows. Each file is then erased by its own EraseThread with a progress dialog.
	    stopSizeThread();
		if (ctrlSelected) {
			// Erase all selected files in the shows panel
			
			Vector shows = showsPanel.getSelectedShows();
			
			int triggers = getNumberTriggers();
			
			if (triggers == -1) {
		            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			        "Delete Error\nAn error occured while determining the number of shows the controller supports.",
			        "Controller Error", JOptionPane.ERROR_MESSAGE);
		        return;
            }
              
            
            if (triggers != 0) {
                // remove the selected shows from the trigger list
                
                DevTrigger dt = new DevTrigger();
                DevTriggerHeader dth = new DevTriggerHeader();
                DevTriggerAction dta = new DevTriggerAction();

                Vector triggerVector = new Vector(); // trigger file triggers
                Vector actionVector = new Vector(); //trigger file actions

                    try {
                        int rtnVal;
                        
                        try {
                        	controller.getTriggerHeader(dth);
                        }
                        catch (DevException headerError) {
                            // If the header cannot be read, its four bytes are set to 0 and
                            // written back with the rebuilt table.
                            System.out.println("unable to get trigger header: " + headerError.getExceptionValue());
                            // set an empty header
                            dth.byte1 = 0;
                            dth.byte2 = 0;
                            dth.byte3 = 0;
                            dth.byte4 = 0;
                        }
                        
                        // dt and dta are refilled by each getNextTrigger call, so kept entries are
                        // cloned. Example: triggers 0→a, 1→b and 2→a with show a selected keep
                        // only 1→b.
                        for (rtnVal = controller.getFirstTrigger(dt, dta); rtnVal == 0;
                                         rtnVal = controller.getNextTrigger(dt, dta)) {
                            
                            // if dta.fileName in shows, don't add...
                            if (shows.indexOf(dta.fileName) == -1) {
                                triggerVector.add(dt.clone());
                                actionVector.add(dta.clone());
                            }   
                            
                        }
                        
                        // at this point, the trigger information for these files has been cleared,
                        // so let's write this information back to the controller

                        controller.createTriggers();
                        
                        // After createTriggers, the kept entries and then the header are written,
                        // and closeTriggers ends the sequence. A failure at any step shows one
                        // error, and the file deletion below still runs.
                        for (int i = 0; i < triggerVector.size(); i++) {
                            controller.setTrigger((DevTrigger) triggerVector.elementAt(i), (DevTriggerAction) actionVector.elementAt(i));
                        }
                        
                        controller.setTriggerHeader(dth);
                        
                        controller.closeTriggers();
                        
                    }
                    catch (DevException e) {
                        System.out.println("error adding trigger to controller: " + e.getExceptionValue());
		                JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError deleting trigger information: " + e.getExceptionValue(),
			                "Delete Error", JOptionPane.ERROR_MESSAGE);
                    }
            }
            
            
            // Each selected file gets its own EraseThread and a progress dialog titled with the
            // file name.
            for (int i = 0; i < shows.size(); i++) {
				String fileName = (String) shows.elementAt(i);
                ProgressDialog eraseDlg = 
		            new ProgressDialog(LightSpeed.theApp, "Erasing " + fileName, 0, 100);
	            eraseDlg.canCancel(false);
		        EraseThread et = new EraseThread(this, eraseDlg, fileName);
		        et.start();
		        eraseDlg.show();
			}
		}
		showsPanel.updateShowsInfo(); //re-read from device
	}
	
	// ***************************************************************
	protected void doSelectInterface()
	{
	    // Lists suitable devices, lets the user pick one, and switches the open device to it.
	    // findDevices may close and reopen the current device. It leaves dmxAvailable false when
	    // nothing usable is found, which ends the selection here.
	    if (isPlaying()) stopPlaying();
	    
	    stopSizeThread();

	    findDevices();
	    
	    if (!dmxAvailable) return;
	    
		// Show dialog 
		InterfaceDialog dialog = new InterfaceDialog(LightSpeed.theApp);
		dialog.SetChoices(deviceNames);

		// Start with last interface selection, if there is one
		if (selectedInterface >= 0) {
			// We have an interface selection (valid index)
			dialog.SetSelected(selectedInterface);
		}

		// Run dialog, waiting for user selection of OK or Cancel
		dialog.setModal(true);
		dialog.setLocationRelativeTo(LightSpeed.theApp);
		dialog.show();

		// Check if user selected Cancel or OK
		int result = dialog.GetResult();
		// A negative result means the user cancelled. The previous selection is left as it was,
		// and findDevices has already reopened it if it was open.
		if (result < 0) return;

		// Grab DevEntry for new controller
		selectedInterface = result;
		// The clone keeps selectedEntry independent of deviceEntries, which the next findDevices
		// clears.
		selectedEntry = (DevEntry)((DevEntry)deviceEntries.elementAt(result)).clone();
		selectedName = (String)deviceNames.elementAt(result);
		selectedClasses = selectedEntry.deviceClasses;

		// New controller selected
        if (ctrlSelected) {
			// Old interface open, so close it and open new
            ctrlSelected = false;
			// ctrlSelected is cleared before the close, so a failed close leaves no controller
			// marked as selected, while selectedEntry already names the new device.
			try { controller.closeDevice(); }
			catch (DevException e) {
				JOptionPane.showMessageDialog(
					LightSpeed.theApp, 
					"Controller Error\nUnable to close old controller: " + e.getExceptionValue(), 
					"Download Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
        }
		
		// Now open new controller
		try {
			// ctrlSelected becomes true only after the new device opens. On failure it stays false
			// and the labels are not refreshed.
			controller.openDevice(selectedEntry);
			ctrlSelected = true;
		}
		catch (com.pelvera.controller.DevException f) {
			JOptionPane.showMessageDialog(
				LightSpeed.theApp, 
				"Controller Error\nUnable to open new controller: " + f.getExceptionValue(), 
				"Download Error", JOptionPane.ERROR_MESSAGE);
			return;		
		}
		
		// Update controller-dependent (and show-dependent) values and labels
		refreshUpdatedData();
	}

    // ***************************************************************
	public void addTriggerEntry(int triggerValue, String downloadName)
    {
        // Rewrite the trigger table with this show's trigger added (or replaced)
    
        DevTrigger dt = new DevTrigger();
        // Reads the header and all triggers, rewrites every trigger except one with the same
        // value, appends the new trigger, then writes the header back. Example: a table of 0→a and
        // 1→b becomes 0→a, 1→c when adding 1→c. Adding 2→c instead gives 0→a, 1→b, 2→c.
        DevTriggerHeader dth = new DevTriggerHeader();
        DevTriggerAction dta = new DevTriggerAction();

        Vector triggerVector = new Vector(); // trigger file triggers
        Vector actionVector = new Vector(); //trigger file actions

        try {
            try {
                controller.getTriggerHeader(dth);
            }
            catch (DevException headerError) {
            	System.out.println("unable to get trigger header: " + headerError.getExceptionValue());
                // set an empty header
                dth.byte1 = 0;
                dth.byte2 = 0;
                dth.byte3 = 0;
                dth.byte4 = 0;
            }
            
            int rtnVal;

            // load all but the one we are trying to add (if we are trying to change it)
            for (rtnVal = controller.getFirstTrigger(dt, dta); rtnVal == 0;
                             rtnVal = controller.getNextTrigger(dt, dta)) {
                // Entries are compared by trigger value only, so the new file replaces whatever
                // file that value started before.
                if(triggerValue != dt.value) {
                    triggerVector.add(dt.clone());
                    actionVector.add(dta.clone());
                }   
            }

            controller.createTriggers();
            
            for (int i = 0; i < triggerVector.size(); i++) {
                controller.setTrigger((DevTrigger) triggerVector.elementAt(i), (DevTriggerAction) actionVector.elementAt(i));
            }
            
            // at this point, the previously loaded triggers have been written back to the device
            // so let's add the current one being downloaded
            
            DevTrigger newTrigger = new DevTrigger();
            newTrigger.value = triggerValue;
            newTrigger.triggerType = 0;
            
            DevTriggerAction newAction = new DevTriggerAction();
            newAction.actionType = 0;
            newAction.fileName = downloadName;
            
            // The new entry is written after all kept entries, so it ends up last in the rewritten
            // table.
            controller.setTrigger(newTrigger, newAction);
            
            // write back the trigger header
            controller.setTriggerHeader(dth);
            
            controller.closeTriggers();
            
        }
        catch (DevException e) {
        	System.out.println("error adding trigger to controller: " + e.getExceptionValue());
            JOptionPane.showMessageDialog(LightSpeed.theApp, 
                "Controller Error\nUnable to add a trigger to the controller: " + e.getExceptionValue(),
                "Download Error", JOptionPane.ERROR_MESSAGE);
        }
    
    }

    // ***************************************************************
    public int getNumberSupportedChannels()
    {
        // Reads the controller's playback channel count. -1 signals no selection or a device-info
        // failure, and every caller treats -1 as an error.
        if (!ctrlSelected) return -1; //error
        
        DevInfo info = new DevInfo();
        
        try { controller.getDeviceInfo(info); }
        catch (com.pelvera.controller.DevException e) {
	            return -1; // error
        }
        
        return info.numberPlaybackChannels;
    }

    // ***************************************************************
    public int getNextAvailableTrigger()
    {
        // Returns the lowest trigger value not in use on the controller, 0 when all are in use, or
        // -1 without a selection. Example: with 4 triggers and values 0, 1 and 3 in use, it
        // returns 2.
        if (!ctrlSelected) return -1;

        int numberTriggers = getNumberTriggers();
        
        DevTrigger dt = new DevTrigger();
        DevTriggerAction dta = new DevTriggerAction();
        int rtnVal;
        boolean[] triggerArray = new boolean[numberTriggers];
        
        for (int i = 0; i < numberTriggers; i++) {
            triggerArray[i] = false;
        }
        
        try {
            // mark each set trigger as true
            for (rtnVal = controller.getFirstTrigger(dt, dta); rtnVal == 0;
                             rtnVal = controller.getNextTrigger(dt, dta)) {
                // Trigger values index the array directly. Any exception while reading triggers,
                // including a value outside 0..numberTriggers-1, is caught below and yields 0.
                triggerArray[(int)dt.value] = true;
            }
            
            // determine next 'free' (i.e. false) trigger in array, and return its index
            for (int i = 0; i < numberTriggers; i++) {
                if (!triggerArray[i]) {
                    return i;
                }
            }
            
            return 0; // default if all triggers are set or if no triggers supported
            
        }
        catch (Exception e) {
            
            return 0;
        }
        
    }

    // ***************************************************************
    public long getTotalSpace()
    {
        // Total controller storage from device info, or -1 without a selection or on a read
        // failure; CompressionSpaceThread divides by this value.
        if (!ctrlSelected) return -1;
        DevInfo info = new DevInfo();
        try {
	        controller.getDeviceInfo(info);
	    }
        catch (com.pelvera.controller.DevException e) {
	        System.out.println("devexception getting device info: " + e.getExceptionValue());
		    return -1;
	    }
	    
	    return info.totalSpace;
    }

    // ***************************************************************
    public int getNumberTriggers()
    {
        // Number of playback triggers from device info. 0 means triggers are not supported; -1
        // means no selection or a read failure.
        if (!ctrlSelected) return -1;
        DevInfo info = new DevInfo();
        try {
	        controller.getDeviceInfo(info);
	    }
        catch (com.pelvera.controller.DevException e) {
	        System.out.println("devException getting device info: " + e.getExceptionValue());
		    return -1;
	    }
	    
	    return info.numberPlaybackTriggers;
    }
    
    // ***************************************************************
    public int getMinFrameRate()
    {
        // Minimum frame rate as a whole number, rounded up after clamping to at least 1: 0.5 gives
        // 1 and 2.5 gives 3. Returns -1 when no controller is selected or info cannot be read.
        if (!ctrlSelected) return -1;
        DevInfo info = new DevInfo();
        try {
	        controller.getDeviceInfo(info);
	    }
        catch (com.pelvera.controller.DevException e) {
	        System.out.println("devException getting device info: " + e.getExceptionValue());
		    return -1;
	    }
	    
	    // clamp minimum frame rate to at least 1fps
	    if (info.minFrameRate < 1.0) {
		    info.minFrameRate = 1.0;
	    }

        // return as int
        int rtnVal = (int)Math.ceil(info.minFrameRate);
        
	    return rtnVal;
    }
    
    // ***************************************************************
    public boolean fileExistsOnDevice(String fn)
    {
	    DevFileEntry dfe = new DevFileEntry();
	    int rtnVal;
	    try {
	        // Lists the files under "." on the controller and compares names exactly, including
	        // case. A listing error shows a message and reports the name as not present.
	        for (rtnVal = controller.getFirstFile(".", dfe); rtnVal == 0;
	                         rtnVal = controller.getNextFile(dfe)) {
	            // if dfe.fileName matches the fn parameter, return true;
	            if (fn.equals(dfe.fileName)) {
		            return true;
	            }   
	        }
	        
	        return false;
	        
	    }
	    catch (com.pelvera.controller.DevException e) {
            System.out.println("error getting files from controller: " + e.getExceptionValue());
            JOptionPane.showMessageDialog(LightSpeed.theApp, 
                "Controller Error\nUnable to list files on controller: " + e.getExceptionValue(),
                "Download Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    // ***************************************************************
    public boolean isPlaying()
    {
        // Reports whether the controller is in playback. A query failure shows an error and counts
        // as not playing, so callers then skip stopPlaying.
        if (!ctrlSelected) return false;
        
        DevState ds = new DevState();
        
        try {
	        controller.getDeviceState(ds);
	    }
        catch (com.pelvera.controller.DevException e) {
    	    System.out.println("error getting device state: " + e.getExceptionValue());
            JOptionPane.showMessageDialog(LightSpeed.theApp,
                "Controller Error\nUnable to query controller state: " + e.getExceptionValue(),
                "Download Error", JOptionPane.ERROR_MESSAGE);
            return false;
	    }
    
	    return (ds.state == 2); // 2 indicates playback state
    }
    
    // ***************************************************************
    public void stopPlaying()
    {
        if (!ctrlSelected) return;
        
        // A failure to stop is reported, but callers carry on with their own work afterwards.
        try {
	        controller.stopPlayback();
	    }
        catch (com.pelvera.controller.DevException e) {
    	    System.out.println("error calling stopPlayback on controller: " + e.getExceptionValue());
            JOptionPane.showMessageDialog(LightSpeed.theApp,
                "Controller Error\nUnable to exit playback mode: " + e.getExceptionValue(),
                "Download Error", JOptionPane.ERROR_MESSAGE);
        }
    }

	// *************************************************************************
	// *************************************************************************
    public void loadFromFile(BufferedReader in, int file_version,
                        Component parent) throws IOException {

        // Reads the task's single saved line, expected as iplayer_comment = "text". At end of
        // input the comment is cleared. Any other line is consumed and ignored, leaving the
        // current comment unchanged.
        String cmtline = in.readLine();
        if (cmtline == null) {
            // EOF reached, clear the comment
            infoPanel.commentField.setText("");
            return;
        }

        if (!cmtline.startsWith("iplayer_comment", 0)) {
            return;
        }

        StreamTokenizer tokens = new StreamTokenizer(new StringReader(cmtline));
        // StreamTokenizer treats '_' as an ordinary character by default, which would split the
        // descriptor into "iplayer", '_' and "comment" and fail the check below.
        tokens.wordChars('_', '_'); // treat '_' like a letter
        tokens.nextToken();

        if (tokens.ttype != StreamTokenizer.TT_WORD ||
            (!tokens.sval.equals("iplayer_comment"))) {
            if (app.debugLevel > 0) {
                System.out.println("iplayer_comment = " + cmtline);
            }
            throw new IOException("Error parsing \"iplayer_comment\", bad descriptor");
        }
        // skip one token ('=')
        tokens.nextToken();
        // The third token is the quoted string; StreamTokenizer returns its contents without the
        // quotes in sval.
        tokens.nextToken();
        String cmt = new String(tokens.sval);
        infoPanel.commentField.setText(cmt);
        repaint();
    }

	// ***************************************************************
    public void saveToFile(PrintWriter pw) throws IOException {
        // Newlines become spaces so the comment fits on the one line that loadFromFile reads: "a",
        // LF, "b" is saved as "a b".
        String tmp = infoPanel.commentField.getText().replace('\n', ' ');
        pw.println("iplayer_comment = \"" + tmp + "\"");
    }


    // ===============================================================
    class ErrorHandlerClass
    {
        public ErrorHandlerClass() { }
        /**
         * Set by a verify thread when the user cancels its progress dialog; the write threads
         * never set it.
         */
        public boolean threadCancelled = false;
        /**
         * Set by a worker thread after it has shown its own error dialog, so the caller only has
         * to return.
         */
        public boolean threadError     = false;
        
        public void reset()
        {
            threadCancelled = false;
            threadError     = false;
        }
        
    }

    // ===============================================================
    static class EraseThread extends Thread implements DeleteCallback
    {
	    /**
	     * Deletes one controller file on a background thread. It reports progress through
	     * deleteCallback into the dialog and disposes the dialog when done or on failure.
	     */
	    private final IPlayerTask   owner;
	    private ProgressDialog progDlg;
	    private String         fileName;
	    private int            num;
	
	    // -----------------------------------------------------------
	    public EraseThread(IPlayerTask owner, ProgressDialog progDlg, String fileName)
	    {
		    this.owner        = owner;
		    this.progDlg      = progDlg;
		    this.fileName     = fileName;
	    }
	
	    // -----------------------------------------------------------
	    public void run() 
	    {
	        try {
	            // Passing this as the callback makes deleteFile report its progress through
	            // deleteCallback.
	            owner.controller.deleteFile(fileName, this);
	            cleanup();
	        }
	        catch (DevException e) {
    		    System.out.println("error deleting file: " + e.getExceptionValue());
		        cleanup();
                // The error dialog is shown through invokeLater because run executes off the Swing
                // event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError deleting show.",
			                "Erase Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                return;
		    }

	    }

	    // -----------------------------------------------------------
	    public void cleanup()
	    {
            // remove progress dialog
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progDlg.dispose();
                }
            });

	        
	    }
		
	    // -----------------------------------------------------------
	    public void deleteCallback(int number, int total)
	    {
            // Converts a count to a percentage: 3 of 12 gives 25. num is a field read later on the
            // event thread, so a quick run of callbacks may show a later value.
            num = (int)((float)number / total * 100.0);
	        
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
	                progDlg.setProgress(num);
	            }
	        });
	        
	    }
		
    }

    // ===============================================================
    static class VerifyShowThread extends Thread
    {
	    /**
	     * Computes every frame of the owner's show and writes it to a controller test file, so
	     * that closeTestFile can fill owner.testWriteObj with the size. The progress dialog can
	     * cancel it.
	     */
	    private final IPlayerTask   owner;
	    ProgressDialog progDlg;
	    int curr;
	    float end;
	    float step;
	    float ft;
	    int channels;
	    int totalTime;
        int rate;
        String cmtField;
        String downloadName;
    
	    // -----------------------------------------------------------
	    public VerifyShowThread(IPlayerTask owner, 
	                            ProgressDialog progDlg,
	                            int frameRate,
	                            int numChannels,
	                            float endTime,
	                            float stepSize,
	                            String cmtField,
	                            String downloadName)
	    {
		    this.owner        = owner;
		    this.progDlg      = progDlg;
		    this.rate         = frameRate;
		    this.channels     = numChannels;
		    this.end          = endTime;
		    this.step         = stepSize;
		    this.cmtField     = cmtField;
		    this.downloadName = downloadName;
	    }
	
	    // -----------------------------------------------------------
	    public void run() 
	    {
	        // compute the show frames and test-write them to the controller
	        // to find out how much space they take
	        
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
	                progDlg.setProgress(0);
	            }
	        });
            // Yielding after posting the first progress update gives other threads, including the
            // event thread, a chance to run.
            Thread.yield();
		
	    int numFrames = 0;
	    // Counts frames with the same float stepping as the loop below, so header.totalFrames
	    // matches the number of frames written.
	    for (ft = 0; ft < end; ft += step) {
        	numFrames++;
	    }
	    
	    DMXFileHeader header = new DMXFileHeader();

		header.constantFrameRate = true;
		header.loopShow = true;
		header.date = new java.util.Date().getTime();
		// cmtField already has CR LF line ends from doDownloadShow.
		header.commentField = cmtField;
		header.frameRate = rate;
		header.numberChannels = channels;
		header.totalFrames = numFrames;
		
	            // array of one frame to hold the computed data
	        
            DMXFrame[] realFrame = new DMXFrame[1];
                    // A one-element array is passed to writeTestFrames; its frame is reused, and
                    // only dmxData changes from frame to frame.
                    realFrame[0] = new DMXFrame();
                    realFrame[0].startCode = 0;
                    realFrame[0].timeCode = -1;
                    
                    realFrame[0].dmxData = new int[header.numberChannels];
                    
		    new com.pelvera.control.dmx.DMXFrame(channels);
        
		    try {
			    owner.controller.createTestFile(downloadName, header,
				    owner.enableCompression);
		    }
		    catch (DevException e) {
		        cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError creating test file.",
			                "Verify Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                owner.errorHandler.threadError = true;
                return;
		    }

		ft = 0;
		while (ft < end) {
        	// Cancel is checked before each frame. The test file is closed into testWriteObj,
        	// threadCancelled is set, and doDownloadShow then stops.
        	if (progDlg.isCancelled()) {
                try {
            	    owner.controller.closeTestFile(owner.testWriteObj);
            	}
            	catch (DevException e) { }
            	owner.errorHandler.threadCancelled = true;
            	return;
         	}

        	// Frame times are truncated to whole units, exactly as in doSaveFile.
        	long t = (long)ft;
			com.pelvera.control.dmx.DMXFrame f = 
				new com.pelvera.control.dmx.DMXFrame(channels);
			owner.show.computeDMX(t, owner.groupAddrs, f);
			
			realFrame[0].dmxData = f.getData();
			try {
			    owner.controller.writeTestFrames(realFrame);
			}
		    	catch (DevException e) {
                	    cleanup();
                	    SwingUtilities.invokeLater(new Runnable() {
                        	public void run() {
				    JOptionPane.showMessageDialog(LightSpeed.theApp, 
					    "Controller Error\nError writing test frame.",
					    "Verify Error", JOptionPane.ERROR_MESSAGE);
				    }
                	    });
                    	    owner.errorHandler.threadError = true;
                	    return;
            	    }
        	
            	    // The runnable reads the field ft when it runs, so it may show a later time
            	    // than the frame just written. For example, ft 500 with end 1000 shows 50%.
            	    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
			    progDlg.setProgress((int)(ft/end * 100f));
                        }
                    });
 
    		    ft += step;
		}

        // close the file
		try {
		    // Closing the test file is what fills owner.testWriteObj with the fit result and size
		    // that doDownloadShow reads after the join.
		    owner.controller.closeTestFile(owner.testWriteObj);
		}
		catch (DevException e) {
		    cleanup();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError closing test file.",
			                "Verify Error", JOptionPane.ERROR_MESSAGE);
			            }
                    });
                    owner.errorHandler.threadError = true;
            	    return;
		}

        // Normal completion disposes the dialog here; error paths call cleanup before posting
        // their message.
        cleanup();
	                
	    }

	    // -----------------------------------------------------------
	    public void cleanup()
	    {
            // remove progress dialog
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progDlg.dispose();
                }
            });
	        
	    }
		
    }

    // ===============================================================
    static class WriteShowThread extends Thread
    {
	    /**
	     * Computes the same frames as VerifyShowThread but writes them into a real controller file
	     * with createFile and writeFrames. It cannot be cancelled, and the only flag it can set is
	     * threadError.
	     */
	    private final IPlayerTask   owner;
	    ProgressDialog progDlg;
	    int curr;
	    float end;
	    float step;
	    float ft;
	    int channels;
	    int totalTime;
        int rate;
        String cmtField;
        String downloadName;
    
	    // -----------------------------------------------------------
	    public WriteShowThread(IPlayerTask owner, 
	                            ProgressDialog progDlg,
	                            int frameRate,
	                            int numChannels,
	                            float endTime,
	                            float stepSize,
	                            String cmtField,
	                            String downloadName)
	    {
		    this.owner        = owner;
		    this.progDlg      = progDlg;
		    this.rate         = frameRate;
		    this.channels     = numChannels;
		    this.end          = endTime;
		    this.step         = stepSize;
		    this.cmtField     = cmtField;
		    this.downloadName = downloadName;
	    }
	
	    // -----------------------------------------------------------
	    public void run() 
	    {
	        // compute the show frames and write them to the controller
	        
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
	                progDlg.setProgress(0);
	            }
	        });
	    // The frame count uses the same stepping as VerifyShowThread, so the written header
	    // matches the verified one apart from its date.
	    int numFrames = 0;
	    for (ft = 0; ft < end; ft += step) {
        	numFrames++;
	    }
	    
	    DMXFileHeader header = new DMXFileHeader();

		header.constantFrameRate = true;
		header.loopShow = true;
		header.date = new java.util.Date().getTime();
		header.commentField = cmtField;
		header.frameRate = rate;
		header.numberChannels = channels;
		header.totalFrames = numFrames;
		
		// array of one frame to hold the computed data
	        
            DMXFrame[] realFrame = new DMXFrame[1];
                    realFrame[0] = new DMXFrame();
                    realFrame[0].startCode = 0;
                    realFrame[0].timeCode = -1;
                    
                    realFrame[0].dmxData = new int[header.numberChannels];
                    
		    new com.pelvera.control.dmx.DMXFrame(channels);
        
		    try {
			    owner.controller.createFile(downloadName, header,
				    owner.enableCompression);
		    }
		    catch (DevException e) {
		        cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError creating file.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                owner.errorHandler.threadError = true;
                return;
		    }

		// ft was left at end by the counting loop, so it is reset before frames are written.
		ft = 0;
		while (ft < end) {
        	long t = (long)ft;
			com.pelvera.control.dmx.DMXFrame f = 
				new com.pelvera.control.dmx.DMXFrame(channels);
			owner.show.computeDMX(t, owner.groupAddrs, f);
			
			realFrame[0].dmxData = f.getData();
			try {
			    owner.controller.writeFrames(realFrame);
			}
		    	catch (DevException e) {
                	    cleanup();
                	    SwingUtilities.invokeLater(new Runnable() {
                        	public void run() {
				    JOptionPane.showMessageDialog(LightSpeed.theApp, 
					    "Controller Error\nError writing frame.",
					    "Download Error", JOptionPane.ERROR_MESSAGE);
				    }
                	    });
                    	    owner.errorHandler.threadError = true;
                	    return;
            	    }
        	
            	    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
			    progDlg.setProgress((int)(ft/end * 100f));
                        }
                    });
 
    		    ft += step;
		}

        // close the file
		try {
		    // closeFile ends the real file; unlike the verify thread, there is no size result to
		    // collect.
		    owner.controller.closeFile();
		}
		catch (DevException e) {
		    cleanup();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError closing file.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			            }
                    });
                    owner.errorHandler.threadError = true;
            	    return;
		}

        cleanup();
	                
	    }

	    // -----------------------------------------------------------
	    public void cleanup()
	    {
            // remove progress dialog
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progDlg.dispose();
                }
            });
	        
	    }
		
    }



    // ===============================================================
    static class VerifyDMXFileThread extends Thread
    {
	    /**
	     * Reads a .dmx file frame by frame and test-writes it under downloadName, after checking
	     * the file's frame count, frame rate and channel count against the controller.
	     * closeTestFile fills owner.testWriteObj.
	     */
	    private final IPlayerTask   owner;
	    ProgressDialog progDlg;
	    int curr;
	    String pathStr;
        int cnt;
        long totalFrames;
        String downloadName;
        
	    // -----------------------------------------------------------
	    public VerifyDMXFileThread(IPlayerTask owner, 
	                            String pathStr,
	                            String downloadName,
	                            ProgressDialog progDlg)
	    {
		    this.owner = owner;
		    this.progDlg = progDlg;
		    this.pathStr = pathStr;
		    this.downloadName = downloadName;
	    }
	
	    // -----------------------------------------------------------
	    public void run() 
	    {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
	                progDlg.setProgress(0);
	            }
	        });
        
            // read in the DMX file and test-write its frames
            // to the controller to check the size
            Thread.yield();
            DMXFileHeader dfh = new DMXFileHeader();
            DMXFile df;
            String showName;

            // open the file
		    try {
                df = new DMXFile();
                // openDMXFile fills dfh and returns the show name stored in the file, which is
                // used in the replacement comment.
                showName = df.openDMXFile(pathStr, dfh);
		    }
		    catch (DevException e) {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "File Error\nUnable to open DMX file.",
		                    "Verify Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
		        owner.errorHandler.threadError = true;
                return;
		    }

            totalFrames = dfh.totalFrames;
            // A totalFrames of -1 is treated as unknown and rejects the file; the progress
            // calculation below divides by totalFrames.
            if (totalFrames == -1) {
                // error
                System.out.println("unknown number of frames in dmx file");
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "File Error\nUnknown number of frames in dmx file.",
		                    "Verify Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
                return;
            }

		    // getMinFrameRate rounds up, so a controller minimum of 2.5 rejects a file recorded at
		    // 2 frames/sec.
		    int minFrameRate = owner.getMinFrameRate();
		    
			if (dfh.frameRate < minFrameRate) {
		        // error
			    System.out.println("frame rate is less than controller minimum");
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "File Error\nDMX file frame rate is less than controller minimum frame rate.",
			                "Verify Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
			    return;
		    }

		    int ctrlChannels = owner.getNumberSupportedChannels();
		    if (ctrlChannels == -1) {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
	                            "Controller Error\nAn error occured while determining the number of channels the controller supports.",
	                            "Verify Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
			    return;
            }

		    // Example: a file with 24 channels is rejected by a controller reporting 16 playback
		    // channels.
		    if (dfh.numberChannels > ctrlChannels) {
		        cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
		                JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                        "File Error\nThe DMX file contains more channels than the selected controller supports.",
		                        "Verify Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
			    return;
            }

            // build a default comment here
		    dfh.commentField = "ColorPlay DMX file " + 
			    showName + "\r\n" +
			    "Downloaded " + DateFormat.getDateTimeInstance().format(new Date()) + "\r\n";

            // array of one frame to hold data read from file
            DMXFrame[] frame = new DMXFrame[1];
                    // The frame buffer is sized from the file header and passed to readDMXFrame
                    // for every frame read.
                    frame[0] = new DMXFrame();
                    frame[0].dmxData = new int[dfh.numberChannels];

            cnt = 0;

            try {
                owner.controller.createTestFile(downloadName, dfh,
		                                    owner.enableCompression);
            }
            catch (DevException e) {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "Controller Error\nError creating test file.",
		                    "Verify Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
		        owner.errorHandler.threadError = true;
                return;
            }

            try {
                // readDMXFrame returns 0 while a frame was read; any other value ends the loop,
                // and the test file is then closed normally.
                while (df.readDMXFrame(frame[0]) == 0) {
			        // Cancel is checked before each frame; both the test file and the .dmx file
			        // are closed.
			        if (progDlg.isCancelled()) {
				        owner.errorHandler.threadCancelled = true;
				        try {
				            owner.controller.closeTestFile(owner.testWriteObj);
				            df.closeDMXFile();
				        }
			            catch (DevException e) { }
				        return;
                    }

                    try {
                        owner.controller.writeTestFrames(frame);
                    }
                    catch (DevException e) {
                        cleanup();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                            "Controller Error\nError writing test frame.",
		                            "Verify Error", JOptionPane.ERROR_MESSAGE);
		                    }
                        });
                        try { df.closeDMXFile(); }
                        catch (DevException f) { }
		                owner.errorHandler.threadError = true;
                        return;
                    }
        
                    cnt++;
                    SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
                            // Progress is frames read over the header's total: 30 of 120 gives 25.
                            progDlg.setProgress((int)(((float)cnt/(float)totalFrames) * 100f));
		                }
		            });
		        }
            }
            catch (DevException e) {
		        cleanup();
                SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                    "File Error\nError reading DMX frame. ",
			                    "Verify Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
		        owner.errorHandler.threadError = true;
                return;
		    }

            try {
                owner.controller.closeTestFile(owner.testWriteObj);
            }
            catch (DevException e) {
		        cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                    "Controller Error\nError closing test file.",
			                    "Verify Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
                owner.errorHandler.threadError = true;
                return;
            }

            try {
		        df.closeDMXFile();
		    }
		    catch (DevException e) {
	            cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "File Error\nError closing DMX file: ",
		                    "Verify Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
                owner.errorHandler.threadError = true;
                return;
		    }

            // Normal completion disposes the dialog; doDownloadFile then reads testWriteObj after
            // joining.
            cleanup();

	    }

	    // -----------------------------------------------------------
	    public void cleanup()
	    {
            // remove progress dialog
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progDlg.dispose();
                }
            });
	        
	    }
		
    }

    // ===============================================================
    static class WriteDMXFileThread extends Thread
    {
	    /**
	     * Copies a .dmx file onto the controller under downloadName with createFile and
	     * writeFrames. It rechecks the frame count and frame rate but not the channel count, which
	     * VerifyDMXFileThread checked before doDownloadFile started this thread. It cannot be
	     * cancelled.
	     */
	    private final IPlayerTask   owner;
	    ProgressDialog progDlg;
	    int curr;
	    String pathStr;
        int cnt;
        long totalFrames;
        String downloadName;
        
	    // -----------------------------------------------------------
	    public WriteDMXFileThread(IPlayerTask owner, 
	                            String pathStr,
	                            String downloadName,
	                            ProgressDialog progDlg)
	    {
		    this.owner = owner;
		    this.progDlg = progDlg;
		    this.pathStr = pathStr;
		    this.downloadName = downloadName;
	    }
	
	    // -----------------------------------------------------------
	    public void run() 
	    {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
	                progDlg.setProgress(0);
	            }
	        });

        
            // read in the DMX file and write its frames to the controller
            DMXFileHeader dfh = new DMXFileHeader();
            DMXFile df;
            String showName;

            // open the file
		    try {
                df = new DMXFile();
                showName = df.openDMXFile(pathStr, dfh);
		    }
		    catch (DevException e) {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "File Error\nUnable to open DMX file.",
		                    "Download Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
		        owner.errorHandler.threadError = true;
                return;
		    }

            totalFrames = dfh.totalFrames;
            if (totalFrames == -1) {
                // error
                System.out.println("unknown number of frames in dmx file");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "File Error\nUnable to determine number of frames in dmx file.",
		                    "Download Error", JOptionPane.ERROR_MESSAGE);
		            }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
                return;
            }

		    int minFrameRate = owner.getMinFrameRate();
		    
			if (dfh.frameRate < minFrameRate) {
		        // error
			    System.out.println("frame rate is less than controller minimum");
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "File Error\nDMX file frame rate is less than controller minimum frame rate.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException e) { }
		        owner.errorHandler.threadError = true;
			    return;
		    }

            // build a default comment here
		    dfh.commentField = "DMX file " + 
			    showName + "\r\n" +
			    "Downloaded " + DateFormat.getDateTimeInstance().format(new Date()) + "\r\n";

            // array of one frame to hold data read from file
            DMXFrame[] frame = new DMXFrame[1];
                    frame[0] = new DMXFrame();
                    frame[0].dmxData = new int[dfh.numberChannels];

            cnt = 0;
            
            try {
                owner.controller.createFile(downloadName, dfh,
		                                    owner.enableCompression);
            }
            catch (DevException e) {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                    "Controller Error\nError creating file.",
		                    "Download Error", JOptionPane.ERROR_MESSAGE);
			        }
                });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
		        owner.errorHandler.threadError = true;
                return;
            }

            try {
                while(df.readDMXFrame(frame[0]) == 0) {
                    // cnt is counted before the write, so progress includes the frame being sent.
                    cnt++;

                    try {
                        owner.controller.writeFrames(frame);
                    }
                    catch (DevException e) {
                        cleanup();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(LightSpeed.theApp, 
		                            "Controller Error\nError writing frame.",
		                            "Download Error", JOptionPane.ERROR_MESSAGE);
		                    }
                        });
                        try { df.closeDMXFile(); }
                        catch (DevException f) { }
		                owner.errorHandler.threadError = true;
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
                            progDlg.setProgress((int)(((float)cnt/(float)totalFrames) * 100f));
		                }
		            });
		        }
            }
            catch (DevException e) {
	            cleanup();
                    SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
                            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "File Error\nError reading DMX frame.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			    }
		    });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
		        owner.errorHandler.threadError = true;
                return;
		    }

            // close the file
		    try {
			    // The controller file is closed before the local .dmx file; if closing the
			    // controller file fails, the local file is still closed.
			    owner.controller.closeFile();
		    }
		    catch (DevException e) {
	            cleanup();
                    SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
                            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "Controller Error\nError closing file.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			    }
		    });
                try { df.closeDMXFile(); }
                catch (DevException f) { }
                owner.errorHandler.threadError = true;
                return;
		    }

            // close the DMX file
            try {
		        df.closeDMXFile();
		    }
		    catch (DevException e) {
	            cleanup();
                    SwingUtilities.invokeLater(new Runnable() {
		                    public void run() {
                            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                "File Error\nError closing DMX file.",
			                "Download Error", JOptionPane.ERROR_MESSAGE);
			    }
		    });
                owner.errorHandler.threadError = true;
                return;
		    }

            cleanup();

	    }

	    // -----------------------------------------------------------
	    public void cleanup()
	    {
            // remove progress dialog
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progDlg.dispose();
                }
            });
	        
	    }
		
    }

    // ===============================================================
    static class CompressionSpaceThread extends Thread {
	    /**
	     * Estimates how much controller memory the current show would use at a given rate. It
	     * test-writes every frame to a file named "test file", compares the resulting size with
	     * the total space, and shows the percentage in the memory label. Clearing
	     * doCompressionSpaceThread makes it stop early without posting a result.
	     */
	    private final IPlayerTask owner;

	    private int       localRate;
	    /**
	     * Percentage written by run and read by the label update posted to the event thread.
	     */
	    public  int       percent;
	
	    // -----------------------------------------------------------
	    public CompressionSpaceThread(IPlayerTask owner, int theRate) {
		    this.owner     = owner;
		    this.localRate = theRate;
	    }
	
	    // -----------------------------------------------------------
	    public void run()
	    {
            float step = 0;
            float end = 0;
	        try {
		        // Each early exit posts its own label text and clears owner.sizeThread, so
		        // stopSizeThread has nothing to join.
		        if (!owner.ctrlSelected) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            owner.infoPanel.memoryLabel.setText("Controller memory usage: no controller selected");
                            owner.infoPanel.memoryLabel.repaint();
                        }
                    });
			        owner.sizeThread = null;
			        return;
		        }

                int ctrlChannels = owner.getNumberSupportedChannels();
                if (ctrlChannels == -1) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            owner.infoPanel.memoryLabel.setText("Controller memory usage: channel error");
                            owner.infoPanel.memoryLabel.repaint();
                        }
                    });
			        owner.sizeThread = null;
			        return;
                }
		
                // The estimate is skipped when the show needs more channels than the controller
                // plays, for example usedChannels 24 against 16.
                if (owner.usedChannels > ctrlChannels) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            owner.infoPanel.memoryLabel.setText("Controller memory usage: invalid number of channels");
                            owner.infoPanel.memoryLabel.repaint();
                        }
                    });
			        owner.sizeThread = null;
			        return;
                }
        
		        com.pelvera.control.dmx.DMXFrame f = 
			        new com.pelvera.control.dmx.DMXFrame(owner.usedChannels);
			
		        // step is in the same units as totalTime: rate 25 gives 40, and totalTime 2000
		        // then gives 50 frames.
		        step = 1000f / localRate;
                end = owner.totalTime;

                int numFrames = 0;
                float ft;
                for (ft = 0; ft < end; ft += step) {
                    numFrames++;
                }

                DMXFileHeader header = new DMXFileHeader();

                header.constantFrameRate = true;
                header.loopShow = true;
                header.date = new java.util.Date().getTime();
                header.commentField = "a comment to be replaced";
                header.frameRate = localRate;
                header.numberChannels = owner.usedChannels;
                header.totalFrames = numFrames;
                
                // array of one frame to hold the computed data
            
                DMXFrame[] realFrame = new DMXFrame[1];
                        realFrame[0] = new DMXFrame();
                        realFrame[0].startCode = 0;
                        realFrame[0].timeCode = -1;
                        
                        realFrame[0].dmxData = new int[owner.usedChannels];

		        try {
			        owner.controller.createTestFile("test file", header,
				        owner.enableCompression);
                    // ft was left at end by the counting loop, so it is reset only once the test
                    // file exists.
                    ft = 0;
                }
		        catch (DevException z) {
		            System.out.println("devException creating test file: " + z.getExceptionValue());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                    "Computation Error\nUnable to create test file: ",
			                    "Download Error", JOptionPane.ERROR_MESSAGE);
			            }
	                });
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            owner.infoPanel.memoryLabel.setText("Controller memory usage: controller error");
                            owner.infoPanel.memoryLabel.repaint();
                        }
                    });
			        owner.sizeThread = null;
			        return;
		        }

                while ((ft < end) && (owner.doCompressionSpaceThread)) {
                    long t = (long)ft;

			        f = new com.pelvera.control.dmx.DMXFrame(owner.usedChannels);
				    owner.show.computeDMX(t, owner.groupAddrs, f);

                    realFrame[0].dmxData = f.getData();

				    try {
				        owner.controller.writeTestFrames(realFrame);
                        // ft advances only after a successful write.
                        ft += step;
				    }
				    catch (DevException y) {
					    System.out.println("devException writing test frame in verify: " + y.getExceptionValue());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
	                            JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                        "Computation Error\nUnable to write test frame: ",
			                        "Download Error", JOptionPane.ERROR_MESSAGE);
			                }
	                    });
		                SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                owner.infoPanel.memoryLabel.setText("Controller memory usage: controller error");
                                owner.infoPanel.memoryLabel.repaint();
                            }
				        });
				        owner.sizeThread = null;
				        return;
				    }
		        }
		
			    DevTestWrite dtw = new DevTestWrite();
			
			    // Get file size

			    try {
			        owner.controller.closeTestFile(dtw);
			    }
			    catch (DevException x) {
			        System.out.println("devException closing test file: " + x.getExceptionValue());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                        JOptionPane.showMessageDialog(LightSpeed.theApp, 
			                    "Computation Error\nUnable to close test file: ",
			                    "Download Error", JOptionPane.ERROR_MESSAGE);
			            }
	                });
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            owner.infoPanel.memoryLabel.setText("Controller memory usage: controller error");
                            owner.infoPanel.memoryLabel.repaint();
                        }
                    });
			        owner.sizeThread = null;
			        return;
			    }
			    
			    // If the thread was told to stop while writing, the partial size is discarded and
			    // the label is left to stopSizeThread.
			    if (!owner.doCompressionSpaceThread) {
				    owner.sizeThread = null;
				    return;
			    }
			    
			    // Get total space
			    long ts = owner.getTotalSpace();
			    if (ts == -1) {
				    System.out.println("error getting total space");
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                        owner.infoPanel.memoryLabel.setText("Controller memory usage: controller error");
                            owner.infoPanel.memoryLabel.repaint();
				        }
				    });
				    owner.sizeThread = null;
				    return;
			    }
			    
			    owner.computedShowSize = dtw.totalSize;

			    // The multiplication is done in long: 250000 bytes out of 1000000 total gives 25%.
			    percent = (int)((100 * owner.computedShowSize) / ts);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
		                // The wording follows enableCompression as read at the moment the runnable
		                // runs on the event thread.
		                if (owner.enableCompression) {
			                owner.infoPanel.memoryLabel.setText("Controller memory usage (compressed): " +
				                percent + "% (" + owner.computedShowSize + " bytes)");
			            }
			            else {
			                owner.infoPanel.memoryLabel.setText("Controller memory usage: " + 
				                percent + "% (" + owner.computedShowSize + " bytes)");
                        }
                        owner.infoPanel.memoryLabel.repaint();
			        }
			    });
	        }
	        catch (Exception g) {
	            // Any other exception, such as one thrown inside computeDMX, ends up here, and the
	            // label then reports that the show could not be read.
	            System.out.println("error computing show size: " + g.getMessage());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
	                    owner.infoPanel.memoryLabel.setText("Controller memory usage: unable to read show");
                        owner.infoPanel.memoryLabel.repaint();
			        }
			    });
	        }
	        
	        // Cleared after a normal finish or the catch above; stopSizeThread may already have
	        // cleared it.
	        owner.sizeThread = null;
	
	    }
	        
    }
	
}
