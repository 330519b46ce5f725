package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.mapping.MapControlsPanel;
import com.pelvera.control.mapping.MapMoveAction;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

// Mouse handling on a light: selecting and moving lights, and panning the map
//
class MyLightListener extends MouseInputAdapter {
    /**
     * The light this listener is registered on; every event is handled relative to it.
     */
    Light currentLight;
    LightSpeed app;

    /**
     * Pointer position at press, in the light's own coordinates, used as the pan reference.
     */
    int ctrlX = 0;
    int ctrlY = 0;
    /**
     * Top-left of each selected light at press, indexed like getSelectedLights(). mouseReleased
     * assumes the selection is unchanged since the press.
     */
    Vector selectedLocations = new Vector();
    /**
     * Index of currentLight in that selection, or -1 if it is not selected.
     */
    int currentIndex;


    // constructor
    public MyLightListener(Light curLight, LightSpeed app) {
        this.currentLight = curLight;
        this.app = app;
    }
     
    //
    // called when the mouse button is pressed
    // sets the cursor and stores the pointer location
    //
    public void mousePressed (MouseEvent e) {

        // Diagnostic mode takes over the press: no selection, move or pan.
        if (this.app.mappingTask.controlPanel.diagnosticMode) {
            this.app.mappingTask.controlPanel.doDiagnostics(this.currentLight);
            return;
        }

        
        // If the CTRL key was down then switch to the move map tool (11)
        if ((e != null) && e.isControlDown()) {
            // The tool stays switched after the press, not only while CTRL is held.
            this.app.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.HANDDRAG);
        }

        // MapMove Tool

        if (this.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.HANDDRAG) {
            // HANDDRAG pans the map, POINTER selects and moves lights.
            final Cursor hc = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            this.app.setCursor(hc);
            ctrlX = e.getX();
            ctrlY = e.getY();  
            this.app.mappingTask.repaint();     // to update the status line
        }

        // Light Selector Tool (0)
        if (this.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.POINTER) {

            // get this cursor
            final Cursor c = (Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            this.app.setCursor( c );
            
            // if this light is already selected, shift deselects it
            if ( this.app.mappingTask.mapPanel.getActivePanel().isLightSelected( currentLight )) {
                // A click on an already selected light keeps the whole selection so the group can
                // be dragged. Only shift removes it.
                if (e.isShiftDown()) {
                    currentLight.deSelectLight ();   
                    this.app.mappingTask.mapPanel.getActivePanel().removeSelectedLight( currentLight ); 
                }

            } 

            // otherwise select it, adding to the selection if shift is down
            else {
                if (!e.isShiftDown()) {
                    this.app.mappingTask.mapPanel.getActivePanel().removeSelectionFromAllLights();
                }
                this.app.mappingTask.mapPanel.getActivePanel().addSelectedLight( currentLight );
            }

            // get selected lights
            final Vector selectedLightVector = this.app.mappingTask.mapPanel.getActivePanel().getSelectedLights();

            // load last known pos of each light
            Point pos, lastPos;
            Light tmp;

            // Converted from the light's coordinates to the active panel's, the space light
            // positions use.
            final Point pt = javax.swing.SwingUtilities.convertPoint((JComponent)e.getSource(), e.getPoint(), this.app.mappingTask.mapPanel.getActivePanel());
    
            selectedLocations.removeAllElements();

            currentIndex = -1;

            for (int i = 0; i < selectedLightVector.size(); i++) {
                tmp = (Light) selectedLightVector.elementAt(i);
                pos = tmp.getCenterLightPosition();
                lastPos = new Point(0, 0);
                // This stores the Point object itself. mouseReleased compares references, and
                // every move goes through setLightPosition with a new Point, so a move is seen
                // even if it ends where it began.
                selectedLocations.addElement( tmp.getLightPosition() );

                if (tmp == currentLight) {
                    currentIndex = i;
                }

                // Offset from pointer to center: center (120,80) with pointer (100,70) gives
                // (20,10). While dragging, center = pointer + offset keeps the grip point fixed.
                lastPos.x = pos.x - pt.x;
                lastPos.y = pos.y - pt.y;
                tmp.setLastLightPosition( lastPos );
            }

            // A double-click without shift opens the properties dialog.
            if ((e.getClickCount() >= 2) && (!e.isShiftDown())) {
                this.app.mappingTask.controlPanel.toolPanel.showPropDialog();
            }
            
            app.mappingTask.undoVector.doCommit();
        }

    }
    
    
    //
    // Updates the position of the light the mouse is on
    // Calls updateLocation to handle the actual move.
    //
    public void mouseDragged (MouseEvent e) {
    
        boolean hitLimit = false;
        
        if (this.app.mappingTask.controlPanel.diagnosticMode) { 
            return;
        }

        // Move the selected lights
        if (this.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.POINTER) {
    
            // get selected lights
            final Vector selectedLightVector = this.app.mappingTask.mapPanel.getActivePanel().getSelectedLights();
    
            // only move when the dragged light is selected
            if ( this.app.mappingTask.mapPanel.getActivePanel().isLightSelected(currentLight) ) {
 
                final Point pt = javax.swing.SwingUtilities.convertPoint((JComponent)e.getSource(), e.getPoint(), this.app.mappingTask.mapPanel.getActivePanel());

                // check if move is valid for these lights
                hitLimit = false;
                
                // Every light is checked before any moves, so the selection moves together or not
                // at all.
                for (int i = 0; i < selectedLightVector.size(); i++) {
                    Light tmp = (Light) selectedLightVector.elementAt(i);
    
                    if (!tmp.isMoveValid(pt)) {
                        hitLimit = true;
                        break;
                    }
                }

                // if so just change position
                if (!hitLimit) {
                
                    for (int i = 0; i < selectedLightVector.size(); i++) {
                        Light tmp = (Light) selectedLightVector.elementAt(i);
                        if (currentIndex == i)  {
                            // Only the light under the pointer lets the map panel scroll to follow
                            // it.
                            tmp.updateLocation( pt, true );
                        } else {
                            tmp.updateLocation( pt, false );
                        }
                    }
                }
            }   
        }          

        // Pan the map with the map move tool
        else if (this.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.HANDDRAG) {
            final int currX = e.getX();
            final int currY = e.getY();  
            final JScrollBar xScroll = this.app.mappingTask.mapPanel.sp.getHorizontalScrollBar();
            final JScrollBar yScroll = this.app.mappingTask.mapPanel.sp.getVerticalScrollBar(); 
            final int xS = xScroll.getValue();
            final int yS = yScroll.getValue();
            // Dragging right by 15 lowers the scroll value by 15, so the map follows the pointer.
            final int newXS = xS + (ctrlX - currX); 
            final int newYS = yS + (ctrlY - currY);
            xScroll.setValue(newXS);
            yScroll.setValue(newYS);
            // newXS - xS equals ctrlX - currX, so ctrlX keeps its value. The light scrolls with
            // the map, and its pressed point stays the reference.
            ctrlX = currX + (newXS - xS);
            ctrlY = currY + (newYS - yS);
        }

    }

    
    //
    // commits moved lights and updates the tool buttons
    //
    public void mouseReleased(MouseEvent e) {

        if (this.app.mappingTask.controlPanel.diagnosticMode) { 
            return;
        }

        // Light Select Tool
        if (this.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.POINTER) {

            // check if the light was moved
            if (currentIndex != -1) {
                // -1 means the pressed light was not in the selection, so no move is recorded.
                javax.swing.SwingUtilities.convertPoint((JComponent) e.getSource(), e.getPoint(), this.app.mappingTask.mapPanel.getActivePanel());
                if (currentLight.getLightPosition() != (Point) selectedLocations.elementAt(currentIndex)) {
                    // get selected lights
                    final Vector selectedLightVector = this.app.mappingTask.mapPanel.getActivePanel().getSelectedLights();
                    // move all lights
                    for (int i = 0; i < selectedLightVector.size(); i++) {
                        Light tmpLight = (Light) selectedLightVector.elementAt(i);
                        // Each light gets its press-time and current position, matched by index in
                        // selectedLocations.
                        MapMoveAction mAction = new MapMoveAction(this.app.mappingTask, tmpLight, (Point) selectedLocations.elementAt(i), tmpLight.getLightPosition());
                        mAction.doAction();
                    }
                    // if a light moved then we have a commit
                    this.app.mappingTask.undoVector.doCommit();
                    this.app.mappingTask.redoVector.emptyVector();
                }
            }

            // update the cursor
            final Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            this.app.setCursor( c );
            
            // enable / disable buttons for properties and duplicate based on
            // how many lights are selected. only enabled for a single light
            if ( this.app.mappingTask.mapPanel.getActivePanel().getSelectedLights().size()  == 1 ) {
                this.app.mappingTask.controlPanel.toolPanel.enablePropDialog();
                this.app.mappingTask.controlPanel.toolPanel.enableDuplicateDialog();
            } 

            // otherwise disable these options
            else {
                this.app.mappingTask.controlPanel.toolPanel.disablePropDialog();
                this.app.mappingTask.controlPanel.toolPanel.disableDuplicateDialog();
            }


            if ( this.app.mappingTask.mapPanel.getActivePanel().getSelectedLights().size()  >= 1 ) {
                this.app.mappingTask.controlPanel.toolPanel.enableCreateGroupDialog();
            } else {
                this.app.mappingTask.controlPanel.toolPanel.disableCreateGroupDialog();
            }

        }

    
    }
    
    public void mouseEntered (MouseEvent e)  {
        return;
    }

    public void mouseClicked (MouseEvent e) {
        return;
    }

    public void mouseMoved (MouseEvent e) {
        return;
    }

    public void mouseExited (MouseEvent e) {
        return;
    }

}
