/*
 * Runs the main window of the ColorPlay application: a JFrame that hosts three task panels, the
 * menu bar, hot keys, preferences, and the reading and writing of show files. main builds the
 * frame and then calls setupTasks, initContent, initMenus and initKeys. Menu items, task buttons
 * and keys pass through inner listeners to switchTask, to the file methods, or to the current
 * task's edit methods. New and Open replace the shared models theGroups, theTLGroups and theShow
 * and then call every task's refreshUpdatedData. Saving writes those models and the iplayer task's
 * data to one text file, going through a temp file and a backup. Window bounds, debugLevel, tool
 * tips and a four-entry recent-file list persist through Preferences.
 */
package com.pelvera.control.lightspeed;

import com.pelvera.control.effect.Show;
import com.pelvera.control.group.AllGroups;
import com.pelvera.control.iplayer.IPlayerTask;
import com.pelvera.control.mapping.MappingTask;
import com.pelvera.control.timeline.TLGroupList;
import com.pelvera.control.timeline.TimelineTask;
import com.pelvera.control.util.AWTFileExtensionFilter;
import com.pelvera.control.util.CKUtils;
import com.pelvera.controller.CKController;
import com.pelvera.controller.DMXFile;
import com.pelvera.controller.DevException;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public
class LightSpeed
	extends JFrame
{
	/**
	 * Static handle to the frame, assigned first thing in the constructor body; field initializers
	 * that pass this to tasks and groups run before that assignment.
	 */
	public static LightSpeed theApp;		// reference to current object
	public static final String VERSION = "1.8.4";
	/**
	 * Format number written as the file_version line by fileSaver; fileLoader asks before reading
	 * a file whose number is larger.
	 */
	public static final int FILE_VERSION = 1;
	public static final String macCreatorCode = "ckLS";
	public static final String COPYRIGHT = "Copyright \u00a9 2002 Example Lighting Incorporated";
	public static final String prefFileName = "ColorPlay.prefs";
	/**
	 * Created in prefDirName and appended to only when debugLevel is above zero; see debugSetup.
	 */
	public static final String logFileName = "ColorPlay.log";

	public Preferences appPrefs;
	/**
	 * Read from the preferences in debugSetup and again in setupTasks; above zero it sends output
	 * to the log file and prints load, save and exit traces.
	 */
	public int debugLevel = 0;
	public String prefDirName = null;
	public boolean toolTips = true;

	/**
	 * New and each load replace all three model objects with fresh ones and then tell the tasks
	 * through refreshUpdatedData, so a reference kept from before would point at the discarded
	 * model.
	 */
	public Show theShow = new Show();
	public AllGroups theGroups = new AllGroups(this);
	public TLGroupList theTLGroups = new TLGroupList(this);

	public boolean isMacOS = false;				// true if running on a Mac
	public boolean isWindows = false;			// true if running on Windows

	// various task/window objects
	public MappingTask mappingTask = null;
	public TimelineTask timelineTask = null;
	public IPlayerTask iplayerTask = null;

	// active tasks
	public TaskPanel[] allTasks = {
		new MappingTask(this),
		new TimelineTask(this),
		new IPlayerTask(this)
	};

	// pointers to tasks' submenus - keep in sync with allTasks array
	TaskPanel currTask = null;
	/**
	 * Index i in taskMenuItems and taskButtons belongs to allTasks[i]; initKeys hard-codes 0 for
	 * mapping, 1 for timeline and 2 for the iplayer task.
	 */
	CheckboxMenuItem[] taskMenuItems;
	TaskButton[] taskButtons;
	/**
	 * Holds the task buttons on the west edge of the content pane; setupTasks fills it and
	 * initContent places it.
	 */
	TaskButtonPanel taskButtonPanel = new TaskButtonPanel();

	// for file chooser
	FileDialog fileChooser;
	/**
	 * null means the show has no file yet, so Save goes to Save As; it is set before fileLoader
	 * runs and reset to null when loading fails or after a map-only open.
	 */
	public File currentFile = null;				// name of file we're currently editing
	public String tempFilePrefix = new String("ColorPlay");
	/**
	 * Appended to the full show file name by fileSaver, giving for example party.show.TEMP and
	 * party.show.bak beside party.show.
	 */
	public String tempFileSuffix = new String("TEMP");
	public String bakFileSuffix = new String("bak");

	// file menu
	protected MenuItem newItem = new MenuItem("New");
	protected MenuItem openItem = new MenuItem("Open...");
	protected MenuItem openMapItem = new MenuItem("Open Map Only...");
	protected MenuItem saveItem = new MenuItem("Save");
	protected MenuItem saveAsItem = new MenuItem("Save as...");
	protected MenuItem saveDMXItem = new MenuItem("Save DMX Data as...");
	protected MenuItem printItem = new MenuItem("Print...");
	protected MenuItem quitItem = new MenuItem("Quit");
	// edit menu
	protected MenuItem undoItem = new MenuItem("Undo");
	protected MenuItem redoItem = new MenuItem("Redo");
	protected MenuItem cutItem = new MenuItem("Cut");
	protected MenuItem copyItem = new MenuItem("Copy");
	protected MenuItem pasteItem = new MenuItem("Paste");
	protected MenuItem clearItem = new MenuItem("Clear", new MenuShortcut(KeyEvent.VK_DELETE));
	protected Menu selectMenu = new Menu("Select");
		protected MenuItem selAllItem = new MenuItem("All");
		protected MenuItem selAllRightRowItem = new MenuItem("Right of Selection");
		protected MenuItem selAllRightItem = new MenuItem("All After Time...");
	protected MenuItem duplicateItem = new MenuItem("Duplicate...");
	protected MenuItem prefsItem = new MenuItem("Preferences...");

	protected Menu openRecentMenu = new Menu("Open Recent");

	/**
	 * Sets the size of recentFiles and recentFilesFullPath and the range of preference keys,
	 * recentFile0 through recentFile3.
	 */
	private static final int maxRecentFiles = 4;

	/**
	 * Index 0 is the newest; recentFilesFullPath holds the matching absolute path at the same
	 * index, and a null entry is an empty slot.
	 */
	private String[] recentFiles =
		new String[maxRecentFiles];		// will be displayed in Open Recent menu

	private String[] recentFilesFullPath =
		new String[maxRecentFiles];	// will be used when opening a recent file

	/**
	 * One listener serves every File menu item and every Open Recent entry, telling them apart by
	 * object identity.
	 */
	private FileActionListener fileListener = new FileActionListener();

	protected boolean isHandlingQuit = false;	// true if we're trying to quit the app

	/**
	 * Loaded from a path relative to the working directory when the class is initialized.
	 */
	public static ImageIcon frameImage = new ImageIcon("Icons/CPApp.gif");


	// Construct the frame
	public
	LightSpeed()
	{
		// Assigned before anything else in the body, so code reached from the rest of the
		// constructor can use theApp.
		theApp = this;

		// os.name prefixes choose the platform branches for the prefs folder, menus, default
		// bounds and URL opening; on any other system both flags stay false.
		String OS = System.getProperty("os.name");

		isMacOS = OS.startsWith("Mac OS");
		isWindows = OS.startsWith("Windows");

		// Order matters here: the prefs folder locates the Preferences file, debugSetup reads
		// debugLevel from those preferences and logs into that folder, and setScreenLocation reads
		// the saved bounds from them.
		prefDirName = findPrefDirName();

		appPrefs = new Preferences(prefDirName, prefFileName, this);

		debugSetup();

		setTitle();
		setScreenLocation(false);

		setIconImage(frameImage.getImage());

		// Closing the window goes through exitApp, which may ask about unsaved changes and keep
		// the window open when the user cancels.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
				{ exitApp(); }
		});

		// One FileDialog is reused for every open and save, with only its mode and title changed
		// per use; it starts in the user's home directory, and its filename filter is built for
		// the .show extension.
		fileChooser = new FileDialog(theApp);
		fileChooser.setVisible(false);
		fileChooser.setLocation(200, 200);
		fileChooser.setFilenameFilter(new AWTFileExtensionFilter(".show"));
		fileChooser.setDirectory(System.getProperty("user.home"));
	}


	private
	String findPrefDirName()
	{
		String name = null;

		// The Mac helper is looked up by name through reflection, so this class holds no
		// compile-time reference to it; any failure is logged and name stays null.
		if (isMacOS) {
			try {
				Class macStuffClass = Class.forName("com.pelvera.control.lightspeed.MacStuff");
				Method getPrefsFolderMethod = macStuffClass.getMethod("getPrefsFolder", new Class[0]);
				name = (String) getPrefsFolderMethod.invoke(null, new Object[0]);
			}
			catch (Exception e) {
				System.err.println("ERROR invoking MacStuff.getPrefsFolder: " + e.toString());
			}
		}

		if (isWindows) {
			try {
				name = System.getProperty("user.home");
			}
			catch (Exception e) {
				name = null;
			}
		}

		// Fallback for systems that are neither Mac OS nor Windows, and for a failed Mac lookup.
		if (name == null)
			name = System.getProperty("user.dir");

		return(name);
	}


	public
	void setTitle()
	{
		// With currentFile set to party.show the title ends in [party.show]; with no file it is
		// just the product name and VERSION.
		String title = "Example Lighting ColorPlay " + VERSION;

		if (currentFile != null)
			title += " [" + currentFile.getName() + "]";

		super.setTitle(title);
	}


	public
	void setScreenLocation(boolean useDefault)
	{
		int appX, appY, appW, appH;

		Dimension screen = this.getToolkit().getScreenSize();

		// useDefault ignores saved preferences and fills the screen less a margin: on a 1024x768
		// screen a non-Mac frame gets 20,20,984,718 and a Mac frame 5,5,1014,743.
		if (useDefault) {
			if (isMacOS)
				setBounds(5, 5, screen.width - 10, screen.height - 25);
			else
				setBounds(20, 20, screen.width - 40, screen.height - 50);
		}
		else {
			// Otherwise the saved AppX, AppY, AppWidth and AppHeight are used, each falling back
			// to the same default as above when missing.
			if (isMacOS) {
				appX = appPrefs.getIntegerProp("AppX", 5);
				appY = appPrefs.getIntegerProp("AppY", 5);
				appW = appPrefs.getIntegerProp("AppWidth", screen.width - 10);
				appH = appPrefs.getIntegerProp("AppHeight", screen.height - 25);
				setBounds(appX, appY, appW, appH);
			}
			else {
				appX = appPrefs.getIntegerProp("AppX", 20);
				appY = appPrefs.getIntegerProp("AppY", 20);
				appW = appPrefs.getIntegerProp("AppWidth", screen.width - 40);
				appH = appPrefs.getIntegerProp("AppHeight", screen.height - 50);
				setBounds(appX, appY, appW, appH);
			}
		}
	}


	// Save overall screen position
	
	public
	void saveScreenLocation()
	{
		Dimension	screen = this.getToolkit().getScreenSize();

		// Defaults are stored in place of the bounds only when both x and y are negative; a frame
		// off the left edge with y at 0 or more keeps its real values.
		Rectangle rect = getBounds();

 		// negative numbers are trouble
 		if (rect.x < 0 && rect.y < 0) {
 			if (isMacOS) {
				appPrefs.setIntegerProp("AppX", 5);
				appPrefs.setIntegerProp("AppY", 5);
				appPrefs.setIntegerProp("AppWidth", (screen.width - 10));
				appPrefs.setIntegerProp("AppHeight", (screen.height - 25));
			}
			else {
				appPrefs.setIntegerProp("AppX", 20);
				appPrefs.setIntegerProp("AppY", 20);
				appPrefs.setIntegerProp("AppWidth", (screen.width - 40));
				appPrefs.setIntegerProp("AppHeight", (screen.height - 40));
			}
		}
		else {
			appPrefs.setIntegerProp("AppX", rect.x);
			appPrefs.setIntegerProp("AppY", rect.y);
			appPrefs.setIntegerProp("AppWidth", rect.width);
			appPrefs.setIntegerProp("AppHeight", rect.height);
		}
	}


	// Called on launch to open a file named on the command line.

	public
	void openFileOnLaunch(File file)
	{
		// Same steps as a menu open, but without the file dialog or the unsaved-changes check.
		currentFile = file;
		// Each load starts from an empty map before fileLoader replaces the model objects.
		mappingTask.clearMap();
		fileLoader(false);
		// Tasks reread the newly loaded model objects.
		for (int i = 0; i < allTasks.length; i++)
			allTasks[i].refreshUpdatedData();
		setTitle();
	}


	protected
	void setupTasks()
	{
		int	numTasks;

		numTasks = allTasks.length;

		// The stored value wins here as well; the current debugLevel and toolTips are only
		// fallbacks when the keys are missing.
		debugLevel = appPrefs.getIntegerProp("debugLevel", debugLevel);
		toolTips = appPrefs.getBooleanProp("toolTips", toolTips);
		ToolTipManager.sharedInstance().setEnabled(toolTips);

		for (int i = 0; i < numTasks; i++)
			allTasks[i].loadPreferences(appPrefs);

		// create a menu item for each task
		taskMenuItems = new CheckboxMenuItem[numTasks];
		// Labels come from getName, and findTaskPanel and checkTaskMenu match tasks by that label,
		// so two tasks with the same name would both resolve to the first.
		for (int i = 0; i < numTasks; i++)
			taskMenuItems[i] = new CheckboxMenuItem(allTasks[i].getName());

		TaskButtonListener listener = new TaskButtonListener();
		taskButtons = new TaskButton[numTasks];
		// Every button shares one listener, which switches to the task the button carries.
		for (int i = 0; i < numTasks; i++) {
			taskButtons[i] = new TaskButton(this, allTasks[i]);
			taskButtons[i].addActionListener(listener);
			taskButtonPanel.addButton(taskButtons[i]);
		}
	}


	protected
	void initContent()
	{
		// get the frame's content pane
		Container content = this.getContentPane();

		// The task area is the center region, and switchTask swaps whatever panel sits there.
		content.setLayout(new BorderLayout());
		content.add(taskButtonPanel, BorderLayout.WEST);

		// set up first page
		switchTask(allTasks[0]);
	}


	protected
	TaskPanel findTaskPanel(String taskName)
		throws Exception
	{
		// Linear search by exact, case-sensitive name; an unknown name throws, and
		// TaskMenuListener catches and logs that.
		for (int i = 0; i < allTasks.length; i++) {
			if (taskName.equals(allTasks[i].getName()))
				return(allTasks[i]);
		}

		throw new Exception("Could not find task named " + taskName);
	}


	protected
	void checkTaskMenu(String taskName)
	{
		// Only the item whose label matches is checked and all others are unchecked; with no
		// match, every item ends up unchecked.
		for (int i = 0; i < taskMenuItems.length; i++)
			taskMenuItems[i].setState(taskName.equals(taskMenuItems[i].getLabel()));
	}


	protected
	void switchTask(TaskPanel task)
	{
		Container content = getContentPane();

		// The outgoing task gets exitTask before removal, and the new one gets enterTask only
		// after it is added; switching to the task already shown exits and re-enters it, and at
		// start, with currTask null, only the new task is added.
		if (currTask != null) {
			currTask.exitTask();
			content.remove(currTask);
		}

		currTask = task;
		content.add(currTask, "Center");
		currTask.enterTask();

		// validate lays out the changed content pane so the newly added panel is sized and shown
		// at once.
		content.validate();
		content.repaint();

		// Keeps the Task menu checkmarks in step however the switch came, by button, menu or key.
		checkTaskMenu(currTask.getName());
	}


	// Initialize the menu bar.

	private
	void initMenus()
	{
		// set up the menu bar
		MenuBar mb = new MenuBar();

		// File menu
		Menu fileMenu = new Menu("File");
		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(openRecentMenu);
		fileMenu.add(openMapItem);
		fileMenu.add(saveItem);
		fileMenu.add(saveAsItem);
		fileMenu.addSeparator();
		fileMenu.add(saveDMXItem);
		fileMenu.addSeparator();
		fileMenu.add(printItem);
		// On Mac OS, Quit, Preferences and About are left out of these menus; at the end a
		// MacStuff setupMenus call is made through reflection.
		if (!isMacOS) {
			fileMenu.addSeparator();
			fileMenu.add(quitItem);
		}

		// The recent list is loaded from the preferences and turned into submenu items while the
		// File menu is built.
		loadRecentFiles();
		setupRecentFilesMenu();

		newItem.addActionListener(fileListener);
		openItem.addActionListener(fileListener);
		openMapItem.addActionListener(fileListener);
		saveItem.addActionListener(fileListener);
		saveAsItem.addActionListener(fileListener);
		saveDMXItem.addActionListener(fileListener);
		printItem.addActionListener(fileListener);
		quitItem.addActionListener(fileListener);

		mb.add(fileMenu);


		// Edit menu
		Menu editMenu = new Menu("Edit");

		editMenu.add(undoItem);
		editMenu.add(redoItem);
		editMenu.addSeparator();
		editMenu.add(cutItem);
		editMenu.add(copyItem);
		editMenu.add(pasteItem);
		editMenu.add(clearItem);
		editMenu.addSeparator();

 		editMenu.add(duplicateItem);

		// Select submenu
		editMenu.add(selectMenu);
		selectMenu.add(selAllItem);
		selectMenu.add(selAllRightRowItem);
		selectMenu.add(selAllRightItem);

		if (!isMacOS) {
			editMenu.addSeparator();
			editMenu.add(prefsItem);
		}

		EditActionListener editListener = new EditActionListener();

		undoItem.addActionListener(editListener);
		redoItem.addActionListener(editListener);
		cutItem.addActionListener(editListener);
		copyItem.addActionListener(editListener);
		pasteItem.addActionListener(editListener);
		clearItem.addActionListener(editListener);
		selAllItem.addActionListener(editListener);
		selAllRightRowItem.addActionListener(editListener);
		selAllRightItem.addActionListener(editListener);
		duplicateItem.addActionListener(editListener);

		// Holding Shift while choosing Preferences passes true to PrefsDialog.
		prefsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean isShift =
					(((e.getModifiers()) & InputEvent.SHIFT_MASK) != 0);
				doPrefsDialog(isShift);
			}
		});

		mb.add(editMenu);


		// Task menu
		Menu taskMenu = new Menu("Task");
		TaskMenuListener taskListener = new TaskMenuListener();
		// The items come from setupTasks, so this must run after it; each item's listener switches
		// to the task named by its label.
		for (int i = 0; i < taskMenuItems.length; i++) {
			taskMenu.add(taskMenuItems[i]);
			taskMenuItems[i].addItemListener(taskListener);
		}

		mb.add(taskMenu);


		// Help menu
		Menu helpMenu = new Menu("Help");

		if (!isMacOS) {
			MenuItem aboutItem = new MenuItem("About ColorPlay...");
			aboutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {showAboutBox();}
			});
			helpMenu.add(aboutItem);
		}

		MenuItem registerItem = new MenuItem("Register Online...");
		registerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {registerProduct();}
		});
		helpMenu.add(registerItem);

		mb.add(helpMenu);

		// activate the menu bar
		this.setMenuBar(mb);


		// Assign command-key equivalents

		// File menu
		newItem.setShortcut(new MenuShortcut(KeyEvent.VK_N));
		openItem.setShortcut(new MenuShortcut(KeyEvent.VK_O));
		saveItem.setShortcut(new MenuShortcut(KeyEvent.VK_S));
		printItem.setShortcut(new MenuShortcut(KeyEvent.VK_P));
		// Quit has no menu item on Mac OS here, so it gets no Q shortcut either.
		if (!isMacOS)
			quitItem.setShortcut(new MenuShortcut(KeyEvent.VK_Q));

		// Edit menu
		undoItem.setShortcut(new MenuShortcut(KeyEvent.VK_Z));
		redoItem.setShortcut(new MenuShortcut(KeyEvent.VK_Y));
		cutItem.setShortcut(new MenuShortcut(KeyEvent.VK_X));
		copyItem.setShortcut(new MenuShortcut(KeyEvent.VK_C));
		pasteItem.setShortcut(new MenuShortcut(KeyEvent.VK_V));
		selAllItem.setShortcut(new MenuShortcut(KeyEvent.VK_A));
		selAllRightItem.setShortcut(new MenuShortcut(KeyEvent.VK_R));

		// Same reflection approach as findPrefDirName, here constructing MacStuff with this frame
		// and calling its setupMenus; a failure is logged and the menus stay as built above.
		if (isMacOS) {
			try {
				Class macStuffClass = Class.forName("com.pelvera.control.lightspeed.MacStuff");
				Constructor macStuffConstr = macStuffClass.getConstructor(new Class[] { LightSpeed.class });
				Object macStuffInst = macStuffConstr.newInstance(new Object[] { this });
				Method setupMenusMethod = macStuffClass.getMethod("setupMenus", new Class[0]);
				setupMenusMethod.invoke(macStuffInst, new Object[0]);
			}
			catch (Exception e) {
				System.err.println("ERROR invoking MacStuff.setupMenus: " + e.toString());
			}
		}
	}


	// set up functions for various hot keys

	public
	void initKeys()
	{
		// Handles the frame's own key presses; it is final so the post-processor below can call
		// the same object.
		final KeyAdapter hotKeys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_F1:
						// F1 displays the hot keys
						displayHotKeys();
						break;
					case KeyEvent.VK_1:
						// Control-1 is switch task to mapping
						if (e.isControlDown()) {
							switchTask(allTasks[0]);
							taskMenuItems[0].setState(true);
						}
						break;
					case KeyEvent.VK_2:
						// Control-2 is switch task to timeline
						if (e.isControlDown()) {
							switchTask(allTasks[1]);
							taskMenuItems[1].setState(true);
						}
						break;
					case KeyEvent.VK_3:
						// Control-3 is switch task to iplayer
						if (e.isControlDown()) {
							switchTask(allTasks[2]);
							taskMenuItems[2].setState(true);
						}
						break;
					// Delete, with or without modifiers, goes to the current task's doEditClear;
					// currTask is already set because initContent runs before initKeys.
					case KeyEvent.VK_DELETE:
						currTask.doEditClear();
				}
			}
		};
		// This listener only hears keys while the frame itself has focus.
		this.addKeyListener(hotKeys);

		// The focus is nearly always inside a task, so key presses that no component there
		// consumed are handed to the same listener; those of dialogs are not.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(
			new KeyEventPostProcessor() {
				public boolean postProcessKeyEvent(KeyEvent e) {
					// The frame itself is excluded because its own listener above already received
					// the event, so a key is never handled twice; returning false lets any other
					// post-processors still see it.
					if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()
						&& e.getComponent() != LightSpeed.this
						&& SwingUtilities.getRoot(e.getComponent()) == LightSpeed.this)
						hotKeys.keyPressed(e);
					return false;
				}
			});
	}


	// for each panel drawn, calls addPanelText(t1) for a single
	// label or addPanelText(t1, t2) for a two column layout
	private
	void addPanelText(JPanel p, GridBagConstraints gbc, String t1)
	{
		// Spans both columns, then moves gbc to column 0 of the next row and restores width 1; gbc
		// is shared and changed, so successive calls stack rows.
		JLabel lab1 = new JLabel(t1);
		gbc.gridwidth = 2;
		p.add(lab1, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
	}


	private
	void addPanelText(JPanel p, GridBagConstraints gbc,
			String t1, String t2)
	{
		// Places the pair in columns 0 and 1 of the current row, then moves to the next row;
		// starting at row 0, the header call and the F1 pair leave gbc.gridy at 2.
		JLabel lab1 = new JLabel(t1);
		JLabel lab2 = new JLabel(t2);
		p.add(lab1, gbc);
		gbc.gridx++;
		p.add(lab2, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
	}


	/*
	 * Show list of hot key commands in ColorPlay
	 */
	public
	void displayHotKeys()
	{
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// anchor WEST left-aligns every label, and ipadx pads each label's width so the two
		// columns do not touch.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.ipadx = 10;

		addPanelText(p, gbc, "Global Scope:");
		addPanelText(p, gbc, "    F1",
			"Brings up a list of Hot Keys in ColorPlay");
		addPanelText(p, gbc, "    Ctrl+1", "Switch to Mapping window");
		addPanelText(p, gbc, "    Ctrl+2", "Switch to Timeline window");
		addPanelText(p, gbc, "    Ctrl+3", "Switch to Download window");

		// A 10-pixel strut in its own row separates the scopes; gridy is advanced by hand because
		// addPanelText is not used for it.
		p.add(Box.createVerticalStrut(10), gbc);
		gbc.gridy++;

		addPanelText(p, gbc, "Mapping Scope:");
			addPanelText(p, gbc, "    Right Arrow",
				"Scroll layout one step to right"); 
			addPanelText(p, gbc, "    Left Arrow",
				"Scroll layout one step to left"); 
			addPanelText(p, gbc, "    Up Arrow",
				"Scroll layout one step up"); 
			addPanelText(p, gbc, "    Down Arrow",
				"Scroll layout one step down");

		p.add(Box.createVerticalStrut(10), gbc);
		gbc.gridy++;

		addPanelText(p, gbc, "Timeline Scope:");
			addPanelText(p, gbc, "    Right Arrow",
				"Scroll timeline one time step to right"); 
			addPanelText(p, gbc, "    Left Arrow",
				"Scroll timeline one time step to left"); 
			addPanelText(p, gbc, "    Up Arrow",
				"Scroll timeline one group name up"); 
			addPanelText(p, gbc, "    Down Arrow",
				"Scroll timeline one group name down");

			addPanelText(p, gbc, "    Home",
				"Move to beginning of show");
			addPanelText(p, gbc, "    End",
				"Move to end of show");

			addPanelText(p, gbc, "    +", "Zoom in");
			addPanelText(p, gbc, "    -", "Zoom out");

		// show the hot key list
		JOptionPane.showMessageDialog(this, p, "List of Hot Keys in ColorPlay",
			JOptionPane.PLAIN_MESSAGE);
	}


	public
	void exitApp()
	{
		// When the user cancels the unsaved-changes prompt, the quit is abandoned and nothing is
		// stored.
		if (checkOkayToClose() == false)
			return;

		if (debugLevel > 0)
			System.out.println("Exiting.");

		// Preferences are stored before the tasks clean up, and System.exit ends the process only
		// after both.
		updatePreferences();

		for (int i = 0; i < allTasks.length; i++) {
			if (allTasks[i] != null)
				allTasks[i].cleanupTask();
		}

		System.exit(0);
	}


	public
	void showAboutBox()
	{
		// A version shows as 0.0.0 when its library throws DevException before any revision is
		// read; the counters are reset between the two libraries so one library's numbers never
		// appear as the other's.
		int major = 0, minor = 0, build = 0;
		String ctrlVer, fileVer;

		try {
			CKController ctrl = new CKController();
			major = ctrl.getLibraryMajorRevision();
			minor = ctrl.getLibraryMinorRevision();
			build = ctrl.getLibraryBuildRevision();
		}
		catch (DevException e) {}

		ctrlVer = new String(major + "." + minor + "." + build);

		major = minor = build = 0;
		try {
			DMXFile f = new DMXFile();
			major = f.getLibraryMajorRevision();
			minor = f.getLibraryMinorRevision();
			build = f.getLibraryBuildRevision();
		}
		catch (DevException e) {}

		fileVer = new String(major + "." + minor + "." + build);

		AboutScreen as = new AboutScreen(this, VERSION, COPYRIGHT,
			System.getProperty("java.version"), ctrlVer, fileVer);
		as.show();
	}


	public
	void registerProduct()
	{
		String url = "http://registration.example/registration/"
			+ "colorplay.htm?version=1-7";

		// err gathers every failure path, including systems that are neither Windows nor Mac OS,
		// into the one warning dialog below.
		boolean err = false;

		// Windows:
		//	Runtime.exec("rundll32 url.dll,FileProtocolHandler <URL>");
		//
		// Mac OS:
		//	MRJFileUtils.openURL(<URL>);

		if (isWindows) {
			try {
				Runtime.getRuntime().exec(
					"rundll32 url.dll,FileProtocolHandler " + url);
			}
			catch (java.io.IOException e) { err = true; }
		}
		else if (isMacOS) {
			try {
				// Looked up by name through reflection; any exception, including a missing class,
				// counts as failure.
				Class mrjFileUtilsClass = Class.forName("com.apple.mrj.MRJFileUtils");
				Method openURLMethod = mrjFileUtilsClass.getMethod("openURL", new Class[] { String.class });
				openURLMethod.invoke(null, new Object[] { url });
			}
			catch (Exception e) {
				err = true;
			}
		}
		else
			err = true;

		if (err) {
			JOptionPane.showMessageDialog(this,
				"Failed to invoke web browser.\nPlease register by mail.\n",
				"Failed online registration", JOptionPane.WARNING_MESSAGE);
		}
	}


	// Create preferences dialog

	public
	void doPrefsDialog(boolean isShift)
	{
		PrefsDialog dialog = new PrefsDialog(this, isShift);
		dialog.show();
	}


	public
	void printTask()
	{
		// Printing is handed to whichever task is shown.
		if (currTask != null)
			currTask.doPrint();
	}


	public
	boolean checkOkayToClose()
	{
		// Any one of the three models being dirty brings up the prompt; a null model counts as
		// clean.
		boolean dirty = false;

		if (theShow != null && theShow.isDirty())
			dirty = true;

		if (theGroups != null && theGroups.isDirty())
			dirty = true;

		if (theTLGroups != null && theTLGroups.isDirty())
			dirty = true;

		String[] mess = {
			"There are unsaved changes in this show", " ",
			"Do you want to save them first?", " "
			};

		// Yes saves through doFileSave, which prompts for a name when the show has never been
		// saved; cancelling that keeps the window open too. Cancel and closing the dialog both
		// keep the window open.
		if (dirty) {
			int result = JOptionPane.showConfirmDialog(this,
				mess, "Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
			switch (result) {
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					return(false);
				case JOptionPane.YES_OPTION:
					doFileSave();
					return(currentFile != null);
				case JOptionPane.NO_OPTION:
					return(true);
			}
		}

		return(true);
	}


	protected
	void doFileNew()
	{
		// Once the user agrees, every model object is replaced and the map cleared, and then each
		// task refreshes so it picks up the new objects.
		if (checkOkayToClose()) {
			currentFile = null;
			mappingTask.clearMap();
			theGroups = new AllGroups(this);
			theTLGroups = new TLGroupList(this);
			theShow = new Show();
			for (int i = 0; i < allTasks.length; i++)
				allTasks[i].refreshUpdatedData();
			setTitle();
		}
	}


	// Triggered by the open menu items,
	// to prompt user for file name

	protected
	void doFileOpen(boolean mapOnly)
	{
		if (checkOkayToClose()) {
			fileChooser.setMode(FileDialog.LOAD);
			fileChooser.setTitle("Select a show file to open");
			if (isWindows)
				fileChooser.setFile("*.show");
			fileChooser.setVisible(true);

			// getFile returns null when the dialog is cancelled, and then nothing changes.
			String fileName = fileChooser.getFile();
			// Returns keyboard focus to the frame after the modal dialog.
			requestFocus();

			if (fileName != null) {
				currentFile = new File(fileChooser.getDirectory(), fileName);
				mappingTask.clearMap();
				fileLoader(mapOnly);
				for (int i = 0; i < allTasks.length; i++)
					allTasks[i].refreshUpdatedData();
				// A map-only open forgets the file name, so the title shows no file and a later
				// Save asks for a new name instead of writing over the source.
				if (mapOnly)
					currentFile = null;
				setTitle();
				// The visible task is re-entered after the refresh so it works from the loaded
				// data.
				currTask.enterTask();
			}
		}
	}


	// Triggered by opening a file from Open Recent file menu

	protected
	void doFileOpen(String fileName)
	{
		if (checkOkayToClose()) {
			if (fileName != null) {
				// fileName is the stored absolute path, so no dialog is needed; if the file has
				// moved, fileLoader reports it and resets currentFile.
				currentFile = new File(fileName);
				mappingTask.clearMap();
				fileLoader(false);
				for (int i = 0; i < allTasks.length; i++)
					allTasks[i].refreshUpdatedData();
				setTitle();
				currTask.enterTask();
			}
		}
	}


	protected
	void doFileSave()
	{
		// A show without a file always goes through Save As so the user picks a name.
		if (currentFile == null)
			doFileSaveAs();
		else
			fileSaver();
	}


	protected
	void doFileSaveAs()
	{
		fileChooser.setMode(FileDialog.SAVE);
		fileChooser.setTitle("Save show file");
		fileChooser.setVisible(true);

		String fileName = fileChooser.getFile();
		requestFocus();

		if (fileName == null)
			return;

		File file = new File(fileChooser.getDirectory(), fileName);

		// set the default type if we need to
		File fullFile = CKUtils.setFileDefaultExtension(file, "show");

		// ask the user if they want to overwrite an existing file
		if (fullFile.getName().equalsIgnoreCase(file.getName()) == false &&
			fullFile.exists()) {
			// Reached only when adding the default extension changed the name and that file
			// already exists; any answer but Yes cancels the save without touching currentFile.
			String[] mess = {
				"The file " + fullFile.getName() + " already exists.",
				" Do you want to overwrite it?"	};
			int result = JOptionPane.showConfirmDialog(this,
				mess, "Alert", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION)
				return;
		}

		// currentFile changes only once the name is settled, and the title is updated after the
		// save.
		currentFile = fullFile;
		fileSaver();

		setTitle();
	}


	protected
	void fileSaver()
	{
		// Temp and backup files sit beside the show file: saving party.show writes
		// party.show.TEMP, then moves the old party.show to party.show.bak and renames the temp
		// file to party.show.
		File tempFile = new File(currentFile.getParent(),
			currentFile.getName() + "." + tempFileSuffix);

		if (tempFile == null) {
			System.out.println("Error creating temporary file");
			return;
		}

		if (debugLevel > 0) {
			System.out.println("Saving file \"" +
				currentFile.getAbsolutePath() + "\"");
			System.out.println("Using temp file: " +
				tempFile.getAbsolutePath());
		}

		if (currentFile == null)
			return;

		if (tempFile == null)
			return;

		FileOutputStream out;

		try {
			// If the temp file cannot be created, no other file is touched.
			out = new FileOutputStream(tempFile);
		}
		catch (IOException e) {
			String[] mess = {
				"Could not open temporary file for writing",
				tempFile.getName() }; 
			JOptionPane.showMessageDialog(this, mess, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// show a wait cursor
		Cursor oldCursor = this.getCursor();	// save current cursor
		Cursor c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		this.setCursor(c);

		try {
			CKUtils.setFiletypeAsText(tempFile, macCreatorCode);

			// Sections must be written in the order fileLoader reads them: two header lines, then
			// groups, timeline groups, show, and iplayer data.
			PrintWriter pw = new PrintWriter(out);
			// fileLoader skips this first line and parses only the file_version line after it.
			pw.println("colorplay_version = " + VERSION);
			pw.println("file_version = " + FILE_VERSION);
			theGroups.saveToFile(pw);
			theTLGroups.saveToFile(pw);
			theShow.saveToFile(pw);
			iplayerTask.saveToFile(pw);
			pw.flush();
			out.close();
		}
		catch (IOException e) {
			String[] mess = {
				"Error writing to file", currentFile.getName() };
			JOptionPane.showMessageDialog(this, mess, "Save Error",
				JOptionPane.ERROR_MESSAGE);
			// The show file and its backup stay as they were.
			setCursor(oldCursor);
			return;
		}

		// Backup rotation starts only now, after the temp file is fully written; any failed step
		// below shows a message and stops, so a failed rename to .bak leaves both party.show and
		// party.show.TEMP on disk.
		File bakFile = new File(currentFile.getParent(),
			currentFile.getName() + "." + bakFileSuffix);

		if (bakFile.exists()) {
			if (!bakFile.delete()) {
				JOptionPane.showMessageDialog(this,
					"Unable to delete old backup file", "Save Error",
					JOptionPane.ERROR_MESSAGE);
				setCursor(oldCursor);
				return;
			}
		}

		// A show saved for the first time has no earlier file to back up, so this step is skipped.
		if (currentFile.exists()) {
			if (!currentFile.renameTo(bakFile)) {
				JOptionPane.showMessageDialog(this,
					"Unable to make backup file", "Save Error",
					JOptionPane.ERROR_MESSAGE);
				setCursor(oldCursor);
				return;
			}
		}

		if (tempFile.exists()) {
			if (!tempFile.renameTo(currentFile)) {
				JOptionPane.showMessageDialog(this,
					"Unable to rename temporary file", "Save Error",
					JOptionPane.ERROR_MESSAGE);
				setCursor(oldCursor);
				return;
			}
		}
		else {
			String[] mess = {
				"Temporary file does not exist" };
			JOptionPane.showMessageDialog(this, mess, "Save Error",
				JOptionPane.ERROR_MESSAGE);
		}

		CKUtils.setFiletypeAsText(currentFile, macCreatorCode);

		// The saved file enters the Open Recent list or refreshes its entry there; see
		// addRecentFile.
		addRecentFile(currentFile);

		setCursor(oldCursor);		// restore old cursor
	}


	protected
	void fileLoader(boolean mapOnly)
	{
		int file_version;

		if (debugLevel > 0) {
			System.out.println("Loading file \"" +
				currentFile.getAbsolutePath() + "\"");
		}

		// show a wait cursor

		Cursor oldCursor = this.getCursor();	// save current cursor
		Cursor c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		this.setCursor(c);

		BufferedReader in;

		// Open failures, including a missing file, clear currentFile so the title and a later Save
		// treat the show as unnamed; the models are still untouched at this point.
		try {
			in = new BufferedReader(new FileReader(currentFile));
		}
		catch (IOException e) {
			String[] mess = {
				"Could not open file for reading", currentFile.getName() }; 
			JOptionPane.showMessageDialog(this, mess, "Error",
				JOptionPane.ERROR_MESSAGE);
			currentFile = null;
			setCursor(oldCursor);
			return;
		}

		try {
			// The file starts with the two header lines that fileSaver writes; the content of the
			// first is not checked.
			in.readLine();								// skip version

			// read file_version
			String version = in.readLine();
			if (version == null)
				throw new IOException("Premature end of file");
			// The tokenizer splits "file_version = 1" into the word file_version (the underscore
			// is made a word character so the name is not cut at it), the ordinary character '=',
			// and the number 1.0, which becomes file_version 1.
			StreamTokenizer tokens =
				new StreamTokenizer(new StringReader(version));
			tokens.wordChars('_', '_');
			tokens.nextToken();
			if ((tokens.ttype != StreamTokenizer.TT_WORD) ||
				!tokens.sval.equals("file_version")) {
				throw new IOException();
			}
			tokens.nextToken();							// skip "="
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
				throw new IOException("Expecting integer value while parsing file_version");
			}

			Double val = new Double(tokens.nval);

			file_version = val.intValue();
		}
		catch (IOException e) {
			String[] mess = { "Error reading from file", currentFile.getName(),
				"file_version error", e.getMessage() }; 
			JOptionPane.showMessageDialog(this, mess, "Error",
				JOptionPane.ERROR_MESSAGE);
			try { in.close(); } catch (IOException e2) {};
			currentFile = null;
			setCursor(oldCursor);
			return;
		}

		// A newer format is read only if the user agrees; an older or equal number is read without
		// asking, and the number is passed to each section loader.
		if (file_version > FILE_VERSION) {
			String[] mess = { "This file appears to have been written",
				"with a newer version of ColorPlay.", " ",
				"Do you want to try to read it anyway?" }; 
			int result = JOptionPane.showConfirmDialog(this,
				mess, "Warning", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
			if (result != JOptionPane.YES_OPTION) {
				try { in.close(); } catch (IOException e) {};
				currentFile = null;
				setCursor(oldCursor);
				return;
			}
		}

		try {
			// Fresh model objects are created before reading, so after a read error the models
			// keep whatever sections were read before the failure, while currentFile becomes null.
			theGroups = new AllGroups(this);
			theTLGroups = new TLGroupList(this);
			theShow = new Show();
			// Sections are read in the order fileSaver writes them; in a map-only open the show
			// section is not read, and theShow stays the new Show created just above.
			theGroups.loadFromFile(in, file_version, this);
			theTLGroups.loadFromFile(in, file_version, this);
			if (!mapOnly)
				theShow.loadFromFile(in, file_version, this);
			iplayerTask.loadFromFile(in, file_version, this);
			in.close();
			addRecentFile(currentFile);
		}
		catch (IOException e) {
			String[] mess = {
				"Error reading from file", currentFile.getName(),
				e.getMessage(), "You may need an updated version of ColorPlay to use this show." }; 
			JOptionPane.showMessageDialog(this, mess, "Error",
				JOptionPane.ERROR_MESSAGE);
			currentFile = null;
		}

		// These run even after a read error, on whatever was loaded; a map-only open skips them
		// because theShow was not read.
		if (!mapOnly)
			theShow.setTimelinePanel(timelineTask.timelinePanel);
		if (!mapOnly)
			theShow.verifyShow();

		// restore cursor
		setCursor(oldCursor);
	}


	// Store preferences to the global preferences file.
	// Called when user quits the program.

	protected
	void updatePreferences()
	{
		String propName;

		// prefs
		appPrefs.setStringProp("version", VERSION);
		appPrefs.setIntegerProp("debugLevel", debugLevel);
		appPrefs.setBooleanProp("toolTips", toolTips);

		// window prefs
		saveScreenLocation();

		// recent file prefs:
		for (int i = 0; i < maxRecentFiles; i++) {
			// Only filled slots are written, each as a pair of keys; slot 0, for example, goes to
			// recentFile0 and recentFileFull0.
			if (recentFiles[i] != null) {
				propName = "recentFile" + Integer.toString(i);
				appPrefs.setStringProp(propName, recentFiles[i]);
				propName = "recentFileFull" + Integer.toString(i);
				appPrefs.setStringProp(propName, recentFilesFullPath[i]);
			}
		}

		// call task's own preferences methods
		for (int i = 0; i < allTasks.length; i++)
			allTasks[i].updatePreferences(appPrefs);

		// Nothing above is written to disk until store is called here.
		appPrefs.store();
	}


	// Load the list of recent files from the global preferences file.
	// Does not rebuild the menu; call setupRecentFilesMenu to do that.

	protected
	void loadRecentFiles()
	{
		for (int i = 0; i < maxRecentFiles; i++) {
			String propName = "recentFile" + Integer.toString(i);
			// A missing key yields null, which marks an empty slot in both arrays.
			recentFiles[i] = appPrefs.getStringProp(propName, null);
			propName = "recentFileFull" + Integer.toString(i);
			recentFilesFullPath[i] = appPrefs.getStringProp(propName, null);
		}
	}


	// Rebuild the list in the Open Recent submenu from the array
	// of recent files.  Before the array changes, call loadRecentFiles
	// to load the list from the global preferences storage; after the
	// array changes (if a new file was opened), call this method to
	// rebuild the menu.

	protected
	void setupRecentFilesMenu()
	{
		int	i, count;

		// Listeners come off the old items before removeAll, so discarded items keep no link to
		// fileListener.
		for (i = 0; i < openRecentMenu.getItemCount(); i++) {
			MenuItem m = openRecentMenu.getItem(i);
			m.removeActionListener(fileListener);
		}
		openRecentMenu.removeAll();

		count = 0;
		// Non-null entries are added in array order; FileActionListener maps menu position i back
		// to recentFilesFullPath[i], which lines up as long as the filled slots come before the
		// empty ones.
		for (i = 0; i < maxRecentFiles; i++) {
			if (recentFiles[i] != null) {
				MenuItem m = new MenuItem(recentFiles[i]);
				m.addActionListener(fileListener);
				openRecentMenu.add(m);
				count++;
			}
		}

		// An empty list leaves Open Recent disabled rather than showing an empty submenu.
		openRecentMenu.setEnabled(count > 0);
	}


	// Add a file to the list of recent files.  If it's in the list
	// already, its entry is updated in place; if it is a new file,
	// it shifts the least recently used one off and adds it to the
	// top of the list.

	protected
	void addRecentFile(File file)
	{
		String name = file.getName();
		String fullName = file.getAbsolutePath();

		boolean found = false;
		for (int i = 0; i < maxRecentFiles; i++) {
			// Matching is by file name only, ignoring case and folder, and null slots never match:
			// with a.show, b.show, c.show and d.show listed, saving B.SHOW from another folder
			// replaces slot 1 in place with the new path, while opening e.show shifts the list to
			// e, a, b, c and drops d.
			if (name.equalsIgnoreCase(recentFiles[i])) {
				found = true;
				recentFiles[i] = name;
				recentFilesFullPath[i] = fullName;
				break;
			}
		}

		if (!found) {
			for (int i = maxRecentFiles - 1; i > 0; i--) {
				recentFiles[i] = recentFiles[i - 1];
				recentFilesFullPath[i] = recentFilesFullPath[i - 1];
			}
			recentFiles[0] = name;
			recentFilesFullPath[0] = fullName;
		}

		setupRecentFilesMenu();
	}


	// Setup System.out and System.err as needed,
	// based on debugLevel.

	protected
	void debugSetup()
	{
		// debugLevel comes from the preferences before anything is logged, so this must run after
		// appPrefs exists.
		debugLevel = appPrefs.getIntegerProp("debugLevel", debugLevel);

		if (debugLevel > 0) {

			File dbgFile = new File(prefDirName, logFileName);
			FileOutputStream out;
			try {
				// Opened in append mode, so each run adds a block to the same log; if it cannot be
				// opened, output stays on the console.
				out = new FileOutputStream(dbgFile.getAbsolutePath(), true);
			}
			catch (IOException e) {
				System.out.println("Warning: could not open debug log output file:");
				System.out.println(dbgFile.getAbsolutePath());
				return;
			}

			CKUtils.setFiletypeAsText(dbgFile);

			PrintStream ps = new PrintStream(out);
			// From here on, both streams go to the log, including the stack traces that main
			// prints.
			System.setOut(ps);
			System.setErr(ps);

			System.out.println();
			System.out.println("ColorPlay " + VERSION + " started " +
				DateFormat.getDateTimeInstance().format(new Date()));
			System.out.println("JRE version " + System.getProperty("java.version"));

			System.out.println("System = " + System.getProperty("os.name") +
				" " + System.getProperty("os.version") +
				" " + System.getProperty("os.arch"));

			System.out.println("user.name = " + System.getProperty("user.name"));
			System.out.println("user.home = " + System.getProperty("user.home"));
			System.out.println("user.dir = " + System.getProperty("user.dir"));

			System.out.println("java.home = " + System.getProperty("java.home"));
			System.out.println("java.class.path = " + System.getProperty("java.class.path"));
		}
	}


	// Application entry point

	public
	static void main(String[] args)
	{
		try {
			// The theme must be in place before any component of the window is built.
			MetalLookAndFeel.setCurrentTheme(new OurMetalTheme());
			UIManager.setLookAndFeel(new MetalLookAndFeel());

			// setupTasks must run before initContent and initMenus, which need taskMenuItems and
			// taskButtonPanel; initKeys relies on currTask, which initContent sets.
			LightSpeed frame = new LightSpeed();

			frame.setupTasks();
			frame.initContent();
			frame.initMenus();
			frame.initKeys();

			frame.setVisible(true);
			frame.setScreenLocation(false);

			frame.validate();

			if (frame.debugLevel > 0) {
				System.out.println("Command line arguments (" + args.length + "):");
				for (int i = 0; i < args.length; i++)
					System.out.println(Integer.toString(i) + ": " + args[i]);
			}

			// Elsewhere args[0] names the show file to open, and any further arguments are
			// ignored.
			if (!frame.isMacOS) {
				if (args.length > 0)
					frame.openFileOnLaunch(new File(args[0]));
			}
			else {
				// on Mac OS, the file name is the second
				// command-line argument
				if (args.length > 1)
					frame.openFileOnLaunch(new File(args[1]));
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}


	protected
	class FileActionListener
		implements ActionListener
	{
		public
		void actionPerformed(ActionEvent evt)
		{
			// Items are told apart by identity against the fields; anything else is an Open Recent
			// entry, whose menu position indexes recentFilesFullPath.
			MenuItem selected = (MenuItem) evt.getSource();

			if (selected == newItem)
				doFileNew();
			else if (selected == openItem)
				doFileOpen(false);
			else if (selected == openMapItem)
				doFileOpen(true);
			else if (selected == saveItem)
				doFileSave();
			else if (selected == saveAsItem)
				doFileSaveAs();
			else if (selected == quitItem)
				exitApp();
			else if (selected == saveDMXItem)
				iplayerTask.doSaveFile();
			else if (selected == printItem)
				printTask();
			else {
				for (int i = 0; i < openRecentMenu.getItemCount(); i++) {
					if (selected == openRecentMenu.getItem(i)) {
						doFileOpen(recentFilesFullPath[i]);
						break;
					}
				}
			}
		}
	}


	protected
	class EditActionListener
		implements ActionListener
	{
		public
		void actionPerformed(ActionEvent evt)
		{
			// Edit commands go to whichever task is current and are ignored while currTask is
			// still null.
			if (currTask != null) {
				MenuItem selected = (MenuItem) evt.getSource();
				if (selected == undoItem)
					currTask.doEditUndo();
				else if (selected == redoItem)
					currTask.doEditRedo();
				else if (selected == cutItem)
					currTask.doEditCut();
				else if (selected == copyItem)
					currTask.doEditCopy();
				else if (selected == pasteItem)
					currTask.doEditPaste();
				else if (selected == clearItem)
					currTask.doEditClear();
				else if (selected == selAllItem)
					currTask.doEditSelectAll();
				else if (selected == selAllRightItem)
					currTask.doEditSelectRight();
				else if (selected == selAllRightRowItem)
					currTask.doEditSelectAllRightRow();
				else if (selected == duplicateItem)
					currTask.doEditDuplicate();
			}
		}
	}


	protected
	class TaskButtonListener
		implements ActionListener
	{
		public
		void actionPerformed(ActionEvent evt)
		{
			// Only setupTasks registers this listener, and only on TaskButtons, so the cast holds.
			TaskButton button = (TaskButton) evt.getSource();
			switchTask(button.getTask());
		}
	}


	protected
	class TaskMenuListener
		implements ItemListener
	{
		public
		void itemStateChanged(ItemEvent evt)
		{
			// Clicking an item that is already checked unchecks it and still fires here; switching
			// to that same task then re-enters it, and checkTaskMenu checks the item again.
			CheckboxMenuItem item = (CheckboxMenuItem) evt.getSource();

			try {
				TaskPanel task = findTaskPanel(item.getLabel());
				switchTask(task);
			}
			catch (Exception e) {
				System.out.println("Error switching to task " + item.getLabel());
				System.out.println(e.getMessage());
			}
		}
	}


	// Button that switches to its task when pressed.

	protected static
	class TaskButton
		extends JButton
	{
		private final LightSpeed owner;
		/**
		 * The task this button selects; its name is also the button's text.
		 */
		TaskPanel task;

		public
		TaskButton(LightSpeed owner, TaskPanel task)
		{
			super(task.getName());
			this.owner = owner;
			this.task = task;
		}

		public
		TaskPanel getTask()
		{
			return task;
		}
	}
}
