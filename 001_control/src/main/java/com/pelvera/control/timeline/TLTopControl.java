/*
 * Draws the time ruler above the timeline: a white background, then tick marks and second labels
 * for the visible range, using the TimelinePanel's start time, time step and milliseconds per
 * pixel. paintTimeBar can also start from a given pixel and returns the time of the first tick it
 * did not draw, so drawing can continue from there.
 */
package com.pelvera.control.timeline;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TLTopControl extends JPanel {

	static final int majorTickHeight = 25;
	static final int interTickHeight = 15;
	static final int minorTickHeight = 10;

	int labelHeight;
	TimelinePanel timelinePanel;

	TLTopControl(TimelinePanel tlp) {
		super();
		timelinePanel = tlp;
		setBorder(BorderFactory.createEtchedBorder(getBackground().brighter(),getBackground().darker()));
		setLayout(new BorderLayout());
		setFont(new Font("SansSerif", Font.PLAIN, 10));
		labelHeight = getFontMetrics(getFont()).getAscent();
	}

	/**
	 * Returns the inner width inside the border minus one, not the full component width; getHeight
	 * does the same vertically.
	 */
	public int getWidth() {
		Insets insets = getInsets();
		Dimension dim = getSize();
		return dim.width - insets.right - insets.left - 1;
	}

	public int getHeight() {
		Insets insets = getInsets();
		Dimension dim = getSize();
		return dim.height - insets.bottom - insets.top - 1;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Insets insets = getInsets();
		Dimension dim = getSize();
		int w = dim.width - insets.right - insets.left - 1;
		int h = dim.height - insets.bottom - insets.top - 1;
		int x = insets.left;
		int y = insets.top;
		g.setColor(Color.white);
		g.fillRect(x, y, w, h);
		long time = timelinePanel.getStartTime();
		paintTimeBar(g, -1, w, time);
	} // TLTopControl.paintComponent()

	public long paintTimeBar(Graphics g, int x, int w, long time) {
		long tstep = timelinePanel.getTimeStep();
		// Distance from time up to the next multiple of tstep: with tstep 100, time 1250 gives 50
		// and time 1200 gives 0.
		long offset = (tstep - time % tstep) % tstep;
		long mspp = timelinePanel.getMsecsPerPixel();
		// Pixels between ticks, by integer division: tstep 100 at 10 ms per pixel gives 10.
		int step = (int)tstep/(int)mspp;
		long pixelsPerMajorTick = step;
		// When several steps fit in a second, e.g. 10 steps of 100 ms, pixelsPerMajorTick becomes
		// 100 pixels, the room available for a label.
		if( (1000L/tstep) > 1 ){
			pixelsPerMajorTick = (1000L/tstep)*step;
		}
		g.setColor(Color.black);
		int b = getSize().height;
		// x of -1 means start at the first tick at or after time, measured from the left inset.
		if (x == -1) {
			x = (int) (offset / mspp);
			x += getInsets().left;
		}
		for (time += offset; x < w; x += step) {
			// Whole seconds get a tall, labelled tick, half seconds a medium one, and other steps
			// a short one.
			if (time % 1000 == 0) {
				g.drawLine(x, b, x, b - majorTickHeight);
				// Unit selection 1 labels plain seconds and adds "s" only if it fits before the
				// next major tick; otherwise the label is minutes:seconds padded to two digits,
				// e.g. 75000 ms shows "01:15".
				if (timelinePanel.task.unitSelection == 1) {

					String timeString = Long.toString(time / 1000);
					g.drawString(timeString, x + 2, (b - majorTickHeight + labelHeight));
					int strAdvance = getFontMetrics(getFont()).stringWidth(timeString);
					int unitAdvance = getFontMetrics(getFont()).stringWidth("s");
					if ( strAdvance + 2 + unitAdvance < pixelsPerMajorTick ) {
						g.drawString("s", x + strAdvance + 2, (b - majorTickHeight + labelHeight));
					}
				} else {

					long secs = time / 1000;
					long mins = secs / 60;
					secs = secs % 60;
					java.text.NumberFormat timeFormat = java.text.NumberFormat.getNumberInstance();
					timeFormat.setMinimumIntegerDigits( 2 );
					String secString = timeFormat.format(secs);
					String minString = timeFormat.format(mins);
					String timeString = new String(minString + ":" + secString);
					int strAdvance = getFontMetrics(getFont()).stringWidth(timeString);
					g.drawString(timeString, x + 2, (b - majorTickHeight + labelHeight));
				}
			} else if (time % 500 == 0)
				g.drawLine(x, b, x, b - interTickHeight);
			else
				g.drawLine(x, b, x, b - minorTickHeight);

			time += tstep;
		}
		return time;
	} // TLTopControl.paintTimeBar()

	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		Dimension dim = new Dimension();
		// The maximum width lets the layout stretch the ruler; the height fits a major tick plus
		// the border.
		dim.width = Integer.MAX_VALUE;
		dim.height = majorTickHeight+1 + insets.top + insets.bottom;
		return dim;
	}
}
