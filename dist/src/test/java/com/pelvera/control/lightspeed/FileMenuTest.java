/*
 * Drives the File menu and the quit check end to end against a small show written fresh into a
 * scratch directory before each test. Each test starts the program through AppFixture, fires menu
 * items with LightSpeedTest.choose, and answers the modal prompts with LightSpeedTest.Answer
 * threads. Those threads are created before the choice, so they are already waiting when the
 * prompt opens, and pick does the same for the file dialog. Assertions check both the in-memory
 * model and the files on disk, so backups, temporary files and files left untouched are all seen
 * from outside.
 */
package com.pelvera.control.lightspeed;

import com.pelvera.control.AppFixture;
import com.pelvera.control.effect.Show;
import com.pelvera.control.light.Light;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.print.PrintServiceLookup;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;

import junit.framework.TestCase;

/** The File menu and Quit, on a show with a light, a group, a timeline row, an effect and a comment. */
public class FileMenuTest extends TestCase {

	/**
	 * The exact text that tests compare with what is on disk. A file that must be left untouched
	 * is compared with it character by character, and the save test builds its expected result by
	 * swapping one word of the comment line.
	 */
	static final String SHOW = "colorplay_version = 1.8.4\n"
		+ "file_version = 1\n"
		+ "dmx_light_count = 1\n"
		+ "num_lights = 1\n"
		+ "com.pelvera.control.light.C200Light \"C200 - 1\" 4 0 50 60 0.0 1.0 1\n"
		+ "num_groups = 2\n"
		+ "\"C200 - 1\" 0\n"
		+ "\"Front\" 1 \"C200 - 1\"\n"
		+ "timeline_groups = \"Front\"\n"
		+ "num_effects = 1\n"
		+ "com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 0 1000 0 0 {255 0 0 0 0}\n"
		+ "iplayer_comment = \"Opening night\"\n";

	/**
	 * This path is relative to the working directory and is shared by every test, so setUp empties
	 * it rather than relying on a fresh directory.
	 */
	File dir = new File("filemenutest");
	File show = new File(dir, "party.show");

	Thread watchdog;

	protected void tearDown() {
		// Interrupting breaks the watchdog out of its sleep, and its catch then ends the loop, so
		// one test's watchdog cannot close another test's dialogs.
		watchdog.interrupt();
	}

	protected void setUp() throws Exception {
		watchdog = LightSpeedTest.watchdog();
		// The GTK file dialog of this JDK can crash the JVM (in filenameFilterCallback) when it is
		// closed as soon as it shows; the plain AWT one hands on the chosen file the same way.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		// listFiles gives null before the directory first exists, which the loop condition allows
		// for. A leftover directory such as the empty one the save test makes at the TEMP path is
		// removed too, since delete succeeds on an empty directory.
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// mkdir just returns false when the directory is already there, which is fine here.
		dir.mkdir();
		write(show, SHOW);
	}

	static void write(File f, String text) throws Exception {
		// FileWriter uses the platform's default charset, the same one FileReader uses in read, so
		// the text round-trips unchanged.
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	static String read(File f) throws Exception {
		StringBuffer sb = new StringBuffer();
		FileReader r = new FileReader(f);
		// Reading one char at a time until read returns -1 keeps every byte of the file, including
		// the final newline, so comparisons with SHOW are exact.
		for (int c = r.read(); c >= 0; c = r.read())
			sb.append((char) c);
		r.close();
		return sb.toString();
	}

	/**
	 * Picks the file in the program's file dialog once it shows, as a user choosing it does; with
	 * no file, cancels it.
	 */
	static Thread pick(final LightSpeed app, File file) {
		// The directory and name are preset before the dialog opens, so merely hiding the dialog
		// hands back that preset file. With null, the name is cleared and hiding yields no file,
		// which the tests use as a cancel.
		if (file != null)
			app.fileChooser.setDirectory(file.getAbsoluteFile().getParent());
		app.fileChooser.setFile(file == null ? null : file.getName());
		Thread t = new Thread() {
			public void run() {
				try {
					// Polls every 100 ms at most 50 times, about five seconds, and then hides the
					// dialog either way. pick is called before the menu choice so the poll is
					// already running when the dialog opens.
					for (int i = 0; i < 50 && !app.fileChooser.isShowing(); i++)
						Thread.sleep(100);
					AppFixture.onEdt(new Runnable() {
						public void run() {
							app.fileChooser.setVisible(false);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	/** The lights on the map, by name. */
	static String lightsOnMap(LightSpeed app) {
		String names = "";
		// Each Light on the map panel adds its name and a space, so one light gives "C200 - 1 "
		// and an empty map gives an empty string.
		Vector lights = AppFixture.find(app.mappingTask.mapPanel, Light.class);
		for (int i = 0; i < lights.size(); i++)
			names += ((Light) lights.elementAt(i)).getLightName() + " ";
		return names;
	}

	static void assertWholeShow(LightSpeed app, String comment) {
		// Each assertion checks one part of SHOW: the light on the map, the group "Front" holding
		// it, the one timeline row, the single effect with its duration of 1000, and the comment.
		assertEquals("C200 - 1 ", lightsOnMap(app));
		assertEquals("[C200 - 1]", app.theGroups.findGroup("Front").getSubGroupNames().toString());
		assertEquals(1, app.theTLGroups.size());
		assertEquals("Front", app.theTLGroups.getName(0));
		assertEquals(1, app.theShow.getNumEffects());
		assertEquals(1000, app.theShow.getFirstEffect().getDuration());
		assertEquals(comment, app.iplayerTask.infoPanel.commentField.getText());
	}

	public void testNewAsksToSaveUnsavedChanges() throws Exception {
		LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		app.theShow.makeDirty();

		LightSpeedTest.Answer ask = new LightSpeedTest.Answer("Unsaved changes", "Cancel", null);
		// The Answer is created first so it is already waiting for the prompt that New opens. With
		// Cancel, the whole show must still be loaded afterwards.
		LightSpeedTest.choose(app.newItem, 0);
		assertNotNull(ask.seen());
		assertWholeShow(app, "Opening night");

		ask = new LightSpeedTest.Answer("Unsaved changes", "No", null);
		LightSpeedTest.choose(app.newItem, 0);
		assertNotNull(ask.seen());
		assertEquals("", lightsOnMap(app));
		assertEquals(0, app.theGroups.size());
		assertEquals(0, app.theTLGroups.size());
		assertEquals(0, app.theShow.getNumEffects());
		// After New, there is no current file and the title loses its bracketed file name.
		assertNull(app.currentFile);
		assertEquals("Example Lighting ColorPlay " + LightSpeed.VERSION, app.getTitle());
		// Answering No discards the changes without writing, so the file still holds exactly SHOW.
		assertEquals(SHOW, read(show));

		// Yes, then cancelling the file dialog of a show never saved, keeps the show.
		app.theShow.makeDirty();
		Show unsaved = app.theShow;
		ask = new LightSpeedTest.Answer("Unsaved changes", "Yes", null);
		pick(app, null);
		LightSpeedTest.choose(app.newItem, 0);
		assertNotNull(ask.seen());
		// The identity check shows that the dirty show object was kept when the file dialog for
		// saving it was cancelled.
		assertSame(unsaved, app.theShow);
	}

	public void testOpenOpenRecentAndFileNamedAtLaunch() throws Exception {
		LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		assertWholeShow(app, "Opening night");
		assertEquals("Example Lighting ColorPlay " + LightSpeed.VERSION + " [party.show]",
			app.getTitle());

		// The show is unchanged here, so New raises no prompt and no Answer is needed. The later
		// Open then has to load the file again.
		LightSpeedTest.choose(app.newItem, 0);
		pick(app, show);
		LightSpeedTest.choose(app.openItem, 0);
		assertWholeShow(app, "Opening night");
		assertEquals(show.getAbsolutePath(), app.currentFile.getAbsolutePath());

		LightSpeedTest.choose(app.newItem, 0);
		// The file was opened both at launch and through Open, yet the recent menu lists it only
		// once.
		assertEquals(1, app.openRecentMenu.getItemCount());
		assertEquals("party.show", app.openRecentMenu.getItem(0).getLabel());
		LightSpeedTest.choose(app.openRecentMenu.getItem(0), 0);
		assertWholeShow(app, "Opening night");
		assertEquals("party.show", app.currentFile.getName());
	}

	public void testOpenOfANonShowFileLeavesNoFileToSaveOver() throws Exception {
		LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		File list = new File(dir, "shopping.txt");
		write(list, "milk\neggs\n");

		pick(app, list);
		LightSpeedTest.Answer error = new LightSpeedTest.Answer("Error", "OK", null);
		LightSpeedTest.choose(app.openItem, 0);
		// The text file is rejected with a file_version error, and the title carries no file name
		// afterwards.
		assertTrue(error.seen().indexOf("file_version error") >= 0);
		assertEquals("Example Lighting ColorPlay " + LightSpeed.VERSION, app.getTitle());

		pick(app, new File(dir, "named"));
		LightSpeedTest.choose(app.saveItem, 0);
		// The ".show" ending is added to a name chosen without it. The text file keeps its
		// contents, so the earlier failed open left no file for Save to overwrite.
		assertEquals("named.show", app.currentFile.getName());
		assertEquals("milk\neggs\n", read(list));
	}

	public void testOpenMapOnlyLoadsLightsAndGroupsButNoEffects() throws Exception {
		LightSpeed app = AppFixture.start();

		pick(app, show);
		LightSpeedTest.choose(app.openMapItem, 0);
		assertEquals("C200 - 1 ", lightsOnMap(app));
		assertEquals("[C200 - 1]", app.theGroups.findGroup("Front").getSubGroupNames().toString());
		// Open Map takes the lights and groups from the show but none of its effects.
		assertEquals(0, app.theShow.getNumEffects());
		// a later Save asks for a new name rather than replace the whole show
		assertNull(app.currentFile);
	}

	public void testSaveGoesThroughATempFileAndKeepsABackup() throws Exception {
		LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		File bak = new File(dir, "party.show.bak");
		File temp = new File(dir, "party.show.TEMP");

		app.iplayerTask.infoPanel.commentField.setText("Second night");
		LightSpeedTest.choose(app.saveItem, 0);
		// The first save leaves the old contents in a .bak file, writes the new comment, and
		// removes the temporary file.
		assertEquals(SHOW, read(bak));
		assertEquals(SHOW.replaceFirst("Opening", "Second"), read(show));
		assertFalse(temp.exists());

		// the file is written only through the temporary file
		temp.mkdir();
		app.iplayerTask.infoPanel.commentField.setText("Third night");
		LightSpeedTest.Answer error = new LightSpeedTest.Answer("Error", "OK", null);
		LightSpeedTest.choose(app.saveItem, 0);
		assertTrue(error.seen().indexOf("Could not open temporary file for writing") >= 0);
		// The failed save leaves the show file as the previous save wrote it.
		assertEquals(SHOW.replaceFirst("Opening", "Second"), read(show));

		pick(app, new File(dir, "copy"));
		LightSpeedTest.choose(app.saveAsItem, 0);
		assertEquals("copy.show", app.currentFile.getName());
		assertTrue(app.getTitle().endsWith("[copy.show]"));

		app = AppFixture.restart(new String[] { new File(dir, "copy.show").getPath() });
		// Restarting on the copy proves that Save As wrote the comment set before the failed save.
		assertWholeShow(app, "Third night");
	}

	public void testQuitAsksToSaveAndKeepsSettingsForTheNextStart() throws Exception {
		final LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		// A one-element array lets the anonymous Runnable hand its result back, since a local
		// variable it captures must be final.
		final boolean[] quit = new boolean[1];
		Runnable quitting = new Runnable() {
			public void run() {
				quit[0] = app.checkOkayToClose();
			}
		};
		app.theShow.makeDirty();
		LightSpeedTest.Answer ask = new LightSpeedTest.Answer("Unsaved changes", "Cancel", null);
		// checkOkayToClose runs on the event thread. Cancel must return false and Yes must save
		// and return true, and the backup then holding SHOW proves that the save happened.
		AppFixture.onEdt(quitting);
		assertNotNull(ask.seen());
		assertFalse(quit[0]);
		ask = new LightSpeedTest.Answer("Unsaved changes", "Yes", null);
		AppFixture.onEdt(quitting);
		assertNotNull(ask.seen());
		assertTrue(quit[0]);
		assertEquals(SHOW, read(new File(dir, "party.show.bak")));

		// what Quit stores before it exits
		app.toolTips = false;
		split(app).setDividerLocation(230);
		app.setBounds(30, 40, 900, 700);
		// The settings are stored before the restart, which then reads them back: tool tips off,
		// the divider at 230, the window bounds, and the recent file.
		app.updatePreferences();

		LightSpeed next = AppFixture.restart(new String[0]);
		assertFalse(next.toolTips);
		assertFalse(ToolTipManager.sharedInstance().isEnabled());
		assertEquals(230, split(next).getDividerLocation());
		assertEquals(new Rectangle(30, 40, 900, 700), next.getBounds());
		assertEquals("party.show", next.openRecentMenu.getItem(0).getLabel());
	}

	/** The divider between the light-type tree and the map. */
	static JSplitPane split(LightSpeed app) {
		// This returns the first horizontal split pane under the Mapping task, or null when there
		// is none.
		Vector panes = AppFixture.find(app.mappingTask, JSplitPane.class);
		for (int i = 0; i < panes.size(); i++) {
			JSplitPane p = (JSplitPane) panes.elementAt(i);
			if (p.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
				return p;
		}
		return null;
	}

	public void testPrintGoesToTheCurrentTasksPrinter() throws Exception {
		// With a printer the print dialog would wait for a user.
		if (PrintServiceLookup.lookupPrintServices(null, null).length > 0)
			return;
		LightSpeed app = AppFixture.start(new String[] { show.getPath() });
		assertTrue(app.printItem.isEnabled());

		LightSpeedTest.Answer noPrinter = new LightSpeedTest.Answer("Message", "OK", null);
		LightSpeedTest.choose(app.printItem, 0);
		assertTrue(noPrinter.seen().startsWith("No print service found."));
	}
}
