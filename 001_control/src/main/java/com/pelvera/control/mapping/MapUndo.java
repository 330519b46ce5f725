/*
 * Keeps a bounded history of grouped map edits for one direction, undo or redo, chosen by the
 * class type string. Callers feed single actions through addAction, which collects consecutive
 * actions of one type into a pending group. doCommit turns that group into one history entry at
 * the front of the list. doUndo replays the newest entry and hands its actions to the opposite
 * history on the task, so the step can be reversed again.
 */
package com.pelvera.control.mapping;

import java.util.Vector;

public class MapUndo
{
    MappingTask    		task;
    String              classType;
    /**
     * One committed history entry: the action type shared by the group and the actions replayed
     * together.
     */
    class undoItem {
	int undoType;
	Vector undoActions;
    };
    /**
     * Committed entries, newest at index 0; doCommit trims it to at most numUndos entries.
     */
    Vector		undoAction;
    int			currentActionType;
    /**
     * Pending group not yet committed; its type is held in currentActionType.
     */
    Vector		currentAction;
    public int 		numUndos = 10;

    public MapUndo(MappingTask newTask, String newClassType)
    {
	task = newTask;
	classType = newClassType;

	undoAction = new Vector();
	currentAction = new Vector();

	// action type 1 means no action is pending
	currentActionType = MapAction.NONE;
    }

    public void addAction(MapAction act)
    {
	// A change of action type closes the pending group, so each history entry holds a single kind
	// of action.
	if(currentActionType != act.actionType)
	    doCommit();

	if(currentActionType != MapAction.NONE)
	{
	    boolean foundIt = false;

	    // Only the first action for each light name is kept in a group, and later ones for the
	    // same light are dropped; an incoming action with a null name never matches and is always
	    // added.
	    for(int i = 0; i < currentAction.size(); i++)
	    {
		MapAction tmp = (MapAction)currentAction.elementAt(i);
		String cl = tmp.lightName;;

		if(tmp.lightName != null && cl.equals(act.lightName))
		{
		    foundIt = true;
		    break;
		}
	    }

	    if(!foundIt)
		currentAction.addElement(act);

	    return;
	}

	currentActionType = act.actionType;
	currentAction.addElement(act);
    }

    public void doUndo()
    {
	if(canDoUndo())
	{
	    undoItem newItem = (undoItem)undoAction.elementAt(0);

	    // An undo instance reverses each action and files it in the redo history, while a redo
	    // instance reapplies it and files it in the undo history; committing there updates that
	    // history's menu label.
	    if(classType.equals("Undo"))
	    {
		for(int i = 0; i < newItem.undoActions.size(); i++)
		{
		    MapAction newAction = (MapAction) newItem.undoActions.elementAt(i);
		    newAction.undoAction();
		    task.redoVector.addAction(newAction);
		}
		task.redoVector.doCommit();
	    }
	    else
	    {
		for(int i = 0; i < newItem.undoActions.size(); i++)
		{
		    MapAction newAction = (MapAction) newItem.undoActions.elementAt(i);
		    newAction.doAction();
		    task.undoVector.addAction(newAction);
		}
		task.undoVector.doCommit();
	    }
	    undoAction.removeElementAt(0);
	}
    }

    public void doCommit()
    {
        int oldAction = currentActionType;

	if(currentActionType != MapAction.NONE && !currentAction.isEmpty())
	{
	    undoItem newItem = new undoItem();
	    newItem.undoType = currentActionType;
	    newItem.undoActions = new Vector();

	    // The actions are copied into a new vector because currentAction is cleared and reused
	    // below.
	    for(int i = 0; i < currentAction.size(); i++)
		newItem.undoActions.addElement(currentAction.elementAt(i));

	    undoAction.insertElementAt(newItem, 0);
	    // With numUndos at 10, the eleventh insert leaves 11 entries, and the oldest, now at index
	    // 10, is removed.
	    if (undoAction.size() > numUndos)
		undoAction.removeElementAt(numUndos);

	    currentActionType = MapAction.NONE;
	    currentAction.removeAllElements();

	    // Builds the menu text from the newest entry, such as "Undo Move".
	    String nextDsply = classType + " " + getUndoTypeString();

	    if(classType.equals("Undo"))
		task.setUndoMenuState(nextDsply, true);
	    else
		task.setRedoMenuState(nextDsply, true);
	}
    }

    public int getUndoType()
    {
	if (canDoUndo())
	{
    	    undoItem tmp = (undoItem)undoAction.elementAt(0);
	    return tmp.undoType;
	}
	// -1 signals an empty history.
	return -1;
    }

    public boolean canDoUndo()
    {
	if(undoAction.isEmpty())
	    return false;

	return true;
    }

    public String getUndoTypeString()
    {
	if (canDoUndo())
	{
	    undoItem tmp = (undoItem)undoAction.elementAt(0);
	    String nextDsply;
	    switch(tmp.undoType)
	    {
	    case MapAction.MOVE:
		nextDsply = new String("Move");
		break;
	    case MapAction.DELETE:
		nextDsply = new String("Delete");
		break;
	    case MapAction.ADD:
		nextDsply = new String("Add");
		break;
	    case MapAction.CHANGE_PARAMS:
		nextDsply = new String("Parameters");
		break;
	    default:
		nextDsply = new String("UNKNOWN");
		break;
	    }

	    return nextDsply;
	}
	return "NONE";
    }

    public void emptyVector()
    {
	undoAction.removeAllElements();

	currentActionType = MapAction.NONE;
	currentAction.removeAllElements();

        task.setRedoMenuState("Redo", false);
    }

};
