/*
 * Undo record for effects added to the show. Undo deletes each stored effect from the task's show
 * list and redo adds each one back, walking the vector given to the constructor in index order.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.Show;

import java.util.Vector;

class AddAction extends TimelineAction{

	// ----------------------------------------------------------------
	public AddAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Add";
	}

	// ----------------------------------------------------------------
	public void undo(){
		Show show = task.getShowList();
		Effect eff;
		// The same vector drives undo and redo, so repeated undo/redo pairs act on the same Effect
		// objects and do not create copies.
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
