/*
 * Drives the mapping task's group dialogs as a user would, and checks the group model after each
 * step. The steps cover creating a group from selected lights; adding, renaming, editing,
 * reordering and removing groups; double-click shortcuts; sub-groups that share a light; and the
 * dirty flag. Each test starts the program again, most of them from the SHOW lines written out by
 * MapFixture.showFile. tearDown closes any dialog left open, so the next test does not find it.
 */
package com.pelvera.control.group;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.mapping.MapFixture;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTree;

import junit.framework.TestCase;

public class GroupDialogTest extends TestCase {

	/** P holds the groups G and H, which share the light A; K holds C. */
	static final String[] SHOW = {
		"colorplay_version = 1.8.4",
		"file_version = 1",
		"dmx_light_count = 3",
		"num_lights = 3",
		"com.pelvera.control.light.C30Light \"A\" 0 0 76 76 0.0 1.0 1",
		"com.pelvera.control.light.C30Light \"B\" 3 0 176 76 0.0 1.0 2",
		"com.pelvera.control.light.C30Light \"C\" 6 0 276 76 0.0 1.0 3",
		"num_groups = 7",
		"\"A\" 0",
		"\"B\" 0",
		"\"C\" 0",
		"\"G\" 1 \"A\"",
		"\"H\" 2 \"A\" \"B\"",
		"\"K\" 1 \"C\"",
		"\"P\" 2 \"G\" \"H\"",
		"timeline_groups =",
		"num_effects = 0",
		"iplayer_comment = \"\""
	};

	/**
	 * Set at the start of each test by AppFixture.start; every helper below reads it.
	 */
	LightSpeed app;

	/**
	 * Runs after each test, failed or not, so a dialog left open by a failed assertion does not
	 * stay on screen into the next test.
	 */
	protected void tearDown() throws Exception {
		MapFixture.closeDialogs();
	}

	/**
	 * The i-th JTree in component order as AppFixture.find collects them. In the Group Editor the
	 * tests use 0 for the group's members and 1 for what can be added.
	 */
	JTree tree(JDialog d, int i) {
		return (JTree) AppFixture.find(d, JTree.class).elementAt(i);
	}

	/**
	 * The group's direct member names in order. findGroup gives null for a removed name, so this
	 * is only called for groups that exist.
	 */
	Vector members(String group) {
		return app.theGroups.findGroup(group).getSubGroupNames();
	}

	/**
	 * Opens the Groups dialog from the tool panel's Edit Groups button and returns it once
	 * MapFixture.dialog finds it.
	 */
	JDialog openGroups() throws Exception {
		MapFixture.press(app.mappingTask.controlPanel.toolPanel, "Edit Groups");
		return MapFixture.dialog("Groups");
	}

	/**
	 * Types the name into the dialog's first text field and confirms with OK.
	 */
	JDialog name(String title, String name) throws Exception {
		JDialog d = MapFixture.dialog(title);
		MapFixture.type(d, 0, name);
		MapFixture.press(d, "OK");
		return d;
	}

	public void testCreateGroupFromSelectionAndEditGroupsAndSubGroups() throws Exception {
		app = AppFixture.start();
		Light a = MapFixture.drop("C30", 100, 100);
		Light b = MapFixture.drop("C30", 200, 100);
		MapFixture.drop("C30", 300, 100);
		// A plain click selects a and a shift-click adds b, so Create Group takes both lights in
		// that order.
		MapFixture.click(a, 0);
		MapFixture.click(b, InputEvent.SHIFT_DOWN_MASK);
		MapFixture.press(app.mappingTask.controlPanel.toolPanel, "Create Group");
		name("Create Group", "Front");
		assertEquals(Arrays.asList(new String[] {"C30 - 1", "C30 - 2"}), members("Front"));

		JDialog groups = openGroups();
		// Add Group asks for a name and then opens the Group Editor on the new, empty group.
		MapFixture.press(groups, "Add Group");
		name("Create Group", "Back");
		JDialog editor = MapFixture.dialog("Group Editor");
		MapFixture.pressRow(tree(editor, 1), "C30 - 3", 1);
		MapFixture.press(editor, "Add to Group");
		MapFixture.press(editor, "Done");
		assertEquals(Arrays.asList(new String[] {"C30 - 3"}), members("Back"));

		MapFixture.pressRow(tree(groups, 0), "Back", 1);
		MapFixture.press(groups, "Rename Group");
		name("Group Name", "Rear");
		assertEquals(Arrays.asList(new String[] {"C30 - 3"}), members("Rear"));

		MapFixture.pressRow(tree(groups, 0), "Front", 1);
		MapFixture.press(groups, "Edit Group");
		editor = MapFixture.dialog("Group Editor");
		MapFixture.pressRow(tree(editor, 0), "C30 - 2", 1);
		// Move Up puts C30 - 2 ahead of C30 - 1; Move Down then undoes it before the removal.
		MapFixture.press(editor, "Move Up");
		assertEquals(Arrays.asList(new String[] {"C30 - 2", "C30 - 1"}), members("Front"));
		MapFixture.pressRow(tree(editor, 0), "C30 - 2", 1);
		MapFixture.press(editor, "Move Down");
		MapFixture.pressRow(tree(editor, 0), "C30 - 2", 1);
		MapFixture.press(editor, "Remove from Group");
		MapFixture.press(editor, "Done");
		assertEquals(Arrays.asList(new String[] {"C30 - 1"}), members("Front"));

		MapFixture.pressRow(tree(groups, 0), "Rear", 1);
		MapFixture.press(groups, "Remove Group");
		// The group leaves the model as soon as Remove Group is pressed, before Done.
		assertNull(app.theGroups.findGroup("Rear"));
		MapFixture.press(groups, "Done");
		assertFalse(groups.isShowing());
	}

	public void testDoubleClickOpensAGroupInTheEditorAndAddsTheClickedMember() throws Exception {
		app = AppFixture.start(new String[] {MapFixture.showFile("groups.show", SHOW)});
		JDialog groups = openGroups();
		// Click count 2 on a group opens the Group Editor without pressing Edit Group.
		MapFixture.pressRow(tree(groups, 0), "G", 2);
		JDialog editor = MapFixture.dialog("Group Editor");
		MapFixture.pressRow(tree(editor, 1), "C", 2);
		// A double click on C in the second tree adds it, as Add to Group would, after the
		// existing member A.
		assertEquals(Arrays.asList(new String[] {"A", "C"}), members("G"));
		MapFixture.press(editor, "Done");
		MapFixture.press(groups, "Done");
	}

	/** A light that two sub-groups share is no loop: the group leads to every light, and takes K. */
	public void testALightSharedBySubGroupsIsNoLoop() throws Exception {
		app = AppFixture.start(new String[] {MapFixture.showFile("groups.show", SHOW)});
		// The one-slot array lets the runnable hand its result back to the test thread.
		final int[][] addrs = new int[1][];
		MapFixture.later(new Runnable() {
			public void run() {
				addrs[0] = app.theGroups.getDMXAddresses("P");
			}
		});
		// P reaches A through both G and H, and reaches B through H, so A's address 0 appears
		// twice beside B's 3. The shared light is not reported as a loop.
		assertEquals("[0, 0, 3]", Arrays.toString(addrs[0]));

		JDialog groups = openGroups();
		MapFixture.pressRow(tree(groups, 0), "P", 1);
		MapFixture.press(groups, "Edit Group");
		JDialog editor = MapFixture.dialog("Group Editor");
		MapFixture.pressRow(tree(editor, 1), "K", 1);
		MapFixture.press(editor, "Add to Group");
		// K is accepted as a sub-group of P and goes to the end of its members.
		assertEquals(Arrays.asList(new String[] {"G", "H", "K"}), members("P"));
	}

	/** Remove needs a group selected, and a heading selected with a group is passed over. */
	public void testRemoveNeedsAGroupAndSkipsAHeading() throws Exception {
		app = AppFixture.start(new String[] {MapFixture.showFile("groups.show", SHOW)});
		JDialog groups = openGroups();
		final JTree tree = tree(groups, 0);
		MapFixture.pressRow(tree, "G", 1);
		// With the selection cleared, every edit button must be disabled.
		AppFixture.onEdt(new Runnable() {
			public void run() {
				tree.clearSelection();
			}
		});
		Vector buttons = AppFixture.find(groups, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton b = (AbstractButton) buttons.elementAt(i);
			// This covers every button whose text ends in " Group", except Add Group, which needs
			// no selection.
			if (!b.getText().equals("Add Group") && b.getText().endsWith(" Group"))
				assertFalse(b.getText(), b.isEnabled());
		}

		// Selects the Groups heading row and then adds G to the selection, so Remove Group sees a
		// heading together with a group.
		MapFixture.pressRow(tree, "Groups", 1);
		AppFixture.onEdt(new Runnable() {
			public void run() {
				tree.addSelectionRow(MapFixture.row(tree, "G"));
			}
		});
		MapFixture.press(groups, "Remove Group");
		assertNull(app.theGroups.findGroup("G"));
		// A still exists: removing G deletes the group, not its member light.
		assertNotNull(app.theGroups.findGroup("A"));
	}

	public void testEditingMembersMarksTheGroupsChangedButLoadingDoesNot() throws Exception {
		app = AppFixture.start(new String[] {MapFixture.showFile("groups.show", SHOW)});
		assertEquals(Arrays.asList(new String[] {"A"}), members("G"));
		// Loading the show file leaves the flag false.
		assertFalse(app.theGroups.isDirty());
		JDialog groups = openGroups();
		MapFixture.pressRow(tree(groups, 0), "G", 1);
		MapFixture.press(groups, "Edit Group");
		JDialog editor = MapFixture.dialog("Group Editor");
		MapFixture.pressRow(tree(editor, 1), "C", 1);
		MapFixture.press(editor, "Add to Group");
		assertTrue(app.theGroups.isDirty());
		// The flag is cleared by hand here, so the removal below has to set it again by itself.
		app.theGroups.setDirty(false);
		MapFixture.pressRow(tree(editor, 0), "C", 1);
		MapFixture.press(editor, "Remove from Group");
		assertTrue(app.theGroups.isDirty());
		MapFixture.press(editor, "Done");
		MapFixture.press(groups, "Done");
	}
}
