package com.pelvera.control.util;

import java.awt.Color;
import java.util.Vector;

/**
 * One row of the colours last accepted in any colour picker, newest first. A press on a cell
 * fires an ActionEvent whose source is the strip.
 */
public class SwatchStrip extends SwatchBox {
	static Vector recentColors = new Vector();

	public SwatchStrip() {
		super(false, false);
	}

	public static void addColor(Color c) {
		recentColors.removeElement(c);
		recentColors.insertElementAt(c, 0);
		if (recentColors.size() > COLUMNS)
			recentColors.setSize(COLUMNS);
	}

	protected int getCellCount() {
		return COLUMNS;
	}

	protected Color getCell(int idx) {
		return idx < recentColors.size() ? (Color) recentColors.elementAt(idx) : null;
	}
}
