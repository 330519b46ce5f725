/*
 * Shows a fixed 50 by 20 pixel swatch of a CKColor that opens a color picker when pressed. A press
 * passes the current color, the title and the two enable flags to CKColorPicker.pickColor, keeps
 * whatever it returns, repaints and fires a change event so ChangeListeners can read the new value
 * through getColor. setColor replaces the color from code and repaints without firing that event.
 */
package com.pelvera.control.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

public class ColorInput extends AbstractButton {
	private CKColor theColor;
	private String pickTitle;
	private boolean enableNoColor;
	private boolean enableLastColor;

	private Font theFont = new Font("Dialog", Font.PLAIN, 10);
	private String label = "Pick...";

	private int width = 50;
	private int height = 20;
	
	private Frame parentFrame;
	
	public ColorInput (CKColor color, String dialogTitle, boolean enableNoColor, boolean enableLastColor, Frame parentFrame) {
		super();
		this.parentFrame = parentFrame;
		this.theColor = color;
		this.pickTitle = dialogTitle;
		this.enableNoColor = enableNoColor;
		this.enableLastColor = enableLastColor;

		// Minimum, preferred and maximum are all the same so layouts keep the swatch at exactly
		// the width and height paintComponent draws with.
		Dimension d = new Dimension (width, height);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
				
		setToolTipText("Open color picker");

		setLayout (null);
		
		addMouseListener (new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pickColor();
			}
		});
	}
	
	public void paintComponent (Graphics g) {
		super.paintComponent(g);
		
		Color c = theColor.getColor();

		g.setColor (c.brighter());
		g.drawLine (0, 0, 0, height-1);
		g.drawLine (0, 0, width-1, 0);

		g.setColor (c.darker());
		g.drawLine (0, height-1, width-1, height-1);
		g.drawLine (width-1, height-1, width-1, 0);
		
		g.setColor (c);
		g.fillRect (1, 1, width-2, height-2);
		
		// The label uses the inverse of each channel so it contrasts with the fill; for red 200
		// the text red is 55.
		c = new Color (255 - theColor.red, 255 - theColor.green, 255 - theColor.blue);
		g.setColor (c);
		g.setFont (theFont);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth (label);
		int h = fm.getAscent();
		// With width 50, text width 30 and ascent 10, x is 10 and the baseline y is 20 - 5 - 2 =
		// 13.
		g.drawString (label, (width - w) / 2, height - (height - h) / 2 - 2);
	}

	public ColorInput (CKColor color, String dialogTitle, Frame parentFrame) {
		this (color, dialogTitle, false, false, parentFrame);
	}

	public ColorInput (CKColor color, boolean enableNoColor, boolean enableLastColor, Frame parentFrame) {
		this (color, "Pick a color", enableNoColor, enableLastColor, parentFrame);
	}

	public ColorInput (CKColor color, Frame parentFrame) {
		this (color, "Pick a color", false, false, parentFrame);
	}

	public void setColor (CKColor color) {
		theColor = color;
		repaint();
	}

	public CKColor getColor() { return theColor; }

	protected void pickColor() {
		theColor = CKColorPicker.pickColor (theColor, pickTitle, enableNoColor, enableLastColor, true, parentFrame);
		repaint();
		fireStateChanged();
	}
}
