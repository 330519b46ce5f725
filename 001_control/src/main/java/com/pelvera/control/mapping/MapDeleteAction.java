package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;

public class MapDeleteAction extends MapAction {
	Light currLight;
	boolean doneAction = false;

	public MapDeleteAction(MappingTask task, Light currLight) {
		super(task);
		this.actionType = DELETE;
		this.lightName = currLight.getLightName();
		this.currLight = currLight ;
	}

	public boolean doAction() {
		task.mapPanel.removeLight(lightName);
		task.undoVector.addAction(this);
		doneAction = true;
		return true;
	}

	/**
	 * Undo adds a copy from copyLight, not the deleted object, registers a new Group for it and
	 * counts it back in; currLight and lightName move to the copy.
	 */
	public boolean undoAction() {
		if (doneAction) {
			Light tmpLight = currLight.copyLight(currLight,false,0);
			// If copying yields null, undo returns false and the action stays done.
			if (tmpLight!=null) {
				task.mapPanel.addLight(tmpLight, false);
				task.mapPanel.IncrementLightCount();
				task.mapPanel.getActivePanel().addSelectedLight(tmpLight);

				Group g = new Group(tmpLight);
				task.LSApp.theGroups.addGroup(g);

				currLight = tmpLight;
				this.lightName = currLight.getLightName();
				doneAction = false;
				return true;
			}
		}
		return false;
	}
}
