package com.pelvera.control.iplayer;

import com.pelvera.control.AppFixture;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.controller.DMXFile;
import com.pelvera.controller.DMXFileHeader;
import com.pelvera.controller.DMXFrame;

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
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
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

	protected void setUp() throws Exception {
		dir = new File("iplayer-test").getAbsoluteFile();
		delete(dir);
		dir.mkdirs();
		System.setProperty("com.pelvera.controller.root", new File(dir, "controller").getPath());
	}

	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	/**
	 * Opens a 2 s show as the program does at launch: two lights, a group of both, red on the
	 * group for 2 s and blue on the first light from 1 s; then goes to the Download task.
	 */
	void open(String comment) throws Exception {
		File show = new File(dir, "party.show");
		FileWriter w = new FileWriter(show);
		w.write("colorplay_version = 1.0\nfile_version = 1\ndmx_light_count = 6\nnum_lights = 2\n"
			+ "com.pelvera.control.light.ColorBlastLight \"L1\" 0 0 50 50 0.0 1.0 1\n"
			+ "com.pelvera.control.light.ColorBlastLight \"L2\" 3 0 150 50 0.0 1.0 2\n"
			+ "num_groups = 3\n\"L1\" 0\n\"L2\" 0\n\"Both\" 2 \"L1\" \"L2\"\n"
			+ "timeline_groups = \"Both\" \"L1\"\nnum_effects = 2\n"
			+ "com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 0 2000 0 0 {255 0 0 0 0}\n"
			+ "com.pelvera.control.effect.FixedColorEffect \"Fixed Color\" 1000 1000 0 1 {0 0 255 0 0}\n"
			+ "iplayer_comment = \"" + comment + "\"\n");
		w.close();
		app = AppFixture.start(new String[] { show.getPath() });
		task = app.iplayerTask;
		menu("Download");
		settle();
	}

	/** Waits until the memory estimate that the rate field starts has finished. */
	void settle() throws Exception {
		Thread.sleep(700);
		AppFixture.idle();
		for (int i = 0; i < 100 && task.infoPanel.memoryLabel.getText().endsWith("computing..."); i++)
			Thread.sleep(100);
		AppFixture.idle();
	}

	/**
	 * Runs r on the event thread and waits for it; a dialog still open after 30 s is closed and
	 * the test fails, so that nothing hangs.
	 */
	static void run(final Runnable r) throws Exception {
		final Thread[] done = new Thread[1];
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
		t.join(30000);
		if (t.isAlive()) {
			String open = "";
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				if (ws[i] instanceof JDialog && ws[i].isShowing()) {
					open += " [" + ((JDialog) ws[i]).getTitle() + "]";
					ws[i].dispose();
				}
			}
			t.join(10000);
			fail("left open:" + open);
		}
	}

	static void click(final AbstractButton b) throws Exception {
		run(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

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
		fail("no menu item " + label);
	}

	/**
	 * Works a modal dialog that is about to open, from another thread: waits for it, calls fill
	 * on the event thread, then presses the button.
	 */
	static class Hand extends Thread {
		String title, press;
		JDialog dialog;

		Hand(String title, String press) {
			this.title = title;
			this.press = press;
		}

		Hand go() {
			start();
			return this;
		}

		void fill(JDialog d) throws Exception {
		}

		public void run() {
			try {
				dialog = AppFixture.waitForDialog(title);
				if (dialog == null)
					return;
				AppFixture.onEdt(new Runnable() {
					public void run() {
						try {
							fill(dialog);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						button(dialog, press).doClick();
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		void done() throws Exception {
			join(10000);
			assertNotNull("no dialog " + title, dialog);
		}
	}

	/** Answers the Set Show Information dialog with a name and a trigger (0 = no trigger). */
	static Hand showInfo(final String name, final int trigger) {
		return new Hand("Set Show Information", "OK") {
			void fill(JDialog d) {
				((JTextComponent) AppFixture.find(d, JTextComponent.class).elementAt(0)).setText(name);
				((JComboBox) AppFixture.find(d, JComboBox.class).elementAt(0)).setSelectedIndex(trigger);
			}
		}.go();
	}

	/** Selects the controller at that place in the Select Controller dialog. */
	void select(final int index) throws Exception {
		Hand h = new Hand("Select a Controller", "OK") {
			void fill(JDialog d) {
				((JComboBox) AppFixture.find(d, JComboBox.class).elementAt(0)).setSelectedIndex(index);
			}
		}.go();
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

		public void setVisible(boolean b) {
			if (b) {
				shownDir = getDirectory();
				setDirectory(pick == null ? null : new File(pick).getParent() + File.separator);
				setFile(pick == null ? null : new File(pick).getName());
			}
		}
	}

	Chooser chooser(String pick) {
		Chooser c = new Chooser(app);
		c.pick = pick;
		task.fileChooser = c;
		return c;
	}

	/** File > Save DMX Data as, saving party.dmx beside the show at the rate offered. */
	File saveDMX() throws Exception {
		File dmx = new File(dir, "party.dmx");
		chooser(dmx.getPath());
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
		JTable t = (JTable) AppFixture.find(task.showsPanel, JTable.class).elementAt(0);
		String s = "";
		for (int i = 0; i < t.getRowCount(); i++)
			s += (i > 0 ? " " : "") + t.getValueAt(i, 0) + ":" + t.getValueAt(i, 1);
		return s;
	}

	String freeSpace() {
		Vector v = AppFixture.find(task.showsPanel, JLabel.class);
		return ((JLabel) v.elementAt(0)).getText();
	}

	// ***************************************************************

	public void testSelectControllerShowsShowInfoAndMemoryEstimate() throws Exception {
		open("");
		assertEquals("Total show time = 2.000 sec", task.infoPanel.totalTimeLabel.getText());
		assertEquals("DMX channels used = 6 (using 24)", task.infoPanel.channelsLabel.getText());
		assertEquals("Maximum rate = 841 frames / sec", task.infoPanel.maxRateLabel.getText());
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
		select(1);
		assertFalse(task.buttonPanel.triggerButton.isEnabled());
		chooser(dmx.getPath());
		click(task.buttonPanel.downloadFileButton);
		assertEquals("iPlayer1:", shows());

		click(task.buttonPanel.downloadShowButton);
		assertEquals("iPlayer1:", shows());
	}
}
