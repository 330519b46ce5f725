package com.pelvera.control.mapping;

import com.pelvera.control.AppFixture;
import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.Assert;

/**
 * Works the Mapping task as a user does: mouse events on the map and trees, menu items, buttons
 * and the fields of dialogs. Each action is posted to the event thread and waited for, until it
 * ends or opens a modal dialog, which the test then answers.
 */
public class MapFixture {

	public static void later(Runnable r) throws Exception {
		SwingUtilities.invokeLater(r);
		AppFixture.idle();
	}

	/** Sends one mouse event to the component. */
	public static void mouse(final Component c, final int id, final int x, final int y, final int mods,
		final int clicks) throws Exception {
		later(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false,
					MouseEvent.BUTTON1));
			}
		});
	}

	/** Presses, drags and releases from one map point to another, on c (a light or the map). */
	public static void drag(Component c, int x1, int y1, int x2, int y2, int mods) throws Exception {
		Component map = LightSpeed.theApp.mappingTask.mapPanel.panel;
		Point p = SwingUtilities.convertPoint(map, x1, y1, c);
		mouse(c, MouseEvent.MOUSE_PRESSED, p.x, p.y, mods | MouseEvent.BUTTON1_DOWN_MASK, 1);
		p = SwingUtilities.convertPoint(map, x2, y2, c);
		mouse(c, MouseEvent.MOUSE_DRAGGED, p.x, p.y, mods | MouseEvent.BUTTON1_DOWN_MASK, 0);
		p = SwingUtilities.convertPoint(map, x2, y2, c);
		mouse(c, MouseEvent.MOUSE_RELEASED, p.x, p.y, mods, 1);
	}

	public static void click(Component c, int mods) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, 10, 10, mods | MouseEvent.BUTTON1_DOWN_MASK, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, 10, 10, mods, 1);
	}

	/** Row of the node with that label, expanding the tree as it goes, or -1. */
	public static int row(JTree tree, String label) {
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
			if (tree.getPathForRow(i).getLastPathComponent().toString().equals(label))
				return i;
		}
		return -1;
	}

	/** Presses on a tree row, with that click count. */
	public static void pressRow(final JTree tree, final String label, int clicks) throws Exception {
		final Rectangle[] r = new Rectangle[1];
		AppFixture.onEdt(new Runnable() {
			public void run() {
				r[0] = tree.getRowBounds(row(tree, label));
			}
		});
		mouse(tree, MouseEvent.MOUSE_PRESSED, r[0].x + 5, r[0].y + 5, MouseEvent.BUTTON1_DOWN_MASK, clicks);
	}

	/** Drags a light type from the light-type tree and drops it with its centre at x,y on the map. */
	public static Light drop(String type, int x, int y) throws Exception {
		MappingTask task = LightSpeed.theApp.mappingTask;
		JTree tree = (JTree) AppFixture.find(task.lightPanel, JTree.class).elementAt(0);
		pressRow(tree, type, 1);
		Point p = SwingUtilities.convertPoint(task.mapPanel.panel, x, y, tree);
		mouse(tree, MouseEvent.MOUSE_DRAGGED, p.x, p.y, MouseEvent.BUTTON1_DOWN_MASK, 0);
		mouse(task.mapPanel.panel, MouseEvent.MOUSE_ENTERED, x, y, MouseEvent.BUTTON1_DOWN_MASK, 0);
		mouse(tree, MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, 1);
		return ((Group) LightSpeed.theApp.theGroups.lastElement()).getLight();
	}

	public static Light light(String name) {
		Group g = LightSpeed.theApp.theGroups.findGroup(name);
		return g == null ? null : g.getLight();
	}

	/** Chooses an enabled menu item by its label. */
	public static void menu(String label) throws Exception {
		MenuBar mb = LightSpeed.theApp.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			final MenuItem item = find(mb.getMenu(i), label);
			if (item != null) {
				Assert.assertTrue(label + " is enabled", item.isEnabled());
				later(new Runnable() {
					public void run() {
						item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
					}
				});
				return;
			}
		}
		Assert.fail("no menu item " + label);
	}

	static MenuItem find(Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem item = m.getItem(i);
			if (item instanceof Menu) {
				item = find((Menu) item, label);
				if (item != null)
					return item;
			}
			else if (item.getLabel().equals(label))
				return item;
		}
		return null;
	}

	/** Clicks the enabled button with that text inside c. */
	public static void press(final Container c, final String text) throws Exception {
		final Vector buttons = AppFixture.find(c, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton b = (AbstractButton) buttons.elementAt(i);
			if (text.equals(b.getText())) {
				press(b);
				return;
			}
		}
		Assert.fail("no button " + text);
	}

	/** Closes dialogs a failed test left open, so the next test does not find them. */
	public static void closeDialogs() throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				Window[] w = Window.getWindows();
				for (int i = 0; i < w.length; i++)
					if (w[i] instanceof JDialog && w[i].isShowing())
						w[i].dispose();
			}
		});
	}

	/** Clicks an enabled button that shows only an icon. */
	public static void press(final AbstractButton b) throws Exception {
		Assert.assertTrue(b.isEnabled());
		later(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static JDialog dialog(String title) throws Exception {
		JDialog d = AppFixture.waitForDialog(title);
		Assert.assertNotNull("dialog " + title, d);
		return d;
	}

	/** Types into the index-th text field of the dialog. */
	public static void type(JDialog d, int index, String text) throws Exception {
		type((JTextComponent) AppFixture.find(d, JTextComponent.class).elementAt(index), text);
	}

	public static void type(final JTextComponent field, final String text) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Writes a show file in the working directory and returns its path. */
	public static String showFile(String name, String[] lines) throws Exception {
		File f = new File(name);
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < lines.length; i++)
			w.write(lines[i] + "\n");
		w.close();
		return f.getPath();
	}
}
