package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;

import java.util.Vector;

/**
 * Undo record for moving effects in time and between group rows. The constructor saves each
 * effect's start time and group row at matching indexes, so it has to run before the move. Undo
 * and redo swap the saved values with the live ones.
 */
class MoveAction extends TimelineAction{

	private Vector starts;
	private Vector rows;
	
	// ----------------------------------------------------------------
	public MoveAction(TimelineTask task, Vector effs){
		super(task, effs);
		name = "Move";

		starts = new Vector();
		rows = new Vector();
		Effect eff;
		for (int i = 0; i < effs.size(); ++i){
			eff = (Effect)effs.elementAt(i);
			starts.addElement(new Long(eff.getStartTime()));
			rows.addElement(new Integer(eff.getGroupRow()));
		}		
	}

	// ----------------------------------------------------------------
	public void undo(){
		// Each pass swaps both the start time and the row. For example, saved start 1000 and row 2
		// against live start 3000 and row 5 leaves the effect at 1000, row 2, with 3000 and 5
		// saved for the next call.
		Effect eff;
		for (int i = 0; i < actionEffects.size(); ++i){
			eff = (Effect)actionEffects.elementAt(i);
			Long savest = new Long(eff.getStartTime());
			Long st = (Long)starts.elementAt(i);
			starts.setElementAt(savest, i);
			eff.setStartTime(st.longValue());
			
			Integer saverow = new Integer(eff.getGroupRow());
			Integer row = (Integer)rows.elementAt(i);
			rows.setElementAt(saverow, i);
			eff.setGroupRow(row.intValue());
		}
	}

	// ----------------------------------------------------------------
	public void redo(){undo();} // move is its own redo
}
