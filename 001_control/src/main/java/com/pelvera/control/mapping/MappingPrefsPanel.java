/*
 * Preferences page for the mapping task that shows grid, snapping, undo depth, DMX label and
 * new-address settings, filled from the task's current values when built. Edits stay in the
 * widgets and the two radio flags until updatePrefValues copies them back into the task and its
 * tool panel and then repaints the map. Changing the undo depth clears both histories.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.PrefsDialogPanel;
import com.pelvera.control.util.IntegerInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MappingPrefsPanel extends PrefsDialogPanel
{
    MappingTask task;

    /**
     * Records which DMX address choice is selected by its button text; the flags reach the task
     * only in updatePrefValues.
     */
    class RadioListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    String buttonName = e.getActionCommand();

	    lowSelected = false;
	    highSelected = false;

	    if (buttonName.equalsIgnoreCase("Next Available"))
	    {
		highSelected = true;
	    }
	    else if (buttonName.equalsIgnoreCase("First Available"))
	    {
		lowSelected = true;
	    }
	}
    }

    /**
     * Grid drawing can only be switched on while snapping is checked, the same rule
     * updatePrefValues applies when saving.
     */
    class CheckBoxListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    if (!snapCheck.isSelected())
	    {
	        drawGrid.setEnabled(false);
	    }
	    else
	    {
	        drawGrid.setEnabled(true);
	    }
	}
    }


    JCheckBox drawGrid = new JCheckBox();
    IntegerInput snapInput;
    JCheckBox snapCheck = new JCheckBox();
    ButtonGroup dmxButtonGroup = new ButtonGroup();
    JRadioButton highButton = new JRadioButton("Next Available");
    JRadioButton lowButton = new JRadioButton("First Available");
    boolean lowSelected;
    boolean highSelected;
    JPanel buttonPanel = new JPanel();
    JCheckBox showDMXCheck = new JCheckBox();
    IntegerInput numUndos;


    public MappingPrefsPanel(LightSpeed app, MappingTask inTask)
    {
	super(app);
	task = inTask;

	dmxButtonGroup.add(highButton);
	dmxButtonGroup.add(lowButton);

	RadioListener myListener = new RadioListener();

	highButton.addActionListener(myListener);
	lowButton.addActionListener(myListener);

	// Starts the radio buttons and flags from the task's current setting, so an untouched panel
	// writes the same value back.
	if (task.useHighDMX)
	{
	    highSelected = true;
	    lowSelected = false;
	    highButton.setSelected (true);
	}
	else
	{
	    highSelected = false;
	    lowSelected = true;
	    lowButton.setSelected(true);
	}

	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	buttonPanel.add(highButton);
	buttonPanel.add(lowButton);

	CheckBoxListener cbl = new CheckBoxListener();
	snapCheck.addActionListener(cbl);

	fillPanel();
    }


    public void fillPanel()
    {
	drawGrid.setSelected(task.controlPanel.toolPanel.isDrawGrid());
	snapCheck.setSelected(task.controlPanel.toolPanel.isSnapping());
	// The number fields are built here from the live tool panel grid size and undo history depth.
	snapInput = new IntegerInput (task.controlPanel.toolPanel.getSnapGrid(), 5);
	numUndos = new IntegerInput (task.undoVector.numUndos, 5);
	showDMXCheck.setSelected(task.showDMXAddr);

	addItem("Undo Levels", numUndos);
	addItem("Grid Size", snapInput);
	addItem("Enable Snap To Grid", snapCheck);
	addItem("Show Map Grid", drawGrid);
	addItem("Show Light DMX Address", showDMXCheck);
	addItem("New DMX Addresses", buttonPanel);

	doneItems();
    }

    public void updatePrefValues()
    {
	// Sets the flag before asking the map panel to refresh all light labels.
	task.showDMXAddr = showDMXCheck.isSelected();
	task.mapPanel.updateAllLightDisplayLabels();

	task.controlPanel.toolPanel.setDrawGrid(drawGrid.isSelected());
	task.controlPanel.toolPanel.setSnapping(snapCheck.isSelected());
	task.controlPanel.toolPanel.setSnapGrid(snapInput.getValue());

        // Turning snapping off also forces grid drawing off in both the tool panel and the
        // checkbox, overriding the value set just above.
        if (!snapCheck.isSelected())
	{
	    task.controlPanel.toolPanel.setDrawGrid(false);
	    drawGrid.setSelected(false);
	}

	int undoLevels = numUndos.getValue();
	// Work happens only when the depth actually changes, and a value of 0 or less becomes 1; for
	// example, entering 0 with a current depth of 10 sets both histories to 1.
	if(undoLevels != task.undoVector.numUndos)
	{
	    if(undoLevels <= 0)
		undoLevels = 1;

	    task.undoVector.numUndos = undoLevels;
	    task.redoVector.numUndos = undoLevels;

	    // Both histories are cleared and both menu items disabled, since existing entries were
	    // kept under the old limit.
	    task.undoVector.emptyVector();
	    task.redoVector.emptyVector();

	    task.setUndoMenuState("Undo", false);
	    task.setRedoMenuState("Redo", false);
	}

	// useHighDMX follows the Next Available choice; otherwise First Available is used.
	if (highSelected)
	{
	    task.useHighDMX = true;
	}
	else
	{
	    task.useHighDMX = false;
	}

	task.mapPanel.repaint();
    }
}
