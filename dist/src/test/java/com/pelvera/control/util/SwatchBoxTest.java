/*
 * Drives the colour picker end to end: helper threads wait for a modal dialog by title, press a
 * swatch cell with a synthetic mouse event and answer OK, while the test opens the dialog on the
 * event thread. One test checks that a picked colour reaches an effect's start colour, the other
 * that a palette cell changed in preferences survives storing and a restart.
 */
package com.pelvera.control.util;

import com.pelvera.control.AppFixture;
import com.pelvera.control.effect.Effect;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

public class SwatchBoxTest extends TestCase {

	/** Presses the mouse on a swatch cell, later, on the event thread. */
	static void pressCell(final SwatchBox box, final int index) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Cells sit in 8 columns on a 14-pixel pitch and +5 lands inside one; index 18
				// gives x = 2*14+5 = 33, y = 33.
				int x = (index % 8) * 14 + 5, y = (index / 8) * 14 + 5;
				box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, x, y, 1, false));
			}
		});
	}

	/** Picks a standard cell in the colour picker about to open, and presses OK. */
	static Thread pickCell(final int index) {
		Thread t = new Thread() {
			public void run() {
				try {
					JDialog d = AppFixture.waitForDialog("Pick a color");
					pressCell((SwatchBox) AppFixture.find(d, SwatchBox.class).elementAt(0), index);
					AppFixture.idle();
					AppFixture.answer("Pick a color", "OK").join();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	public void testColourPickedFromTheSwatchBoxReachesTheEffect() throws Exception {
		AppFixture.start();
		final Effect effect = (Effect) Class.forName("com.pelvera.control.effect.FixedColorEffect").newInstance();
		final ColorInput input = (ColorInput) AppFixture.find(effect.getPropPanel(), ColorInput.class).elementAt(0);

		// The picker thread starts first because the press opens a modal dialog that must be
		// answered from another thread.
		Thread picker = pickCell(6);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				input.dispatchEvent(new MouseEvent(input, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
		picker.join();

		assertEquals(Color.red, effect.getStartColor());
		assertEquals(Color.red, new SwatchStrip().getCell(0));
	}

	public void testCustomPaletteSurvivesPreferencesOkAndARestart() throws Exception {
		final LightSpeed app = AppFixture.start();

		Thread prefs = new Thread() {
			public void run() {
				try {
					JDialog d = AppFixture.waitForDialog("Edit Preferences");
					Thread picker = pickCell(18);
					// Pressing palette cell 2 opens the picker, which sets that cell to the colour
					// of standard cell 18.
					pressCell((SwatchBox) AppFixture.find(d, SwatchBox.class).elementAt(0), 2);
					picker.join();
					AppFixture.answer("Edit Preferences", "OK").join();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		prefs.start();
		AppFixture.onEdt(new Runnable() {
			public void run() {
				app.doPrefsDialog(false);
			}
		});
		prefs.join();
		assertEquals(Color.blue, SwatchBox.getCellColor(2));

		app.timelineTask.updatePreferences(app.appPrefs);
		app.appPrefs.store();
		// Clearing the in-memory palette first means the last assert passes only if the restart
		// reloads the stored colour.
		SwatchBox.resetCellColors();
		AppFixture.restart(new String[0]);
		assertEquals(Color.blue, SwatchBox.getCellColor(2));
	}
}
