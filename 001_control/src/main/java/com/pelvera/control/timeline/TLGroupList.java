/*
 * Keeps the ordered rows of the timeline, one GroupRowInfo per row, and keeps every effect's group
 * row index in the show in step with those rows. The row index is the only link between a row and
 * its effects, so each insert, delete or swap walks the show's effects through
 * getFirstEffect/getNextEffect and shifts their indices to match. checkNewGroups appends light
 * rows at the end and inserts other groups at the top. buildGapList must run before
 * fitEffectInTimeline, which tests a proposed effect against each row's free intervals. Edits set
 * the dirty flag, and saving or loading clears it.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.Show;
import com.pelvera.control.group.AllGroups;
import com.pelvera.control.group.Group;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

public class TLGroupList extends Vector {
	protected LightSpeed LSApp;
	/**
	 * One timeline row. Its name is matched case-insensitively against group names, so the same
	 * group can appear on several rows.
	 */
	public class GroupRowInfo {
		protected String name;
		protected String Structure;
		protected boolean isLight;
		/**
		 * gapStarts and gapEnds are parallel ascending lists: index i in each gives one free
		 * interval. Both stay null until buildGapList runs.
		 */
		protected Vector gapStarts;		// in absolute time
		protected Vector gapEnds;		// in absolute time

		public GroupRowInfo(String name , boolean isLight, String Structure) {
			this.name = name;
			this.isLight = isLight;
			this.Structure = Structure;
		}

		public void setStructureInfo( String s) {
			Structure = s;
		}
	}

	protected boolean dirty = false;
	public static final long FIT_THRESHOLD = 50;

	public TLGroupList(LightSpeed app) {
		super();
		LSApp = app;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Out-of-range rows read as non-light instead of throwing; getStructure and getName return
	 * null in the same case.
	 */
	public boolean isLight(int row) {
		if (row < 0 || row >= size())
			return false;
		return ((GroupRowInfo) elementAt(row)).isLight;
	}

 	public String getStructure(int row) {
		if (row < 0 || row >= size())
			return null;
		return ((GroupRowInfo) elementAt(row)).Structure;
	}
	
	public String getName(int row) {
		if (row < 0 || row >= size())
			return null;
		return ((GroupRowInfo) elementAt(row)).name;
	}

	public void setName(int row, String s) {
		if (row < 0 || row >= size())
			return;
		 ((GroupRowInfo) elementAt(row)).name = s;
		dirty = true;
	}

	public void editGroupList(int initialSelected) {
		// An index past the end is replaced by -1 before the dialog is built.
		if (initialSelected >= size())
			initialSelected = -1;
		TLGroupDialog dlg = new TLGroupDialog(this, initialSelected);
		dlg.show();
	}

	public int countCopies(String name) {
		int count = 0;
		for (int i = 0; i < size(); i++) {
			if (name.equalsIgnoreCase(getName(i)))
				count++;
		}
		return count;
	}

	/**
	 * Copies the light flag and structure from the first row with the same name, so the name must
	 * already be listed. Effects on the target row or below move down one, e.g. inserting at row 2
	 * moves an effect on row 2 to row 3 and leaves one on row 1.
	 */
	public void addGroupAt(String name, int row) {
		GroupRowInfo gri = null;
		for (int i = 0; i < size(); i++) {
			if (name.equalsIgnoreCase(getName(i))) {
				gri = (GroupRowInfo) elementAt(i);
				break;
			}
		}
		GroupRowInfo info = new GroupRowInfo(name, gri.isLight, gri.Structure);
		insertElementAt(info, row);
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			int testRow = eff.getGroupRow();
			if (testRow >= row) {
				eff.setGroupRow(testRow + 1);
			}
		}
		dirty = true;
	}

	/**
	 * Inserting at the top pushes every existing row down, so every effect's row goes up by one.
	 */
	public void newGroup(GroupRowInfo gri) {
		insertElementAt(gri, 0);
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			eff.setGroupRow(eff.getGroupRow() + 1);
		}
		dirty = true;
	}

	public void newLight(GroupRowInfo gri) {
		// The shift has to happen before addElement: size() is still the old row count, so only
		// effects whose index is past the existing rows move, and effects on real rows keep their
		// index.
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			if (eff.getGroupRow() >= size()) {
				eff.setGroupRow(eff.getGroupRow() + 1);
			}
		}
		addElement(gri);
		dirty = true;
	}

	/**
	 * Effects on the removed row are deleted from the show, later rows' effects move up one, and
	 * the effect selection is cleared.
	 */
	public void deleteGroupAt(int row) {
		removeElementAt(row);
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			int testRow = eff.getGroupRow();
			if (testRow == row)
				show.deleteEffect(eff);
			if (testRow > row)
				eff.setGroupRow(testRow - 1);
		}
		LSApp.timelineTask.deselectAllEffects();
		dirty = true;
	}

	public void deleteGroupByName(String n) {
		// After a deletion the following rows shift down into slot i, so i stays put and len
		// shrinks instead. Example: rows A,B,A deleting A: delete at 0 leaves B,A; B is skipped;
		// delete at 1 leaves B.
		for (int i = 0, len = size(); i < len;) {
			GroupRowInfo gri = (GroupRowInfo) elementAt(i);
			if (gri.name.equalsIgnoreCase(n)) {
				deleteGroupAt(i);
				len--;
			}
			else
				i++;
		}
	}

	public boolean rowHasEffects(int row) {
		boolean foundOne = false;
		Show show = LSApp.theShow;
		// The loop stops at the first effect on the row.
		for (Effect eff = show.getFirstEffect(); eff != null && !foundOne; eff = show.getNextEffect()) {
			if (eff.getGroupRow() == row)
				foundOne = true;
		}
		return foundOne;
	}

	public boolean nameHasEffects(String n) {
		boolean hasEffects = false;
		for (int i = 0; i < size() && !hasEffects; i++) {
			GroupRowInfo gri = (GroupRowInfo) elementAt(i);
			if (gri.name.equalsIgnoreCase(n)) {
				hasEffects |= rowHasEffects(i);
			}
		}
		return hasEffects;
	}

	/**
	 * testRow is read once per effect, so an effect moved from row1 to row2 is not moved back by
	 * the second test.
	 */
	public void swapGroups(int row1, int row2) {
		GroupRowInfo temp = (GroupRowInfo) elementAt(row1);
		setElementAt((GroupRowInfo) elementAt(row2), row1);
		setElementAt(temp, row2);
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			int testRow = eff.getGroupRow();
			if (testRow == row1)
				eff.setGroupRow(row2);
			if (testRow == row2)
				eff.setGroupRow(row1);
		}
		dirty = true;
	}

	public void checkNewGroups(AllGroups groups) {
		boolean foundit=false;
		int GroupsIndex=0;
		String checkGroup=null;

		//Loop through the groups, refresh structure info of listed ones and add missing ones
		for (int i=0; i<groups.size(); i++) {
			Group g = (Group) groups.elementAt(i);
			checkGroup = g.getName();
			foundit = false;
			// The inner loop does not stop at a match, so every copy of the group gets refreshed
			// structure info.
			for (int j=0; j<size(); j++) {  // check to see if it's in the list
				if (checkGroup.equalsIgnoreCase(getName(j))) {
					((GroupRowInfo)elementAt(j)).setStructureInfo(g.getAllGroupNames(0));
					foundit = true;
				}
			}
			if ( !foundit ){         // if Group isn't in the list add it
				// to the group Timeline List
				GroupRowInfo info = new GroupRowInfo(checkGroup, g.isLight(), g.getAllGroupNames(0) );
				if (g.isLight()) {
					newLight(info);
				}
				else {
					newGroup(info);
				}
			}
		}

	} // checkNewGroups

	/**
	 * Renames every copy; dirty is set even when nothing matched.
	 */
	public void renameGroup(String oldName, String newName) {
		for (int i = 0; i < size(); i++) {
			GroupRowInfo info = (GroupRowInfo) elementAt(i);
			if (oldName.equalsIgnoreCase(info.name))
				info.name = newName;
		}
		dirty = true;
	}

	/**
	 * Inserts before the first larger value, so equal values stay in arrival order: adding 5 to
	 * 0,5,9 gives 0,5,5,9.
	 */
	public void addSortedLong(Vector vec, long val) {
		int i = 0;
		for (i = 0; i < vec.size(); i++) {
			long t = ((Long) vec.elementAt(i)).longValue();
			if (t > val)
				break;
		}
		vec.insertElementAt(new Long(val), i);
	}

	/**
	 * Each row starts with one gap from 0 to Long.MAX_VALUE. Each effect adds its end to the
	 * starts and its start to the ends, splitting a gap: an effect at 1000 lasting 500 leaves gaps
	 * 0–1000 and 1500–MAX. Effects on rows outside the list are ignored, and selected ones are
	 * skipped when ignoreSelected is true.
	 */
	public void buildGapList(boolean ignoreSelected) {
		// Set up full-length gaps for all groups
		for (int i = 0; i < size(); i++) {
			GroupRowInfo info = (GroupRowInfo) elementAt(i);
			info.gapStarts = new Vector();
			info.gapEnds = new Vector();
			info.gapStarts.addElement(new Long(0));
			info.gapEnds.addElement(new Long(Long.MAX_VALUE));
		}
		// Break gaps around effects that already exist.
		Show show = LSApp.theShow;
		for (Effect eff = show.getFirstEffect(); eff != null; eff = show.getNextEffect()) {
			if (ignoreSelected && eff.isSelected())		// if ignoring selected effects
				continue;
			int row = eff.getGroupRow();
			if (row >= 0 && row < size()) {
				long st = eff.getStartTime();
				long et = st + eff.getDuration();
				GroupRowInfo info = (GroupRowInfo) elementAt(row);
				addSortedLong(info.gapStarts, et);
				addSortedLong(info.gapEnds, st);
			}
		}
	}

	/**
	 * Needs buildGapList first. Returns 0 if the effect fits inside one gap, Long.MAX_VALUE if
	 * not or if the row has no group.
	 */
	public long fitEffectInTimeline(long startTime, long duration, int row) {
		if (row < 0 || row >= size())
			return Long.MAX_VALUE;
		GroupRowInfo info = (GroupRowInfo) elementAt(row);
		Vector starts = info.gapStarts;
		Vector ends = info.gapEnds;
		int slot = 0;
		long gaps = 0, gape = 0;
		// Stops at the first gap starting after startTime; the decrement then picks the last gap
		// starting at or before it. With gaps 0–1000 and 1500–MAX, startTime 1200 lands in gap 0
		// and fails because it is past 1000; startTime 1600 lasting 200 lands in gap 1 and fits.
		for (slot = 0; slot < starts.size(); slot++) {
			gaps = ((Long) starts.elementAt(slot)).longValue();
			if (startTime < gaps)
				break;
		}
		slot--;
		// Only a startTime before the first gap start, which is 0, gives a negative slot.
		if (slot < 0)
			return Long.MAX_VALUE;
		gape = ((Long) ends.elementAt(slot)).longValue();
		if (startTime > gape)
			return Long.MAX_VALUE;
		// An effect ending exactly at the gap end still fits.
		if (startTime + duration > gape)
			return Long.MAX_VALUE;
		return 0;
	}

	public int[] getDMXAddresses(int grp) {
		// Looks the row's name up in the application's groups; the row index is not range-checked.
		GroupRowInfo info = (GroupRowInfo) elementAt(grp);
		int[] addrs = LSApp.theGroups.getDMXAddresses(info.name);
		return addrs;
	}

	public int[][] getGroupDMXAddresses() {
		int len = size();
		int[][] groupAddrs = new int[len][];
		for (int i = 0; i < len; i++)
			groupAddrs[i] = getDMXAddresses(i);
		return groupAddrs;
	}

	/**
	 * Only the quoted names are written; light flag and structure are rebuilt from the groups when
	 * loading.
	 */
	public void saveToFile(PrintWriter pw) {
		String out = "timeline_groups =";
		for (int i = 0; i < size(); i++) {
			GroupRowInfo info = (GroupRowInfo) elementAt(i);
			out = out + " \"" + info.name + "\"";
		}
		pw.println(out);
		dirty = false;
	}

	/**
	 * Reads a single line that must start with the word timeline_groups. Rows are appended to
	 * whatever the list already holds. Names with no matching group are dropped, and number tokens
	 * are ignored.
	 */
	public void loadFromFile(BufferedReader in, int file_version, Component parent) throws IOException {
		boolean gotemall = false;
        int GroupsIndex=0;
		String ins = in.readLine();
		StreamTokenizer tokens = new StreamTokenizer(new StringReader(ins));
		// Making '_' a word character keeps timeline_groups as one token.
		tokens.wordChars('_', '_');
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD || !tokens.sval.equals("timeline_groups"))
			throw new IOException("Error parsing \"timeline_groups\"");
		tokens.nextToken(); // Skip over the = sign
		while (!gotemall) {
			tokens.nextToken();
			if (tokens.ttype == StreamTokenizer.TT_EOF)
				gotemall = true;
			else if (tokens.ttype == '\"' || tokens.ttype == StreamTokenizer.TT_WORD) {
				String gName = tokens.sval;
				// Get structure information from group for timeline groups
				Group tmpGroup = LSApp.theGroups.findGroup(gName);
				if (tmpGroup != null) {
					GroupRowInfo info = new GroupRowInfo(tokens.sval, tmpGroup.isLight(), tmpGroup.getAllGroupNames(0) );
					addElement(info);
				}
			}
		}
		dirty = false;
	}
}
