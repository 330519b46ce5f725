/*
 * Undoable action that places a light on the map panel and, on undo, removes it again by name;
 * doAction pushes itself onto the task's undo vector each time it runs.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;

import java.awt.Point;

public class MapAddAction extends MapAction {
	boolean doneAction = false;
	boolean firstAdd = true;
	boolean selectOnPlace = false;
	Light currLight;
	Point pos;
	int dmxAddr;

	public MapAddAction(MappingTask task, Light currLight, Point pos, int dmxAddr, boolean firstAdd) {
		super(task);
		this.actionType = ADD;
		this.lightName = currLight.getLightName();
		this.currLight = currLight ;
		this.pos = pos ;
		this.dmxAddr = dmxAddr;
		this.firstAdd = firstAdd;
	}

	public MapAddAction(MappingTask task, Light currLight, Point pos, int dmxAddr) {
		this(task, currLight, pos, dmxAddr, true);
	}

	/**
	 * The argument is ignored; any call here makes the light be selected once, right after it is
	 * placed.
	 */
	public boolean doAction(boolean select) {
		selectOnPlace = true;
		return doAction();
	}

	public boolean doAction() {
		// Only the first placement passes false as the last argument, and later calls pass true;
		// name and DMX address are then reread from the light the panel returns.
		currLight = task.mapPanel.addLight(currLight, pos, dmxAddr, !firstAdd);
		firstAdd = false;
		this.lightName = currLight.getLightName();
		if (selectOnPlace) {
			task.mapPanel.getActivePanel().addSelectedLight(currLight);
			selectOnPlace = false;
		}
		dmxAddr = currLight.getDMXAddr();
		task.undoVector.addAction(this);
		doneAction = true;
		return true;
	}

	public boolean undoAction() {
		if (doneAction) {
			task.mapPanel.removeLight(this.lightName);
			doneAction = false;
			return true;
		}
		return false;
	}
}
