package com.pelvera.control.timeline;

import java.util.Vector;

/**
 * TimelineUndoer provides a simple, pluggable undo mechanism. It is used
 * by the timeline panel to store several levels worth of edit information,
 * and then replay the actions.<p>
 * <p>
 * Once you make an edit, you can call undo to replay the last action.
 */

public class TimelineUndoer
{

	/** A reference back to our top level panel. */
	private TimelineTask task;

	/** A vector of actions for undo */
	private Vector actions;

	/**
	 * Actions undone since the last new action, newest last. addAction clears this list.
	 */
	private Vector redoActions;

	/**
	 * Class constructor.
	 *
	 * @param task Reference to our parent panel.
	 */
	public TimelineUndoer (TimelineTask task)
	{
		this.task = task;
		actions = new Vector ();
		redoActions = new Vector ();
	}

	/**
	 * Add a new action, and update the menu state accordingly
	 *
	 * @param theAction The action that was just performed.
	 */
	public void addAction (TimelineAction theAction)
	{
		// Drops the oldest action once the limit is reached, e.g. with 10 levels the 11th action
		// removes the first. Only one is dropped per call, so a lowered undoLevels trims the list
		// one add at a time.
		if (actions.size () >= task.undoLevels)
			actions.removeElementAt (0);
		actions.addElement (theAction);

		// Erase redos
		redoActions.removeAllElements();

		updateMenus ();
	}

	/**
	 * Undo the last action. The undone action is moved to the redo list
	 * (assuming anything can be undone). <p>
	 */
	public void undo ()
	{
		// With nothing to undo, this only refreshes the menus.
		int last = actions.size ();
		if (last > 0)
		{
			TimelineAction act = (TimelineAction) actions.elementAt (last-1);

			// Erase the last element, since its now obsolete
			actions.removeElementAt (last-1);

			// Undo the action
			act.undo ();

			// Save the action so we can redo
			redoActions.addElement (act);
		}
		updateMenus ();
	}

	/**
	 * Redo the last action. This will do nothing unless there is an undo
	 * that was performed and no additional action occured. <p>
	 */
	public void redo ()
	{
		// Takes the most recently undone action and puts it back on the undo list.
		int last = redoActions.size ();
		if (last > 0)
		{
			TimelineAction act = (TimelineAction) redoActions.elementAt (last-1);

			// Erase the last element, since its now obsolete;
			redoActions.removeElementAt (last-1);

			// Perform the action
			act.redo ();

			// Save the action in undo list.
			actions.addElement (act);
		}
		updateMenus ();
	}

	/**
	 * Return true if there are levels that can be undone.
	 * @return Returns true if we can undo.
	 */
	public boolean canUndo ()
	{
		return (actions.size () > 0);
	}

	/**
	 * Return true if there are levels that can be redone.
	 * @return Returns true if we can redo.
	 */
	public boolean canRedo ()
	{
		return (redoActions.size () > 0);
	}

	/**
	 * Updates main menu. Enables undo/redo if they are present.
	 */
	public void updateMenus ()
	{
		// Undo menu
		int last = actions.size ();
		if (last > 0)
		{
			TimelineAction act = (TimelineAction) actions.elementAt (last-1);
			// Menu labels carry the name of the action that would be undone or redone.
			task.setUndoMenuState ("Undo " + act.name, true);
		}
		else
		{
			task.setUndoMenuState ("Undo", false);
		}

		// Redo menu
		last = redoActions.size ();
		if (last > 0)
		{
			// Get the last action
			TimelineAction act = (TimelineAction) redoActions.elementAt (last-1);
			task.setRedoMenuState ("Redo " + act.name, true);
		}
		else
		{
			task.setRedoMenuState ("Redo", false);
		}
	}

} // End of TimelineUndoer class
