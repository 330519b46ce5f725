/*
 * Undo record for a change to effect durations. The constructor copies each effect's current
 * duration into durs at the same index as the effect, so it has to run before the durations
 * change. Undo and redo then swap those saved values with the live ones.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;

import java.util.Vector;

class GrowAction extends TimelineAction{

	private Vector durs;

	// ----------------------------------------------------------------
	public GrowAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Grow";

		durs = new Vector();
		Effect eff;
		for (int i = 0; i < effs.size(); ++i){
			eff = (Effect)effs.elementAt(i);
			durs.addElement(new Long(eff.getDuration()));
		}
	}

	// ----------------------------------------------------------------
	public void undo(){
		// Swaps each effect's live duration with the saved one, so the next call brings back the
		// other value. For example, with 500 saved and 800 live, the effect is set to 500 and 800
		// is saved.
		Effect eff;
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			Long savedur = new Long(eff.getDuration());
			Long dur = (Long)durs.elementAt(i);
			durs.setElementAt(savedur, i);
			eff.setDuration(dur.longValue());
		}
	}

	// ----------------------------------------------------------------
	public void redo(){undo();} // grow is its own redo
}
