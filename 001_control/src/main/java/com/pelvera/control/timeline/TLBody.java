/*
 * Lays out the timeline body: the top control above, the bottom control below, a vertical scroll
 * bar on the right and the timeline view filling the center. Each paint resyncs the scroll bar
 * with the group column's heights. Each move of the bar is passed to the TimelinePanel as a pixel
 * offset, followed by a vertical scroll update.
 */
package com.pelvera.control.timeline;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class TLBody
	extends JPanel{

	TimelinePanel timelinePanel;
	JScrollBar vsb;
	TLTopControl topControl;
	TLBottomControl botControl;
	TimelineView timelineView;

	// ----------------------------------------------------------------
	static
	class topPanel
		extends JPanel{

		/**
		 * Pairs the top control with a strut as wide as the scroll bar so that it lines up with
		 * the view. vsb and topControl must already be set, as TLBody's constructor does.
		 */
		public topPanel(TLBody tlb){
			super();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(tlb.topControl);
			add(Box.createHorizontalStrut(tlb.vsb.getPreferredSize().width));
		} // topPanel
	} // topPanel

	// ----------------------------------------------------------------
	static
	class botPanel
		extends JPanel{

		/**
		 * Same alignment as topPanel, for the bottom control.
		 */
		public botPanel(TLBody tlb){
			super();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(tlb.botControl);
			add(Box.createHorizontalStrut(tlb.vsb.getPreferredSize().width));
		} // botPanel
	} // botPanel

	// ----------------------------------------------------------------
	public TLBody(TimelinePanel tlp){
		timelinePanel = tlp;
		vsb = new JScrollBar(JScrollBar.VERTICAL);
		topControl = new TLTopControl(tlp);
		botControl = new TLBottomControl(tlp);
		timelineView = new TimelineView(tlp);
		setLayout(new BorderLayout());
		add(topControl, BorderLayout.NORTH);
		add(vsb, BorderLayout.EAST);
		add(botControl, BorderLayout.SOUTH);
		add(timelineView, BorderLayout.CENTER);
		vsb.addAdjustmentListener(
			new AdjustmentListener(){
				public void adjustmentValueChanged(AdjustmentEvent e){
					timelinePanel.setGroupTopIndexByPixel(e.getValue());
					timelinePanel.vscrollUpdate();
				}
			});
	} // TLBody

	//-----------------------------------------------------------------
	public void updateTimeLine(){
		topControl.repaint();
		timelineView.repaint();
		botControl.repaint();
	}

	//-----------------------------------------------------------------
	public void paint(Graphics g){
		int extent = timelinePanel.groupColumn.getGroupColumnHeight();
		int max = timelinePanel.groupColumn.getGroupColumnPreferredHeight();
		// Clamps the value into the range 0 to max minus extent. For example, extent 200, max 500
		// and value 450 gives 300. If max is below extent, the result is 0.
		int value = Math.max(0, Math.min(vsb.getValue(), max - extent));
		// The bar is shown only when the groups are taller than the visible area.
		vsb.setVisible(extent < max);
		vsb.setUnitIncrement(TimelinePanel.GROUP_ROW_HEIGHT);
		// A page step is one row short of the visible height, so paging keeps one row from the
		// previous view on screen.
		vsb.setBlockIncrement(extent - vsb.getUnitIncrement());
		vsb.setValues(value, extent, 0, max);
		super.paint(g);
	} // paint

} // TLBody
