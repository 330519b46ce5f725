/*
 * Shared helpers for the UI tests, plus tests of the main window: its start-up layout, task
 * switching, hot keys, preferences and Help items. choose and press dispatch an ActionEvent or a
 * KEY_PRESSED event on the event thread through AppFixture.onEdt, and return once it has been
 * handled there. An Answer thread waits for a dialog by title, records the text it shows, runs
 * optional work while it is open, and then clicks a named button. Create an Answer before the
 * action that opens the dialog, and call seen afterwards to wait for it. The watchdog disposes of
 * forgotten dialogs so that a test fails instead of hanging.
 */
package com.pelvera.control.lightspeed;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;

import junit.framework.TestCase;

public class LightSpeedTest extends TestCase {

	Thread watchdog;

	protected void setUp() {
		watchdog = watchdog();
	}

	protected void tearDown() {
		watchdog.interrupt();
	}

	/**
	 * Closes every dialog still showing each 20 seconds, so that a broken job that opens a dialog
	 * nobody answers fails instead of hanging.
	 */
	static Thread watchdog() {
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						// The sleep comes first, so a dialog always gets at least 20 seconds to be
						// answered before it is closed.
						Thread.sleep(20000);
						// Disposal is posted to the event thread, because Swing windows must only
						// be changed there.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								Window[] w = Window.getWindows();
								for (int i = 0; i < w.length; i++)
									if (w[i] instanceof Dialog && w[i].isShowing())
										w[i].dispose();
							}
						});
					}
				}
				catch (InterruptedException e) {}
			}
		};
		// As a daemon thread, it cannot keep the JVM alive if a test never interrupts it.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Answers a modal dialog about to open, as AppFixture.answer does, and keeps the text it
	 * showed (labels, and strings its canvases draw); runs work on the event thread first.
	 */
	static class Answer extends Thread {
		String title, button;
		Runnable work;
		/**
		 * This stays null when no dialog with the title arrived. Otherwise it is set on the event
		 * thread before the button is clicked.
		 */
		String text = null;

		Answer(String title, String button, Runnable work) {
			this.title = title;
			this.button = button;
			this.work = work;
			// Starting in the constructor means the wait begins before the caller triggers the
			// dialog.
			start();
		}

		public void run() {
			try {
				final JDialog d = AppFixture.waitForDialog(title);
				if (d != null)
					AppFixture.onEdt(new Runnable() {
						public void run() {
							// The text is captured before the work runs and before the click, so
							// it shows the dialog as it first opened.
							text = texts(d);
							if (work != null)
								work.run();
							Vector buttons = AppFixture.find(d, AbstractButton.class);
							for (int i = 0; i < buttons.size(); i++) {
								AbstractButton b = (AbstractButton) buttons.elementAt(i);
								// The first button whose text matches is clicked. When none
								// matches, the dialog is disposed instead, so the answer thread
								// still ends.
								if (b.getText() != null && b.getText().equals(button)) {
									b.doClick();
									return;
								}
							}
							d.dispose();
						}
					});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** The text after the dialog is answered; null when it never showed. */
		String seen() throws Exception {
			// join waits until the dialog has been answered, so the returned text is final and
			// assertions made after seen see the effects of the chosen button.
			join();
			return text;
		}
	}

	/** The showing dialog with that title, for work done while it shows. */
	static JDialog showing(String title) {
		try {
			return AppFixture.waitForDialog(title);
		}
		catch (Exception e) {
			// Any failure while waiting is turned into null, so work run inside an Answer does not
			// have to handle checked exceptions.
			return null;
		}
	}

	static String texts(Component c) {
		final StringBuffer sb = new StringBuffer();
		// The labels come first, then any strings the canvases draw, each ending in a newline. A
		// label with null text adds "null", as StringBuffer does.
		Vector labels = AppFixture.find(c, JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			sb.append(((JLabel) labels.elementAt(i)).getText()).append('\n');
		Vector canvases = AppFixture.find(c, Canvas.class);
		for (int i = 0; i < canvases.size(); i++)
			((Canvas) canvases.elementAt(i)).paint(new DebugGraphics(
				new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()) {
				public void drawString(String s, int x, int y) {
					sb.append(s).append('\n');
				}
			});
		return sb.toString();
	}

	/** Chooses a menu item as a click on it does. */
	static void choose(final MenuItem item, final int modifiers) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				// Dispatching the ActionEvent straight to the item skips the menu UI. The
				// modifiers pass through unchanged, which is how the preferences test sends Shift.
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
					item.getActionCommand(), modifiers));
			}
		});
	}

	/** The item of the menu bar with that menu and item label. */
	static MenuItem item(LightSpeed app, String menu, String label) {
		for (int m = 0; m < app.getMenuBar().getMenuCount(); m++) {
			Menu mn = app.getMenuBar().getMenu(m);
			// The menu label is checked in the loop condition, so items are only compared inside
			// the named menu. The first match is returned, or null when nothing matches.
			for (int i = 0; mn.getLabel().equals(menu) && i < mn.getItemCount(); i++) {
				if (mn.getItem(i).getLabel().equals(label))
					return mn.getItem(i);
			}
		}
		return null;
	}

	/** The light-type tree of the Mapping task, where the focus is after a start. */
	static Component tree(LightSpeed app) {
		// This takes the first JTree under the Mapping task, and fails with an exception if there
		// is none.
		return (Component) AppFixture.find(app.mappingTask, JTree.class).elementAt(0);
	}

	/** Presses a key on a component, as when the component has the keyboard focus. */
	static void press(final Component c, final int modifiers, final int key) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				pressNow(c, modifiers, key);
			}
		});
	}

	static void pressNow(Component c, int modifiers, int key) {
		// Only KEY_PRESSED with CHAR_UNDEFINED is sent, with no typed or released event, which is
		// enough for handlers that listen for presses.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	public void testStartShowsTheThreeTasksWithTheirPlugIns() throws Exception {
		LightSpeed app = AppFixture.start();

		assertEquals(3, app.allTasks.length);
		assertEquals("Mapping", app.allTasks[0].getName());
		assertSame(app.allTasks[0], app.currTask);
		assertTrue(app.allTasks[0].isShowing());
		// There are 16 light types, the same count the renderer test expects from the light-type
		// tree.
		assertEquals(16, Light.lightLoader.getLightNames().size());
		assertEquals(4, app.getMenuBar().getMenuCount());
		assertTrue(app.taskButtons[2].isShowing());
		// the program's own theme, pale yellow
		assertEquals(new Color(255, 255, 200), app.getContentPane().getBackground());

		Vector labels = AppFixture.find(app.timelineTask, JLabel.class);
		int effects = 0;
		for (int i = 0; i < labels.size(); i++) {
			String text = ((JLabel) labels.elementAt(i)).getText();
			// Counting these three effect names among the Timeline's labels must give 3 in total.
			if ("Fixed Color".equals(text) || "Strobe".equals(text) || "Random Color".equals(text))
				effects++;
		}
		assertEquals(3, effects);
	}

	public void testTaskMenuTaskButtonsAndCtrlKeysSwitchTask() throws Exception {
		final LightSpeed app = AppFixture.start();
		final Component tree = tree(app);

		// Ctrl+2 moves to the Timeline and also moves the check mark in the task menu from the
		// first item to the second.
		press(tree, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_2);
		assertSame(app.timelineTask, app.currTask);
		assertTrue(app.taskMenuItems[1].getState());
		assertFalse(app.taskMenuItems[0].getState());

		AppFixture.onEdt(new Runnable() {
			public void run() {
				app.taskButtons[2].doClick();
			}
		});
		assertSame(app.iplayerTask, app.currTask);
		assertTrue(app.iplayerTask.isShowing());

		AppFixture.onEdt(new Runnable() {
			public void run() {
				// An ITEM_STATE_CHANGED event marked SELECTED is what a click on a checkbox menu
				// item delivers.
				app.taskMenuItems[0].dispatchEvent(new ItemEvent(app.taskMenuItems[0],
					ItemEvent.ITEM_STATE_CHANGED, app.taskMenuItems[0], ItemEvent.SELECTED));
			}
		});
		assertSame(app.mappingTask, app.currTask);

		press(tree, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_3);
		assertSame(app.iplayerTask, app.currTask);
		// without Ctrl, and in a dialog, the keys do nothing
		press(app.iplayerTask, 0, KeyEvent.VK_1);
		Answer prefs = new Answer("Edit Preferences", "Cancel", new Runnable() {
			public void run() {
				// This work already runs on the event thread inside Answer, so it calls pressNow
				// directly rather than press.
				pressNow(showing("Edit Preferences"), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_1);
			}
		});
		choose(app.prefsItem, 0);
		assertNotNull(prefs.seen());
		assertSame(app.iplayerTask, app.currTask);
	}

	public void testF1ListsTheHotKeys() throws Exception {
		LightSpeed app = AppFixture.start();

		Answer keys = new Answer("List of Hot Keys in ColorPlay", "OK", null);
		press(tree(app), 0, KeyEvent.VK_F1);
		assertTrue(keys.seen().indexOf("Switch to Timeline window") >= 0);
	}

	public void testPreferencesDialogOkCancelAndReset() throws Exception {
		final LightSpeed app = AppFixture.start();
		final JCheckBox[] toolTips = new JCheckBox[1];
		final String[] tabs = new String[1];
		Runnable untick = new Runnable() {
			public void run() {
				// The work records every tab title and clears the first checkbox on the first tab,
				// which the later assertions treat as the tool tip setting.
				JTabbedPane tabber = (JTabbedPane) AppFixture.find(showing("Edit Preferences"),
					JTabbedPane.class).elementAt(0);
				tabs[0] = "";
				for (int i = 0; i < tabber.getTabCount(); i++)
					tabs[0] += tabber.getTitleAt(i) + " ";
				toolTips[0] = (JCheckBox) AppFixture.find(tabber.getComponentAt(0),
					JCheckBox.class).elementAt(0);
				toolTips[0].setSelected(false);
			}
		};

		Answer dialog = new Answer("Edit Preferences", "Cancel", untick);
		choose(app.prefsItem, 0);
		assertEquals("General Mapping Timeline Download ", tabs[0]);
		// With Cancel, the cleared checkbox is discarded. A plain choice shows no "Debug level",
		// while choosing with Shift adds it.
		assertEquals(-1, dialog.seen().indexOf("Debug level"));
		assertTrue(app.toolTips);

		dialog = new Answer("Edit Preferences", "OK", untick);
		choose(app.prefsItem, ActionEvent.SHIFT_MASK);
		assertTrue(dialog.seen().indexOf("Debug level") >= 0);
		assertFalse(app.toolTips);
		assertFalse(ToolTipManager.sharedInstance().isEnabled());

		// The confirm Answer is waiting before Reset is clicked, so both threads wait at once for
		// different titles.
		Answer confirm = new Answer("Confirm Preference Reset", "OK", null);
		dialog = new Answer("Edit Preferences", "Reset", null);
		choose(app.prefsItem, 0);
		// Waiting for the preferences answer first ensures that Reset was clicked before the
		// confirm result is read.
		dialog.join();
		assertNotNull(confirm.seen());
		assertTrue(app.toolTips);
		assertTrue(ToolTipManager.sharedInstance().isEnabled());
	}

	public void testAboutShowsTheLibraryVersions() throws Exception {
		LightSpeed app = AppFixture.start();

		// The About dialog is dismissed by whichever button matches, or is disposed, and only its
		// text matters here.
		Answer about = new Answer("About ColorPlay", "", null);
		choose(item(app, "Help", "About ColorPlay..."), 0);
		String text = about.seen();
		assertTrue(text, text.indexOf("Version: " + LightSpeed.VERSION) >= 0);
		assertTrue(text, text.indexOf("DMX Library: 1.0.0") >= 0);
		assertTrue(text, text.indexOf("File Library: 1.0.0") >= 0);
	}

	public void testRegisterOnlineSaysItCannotOpenABrowserHere() throws Exception {
		LightSpeed app = AppFixture.start();

		Answer failed = new Answer("Failed online registration", "OK", null);
		choose(item(app, "Help", "Register Online..."), 0);
		assertTrue(failed.seen().indexOf("Please register by mail.") >= 0);
	}
}
