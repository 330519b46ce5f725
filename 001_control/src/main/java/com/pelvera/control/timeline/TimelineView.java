/*
 * Implements the central timeline editor view: a layered pane that stacks a painted
 * grid-and-effects panel under a transparent glass panel that shows outlines while effects are
 * moved, resized, dropped or pasted. Mouse and key listeners turn pointer positions into time/row
 * locations through getTLLocation. They preview edits as glass outlines during a drag and commit
 * them on release with undo actions. A Swing timer keeps scrolling while a drag stays outside the
 * view and replays the drag after each step. The shared state is the selectedEffects and
 * clipboardEffects vectors, the isSelected flag on each effect, and the owning TimelinePanel's
 * scroll position, zoom and show list.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.Show;
import com.pelvera.control.util.CKUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * This class implements the central view portion of the timeline editor.
 * It paints the main timeline view (the grid and effects), and layers on a glass view
 * pane for tracking the movements of effects and cursors, and handles mouse and 
 * keyboard events within the timeline editor.
 */

public class TimelineView extends JLayeredPane {
    /**
     * Widths in pixels. The border is painted as this many nested one-pixel rectangles. The grow
     * bar is the strip of this width at an effect's right end, which mousePressed treats as the
     * resize handle instead of the move area.
     */
    public static final int EFFECT_BORDER_WIDTH = 3;  // pixels
    public static final int EFFECT_GROW_BAR_WIDTH = 8;  // pixels

    /**
     * The plain colours draw the border of an unselected effect, the SELECTED variants that of a
     * selected one; the CONTROL colours fill the grow-bar triangles.
     */
    public static final Color EFFECT_BORDER_COLOR = Color.blue;   	
    public static final Color EFFECT_BORDER_CONTROL_COLOR = new Color( 128, 128, 255);   	
    public static final Color EFFECT_SELECTED_BORDER_COLOR = Color.red;  
    public static final Color EFFECT_SELECTED_BORDER_CONTROL_COLOR = new Color( 255, 128, 128);   	
    
    //
    // TLLocation is a helper class for the TimelineView class,
    // used to store information about a location within the TimelineView.
    // It contains the effect group row index we are over and the start
    // time we are over, as well as some flags which indicate if the
    // click (or drag, or drop) was outside the view bounds or not.
    //
    class TLLocation {
        /**
         * A false bounds flag means the point lay outside the view and was clamped to its edge;
         * getTLLocation then negates startTime when clamped at the left and groupIndex when
         * clamped at the top, so callers can tell the direction from the sign.
         */
        boolean inHBounds = true;
        boolean inVBounds = true;
        int groupIndex = 0;
        long startTime = 0;
        TLLocation() {
        }
        TLLocation( boolean hb, boolean vb, int g, long s) {
            inHBounds = hb;
            inVBounds = vb;
            groupIndex = g;
            startTime = s;
        }
        /**
         * True only when the point was inside the view on both axes; findEffect, drops and pastes
         * ignore locations where this is false.
         */
        public boolean inBounds() {
            return inHBounds && inVBounds;
        }
    }
    
    //
    // ViewPanel
    // The ViewPanel holds the main timeline view (the grid and effects).
    // It performs all the drawing in paintComponent().
    //
    public static class ViewPanel extends JPanel {
        /**
         * Back pointer used for the coordinate conversion and for reaching the TimelinePanel's
         * zoom, scroll state and show list.
         */
        private final TimelineView owner;

        public ViewPanel(TimelineView owner) {
            this.owner = owner;
        }

        //
        // drawEffect()
        // This method is used to draw an effect.  It takes a Graphics
        // object, the Effect, and the start and end times of the visible area
        // of the display.
        // It only draws the parts of the effect that are in the visible area.  
        //
        void drawEffect(Graphics g, Effect eff, long visibleStartTime, long visibleEndTime) {
            long effectStartTime = eff.getStartTime(); // in ms
            long effectDuration = eff.getDuration(); // in ms
            long effectEndTime = effectStartTime + effectDuration; // in ms
            // The top-left corner comes from the same time/row-to-pixel mapping the glass outlines
            // use, so the painted effect and its drag outline line up; y is moved down one pixel
            // to sit below the row's grid line.
            Point pt = owner.getXYFromTimeGroup( effectStartTime, eff.getGroupRow() );
            int x = pt.x;
            int y = pt.y+1;
            // Width in pixels is duration divided by the zoom, less one so the right edge stays
            // inside the effect's span; for example 2000 ms at 10 ms per pixel gives 199.
            int w = (int)( eff.getDuration() / owner.timelinePanel.getMsecsPerPixel() )-1;
            int h = 28;
            long msPerPixel = owner.timelinePanel.getMsecsPerPixel();
            // The border and grow-bar widths are converted to milliseconds so that the image time
            // range can be trimmed to the area inside the border and left of the grow bar.
            long effectBorderTime = EFFECT_BORDER_WIDTH * msPerPixel;
            long effectGrowBarTime = EFFECT_GROW_BAR_WIDTH * msPerPixel;

            // Draw the outline of the effect
            if (  eff.isSelected()) {
                g.setColor( EFFECT_SELECTED_BORDER_COLOR);
            } else {
                g.setColor( EFFECT_BORDER_COLOR);
            }
            // Each pass draws one rectangle, then shrinks it by one pixel on every side. Starting
            // from x=100, w=199, h=28, three passes leave x=103, w=193, h=22 for the grow bar and
            // image. Rectangles are skipped once w is not positive.
            for (int i=0;i<EFFECT_BORDER_WIDTH;i++) {
                if ( w > 0 ) {
                    g.drawRect( x, y, w, h );
                }
                x++;y++;w-= 2;h-= 2;
            }

            // Print grow bar if appropriate
            if ( effectEndTime-effectGrowBarTime <= visibleEndTime ) {
                // grow bar line
                for (int i=0;i< EFFECT_BORDER_WIDTH + 2;i++) {
                    // Reached only when the start of the grow-bar strip is at or before the
                    // visible end. Each pass draws a vertical line at the inner right edge and
                    // steps w left by one pixel, so up to five lines form the solid bar.
                    if ( w > 0 ) {
                        g.drawLine( x+w, y, x+w, y + h );
                        w--;
                    }
                }
                // vertical center grow bar control triangles
                int x1 = x+w+3;
                // The two small triangles are placed between three and seven pixels right of the
                // last bar line, one above and one below the row's vertical centre yc, and act as
                // the visible resize handle.
                int x2 = x+w+ EFFECT_GROW_BAR_WIDTH -1;
                int yc = y + (h/2);
                int  h1 = 4;
                int  h2 = 8;
                int[] tri1x = { x1, x2, x1 };
                int[] tri1y = { yc-1, yc-h1-1, yc-h2 };
                int[] tri2x = { x1, x2, x2 };
                int[] tri2y = { yc+h1+2, yc+1, yc+h2+2 };
                if ( eff.isSelected() ) {
                    g.setColor( EFFECT_SELECTED_BORDER_CONTROL_COLOR );
                } else {
                    g.setColor( EFFECT_BORDER_CONTROL_COLOR );
                }
                g.fillPolygon( tri1x, tri1y , 3 );
                g.fillPolygon( tri2x, tri2y , 3 );
            }

            // print the image inside the border for the visible portion of the timeline.  This is done by
            // declaring the upper-left corner as the start of the image, then drawing only the part
            // that is in the visible area.  
            if ( w > 0 ) {
                // The image box starts at the inner corner left by the border loop. A negative x,
                // from an effect that begins left of the view, is pulled to zero.
                int imageY = y;
                int imageX = x;
                if (imageX < 0) {
                    imageX = 0;
                }
                long imageStartTime;
                // When the effect starts before the visible area the image begins at the visible
                // start time; otherwise it starts just after the left border.
                if ( effectStartTime < visibleStartTime ) {
                    imageStartTime = visibleStartTime;
                } else {
                    imageStartTime = effectStartTime + effectBorderTime;
                }
                // The image stops where the grow bar begins and is cut off at the visible end
                // time.
                long imageEndTime = effectEndTime - effectGrowBarTime;
                if ( imageEndTime > visibleEndTime ) {
                    imageEndTime = visibleEndTime;
                }
                int imageHeight = h+1;
                double tmpEndTime = (double)imageEndTime / msPerPixel;
                double tmpStartTime = (double)imageStartTime / msPerPixel;
                // Width is the difference of the two times in pixels. For example, at 10 ms per
                // pixel an effect from 1000 to 3000 ms gives imageStartTime 1030 and imageEndTime
                // 2920, so the width is 292 - 103 = 189.
                int imageWidth =  (int)( tmpEndTime -  tmpStartTime);
                // No left border is painted when the effect starts off screen, so the image is
                // widened by the border width to fill that space.
                if ( effectStartTime < visibleStartTime ) {
                    imageWidth += EFFECT_BORDER_WIDTH;
                }
                if ( imageWidth > 0 ) {
                    eff.drawTimelineImage( this, g, imageX, imageY, 
                                           imageWidth, imageHeight, 
                                           imageStartTime, imageEndTime, msPerPixel );
                }
            }
        }

        /**
         * Paints the row grid, the once-per-second time lines, then every effect that overlaps the
         * visible time range and rows, all inside the panel insets.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Effect eff;
            long msPerPixel,timeStep;
            int i,step,offset;

            g.setColor(Color.black);
            Dimension size = getSize();
            Insets insets = getInsets();

            int x = insets.left;
            int y = insets.top;
            int w = size.width - (insets.left + insets.right);
            int h = size.height - (insets.top + insets.bottom);

            // topIndex is the show row shown in the first grid row, and cellHeight the pixel
            // height of one row.
            int topIndex = owner.timelinePanel.getGroupTopIndex();
            owner.timelinePanel.getNumGroupCells();
            int cellHeight = TimelinePanel.GROUP_ROW_HEIGHT;
            msPerPixel = owner.timelinePanel.getMsecsPerPixel();
            long currTime, visibleStartTime = owner.timelinePanel.getStartTime();
            // The visible time range is the scroll start plus the inner width times the zoom. For
            // example, 800 px at 10 ms per pixel from 5000 ms gives 5000 to 13000.
            long visibleEndTime = w*msPerPixel;

            visibleEndTime += visibleStartTime;
            // Last row index that can show, counting a partly visible bottom row; the horizontal
            // line loop and the effect row test both use it.
            int visibleLastGroup = h/cellHeight;

            visibleLastGroup += topIndex;

            //Draw the horizontal lines for cells
            for ( i = topIndex; i <= visibleLastGroup ; i++ ) {
                // One line is drawn at the top of each row from topIndex to visibleLastGroup
                // inclusive, so h / cellHeight + 1 lines in all.
                g.drawLine(x, y, x+w-1, y);
                y  += cellHeight;
            }

            // draw the vertical lines for time.  
            currTime = visibleStartTime;
            // step is the time step in pixels. offset is first the time from the scroll start to
            // the next multiple of timeStep, always strictly after it. With timeStep 250 and start
            // 1100 that is 150 ms, which at 10 ms per pixel becomes 15 px plus the top control's
            // left inset.
            timeStep  = owner.timelinePanel.getTimeStep();
            step = (int)timeStep / (int)msPerPixel;
            offset = (int)( timeStep - (visibleStartTime % timeStep));
            currTime += offset;
            offset =(int)(offset/msPerPixel);
            offset += owner.timelinePanel.timelineBody.topControl.getInsets().left;

            // currTime tracks the time of each candidate line as x advances one step at a time
            // until the inner width is reached.
            for (  x = offset; x < w; x+= step ) {
                // Only lines that fall on a whole second are drawn; in the example above,
                // candidates at 1250, 1500 and 1750 are skipped and 2000 is drawn.
                if ( currTime % 1000 == 0 ) {
                    g.drawLine( x + insets.left, insets.top, x + insets.left, insets.top + h );
                }
                currTime += timeStep;
            }

            // Walks the show with its getFirstEffect/getNextEffect cursor and hands each effect
            // whose time span touches the visible range to drawEffect.
            Show show = owner.timelinePanel.getShowList();
            for( eff=show.getFirstEffect();eff!=null;eff=show.getNextEffect() ) {
                long st,et;
                int gi;

                st = eff.getStartTime();
                et = st+eff.getDuration();
                gi = eff.getGroupRow();
                // only draw effects that lie within the visible bounds of the view.
                // st and et start and end times of effects.
                if (  ( st >= visibleStartTime && st <= visibleEndTime ) || 
                      ( et >= visibleStartTime && st <= visibleEndTime ) ) {
                    // Rows above the top or below the last visible row are skipped even when the
                    // time range matches.
                    if ( ( gi >= topIndex && gi <= visibleLastGroup ) ) {
                        drawEffect( g , eff, visibleStartTime, visibleEndTime );
                    }
                }
            }
        }
    }

    //
    // GlassPanel
    // This class implements the glass panel that is layered above
    // the ViewPanel.  It draws the effect outlines while effects are
    // moved, resized or pasted, and carries the cursor for these actions.
    //
    public static class GlassPanel extends JPanel {
        /**
         * Back pointer for coordinate conversion and the zoom used to size outlines.
         */
        private final TimelineView owner;
        /**
         * Pending DrawItem outlines, painted in order by paintComponent; callers reset and refill
         * this list on each mouse move and then repaint.
         */
        Vector drawItems;
        /**
         * One outline to paint: a start time and duration across one or more rows, with drawX set
         * when the placement collides.
         */
        class DrawItem {

            int group;
            long startTime;
            long duration;
            boolean drawX;
            Vector rows;            
            DrawItem( long st, long dur, Vector grps, boolean xit ) {
                rows = grps;
                
                // Set the starting group to the minimum row number
                group = Integer.MAX_VALUE;
                
                for( int i=0; i<rows.size(); i++) {
                    if ( ((Integer)rows.elementAt(i)).intValue() < group ) {
                        group = ((Integer)rows.elementAt(i)).intValue();
                    }
                }
                startTime = st;
                duration = dur;
                drawX = xit;
            }
        }
            
        public GlassPanel(TimelineView owner) {
            this.owner = owner;
            drawItems = new Vector();
            // Non-opaque so the ViewPanel underneath shows through everywhere no outline is drawn.
            setOpaque( false );
        }
        // Add an outline and a group index to the list of outlines that will 
        // be drawn timeline.  This method is normally used for drag and drop actions 
        // where a single outline must be drawn.
        public void addEffectOutline(long st, long dur, int grp, boolean xit) {
            // The single row is wrapped in a one-element vector so both overloads build the same
            // kind of DrawItem.
            Vector grps = new Vector();
            grps.addElement( new Integer( grp ));
            DrawItem item = new DrawItem( st, dur, grps, xit );
            drawItems.addElement( item );
        }
        // Add an outline and a Vector of group indices to the list of outlines 
        // that will be drawn timeline.  This method is normally used for drag and 
        // drop actions where multiple effects must be drawn.
        public void addEffectOutline(long st, long dur, Vector grps, boolean xit) {
            DrawItem item = new DrawItem( st, dur, grps, xit );
            drawItems.addElement( item );
        }
        // reset the list of effects to draw
        public void resetOutlines() {
            // Callers clear the list before adding the outlines for a new pointer position;
            // otherwise outlines from earlier positions would be painted too.
            drawItems.removeAllElements();
        }
        // This method changes the cursor so that it matches the direction we want to grow the
        // currently selected effects.
        public void setGrowCursors ( int rowDiff ) {
            // rowDiff is the row change of a grow drag: zero gives the east-west cursor, a
            // negative value (growing upward) the north-east one, a positive value the south-east
            // one.
            if ( rowDiff == 0 ) {
                setCursor( Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if ( rowDiff < 0 ) {
                setCursor( Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else {
                setCursor( Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            }
        }
        // This method draws a list of effect outlines for drag and drop of single or multiple 
        // effects along the timeline
        public void paintComponent(Graphics g) {
            // Each outline is converted to pixels with the same mapping as the ViewPanel. It is
            // drawn in red as a two-pixel frame, with a diagonal cross when drawX marks a
            // collision.
            super.paintComponent(g);
            for ( int i=0; i<drawItems.size(); i++ ) {
                DrawItem item = (DrawItem)drawItems.elementAt( i );
                Point pt = owner.getXYFromTimeGroup( item.startTime, item.group );
                int x = pt.x;
                int y = pt.y;
                int w = (int)( item.duration / owner.timelinePanel.getMsecsPerPixel() )-1;
                // Height covers every row in the item; for a grow across three rows it is three
                // row heights.
                int h = TimelinePanel.GROUP_ROW_HEIGHT * item.rows.size();

                g.setColor(Color.red);
                if ( item.drawX ) {
                    g.drawLine(x, y, x+w, y+h );
                    g.drawLine(x, y+h, x+w, y );
                }
                g.drawRect(x, y, w, h );
                // The second rectangle is inset one pixel to thicken the frame, and is skipped
                // when the outline is too narrow to hold it.
                x++;y++;w-= 2;h-= 2;
                if ( w > 0 ) {
                    g.drawRect(x, y, w, h );
                }
            }
        }
    }

    //
    // ViewKeyListener
    // key listener, used mostly for timeline scrolling
    class ViewKeyListener implements KeyListener {
        public ViewKeyListener() {
        }
        public void keyPressed(KeyEvent evt) {
            // Arrows scroll the timeline horizontally or vertically, Home and End jump to the
            // ends, and the equals key zooms in.
            int keyCode=evt.getKeyCode();
            switch ( keyCode ) {
            case KeyEvent.VK_LEFT:
                timelinePanel.UpdateHScroll( false );
                break;
            case KeyEvent.VK_RIGHT:
                timelinePanel.UpdateHScroll( true );
                break;
            case KeyEvent.VK_HOME:	
                timelinePanel.SetHSHome();
                break;
            case KeyEvent.VK_END:	
                timelinePanel.SetHSEnd();
                break;
            case KeyEvent.VK_EQUALS:
                timelinePanel.zoomIn();
                break;
            case KeyEvent.VK_UP:
                timelinePanel.UpVScroll();
                break;				
            case KeyEvent.VK_DOWN:	
                timelinePanel.DownVScroll();
                break;	
            case KeyEvent.VK_MINUS:
                // The main-keyboard minus zooms out only when the isWindows flag is set, and the
                // keypad subtract key only when isMacOS is set.
                if( timelinePanel.task.LSApp.isWindows ) {
                    timelinePanel.zoomOut();
                }
                break;
            case KeyEvent.VK_SUBTRACT:
                if( timelinePanel.task.LSApp.isMacOS ) {
                    timelinePanel.zoomOut();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                // Escape leaves paste mode and removes the paste outlines; the whole timeline
                // panel is repainted so the glass layer clears.
                task.doingPaste = false;
                glassPanel.resetOutlines();
                timelinePanel.repaint();
                break;
            }
        }
        public void keyTyped(KeyEvent evt) {};
        public void keyReleased(KeyEvent evt) {};
    };

    //
    // ViewMouseListener
    // mouse listener for location-sensitive mouse commands (selection, etc).
    //
    static class ViewMouseListener extends MouseAdapter implements MouseMotionListener {
        /**
         * Back pointer to the view whose selection, glass panel, scroll timer and clipboard these
         * handlers work on.
         */
        private final TimelineView owner;
        ViewMouseListener( TimelineView owner ) {
            this.owner = owner;
            isScrolling = false;
            wasScrolling = false;
        }
        /**
         * dragit and growit record whether the current press started a move or a resize;
         * mouseReleased clears both. isScrolling tracks whether the auto-scroll timer is running.
         * didMouseDrag becomes true once a drag changes any proposed position. pressedWasSelected
         * lets a release without dragging toggle the selection.
         */
        boolean dragit,growit, scrollit, isScrolling , wasScrolling, didMouseDrag, pressedWasSelected;
        /**
         * initLoc is the time/row under the press and loc the latest one; their difference gives
         * the time and row deltas of the drag.
         */
        TLLocation initLoc;
        TLLocation loc;
        /**
         * savePoint keeps the last drag point so mouseDragged can be replayed with a null event by
         * the scroll timer; lastPos is the reference point for control-drag hand scrolling.
         */
        Point savePoint;
        Point lastPos;

        // This method is triggered when a mouse is clicked.  It detects a double click and calls the 
        // editEffectDialog for the selected effect.
        public void mouseClicked( MouseEvent e ) {
            // A double click opens the edit dialog only when exactly one effect is selected.
            if ( e.getClickCount() == 2 ) {
                if ( owner.selectedEffects.size() == 1 ) {
                    Effect seff = (Effect)owner.selectedEffects.firstElement();
                    owner.timelinePanel.doEditEffectDialog(seff);
                }
            }
        }

        // This method is triggered when a mouse is pressed.  It sets the flags to indicate dragging or
        // resizing, and sets the cursor.
        public void mousePressed( MouseEvent e ) {
            // Per-press flags are reset here because they describe only the gesture that this
            // press starts.
            didMouseDrag = false;
            pressedWasSelected = false;
            scrollit = false;
            // In paste mode a press drops the clipboard at the pointer and ends paste mode,
            // without any selection handling.
            if (owner.task.doingPaste) {
                Point pt = e.getPoint();
                owner.dropClipboard(pt);
                owner.task.doingPaste = false;
                return;
            }
            Point pt = e.getPoint();
            initLoc = owner.getTLLocation( pt );
            // A control-press inside the view starts hand scrolling; lastPos becomes the anchor
            // that ImplementHandScrolling compares later drag points against.
            if( initLoc.inBounds() && e.isControlDown() ) {
                lastPos = pt;
                owner.glassPanel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            } else {
                Effect eff = owner.findEffect(initLoc);
                if ( eff != null ) {
                    // Remembered so that mouseReleased can tell a plain click on an already
                    // selected effect (which shift-click deselects) from a click that just
                    // selected it.
                    pressedWasSelected = eff.isSelected();
                    if ( ! pressedWasSelected) {
                        // Pressing an unselected effect without shift replaces the selection; with
                        // shift it is added to the existing selection.
                        if ( ! e.isShiftDown()) {
                            owner.deselectAllEffects(false);
                        }
                    }
                    owner.selectEffect(eff);
                    // buildGapList on the groups object is called with true before any drag, ahead
                    // of the fitEffectInTimeline checks made while dragging.
                    owner.timelinePanel.task.LSApp.theTLGroups.buildGapList(true);
                    Point st = owner.getXYFromTimeGroup( eff.getStartTime(), eff.getGroupRow());
                    int gb;
                    // The grow boundary is the effect's right edge in pixels minus the grow-bar
                    // width plus one. For an effect at x=100 that is 200 px wide, gb = 100 + 200 -
                    // 8 + 1 = 293, so presses at x >= 293 resize and the rest move.
                    gb = (int) (eff.getDuration() / owner.timelinePanel.getMsecsPerPixel());             // calculate where the grow boundary for this effect is
                    gb += ((st.x - EFFECT_GROW_BAR_WIDTH)+1);
                    // An effect narrower than the grow bar would put gb left of its start;
                    // clamping to st.x makes the whole effect a resize handle.
                    if (gb < st.x) {
                        gb = st.x;
                    }
                    if (pt.x >= gb)  {
                        growit = true;
                        owner.glassPanel.setGrowCursors(0);               // east-west grow cursor
                    } else {
                        dragit = true;
                        owner.glassPanel.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
                    }
                } else {
                    // A press on empty space clears the selection unless shift is held and ends
                    // any move or resize mode.
                    if ( ! e.isShiftDown()) {
                        owner.deselectAllEffects(false);
                    }
                    dragit = false;
                    growit = false;
                }
            }
            owner.viewPanel.repaint();
        }
        // This method is triggered when a mouse is dragged.  It handles updating the drawn effect
        // outline when the effect is being moved or resized
        public void mouseDragged( MouseEvent e ) {
            long st= 0; 
            long dur = 0;
            long bump = 0; 
            int row = 0;
            // Grow drags never make an effect shorter than ten pixels at the current zoom; at 10
            // ms per pixel that is 100 ms.
            long minDur = 10 * owner.timelinePanel.getMsecsPerPixel();
            int i;
            int numRows = 0;
            if ( dragit || growit )   {
                // The scroll timer calls this with a null event; the last saved point is then
                // reused so outlines follow the content that just scrolled under the pointer.
                if ( e != null ) {
                    savePoint = e.getPoint();
                }
                loc = owner.getTLLocation( savePoint );
                // Outside the view the sign of the clamped location picks the scroll direction: a
                // positive time or row means past the right or bottom edge, a negative one past
                // the left or top edge.
                if ( ! loc.inBounds() ) {
                    if ( ! loc.inHBounds ) {
                        if( loc.startTime > 0 ) {
                            // setScrollDir stores a single axis and direction, so when the pointer
                            // is outside on both axes the vertical call below replaces the
                            // horizontal one.
                            owner.scrollListener.setScrollDir( true, true );
                        }else if( loc.startTime < 0 ) {
                            owner.scrollListener.setScrollDir( true, false );
                        }
                        wasScrolling = true;
                    }
                    if ( ! loc.inVBounds ) {
                        if( loc.groupIndex > 0 ) {
                            owner.scrollListener.setScrollDir( false, true );
                        }else if ( loc.groupIndex < 0 ) {
                            owner.scrollListener.setScrollDir( false, false );
                        }
                    }
                    // The timer is started only once per excursion outside the view; it keeps
                    // firing while the pointer stays out.
                    if ( ! isScrolling ) {
                        owner.scrollTimer.start();
                        isScrolling = true;
                    }
                    // turn loc negative values positive before using them
                    if ( loc.startTime < 0 ) {
                        // The negated edge values are turned back into real times and rows so the
                        // deltas below are measured to the clamped edge position.
                        loc.startTime = -loc.startTime;
                    }
                    if ( loc.groupIndex < 0 ) {
                        loc.groupIndex = -loc.groupIndex;
                    }
                }else {
                    // Back inside the view, automatic scrolling stops.
                    owner.scrollTimer.stop();
                    isScrolling = false;
                }
                // dt and dr are the drag distance in milliseconds and rows from the press
                // location; all selected effects share them so the group keeps its relative
                // layout.
                long dt = loc.startTime - initLoc.startTime;
                int dr = loc.groupIndex - initLoc.groupIndex;

                if ( growit )  {
                    owner.glassPanel.setGrowCursors(dr);
                }
                
                // Outlines are rebuilt from scratch for this pointer position.
                owner.glassPanel.resetOutlines();
                Effect eff; 
                

                // First pass only clamps dt and dr. For a move, any effect that would land before
                // time 0 or above row 0 shrinks the shared delta. For a grow, any effect below the
                // minimum duration lengthens dt. Every selected effect then shifts by the same
                // amount.
                for( i=0;i<owner.selectedEffects.size();i++ ) {
                    
                    eff = (Effect)owner.selectedEffects.elementAt(i);

                    if ( dragit )  {
                        owner.glassPanel.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
                        st = owner.timelinePanel.snapTime( eff.getStartTime() + dt );
                        if (st < 0) {
                            // Assuming snapTime leaves these values unchanged, effects at 500 and
                            // 2000 ms dragged by -800 give st = -300, so dt becomes -500 and the
                            // effects land at 0 and 1500.
                            dt -= st;
                            st = 0;
                        }
                        row = (eff.getGroupRow() + dr);
                        if (row < 0) {
                            dr -= row;
                            row = 0;
                        }
                        dur = eff.getDuration();
                    } else {
                        st = eff.getStartTime();
                        // A grow changes only the duration. The new end is snapped and the
                        // duration taken back from it, so the snap applies to the end time rather
                        // than to the length.
                        dur = eff.getDuration() + dt;
                        dur = owner.timelinePanel.snapTime( st + dur ) - st;
                        if (dur < minDur) {
                            dt += minDur - dur;
                            dur = minDur;
                        }
                        row = eff.getGroupRow();
                        // dr is limited so that growing upward never reaches past row 0.
                        if (row + dr < 0) {
                            dr = -1 * row;
                        }
                    }
                }
                // Second pass uses the clamped deltas to compute each effect's proposed placement,
                // test it for collisions and add its outline.
                for( i=0;i<owner.selectedEffects.size();i++ ) {
                    eff = (Effect)owner.selectedEffects.elementAt( i );
                    if ( dragit ) {

                        st = owner.timelinePanel.snapTime( eff.getStartTime() + dt );
                        row = (eff.getGroupRow() + dr);
                        dur = eff.getDuration();
                    } else {
                        st = eff.getStartTime();
                        dur = eff.getDuration() + dt;
                        dur = owner.timelinePanel.snapTime( st + dur ) - st;
                        row = eff.getGroupRow();
                        // numRows is the number of extra rows a grow drag spans, the size of dr
                        // whichever way it points.
                        numRows = dr;
                        if (dr < 0) {
                            numRows = -1 * dr;
                        }
                    }
                    
                    if ( ! dragit ) {
                        // Each row the grown effect would cover, from its own row toward
                        // row±numRows, is tested; testing stops at the first row that reports a
                        // nonzero (colliding) result.
                        for( int r=0;r<=numRows;r++ ) {
                            if (dr < 0) {
                                bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row-r);
                            } else { 
                                bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row+r);
                            } 
                            if ( bump != 0 ) {
                                break;
                            }
                        }
                    } else { 
                        // A move is tested only at its destination row.
                        bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row);
                    }

                    // theTLGroups.fitEffectInTimeline() knows about other effects elsewhere on the timeline
                    // deficit is that, if there are multiple effects resizing another selected effect on the same group
                    // fitEffectInTimeline won't see them.  Need to track that here.
                    if ( !dragit && bump == 0 ) {
                        // The rows this grown effect spans are ourMinRow to ourMaxRow; any other
                        // selected effect in those rows that overlaps the proposed span, with its
                        // own grown duration, marks a collision.
                        int ourRow = eff.getGroupRow();
                        int ourMaxRow;
                        int ourMinRow;
                        if ( dr < 0 ) {
                            ourMaxRow = ourRow;
                            ourMinRow = ourRow + dr;
                        } else {
                            ourMaxRow = ourRow + dr;
                            ourMinRow = ourRow;
                        }
                        for( int j=0;j<owner.selectedEffects.size();j++ ) {
                            Effect currEffect = (Effect)owner.selectedEffects.elementAt( j );
                            if (eff != currEffect) {
                                int currRow = currEffect.getGroupRow();
                                if(( ourMinRow <= currRow ) && ( ourMaxRow >= currRow)) { 
                                    long currStart = currEffect.getStartTime();
                                    long currDuration = currEffect.getDuration() + dt;
                                    currDuration =  owner.timelinePanel.snapTime( currStart + currDuration ) - currStart;
                                    if ( currStart > st ) {
                                        if (currStart < st + dur) {
                                            bump = Long.MAX_VALUE;
                                        }
                                    } else {
                                        if (currStart + currDuration > st) {
                                            bump = Long.MAX_VALUE;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if ( ! dragit ) {
                        // Rows covered by the grow, from the effect's own row outward, form one
                        // outline several rows tall.
                        Vector victor = new Vector();
                        for( int r=0;r<=numRows;r++ ) {
                            if (dr < 0) {
                                victor.addElement(new Integer(row-r));
                            } else {
                                victor.addElement(new Integer(row+r));
                            }

                        }
                        owner.glassPanel.addEffectOutline(st,dur,victor,bump!=0);
                    } else {
                        // A moved effect gets a single-row outline; a nonzero fit result draws it
                        // with a cross.
                        owner.glassPanel.addEffectOutline(st,dur,row,bump!=0);
                    }

                    // didMouseDrag turns true once any proposal differs from the current effect or
                    // the row delta is nonzero, so mouseReleased commits a change instead of
                    // treating the gesture as a click.
                    if ( eff.getStartTime() != st || 
                         eff.getDuration() != dur ||
                         eff.getGroupRow() != row ) {
                        didMouseDrag = true;
                    } else {
                        if ( dr != 0 ) {
                            didMouseDrag = true;
                        }
                    }
                }
                owner.glassPanel.repaint();
                // With one selected effect the status text shows its proposed start and duration
                // from the last loop pass; with several it is cleared.
                if ( owner.selectedEffects.size() == 1 ) {
                    owner.setPositionDisplay(st, dur);
                } else {
                    owner.clearPositionDisplay();
                }
            }else {
                // Without a move or resize in progress, a control-drag scrolls the view by hand.
                if ( (e != null) && (e.isControlDown()) ) {
                    boolean handCursor = owner.glassPanel.getCursor() == Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
                    lastPos = owner.ImplementHandScrolling( e.getPoint(), lastPos, handCursor );
                }
            }
        }
        // This method is triggered when a mouse button is released
        public void mouseReleased( MouseEvent e ) {
            long st= 0; 
            long dur = 0;
            long bump = 0; 
            int i;
            int row;
            long minDur = 10 * owner.timelinePanel.getMsecsPerPixel();
            int r;
            int numRows = 0;
            // Whatever the gesture, auto-scrolling stops and the cursor returns to the default.
            owner.scrollTimer.stop();
            isScrolling = false;
            owner.glassPanel.setCursor(Cursor.getDefaultCursor());
            scrollit = false;

            if (( dragit ) || ( growit ))  {

	        // loc is taken from the release point itself, not from the last drag location.
	        loc = owner.getTLLocation(e.getPoint());
                // Without any drag this is a click on the pressed spot. findEffect may return
                // null, which selectEffect and deselectEffect ignore.
                if ( (! didMouseDrag) && (!scrollit)) {
                    // clicked on this effect
                    Effect eff = owner.findEffect(loc);
                    // A click that first selected the effect keeps it selected, clearing the
                    // others unless shift is held; shift-clicking an effect that was already
                    // selected removes it from the selection.
                    if ( ! pressedWasSelected) {
                        if ( ! e.isShiftDown()) {
                            owner.deselectAllEffects(false);
                        }
                        owner.selectEffect(eff);
                    } else {
                        if( e.isShiftDown() ) {
                            owner.deselectEffect(eff);
                        }
                    }
                    owner.glassPanel.resetOutlines();
                    owner.glassPanel.repaint();
                    growit = false;
                    dragit = false;
                    return;
                }
                // The preview outlines are removed before any changes are applied.
                owner.glassPanel.resetOutlines();
                owner.glassPanel.repaint();

                // A release outside the view applies nothing; the effects stay where they were.
                if ( loc.inBounds() ) {
                    long dt = loc.startTime - initLoc.startTime;
                    int dr = loc.groupIndex - initLoc.groupIndex;
                    Effect eff; 

                    // Same clamping pass as in mouseDragged, so the committed result matches the
                    // last preview for this location.
                    for( i=0;i<owner.selectedEffects.size();i++ ) {
                        eff = (Effect)owner.selectedEffects.elementAt(i);
                        if ( dragit )  {
                            st = owner.timelinePanel.snapTime( eff.getStartTime() + dt );
                            if (st < 0) {
                                dt -= st;
                                st = 0;
                            } 
                                
                            row = (eff.getGroupRow() + dr);
                            if (row < 0) {
                                dr -= row;
                                row = 0;
                            }
                            dur = eff.getDuration();
                        } else {
                            st = eff.getStartTime();
                            dur = eff.getDuration() + dt;
                            dur = owner.timelinePanel.snapTime( st + dur ) - st;
                            if (dur < minDur) {
                                dt += minDur - dur;
                                dur = minDur;
                            }
                            row = eff.getGroupRow();
                            if (row + dr < 0) {
                                dr = -1 * row;
                            }
                            numRows = dr;
                            if (dr < 0) {
                                numRows = -1 * dr;
                            }
                        }
                    }

                    // The commit is all or nothing: cantMove is set and the scan stops at the
                    // first selected effect whose new placement collides, and then no effect is
                    // changed.
                    boolean cantMove = false;
                    boolean somethingMoved = false;
                    for( i=0;i<owner.selectedEffects.size();i++ ) {
                        eff = (Effect)owner.selectedEffects.elementAt( i );

                        if ( dragit ) {
                            st = owner.timelinePanel.snapTime( eff.getStartTime() + dt );
                            row = (eff.getGroupRow() + dr);
                            // somethingMoved stays false when the snapped result leaves every
                            // effect where it was, so a drag back to the start adds no undo entry.
                            if ( st != eff.getStartTime() || dr != 0 ) {
                                somethingMoved = true;
                            }
                            dur = eff.getDuration();
                        } else {
                            st = eff.getStartTime();
                            dur = eff.getDuration() + dt;
                            dur = owner.timelinePanel.snapTime( st + dur ) - st;
                            row = eff.getGroupRow();
                            if ( dur != eff.getDuration() ) {
                                somethingMoved = true;
                            }
                            if ( dr != 0 ) {
                                somethingMoved = true;
                            }
                        }

                        if ( ! dragit ) {
                            for( r=0;r<=numRows;r++ ) {
                                if (dr < 0) {
                                    bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row-r);
                                } else { 
                                    bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row+r);
                                } 
                                if ( bump != 0 ) {
                                    break;
                                }
                            }
                        } else { 
                            bump = owner.timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, dur, row);
                        }

                        // theTLGroups.fitEffectInTimeline() knows about other effects elsewhere on the timeline
                        // deficit is that, if there are multiple effects resizing another selected effect on the same group
                        // fitEffectInTimeline won't see them.  Need to track that here.
                        if ( !dragit && bump == 0) {
                            int ourRow = eff.getGroupRow();
                            int ourMaxRow;
                            int ourMinRow;
                            if ( dr < 0 ) {
                                ourMaxRow = ourRow;
                                ourMinRow = ourRow + dr;
                            } else {
                                ourMaxRow = ourRow + dr;
                                ourMinRow = ourRow;
                            }
                            for( int j=0;j<owner.selectedEffects.size();j++ ) {
                                Effect currEffect = (Effect)owner.selectedEffects.elementAt( j );
                                if (eff != currEffect) {
                                    int currRow = currEffect.getGroupRow();
                                    if(( ourMinRow <= currRow ) && ( ourMaxRow >= currRow)) { 
                                        long currStart = currEffect.getStartTime();
                                        long currDuration = currEffect.getDuration() + dt;
                                        currDuration =  owner.timelinePanel.snapTime( currStart + currDuration ) - currStart;
                                        if ( currStart > st ) {
                                            if (currStart < st + dur) {
                                                bump = Long.MAX_VALUE;
                                            }
                                        } else {
                                            if (currStart + currDuration > st) {
                                                bump = Long.MAX_VALUE;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Any collision in the fit check or in the selection check blocks the
                        // whole commit.
                        if ( bump != 0 ) {
                            cantMove = true;
                            break;
                        }
                    }
                    if (  somethingMoved && !cantMove ) {
                        if ( dragit )  {
                            // The undo action is built from the selection before any effect is
                            // changed below.
                            owner.task.undoer.addAction(new MoveAction(owner.task, owner.selectedEffects));
                        } else {
                            owner.task.undoer.addAction(new GrowAction(owner.task, owner.selectedEffects));
                        }

                        // The show is marked changed before the new values are written.
                        owner.timelinePanel.getShowList().makeDirty();

                        for( i=0;i<owner.selectedEffects.size();i++ ) {
                            eff = (Effect)owner.selectedEffects.elementAt( i );
                            if ( dragit )  {
                                st = owner.timelinePanel.snapTime( eff.getStartTime() + dt );
                                row = (eff.getGroupRow() + dr);
                                dur = eff.getDuration();
                            } else {
                                st = eff.getStartTime();
                                dur = eff.getDuration() + dt;
                                dur = owner.timelinePanel.snapTime( st + dur ) - st;
                                row = eff.getGroupRow();
                            }
                            // Start, row and duration are recomputed with the same deltas and
                            // snapping as the checks above, then written back to the effect.
                            eff.setStartTime( st );
                            eff.setGroupRow( row );
                            eff.setDuration( dur );

                            // When an effect now ends at or past the show length, the horizontal
                            // scroll range is refreshed.
                            if ( (eff.getStartTime() + (eff.getDuration())) >= owner.timelinePanel.getShowList().getShowLength( )) {
                                owner.timelinePanel.hscrollUpdate();
                            }
                            // A grow across extra rows makes copies of the grown effect, one for
                            // each row between its row and row±numRows. The copies go only into a
                            // MultipleAddAction; no show.addEffect call is made here.
                            if ( (!dragit) && (numRows != 0)) {
                                Vector addedEffects = new Vector();
                                Effect newEffect;
                                int newRow;
                                for(r=1;r<=numRows;r++) {
                                    newEffect = eff.newInstance();
                                    if (dr < 0)
                                        newRow = row - r;
                                    else
                                        newRow = row + r;
                                    newEffect.copyEffectParams(eff);
                                    newEffect.setGroupRow(newRow);
                                    addedEffects.addElement( newEffect );
                                }
                                owner.task.undoer.addAction(new MultipleAddAction(owner.task, addedEffects));
                            }
                        }
                    }
                }
                // After the gesture the status text shows the single selected effect's final start
                // and duration.
                if ( owner.selectedEffects.size() == 1 ) {
                    Effect eff = (Effect)owner.selectedEffects.elementAt(0);
                    owner.setPositionDisplay( eff.getStartTime(), eff.getDuration());
                }
                owner.viewPanel.repaint();
		growit = false;
                dragit = false;
            }
        }
        // This method is triggered when the mouse cursor enters the view.  It requests the keyboard focus
        // and registers the view for tooltips.
        public void mouseEntered(MouseEvent e) {
            // Taking focus on entry lets ViewKeyListener receive arrow, zoom and Escape keys while
            // the pointer is over the view.
            owner.requestFocus();
            // tl is this view; registering it makes the tooltip manager query getToolTipText for
            // the effect under the pointer.
            ToolTipManager.sharedInstance().registerComponent(owner.tl);
        }

        public void mouseMoved(MouseEvent e) {
            // The pointer position is recorded on every move; in paste mode the clipboard outlines
            // also follow the pointer.
            owner.task.pastePoint = e.getPoint();
            if (owner.task.doingPaste) {
                Point pt = e.getPoint();
                owner.dragClipboard(pt);
            }
        }
        public void mouseExited(MouseEvent e) {
            // Leaving the view passes keyboard focus to the next component.
            owner.transferFocus();
        }
    };

    //
    // ScrollListener
    //
    // listen for timer events and implement scrolling as long as the cursor
    //    is outside the bounds of the view
    class ScrollListener implements ActionListener {

        public void setScrollDir( boolean h, boolean f ) {
            forward = f;
            horizontal = h;
        }

        public void actionPerformed( ActionEvent e ) {
            // Each timer tick scrolls one step on the axis last set by setScrollDir: forward means
            // right or down.
            if ( horizontal ) {
                timelinePanel.UpdateHScroll( forward );
            } else {
                if( forward ) {
                    timelinePanel.DownVScroll();
                } else {
                    timelinePanel.UpVScroll();
                }
            }
            // Replays the drag with a null event so the outlines and deltas match the new scroll
            // position while the mouse itself is still.
            mouseListener.mouseDragged( null );
        }

        /**
         * Set by mouseDragged before the timer starts; only the last call's axis and direction are
         * kept.
         */
        boolean forward;
        boolean horizontal;
    };

    //
    // OurLayout
    //
    // Simple layout routine for arranging the ViewPanel and GlassPanel components of the TimelineView.
    protected class OurLayout implements LayoutManager2 {
        public OurLayout() {
        }
        /**
         * Preferred size is the parent's current size plus this view's insets.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets i = getInsets();
            Dimension d = parent.getSize();
            return new Dimension(d.width+i.left+i.right,d.height+i.top+i.bottom);
        }
        public Dimension minimumLayoutSize(Container parent) {
            Insets i = getInsets();
            Dimension d = new Dimension( 100, 100 );
            return new Dimension(d.width+i.left+i.right,d.height+i.top+i.bottom);
        }
        public Dimension maximumLayoutSize(Container parent) {
            Insets i = getInsets();
            // The inner size is reduced by the insets first so that adding them back does not
            // overflow int.
            Dimension d = new Dimension( Integer.MAX_VALUE-i.left-i.right,Integer.MAX_VALUE-i.top-i.bottom);
            return new Dimension(d.width+i.left+i.right,d.height+i.top+i.bottom);
        }
        /**
         * Both panels get the same rectangle inside the insets, so the glass panel covers the
         * ViewPanel exactly and their coordinates match.
         */
        public void layoutContainer(Container parent) {
            Rectangle b = parent.getBounds();
            Insets i = getInsets();
            int w = b.width-i.left-i.right;
            int h = b.height-i.top-i.bottom;
            
            if ( viewPanel != null ) {
                viewPanel.setBounds(i.left,i.top, w, h );
            }
            if ( glassPanel != null ) {
                glassPanel.setBounds(i.left,i.top, w, h );
            }
        }

        public void addLayoutComponent(String name, Component comp) {
        }
        public void removeLayoutComponent(Component comp) {
        }
        public void addLayoutComponent(Component comp, Object constraints) {
        }
        public float getLayoutAlignmentX(Container target) {
            return 0.0f;
        }
        public float getLayoutAlignmentY(Container target) {
            return 0.0f;
        }
        public void invalidateLayout(Container target) {
        }

    };
        
    /**
     * Back pointers: task holds the undo stack, paste state and application objects, and
     * timelinePanel the scroll position, zoom and show list.
     */
    TimelineTask task; // back ptrs
    TimelinePanel timelinePanel;
    ViewPanel viewPanel;
    GlassPanel glassPanel;
    /**
     * Refers to this view, used where the outer instance is needed, as in mouseEntered.
     */
    TimelineView tl=this;

    /**
     * Effects whose isSelected flag is set, kept in step by selectEffect, deselectEffect and
     * deselectAllEffects; moves, resizes, copy, duplicate and delete work on this list.
     */
    Vector selectedEffects= new Vector();
    /**
     * Copies of the copied effects, sorted by start time and then row, with times and rows made
     * relative so the earliest is at time 0 and the lowest at row 0.
     */
    Vector clipboardEffects= new Vector();

    /**
     * One listener instance handles both button and motion events, so the drag state set on press
     * is still there during dragging and release.
     */
    ViewMouseListener mouseListener = new ViewMouseListener( this );
    ViewKeyListener keyListener = new ViewKeyListener();

    ScrollListener scrollListener;
    Timer          scrollTimer;      
    
    /**
     * While a drag stays outside the view the timer fires every 60 ms, after a first wait of 300
     * ms.
     */
    static final int scrollSpeedThrottle = 60; // timer scroll speed = 60ms
    static final int scrollInitialDelay = 300; // timer scroll delay = 300ms

    public TimelineView(TimelinePanel tlp) {
        this.timelinePanel=tlp;
        task = timelinePanel.task;
        viewPanel=new ViewPanel(this);
        glassPanel=new GlassPanel(this);

        // use a custom layout manager
        setLayout(new OurLayout());

        // the viewPanel is placed in the default layer, and glassPanel in the drag layer
        // so that the glass panel is drawn above the viewPanel
        add(viewPanel, JLayeredPane.DEFAULT_LAYER);
        // DRAG_LAYER sits above DEFAULT_LAYER, so the outlines are painted over the effects.
        add(glassPanel,JLayeredPane.DRAG_LAYER);

        // add our listeners
        addKeyListener(keyListener);
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
        scrollListener = new ScrollListener();
        // Created here but only started by mouseDragged when the pointer leaves the view.
        scrollTimer = new Timer( scrollSpeedThrottle, scrollListener );
        scrollTimer.setInitialDelay( scrollInitialDelay );
    }

    public String getToolTipText( MouseEvent e ) {
        // Returns the tooltip of the effect under the pointer, or null so that no tooltip shows
        // over empty space or outside the view.
        TLLocation loc = getTLLocation( e.getPoint() );
        Effect eff = findEffect( loc );
        if ( eff != null ) {
            return eff.getToolTipString();
        }
        return null;
    }
    
    public boolean isFocusTraversible() {
        return true;
    }

    protected void setPositionDisplay( long st, long dur ) {
        // Builds status text of the form "S:" plus formatted start, then " D:" plus formatted
        // duration.
        String s = new StringBuffer( "S:" ).append(
            CKUtils.formatTime(st)).append(" D:").append(
                CKUtils.formatTime(dur)).toString();
        timelinePanel.setPositionText(s);
    }
    protected void clearPositionDisplay() {
        timelinePanel.setPositionText(" ");
    }

    //
    // getTLLocation()
    //
    // Returns a TLLocation instance, which represents a location in the view of
    // time/group, given a Point object.
    //
    TLLocation getTLLocation( Point pt ) {
        // Converts a pixel point to a show row and time. The point is first clamped into the view,
        // and the bounds flags record any clamping.
        final Dimension size = getSize();
        final Insets insets = getInsets();

        boolean inHBounds = true;
        boolean inVBounds = true;
        int x = pt.x;
        int y = pt.y;
        Insets tcInsets = timelinePanel.timelineBody.topControl.getInsets();
        // compute the actual boundaries of the View
        int x1 = Math.max(insets.left,tcInsets.left);
        int y1 = insets.top;
        int x2 = size.width-Math.max(insets.right,tcInsets.right)-1;
        int y2 = size.height-insets.bottom-1;
        // test if the point is in the bounds of the view
        if ( x < x1 ) {
            inHBounds = false;
            x = x1;
        }else if ( x > x2 ) {
            inHBounds = false;
            x = x2;
        }
        if ( y < y1 ) {
            inVBounds = false;
            y = y1;
        }else if ( y > y2 ) {
            inVBounds = false;
            y = y2;
        }
        // compute the group that we are over
        int group = (y-insets.top) / TimelinePanel.GROUP_ROW_HEIGHT;
        group += timelinePanel.getGroupTopIndex();
        // compute the start time that we are over
        long time = timelinePanel.getStartTime();
        // Time is the scroll start plus pixels past both left insets times the zoom; with both
        // insets 0 and 10, x = 30, 50 ms per pixel and a start of 2000 that is 2000 + 20 * 50 =
        // 3000.
        long t = x-insets.left-tcInsets.left;
        t *= timelinePanel.getMsecsPerPixel();
        time += t;

        // if we're outside the view on the left or top boundary, make the group and/or time negative
        if ( ! inHBounds && x == x1 ) {
            time = -time;
        }
        if ( ! inVBounds && y == y1 ) {
            group = -group;
        }

        // construct the TLLocation object.
        TLLocation loc = new TLLocation(inHBounds, inVBounds, group, time);
        return loc;
    }
    //
    // getXYFromTimeGroup()
    //
    // This method computes what X-Y coordinate on the TimelineView corresponds 
    // to the time passed in time and group passed in group.
    //
    public Point getXYFromTimeGroup( long time, int group ) {

        // Inverse of getTLLocation: time becomes pixels after the scroll start plus both left
        // insets, and row becomes pixels below the top visible row.
        Point pt = new Point();
        Insets insets = getInsets();
        Insets tcInsets = timelinePanel.timelineBody.topControl.getInsets();
        // First, compute the x (time) value
        pt.x = (int) (time - timelinePanel.getStartTime());       // convert time to pixels
        pt.x = (int)(pt.x / timelinePanel.getMsecsPerPixel());
        pt.x += insets.left + tcInsets.left;
        // next compute the y (group index) value
        pt.y = group - timelinePanel.getGroupTopIndex();
        pt.y *= TimelinePanel.GROUP_ROW_HEIGHT;
        pt.y += insets.top;
        return pt;
    }
    //
    // dragEffect() and dropEffect()
    //
    // methods for tracking drag operations.
    //
    public void dragEffect(Effect eff, Point pt, long duration) {
        // Previews an effect of the given duration centred on the pointer, drawing a crossed
        // outline when it would collide; outside the view nothing is updated.
        TLLocation loc = getTLLocation(pt);
        long st;
        int row;
        long bump;
        if ( loc.inBounds() ) {
            // The effect is centred on the pointer: at 5000 ms with a duration of 2000, st =
            // snapTime(4000), raised to 0 if negative.
            st = timelinePanel.snapTime( loc.startTime - duration / 2 );
            if (st < 0) {
                st = 0;
            }
            row = loc.groupIndex;
            bump = timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, duration, row);
            // Only one outline is kept, replaced on every call.
            glassPanel.resetOutlines();
            glassPanel.addEffectOutline(st,duration,row,bump!=0);
            glassPanel.repaint();
            setPositionDisplay(st, duration);
        } 
    }

    public void dropEffect(Effect eff, Point pt, long duration) {
        long st;
        int row;
        long bump;
        TLLocation loc = getTLLocation(pt);
        Effect neweff;
        
        // The preview is cleared even when the drop lands outside the view or does not fit.
        glassPanel.resetOutlines();
        glassPanel.repaint();

        if ( loc.inBounds() ) {
            st = timelinePanel.snapTime( loc.startTime - duration / 2 );
            if (st < 0) {
                st = 0;
            }
            row = loc.groupIndex;
            bump = timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline( st, duration, row );
            // The new effect is created only when the placement reports no collision; otherwise
            // the drop does nothing.
            if ( bump == 0 ) {
                neweff = eff.newInstance();
                // newInstance may return null, and then nothing is added.
                if (neweff != null) {
                    neweff.setStartTime( st );
                    neweff.setDuration( duration );
                    neweff.setGroupRow( row );
                    // add to the effects list
                    Vector oneEff = new Vector();
                    oneEff.addElement(neweff);
                    // The undo entry is recorded before the effect is added to the show.
                    task.undoer.addAction(new AddAction(task, oneEff));
                    Show show = timelinePanel.getShowList();
                    show.addEffect(neweff);
                    // The dropped effect becomes the only selection.
                    deselectAllEffects(false);
                    selectEffect(neweff);
                }
            }
            // Re-register this view with the tooltip manager after a drop.
            ToolTipManager.sharedInstance().registerComponent(this);
        } 
    }

    public void dragClipboard(Point pt) {
        // Nothing to preview with an empty clipboard.
        if (clipboardEffects.size() < 1) return;
        Effect eff;
        TLLocation loc = getTLLocation(pt);
        long st;
        int row;
        long bump;
        long est,edur;
        int erow; 
        // The starting position is the position of the top-left effect
        // All others offset from that
        if ( loc.inBounds() ) {
            eff=(Effect)clipboardEffects.elementAt( 0 );
            // Clipboard entries are sorted, so entry 0 is an earliest one at relative time 0; it
            // is centred on the pointer and sets the paste origin.
            st = timelinePanel.snapTime( loc.startTime - eff.getDuration() / 2 );
            if (st < 0) st = 0;
            row = loc.groupIndex;
            est = 0;
            edur = 0;
            glassPanel.resetOutlines();
            int i;
            for( i=0;i<clipboardEffects.size();i++ ) {
                eff=(Effect)clipboardEffects.elementAt( i );
                // Each entry keeps its offset from the origin: an entry at relative 500 ms and row
                // 1, pasted at st 4000 and row 3, previews at 4500 ms on row 4.
                est = eff.getStartTime() + st;
                erow = eff.getGroupRow() + row;
                edur = eff.getDuration();
                bump = timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline(est,edur,erow);
                glassPanel.addEffectOutline(est,edur,erow,bump!=0);
            }
            glassPanel.repaint();
            // After the loop i equals the clipboard size, so the status text is shown only when
            // one effect is being pasted.
            if (i == 1) {
                setPositionDisplay(est, edur);
            } else { 
                clearPositionDisplay();
            }
        }
    }

    public void dropClipboard(Point pt) {
        Effect eff;
        Effect neweff;

        // An empty clipboard pastes nothing and adds no undo entry.
        if (clipboardEffects.size() < 1) return;

        TLLocation loc = getTLLocation(pt);
        long st;
        int row;
        long bump;
        long est,edur;
        int erow; 
        glassPanel.resetOutlines();
        glassPanel.repaint();

        // The starting position is the position of the top-left effect
        // All others offset from that
        if ( loc.inBounds() ) {
            eff=(Effect)clipboardEffects.elementAt( 0 );
            // Same origin as dragClipboard, so the paste lands where the preview was drawn.
            st = timelinePanel.snapTime( loc.startTime - eff.getDuration() / 2 );
            if (st < 0) st = 0;
            row = loc.groupIndex;
            est = 0;
            edur = 0;
            Vector undoEffs = new Vector();
            Show show = timelinePanel.getShowList();
            // The pasted effects replace the current selection.
            deselectAllEffects(false);
            for( int i=0;i<clipboardEffects.size();i++ ) {
                eff=(Effect)clipboardEffects.elementAt( i );
                est = eff.getStartTime() + st;
                erow = eff.getGroupRow() + row;
                edur = eff.getDuration();
                bump = timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline(est,edur,erow);
                // Entries that collide are skipped while the rest are still pasted, so a paste can
                // be partial.
                if (bump == 0 ) {
                    neweff = eff.newInstance();
                    neweff.copyEffectParams( eff );
                    neweff.setStartTime( est );
                    neweff.setDuration( edur );
                    neweff.setGroupRow( erow );
                    show.addEffect( neweff );
                    selectEffect(neweff);
                    undoEffs.addElement(neweff);
                }
            }
            // One AddAction covers all pasted effects; it is added even if none of them fit.
            task.undoer.addAction(new AddAction(task, undoEffs));
        } 
    }

    public void dupSelectedEffects( int number, long spacing ) {
        // Does nothing when number is not positive or nothing is selected.
        if ( (number <= 0) || (selectedEffects.size() <= 0) ) {
            return;
        }
        Vector undoEffs = new Vector();
        Show show = timelinePanel.getShowList();

        for( int i=0;i<number;i++ ) {
            for( int j=0;j<selectedEffects.size();j++ ) {
                Effect eff=(Effect)selectedEffects.elementAt( j );
                long st = eff.getStartTime();
                // Copy i+1 is placed spacing milliseconds times i+1 after the original; with a
                // start of 1000, spacing 500 and number 3, copies go to 1500, 2000 and 2500.
                st += (spacing * (i+1) );
                // buildGapList is called with false before every fit check, after any copies added
                // in earlier iterations.
                timelinePanel.task.LSApp.theTLGroups.buildGapList( false );
                long bump = timelinePanel.task.LSApp.theTLGroups.fitEffectInTimeline(st,eff.getDuration(),eff.getGroupRow() );
                // A copy that would collide is skipped; the original's duration and row are used
                // for the check.
                if (bump == 0 )  {
                    Effect neweff = eff.newInstance();
                    neweff.copyEffectParams( eff );
                    neweff.setStartTime( st );
                    show.addEffect( neweff );
                    undoEffs.addElement(neweff);
                }
            }
        }
        // A single DuplicateAction covers every copy made, and the view is repainted to show them.
        task.undoer.addAction(new DuplicateAction(task, undoEffs));
        viewPanel.repaint();
    }
    //
    // checkOverlapped()
    //
    // Compare a new effect to the currently selected effects to see
    // if it overlaps an effect that is already selected.
    //
    public boolean checkOverlapped(Effect eff) {

        // Reports whether eff overlaps any selected effect in the same row, with a beep when it
        // does.
        long effStart = eff.getStartTime();
        long effEnd = effStart + eff.getDuration();
        Effect curr;
        
        for (int i = 0; i < selectedEffects.size(); i++) {
            curr = (Effect)selectedEffects.elementAt(i);
            
            if (curr.getGroupRow() == eff.getGroupRow()) {
                long currStart = curr.getStartTime();
                long currEnd = currStart + curr.getDuration();
                // Both comparisons are strict: effects that only touch end to start, or that start
                // at the same time, are not counted as overlapping. Selected 1000-2000 and eff
                // starting at 1500 overlap; eff starting at 2000 does not.
                if ( (effStart > currStart && effStart < currEnd) ||
                     (currStart > effStart && currStart < effEnd) ) {
                    getToolkit().beep();
                    return true;
                }
            }
        }
        return false;
    }
    //
    // Select an effect
    //
    // method is passed an effect, checks if it overlaps one already selected
    // if it does not, it selects it.
    //
    public void selectEffect(Effect eff) {

        // A null effect, as findEffect returns for empty space, is ignored.
        if ( eff == null ) {
            return;
        }
        // Only an unselected effect that does not overlap the current selection is added; a
        // refused effect still falls through to the display update.
        if (( ! eff.isSelected() ) && ( ! checkOverlapped(eff))) {
            eff.setSelected(true);
            selectedEffects.addElement( eff );
            timelinePanel.ActivateEditCommands( true );
        }
        // The properties panel and status text follow the selection size: one effect shows its
        // properties and position, any other count hides them.
        if ( selectedEffects.size() == 1 ) {
            Effect seff = (Effect)selectedEffects.firstElement();
            timelinePanel.getPropertiesPanel().showProperties(seff.getPropPanel());
            setPositionDisplay(seff.getStartTime(), seff.getDuration());
        } else {
            timelinePanel.getPropertiesPanel().hideProperties();
            clearPositionDisplay();
        }
    }
    //
    // selectAllEffects()
    //
    // Selects all effects in the show.
    //
    public void selectAllEffects() {
        Effect eff;
        Show show = timelinePanel.getShowList();
        // Each effect goes through selectEffect, so effects that overlap ones already selected are
        // skipped with a beep.
        for(eff=show.getFirstEffect();eff!=null;eff=show.getNextEffect()) {
            selectEffect(eff);
        }
        viewPanel.repaint();
    }

    // selectAllRightEffects()
    //
    // Selects all effects on the selected effect's group that fall to the
    // right of the selected effect on the timeline
    public void selectAllRightEffects() {
        // The first selected effect is the anchor; effects in its row that start at or after its
        // end are added.
        Effect selEff = (Effect)selectedEffects.elementAt( 0 );
        
        if (selEff != null) {
            Effect currEffect;
            int selGroupRow = selEff.getGroupRow();
            long selEndTime = selEff.getStartTime() + selEff.getDuration();
            Show currShow = timelinePanel.getShowList();
            for(currEffect=currShow.getFirstEffect();
                currEffect!=null;
                currEffect=currShow.getNextEffect()) {
                if (selGroupRow == currEffect.getGroupRow()) {
                    if (selEndTime <= currEffect.getStartTime()) {
                        selectEffect(currEffect);
                    }
                }
            }

        }
        viewPanel.repaint();
        
    }
    //
    // deselectEffect()
    //
    // Use this method to deselect a particular effect
    //
    public void deselectEffect(Effect eff) {
        
        // Null is ignored, matching selectEffect.
        if ( eff == null ) {
            return;
        }
        if ( eff.isSelected() ) {
	    eff.setSelected(false);
            selectedEffects.removeElement( eff );
        }
        // Same one-or-other rule for the properties panel and status text as in selectEffect.
        if ( selectedEffects.size() == 1 ) {
            Effect seff = (Effect)selectedEffects.firstElement();
            timelinePanel.getPropertiesPanel().showProperties(seff.getPropPanel());
            setPositionDisplay(seff.getStartTime(), seff.getDuration());
        } else {
            timelinePanel.getPropertiesPanel().hideProperties();
            clearPositionDisplay();
        }
    }
    //
    // deselectAllEffects()
    //
    // deselect all elements, then clear the selectedEffects
    //
    public void deselectAllEffects(boolean forceUnstuff) {
        Effect eff;

        // Normally only the effects listed in selectedEffects have their flag cleared; with
        // forceUnstuff the flag is cleared on every effect in the show.
        if (!forceUnstuff) {
            for (int i = 0; i < selectedEffects.size(); i++) {
                eff = (Effect)selectedEffects.elementAt(i);
                eff.setSelected(false);
            }
        } else {
            Show show = timelinePanel.getShowList();
            for(eff=show.getFirstEffect();eff!=null;eff=show.getNextEffect()) {
                eff.setSelected(false);
            }
        }
        // The list is emptied and edit commands turned off after the flags are cleared.
        selectedEffects.removeAllElements();
        timelinePanel.getPropertiesPanel().hideProperties();
        timelinePanel.ActivateEditCommands( false );
        clearPositionDisplay();
    }

    public void deleteSelectedEffects() {
        Effect eff;

        // The undo action is built from the selection before the effects leave the show.
        task.undoer.addAction(new DeleteAction(task, selectedEffects));
        Show show = timelinePanel.getShowList();
        // Effects are chosen by their isSelected flag while walking the show, not by the
        // selectedEffects list.
        for(eff=show.getFirstEffect();eff!=null;eff=show.getNextEffect()) {
            if( eff.isSelected() ) {
                show.deleteEffect(eff);
            }
        }
        selectedEffects.removeAllElements();
        
        viewPanel.repaint();
        timelinePanel.getPropertiesPanel().hideProperties();
        clearPositionDisplay();
    }

    private void addEffectToClipboard( Effect eff ) {
        long st,test_st;
        int row, test_row;
        Effect neweff;

        // The clipboard holds copies, so later edits to the originals do not change it.
        neweff = eff.newInstance();
        neweff.copyEffectParams( eff );
        st = neweff.getStartTime();
        row = neweff.getGroupRow();
        // find the place to insert the new effect in the clipboardEffects list.
        // we keep the list sorted in time/group order  
        boolean found = false;
        // Inserts before the first entry that starts later, or starts at the same time on the same
        // or a higher row. For entries (1000,r2) and (2000,r0), a copy at (1000,r1) goes first.
        for( int i=0;i<clipboardEffects.size();i++ ) {
            test_st = ((Effect)clipboardEffects.elementAt( i )).getStartTime();
            test_row = ((Effect)clipboardEffects.elementAt( i )).getGroupRow();
            if ( st < test_st ) {
                clipboardEffects.insertElementAt(neweff, i);
                found = true;
                break;
            } else {
                if(( st == test_st) && ( row <= test_row)) {
                    clipboardEffects.insertElementAt(neweff, i);
                    found = true;
                    break;
                }
            }
        }
        // if it hasn't been inserted yet, append it to the end of the vector
        if (!found) {
            // A copy later than every entry goes to the end of the list.
            clipboardEffects.addElement(neweff);
        }
        
    } 
    public void copyEffectsToClipboard() {
        // first copy all the selected effects into the clipboard list
        long minStart = Long.MAX_VALUE;
        // Tracks the earliest start and lowest row across the selection; these become the
        // clipboard origin.
        int minRow = Integer.MAX_VALUE;
        Effect eff;
        // Each copy replaces the previous clipboard contents entirely.
        clipboardEffects.removeAllElements();
        for( int i=0;i<selectedEffects.size();i++ ) {
            eff =(Effect)selectedEffects.elementAt(i);
            addEffectToClipboard(eff);
            if ( eff.getStartTime() < minStart ) {
                minStart = eff.getStartTime();
            }
            if ( eff.getGroupRow() < minRow ) {
                minRow = eff.getGroupRow();
            }
        }
        // now offset all elements so that the smallest values are zero
        for( int i=0;i<clipboardEffects.size();i++ ) {
            // Shifts every copy to the origin: effects at (3000 ms, row 2) and (3500 ms, row 4)
            // become (0, row 0) and (500, row 2).
            eff = (Effect)clipboardEffects.elementAt(i);
            eff.setStartTime( eff.getStartTime()-minStart );
            eff.setGroupRow( eff.getGroupRow()-minRow );
        }
    }
    //
    // findEffect()
    //
    // find which effect is located given a TLLocation object.
    // TLLocations can be obtained by calling getTLLocation( Point pt ), which
    // returns a TLLocation corresponding to a time and group.
    // Returns the first matching effect, or null if none is found or the
    // location is out of bounds.
    //
    Effect findEffect( TLLocation loc ) {
        // Out-of-bounds locations never match, so clamped edge points select nothing.
        if ( ! loc.inBounds() ) {
            return null;
        }
        Effect eff;
        Show show = timelinePanel.getShowList();
        for(eff=show.getFirstEffect();eff!=null;eff=show.getNextEffect()) {
            if( loc.groupIndex == eff.getGroupRow() )  {
                // Both ends of the span count as inside, and the first match in show order is
                // returned, so where two effects touch, the point where they meet picks whichever
                // comes first.
                if ((loc.startTime >= eff.getStartTime()) &&
                    (loc.startTime <= (eff.getStartTime()+eff.getDuration()))) {
                    return eff;
                }
            }
        }
        return null;
    }
    
    public Point ImplementHandScrolling( Point MousePoint, Point lastPos, boolean handCursor ) {
        /* this method is automatically called internally */
        
        if( !handCursor )
            glassPanel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            
        // Horizontal movement wins: moving the pointer right calls LeftHScroll and moving it left
        // calls RightHScroll, by the pixel distance moved.
        if ( MousePoint.x > lastPos.x ) {
            timelinePanel.LeftHScroll( MousePoint.x - lastPos.x );
            lastPos = MousePoint;
        } else {
            if( MousePoint.x < lastPos.x ) {
                timelinePanel.RightHScroll( lastPos.x - MousePoint.x );
                lastPos = MousePoint;
            } else {
                // Vertical movement counts only past five pixels; moving down calls UpVScroll and
                // moving up calls DownVScroll, one step each.
                if( MousePoint.y > (lastPos.y+5)  ) {
                    timelinePanel.UpVScroll();
                    lastPos = MousePoint;
                } else {
                    if( MousePoint.y < (lastPos.y-5) ) {
                        timelinePanel.DownVScroll();
                        lastPos = MousePoint;
            	    }
                }
            }
        }
        // lastPos changes only when a scroll happens, so small vertical moves add up until they
        // pass the five-pixel limit.
        return lastPos;        
    }
}
