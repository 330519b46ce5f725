package com.pelvera.control.timeline;

import com.pelvera.control.AppFixture;
import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.effect.Effect;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Opens a small show in the Timeline task and works it with mouse events and menu items. The show
 * has the lights L1 (DMX 0) and L2 (DMX 3), the group Front of both, and the timeline rows Front,
 * L1 and L2.
 */
public class TimelineFixture extends TestCase {

	protected LightSpeed app;
	protected TimelineTask task;
	protected TimelineView view;
	private Thread watchdog;
	/** Set by a dialog step that failed in its own thread. */
	protected Throwable stepFailure;

	/** Runs on the event thread with a dialog that has just opened. */
	public interface Step {
		void run(JDialog d) throws Exception;
	}

	/** Runs on the event thread, where the program walks and paints the show. */
	public interface Edt {
		void run() throws Exception;
	}

	protected static void edt(final Edt a) throws Exception {
		final Exception[] failed = new Exception[1];
		AppFixture.onEdt(new Runnable() {
			public void run() {
				try {
					a.run();
				}
				catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}

	/** The first six channels (lights L1 and L2) of the show's frame at a time, as played. */
	protected int[] frame(final long time) throws Exception {
		final int[] data = new int[6];
		edt(new Edt() {
			public void run() {
				DMXFrame f = new DMXFrame(512);
				app.theShow.computeDMX(time, app.theTLGroups.getGroupDMXAddresses(), f);
				System.arraycopy(f.getData(), 0, data, 0, 6);
			}
		});
		return data;
	}

	/** Starts the program on a show holding these effect lines and shows the Timeline task. */
	protected LightSpeed open(String[] effects) throws Exception {
		File f = File.createTempFile("timeline", ".show");
		f.deleteOnExit();
		PrintWriter pw = new PrintWriter(f);
		pw.println("colorplay_version = 1.8.4");
		pw.println("file_version = 1");
		pw.println("dmx_light_count = 2");
		pw.println("num_lights = 2");
		pw.println("com.pelvera.control.light.ColorBurst6Light \"L1\" 0 0 0 22 0.0 1.0 0");
		pw.println("com.pelvera.control.light.ColorBurst6Light \"L2\" 3 0 95 22 0.0 1.0 0");
		pw.println("num_groups = 3");
		pw.println("\"L1\" 0");
		pw.println("\"L2\" 0");
		pw.println("\"Front\" 2 \"L1\" \"L2\"");
		pw.println("timeline_groups = \"Front\" \"L1\" \"L2\"");
		pw.println("num_effects = " + effects.length);
		for (int i = 0; i < effects.length; i++)
			pw.println("com.pelvera.control.effect." + effects[i]);
		pw.println("iplayer_comment = \"\"");
		pw.close();
		app = AppFixture.start(new String[] { f.getPath() });
		// The same size on any screen, so the times the tests use lie inside the view.
		AppFixture.onEdt(new Runnable() {
			public void run() {
				app.setBounds(0, 0, 1600, 1000);
				app.validate();
			}
		});
		task = app.timelineTask;
		view = task.timelinePanel.getTimelineView();
		menu("Timeline Editor");
		return app;
	}

	/** Closes any dialog left open for 20 seconds, so that a test fails instead of hanging. */
	protected void setUp() throws Exception {
		watchdog = new Thread() {
			public void run() {
				Hashtable seconds = new Hashtable();
				while (true) {
					try {
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						return;
					}
					Window[] w = Window.getWindows();
					for (int i = 0; i < w.length; i++) {
						if (!(w[i] instanceof JDialog) || !w[i].isShowing())
							continue;
						final JDialog d = (JDialog) w[i];
						Integer n = (Integer) seconds.get(d);
						n = new Integer(n == null ? 1 : n.intValue() + 1);
						seconds.put(d, n);
						if (n.intValue() == 20) {
							stepFailure = new Exception("dialog left open: " + d.getTitle());
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									d.dispose();
								}
							});
						}
					}
				}
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
	}

	protected void tearDown() throws Exception {
		watchdog.interrupt();
		if (app != null)
			app.dispose();
		if (stepFailure != null)
			throw new Exception("dialog step failed", stepFailure);
	}

	/** The effect lines for a Fixed Color effect of the given colour. */
	protected static String fixed(long start, long dur, int row, String rgb) {
		return "FixedColorEffect \"Fixed Color\" " + start + " " + dur + " 0 " + row + " {" + rgb + " 0 0}";
	}

	protected static AbstractButton button(Component c, String text) {
		Vector v = AppFixture.find(c, AbstractButton.class);
		for (int i = 0; i < v.size(); i++)
			if (text.equals(((AbstractButton) v.elementAt(i)).getText()))
				return (AbstractButton) v.elementAt(i);
		return null;
	}

	protected static void click(final AbstractButton b) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** The middle of a timeline row at a show time, in view coordinates. */
	protected Point at(long time, int row) {
		Point p = view.getXYFromTimeGroup(time, row);
		p.y += 15;
		return p;
	}

	/** Stores the preferences as File > Quit does. */
	protected void storePrefs() throws Exception {
		Method m = LightSpeed.class.getDeclaredMethod("updatePreferences", new Class[0]);
		m.setAccessible(true);
		m.invoke(app, new Object[0]);
	}

	/** The effect under a show time on a row, or null. */
	protected Effect effectAt(final long time, final int row) throws Exception {
		final Effect[] found = new Effect[1];
		edt(new Edt() {
			public void run() {
				found[0] = view.findEffect(view.getTLLocation(at(time, row)));
			}
		});
		return found[0];
	}

	/** Drags a cell of the effects panel (an effect type or Clipboard) to a point of the view. */
	protected void dropCell(String name, Point to) throws Exception {
		Component cell = null;
		Vector cells = AppFixture.find(task.effectsPanel, EffectsPanel.EffectsListCell.class);
		for (int i = 0; i < cells.size(); i++)
			if (name.equals(((EffectsPanel.EffectsListCell) cells.elementAt(i)).getText()))
				cell = (Component) cells.elementAt(i);
		Point p = SwingUtilities.convertPoint(view, to, cell);
		mouse(cell, MouseEvent.MOUSE_PRESSED, new Point(5, 5), 0, 1);
		mouse(cell, MouseEvent.MOUSE_DRAGGED, p, 0, 0);
		mouse(cell, MouseEvent.MOUSE_RELEASED, p, 0, 1);
	}

	/** Presses a cell of a colour palette (SwatchBox, SwatchStrip), eight cells of 14 pixels a row. */
	protected static void pressCell(Component box, int idx) {
		box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK, idx % 8 * 14 + 7, idx / 8 * 14 + 7, 1, false, MouseEvent.BUTTON1));
	}

	/** The first component of exactly that class inside c. */
	protected static Component first(Component c, Class type) {
		Vector v = AppFixture.find(c, type);
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i).getClass() == type)
				return (Component) v.elementAt(i);
		return null;
	}

	protected void mouse(final Component c, final int id, final Point p, final int mods, final int clicks)
			throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
					mods | InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Press, drag and release in the view, or a click when from and to are the same. */
	protected void drag(Point from, Point to, int mods) throws Exception {
		mouse(view, MouseEvent.MOUSE_PRESSED, from, mods, 1);
		if (!from.equals(to))
			mouse(view, MouseEvent.MOUSE_DRAGGED, to, mods, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, to, mods, 1);
		if (from.equals(to))
			mouse(view, MouseEvent.MOUSE_CLICKED, to, mods, 1);
	}

	/** Chooses a menu item of the main window, which must be enabled. */
	protected void menu(String label) throws Exception {
		MenuBar bar = app.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			final MenuItem item = find(bar.getMenu(i), label);
			if (item != null) {
				assertTrue(label + " is enabled", item.isEnabled());
				AppFixture.onEdt(new Runnable() {
					public void run() {
						if (item instanceof CheckboxMenuItem)
							item.dispatchEvent(new ItemEvent((CheckboxMenuItem) item, ItemEvent.ITEM_STATE_CHANGED,
								item, ItemEvent.SELECTED));
						else
							item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
					}
				});
				return;
			}
		}
		fail("no menu item " + label);
	}

	private static MenuItem find(Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem item = m.getItem(i);
			if (item instanceof Menu) {
				MenuItem found = find((Menu) item, label);
				if (found != null)
					return found;
			}
			else if (label.equals(item.getLabel()))
				return item;
		}
		return null;
	}

	/**
	 * From another thread: waits for a modal dialog, runs the step with it on the event thread,
	 * then presses the button (none when null). Start it before the call that opens the dialog and
	 * join it after.
	 */
	protected Thread answer(final String title, final Step step, final String button) {
		Thread t = new Thread() {
			public void run() {
				try {
					final JDialog d = AppFixture.waitForDialog(title);
					assertNotNull("dialog " + title, d);
					AppFixture.onEdt(new Runnable() {
						public void run() {
							try {
								if (step != null)
									step.run(d);
								if (button != null)
									button(d, button).doClick();
							}
							catch (Throwable e) {
								stepFailure = e;
								d.dispose();
							}
						}
					});
				}
				catch (Throwable e) {
					stepFailure = e;
				}
			}
		};
		t.start();
		return t;
	}

	protected void join(Thread t) throws Exception {
		t.join(20000);
		AppFixture.idle();
		if (stepFailure != null)
			throw new Exception("dialog step failed", stepFailure);
	}
}
