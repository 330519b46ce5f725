// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Simulated show controllers. Two controllers are listed:
 * <ul>
 * <li>"Trigger Controller" on USB (number 0, folder usb1): 8 playback triggers;</li>
 * <li>"Single Show Controller" on COM1 (folder com1): no triggers.</li>
 * </ul>
 * Both store and play shows and take live frames: minimum frame rate 1, 512 playback and live
 * channels, 1 MB of show memory.
 * <p>
 * Each controller is a folder under the root folder named by the system property
 * com.pelvera.controller.root (default: "controller" in the working directory):
 * <pre>
 *   shows/NAME.show   a stored show, in the DMXFile format (deflated when compress is true);
 *                     NAME is the show name URL-encoded. NAME.part while being written.
 *   triggers.txt      the trigger table, written by closeTriggers (text, one entry a line)
 *   live.txt          the last frame given to sendFrame, as text
 * </pre>
 * Free space is the 1 MB less the size of the stored shows. The mode (idle, live play,
 * playing back) and the folders are shared by every CKController in the process; each
 * CKController is a handle with its own open device, open file, test file and listings. All
 * calls are synchronized on one lock. Error codes are listed in DevException.
 */
public class CKController
{
	private static final String ROOT_PROPERTY = "com.pelvera.controller.root";

	private static final int    CLASS_PLAYBACK_CONFIG  = 0x01;
	private static final int    CLASS_PLAYBACK_CONTROL = 0x02;
	private static final int    CLASS_LIVE_PLAY        = 0x04;

	// The simulated controllers, one column each
	private static final String[] NAMES    = { "Trigger Controller", "Single Show Controller" };
	private static final String[] PORTS    = { "USB", "COM1" };
	private static final int[]    NUMBERS  = { 0, 0 };
	private static final int[]    TRIGGERS = { 8, 0 };
	private static final String[] FOLDERS  = { "usb1", "com1" };
	private static final int      CLASSES  = CLASS_PLAYBACK_CONFIG | CLASS_PLAYBACK_CONTROL | CLASS_LIVE_PLAY;

	private static final long     TOTAL_SPACE      = 1024L * 1024L;
	private static final int      CHANNELS         = 512;
	private static final double   MIN_FRAME_RATE   = 1.0;
	private static final int      MAX_NAME         = 64;
	private static final int      BLOCK            = 4096;   // erase block, for delete progress
	private static final String   SHOW_SUFFIX      = ".show";
	private static final String   PART_SUFFIX      = ".part";

	private static final int      IDLE = 0, LIVE = 1, PLAYING = 2;

	// State of the controllers, shared by all handles
	private static final Object   LOCK = new Object();
	private static final int[]    modes = new int[NAMES.length];
	private static final long[]   liveCounts = new long[NAMES.length];

	// This handle
	private int              device = -1;        // open controller, -1 when none
	private File             folder;             // its folder
	private File             showsFolder;
	private int              nextDevice = NAMES.length;
	private Vector           fileNames = new Vector();
	private int              nextFile;
	private Vector           triggers = new Vector();
	private Vector           actions = new Vector();
	private int              nextTrigger;
	private Vector           newTriggers;        // trigger table being built, null when none
	private Vector           newActions;
	private DevTriggerHeader newHeader;
	private DMXFile          file;               // show open for reading or writing
	private boolean          writing;
	private File             partFile;           // show being written, and its final name
	private File             showFile;
	private DMXFile          testFile;

	// ***************************************************************
	public CKController() throws DevException
	{
		synchronized (LOCK) {
			File root = rootFolder();
			if (!root.isDirectory() && !root.mkdirs()) {
				throw new DevException(DevException.IO_ERROR, "cannot create controller folder " + root.getAbsolutePath());
			}
		}
	}

	// ***************************************************************
	// Devices

	/** Fills entry with the first controller; returns 0, or 2 when there is none. */
	public int getFirstDevice(DevEntry entry) throws DevException
	{
		synchronized (LOCK) {
			nextDevice = 0;
			return getNextDevice(entry);
		}
	}

	/** Fills entry with the next controller; returns 0, or 2 at the end of the list. */
	public int getNextDevice(DevEntry entry) throws DevException
	{
		synchronized (LOCK) {
			if (entry == null) throw new DevException(DevException.INVALID, "no device entry");
			if (nextDevice >= NAMES.length) return 2;
			entry.deviceName = NAMES[nextDevice];
			entry.devicePort = PORTS[nextDevice];
			entry.deviceNumber = NUMBERS[nextDevice];
			entry.deviceClasses = CLASSES;
			nextDevice++;
			return 0;
		}
	}

	public boolean supportsPlayBackConfig(int deviceClasses)
	{
		return (deviceClasses & CLASS_PLAYBACK_CONFIG) != 0;
	}

	public boolean supportsPlayBackControl(int deviceClasses)
	{
		return (deviceClasses & CLASS_PLAYBACK_CONTROL) != 0;
	}

	public boolean supportsLivePlay(int deviceClasses)
	{
		return (deviceClasses & CLASS_LIVE_PLAY) != 0;
	}

	/**
	 * Opens the controller the entry names (19 if there is none). A controller already open on
	 * this handle is closed first.
	 */
	public void openDevice(DevEntry entry) throws DevException
	{
		synchronized (LOCK) {
			if (entry == null) throw new DevException(DevException.INVALID, "no device entry");
			int found = -1;
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(entry.deviceName) && PORTS[i].equals(entry.devicePort)
				    && NUMBERS[i] == entry.deviceNumber) {
					found = i;
				}
			}
			if (found == -1) {
				throw new DevException(DevException.NO_DEVICE, "no controller " + entry.deviceName + " on " + entry.devicePort);
			}
			closeHandle();
			File dir = new File(rootFolder(), FOLDERS[found]);
			File shows = new File(dir, "shows");
			if (!shows.isDirectory() && !shows.mkdirs()) {
				throw new DevException(DevException.IO_ERROR, "cannot create " + shows.getAbsolutePath());
			}
			device = found;
			folder = dir;
			showsFolder = shows;
		}
	}

	/**
	 * Closes the handle: a show still being written is dropped, as are an unfinished test file
	 * and trigger table. The controller keeps its mode. Closing a closed handle does nothing.
	 */
	public void closeDevice() throws DevException
	{
		synchronized (LOCK) {
			closeHandle();
		}
	}

	public void getDeviceInfo(DevInfo info) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (info == null) throw new DevException(DevException.INVALID, "no info object");
			info.minFrameRate = MIN_FRAME_RATE;
			info.revision = NAMES[device] + " stand-in 1.0 (no hardware)";
			info.numberPlaybackChannels = CHANNELS;
			info.totalSpace = TOTAL_SPACE;
			info.numberPlaybackTriggers = TRIGGERS[device];
			info.numberLivePlayChannels = CHANNELS;
		}
	}

	/** state: 0 idle, 1 live play, 2 playing back. */
	public void getDeviceState(DevState state) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (state == null) throw new DevException(DevException.INVALID, "no state object");
			state.state = modes[device];
		}
	}

	public long getFreeSpace() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			return freeSpace();
		}
	}

	// ***************************************************************
	// Stored shows

	/**
	 * Starts a listing of the stored shows, in name order. dir must be "." (the controller
	 * has one directory). Returns 0 with entry filled, or 2 when there are no shows.
	 */
	public int getFirstFile(String dir, DevFileEntry entry) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (dir != null && !dir.equals(".") && !dir.equals("") && !dir.equals("/")) {
				throw new DevException(DevException.NO_FILE, "no such directory: " + dir);
			}
			fileNames = listShows();
			nextFile = 0;
			return getNextFile(entry);
		}
	}

	/** Returns 0 with entry filled, or 2 at the end of the listing. */
	public int getNextFile(DevFileEntry entry) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (entry == null) throw new DevException(DevException.INVALID, "no file entry");
			if (nextFile >= fileNames.size()) return 2;
			entry.fileName = (String) fileNames.elementAt(nextFile);
			nextFile++;
			return 0;
		}
	}

	/**
	 * Erases a stored show block by block (4 KB), calling callback (if not null) after each
	 * block with the block number and the number of blocks. 2 if there is no such show.
	 */
	public void deleteFile(String name, DeleteCallback callback) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			File f = findShow(name);
			if (f == null) throw new DevException(DevException.NO_FILE, "no such show: " + name);
			long size = f.length();
			int total = (int) Math.max(1, (size + BLOCK - 1) / BLOCK);
			try {
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				try {
					for (int i = 1; i <= total; i++) {
						raf.setLength(Math.max(0, size - (long) i * BLOCK));
						if (callback != null) callback.deleteCallback(i, total);
					}
				}
				finally {
					raf.close();
				}
			}
			catch (IOException e) {
				throw new DevException(DevException.IO_ERROR, "cannot erase " + name + ": " + e.getMessage());
			}
			if (!f.delete()) throw new DevException(DevException.IO_ERROR, "cannot erase " + name);
		}
	}

	/**
	 * Opens a stored show and fills header from it; closeFile releases it. 2 if there is no such
	 * show, 22 if it is not a valid show file.
	 */
	public void openFile(String name, DMXFileHeader header) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (header == null) throw new DevException(DevException.INVALID, "no header");
			dropFile();
			File f = findShow(name);
			if (f == null) throw new DevException(DevException.NO_FILE, "no such show: " + name);
			DMXFile d = new DMXFile();
			d.openDMXFile(f.getPath(), header);
			file = d;
			writing = false;
		}
	}

	/**
	 * Starts storing a show: 17 if a show of that name is stored already, 22 for a bad name
	 * (empty or over 64 characters) or header (1..512 channels, rate at least 1), 28 if even
	 * the header does not fit. The show appears only when closeFile succeeds. A show still open
	 * on this handle is dropped.
	 */
	public void createFile(String name, DMXFileHeader header, boolean compress) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			checkShowHeader(header);
			dropFile();
			String base = encodeName(name);
			File sf = new File(showsFolder, base + SHOW_SUFFIX);
			File pf = new File(showsFolder, base + PART_SUFFIX);
			if (sf.exists()) throw new DevException(DevException.EXISTS, "show exists: " + name);
			DMXFile d = new DMXFile();
			d.createDMXFile(pf.getPath(), name, header, DMXFile.FORMAT_VERSION, compress);
			file = d;
			writing = true;
			partFile = pf;
			showFile = sf;
			if (d.getSize() > freeSpace()) {
				dropFile();
				throw new DevException(DevException.NO_SPACE, "no space left on the controller");
			}
		}
	}

	/** Adds frames to the show being stored; 28 (and the show is dropped) when it is full. */
	public void writeFrames(DMXFrame[] frames) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (file == null || !writing) throw new DevException(DevException.NOT_OPEN, "no show being written");
			if (frames == null) throw new DevException(DevException.INVALID, "no frames");
			for (int i = 0; i < frames.length; i++) {
				file.writeDMXFrame(frames[i]);
				if (file.getSize() > freeSpace()) {
					dropFile();
					throw new DevException(DevException.NO_SPACE, "no space left on the controller");
				}
			}
		}
	}

	/**
	 * Finishes the show being stored (28 if it does not fit, 17 if the name was taken
	 * meanwhile), or releases a show opened with openFile. 9 if nothing is open.
	 */
	public void closeFile() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (file == null) throw new DevException(DevException.NOT_OPEN, "no show open");
			DMXFile d = file;
			if (!writing) {
				file = null;
				d.closeDMXFile();
				return;
			}
			try {
				d.closeDMXFile();
			}
			catch (DevException e) {
				dropFile();
				throw e;
			}
			if (partFile.length() > freeSpace()) {
				dropFile();
				throw new DevException(DevException.NO_SPACE, "no space left on the controller");
			}
			if (showFile.exists()) {
				dropFile();
				throw new DevException(DevException.EXISTS, "show exists: " + showFile.getName());
			}
			if (!partFile.renameTo(showFile)) {
				dropFile();
				throw new DevException(DevException.IO_ERROR, "cannot store " + showFile.getName());
			}
			file = null;
			partFile = null;
			showFile = null;
		}
	}

	/**
	 * Starts a test file: encoded like createFile, but only measured, never stored. The name is
	 * not checked against stored shows. An unfinished test file on this handle is dropped.
	 */
	public void createTestFile(String name, DMXFileHeader header, boolean compress) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			checkShowHeader(header);
			encodeName(name);
			testFile = null;
			DMXFile d = new DMXFile();
			d.createMeasure(name, header, compress);
			testFile = d;
		}
	}

	public void writeTestFrames(DMXFrame[] frames) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (testFile == null) throw new DevException(DevException.NOT_OPEN, "no test file");
			if (frames == null) throw new DevException(DevException.INVALID, "no frames");
			for (int i = 0; i < frames.length; i++) {
				testFile.writeDMXFrame(frames[i]);
			}
		}
	}

	/** Ends the test file: result gets the size the show would take and whether it fits. */
	public void closeTestFile(DevTestWrite result) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (testFile == null) throw new DevException(DevException.NOT_OPEN, "no test file");
			if (result == null) throw new DevException(DevException.INVALID, "no result object");
			DMXFile d = testFile;
			testFile = null;
			d.closeDMXFile();
			result.totalSize = d.getSize();
			result.willFit = result.totalSize <= freeSpace();
		}
	}

	// ***************************************************************
	// Modes

	/**
	 * Puts the controller into playback (state 2). text is a label, not a show name.
	 */
	public void startPlayback(String text) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			modes[device] = PLAYING;
		}
	}

	public void stopPlayback() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (modes[device] == PLAYING) modes[device] = IDLE;
		}
	}

	public void startLivePlay() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			modes[device] = LIVE;
			liveCounts[device] = 0;
		}
	}

	public void stopLivePlay() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (modes[device] == LIVE) modes[device] = IDLE;
		}
	}

	/**
	 * Outputs one frame (1..512 channels, values clamped to 0..255) in live play, 22 otherwise.
	 * The frame is copied and written as text to live.txt in the controller's folder.
	 */
	public void sendFrame(DMXFrame frame) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (modes[device] != LIVE) throw new DevException(DevException.INVALID, "controller is not in live play");
			if (frame == null || frame.dmxData == null || frame.dmxData.length < 1
			    || frame.dmxData.length > CHANNELS) {
				throw new DevException(DevException.INVALID, "frame must hold 1.." + CHANNELS + " channels");
			}
			int[] copy = new int[frame.dmxData.length];
			for (int i = 0; i < copy.length; i++) {
				int v = frame.dmxData[i];
				copy[i] = v < 0 ? 0 : (v > 255 ? 255 : v);
			}
			liveCounts[device]++;
			writeLiveFile(frame.startCode, copy, liveCounts[device]);
		}
	}

	// ***************************************************************
	// Triggers

	/** Starts a new, empty trigger table (header zero); 22 on a controller without triggers. */
	public void createTriggers() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			requireTriggers();
			newTriggers = new Vector();
			newActions = new Vector();
			newHeader = new DevTriggerHeader();
		}
	}

	/**
	 * Appends a copy of the pair to the table being built. The value must lie in 0..7 and not be
	 * in the table yet (17), and the action must name a show (it need not be stored).
	 */
	public void setTrigger(DevTrigger trigger, DevTriggerAction action) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (newTriggers == null) throw new DevException(DevException.NOT_OPEN, "no trigger table being built");
			if (trigger == null || action == null) throw new DevException(DevException.INVALID, "no trigger");
			if (trigger.value < 0 || trigger.value >= TRIGGERS[device]) {
				throw new DevException(DevException.INVALID, "trigger out of range: " + trigger.value);
			}
			encodeName(action.fileName);
			for (int i = 0; i < newTriggers.size(); i++) {
				if (((DevTrigger) newTriggers.elementAt(i)).value == trigger.value) {
					throw new DevException(DevException.EXISTS, "trigger set twice: " + trigger.value);
				}
			}
			newTriggers.addElement(trigger.clone());
			newActions.addElement(action.clone());
		}
	}

	public void setTriggerHeader(DevTriggerHeader header) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (newTriggers == null) throw new DevException(DevException.NOT_OPEN, "no trigger table being built");
			if (header == null) throw new DevException(DevException.INVALID, "no header");
			newHeader.byte1 = header.byte1;
			newHeader.byte2 = header.byte2;
			newHeader.byte3 = header.byte3;
			newHeader.byte4 = header.byte4;
		}
	}

	/** Stores the table built since createTriggers, replacing the previous one. */
	public void closeTriggers() throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (newTriggers == null) throw new DevException(DevException.NOT_OPEN, "no trigger table being built");
			File tmp = new File(folder, "triggers.tmp");
			File txt = new File(folder, "triggers.txt");
			try {
				PrintWriter pw = new PrintWriter(new FileWriter(tmp));
				pw.println("# trigger table of " + NAMES[device] + " on " + PORTS[device]
				           + " (stand-in for the controller library)");
				pw.println("# header byte1 byte2 byte3 byte4");
				pw.println("# trigger value triggerType actionType actionValue show (URL-encoded)");
				pw.println("header " + (newHeader.byte1 & 0xff) + " " + (newHeader.byte2 & 0xff) + " "
				           + (newHeader.byte3 & 0xff) + " " + (newHeader.byte4 & 0xff));
				for (int i = 0; i < newTriggers.size(); i++) {
					DevTrigger t = (DevTrigger) newTriggers.elementAt(i);
					DevTriggerAction a = (DevTriggerAction) newActions.elementAt(i);
					pw.println("trigger " + t.value + " " + t.triggerType + " " + a.actionType + " "
					           + a.value + " " + encodeName(a.fileName));
				}
				pw.close();
				if (pw.checkError()) throw new IOException("write failed");
				if (!tmp.renameTo(txt)) {
					txt.delete();
					if (!tmp.renameTo(txt)) throw new IOException("cannot rename " + tmp);
				}
			}
			catch (IOException e) {
				throw new DevException(DevException.IO_ERROR, "cannot store triggers: " + e.getMessage());
			}
			newTriggers = null;
			newActions = null;
			newHeader = null;
		}
	}

	/** Fills header from the stored table (zero if none stored); 22 without triggers. */
	public void getTriggerHeader(DevTriggerHeader header) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			requireTriggers();
			if (header == null) throw new DevException(DevException.INVALID, "no header");
			readTriggers(new Vector(), new Vector(), header);
		}
	}

	/**
	 * Starts a listing of the stored trigger table, in stored order. Returns 0 with the pair
	 * filled, or 2 when the table is empty (always so without triggers).
	 */
	public int getFirstTrigger(DevTrigger trigger, DevTriggerAction action) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			triggers = new Vector();
			actions = new Vector();
			nextTrigger = 0;
			if (TRIGGERS[device] > 0) readTriggers(triggers, actions, new DevTriggerHeader());
			return getNextTrigger(trigger, action);
		}
	}

	/** Returns 0 with the pair filled, or 2 at the end of the table. */
	public int getNextTrigger(DevTrigger trigger, DevTriggerAction action) throws DevException
	{
		synchronized (LOCK) {
			requireOpen();
			if (trigger == null || action == null) throw new DevException(DevException.INVALID, "no trigger");
			if (nextTrigger >= triggers.size()) return 2;
			DevTrigger t = (DevTrigger) triggers.elementAt(nextTrigger);
			DevTriggerAction a = (DevTriggerAction) actions.elementAt(nextTrigger);
			trigger.value = t.value;
			trigger.triggerType = t.triggerType;
			action.fileName = a.fileName;
			action.actionType = a.actionType;
			action.value = a.value;
			nextTrigger++;
			return 0;
		}
	}

	// ***************************************************************
	public int getLibraryMajorRevision() throws DevException
	{
		return 1;
	}

	public int getLibraryMinorRevision() throws DevException
	{
		return 0;
	}

	public int getLibraryBuildRevision() throws DevException
	{
		return 0;
	}

	// ***************************************************************
	// Helpers; callers hold LOCK

	private static File rootFolder()
	{
		return new File(System.getProperty(ROOT_PROPERTY, "controller"));
	}

	private void requireOpen() throws DevException
	{
		if (device == -1) throw new DevException(DevException.NOT_OPEN, "no controller open");
	}

	private void requireTriggers() throws DevException
	{
		if (TRIGGERS[device] == 0) throw new DevException(DevException.INVALID, NAMES[device] + " has no triggers");
	}

	private void checkShowHeader(DMXFileHeader header) throws DevException
	{
		if (header == null || header.numberChannels < 1 || header.numberChannels > CHANNELS
		    || header.frameRate < MIN_FRAME_RATE) {
			throw new DevException(DevException.INVALID, "show needs 1.." + CHANNELS + " channels and at least "
			                       + MIN_FRAME_RATE + " frames / sec");
		}
	}

	private void closeHandle()
	{
		dropFile();
		testFile = null;
		newTriggers = null;
		newActions = null;
		newHeader = null;
		fileNames = new Vector();
		triggers = new Vector();
		actions = new Vector();
		device = -1;
		folder = null;
		showsFolder = null;
	}

	/** Drops the show open on this handle; one being written is deleted. */
	private void dropFile()
	{
		if (file != null) file.abandon();
		if (writing && partFile != null) partFile.delete();
		file = null;
		writing = false;
		partFile = null;
		showFile = null;
	}

	private long freeSpace()
	{
		long used = 0;
		File[] files = showsFolder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(SHOW_SUFFIX)) used += files[i].length();
			}
		}
		return TOTAL_SPACE - used;
	}

	private Vector listShows()
	{
		Vector v = new Vector();
		String[] names = showsFolder.list();
		if (names == null) return v;
		for (int i = 0; i < names.length; i++) {
			if (!names[i].endsWith(SHOW_SUFFIX)) continue;
			String n = decodeName(names[i].substring(0, names[i].length() - SHOW_SUFFIX.length()));
			if (n != null) v.addElement(n);
		}
		Object[] sorted = v.toArray();
		Arrays.sort(sorted);
		return new Vector(Arrays.asList(sorted));
	}

	/** The stored show of that name, or null. */
	private File findShow(String name)
	{
		if (name == null || name.length() == 0 || name.length() > MAX_NAME) return null;
		File f;
		try {
			f = new File(showsFolder, encodeName(name) + SHOW_SUFFIX);
		}
		catch (DevException e) {
			return null;
		}
		return f.isFile() ? f : null;
	}

	/** Show names are kept in file names URL-encoded, so any text of 1..64 characters works. */
	private static String encodeName(String name) throws DevException
	{
		if (name == null || name.length() == 0 || name.length() > MAX_NAME) {
			throw new DevException(DevException.INVALID, "show name must have 1.." + MAX_NAME + " characters");
		}
		try {
			return URLEncoder.encode(name, "UTF-8").replace("*", "%2A");
		}
		catch (UnsupportedEncodingException e) {
			throw new DevException(DevException.INVALID, e.toString());
		}
	}

	private static String decodeName(String encoded)
	{
		try {
			return URLDecoder.decode(encoded, "UTF-8");
		}
		catch (Exception e) {
			return null;
		}
	}

	private void readTriggers(Vector ts, Vector as, DevTriggerHeader header) throws DevException
	{
		header.byte1 = 0;
		header.byte2 = 0;
		header.byte3 = 0;
		header.byte4 = 0;
		File txt = new File(folder, "triggers.txt");
		if (!txt.exists()) return;
		int lineNumber = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(txt));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					lineNumber++;
					StringTokenizer st = new StringTokenizer(line);
					if (!st.hasMoreTokens()) continue;
					String word = st.nextToken();
					if (word.startsWith("#")) continue;
					if (word.equals("header") && st.countTokens() == 4) {
						header.byte1 = (byte) Integer.parseInt(st.nextToken());
						header.byte2 = (byte) Integer.parseInt(st.nextToken());
						header.byte3 = (byte) Integer.parseInt(st.nextToken());
						header.byte4 = (byte) Integer.parseInt(st.nextToken());
					}
					else if (word.equals("trigger") && st.countTokens() == 5) {
						DevTrigger t = new DevTrigger();
						DevTriggerAction a = new DevTriggerAction();
						t.value = Long.parseLong(st.nextToken());
						t.triggerType = Integer.parseInt(st.nextToken());
						a.actionType = Integer.parseInt(st.nextToken());
						a.value = Integer.parseInt(st.nextToken());
						a.fileName = decodeName(st.nextToken());
						if (a.fileName == null) throw new NumberFormatException("bad show name");
						ts.addElement(t);
						as.addElement(a);
					}
					else {
						throw new NumberFormatException("unknown entry");
					}
				}
			}
			finally {
				in.close();
			}
		}
		catch (NumberFormatException e) {
			throw new DevException(DevException.INVALID, "damaged trigger table, line " + lineNumber);
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "cannot read triggers: " + e.getMessage());
		}
	}

	private void writeLiveFile(int startCode, int[] values, long count) throws DevException
	{
		File tmp = new File(folder, "live.tmp");
		File txt = new File(folder, "live.txt");
		StringBuffer sb = new StringBuffer();
		sb.append("live frame ").append(count).append(", start code ").append(startCode)
		  .append(", ").append(values.length).append(" channels\n");
		for (int i = 0; i < values.length; i++) {
			if (i % 16 == 0) {
				if (i > 0) sb.append('\n');
				String n = String.valueOf(i + 1);
				for (int p = n.length(); p < 3; p++) sb.append(' ');
				sb.append(n).append(':');
			}
			sb.append(' ').append(values[i]);
		}
		sb.append('\n');
		try {
			FileWriter w = new FileWriter(tmp);
			try {
				w.write(sb.toString());
			}
			finally {
				w.close();
			}
			if (!tmp.renameTo(txt)) {
				txt.delete();
				if (!tmp.renameTo(txt)) throw new IOException("cannot rename " + tmp);
			}
		}
		catch (IOException e) {
			throw new DevException(DevException.IO_ERROR, "cannot write live frame: " + e.getMessage());
		}
	}
}
