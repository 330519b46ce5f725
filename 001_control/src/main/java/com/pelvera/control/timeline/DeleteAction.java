/*
 * Undo record for effects removed from the show, the mirror of AddAction. Undo adds each stored
 * effect back to the task's show list and redo deletes each one again, walking the constructor's
 * vector in index order.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.Show;

import java.util.Vector;

class DeleteAction extends TimelineAction{

	// ----------------------------------------------------------------
	public DeleteAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Delete";
	}

	// ----------------------------------------------------------------
	public void undo(){
		Show show = task.getShowList();
		Effect eff;
		// The stored Effect objects are re-added as they are, so any state they held when deleted
		// comes back with them.
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			show.addEffect(eff);
		}
	}

	// ----------------------------------------------------------------
	public void redo(){
		Show show = task.getShowList();
		Effect eff;
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			show.deleteEffect(eff);
		}
	}
}
