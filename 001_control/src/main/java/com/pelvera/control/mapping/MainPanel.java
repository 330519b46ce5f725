/*
 * Implements the lighting map editor canvas: MainPanel puts a LightPanel inside a scroll pane, and
 * the LightPanel's key and mouse listeners act according to the tool currently chosen in the
 * control panel's tool panel. With the pointer tool, a drag builds a rubber-band rectangle; its
 * normalized, clipped form selects every light whose bounds intersect it, and the selection count
 * enables or disables menus and dialogs. With the place-light tool, a temporary preview copy of
 * the chosen light is shown while the mouse is over the canvas. addLight creates a real light with
 * a unique name and a DMX address, wraps it in a Group and registers it in app.theGroups.
 * reSetSize grows the canvas to fit its content and scrolls to it.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Holds the canvas extents, the placement preview, the hand-drag anchor and the light count. The
 * nested LightPanel and its listeners read and write these through their mainPanel reference.
 */
public class MainPanel extends JPanel {

  /**
   * Draws the grid and the selection rectangle, and owns the selection vector. Its listeners reach
   * the tool panel and the mapping task through app, so app.mappingTask and its controlPanel must
   * be set before any input arrives.
   */
  public static class LightPanel extends JPanel
    {

      private final MainPanel mainPanel;
      /**
       * Holds the raw drag: its origin is the press point, and its width and height may be
       * negative when the drag goes up or left.
       */
      Rectangle currentRect;
      /**
       * Holds currentRect normalized to positive size and clipped to the panel; it is what gets
       * painted and tested for intersection.
       */
      Rectangle rectToDraw;
      /**
       * Holds the bounds rectToDraw had before its last update, so that a repaint of the union of
       * old and new areas erases the old outline.
       */
      Rectangle previousRectDrawn;
      private LightSpeed app;
      private Vector selectedLights;
      private boolean selectionLock;
      /**
       * When true, each update of the rectangle recomputes the selection. clearSelectionRect turns
       * it off before collapsing the rectangle, so the release keeps the selection; the next
       * pointer press turns it on again.
       */
      private boolean deSelect;
      /**
       * True while no preview light is on the canvas; mouseEntered and mouseExited flip it so the
       * preview is added and removed once per visit.
       */
      public boolean placeLight;
      public boolean inBounds;
      Light selectedLight;

      /**
       * Turns key presses into scrolling or tool changes. The panel only receives them after
       * mouseEntered has requested focus.
       */
      static class MyKeyListener extends KeyAdapter
      {

        private final LightPanel lightPanel;

        public void keyPressed(KeyEvent e)
        {
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.POINTER:
              // The arrow keys scroll by one snap-grid step; for example, with a grid of 10 the up
              // arrow moves the vertical bar from 100 to 90. JScrollBar keeps the value within its
              // own range.
              int incValue = lightPanel.app.mappingTask.controlPanel.toolPanel.getSnapGrid();
              int currValue;
              switch(e.getKeyCode())
              {
                case KeyEvent.VK_UP: // up arrow
                {
                  JScrollBar yScroll = lightPanel.mainPanel.sp.getVerticalScrollBar();
                  currValue = yScroll.getValue();
                  yScroll.setValue(currValue - incValue);
                  break;
                }

                case KeyEvent.VK_DOWN: // down arrow
                {
                  JScrollBar yScroll = lightPanel.mainPanel.sp.getVerticalScrollBar();
                  currValue = yScroll.getValue();
                  yScroll.setValue(currValue + incValue);
                  break;
                }

                case KeyEvent.VK_LEFT: // left arrow
                {
                  JScrollBar xScroll = lightPanel.mainPanel.sp.getHorizontalScrollBar();
                  currValue = xScroll.getValue();
                  xScroll.setValue(currValue - incValue);
                  break;
                }

                case KeyEvent.VK_RIGHT: // right arrow
                {
                  JScrollBar xScroll = lightPanel.mainPanel.sp.getHorizontalScrollBar();
                  currValue = xScroll.getValue();
                  xScroll.setValue(currValue + incValue);
                  break;
                }

                default:
                  break;
              }
              break;

            // Escape returns to the pointer tool. Every key pressed in this mode, Escape or not,
            // then removes the preview light from the canvas.
            case MapControlsPanel.PLACELIGHT:
              switch(e.getKeyCode())
              {
                case KeyEvent.VK_ESCAPE: // escape
                  lightPanel.app.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
                  break;
              }

              lightPanel.mainPanel.tempRemoveLight();
              break;
          }
        }

        public void keyReleased(KeyEvent e)
        {
          // Releasing Ctrl ends the Ctrl pan and restores the default cursor.
          if(e.getKeyCode() == KeyEvent.VK_CONTROL && lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool() == MapControlsPanel.HANDDRAG)
          {
            // Sets the tool back to the pointer, which mousePressed had switched to hand-drag
            // because Ctrl was held.
            lightPanel.app.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
            Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            lightPanel.app.setCursor(c);
          }
        }

        MyKeyListener(LightPanel lightPanel)
        {
          this.lightPanel = lightPanel;

        }
    }

      /**
       * One instance serves as both the mouse listener and the mouse-motion listener. In
       * diagnostic mode, presses, drags and releases are ignored.
       */
      static class MyListener extends MouseInputAdapter
      {

        private final LightPanel lightPanel;

        public void mousePressed(MouseEvent e)
        {
          if(lightPanel.app.mappingTask.controlPanel.diagnosticMode)
          {
            return;
          }
          // Holding Ctrl turns the press into a hand-drag whatever tool is chosen, and the switch
          // below then takes that branch. keyReleased undoes the switch.
          if(e != null && e.isControlDown())
          {
            lightPanel.app.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.HANDDRAG);
          }
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.POINTER:
              // Starts a zero-size rectangle at the press point. Because deSelect is true,
              // updateDrawableRect runs findSelectedLights, and a zero-size rectangle intersects
              // nothing, so a plain click clears the selection.
              lightPanel.deSelect = true;
              int x = e.getX();
              int y = e.getY();
              lightPanel.currentRect = new Rectangle(x, y, 0, 0);
              lightPanel.updateDrawableRect(lightPanel.getWidth(), lightPanel.getHeight());
              Cursor c = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
              lightPanel.app.setCursor(c);
              lightPanel.repaint();
              break;

            case MapControlsPanel.HANDDRAG:
              Cursor hc = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
              lightPanel.app.setCursor(hc);
              // Stores the press point as the anchor that mouseDragged measures pan distances
              // from.
              lightPanel.mainPanel.ctrlX = e.getX();
              lightPanel.mainPanel.ctrlY = e.getY();
              lightPanel.repaint();
              break;
          }
        }

        public void mouseDragged(MouseEvent e)
        {
          if(lightPanel.app.mappingTask.controlPanel.diagnosticMode)
          {
            return;
          }
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.POINTER:
              // After the rectangle is resized, the pointer is passed to reSetSize as a 1x1 area,
              // so a drag past the canvas edge grows the preferred size and scrolls it into view.
              updateSize(e);
              Point pt = SwingUtilities.convertPoint((JComponent)e.getSource(), e.getPoint(), lightPanel.app.mappingTask.mapPanel.getActivePanel());
              lightPanel.mainPanel.reSetSize(pt.x, pt.y, 1, 1, true);
              break;

            case MapControlsPanel.HANDDRAG:
              int currX = e.getX();
              int currY = e.getY();
              JScrollBar xScroll = lightPanel.mainPanel.sp.getHorizontalScrollBar();
              JScrollBar yScroll = lightPanel.mainPanel.sp.getVerticalScrollBar();
              int xS = xScroll.getValue();
              int yS = yScroll.getValue();
              // The bars move opposite to the mouse. Example: anchor x 100, mouse now at 90 and
              // bar at 50, so the bar goes to 60 and the content follows the hand. The new anchor
              // is 90 + (60 - 50) = 100. If the bar was stuck at 0, the new anchor is simply the
              // current point.
              int newXS = xS + (lightPanel.mainPanel.ctrlX - currX);
              int newYS = yS + (lightPanel.mainPanel.ctrlY - currY);
              xScroll.setValue(newXS);
              yScroll.setValue(newYS);
              // The bars clamp at the edges, so the anchor moves by the change they made.
              lightPanel.mainPanel.ctrlX = currX + (xScroll.getValue() - xS);
              lightPanel.mainPanel.ctrlY = currY + (yScroll.getValue() - yS);
              break;
          }
        }

        public void mouseMoved(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
          if(lightPanel.app.mappingTask.controlPanel.diagnosticMode)
          {
            return;
          }
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.POINTER:
              // Resizes the rectangle to the release point once more, then collapses it. Exactly
              // one selected light enables the properties and duplicate dialogs; one or more
              // enables create-group.
              updateSize(e);
              lightPanel.clearSelectionRect();
              Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
              lightPanel.app.setCursor(c);
              if(lightPanel.getSelectedLights().size() == 1)
              {
                lightPanel.app.mappingTask.controlPanel.toolPanel.enablePropDialog();
                lightPanel.app.mappingTask.controlPanel.toolPanel.enableDuplicateDialog();
              } else
              {
                lightPanel.app.mappingTask.controlPanel.toolPanel.disablePropDialog();
                lightPanel.app.mappingTask.controlPanel.toolPanel.disableDuplicateDialog();
              }
              if(lightPanel.getSelectedLights().size() >= 1)
              {
                lightPanel.app.mappingTask.controlPanel.toolPanel.enableCreateGroupDialog();
              } else
              {
                lightPanel.app.mappingTask.controlPanel.toolPanel.disableCreateGroupDialog();
              }
              break;
          }
          // Repaints after every release, whichever tool is active.
          lightPanel.repaint();
        }

        public void mouseEntered(MouseEvent e)
        {
          // Gives the canvas keyboard focus so that arrows and Escape reach MyKeyListener.
          lightPanel.mainPanel.panel.requestFocus();
          lightPanel.inBounds = true;
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.PLACELIGHT:
              // Reads the light chosen in the mapping task's light list. The preview is added only
              // while placeLight is true, so it appears once per entry, at the entry point.
              lightPanel.selectedLight = lightPanel.app.mappingTask.lightPanel.getSelectedLight();
              if(lightPanel.selectedLight != null)
              {
                Point position = new Point(e.getX(), e.getY());
                Dimension panelSize = lightPanel.getSize();
                Dimension lightSize = lightPanel.selectedLight.getSize();
                if(lightPanel.placeLight)
                {
                  lightPanel.mainPanel.tempAddLight(lightPanel.selectedLight, position);
                  lightPanel.placeLight = false;
                }
              }
              break;
          }
        }

        public void mouseExited(MouseEvent e)
        {
          lightPanel.inBounds = false;
          switch(lightPanel.app.mappingTask.controlPanel.toolPanel.getCurrentTool())
          {
            case MapControlsPanel.PLACELIGHT:
              // Removes the preview when the mouse leaves and marks it to be shown again on the
              // next entry.
              if(!lightPanel.placeLight)
              {
                lightPanel.mainPanel.tempRemoveLight();
                lightPanel.placeLight = true;
              }
              break;
          }
        }

        /**
         * Resizes currentRect from its fixed origin to the mouse position. Example: origin (50,50)
         * and mouse (30,70) give size (-20,20). If no press started a rectangle, one is created
         * here at the mouse.
         */
        public void updateSize(MouseEvent e)
        {
          int x = e.getX();
          int y = e.getY();
          if(lightPanel.currentRect == null)
          {
            lightPanel.currentRect = new Rectangle(x, y, 0, 0);
          }
          lightPanel.currentRect.setSize(x - lightPanel.currentRect.x, y - lightPanel.currentRect.y);
          lightPanel.updateDrawableRect(lightPanel.getWidth(), lightPanel.getHeight());
          // Repaints the union of the old and new rectangles, which erases the previous outline
          // and draws the new one.
          Rectangle totalRepaint = lightPanel.rectToDraw.union(lightPanel.previousRectDrawn);
          lightPanel.repaint(totalRepaint.x, totalRepaint.y, totalRepaint.width, totalRepaint.height);
        }

        MyListener(LightPanel lightPanel)
        {
          this.lightPanel = lightPanel;

        }
    }


      /**
       * Creates an empty selection and registers the same MyListener for both click and motion
       * events, so dragging works. Autoscroll is turned on.
       */
      public LightPanel(MainPanel mainPanel, LightSpeed app)
      {
        currentRect = null;
        rectToDraw = null;
        previousRectDrawn = new Rectangle();
        selectionLock = false;
        deSelect = true;
        placeLight = true;
        inBounds = false;
        this.mainPanel = mainPanel;
        this.app = app;
        selectedLights = new Vector();
        MyKeyListener myKey = new MyKeyListener(this);
        addKeyListener(myKey);
        MyListener myListener = new MyListener(this);
        addMouseListener(myListener);
        addMouseMotionListener(myListener);
        setAutoscrolls(true);
      }

      protected void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        g.setColor(new Color(200, 200, 200));
        Dimension size = getSize();
        int w = size.width;
        int h = size.height;
        // The grid is drawn only when snapping and grid drawing are both on, at twice the snap
        // spacing. With a snap of 10, for example, lines fall every 20 pixels. Each grid point
        // draws a line down to the bottom edge and one across to the right edge.
        if(app.mappingTask.controlPanel.toolPanel.isSnapping())
        {
          int snap = app.mappingTask.controlPanel.toolPanel.getSnapGrid();
          if(app.mappingTask.controlPanel.toolPanel.isDrawGrid())
          {
            for(int i = 0; i < h; i += 2 * snap)
            {
              for(int j = 0; j < w; j += 2 * snap)
              {
                g.drawLine(j, i, j, h);
                g.drawLine(j, i, w, i);
              }

            }

          }
        }
        if(currentRect != null)
        {
          g.setColor(Color.black);
          // Subtracts one from width and height because drawRect's outline spans width+1 by
          // height+1 pixels.
          g.drawRect(rectToDraw.x, rectToDraw.y, rectToDraw.width - 1, rectToDraw.height - 1);
        }
      }

      /**
       * Collapses the rectangle to zero size with selection updates turned off, then repaints the
       * area it used to cover. The selected lights stay selected.
       */
      protected void clearSelectionRect()
      {
        if(currentRect != null)
        {
          deSelect = false;
          currentRect.setSize(0, 0);
          updateDrawableRect(getWidth(), getHeight());
          Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
          repaint(totalRepaint.x, totalRepaint.y, totalRepaint.width, totalRepaint.height);
        }
      }

      /**
       * Normalizes and clips currentRect into rectToDraw. Example: x 50 and width -20 give width
       * 20 and x 50-20+1 = 31. Example: x 5 and width -20 give x -14, which is clipped to x 0 and
       * width 6. Example: x 90 and width 20 on a 100-wide panel give width 10.
       */
      void updateDrawableRect(int compWidth, int compHeight)
      {
        if(currentRect != null)
        {
          int x = currentRect.x;
          int y = currentRect.y;
          int width = currentRect.width;
          int height = currentRect.height;
          if(width < 0)
          {
            width = -width;
            x = x - width + 1;
            if(x < 0)
            {
              width += x;
              x = 0;
            }
          }
          if(height < 0)
          {
            height = -height;
            y = y - height + 1;
            if(y < 0)
            {
              height += y;
              y = 0;
            }
          }
          if(x + width > compWidth)
          {
            width = compWidth - x;
          }
          if(y + height > compHeight)
          {
            height = compHeight - y;
          }
          if(rectToDraw != null)
          {
            // Saves the old bounds before they are overwritten, for the repaint union in
            // updateSize and clearSelectionRect.
            previousRectDrawn.setBounds(rectToDraw.x, rectToDraw.y, rectToDraw.width, rectToDraw.height);
            rectToDraw.setBounds(x, y, width, height);
          } else
          {
            rectToDraw = new Rectangle(x, y, width, height);
          }
          if(deSelect)
          {
            findSelectedLights();
          }
        }
      }

      /**
       * Compares by identity, not equals, so only the very instance held in the selection counts
       * as selected.
       */
      public boolean isLightSelected(Light light)
      {
        for(int i = 0; i < getSelectedLights().size(); i++)
        {
          Light tmp = (Light)getSelectedLights().elementAt(i);
          if(light == tmp)
          {
            return true;
          }
        }

        return false;
      }

      /**
       * Returns the live vector, not a copy; the add and remove methods below change it in place.
       */
      public Vector getSelectedLights()
      {
        return selectedLights;
      }

      /**
       * Deselects each light, empties the vector, and disables the cut, copy, clear and duplicate
       * menus and the group, properties and duplicate dialogs.
       */
      public void removeSelectionFromAllLights()
      {
        Vector selectedLightVector = getSelectedLights();
        if(selectedLightVector != null)
        {
          for(int i = 0; i < selectedLightVector.size(); i++)
          {
            Light light = (Light)selectedLightVector.elementAt(i);
            light.deSelectLight();
          }

          selectedLightVector.removeAllElements();
          app.mappingTask.enableCutMenu(false);
          app.mappingTask.enableCopyMenu(false);
          app.mappingTask.enableClearMenu(false);
          app.mappingTask.enableDuplicateMenu(false);
          app.mappingTask.controlPanel.toolPanel.disableCreateGroupDialog();
          app.mappingTask.controlPanel.toolPanel.disablePropDialog();
          app.mappingTask.controlPanel.toolPanel.disableDuplicateDialog();
        }
      }

      /**
       * Only takes the light out of the vector. It neither calls deSelectLight nor updates menus.
       */
      public void removeSelectedLight(Light light)
      {
        if(light != null)
        {
          Vector selectLights = getSelectedLights();
          selectLights.removeElement(light);
        }
      }

      /**
       * Marks the light selected and appends it without checking for duplicates. Cut, copy and
       * clear are enabled; duplicate is enabled only when exactly one light is selected.
       */
      public void addSelectedLight(Light light)
      {
        light.selectLight();
        getSelectedLights().addElement(light);
        app.mappingTask.enableCutMenu(true);
        app.mappingTask.enableCopyMenu(true);
        app.mappingTask.enableClearMenu(true);
        if(getSelectedLights().size() == 1)
        {
          app.mappingTask.enableDuplicateMenu(true);
        } else
        {
          app.mappingTask.enableDuplicateMenu(false);
        }
      }

      /**
       * Rebuilds the selection from scratch, so each light is added at most once per pass. It is
       * reached only from updateDrawableRect, after rectToDraw has been set, and only groups that
       * hold a light are tested.
       */
      private void findSelectedLights()
      {
        removeSelectionFromAllLights();
        if(app.theGroups != null)
        {
          for(int i = 0; i < app.theGroups.size(); i++)
          {
            Group g = (Group)app.theGroups.elementAt(i);
            if(g.isLight())
            {
              Light tmp = g.getLight();
              Rectangle rect = tmp.getBounds();
              if(rectToDraw.intersects(rect))
              {
                addSelectedLight(tmp);
              } else
              {
                tmp.deSelectLight();
              }
            }
          }

        }
      }

    }

	private int last_x = 0, last_y = 0;
    private LightSpeed app;
    public LightPanel panel;
    public JScrollPane sp;
    /**
     * maxSize only grows: it keeps the largest right and bottom edge plus 2 seen by reSetSize and
     * is used as the panel's preferred size. minSize keeps the smallest x-2 and y-2.
     */
    private Dimension maxSize;
    private Point minSize;
    /**
     * Caches the preview instance and the template it came from, so entering again with the same
     * template reuses the preview instead of creating a new one.
     */
    private Light tempLightToPlace;
    private Light lastSelectedLight = null;
    private int lightCount = 0; //lightCount placed on canvas
    /**
     * Anchor of a hand-drag in canvas coordinates, written by mousePressed and mouseDragged.
     */
    int ctrlX = 0, ctrlY = 0;
    Dimension panelSize;


    public MainPanel(LightSpeed app)
    {

        this.app = app;

        maxSize = new Dimension(0,0);
        minSize = new Point(0,0);

        // The canvas uses a null layout, so each light places itself through its own position
        // methods; scroll bars appear only when the preferred size exceeds the view.
        setLayout(new BorderLayout());
        panel = new LightPanel(this, app);
        panelSize = panel.getPreferredSize();
        panel.setBackground(Color.white);
        panel.setLayout(null);
        panel.setAutoscrolls(true);
        panel.setRequestFocusEnabled(true);
        sp = new JScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(sp, BorderLayout.CENTER);
    }

  /**
   * Zeroes both extents so later reSetSize calls measure from scratch. The panel's current
   * preferred size is left unchanged until reSetSize next changes it.
   */
  public void resetMapVars() {
    maxSize = new Dimension(0,0);
    minSize = new Point(0,0);
  }

  public LightPanel getActivePanel() {
        return panel;
    }

  public int GetLightCount() { return lightCount; }

  /**
   * Sets the count without notifying the mapping task, unlike the increment and decrement methods
   * below.
   */
  public void SetLightCount(int val) {
    lightCount = val;
  }

  public void IncrementLightCount() {
    lightCount++;
    app.mappingTask.toggleEmptyShow();
  }

  public void DecrementLightCount() {
    lightCount--;
    app.mappingTask.toggleEmptyShow();
  }

    /**
     * Makes a new preview (newInstance(false)) only when the template changes, then adds it to the
     * canvas at the given point.
     */
    public void tempAddLight(Light selectedLight, Point position) {

        if (lastSelectedLight != selectedLight) {
            tempLightToPlace = selectedLight.newInstance(false);
            tempLightToPlace.setLightSpeedApp(app);
            lastSelectedLight = selectedLight;
        }

        tempLightToPlace.setVerticalTextPosition(JLabel.BOTTOM);
        tempLightToPlace.setHorizontalTextPosition(JLabel.CENTER);
        panel.add(tempLightToPlace);
        tempLightToPlace.setLightPosition(new Point(position.x, position.y));
        panel.repaint();
    }

    /**
     * Takes the preview off the canvas but keeps the cached instance so tempAddLight can reuse it.
     */
    public void tempRemoveLight() {
        if (tempLightToPlace != null) {
            panel.remove(tempLightToPlace);
            panel.repaint();
        }
    }

    /**
     * Needs a preview created first by tempAddLight. It converts the event point into canvas
     * coordinates and moves the preview only when isMoveValid accepts the point.
     */
    public void tempSetPosition(MouseEvent e) {

        boolean hitLimit = false;

        Point pt = SwingUtilities.convertPoint((JComponent)e.getSource(), e.getPoint(), getActivePanel());

        if(!tempLightToPlace.isMoveValid(pt)) {
            hitLimit = true;
        }
        if(!hitLimit) {
            tempLightToPlace.updateLocation(pt);
        }
    }

    public Point tempGetPosition() {
        return tempLightToPlace.getLightPosition();
    }

    public Dimension tempLightSize() {
        return tempLightToPlace.getSize();
    }

    /**
     * Puts every light group's light back on the canvas. Each addLight call also scrolls, so the
     * view ends at the last light.
     */
    public void reAddAllLights() {
        for (int i = 0; i < app.theGroups.size(); i++) {
            Group g = (Group)app.theGroups.elementAt(i);
            if (g.isLight()) {
                addLight(g.getLight());
            }
        }
    }

  public Light addLight(Light light) {
    return addLight(light, true);
  }

	/**
	 * Puts an existing light on the canvas at its stored position and grows the canvas to cover
	 * its preferred size there.
	 */
	public Light addLight(Light light, boolean doScroll) {
		light.setVerticalTextPosition(JLabel.BOTTOM);
		light.setHorizontalTextPosition(JLabel.CENTER);
		light.revalidate();
		panel.add(light);
		Point pos = light.getLightPosition();
		light.setLightPosition(pos);

		reSetSize(pos.x, pos.y, light.getPreferredSize().width, light.getPreferredSize().height, doScroll);

		panel.repaint();
		return light;
	}

    /**
     * Creates and registers a new light from a template. Name: the highest display number for the
     * base name plus one, for example "base - 4" after "base - 3", raised further while a group
     * already has that name. With useCurrentName, the template's own name is tried first.
     */
    public Light addLight(Light selectedLight, Point position, int DMXaddr, boolean useCurrentName)
    {
        Light lightToPlace = selectedLight.newInstance(true);

        lightToPlace.setLightSpeedApp(app);
        lightToPlace.setMouseListener();

        // Find the maximum DisplayLightNumber Scanning through all lights of same baseName.
        int tmpLightNum = app.theGroups.findLastDisplayLightNumber(lightToPlace);
        tmpLightNum++;

        String name = lightToPlace.getBaseName() + " - " + tmpLightNum;

        /* if useCurrentName is set, do not use the new name, use the current name with new DMX address */
        if(useCurrentName) name = selectedLight.getLightName();

        // Keep counting up until the name is not used by any group.
        while (app.theGroups.findGroup(name) != null) {
            tmpLightNum++;
            name = lightToPlace.getBaseName() + " - " + tmpLightNum;
        }

        // If the DMXaddr value is passed in as -1
        // we use the next available address.
        if(DMXaddr == -1) {
            // In low mode the light takes the first free slot wide enough for its channel count.
            // In high mode it goes just after the last light; for example, a last light at 100
            // with 12 channels gives 112. With no lights in high mode, the address newInstance
            // gave is kept.
            if (!app.mappingTask.useHighDMX) {
                int lowDMX = app.theGroups.findFirstAvailableDMX(lightToPlace.getNumberOfChannels());
                lightToPlace.setDMXAddr(lowDMX);
            } else {
                Light tmp = app.theGroups.findLastDMX();
                if (tmp != null) {
                    lightToPlace.setDMXAddr(tmp.getDMXAddr() + tmp.getNumberOfChannels());
                }
            }
        } else {
            lightToPlace.setDMXAddr(DMXaddr);
        }

        // An address of 510 or more shows an alert and sets the address to 0.
        if(lightToPlace.getDMXAddr() >= 510) {
            String message = "Next available light address is greater than one DMX universe.\nUsing dmx address 1 instead.";
            JOptionPane.showMessageDialog(LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
            lightToPlace.setDMXAddr(0);
        }

        // The count rises before the light is added to the canvas, and the mapping task is told
        // through toggleEmptyShow.
        IncrementLightCount();

        lightToPlace.setLightName(name);

        lightToPlace.setVerticalTextPosition(JLabel.BOTTOM);
        lightToPlace.setHorizontalTextPosition(JLabel.CENTER);
        lightToPlace.setDisplayLightNumber(tmpLightNum);
        panel.add(lightToPlace);
        Point pos = lightToPlace.getLightPosition();
        lightToPlace.setLightPosition(pos);
        lightToPlace.revalidate();
        // Moves the light to the requested point after it is added to the canvas, and only then
        // registers it as a new Group.
        lightToPlace.updateLocation(position, false);
        Group g = new Group(lightToPlace);
        app.theGroups.addGroup(g);
        panel.repaint();
        return lightToPlace;
    }


    public void reSetSize(int x, int y, int W, int H) {
        reSetSize(x,y,W,H,true);
    }

    /**
     * Grows the canvas to hold the area W by H at (x,y). Example: (300,200) with a 40x30 area
     * needs 342x232; with maxSize at 320x400, only the width grows, to 342, and the panel
     * revalidates.
     */
    public void reSetSize(int x, int y, int W, int H, boolean scroll) {

        boolean changeSize = false;

        int this_width = x+W+2;
        int this_height = y+H+2;

        int min_width = x-2;
        int min_height = y-2;

        if(min_width < minSize.x) {
            minSize.x = min_width;
            changeSize=true;
        }
        if(min_height < minSize.y) {
            minSize.y = min_height;
            changeSize = true;
        }

        if(this_width > maxSize.width) {
            maxSize.width = this_width;
            changeSize = true;
        }
        if(this_height> maxSize.height) {
            maxSize.height = this_height;
            changeSize = true;
        }

        if(changeSize) {
            panel.setPreferredSize(maxSize);
            panel.revalidate();
        }

        if(scroll) {
            // When half the area would fall left of or above the origin, the visible rectangle
            // starts at 0 on that axis. Example: x 10 and W 40 give 10-20 < 0, so the scroll
            // target starts at x 0.
            if( ( (x-W/2) >=0 ) && ( (y-H/2) >=0 ) ) {
                panel.scrollRectToVisible(new Rectangle(x, y, W, H));
            } else if( ( (x-W/2) >=0 ) && ( (y-H/2) <0 ) ) {
                panel.scrollRectToVisible(new Rectangle(x, 0, W, H));
            } else if( ( (x-W/2) <0 ) && ( (y-H/2) >=0 ) ) {
                panel.scrollRectToVisible(new Rectangle(0, y, W, H));
            } else {
                panel.scrollRectToVisible(new Rectangle(0, 0, W, H));
            }
        }
    }

    /**
     * Looks up the group by name; an unknown name does nothing. Otherwise the light is hidden and
     * removed, its group is dropped and the count goes down.
     */
    public void removeLight(String name) {
        Group g = app.theGroups.findGroup(name);
        if (g != null) {
            Light light = g.getLight();
            light.setVisible(false);
            panel.remove(light);

            app.theGroups.removeGroup(name);

            DecrementLightCount();
        }
    }

  /**
   * Walking from the last index keeps the earlier indices valid if groups are removed during the
   * loop. Each light group gets a MapDeleteAction.
   */
  public void removeAllLights() {
    for (int i = app.theGroups.size()-1; i > -1; i--) {
      Group g = (Group)app.theGroups.elementAt(i);
      if (g.isLight()) {
        Light light = g.getLight();
        if (light != null) {
          getActivePanel().remove(light);
        }
        MapDeleteAction mda = new MapDeleteAction(app.mappingTask, light);
        mda.doAction();
      }
    }
    // Clear the redo stack and commit the undo stack.
    app.mappingTask.redoVector.emptyVector();
    app.mappingTask.undoVector.doCommit();
  }

  /**
   * Refreshes the display label of every light group.
   */
  public void updateAllLightDisplayLabels() {
    for (int i = 0; i < app.theGroups.size(); i++) {
      Group g = (Group)app.theGroups.elementAt(i);
      if (g.isLight()) {
        g.getLight().updateDisplayLabel();
      }
    }
  }
}
