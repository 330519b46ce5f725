/*
 * Shows the lights of a LightVector as a tree built by MakeTree and lets the user drag one onto
 * the map. A press on a tree row that has a selection looks up the light by the row's text, stores
 * it and switches the tool to PLACELIGHT. While that tool is active, dragging moves a preview
 * light on the map panel unless its placeLight flag is already set. On release, if the map reports
 * the pointer in bounds, the light is added at the converted point as an undoable action. The tree
 * selection and stored light are then cleared, and the tool returns to POINTER.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreeNode;

public class SelectLightPanel
    extends JScrollPane
{
  private LightSpeed Application;
  /**
   * Supplies the tree nodes, the renderer's data and the name lookup used when a row is pressed.
   */
  protected LightVector SelectFromLights;
  private Light SelectedLight = null;
  private JTree tree;

  public SelectLightPanel (LightSpeed app)
  {

    Application = app;
    SelectFromLights = new LightVector(Application);
    tree = new JTree(createLightTree());
    // A row height of zero lets the cell renderer size each row itself.
    tree.setRowHeight(0);
    GroupTreeCellRenderer treeRender = new GroupTreeCellRenderer(
        SelectFromLights);
    tree.setCellRenderer(treeRender);
    this.setViewportView(tree);
    MyListener myListener = new MyListener(this);
    tree.addMouseListener(myListener);
    tree.addMouseMotionListener(myListener);
    this.setPreferredSize(new Dimension(200, 300));
    this.setMinimumSize(new Dimension(70, 100));
  }

/**
 * Initialize and return the TreeNode
 * The method is used in constructor to create the tree.
 */
  private TreeNode createLightTree()
  {
    return new MakeTree(SelectFromLights, Application);
  }

/**
 * Get the selected object in the list
 */
  protected String getSingleSelected()
  {
    // Assumes a selection exists; with none, getSelectionPath returns null. The node's text is the
    // key later given to findLight.
    return tree.getSelectionPath().getLastPathComponent().
        toString();
  }

  public void setSelectedLight(Light light)
  {
    SelectedLight = light;
  }

  public Light getSelectedLight()
  {
    return SelectedLight;
  }

/**
 *  When a light is selected, set it as the selected light and switch to the add-light tool
 */
  public void LightSelected()
  {
    String selected = getSingleSelected();
    Light light = SelectFromLights.findLight(selected);

    setSelectedLight(light);
    // Switching to PLACELIGHT is what makes the drag and release handlers below treat the gesture
    // as placing this light.
    Application.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.PLACELIGHT);
  }

  /**
   * Sets every light's instance count back to zero.
   */
  public void reSetInstanceCounter() {
    for (int i = 0; i < SelectFromLights.size(); i++) {
      Light light = (Light) SelectFromLights.elementAt(i);

      light.setInstanceCount(0);
    }
  }

  /**
   * An inner class to listen to mouse actions
   */
  static class MyListener
      extends MouseInputAdapter
  {

    private final SelectLightPanel panel;

    public void mousePressed(MouseEvent e)
    {
      if (panel.tree.getSelectionCount() > 0) {
        panel.LightSelected();
      }
    }

    public void mouseReleased(MouseEvent e)
    {
      Light selectedLight;
      MapAddAction maa;
      Point pos;

      switch (panel.Application.mappingTask.controlPanel.toolPanel.
              getCurrentTool()) {
        case MapControlsPanel.PLACELIGHT:
          selectedLight = panel.Application.mappingTask.lightPanel.
              getSelectedLight();
          if (selectedLight != null) {
            // The inBounds flag on the map's inner panel decides whether the drop lands on the
            // map; outside it nothing is added.
            if (panel.Application.mappingTask.mapPanel.panel.inBounds) {
              // The event point is relative to the tree, so it is converted into the active map
              // panel's coordinates before use.
              pos = SwingUtilities.convertPoint( (JComponent) e.getSource(),
                                                e.getPoint(),
                                                panel.Application.mappingTask.
                                                mapPanel.getActivePanel());

              maa = new MapAddAction(panel.Application.mappingTask,
                                     selectedLight, pos, -1);
              maa.doAction();
              // Records the add for undo, then clears redo history because a new action makes
              // older redo steps invalid.
              panel.Application.mappingTask.undoVector.doCommit();
              panel.Application.mappingTask.redoVector.emptyVector();
            }
          }

          panel.Application.mappingTask.controlPanel.toolPanel.setCurrentTool(
              MapControlsPanel.POINTER);
          // Removes the drag preview and sets placeLight so later drags stop moving a preview.
          panel.Application.mappingTask.mapPanel.tempRemoveLight();
          panel.Application.mappingTask.mapPanel.panel.placeLight = true;
          break;
      }

      // Runs for every tool, so each release leaves no selection, no stored light and the POINTER
      // tool.
      panel.tree.clearSelection();
      panel.setSelectedLight(null);
      panel.Application.mappingTask.controlPanel.toolPanel.setCurrentTool(
          MapControlsPanel.POINTER);
    }

    public void mouseDragged(MouseEvent e)
    {
      switch (panel.Application.mappingTask.controlPanel.toolPanel.
              getCurrentTool()) {
        case MapControlsPanel.PLACELIGHT:
          // The preview follows the mouse only while placeLight is false.
          if (!panel.Application.mappingTask.mapPanel.panel.placeLight) {
            panel.Application.mappingTask.mapPanel.tempSetPosition(e);
          }
          break;
      }
    }

    MyListener(SelectLightPanel panel)
    {
      this.panel = panel;
    }
  }
}
