/*
 * Tests the Timeline task through TimelineFixture. Each test opens a small show from its own
 * effect lines, then drags effect cells, clicks and drags in the view, chooses menu items and
 * answers modal dialogs from a helper thread. It checks the effects' start, duration, row, colour
 * and count. Times are in milliseconds, and at(time, row) turns them into points in the view. A
 * dialog answer is started before the action that opens the dialog and joined after it, so a
 * failure inside the step fails the test.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.AppFixture;
import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.EffectLoader;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.IntegerInput;
import com.pelvera.control.util.SwatchBox;
import com.pelvera.control.util.SwatchStrip;
import com.pelvera.control.util.TimeInput;

import com.pelvera.control.util.JMultiLineToolTip;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class TimelineTest extends TimelineFixture {

	/**
	 * One red Fixed Color effect on row 0 (Front), from 1000 ms for 2000 ms.
	 */
	private static final String[] RED_ON_FRONT = { fixed(1000, 2000, 0, "255 0 0") };

	/** Job 25: an effect type and the clipboard are dragged from the effects panel onto rows. */
	public void testDragEffectTypeOrClipboardOntoGroupRow() throws Exception {
		open(RED_ON_FRONT);
		// A dropped type becomes a 1000 ms effect centred on the drop point: dropped at 5000 it
		// starts at 4500, and it is selected.
		dropCell("Fixed Color", at(5000, 1));
		Effect e = effectAt(5000, 1);
		assertEquals("com.pelvera.control.effect.FixedColorEffect", e.getClass().getName());
		assertEquals(4500, e.getStartTime());
		assertEquals(1000, e.getDuration());
		assertTrue(e.isSelected());
		// a drop where it does not fit adds nothing
		dropCell("Strobe", at(2000, 0));
		assertEquals(2, app.theShow.getNumEffects());

		// A press and release at one point select the red effect. The clipboard cell then drops a
		// 2000 ms copy centred on 8000, which starts at 7000.
		drag(at(1500, 0), at(1500, 0), 0);
		menu("Copy");
		dropCell("Clipboard", at(8000, 2));
		e = effectAt(8000, 2);
		assertEquals(7000, e.getStartTime());
		assertEquals(2000, e.getDuration());
		assertEquals(Color.red, e.getStartColor());
		assertEquals(3, app.theShow.getNumEffects());

		// reading an effect's icon gives the jar file back
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			new EffectLoader().getIcon("Effects.jar", "Icons/FixedColor.gif");
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	/** Job 26: click selects, dragging the body moves, the grow bar grows, also across rows. */
	public void testSelectMoveGrowAndGrowAcrossRows() throws Exception {
		open(RED_ON_FRONT);
		Effect e = effectAt(1500, 0);
		drag(at(1500, 0), at(1500, 0), 0);
		assertTrue(e.isSelected());
		// The position text shows the start and duration in seconds.
		assertEquals("S:1.000 D:2.000", task.timelinePanel.timelineBody.botControl.positionText.getText());

		// Dragging the body moves the effect by +2000 ms and down one row, to start 3000 on row 1.
		drag(at(1500, 0), at(3500, 1), 0);
		assertEquals(3000, e.getStartTime());
		assertEquals(1, e.getGroupRow());

		// Now the effect ends at 5000, so 4970 grabs its grow bar; dragging +1000 makes the
		// duration 3000 while the start stays.
		drag(at(4970, 1), at(5970, 1), 0);
		assertEquals(3000, e.getStartTime());
		assertEquals(3000, e.getDuration());

		// Dragging the grow bar down to row 2 adds a copy with the same span on that row instead
		// of moving the effect, so the show holds two effects.
		drag(at(5970, 1), at(5970, 2), 0);
		Effect copy = effectAt(4000, 2);
		assertEquals(3000, copy.getStartTime());
		assertEquals(3000, copy.getDuration());
		assertEquals(Color.red, copy.getStartColor());
		assertEquals(2, app.theShow.getNumEffects());
	}

	/** Job 27: a double click opens the edit dialog for type, start and duration. */
	public void testDoubleClickEditsTypeStartAndDuration() throws Exception {
		open(RED_ON_FRONT);
		Point p = at(1500, 0);
		drag(p, p, 0);
		// The edit dialog is modal and blocks the event thread, so the answer thread must be
		// running before the double click.
		Thread t = answer("Edit effect parameters", new Step() {
			public void run(JDialog d) {
				((JComboBox) AppFixture.find(d, JComboBox.class).elementAt(0)).setSelectedItem("Strobe");
				Vector times = AppFixture.find(d, TimeInput.class);
				((TimeInput) times.elementAt(0)).setText("4");
				((TimeInput) times.elementAt(1)).setText("1.5");
			}
		}, "OK");
		// Press, release and click all carry click count 2, which makes a double click.
		mouse(view, MouseEvent.MOUSE_PRESSED, p, 0, 2);
		mouse(view, MouseEvent.MOUSE_RELEASED, p, 0, 2);
		mouse(view, MouseEvent.MOUSE_CLICKED, p, 0, 2);
		join(t);
		// The edit replaces the effect in place: nothing is left at 1500, a Strobe now runs from
		// 4000 for 1500 ms, and the count is still one.
		assertNull(effectAt(1500, 0));
		Effect e = effectAt(4500, 0);
		assertEquals("Strobe", e.getName());
		assertEquals(4000, e.getStartTime());
		assertEquals(1500, e.getDuration());
		assertTrue(e.isSelected());
		assertEquals(1, app.theShow.getNumEffects());
	}

	/** Job 28: the properties panel edits the effect's own parameters and colours. */
	public void testPropertiesPanelParamsAndColourPicker() throws Exception {
		open(RED_ON_FRONT);
		dropCell("Strobe", at(5000, 1));
		final Effect strobe = effectAt(5000, 1);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				((IntegerInput) AppFixture.find(task.propertiesPanel, IntegerInput.class).elementAt(0)).setText("3");
				((TimeInput) AppFixture.find(task.propertiesPanel, TimeInput.class).elementAt(0)).setText("0.5");
			}
		});
		assertEquals(3, strobe.getPriority());
		assertTrue(strobe.outputState(), strobe.outputState().indexOf(" 3 1 500 100 0 ") > 0);

		drag(at(1500, 0), at(1500, 0), 0);
		Effect fixed = effectAt(1500, 0);
		// first() needs the exact class, so it skips any ColorInput subclasses.
		ColorInput pick = (ColorInput) first(task.propertiesPanel, ColorInput.class);
		Thread t = answer("Pick a color", new Step() {
			public void run(JDialog d) {
				// pressCell puts index 18 at column 2, row 2, pressed at 2×14+7 = 35 on both axes;
				// that cell gives blue.
				pressCell(first(d, SwatchBox.class), 18);
			}
		}, "OK");
		mouse(pick, MouseEvent.MOUSE_PRESSED, new Point(5, 5), 0, 1);
		join(t);
		assertEquals(Color.blue, fixed.getStartColor());

		// the custom palette follows the standard colours; the strip holds the recent ones
		SwatchBox.setCellColor(0, new Color(10, 20, 30));
		t = answer("Pick a color", new Step() {
			public void run(JDialog d) {
				Vector rgb = AppFixture.find(d, IntegerInput.class);
				pressCell(first(d, SwatchBox.class), 24);
				assertEquals("10", ((IntegerInput) rgb.elementAt(0)).getText());
				pressCell(first(d, SwatchStrip.class), 0);
				assertEquals("0", ((IntegerInput) rgb.elementAt(0)).getText());
				assertEquals("255", ((IntegerInput) rgb.elementAt(2)).getText());
			}
		}, "OK");
		mouse(pick, MouseEvent.MOUSE_PRESSED, new Point(5, 5), 0, 1);
		join(t);
		assertEquals(Color.blue, fixed.getStartColor());

		// Add Color opens the picker, and OK there adds a second colour input to the panel.
		dropCell("Custom Rainbow", at(5000, 2));
		t = answer("Pick a color", null, "OK");
		click(button(task.propertiesPanel, "Add Color"));
		join(t);
		assertEquals(2, AppFixture.find(task.propertiesPanel, ColorInput.class).size());
	}

	/** Job 29: the Edit menu commands on the timeline. */
	public void testEditMenuCommands() throws Exception {
		// Red and green on row 0 at 1000 and 3000; blue on row 1 at 1000; each lasts 1000 ms.
		open(new String[] { fixed(1000, 1000, 0, "255 0 0"), fixed(3000, 1000, 0, "0 255 0"),
			fixed(1000, 1000, 1, "0 0 255") });
		menu("All");
		assertEquals(3, view.selectedEffects.size());
		// A click on the empty row 2 before clicking the red effect leaves only red selected, so
		// Right of Selection yields red plus green.
		drag(at(500, 2), at(500, 2), 0);
		drag(at(1500, 0), at(1500, 0), 0);
		menu("Right of Selection");
		assertEquals(2, view.selectedEffects.size());
		assertTrue(effectAt(3500, 0).isSelected());

		// After 2 s, only the green effect, starting at 3000, counts as after the time.
		Thread t = answer("Select all effects", new Step() {
			public void run(JDialog d) {
				((TimeInput) AppFixture.find(d, TimeInput.class).elementAt(0)).setText("2");
			}
		}, "OK");
		menu("All After Time...");
		join(t);
		assertEquals(1, view.selectedEffects.size());
		assertTrue(effectAt(3500, 0).isSelected());

		menu("Copy");
		menu("Paste");
		// A paste is placed by the next press: the 1000 ms green copy is centred on 6000, so it
		// starts at 5500.
		mouse(view, MouseEvent.MOUSE_PRESSED, at(6000, 2), 0, 1);
		Effect pasted = effectAt(6000, 2);
		assertEquals(5500, pasted.getStartTime());
		assertEquals(Color.green, pasted.getStartColor());
		assertTrue(pasted.isSelected());
		menu("Cut");
		assertNull(effectAt(6000, 2));
		menu("Paste");
		// The cut effect pasted again at 8000 on row 1 starts at 7500. That makes four effects:
		// the three first ones plus this one.
		mouse(view, MouseEvent.MOUSE_PRESSED, at(8000, 1), 0, 1);
		assertEquals(7500, effectAt(8000, 1).getStartTime());
		assertEquals(4, app.theShow.getNumEffects());

		// two copies, a second apart by default
		drag(at(1500, 1), at(1500, 1), 0);
		t = answer("Duplicate effects", new Step() {
			public void run(JDialog d) {
				((IntegerInput) AppFixture.find(d, IntegerInput.class).elementAt(0)).setText("2");
			}
		}, "OK");
		menu("Duplicate...");
		join(t);
		assertEquals(6, app.theShow.getNumEffects());
		assertEquals(2000, effectAt(2500, 1).getStartTime());
		assertEquals(Color.blue, effectAt(3500, 1).getStartColor());
		drag(at(2500, 1), at(2500, 1), 0);
		menu("Clear");
		assertNull(effectAt(2500, 1));
		assertEquals(5, app.theShow.getNumEffects());
	}

	/** Job 30: the timeline rows dialog and the row tool tip with the group's structure. */
	public void testGroupRowsDialogAndRowToolTip() throws Exception {
		open(new String[] { fixed(1000, 1000, 1, "255 0 0") });
		final TLGroupColumn.GroupBar bar = task.timelinePanel.groupColumn.gbar;
		// On y 15 the tool tip gives the Front row's group with its members indented below it; at
		// y 105 there is none.
		assertEquals("<Front>\n  L1\n  L2", bar.getToolTipText(new MouseEvent(bar, MouseEvent.MOUSE_MOVED, 0, 0, 10, 15, 0, false)));
		assertNull(bar.getToolTipText(new MouseEvent(bar, MouseEvent.MOUSE_MOVED, 0, 0, 10, 105, 0, false)));
		assertTrue(bar.createToolTip() instanceof JMultiLineToolTip);
		// each paint records the rows it draws afresh
		final int[] cells = new int[2];
		// The bar is painted twice into a throwaway image, and both paints must leave the same
		// number of recorded cells.
		final Graphics g = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics();
		for (int i = 0; i < 2; i++) {
			final int paint = i;
			AppFixture.onEdt(new Runnable() {
				public void run() {
					bar.paint(g);
					cells[paint] = bar.GroupCells.size();
				}
			});
		}
		assertEquals(cells[0], cells[1]);

		Effect e = effectAt(1500, 1);
		// A double click at y 45 on the bar opens the rows dialog with row 1 selected.
		Thread t = answer("Timeline Groups", new Step() {
			public void run(JDialog d) {
				TLGroupDialog g = (TLGroupDialog) d;
				assertEquals(1, g.groupList.getSelectedIndex());
				assertFalse(g.removeButton.isEnabled());
				g.dupButton.doClick();
				g.downButton.doClick();
				g.groupList.setSelectedIndex(1);
				g.removeButton.doClick();
			}
		}, "Done");
		mouse(bar, MouseEvent.MOUSE_CLICKED, new Point(10, 45), 0, 2);
		join(t);
		// After the dialog's duplicate, down and remove steps, the rows are Front, L2, L1. The
		// effect that sat on L1 follows it to row 2, and the row list is marked changed.
		assertEquals(3, app.theTLGroups.size());
		assertEquals("L2", app.theTLGroups.getName(1));
		assertEquals("L1", app.theTLGroups.getName(2));
		assertEquals(2, e.getGroupRow());
		assertTrue(app.theTLGroups.isDirty());
	}

	/** Job 31: zoom buttons, snap grid dialog, scrolling and the time ruler. */
	public void testZoomSnapGridScrollingAndRuler() throws Exception {
		// The blue effect at 20000 ms makes the show long enough to scroll to 3500.
		open(new String[] { fixed(1000, 2000, 0, "255 0 0"), fixed(20000, 1000, 2, "0 0 255") });
		final TimelinePanel tp = task.timelinePanel;
		assertEquals(0, firstMajorTick());
		AppFixture.onEdt(new Runnable() {
			public void run() {
				tp.timelineBody.botControl.hsb.setValue(3500);
			}
		});
		assertEquals(3500, tp.getStartTime());
		// From 3500 the next whole second is 500 ms away and lies at 50 pixels, which means 10 ms
		// per pixel at the start zoom.
		assertEquals(50, firstMajorTick());
		key(KeyEvent.VK_RIGHT);
		assertTrue(tp.getStartTime() > 3500);
		key(KeyEvent.VK_HOME);
		assertEquals(0, tp.getStartTime());

		TLGroupColumn.GroupFoot foot = tp.groupColumn.gfoot;
		click(foot.zInButton);
		// Zooming in gives 4 ms per pixel; two zoom-outs after that give 25.
		assertEquals(4, tp.getMsecsPerPixel());
		click(foot.zOutButton);
		click(foot.zOutButton);
		assertEquals(25, tp.getMsecsPerPixel());

		Thread t = answer("Change snap grid", new Step() {
			public void run(JDialog d) {
				((TimeInput) AppFixture.find(d, TimeInput.class).elementAt(0)).setText("0.5");
			}
		}, "OK");
		click(foot.gridButton);
		join(t);
		assertEquals(500, tp.getSnapGrid());
		// The drag moves the effect by +1200 ms to 2200, which the 500 ms grid snaps to 2000.
		drag(at(1500, 0), at(2700, 0), 0);
		assertEquals(2000, effectAt(2500, 0).getStartTime());
	}

	/**
	 * Sends only a key press, straight to the view.
	 */
	private void key(final int code) throws Exception {
		AppFixture.onEdt(new Runnable() {
			public void run() {
				view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	/** Where the ruler draws its first whole-second tick, from its inner left edge. */
	private int firstMajorTick() throws Exception {
		// Paints the ruler into an image and scans the row 20 pixels above its bottom for the
		// first pixel whose 24-bit colour is black. Returns that x less the left inset, or -1 if
		// there is none.
		final TLTopControl ruler = task.timelinePanel.timelineBody.topControl;
		final BufferedImage img = new BufferedImage(ruler.getSize().width, ruler.getSize().height, BufferedImage.TYPE_INT_RGB);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				Graphics g = img.getGraphics();
				ruler.paint(g);
				g.dispose();
			}
		});
		for (int x = 0; x < img.getWidth(); x++)
			if ((img.getRGB(x, img.getHeight() - 20) & 0xffffff) == 0)
				return x - ruler.getInsets().left;
		return -1;
	}

	/** Job 32: Edit > Undo and Redo of an add and a move. */
	public void testUndoRedo() throws Exception {
		open(RED_ON_FRONT);
		dropCell("Fixed Color", at(5000, 1));
		// Undo and redo keep working on the same Effect object, so e still shows the restored
		// start after each step.
		menu("Undo Add");
		assertNull(effectAt(5000, 1));
		menu("Redo Add");
		assertNotNull(effectAt(5000, 1));
		drag(at(1500, 0), at(2500, 0), 0);
		Effect e = effectAt(2500, 0);
		assertEquals(2000, e.getStartTime());
		menu("Undo Move");
		assertEquals(1000, e.getStartTime());
		menu("Redo Move");
		assertEquals(2000, e.getStartTime());
		assertEquals(2, app.theShow.getNumEffects());
	}

	/**
	 * Job 33: the Timeline tab of Edit > Preferences, kept across a restart (the custom palette
	 * there is in util/SwatchBoxTest).
	 */
	public void testTimelinePreferencesKeptAcrossRestart() throws Exception {
		open(RED_ON_FRONT);
		Thread t = answer("Edit Preferences", new Step() {
			public void run(JDialog d) {
				TimelinePrefsPanel p = (TimelinePrefsPanel) first(d, TimelinePrefsPanel.class);
				// Three undo levels, a 0.25 s grid stored as 250 ms, snapping off, and minutes as
				// the unit (selection 0).
				p.undoLevelsInput.setText("3");
				p.snapInput.setText("0.25");
				p.doSnapCheck.setSelected(false);
				p.mins.doClick();
			}
		}, "OK");
		menu("Preferences...");
		join(t);
		// The first pass checks the values straight after OK. Each pass then stores the
		// preferences and starts the program again, so the second pass checks what was read back.
		for (int i = 0; i < 2; i++) {
			assertEquals(3, task.undoLevels);
			assertEquals(250, task.timelinePanel.getSnapGrid());
			assertFalse(task.timelinePanel.isSnapping());
			assertEquals(0, task.unitSelection);
			storePrefs();
			app.dispose();
			app = AppFixture.restart(new String[0]);
			task = app.timelineTask;
		}
	}

	/** After a click that selects an effect, its grow bar resizes it. */
	public void testGrowRightAfterClickResizes() throws Exception {
		open(RED_ON_FRONT);
		drag(at(1500, 0), at(1500, 0), 0);
		// The effect now ends at 3000, so 2970 is on its grow bar; +1000 gives a duration of 3000
		// with the start unchanged.
		drag(at(2970, 0), at(3970, 0), 0);
		Effect e = effectAt(1500, 0);
		assertEquals(1000, e.getStartTime());
		assertEquals(3000, e.getDuration());
	}

	/** Selected effects grown together each get their own snapped end. */
	public void testGrowSeveralSelectedKeepsEachOwnStart() throws Exception {
		// Green runs from 1050 to 2050 on row 1 and blue from 1500 to 2500 on row 2.
		open(new String[] { fixed(1050, 1000, 1, "0 255 0"), fixed(1500, 1000, 2, "0 0 255") });
		Effect green = effectAt(1500, 1);
		Effect blue = effectAt(2000, 2);
		drag(at(1500, 1), at(1500, 1), 0);
		drag(at(2000, 2), at(2000, 2), InputEvent.SHIFT_DOWN_MASK);
		// Both are grown by +500 from green's bar at 2020. Green's raw end of 2550 comes to 2600
		// and blue's to 3000, so each end is snapped on its own.
		drag(at(2020, 1), at(2520, 1), 0);
		assertEquals(2600, green.getStartTime() + green.getDuration());
		assertEquals(3000, blue.getStartTime() + blue.getDuration());
	}

	/** Drops, pastes and moves onto a row below the last group are refused. */
	public void testNoEffectOnRowWithoutGroup() throws Exception {
		open(RED_ON_FRONT);
		// Row 3 lies below the three groups: the drop, the move and the paste there all leave the
		// show unchanged.
		dropCell("Fixed Color", at(5000, 3));
		assertEquals(1, app.theShow.getNumEffects());
		drag(at(1500, 0), at(1500, 3), 0);
		assertEquals(0, effectAt(1500, 0).getGroupRow());
		menu("Copy");
		menu("Paste");
		mouse(view, MouseEvent.MOUSE_PRESSED, at(6000, 3), 0, 1);
		assertEquals(1, app.theShow.getNumEffects());
	}

	/** Cancel in the colour picker leaves the Transparent flag as it was. */
	public void testCancelledPickKeepsTransparentFlag() throws Exception {
		// A Strobe on row 0 from 1000 for 2000 ms, with two colours.
		open(new String[] { "StrobeEffect \"Strobe\" 1000 2000 0 0 1000 100 0 {0 0 0 0 0} {255 255 255 0 0}" });
		drag(at(1500, 0), at(1500, 0), 0);
		Thread t = answer("Pick a color", new Step() {
			public void run(JDialog d) {
				button(d, "Transparent").doClick();
			}
		}, "Cancel");
		mouse(first(task.propertiesPanel, ColorInput.class), MouseEvent.MOUSE_PRESSED, new Point(5, 5), 0, 1);
		join(t);
		// After Transparent and then Cancel, the first channel of the played frame at 1050 ms must
		// still be 255.
		assertEquals(255, frame(1050)[0]);
	}

	/** A white custom palette cell is kept at the next start. */
	public void testWhiteCustomCellKeptAtRestart() throws Exception {
		open(RED_ON_FRONT);
		// The palette is stored, then cell 0 is changed in memory before the restart. Reading back
		// white proves the restart loads the stored white, not the blue still in memory.
		SwatchBox.setCellColor(0, Color.white);
		SwatchBox.setCellColor(1, Color.green);
		storePrefs();
		app.dispose();
		SwatchBox.setCellColor(0, Color.blue);
		app = AppFixture.restart(new String[0]);
		assertEquals(Color.white, SwatchBox.getCellColor(0));
		assertEquals(Color.green, SwatchBox.getCellColor(1));
	}
}
