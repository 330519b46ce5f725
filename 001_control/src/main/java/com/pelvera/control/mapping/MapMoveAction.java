/*
 * Undoable move of one light between two map positions; the light is looked up by name through the
 * group list on every call. canDoAction and canUndoAction alternate, so the action runs as do,
 * undo, do again, and each successful do pushes it onto the undo vector.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;

import java.awt.Point;

public class MapMoveAction extends MapAction {
	Point oldPosition;
	Point newPosition;
	boolean canDoAction = false;
	boolean canUndoAction = false;

	public MapMoveAction(MappingTask task, Light currLight, Point oldPosition, Point newPosition) {
		super(task);
		this.actionType = MOVE;
		this.lightName = currLight.getLightName();
		this.newPosition = newPosition ;
		this.oldPosition = oldPosition ;
		canDoAction = true;
		canUndoAction = false;
	}

	public boolean doAction() {
		if (canDoAction) {
			// Find light in group structure
			Group g = task.LSApp.theGroups.findGroup(lightName);
			// If the light cannot be found, both flags stay as they were and nothing is recorded.
			if (g==null) return false;
			if (!g.isLight()) return false;
				Light lt = g.getLight();
				if(lt==null) return false;

			// Move the light
			lt.setLightPosition(newPosition);
			task.undoVector.addAction(this);
			canDoAction = false;
			canUndoAction = true;
			return true;
		}
		return false;
	}

	public boolean undoAction() {
		if (canUndoAction) {
			Group g = task.LSApp.theGroups.findGroup(lightName);
			if (g==null) return false;
			if (!g.isLight()) return false;
				Light lt = g.getLight();
				if(lt==null) return false;
			lt.setLightPosition(oldPosition);
			canDoAction = true;
			canUndoAction = false;
			return true;
		}
		return false;
	}

}
