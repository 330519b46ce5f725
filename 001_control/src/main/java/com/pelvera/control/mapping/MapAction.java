package com.pelvera.control.mapping;

/**
 * Base for map undo entries; subclasses override both methods, which here do nothing and return
 * false.
 */
public class MapAction {
	MappingTask 	task;
	public int		actionType;
	public String	lightName;
	// Types of undo actions for the map
	public final static int NONE = 1;
	public final static int MOVE = 2;
	public final static int DELETE = 3;
	public final static int ADD = 4;
	public final static int CHANGE_PARAMS = 5;
	public final static int PASTE = 6;

	public MapAction(MappingTask task) {
		this.task = task;
	}

	public boolean doAction() {
		return false;
	}

	public boolean undoAction() { // returns if action done or not
		return false;
	}
}
