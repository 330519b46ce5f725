/*
 * Behaves exactly like AddAction for undo and redo and differs only in the name it records.
 */
package com.pelvera.control.timeline;

import java.util.Vector;

class DuplicateAction extends AddAction{

	// ----------------------------------------------------------------
	public DuplicateAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Duplicate";
	}
}
