/*
 * Lays out the mapping screen, with a light-selection list beside the map and above a scrolling
 * control panel, and runs the edit commands (clear, cut, copy, paste, duplicate, select all, undo,
 * redo) on the lights selected on the map. Each editing command runs its changes as
 * MapDeleteAction or MapAddAction objects. It then calls undoVector.doCommit() and empties
 * redoVector, so any new edit drops the redo history. Cut and copy fill the shared copyLightVector
 * and set copyVectorState, and paste reads both. Divider positions, snapping, undo depth and DMX
 * label settings are saved and restored under "mapping." preference keys.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.Preferences;
import com.pelvera.control.lightspeed.PrefsDialogPanel;
import com.pelvera.control.lightspeed.TaskPanel;
import com.pelvera.control.timeline.TLGroupList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class MappingTask extends TaskPanel {

    public MainPanel mapPanel;
    public SelectLightPanel lightPanel;
    public ControlPanel controlPanel;
    protected JSplitPane lightAndMapSplitPane;
    // Starting divider positions in pixels, replaced by the stored "mapping.toolSplit" and
    // "mapping.topBottomSplit" preferences.
    private int lightAndMapSplitValue = 172;
    protected JSplitPane topAndBottomSplitPane;
    private int tbDividerLocation = 450;
    /**
     * Clipboard for cut, copy and paste, holding references to the selected Light objects
     * themselves. It stays null until the first cut or copy, and paste does nothing while it is
     * null.
     */
    protected Vector copyLightVector;
    private MultiAddDialog mad;
    /**
     * True only while doEditDuplicate is running, and readable through isDuplicate().
     */
    private boolean dupState = false;
    private int undoLightCount;
    private int[] undoCounter;
    private MapPrinter mapPrinter;
    private Color backgroundColor;
    /**
     * Undo and redo stacks share the MapUndo type, so redo works by calling doUndo on redoVector.
     * Their depth comes from numUndos.
     */
    public MapUndo undoVector;
    public MapUndo redoVector;
    //flag for whether map window should show light's high or low DMX address
    public boolean useHighDMX = true;
    //flag to tell whether light's should be labelled with their dmx address
    public boolean showDMXAddr = false;

    /**
     * Values for copyVectorState, which tells paste whether the clipboard was last filled by a cut
     * or a copy.
     */
    private static final int CUT_LAST = 0;
    private static final int COPY_LAST = 1;

    /**
     * Starts at 0, which equals CUT_LAST, and is set again by every cut or copy.
     */
    private int copyVectorState = 0;


    /**
     * Registers itself as app.mappingTask before building its components. mapPrinter and the undo
     * stacks are created only after initComponents, so they are still null while it runs.
     */
    public MappingTask(LightSpeed app) {
        super(app);
        app.mappingTask = this;
        name = "Mapping";
        shortName = "Mapping";
        initComponents();
        mapPrinter = new MapPrinter(app);
        undoVector = new MapUndo(this, "Undo");
        redoVector = new MapUndo(this, "Redo");
    }

    public void initComponents() {
        backgroundColor = new Color(192, 192, 192);
        mapPanel = new MainPanel(LSApp);
        lightPanel = new SelectLightPanel(LSApp);
        controlPanel = new ControlPanel(LSApp);
        JScrollPane controlPanelScroll = new JScrollPane(controlPanel);
        // make the the light select and map panel
        lightAndMapSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
                lightPanel, mapPanel);
        // The horizontal divider gets the built-in default here, and loadPreferences moves it
        // later if a stored value exists.
        lightAndMapSplitPane.setDividerLocation(lightAndMapSplitValue);
        lightAndMapSplitPane.setDividerSize(2);
        // make a container panel for that
        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.X_AXIS));
        containerPanel.add(lightAndMapSplitPane);
        // now add the container panel to the bigger one
        topAndBottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false,
                containerPanel, controlPanelScroll);
        topAndBottomSplitPane.setDividerSize(2);
        topAndBottomSplitPane.setDividerLocation(tbDividerLocation);
        // make sure we have the right layout
        setLayout(new BorderLayout());
        // The vertical split fills the whole task panel through BorderLayout.CENTER.
        add(topAndBottomSplitPane, BorderLayout.CENTER);
    }

    public void loadPreferences(Preferences prefs) {
        int s;

        // The current divider position is passed as the fallback. A result of 0 or less is
        // ignored, so the divider stays where it is.
        s = prefs.getIntegerProp("mapping.toolSplit", lightAndMapSplitValue);
        if (s > 0) {
            lightAndMapSplitValue = s;
            lightAndMapSplitPane.setDividerLocation(lightAndMapSplitValue);
        }
        s = prefs.getIntegerProp("mapping.topBottomSplit", tbDividerLocation);
        if (s > 0) {
            tbDividerLocation = s;
            topAndBottomSplitPane.setDividerLocation(tbDividerLocation);
        }
        // Snap grid, snapping and grid drawing are stored on the control panel's tool panel, and
        // their current values serve as fallbacks.
        controlPanel.toolPanel.setSnapGrid(
                prefs.getIntegerProp("mapping.snapGrid", controlPanel.toolPanel.getSnapGrid()));
        controlPanel.toolPanel.setSnapping(
                prefs.getBooleanProp("mapping.isSnapping", controlPanel.toolPanel.isSnapping()));
        controlPanel.toolPanel.setDrawGrid(
                prefs.getBooleanProp("mapping.drawGrid", controlPanel.toolPanel.isDrawGrid()));
        undoVector.numUndos = prefs.getIntegerProp("mapping.numUndos", undoVector.numUndos);
        // Redo depth reads the same "mapping.numUndos" key, and its fallback is the undo depth set
        // on the line above. Only the undo depth is ever written back, so both stacks always
        // reload with one shared value.
        redoVector.numUndos = prefs.getIntegerProp("mapping.numUndos", undoVector.numUndos);
        useHighDMX = prefs.getBooleanProp("mapping.useHighDMX", useHighDMX);
        showDMXAddr = prefs.getBooleanProp("mapping.showDMXAddr", showDMXAddr);
    }

    public PrefsDialogPanel makePrefsPanel(boolean isShift) {
        // A new MappingPrefsPanel is built on every call and kept in prefsPanel. The isShift flag
        // is not used.
        prefsPanel = new MappingPrefsPanel(LSApp, this);
        return prefsPanel;
    }

    public void updatePreferences(Preferences prefs) {
        int s;
        // Only positive divider positions are saved, which matches the check in loadPreferences.
        s = lightAndMapSplitPane.getDividerLocation();
        if (s > 0) {
            prefs.setIntegerProp("mapping.toolSplit", s);
        }
        s = topAndBottomSplitPane.getDividerLocation();
        if (s > 0) {
            prefs.setIntegerProp("mapping.topBottomSplit", s);
        }
        prefs.setIntegerProp("mapping.snapGrid",
                controlPanel.toolPanel.getSnapGrid());
        prefs.setBooleanProp("mapping.isSnapping",
                controlPanel.toolPanel.isSnapping());
        prefs.setBooleanProp("mapping.drawGrid",
                controlPanel.toolPanel.isDrawGrid());
        prefs.setIntegerProp("mapping.numUndos",
                undoVector.numUndos);
        prefs.setBooleanProp("mapping.useHighDMX", useHighDMX);
        prefs.setBooleanProp("mapping.showDMXAddr", showDMXAddr);
    }

    public void resetPreferences() {
        // Restores the built-in settings: snap grid 25, snapping and grid on, 10 undo and redo
        // steps, high DMX address, and no address labels. Divider positions are left as they are.
        // The labels are rebuilt because the two DMX flags decide their text.
        controlPanel.toolPanel.setSnapGrid(25);
        controlPanel.toolPanel.setSnapping(true);
        controlPanel.toolPanel.setDrawGrid(true);
        undoVector.numUndos = 10;
        redoVector.numUndos = 10;
        useHighDMX = true;
        showDMXAddr = false;
        mapPanel.updateAllLightDisplayLabels();
        this.repaint();
    }


    /*
      refreshes the light labels, undo state and menus with the current
      preference data
     */
    public void refreshUpdatedData() {
        // Empties both undo stacks, so no undo step from before the refresh can be replayed
        // against the refreshed data.
        mapPanel.updateAllLightDisplayLabels();
        undoVector.emptyVector();
        redoVector.emptyVector();
        toggleEmptyShow();
        enableSelAllRightRowMenu(false);
        enableSelAllRightMenu(false);
        mapPanel.repaint();
        controlPanel.refreshUpdatedData();
    }

    public void clearMap() {
        // Clears the lights and resets the instance counter and the light count to zero. It then
        // restores the panel's default preferred size and scrolls back to the origin. revalidate
        // makes the scroll pane take on the new size.
        mapPanel.removeAllLights();
        lightPanel.reSetInstanceCounter();
        mapPanel.SetLightCount(0);
        controlPanel.toolPanel.disablePropDialog();
        controlPanel.toolPanel.disableDuplicateDialog();
        controlPanel.toolPanel.disableCreateGroupDialog();
        mapPanel.panel.setPreferredSize(mapPanel.panelSize);
        mapPanel.resetMapVars();
        mapPanel.sp.getHorizontalScrollBar().setValue(0);
        mapPanel.sp.getVerticalScrollBar().setValue(0);
        mapPanel.revalidate();
    }


    public void exitTask() {
        super.exitTask();
        controlPanel.exitTask();
        // The groups are checked each time the user leaves this task.
        LSApp.theGroups.verifyGroups();
    }


    public void enterTask() {

        super.enterTask();
        // clear out misc GUI pieces left behind
        mapPanel.getActivePanel().removeSelectionFromAllLights();
        controlPanel.toolPanel.disablePropDialog();
        controlPanel.toolPanel.disableDuplicateDialog();
        controlPanel.toolPanel.disableCreateGroupDialog();
        // switch to this panel
        controlPanel.enterTask();
        // delete undo/redo vectors in this task only
        undoVector.emptyVector();
        // Both stacks are emptied on entry, and the menu labels below are then set from what the
        // stacks report.
        redoVector.emptyVector();
        if (undoVector.canDoUndo() == true) {
            String nextDsply = "Undo " + undoVector.getUndoTypeString();
            setUndoMenuState(nextDsply, true);
        } else {
            setUndoMenuState("Undo", false);
        }
        if (redoVector.canDoUndo() == true) {
            String nextDsply = "Redo " + redoVector.getUndoTypeString();
            setRedoMenuState(nextDsply, true);
        } else {
            setRedoMenuState("Redo", false);
        }
        // make sure everything is in the correct state based on lights present
        toggleEmptyShow();
        // Every entry starts with the pointer tool selected.
        controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
    }

    /*
      toggles all the menu bar item states eg, enables/disables them, depending
      on whether any lights are shown in the windows.
     */
    public void toggleEmptyShow() {
        // "Select All" and "Print" are enabled only when the map holds at least one light.
        if (mapPanel.GetLightCount() == 0) {
            enableSelAllMenu(false);
            enablePrintMenu(false);
        } else {
            enableSelAllMenu(true);
            enablePrintMenu(true);
        }
    }


    public void doEditClear() {
        // Switches to the pointer tool before reading the selection.
        controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
        Vector selectedLightVector = mapPanel.getActivePanel().getSelectedLights();
        boolean hasEffects = false;

        TLGroupList tlg = LSApp.theTLGroups;
        // see if any of the lights have effects in the groups
        for (int i = 0; (i < selectedLightVector.size()) && (!hasEffects); i++) {
            Light tmp = (Light) selectedLightVector.elementAt(i);
            String name = tmp.getLightName();
            hasEffects |= tlg.nameHasEffects(name);
        }
        boolean doit = true;

        if (hasEffects == true) {
            String[] mess = new String[2];

            if (selectedLightVector.size() > 1) {
                mess[0] = "These lights have effects assigned to them in the timeline.";
                mess[1] = "Delete these lights and their effects? (Note: This can not be un-done)";
            } else {
                mess[0] = "This light has effects assigned to it in the timeline.";
                mess[1] = "Delete this light and its effects? (Note: This can not be un-done)";
            }
            // The two strings are shown as two lines. Any answer other than Yes, including closing
            // the dialog, leaves the lights alone.
            int result = JOptionPane.showConfirmDialog(this, mess, "Are you sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            doit = result == JOptionPane.YES_OPTION;
        }
        if (doit == true) {
            // Each light is deleted by its own action, and the stack is committed once after the
            // loop. The redo stack is then emptied because the new edit replaces that history.
            for (int i = 0; i < selectedLightVector.size(); i++) {
                Light tmp = (Light) selectedLightVector.elementAt(i);
                MapDeleteAction mda = new MapDeleteAction(this, tmp);

                mda.doAction();
            }
            undoVector.doCommit();
            redoVector.emptyVector();
            // With the lights gone, the selection is cleared and the dialogs that act on a
            // selection are closed.
            mapPanel.getActivePanel().removeSelectionFromAllLights();
            controlPanel.toolPanel.disablePropDialog();
            controlPanel.toolPanel.disableDuplicateDialog();
            controlPanel.toolPanel.disableCreateGroupDialog();
        }
    }


    public void doEditUndo() {
        // Undoes only when a step exists. The menu label is then rebuilt from the step that is now
        // on top, for example "Undo " followed by that step's type string, or disabled when none
        // is left.
        if (undoVector.canDoUndo() == true) {
            undoVector.doUndo();
        }
        if (undoVector.canDoUndo() == true) {
            String nextDsply = "Undo " + undoVector.getUndoTypeString();
            setUndoMenuState(nextDsply, true);
        } else {
            setUndoMenuState("Undo", false);
        }
    }


    public void doEditRedo() {
        // Same as undo, but replays the top of redoVector.
        if (redoVector.canDoUndo() == true) {
            redoVector.doUndo();
        }
        if (redoVector.canDoUndo() == true) {
            String nextDsply = "Redo " + redoVector.getUndoTypeString();
            setRedoMenuState(nextDsply, true);
        } else {
            setRedoMenuState("Redo", false);
        }
    }

    /*
      flag that is set while a duplicate action is in progress
     */
    public boolean isDuplicate() {
        return dupState;
    }

    public void setDuplicate(boolean val) {
        dupState = val;
    }

    public void doEditDuplicate() {
        // The flag stays true for the whole show() call of the dialog, so code that runs meanwhile
        // can tell it is part of a duplicate.
        setDuplicate(true);
        Light base = null;
        Vector selectLights = mapPanel.getActivePanel().getSelectedLights();
        if (selectLights != null) {
            if (selectLights.size() > 0) {
                // Only the first selected light is used as the template, however many are
                // selected.
                base = (Light) selectLights.elementAt(0);
                MultiAddDialog multDlg = new MultiAddDialog(LSApp, base);
                multDlg.show();
                // Committed after the dialog returns, and only when something was selected.
                undoVector.doCommit();
                redoVector.emptyVector();
            }
        }
        setDuplicate(false);
    }

    public void doEditCut() {
        controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
        // Follows the same effects check and confirmation as doEditClear. The difference is that
        // the removed lights are kept in a fresh clipboard, so they can be pasted back.
        Vector selectedLightVector = mapPanel.getActivePanel().getSelectedLights();
        boolean hasEffects = false;

        TLGroupList tlg = LSApp.theTLGroups;
        // see if any of the lights have effects in the groups
        for (int i = 0; (i < selectedLightVector.size()) && (!hasEffects); i++) {
            Light tmp = (Light) selectedLightVector.elementAt(i);
            String name = tmp.getLightName();
            hasEffects |= tlg.nameHasEffects(name);
        }
        boolean doit = true;

        if (hasEffects == true) {
            String[] mess = new String[2];

            if (selectedLightVector.size() > 1) {
                mess[0] = "These lights have effects assigned to them in the timeline.";
                mess[1] = "Delete these lights and their effects?";
            } else {
                mess[0] = "This light has effects assigned to it in the timeline.";
                mess[1] = "Delete this light and its effects?";
            }
            int result = JOptionPane.showConfirmDialog(this, mess, "Are you sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            doit = result == JOptionPane.YES_OPTION;
        }
        if (doit) {
            copyLightVector = new Vector();
            for (int i = 0; i < selectedLightVector.size(); i++) {
                Light tmp = (Light) selectedLightVector.elementAt(i);
                copyLightVector.addElement(tmp);
                MapDeleteAction mda = new MapDeleteAction(this, tmp);

                mda.doAction();
            }
            undoVector.doCommit();
            redoVector.emptyVector();
            enablePasteMenu(true);
            // CUT_LAST makes the next paste put the lights back at their clipboard positions
            // without any offset.
            copyVectorState = CUT_LAST;
            mapPanel.getActivePanel().removeSelectionFromAllLights();
            controlPanel.toolPanel.disablePropDialog();
            controlPanel.toolPanel.disableDuplicateDialog();
            controlPanel.toolPanel.disableCreateGroupDialog();
        }
    }

    /*
      copies all the currently selected lights to the clip vector, which is
      emptied out first
     */
    public void doEditCopy() {
        controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
        Vector selectedLightVector = mapPanel.getActivePanel().getSelectedLights();

        // Replaces the earlier clipboard contents. The map and the undo stacks are not touched, so
        // copy alone is never an undo step.
        copyLightVector = new Vector();
        for (int i = 0; i < selectedLightVector.size(); i++) {
            Light tmp = (Light) selectedLightVector.elementAt(i);

            copyLightVector.addElement(tmp);
        }
        enablePasteMenu(true);
        copyVectorState = COPY_LAST;
    }

    public void doEditPaste() {
        Light tmpLight, light;

        // Nothing happens until a cut or copy has filled the clipboard. Earlier selections are
        // cleared first.
        if (copyLightVector != null) {
            controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
            mapPanel.getActivePanel().removeSelectionFromAllLights();
            for (int i = 0; i < copyLightVector.size(); i++) {
                tmpLight = (Light) copyLightVector.elementAt(i);
                int snap = controlPanel.toolPanel.getSnapGrid();

                // Each paste builds a new light from the clipboard entry, so the clipboard entry
                // itself is never placed on the map. MapAddAction places a light by its centre, so
                // the clipboard entry's centre is handed on.
                light = tmpLight.copyLight(tmpLight, false, snap);
                Point newPosition = tmpLight.getCenterLightPosition();
                // Width divided by the snap grid is integer division, because both are ints, and
                // the result is floored to a multiple of the grid with a minimum of one cell. With
                // a grid of 25: a 60-pixel light gives 2, so the offset is 50; a 40-pixel light
                // gives 1, so 25; a 20-pixel light gives 0, raised to 1, so 25.
                double lightmult = tmpLight.getPreferredSize().width / controlPanel.toolPanel.getSnapGrid();

                if (lightmult < 1) {
                    lightmult = 1;
                }
                int xoffset = (int) lightmult * controlPanel.toolPanel.getSnapGrid();
                // Height is handled the same way, giving the vertical offset.
                double lightmulty = tmpLight.getPreferredSize().height / controlPanel.toolPanel.getSnapGrid();

                if (lightmulty < 1) {
                    lightmulty = 1;
                }
                int yoffset = (int) lightmulty * controlPanel.toolPanel.getSnapGrid();

                // Only after a copy is each light moved one light-size step right and down, so the
                // new one does not cover the original that is still on the map. For example, a
                // centre at (100,100) with 25-pixel offsets lands at (125,125). After a cut the
                // lights return to their original positions.
                if (COPY_LAST == copyVectorState) {
                    newPosition.x += xoffset;
                    newPosition.y += yoffset;
                }
                // The add action receives the light's position and DMX address after the new
                // position has been set.
                light.setLightPosition(newPosition);
                MapAddAction maa = new MapAddAction(this, light, light.getLightPosition(),
                        light.getDMXAddr(), false);

                maa.doAction(true);
            }
            // Committed once after the loop, as in clear and cut.
            undoVector.doCommit();
            redoVector.emptyVector();

            // Dialog buttons are enabled from whatever selection the add actions left: one light
            // enables duplicate and properties, and any number enables group creation.
            if (mapPanel.getActivePanel().getSelectedLights().size() == 1) {
                controlPanel.toolPanel.enableDuplicateDialog();
                controlPanel.toolPanel.enablePropDialog();
            }
            if (mapPanel.getActivePanel().getSelectedLights().size() != 0) {
                controlPanel.toolPanel.enableCreateGroupDialog();
            }
        }
    }


    public void doEditSelectAll() {
        mapPanel.getActivePanel().removeSelectionFromAllLights();
        controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
        // Selects every group entry that is a single light, after clearing the selection and
        // switching to the pointer tool.
        for (int i = 0; i < LSApp.theGroups.size(); i++) {
            Group g = (Group) LSApp.theGroups.elementAt(i);
            if (g.isLight() == true) {
                Light light = g.getLight();
                mapPanel.getActivePanel().addSelectedLight(light);
            }
        }
        // These checks use the map's light count rather than the selection size, unlike paste.
        if (mapPanel.GetLightCount() == 1) {
            controlPanel.toolPanel.enableDuplicateDialog();
            controlPanel.toolPanel.enablePropDialog();
        }
        if (mapPanel.GetLightCount() != 0) {
            controlPanel.toolPanel.enableCreateGroupDialog();
        }
    }

    public void doPrint() {
        // Printing is handed to the MapPrinter created in the constructor.
        mapPrinter.doPrint();
    }
}
