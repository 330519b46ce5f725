/*
 * Drives the Download task through its menus, buttons and modal dialogs, then checks what the
 * panels show, the DMX file written and what the controller holds. setUp gives each test an empty
 * iplayer-test folder. It also points the com.pelvera.controller.root property at a controller
 * folder inside it. A click that opens a modal dialog does not return until the dialog closes, so
 * each such dialog is worked from a Hand thread started before the click. run and Hand.done both
 * wait only up to a limit, so a dialog that never opens, or never closes, fails the test instead
 * of hanging it.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.AppFixture;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.IconButton;
import com.pelvera.controller.CKController;
import com.pelvera.controller.DMXFile;
import com.pelvera.controller.DMXFileHeader;
import com.pelvera.controller.DMXFrame;
import com.pelvera.controller.DevTriggerHeader;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

/**
 * The Download task driven as a user does, through the controller stand-in. Each test works in
 * its own folder with its own controllers.
 */
public class IPlayerTaskTest extends TestCase {

	LightSpeed app;
	IPlayerTask task;
	File dir;
	/**
	 * The Chooser last installed by chooser, kept so tests can read the folder the program showed
	 * it.
	 */
	Chooser picker;

	protected void setUp() throws Exception {
		dir = new File("iplayer-test").getAbsoluteFile();
		// Removes what an earlier run left in the folder.
		delete(dir);
		dir.mkdirs();
		// Set before open starts the program.
		System.setProperty("com.pelvera.controller.root", new File(dir, "controller").getPath());
	}

	/**
	 * Deletes depth first, because File.delete fails on a folder that is not empty. listFiles
	 * returns null for a plain file or a missing path, which ends the recursion.
	 */
	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	/**
	 * Opens a show as the program does at launch: two lights, a group of both, red on the group
	 * for length ms and blue on the first light from 1 s to 2 s; then goes to the Download task.
	 */
	void open(String comment, int length) throws Exception {
		File show = new File(dir, "party.show");
		FileWriter w = new FileWriter(show);
		// Two lights at addresses 0 and 3 make the six channels. Red sits on timeline row 0 (group
		// Both) and blue on row 1 (L1). The comment is written between quotes unescaped.
		w.write("colorplay_version = 1.0\nfile_version = 1\ndmx_light_count = 6\nnum_lights = 2\n"
			+ "com.pelvera.control.light.ColorBlastLight \"L1\" 0 0 50 50 0.0 1.0 1\n"
			+ "com.pelvera.control.light.ColorBlastLight \"L2\" 3 0 150 50 0.0 1.0 2\n"
			+ "num_groups = 3\n\"L1\" 0\n\"L2\" 0\n\"Both\" 2 \"L1\" \"L2\"\n"
			+ "timeline_groups = \"Both\" \"L1\"\nnum_effects = 2\n"
			+ "com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 0 " + length + " 0 0 {255 0 0 0 0}\n"
			+ "com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 1000 1000 0 1 {0 0 255 0 0}\n"
			+ "iplayer_comment = \"" + comment + "\"\n");
		w.close();
		// start deletes the preferences file first, so each test begins with default preferences.
		app = AppFixture.start(new String[] { show.getPath() });
		task = app.iplayerTask;
		// Switching to the Download task starts the memory estimate that settle waits for.
		menu("Download");
		settle();
	}

	void open(String comment) throws Exception {
		open(comment, 2000);
	}

	/** Waits until the memory estimate that the rate field starts has finished. */
	void settle() throws Exception {
		AppFixture.idle();
		// Waits out the rate timer, then waits up to 60 s (600 × 100 ms) while the label still
		// ends in "computing...".
		while (task.infoPanel.rateTimer.isRunning())
			Thread.sleep(50);
		AppFixture.idle();
		for (int i = 0; i < 600 && task.infoPanel.memoryLabel.getText().endsWith("computing..."); i++)
			Thread.sleep(100);
		AppFixture.idle();
	}

	/**
	 * Runs r on the event thread and waits for it; a dialog still open after 60 s is closed and
	 * the test fails, so that nothing hangs.
	 */
	static void run(final Runnable r) throws Exception {
		// The event-thread call runs on a helper thread so that this thread can time out. Without
		// that, a modal dialog opened by r would block the wait for good.
		Thread t = new Thread() {
			public void run() {
				try {
					AppFixture.onEdt(r);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		t.join(60000);
		if (t.isAlive()) {
			String open = "";
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				if (ws[i] instanceof JDialog && ws[i].isShowing()) {
					open += " [" + ((JDialog) ws[i]).getTitle() + "]";
					// Disposing each showing dialog lets the blocked modal call return, so the
					// helper can end within the next 10 s before the test fails with the dialog
					// titles.
					ws[i].dispose();
				}
			}
			t.join(10000);
			fail("left open:" + open);
		}
	}

	/**
	 * Goes through run, so a dialog that the click opens is bound by the 60 s limit.
	 */
	static void click(final AbstractButton b) throws Exception {
		run(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/**
	 * Returns the first button in component order whose text equals text, or null if none does.
	 */
	static AbstractButton button(java.awt.Component c, String text) {
		Vector v = AppFixture.find(c, AbstractButton.class);
		for (int i = 0; i < v.size(); i++) {
			if (text.equals(((AbstractButton) v.elementAt(i)).getText()))
				return (AbstractButton) v.elementAt(i);
		}
		return null;
	}

	/** Chooses a menu item of the main window, as a click on it does. */
	void menu(String label) throws Exception {
		// AWT menu items are not Swing buttons, so the item is found by label across the top level
		// of every menu and its event is dispatched directly. A checkbox item gets a SELECTED item
		// event; any other item gets an action event carrying its command.
		MenuBar mb = app.getMenuBar();
		for (int m = 0; m < mb.getMenuCount(); m++) {
			Menu menu = mb.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				final MenuItem item = menu.getItem(i);
				if (label.equals(item.getLabel())) {
					run(new Runnable() {
						public void run() {
							if (item instanceof CheckboxMenuItem)
								item.dispatchEvent(new ItemEvent((CheckboxMenuItem) item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
							else
								item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
						}
					});
					return;
				}
			}
		}
		// Reached only when no menu holds that label.
		fail("no menu item " + label);
	}

	/**
	 * Works a modal dialog that is about to open, from another thread: waits for it, calls fill
	 * on the event thread, then presses the button.
	 */
	static class Hand extends Thread {
		/**
		 * title picks the dialog to wait for, and press is the button clicked after fill.
		 */
		String title, press;
		/**
		 * Stays null until the dialog is found; done uses it to report a dialog that never opened.
		 */
		JDialog dialog;
		/**
		 * Anything thrown while finding or filling the dialog, rethrown by done on the test
		 * thread.
		 */
		Throwable failure;

		Hand(String title, String press) {
			this.title = title;
			this.press = press;
		}

		/**
		 * Returns this, so a Hand can be made and started in one expression before the action that
		 * opens its dialog.
		 */
		Hand go() {
			start();
			return this;
		}

		/**
		 * Does nothing here; subclasses override it to set fields or read labels before the press.
		 */
		void fill(JDialog d) throws Exception {
		}

		public void run() {
			try {
				// Makes up to six 5 s waits, about 30 s in all, before giving up with dialog still
				// null.
				for (int i = 0; i < 6 && dialog == null; i++)
					dialog = AppFixture.waitForDialog(title);
				if (dialog == null)
					return;
				AppFixture.onEdt(new Runnable() {
					public void run() {
						try {
							// A failure in fill is kept but the button is still pressed, so the
							// modal call returns and the test thread can go on to report it.
							fill(dialog);
						}
						catch (Throwable e) {
							failure = e;
						}
						button(dialog, press).doClick();
					}
				});
			}
			catch (Exception e) {
				failure = e;
			}
		}

		/**
		 * Waits up to 40 s, then fails if no dialog was seen. An Error such as a failed assertion
		 * is rethrown as it is; any other failure is rethrown as an Exception.
		 */
		void done() throws Exception {
			join(40000);
			assertNotNull("no dialog " + title, dialog);
			if (failure instanceof Error)
				throw (Error) failure;
			if (failure != null)
				throw (Exception) failure;
		}
	}

	/** Sets the compression preference through Edit > Preferences, OK. */
	void compression(final boolean on) throws Exception {
		// The Hand starts before the menu item, since the menu call waits until the dialog closes.
		Hand prefs = new Hand("Edit Preferences", "OK") {
			void fill(JDialog d) {
				((IPlayerPrefsPanel) AppFixture.find(d, IPlayerPrefsPanel.class).elementAt(0)).enableCompression.setSelected(on);
			}
		}.go();
		menu("Preferences...");
		prefs.done();
		// The change starts a new memory estimate, as
		// testCompressionPreferenceRecomputesTheEstimate shows, and settle waits for it.
		settle();
	}

	/** Answers the Set Show Information dialog with a name and a trigger (0 = no trigger). */
	static Hand showInfo(final String name, final int trigger) {
		// trigger is the combo index. A show downloaded with 3 lists as "Opening:3", and one
		// downloaded with 0 lists with no trigger.
		return new Hand("Set Show Information", "OK") {
			void fill(JDialog d) {
				((JTextComponent) AppFixture.find(d, JTextComponent.class).elementAt(0)).setText(name);
				((JComboBox) AppFixture.find(d, JComboBox.class).elementAt(0)).setSelectedIndex(trigger);
			}
		}.go();
	}

	/** Selects the controller at that place in the Select Controller dialog. */
	void select(final int index) throws Exception {
		// index 0 is a controller with triggers. Index 1 has none, as
		// testControllerWithoutTriggersAlwaysStoresIPlayer1 shows.
		Hand h = new Hand("Select a Controller", "OK") {
			void fill(JDialog d) {
				((JComboBox) AppFixture.find(d, JComboBox.class).elementAt(0)).setSelectedIndex(index);
			}
		}.go();
		// The click waits through run until the dialog is answered; done then confirms the Hand
		// found it.
		click(task.dmxControlPanel.selectButton);
		h.done();
		settle();
	}

	/** Stands for the AWT file dialog: notes where the program points it and hands on a file. */
	static class Chooser extends FileDialog {
		String shownDir, pick;

		Chooser(Frame f) {
			super(f);
		}

		/**
		 * Never shows a window. It notes the folder the program set, then sets folder and file
		 * from pick, so the program's getDirectory and getFile hand the pick back. The folder gets
		 * a trailing separator, so folder plus name joins into a path. A null pick leaves both
		 * null, as a cancelled FileDialog does.
		 */
		public void setVisible(boolean b) {
			if (b) {
				shownDir = getDirectory();
				setDirectory(pick == null ? null : new File(pick).getParent() + File.separator);
				setFile(pick == null ? null : new File(pick).getName());
			}
		}
	}

	/**
	 * Installs a new Chooser as the task's file dialog for the next file action.
	 */
	Chooser chooser(String pick) {
		picker = new Chooser(app);
		picker.pick = pick;
		task.fileChooser = picker;
		return picker;
	}

	/** File > Save DMX Data as, saving party.dmx beside the show at the rate offered. */
	File saveDMX() throws Exception {
		File dmx = new File(dir, "party.dmx");
		chooser(dmx.getPath());
		// OK accepts the parameters as offered; the saved file's header then reads 50 frames per
		// second.
		Hand h = new Hand("Edit DMX file parameters", "OK").go();
		menu("Save DMX Data as...");
		h.done();
		return dmx;
	}

	void downloadShow(String name, int trigger) throws Exception {
		Hand h = showInfo(name, trigger);
		click(task.buttonPanel.downloadShowButton);
		h.done();
	}

	/** The controller's show list as the panel shows it: "name:triggers" for each row. */
	String shows() {
		// Column 0 holds the show name and column 1 its triggers, so a show without a trigger
		// gives "name:".
		JTable t = (JTable) AppFixture.find(task.showsPanel, JTable.class).elementAt(0);
		String s = "";
		for (int i = 0; i < t.getRowCount(); i++)
			s += (i > 0 ? " " : "") + t.getValueAt(i, 0) + ":" + t.getValueAt(i, 1);
		return s;
	}

	/** The texts of the labels in a dialog, each followed by "|". */
	static String texts(JDialog d) {
		String s = "";
		Vector v = AppFixture.find(d, JLabel.class);
		for (int i = 0; i < v.size(); i++)
			s += ((JLabel) v.elementAt(i)).getText() + "|";
		return s;
	}

	/**
	 * Parses N out of the "Free Space: N bytes" label, or returns -1 when no such label is
	 * present.
	 */
	long freeSpace() {
		Vector v = AppFixture.find(task.showsPanel, JLabel.class);
		for (int i = 0; i < v.size(); i++) {
			String s = ((JLabel) v.elementAt(i)).getText();
			if (s != null && s.startsWith("Free Space: "))
				return Long.parseLong(s.substring("Free Space: ".length(), s.length() - " bytes".length()));
		}
		return -1;
	}

	/** The controller mode bits of the trigger table, read through another handle. */
	int mode() throws Exception {
		// A second CKController opens the same entry, so the check reads what the controller
		// stored rather than the task's own state. The mode is in byte2 of the trigger header.
		CKController c = new CKController();
		c.openDevice(task.selectedEntry);
		DevTriggerHeader h = new DevTriggerHeader();
		c.getTriggerHeader(h);
		c.closeDevice();
		return h.byte2;
	}

	// ***************************************************************

	public void testSelectControllerShowsShowInfoAndMemoryEstimate() throws Exception {
		open("");
		assertEquals("Total show time = 2.000 sec", task.infoPanel.totalTimeLabel.getText());
		// Six channels come from the two lights; 24 is also the channel count the saved DMX file
		// header reports.
		assertEquals("DMX channels used = 6 (using 24)", task.infoPanel.channelsLabel.getText());
		assertEquals("Maximum rate = 841 frames / sec", task.infoPanel.maxRateLabel.getText());
		// With no controller selected there is no estimate, and Download Show stays disabled.
		assertEquals("Controller memory usage: no controller selected", task.infoPanel.memoryLabel.getText());
		assertFalse(task.buttonPanel.downloadShowButton.isEnabled());

		select(0);
		assertEquals("Trigger Controller #1 on USB", task.dmxControlPanel.interfaceLabel.getText());
		assertEquals("Minimum rate = 1 frames / sec", task.infoPanel.minRateLabel.getText());
		assertTrue(task.buttonPanel.downloadShowButton.isEnabled());
		assertTrue(task.infoPanel.memoryLabel.getText(),
			task.infoPanel.memoryLabel.getText().matches("Controller memory usage \\(compressed\\): 0% \\(\\d+ bytes\\)"));
	}

	public void testControllerWithoutTriggersAlwaysStoresIPlayer1() throws Exception {
		open("");
		File dmx = saveDMX();
		// Controller 1 has no triggers, so the trigger button is disabled. Both the DMX file and
		// the show are stored as iPlayer1 with no trigger. No Hand is started, so no name or
		// overwrite dialog may open here without run failing the test.
		select(1);
		assertFalse(task.buttonPanel.triggerButton.isEnabled());
		chooser(dmx.getPath());
		click(task.buttonPanel.downloadFileButton);
		assertEquals("iPlayer1:", shows());

		click(task.buttonPanel.downloadShowButton);
		assertEquals("iPlayer1:", shows());
	}

	public void testSaveDMXDataWritesTheShowsFramesBesideTheShow() throws Exception {
		open("");
		File dmx = saveDMX();
		// The program pointed the file dialog at the show's own folder.
		assertEquals(dir.getPath(), picker.shownDir);
		assertEquals("party.dmx", picker.getFile());

		DMXFile df = new DMXFile();
		DMXFileHeader h = new DMXFileHeader();
		// openDMXFile returns the show file name kept in the header.
		assertEquals("party.show", df.openDMXFile(dmx.getPath(), h));
		assertEquals(50, h.frameRate);
		assertEquals(24, h.numberChannels);
		// 2000 ms at 50 frames per second gives 100 frames.
		assertEquals(100, h.totalFrames);
		DMXFrame read = new DMXFrame();
		int[] first = null;
		// One frame every 20 ms from 0. Each frame read must equal the show computed at that time
		// into 24 channels.
		for (float ft = 0; ft < 2000; ft += 1000f / 50) {
			assertEquals(0, df.readDMXFrame(read));
			com.pelvera.control.dmx.DMXFrame f = new com.pelvera.control.dmx.DMXFrame(24);
			task.show.computeDMX((long) ft, task.groupAddrs, f);
			assertTrue("frame at " + ft, Arrays.equals(f.getData(), read.dmxData));
			if (first == null)
				first = (int[]) read.dmxData.clone();
		}
		// A nonzero return after the last frame marks the end of the file.
		assertTrue(df.readDMXFrame(read) != 0);
		df.closeDMXFile();
		// The first frame has red on both lights through Both, at channels 0 and 3. The last frame
		// differs because blue runs on L1 from 1 s.
		assertEquals(255, first[0]);
		assertEquals(255, first[3]);
		assertFalse(Arrays.equals(first, read.dmxData));
	}

	public void testDownloadShowWithNameAndTriggerThenOverwrite() throws Exception {
		open("");
		select(0);
		// 1048576 is also the figure after every show is deleted in
		// testDeleteSelectedShowsFreesTheirSpaceAndTriggers.
		assertEquals(1048576, freeSpace());
		downloadShow("Opening", 3);
		assertEquals("Opening:3", shows());
		assertTrue(freeSpace() < 1048576);

		// Downloading under an existing name asks to overwrite; Yes keeps the show and adds
		// trigger 5 beside 3.
		Hand yes = new Hand("Overwrite", "Yes").go();
		downloadShow("Opening", 5);
		yes.done();
		assertEquals("Opening:3 5", shows());

		// a controller that fails a read is dropped, and its rows leave the list on screen
		final JTable t = (JTable) AppFixture.find(task.showsPanel, JTable.class).elementAt(0);
		assertTrue(t.getHeight() > 0);
		// Closing the task's device behind its back makes the next read fail.
		task.controller.closeDevice();
		Hand error = new Hand("Download Error", "OK").go();
		run(new Runnable() {
			public void run() {
				task.showsPanel.updateShowsInfo();
			}
		});
		error.done();
		AppFixture.idle();
		// A second idle pass handles events queued while the first was handled, before the height
		// is read.
		AppFixture.idle();
		assertEquals(0, t.getHeight());
	}

	public void testDeleteSelectedShowsFreesTheirSpaceAndTriggers() throws Exception {
		open("");
		select(0);
		downloadShow("Opening", 1);
		downloadShow("Finale", 2);
		assertEquals("Finale:2 Opening:1", shows());
		final JTable t = (JTable) AppFixture.find(task.showsPanel, JTable.class).elementAt(0);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				t.selectAll();
			}
		});
		click(task.buttonPanel.deleteButton);
		assertEquals("", shows());
		// Deleting every selected show returns the free space to the empty figure and makes
		// trigger 0 the next available.
		assertEquals(1048576, freeSpace());
		assertEquals(0, task.getNextAvailableTrigger());
	}

	public void testDownloadDMXFileUnderTheNameOfTheFile() throws Exception {
		open("");
		File dmx = saveDMX();
		select(0);
		chooser(dmx.getPath());
		Hand h = new Hand("Set Show Information", "OK").go();
		click(task.buttonPanel.downloadFileButton);
		h.done();
		// The show takes the file's base name, and the dialog accepted as offered gives trigger 1.
		assertEquals("party:1", shows());
		assertTrue(freeSpace() < 1048576);
	}

	public void testPlayPutsTheControllerInPlayback() throws Exception {
		open("");
		select(0);
		assertFalse(task.isPlaying());
		click(task.buttonPanel.playButton);
		assertTrue(task.isPlaying());
		// chooser(null) makes the file dialog give no file; starting a file download still ends
		// playback.
		chooser(null);
		click(task.buttonPanel.downloadFileButton);
		assertFalse(task.isPlaying());
	}

	public void testStatusShowsFirmwareAndTheSelectedShowsComment() throws Exception {
		open("Lights up at nine");
		select(0);
		downloadShow("Opening", 1);
		final JTable t = (JTable) AppFixture.find(task.showsPanel, JTable.class).elementAt(0);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				t.setRowSelectionInterval(0, 0);
			}
		});
		final String[] seen = new String[1];
		Hand h = new Hand("Controller Status", "Close") {
			void fill(JDialog d) {
				seen[0] = texts(d) + ((JTextComponent) AppFixture.find(d, JTextComponent.class).elementAt(0)).getText();
			}
		}.go();
		click(task.buttonPanel.statusButton);
		h.done();
		assertTrue(seen[0], seen[0].startsWith("Controller is responding|"
			+ "Firmware Version: Trigger Controller stand-in 1.0 (no hardware)|Opening comment:|"
			+ "ColorPlay show file party.show\nDownloaded "));
		// The show file's comment ends the status text, after the line that records the download.
		assertTrue(seen[0], seen[0].endsWith("\nLights up at nine"));
	}

	public void testEditTriggersAssignsClearsAndSetsTheMode() throws Exception {
		open("");
		select(0);
		downloadShow("Opening", 0);
		downloadShow("Finale", 0);
		assertEquals("Finale: Opening:", shows());
		final Hand[] warn = new Hand[1];
		Hand h = new Hand("Edit Trigger Mapping", "OK") {
			void fill(JDialog d) throws Exception {
				JTable t = (JTable) AppFixture.find(d, JTable.class).elementAt(0);
				JList l = (JList) AppFixture.find(d, JList.class).elementAt(0);
				AbstractButton assign = (AbstractButton) AppFixture.find(d, IconButton.class).elementAt(0);
				t.clearSelection();
				// Assign with no table row selected warns. The warning's Hand is started first
				// because the click waits for it.
				warn[0] = new Hand("No trigger selection", "OK").go();
				assign.doClick();
				t.setRowSelectionInterval(2, 2);
				l.setSelectedValue("Finale", false);
				assign.doClick();
				l.setSelectedValue("Opening", false);
				assign.doClick();
				t.setRowSelectionInterval(2, 2);
				// The result "Finale: Opening:4" shows the selection moved on after the first
				// assign. Opening took the next row, and Clear on row 2 then removed Finale's
				// trigger.
				button(d, "Clear").doClick();
				button(d, "Master (Multiple Universes)").doClick();
			}
		}.go();
		click(task.buttonPanel.triggerButton);
		h.done();
		warn[0].done();
		assertSame(app, warn[0].dialog.getOwner());
		assertEquals("Finale: Opening:4", shows());
		// Master is stored as mode 2 on OK; Slave gives 1 below.
		assertEquals(2, mode());

		h = new Hand("Edit Trigger Mapping", "OK") {
			void fill(JDialog d) {
				assertTrue(button(d, "Master (Multiple Universes)").isSelected());
				// Clear All removes every trigger, leaving both shows with none.
				button(d, "Clear All").doClick();
				button(d, "Slave (Multiple Universes)").doClick();
			}
		}.go();
		click(task.buttonPanel.triggerButton);
		h.done();
		assertEquals("Finale: Opening:", shows());
		assertEquals(1, mode());
	}

	public void testShowCommentIsKeptInTheShowFile() throws Exception {
		open("Lights up at nine");
		assertEquals("Lights up at nine", task.infoPanel.commentField.getText());
		AppFixture.onEdt(new Runnable() {
			public void run() {
				task.infoPanel.commentField.setText("Doors open\nat eight");
			}
		});
		menu("Save");
		File show = new File(dir, "party.show");
		String saved = new String(Files.readAllBytes(show.toPath()));
		// The typed newline is saved as a space, keeping the comment on one line of the show file.
		assertTrue(saved, saved.endsWith("\niplayer_comment = \"Doors open at eight\"\n"));
		AppFixture.start(new String[] { show.getPath() });
		// Reopening the saved show loads the comment back into the field.
		assertEquals("Doors open at eight", LightSpeed.theApp.iplayerTask.infoPanel.commentField.getText());
	}

	public void testCompressionPreferenceDecidesWhetherALongShowFits() throws Exception {
		open("", 60000);
		select(0);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				// A new rate starts the rate timer and a new estimate, which settle waits for.
				task.infoPanel.inputRate.setText("841");
			}
		});
		settle();
		assertTrue(task.infoPanel.memoryLabel.getText().startsWith("Controller memory usage (compressed): "));
		downloadShow("Long", 0);
		assertEquals("Long:", shows());

		// Without compression the same 60 s show no longer fits, so a second download is refused
		// and the list is unchanged.
		compression(false);
		assertFalse(task.enableCompression);
		final String[] said = new String[1];
		Hand refused = new Hand("Download Error", "OK") {
			void fill(JDialog d) {
				said[0] = texts(d);
			}
		}.go();
		downloadShow("Long2", 0);
		refused.done();
		assertTrue(said[0], said[0].indexOf("|Show is too large to fit on the controller|") >= 0);
		assertEquals("Long:", shows());

		// Stores the preference, then restarts while keeping the preferences file, so
		// enableCompression false must come back from it.
		task.updatePreferences(app.appPrefs);
		app.appPrefs.store();
		assertFalse(AppFixture.restart(new String[0]).iplayerTask.enableCompression);
	}

	public void testCompressionPreferenceRecomputesTheEstimate() throws Exception {
		open("");
		select(0);
		String compressed = task.infoPanel.memoryLabel.getText();
		assertTrue(compressed, compressed.startsWith("Controller memory usage (compressed): "));

		compression(false);
		String plain = task.infoPanel.memoryLabel.getText();
		assertTrue(plain, plain.matches("Controller memory usage: \\d+% \\(\\d+ bytes\\)"));
		// The part from the percent sign on differs, so the uncompressed estimate was computed
		// anew.
		assertFalse(plain, compressed.endsWith(plain.substring(plain.indexOf('%'))));

		compression(true);
		// Turning compression back on gives exactly the earlier estimate.
		assertEquals(compressed, task.infoPanel.memoryLabel.getText());
	}
}
