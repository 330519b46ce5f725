package com.pelvera.control;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main does, in the folder the build puts it together in, and helps
 * tests work its windows.
 */
public class AppFixture {

	/** Starts the program with no preferences file left by an earlier run. */
	public static LightSpeed start(String[] args) throws Exception {
		new File(LightSpeed.prefFileName).delete();
		return restart(args);
	}

	public static LightSpeed start() throws Exception {
		return start(new String[0]);
	}

	/** Starts the program again, keeping the preferences file. */
	public static LightSpeed restart(String[] args) throws Exception {
		LightSpeed.main(args);
		idle();
		return LightSpeed.theApp;
	}

	/** Waits until the event queue has handled what was put on it so far. */
	public static void idle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {}
		});
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Every component of that class inside the container, the container included. */
	public static Vector find(Component c, Class type) {
		Vector found = new Vector();
		if (type.isInstance(c))
			found.addElement(c);
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++)
				found.addAll(find(children[i], type));
		}
		return found;
	}

	/** Waits up to five seconds for a showing dialog with that title, or returns null. */
	public static JDialog waitForDialog(String title) throws Exception {
		for (int tries = 0; tries < 50; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()
					&& title.equals(((JDialog) windows[i]).getTitle())) {
					// A JOptionPane resets its value when its dialog's "shown" event is handled,
					// so a button pressed before that would be lost.
					if (!SwingUtilities.isEventDispatchThread()) {
						Thread.sleep(100);
						idle();
					}
					return (JDialog) windows[i];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Presses a button of a modal dialog that is about to open, from another thread, so that the
	 * call that opens it returns. Join the thread to know it was pressed.
	 */
	public static Thread answer(final String title, final String button) {
		Thread t = new Thread() {
			public void run() {
				try {
					final JDialog d = waitForDialog(title);
					if (d == null)
						return;
					onEdt(new Runnable() {
						public void run() {
							Vector buttons = find(d, AbstractButton.class);
							for (int i = 0; i < buttons.size(); i++) {
								AbstractButton b = (AbstractButton) buttons.elementAt(i);
								if (button.equals(b.getText())) {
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
		};
		t.start();
		return t;
	}
}
