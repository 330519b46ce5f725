/*
 * Builds the left-hand group column of the timeline. A header button sits above, a painted list of
 * group rows fills the middle, and a footer of zoom and snap-grid buttons sits below, stacked with
 * BorderLayout. The three nested panels each keep a reference back to the column and reach the
 * shared TimelinePanel through it for the row count, scroll position, names and actions. GroupBar
 * reads the row count and top row index on every paint and during hit tests, so scrolling or edits
 * show once the timeline repaints. A click on the header or a double click on a row opens the
 * group editor and then repaints the timeline.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.util.IconButton;
import com.pelvera.control.util.JMultiLineToolTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class TLGroupColumn extends JPanel { //This is the JPanel that will hold the groupbar in the timeline panel

    /**
     * Used as the minimum width, as the maximum width less 30 pixels, and as GroupBar's preferred
     * inner width before insets.
     */
    public static final int PREFERRED_WIDTH = 120;  // pixels


    /**
     * Both icons load from paths relative to the working directory. Rows use the light icon's
     * width to place their text and its height to centre either icon.
     */
    protected ImageIcon lightIcon = new ImageIcon("Icons/OneLight.gif");
    protected ImageIcon groupIcon = new ImageIcon("Icons/GroupLights.gif");

    GroupBar gbar;
    GroupHead ghead;
    GroupFoot gfoot;
    TimelinePanel timelinePanel;



    /**
     * timelinePanel is assigned before the child panels are built because GroupBar's preferred
     * size and painting read it through this column.
     */
    public TLGroupColumn(TimelinePanel tlp) {
        timelinePanel = tlp;
        gbar = new GroupBar(this);
        ghead = new GroupHead(this);
        gfoot = new GroupFoot(this);
        // The column may stretch from 120 to 150 pixels wide; the fixed 100 height bounds only
        // matter to layouts that honour them.
        setMinimumSize(new Dimension(PREFERRED_WIDTH, 100));
        setMaximumSize(new Dimension(PREFERRED_WIDTH+30, 100));

        setLayout(new BorderLayout());
        add(ghead, BorderLayout.NORTH);
        add(gbar, BorderLayout.CENTER);
        add(gfoot, BorderLayout.SOUTH);

    } //end constructor.


    /**
     * Equals GroupBar's preferred height, which is one row more than there are groups: with a row
     * height of 20, five groups and no insets it is 120.
     */
    public int getGroupColumnPreferredHeight(){
        // returns preferred height of group column as a whole
        return gbar.getPreferredSize().height;

    }


    /**
     * With the 120 from the example above, this gives 360.
     */
    public int getScrollableArea(){
        // returns scrollable area height of group column as a whole
        // determines ScrollableUnitIncrement, etc.

        return getGroupColumnPreferredHeight() * 3;

    }

    /**
     * The actual laid-out height of the row area, unlike the preferred height above; it stays 0
     * until the column has been laid out.
     */
    public int getGroupColumnHeight(){
        return gbar.getSize().height;

    }


    public int getLightIconWidth(){
        return lightIcon.getIconWidth();

    }

    public int getGroupColumnWidth(){
        return getSize().width;

    }


    /**
     * Reaches straight into the footer's button so the timeline can toggle it without knowing the
     * footer's layout.
     */
    public void setEnabledZoomInButton(boolean bEnabled){
        gfoot.zInButton.setEnabled(bEnabled);
    }

    public void setEnabledZoomOutButton(boolean bEnabled){
        gfoot.zOutButton.setEnabled(bEnabled);
    }



    static class GroupHead extends JPanel{
        private final TLGroupColumn column;
        JButton gbut;

        /**
         * The header is a single button filling the panel, under an etched border drawn in lighter
         * and darker shades of the panel's own background.
         */
        GroupHead(final TLGroupColumn column){
            this.column = column;
            gbut = new JButton("Group");
            this.setBorder(BorderFactory.createEtchedBorder(
                    this.getBackground().brighter(),  //highlight color
                    this.getBackground().darker()));  //shadow color
            gbut.setBorderPainted(false);    //so we can see button color
            this.setLayout(new BorderLayout());
            this.add(gbut, BorderLayout.CENTER);
            gbut.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    // Passes -1 rather than a row index, unlike the double click on a row, and
                    // repaints afterwards so the timeline shows any edits.
                    column.timelinePanel.task.LSApp.theTLGroups.editGroupList(-1);
                    column.timelinePanel.repaint();
                }
            });
        }


        /**
         * The huge width lets the header take whatever width it is given; the height follows
         * TimelinePanel.TOP_CONT_HEIGHT plus the border insets.
         */
        public Dimension getPreferredSize(){
            Insets insets = getInsets();
            Dimension dim = new Dimension();
            dim.width = Integer.MAX_VALUE;
            dim.height = TimelinePanel.TOP_CONT_HEIGHT + insets.top + insets.bottom;
            return dim;
        }    //end getPreferredSize


    }//end class GroupHead


    static class GroupFoot extends JPanel{
        private final TLGroupColumn column;
        IconButton zInButton;
        IconButton zOutButton;
        IconButton gridButton;


        GroupFoot(final TLGroupColumn column){
            this.column = column;
            zInButton = new IconButton("Icons/ZoomIn.gif");
            zOutButton = new IconButton("Icons/ZoomOut.gif");
            gridButton = new IconButton("Icons/Grid.gif");
            setBorder(BorderFactory.createEtchedBorder(
                    this.getBackground().brighter(),  //highlight color
                    this.getBackground().darker()));  //shadow color
            // A horizontal box: the glue between the zoom pair and the grid button pushes the grid
            // button to the right edge.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(zInButton);
            add(zOutButton);
            add(Box.createHorizontalGlue());
            add(gridButton);
            zInButton.setToolTipText("Zoom in");
            zOutButton.setToolTipText("Zoom out");
            gridButton.setToolTipText("Change Snap Grid Settings");
            zInButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    column.timelinePanel.zoomIn();
                }
            });
            zOutButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    column.timelinePanel.zoomOut();
                }
            });
            gridButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event){
                    column.timelinePanel.doSnapGridDialog();
                }
            });

        } //end constructor


        /**
         * Uses the same sizing rule as the header, with TimelinePanel.GROUP_FOOT_HEIGHT.
         */
        public Dimension getPreferredSize(){
            Insets insets = getInsets();
            Dimension dim = new Dimension();
            dim.width = Integer.MAX_VALUE;
            dim.height = TimelinePanel.GROUP_FOOT_HEIGHT + insets.top + insets.bottom;
            return dim;
        }    //end getPreferredSize





    }

    //The GroupBar will be responsible for painting the group rectangles
    static class GroupBar extends JPanel{

        private final TLGroupColumn column;
        /**
         * Refreshed from the timeline on each paint. paintGroups stops at this count, so a call
         * from outside paintComponent uses the value from the last paint.
         */
        int numCells; //references the # of rows in the group list.

        /**
         * Holds the screen rectangle and title of one painted row, so a point can be tested
         * against it.
         */
        public class GroupCell{
            private Rectangle rec;
            private String name;

            GroupCell(int x, int y, int width, int height, String name){
                this.name = name;
                rec = new Rectangle(x, y, width, height);
            }

            public boolean inBounds(Point p){
                return rec.contains(p);
            }

            public String getName() {
                return name;
            }
        } //end GroupCell

        /**
         * Rebuilt on every paint with one GroupCell per drawn row, in top-to-bottom order.
         */
        Vector GroupCells;

        public GroupBar(final TLGroupColumn column){
            this.column = column;
            numCells = 0;
            GroupCells = new Vector();

            // Only double clicks act. Tooltips are registered the first time the pointer enters,
            // so the bar shows none before that.
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event){
                    if (event.getClickCount() != 2)
                        return;
                    Point pt = event.getPoint();
                    doDoubleClick(pt);
                }

                public void mouseEntered(MouseEvent event) {
                    EnableToolTips();
                }
            });
        }

        public JToolTip createToolTip() {
            JToolTip tooltip = new JMultiLineToolTip();
            return tooltip;
        }

        /**
         * Rows below the last group return null, which Swing treats as no tooltip.
         */
        public String getToolTipText(MouseEvent e){
            int cell = findGroupCell(e.getPoint());
            if(cell >= column.timelinePanel.getNumGroupCells())
                return null;
            return column.timelinePanel.GroupCellStructure(cell);
        }

        /**
         * Turns a y coordinate into an absolute cell index and ignores x. With a top inset of 2, a
         * row height of 20, a y of 45 and a top index of 3, (45-2)/20 = 2 and the result is 5. The
         * index can run past the last group, so callers must bound it.
         */
        private int findGroupCell(Point p){
            Insets insets = getInsets();
            int y = p.y - insets.top;
            int cell = y / TimelinePanel.GROUP_ROW_HEIGHT;
            cell += column.timelinePanel.getGroupTopIndex();
            return cell;
        }

        public Dimension getPreferredSize(){
            Insets insets = getInsets();
            Dimension dim = new Dimension();
            dim.width = TLGroupColumn.PREFERRED_WIDTH + insets.left + insets.right;
            // The extra row leaves blank space below the last group; with no timeline, the height
            // is left unbounded.
            if(column.timelinePanel != null)
                // height is one row greater than the number of cells
                dim.height = TimelinePanel.GROUP_ROW_HEIGHT*(column.timelinePanel.getNumGroupCells()+1)
                        + insets.top + insets.bottom;
            else
                dim.height = Integer.MAX_VALUE;
            return dim;
        }

        protected void EnableToolTips(){
            //Enable tooltips to be displayed
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        /**
         * Passes the cell under the pointer, counted from the first group rather than from the
         * first visible row.
         */
        protected void doDoubleClick(Point pt){
            // edit group attributes in groups dialog
            int cell = findGroupCell(pt);
            column.timelinePanel.task.LSApp.theTLGroups.editGroupList(cell);
            column.timelinePanel.repaint();
        }

        public void paintComponent(Graphics g){
            // The colour is saved before super.paintComponent, which may fill the background and
            // change it. It is then restored so outlines and text draw in the original colour.
            Color color = g.getColor();
            super.paintComponent(g);
            g.setColor(color);
            Dimension size = getSize();
            Insets insets = getInsets();
            int x = insets.left;
            int y = insets.top;
            int w = size.width - (insets.left + insets.right);
            // The first visible row comes from the timeline's scroll position.
            int topIndex = column.timelinePanel.getGroupTopIndex();
            numCells = column.timelinePanel.getNumGroupCells();
            // The cells are recorded again on each paint.
            GroupCells.removeAllElements();
            // The total cell count is passed as the page size, so in practice the height check
            // inside paintGroups ends the loop.
            paintGroups(g, x, y, w, topIndex, numCells, true);
        }

        /**
         * Draws rows from topIndex downward until pageSize rows are done, numCells is reached, or
         * a row crosses the inner bottom edge. It returns cellIndex as the loop leaves it. That is
         * one past the last drawn row when a count ends the loop, but the index of the crossing
         * row itself when the height check breaks out.
         */
        public int paintGroups(Graphics g, int x, int y, int w, int topIndex, int pageSize, boolean recordGroupLoc){
            final int h = TimelinePanel.GROUP_ROW_HEIGHT;
            int cellIndex = topIndex;

            for ( int drawn = 0;
                     drawn < pageSize && cellIndex < numCells;
                     cellIndex++,drawn++){

                // drawRect covers width+1 by height+1 pixels, so w-1 keeps the right edge inside,
                // and each row's bottom line lands on the next row's top line.
                g.drawRect(x, y, w-1, h);
                String cellTitle = column.timelinePanel.getGroupCellName(cellIndex);
                if (recordGroupLoc)
                    GroupCells.addElement(new GroupCell(x, y, w-1, h, cellTitle));

                boolean isLight = column.timelinePanel.GroupCellisLight(cellIndex);

                // Icons sit 4 pixels in from the left, and both are centred using the light icon's
                // height.
                if (isLight)  // paint light pattern
                    g.drawImage(column.lightIcon.getImage(), x+4,
                            y+(h-column.lightIcon.getIconHeight())/2, column.lightIcon.getImageObserver());
                else // paint group pattern
                    g.drawImage(column.groupIcon.getImage(), x+4,
                            y+(h-column.lightIcon.getIconHeight())/2, column.groupIcon.getImageObserver());

                // Centres the ascent in the row: for an h of 20 and an ascent of 12, the baseline
                // is y+4+12 = y+16. The text starts after a 4-pixel margin, the light icon's width
                // and another 4 pixels.
                int strh = g.getFontMetrics().getAscent();
                g.drawString(cellTitle, x + 4 + column.lightIcon.getIconWidth() + 4,
                        y + (h - strh)/2 + strh);

                // The row that crosses the bottom edge is still drawn, clipped, before the loop
                // stops.
                if (y + h > getSize().height - getInsets().bottom)
                    break;
                y += h;
            }
            return cellIndex;
        }
    }
}
