/*
 * Undo record that also performs its own add. Unlike AddAction, the constructor puts every given
 * effect into the show, so creating the action makes the change. Undo deletes the effects from the
 * show list and redo adds them again, all in vector order.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.Show;

import java.util.Vector;

class MultipleAddAction extends TimelineAction{

	// ----------------------------------------------------------------
	public MultipleAddAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Mult. Add";
		Show show = task.getShowList();
		Effect eff;
		// Creating this action twice for the same effects would add them twice, because nothing
		// here checks whether an effect is already in the show.
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			show.addEffect(eff);
		}
	}

	// ----------------------------------------------------------------
	public void undo(){
		Show show = task.getShowList();
		Effect eff;
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			show.deleteEffect(eff);
		}
	}

	// ----------------------------------------------------------------
	public void redo(){
		Show show = task.getShowList();
		Effect eff;
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			show.addEffect(eff);
		}
	}
}
