/*
 * Bottom strip of the timeline: a fixed-width position label beside a horizontal scroll bar. The
 * bar's value is a time, and each change is passed to TimelinePanel.setStartTime followed by a
 * horizontal scroll update. Each paint recomputes the bar's extent, steps and range from the
 * panel's time steps and the show length.
 */
package com.pelvera.control.timeline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Timer;

public class TLBottomControl
	extends JPanel{

	static
	class HScroll extends JScrollBar{
		/**
		 * Holds the extent set by the outer paint, returned unchanged by GetHSExtent.
		 */
		private int HSExtent;

		public void SetHSExtent(int i){ HSExtent = i;}
		public int GetHSExtent(){ return HSExtent;}

		// ------------------------------------------------------
		public void GoHome(){
			this.setValue(0);
		}

		// ------------------------------------------------------
		public void GoToEnd(){
			// The scroll model clamps the value to maximum minus extent, so this shows the last
			// full view and not past it.
			this.setValue(getMaximum());
		}

		public HScroll(){
			super(JScrollBar.HORIZONTAL);
		}
	}

	// ------------------------------------------------------
	HScroll hsb;
	JLabel positionText = new JLabel(" ", JLabel.CENTER);
	TimelinePanel timelinePanel;

	Timer scrollTimer;
	static final int scrollSpeedThrottle = 60;
	static final int scrollInitialDelay = 300;

	// -----------------------------------------------------------------
	TLBottomControl(TimelinePanel tlp){
		Font smallFont = new Font("Dialog", Font.PLAIN, 10);
		positionText.setFont(smallFont);
		positionText.setBackground(new Color(255, 0, 128));
		positionText.setBorder(BorderFactory.createEtchedBorder(getBackground().brighter(),
			getBackground().darker()));
		// The label is 120 pixels wide at every size, and its height may grow from 12 to 18.
		positionText.setPreferredSize(new Dimension(120, 12));
		positionText.setMinimumSize(new Dimension(120, 12));
		positionText.setMaximumSize(new Dimension(120, 18));
		hsb = new HScroll();
		timelinePanel = tlp;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(positionText);
		add(hsb);
    		hsb.addAdjustmentListener(
			new AdjustmentListener(){
				public void adjustmentValueChanged(AdjustmentEvent e){
					hsb.setValue(e.getValue());
					timelinePanel.setStartTime(e.getValue());
					timelinePanel.hscrollUpdate();
				}
			});
	}

	// -----------------------------------------------------------------
	public void paint(Graphics g){
		// The extent is one big time step, an arrow step is one time step, and a page step is the
		// extent less one arrow step.
		int extent = (int)timelinePanel.getBigTimeStep();
		hsb.SetHSExtent(extent);
		hsb.setUnitIncrement((int)timelinePanel.getTimeStep());
		hsb.setBlockIncrement(extent - hsb.getUnitIncrement());
		// For a show with length, the maximum is that length plus ten arrow steps of margin. For
		// example, length 60000 with a step of 1000 gives 70000. An empty show gets three extents
		// so that the bar still has room to move.
		if(timelinePanel.getShowList().calcShowLength() != 0L)
			hsb.setValues(hsb.getValue(), extent, 0,
				(int)timelinePanel.getShowList().calcShowLength() + hsb.getUnitIncrement(1)*10);
		else
			hsb.setValues(hsb.getValue(), extent, 0, extent * 3);
		super.paint(g);
	} // paint

	// -----------------------------------------------------------------
	public Dimension getPreferredSize(){
		getInsets();
		Dimension dim = new Dimension();
		dim.width = Integer.MAX_VALUE;
		// The height is fixed, and the width asks for all available room so the strip spans the
		// timeline.
		dim.height = TimelinePanel.BOTTOM_CONT_HEIGHT;
		return dim;
	} // getPreferredSize

	// -----------------------------------------------------------------
	public void setPositionText(String text){
		positionText.setText(text);
	} // setPositionText

} // TLBottomControl
