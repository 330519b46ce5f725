package com.pelvera.control.timeline;

import java.util.Vector;

class TimelineAction {
	public String name = "Generic";
	Vector actionEffects;
	TimelineTask task;

	public TimelineAction(TimelineTask task, Vector effs) {
		this.task = task;
		actionEffects = new Vector();
		// Copies the list element by element; the effects themselves are shared.
		for (int i = 0; i < effs.size(); i++) {
			actionEffects.addElement(effs.elementAt(i));
		}
	}

	// No-op for the generic action.
	public void undo() {
	}

	// No-op for the generic action.
	public void redo() {
	}
}
