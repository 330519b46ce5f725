/*
 * Tests the Mapping task end to end through MapFixture. Each test starts the program in setUp and
 * places lights by dragging types from the light-type tree. It then drives selection, dialogs,
 * menus and undo with events posted to the event thread, and checks the lights' names, DMX
 * addresses, positions and counts. tearDown disposes any dialog a failed assertion left showing,
 * so the next test's dialog lookups find only their own. A few tests start the program again on a
 * show file written to the working directory, or on stored preferences.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import junit.framework.TestCase;

public class MappingTaskTest extends TestCase {

	/**
	 * Reassigned by tests that start the program again, so the assertions that follow read the new
	 * instance.
	 */
	LightSpeed app;
	MappingTask task;

	protected void setUp() throws Exception {
		app = AppFixture.start();
		task = app.mappingTask;
	}

	protected void tearDown() throws Exception {
		MapFixture.closeDialogs();
	}

	/**
	 * Reads the selection of whichever map panel is active, fetched anew on each call so each
	 * assertion sees the state after the last posted event.
	 */
	Vector selected() {
		return task.mapPanel.getActivePanel().getSelectedLights();
	}

	/**
	 * The light-type tree must hold three categories under its root, with C30 filed under
	 * C-Series; row() expands each row as it scans, so a leaf inside a collapsed category is still
	 * found.
	 */
	public void testDraggingALightTypeOntoTheMapPlacesANamedAddressedLight() throws Exception {
		JTree tree = (JTree) AppFixture.find(task.lightPanel, JTree.class).elementAt(0);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		assertEquals(3, root.getChildCount());
		assertEquals("C-Series", tree.getPathForRow(MapFixture.row(tree, "C30")).getParentPath()
			.getLastPathComponent().toString());

		// The first C30 takes DMX 0, and the MR placed after it takes 3, the next address the
		// program hands out.
		Light a = MapFixture.drop("C30", 100, 100);
		Light b = MapFixture.drop("MR", 300, 110);
		assertEquals("C30 - 1", a.getLightName());
		assertEquals(0, a.getDMXAddr());
		assertEquals(new Point(100, 100), a.getCenterLightPosition());
		// A placed light becomes a child component of the map panel itself.
		assertSame(task.mapPanel.panel, a.getParent());
		assertEquals("MR - 1", b.getLightName());
		assertEquals(3, b.getDMXAddr());
		// The MR was dropped at y 110 but its centre is expected at y 100, so the drop point is
		// snapped, while 100,100 and 300 already lie on the grid.
		assertEquals(new Point(300, 100), b.getCenterLightPosition());
		assertEquals(2, task.mapPanel.GetLightCount());
	}

	public void testClickShiftRubberBandMoveAndCtrlDragPan() throws Exception {
		Light a = MapFixture.drop("C30", 100, 100);
		Light b = MapFixture.drop("C30", 200, 100);
		Light c = MapFixture.drop("C30", 300, 300);
		MapFixture.drop("C30", 2000, 2000);

		// A plain click selects a; the shift-click that follows adds b instead of replacing a.
		MapFixture.click(a, 0);
		MapFixture.click(b, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, selected().size());
		assertTrue(selected().contains(a) && selected().contains(b));
		// A drag that starts on the empty map draws a band from 260,260 to 340,340. Only c at
		// 300,300 lies inside it, and the band replaces the earlier two-light selection.
		MapFixture.drag(task.mapPanel.panel, 260, 260, 340, 340, 0);
		assertEquals(1, selected().size());
		assertSame(c, selected().elementAt(0));

		// Dragging the light itself moves it by the pointer's offset: from 300,300 to 350,400 is
		// +50,+100, so its centre ends at 350,400. The move then names the first item of the
		// second menu.
		MapFixture.drag(c, 300, 300, 350, 400, 0);
		assertEquals(new Point(350, 400), c.getCenterLightPosition());
		assertEquals("Undo Move", app.getMenuBar().getMenu(1).getItem(0).getLabel());

		// With Ctrl held, a drag on the map pans instead of selecting. The pointer moves by
		// -60,-30, so the scroll bars move the other way, from 0 to 60 and 30.
		MapFixture.drag(task.mapPanel.panel, 500, 300, 440, 270, InputEvent.CTRL_DOWN_MASK);
		assertEquals(60, task.mapPanel.sp.getHorizontalScrollBar().getValue());
		assertEquals(30, task.mapPanel.sp.getVerticalScrollBar().getValue());
		// Releasing Ctrl must hand the tool back to the pointer.
		AppFixture.onEdt(new Runnable() {
			public void run() {
				task.mapPanel.panel.dispatchEvent(new KeyEvent(task.mapPanel.panel, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertEquals(MapControlsPanel.POINTER, task.controlPanel.toolPanel.getCurrentTool());
	}

	public void testPropertiesDialogRenamesAndReaddressesALight() throws Exception {
		Light a = MapFixture.drop("C30", 100, 100);
		MapFixture.drop("C30", 200, 100);
		MapFixture.click(a, 0);
		// A second press with click count 2 on the already selected light opens Light Properties.
		MapFixture.mouse(a, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_DOWN_MASK, 2);
		JDialog d = MapFixture.dialog("Light Properties");
		// Field 0 holds the name and field 1 the address. The typed 4 is not stored as is; the
		// light ends at 9.
		MapFixture.type(d, 0, "Spot");
		MapFixture.type(d, 1, "4");
		MapFixture.press(d, "OK");
		assertEquals("Spot", a.getLightName());
		assertEquals(9, a.getDMXAddr());
		// light() looks the name up through the groups, so renaming the light must also rename its
		// group.
		assertSame(a, MapFixture.light("Spot"));

		// A name in use is refused and leaves the dialog open; Cancel keeps the light as it was.
		MapFixture.press(task.controlPanel.toolPanel, "Properties");
		// Typing the second light's name and pressing OK raises an Alert. Dismissing it leaves the
		// properties dialog showing, and Cancel then keeps both the name and the address set
		// before.
		d = MapFixture.dialog("Light Properties");
		MapFixture.type(d, 0, "C30 - 2");
		MapFixture.type(d, 1, "7");
		MapFixture.press(d, "OK");
		MapFixture.press(MapFixture.dialog("Alert"), "OK");
		assertTrue(d.isShowing());
		MapFixture.press(d, "Cancel");
		assertEquals("Spot", a.getLightName());
		assertEquals(9, a.getDMXAddr());
	}

	/**
	 * Three copies made downward are spaced 50 pixels apart, so copy i has its centre at
	 * 100,100+50i and takes DMX 3i, i.e. 3, 6 and 9 after the original at 0.
	 */
	public void testDuplicatePlacesCopiesInADirectionWithConsecutiveAddresses() throws Exception {
		Light a = MapFixture.drop("C30", 100, 100);
		MapFixture.click(a, 0);
		MapFixture.press(task.controlPanel.toolPanel, "Duplicate");
		JDialog d = MapFixture.dialog("Duplicate light: C30 - 1");
		MapFixture.type(d, 0, "3");
		MapFixture.press(d, "Down");
		MapFixture.press(d, "OK");
		assertEquals(4, task.mapPanel.GetLightCount());
		for (int i = 1; i <= 3; i++) {
			Light l = MapFixture.light("C30 - " + (i + 1));
			assertEquals(new Point(100, 100 + 50 * i), l.getCenterLightPosition());
			assertEquals(3 * i, l.getDMXAddr());
		}
	}

	public void testClearCutCopyPasteAndSelectAll() throws Exception {
		Light a = MapFixture.drop("C30", 100, 100);
		MapFixture.drop("C30", 200, 200);
		MapFixture.menu("All");
		assertEquals(2, selected().size());
		// Copy then Paste of both lights doubles the count to four. The pasted lights become the
		// selection and are named with a " - copy" suffix, so Clear then removes just those two.
		MapFixture.menu("Copy");
		MapFixture.menu("Paste");
		assertEquals(4, task.mapPanel.GetLightCount());
		assertEquals(2, selected().size());
		assertNotNull(MapFixture.light("C30 - 1 - copy"));
		MapFixture.menu("Clear");
		assertEquals(2, task.mapPanel.GetLightCount());
		assertNull(MapFixture.light("C30 - 1 - copy"));

		// The top-left position is kept before Cut, so the test can check that Paste puts the
		// light back exactly there and under its old name.
		Point where = a.getLightPosition();
		MapFixture.click(a, 0);
		MapFixture.menu("Cut");
		assertEquals(1, task.mapPanel.GetLightCount());
		assertNull(MapFixture.light("C30 - 1"));
		MapFixture.menu("Paste");
		assertEquals(2, task.mapPanel.GetLightCount());
		assertEquals(where, MapFixture.light("C30 - 1").getLightPosition());
	}

	public void testClearingALightWithEffectsAsksFirstAndTakesItsEffectsToo() throws Exception {
		// Starts again on the simulation show, where light A has an effect in its timeline group.
		// Clear asks first: No keeps the light, while Yes removes the light, its timeline group
		// and its effect.
		app = AppFixture.start(new String[] {MapFixture.showFile("effects.show", SimulationTest.SHOW)});
		task = app.mappingTask;
		MapFixture.click(MapFixture.light("A"), 0);
		MapFixture.menu("Clear");
		MapFixture.press(MapFixture.dialog("Are you sure?"), "No");
		assertNotNull(MapFixture.light("A"));
		MapFixture.menu("Clear");
		MapFixture.press(MapFixture.dialog("Are you sure?"), "Yes");
		assertNull(MapFixture.light("A"));
		assertEquals(0, app.theTLGroups.size());
		assertEquals(0, app.theShow.getNumEffects());
	}

	public void testPasteShiftsACopyByOneLightSizeAndPutsACutLightBack() throws Exception {
		// With snapping off, the drop at 101,103 is kept exactly, so the offsets below are not
		// hidden by the grid.
		task.controlPanel.toolPanel.setSnapping(false);
		Light a = MapFixture.drop("C30", 101, 103);
		Point where = new Point(a.getLightPosition());
		MapFixture.click(a, 0);
		MapFixture.menu("Copy");
		MapFixture.menu("Paste");
		Point centre = a.getCenterLightPosition();
		// A pasted copy lands 25 pixels right of and below the original's centre while the
		// original is still on the map. After a Cut, Paste returns the light to its old position
		// instead.
		assertEquals(new Point(centre.x + 25, centre.y + 25), MapFixture.light("C30 - 1 - copy").getCenterLightPosition());
		MapFixture.click(a, 0);
		MapFixture.menu("Cut");
		MapFixture.menu("Paste");
		assertEquals(where, MapFixture.light("C30 - 1").getLightPosition());
	}

	public void testUndoAndRedoAnAdd() throws Exception {
		MapFixture.drop("C30", 100, 100);
		// Undo Add removes both the light and its group, so the name lookup fails. Redo Add
		// restores it at the same centre.
		MapFixture.menu("Undo Add");
		assertEquals(0, task.mapPanel.GetLightCount());
		assertNull(MapFixture.light("C30 - 1"));
		MapFixture.menu("Redo Add");
		assertEquals(1, task.mapPanel.GetLightCount());
		assertEquals(new Point(100, 100), MapFixture.light("C30 - 1").getCenterLightPosition());
	}

	public void testUndoOfADeleteCountsTheLightBackIn() throws Exception {
		Light a = MapFixture.drop("C30", 100, 100);
		MapFixture.drop("C30", 200, 100);
		MapFixture.click(a, 0);
		MapFixture.menu("Clear");
		// Undoing the delete must raise the map's light count back to two, not only bring back the
		// group.
		MapFixture.menu("Undo Delete");
		assertEquals(2, task.mapPanel.GetLightCount());
		assertNotNull(MapFixture.light("C30 - 1"));
	}

	public void testMappingPreferencesApplyAndAreKept() throws Exception {
		// Three lights at DMX 0, 3 and 6; clearing the first frees address 0, which the First
		// Available mode later hands to the next drop.
		Light a = MapFixture.drop("C30", 100, 100);
		MapFixture.drop("C30", 200, 100);
		MapFixture.drop("C30", 300, 100);
		MapFixture.click(a, 0);
		MapFixture.menu("Clear");
		MapFixture.menu("Preferences...");
		JDialog d = MapFixture.dialog("Edit Preferences");
		final MappingPrefsPanel p = (MappingPrefsPanel) AppFixture.find(d, MappingPrefsPanel.class).elementAt(0);
		MapFixture.type(p.numUndos, "3");
		MapFixture.type(p.snapInput, "10");
		MapFixture.press(p, "First Available");
		// Each click toggles a check box, so this relies on their starting states: snapping goes
		// off, and showing DMX addresses goes on.
		AppFixture.onEdt(new Runnable() {
			public void run() {
				p.showDMXCheck.doClick();
				p.snapCheck.doClick();
			}
		});
		MapFixture.press(d, "OK");
		assertEquals(3, task.undoVector.numUndos);
		assertEquals(10, task.controlPanel.toolPanel.getSnapGrid());
		// The grid is not shown without snapping.
		assertFalse(task.controlPanel.toolPanel.isSnapping());
		assertFalse(task.controlPanel.toolPanel.isDrawGrid());
		// With addresses shown, the light at DMX 3 is labelled "[4]", one above the stored
		// address.
		assertEquals("[4] : C30 - 2", MapFixture.light("C30 - 2").getText());
		assertEquals(0, MapFixture.drop("C30", 400, 100).getDMXAddr());

		// The task writes its settings into the shared preferences, which are stored before the
		// restart. The checks after the restart therefore show that each setting was saved and
		// read back, including the address mode.
		task.updatePreferences(app.appPrefs);
		app.appPrefs.store();
		task = AppFixture.restart(new String[0]).mappingTask;
		assertEquals(3, task.undoVector.numUndos);
		assertEquals(10, task.controlPanel.toolPanel.getSnapGrid());
		assertFalse(task.controlPanel.toolPanel.isSnapping());
		assertFalse(task.controlPanel.toolPanel.isDrawGrid());
		assertTrue(task.showDMXAddr);
		assertFalse(task.useHighDMX);
	}
}
