/*
 * Vertical panel of four buttons (properties, duplicate, create group, edit groups) that act on
 * the lights selected in the active map panel. It also holds the shared map editing state: the
 * current tool ID, the snap-to-grid spacing and switch, and the grid drawing switch. The
 * properties, duplicate and create-group buttons start disabled and are switched through the
 * public enable and disable methods. The properties and duplicate buttons set their tool only
 * around their action and then fall back to POINTER.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.GroupDialog;
import com.pelvera.control.light.Light;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MapControlsPanel extends JPanel {

/**
 * HANDDRAG takes 11, after GROUP's 10, so the numbers do not follow declaration order.
 */
public 	static final int POINTER = 0;
public	static final int PLACELIGHT = 1;  
public 	static final int HANDDRAG = 11;
public	static final int PROPERTIES = 2;
public	static final int LINE = 3;
public	static final int BOX = 4;
public	static final int CIRCLE = 5;
public	static final int PICTURE = 6;
public	static final int ROTATE = 7;
public	static final int SCALE = 8;
public	static final int DUPLICATE = 9;
public	static final int GROUP = 10;
private	ControlPanel parent;
private int CurrentTool= POINTER;			// Defines which tool should be used on mouse
/**
 * Snap spacing in pixels, 25 until setSnapGrid changes it.
 */
private int snapVal = 25;
private boolean isSnap = true;
boolean drawGrid = true;
JButton editLightPropButton;
JButton groupCreateButton;
JButton groupEditButton;
JButton duplicateLightButton;

public MapControlsPanel(ControlPanel parent){
	super();
	this.parent = parent;

	groupEditButton = new JButton("Edit Groups");
	groupEditButton.setToolTipText("Edit groups of lights");
	groupCreateButton = new JButton("Create Group");
	groupCreateButton.setToolTipText("Create a new group from the selected lights");
	editLightPropButton = new JButton("Properties");
	editLightPropButton.setToolTipText("Edit light properties");
	duplicateLightButton = new JButton("Duplicate");
	duplicateLightButton.setToolTipText("Duplicate the selected light");
	disablePropDialog();
	disableDuplicateDialog();
	disableCreateGroupDialog();
	// All four buttons take the Create Group button's preferred size as preferred, minimum and
	// maximum, so BoxLayout keeps them at one width instead of stretching them.
	Dimension dim = groupCreateButton.getPreferredSize();
	groupEditButton.setPreferredSize(dim);
	groupEditButton.setMinimumSize(dim);
	groupEditButton.setMaximumSize(dim);
	editLightPropButton.setPreferredSize(dim);
	editLightPropButton.setMinimumSize(dim);
	editLightPropButton.setMaximumSize(dim);
	duplicateLightButton.setPreferredSize(dim);
	duplicateLightButton.setMinimumSize(dim);
	duplicateLightButton.setMaximumSize(dim);
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	add(Box.createVerticalStrut(5));
	add(editLightPropButton);
	add(Box.createVerticalStrut(5));
	add(duplicateLightButton);
	add(Box.createVerticalStrut(5));
	add(groupCreateButton);
	add(Box.createVerticalStrut(5));
	add(groupEditButton);
	editLightPropButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The tool is PROPERTIES only while showPropDialog runs; POINTER is restored as soon
			// as it returns.
			setCurrentTool(MapControlsPanel.PROPERTIES);
			showPropDialog();
			setCurrentTool(MapControlsPanel.POINTER);
		}
	});
	duplicateLightButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setCurrentTool(MapControlsPanel.DUPLICATE);
			doLocalDuplicate();
			setCurrentTool(MapControlsPanel.POINTER);
		}
	});
	groupEditButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			groupEditAction(e);
		}
	});
	groupCreateButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			groupCreateAction(e);
		}
	});
}

private void doLocalDuplicate() {
	parent.LSApp.mappingTask.doEditDuplicate();
}

private void groupEditAction(ActionEvent e) {
	GroupDialog gd = new GroupDialog(parent.LSApp);
	setCurrentTool(POINTER);
	gd.show();
}

private void groupCreateAction(ActionEvent e) {
	GroupDialog gd = new GroupDialog(parent.LSApp);
	Vector selectedLightVector = parent.LSApp.mappingTask.mapPanel.getActivePanel().getSelectedLights();
	// Only a non-empty selection leads to newSelectedGroup.
	if (selectedLightVector.size()>0) {
		gd.newSelectedGroup();
    }
}

public void enableCreateGroupDialog() {
	groupCreateButton.setEnabled(true);
}

public void disableCreateGroupDialog() {
	groupCreateButton.setEnabled(false);
}

public void enablePropDialog() {
	editLightPropButton.setEnabled(true);
}

public void disablePropDialog() {
	editLightPropButton.setEnabled(false);
}

public void enableDuplicateDialog() {
	duplicateLightButton.setEnabled(true);
}

public void disableDuplicateDialog() {
	duplicateLightButton.setEnabled(false);
}

public void showPropDialog() {
	PropDialog pd;
	Vector selectedLightVector = parent.LSApp.mappingTask.mapPanel.getActivePanel().getSelectedLights();
	// Only the first selected light is edited when several are selected; with none selected the
	// method does nothing.
	if (selectedLightVector.size()>0) {
		pd = new PropDialog(parent.LSApp,(Light)selectedLightVector.elementAt(0));
       	pd.show();
       	// After the dialog, pending undo entries are committed and the redo history is cleared, so
       	// no older redo step follows this edit.
       	parent.LSApp.mappingTask.undoVector.doCommit();
		parent.LSApp.mappingTask.redoVector.emptyVector();
		repaint();
	}
}
/**
 * Determines the current tool
 * @param tool  selected tool ID integer
 */
public void setCurrentTool(int tool) {
	// Any int is stored; the value is not checked against the tool constants.
	CurrentTool = tool; 
}
/**
 * Returns current tool selection ID
 * @return int selected tool ID integer
 */
public int getCurrentTool() {
	return CurrentTool;
}
/**
 * Defines the snap to grid accuracy in pixels
 */
public void setSnapGrid(int val) {
	// No range check: a zero or negative spacing is stored as given.
	snapVal = val;
}
/**
 * Returns the snap to grid accuracy
 */
public int getSnapGrid() {
	return snapVal;
}
/**
 * Defines snap to grid setting
 * @param boolean true or false
 */
public void setSnapping(boolean val) {
	isSnap = val;
}
/**
 * Returns snap to grid setting
 * @return boolean true or false
 */
public boolean isSnapping() {
	return isSnap;
}

/**
 * Defines draw grid setting
 * @param boolean true or false
 */
public void setDrawGrid(boolean val) {
	drawGrid = val;
}
/**
 * Returns draw grid setting
 * @return boolean true or false
 */
public boolean isDrawGrid() {
	return drawGrid;
}

}
