/*
 * A tool tip whose UI delegate splits the tip text at each newline, paints one line per font
 * height, and asks for a size that fits the widest line. updateUI installs that delegate, so it
 * replaces the look-and-feel's default each time the UI is refreshed.
 */
package com.pelvera.control.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tool tip that shows its text on several lines, split at each newline. Leading spaces are
 * kept, so indented text keeps its indent.
 */
public class JMultiLineToolTip extends JToolTip {

	public JMultiLineToolTip() {
		super();
	}

	public void updateUI() {
		setUI(new MultiLineToolTipUI());
	}

	static class MultiLineToolTipUI extends BasicToolTipUI {

		String[] getLines(JComponent c) {
			String text = ((JToolTip) c).getTipText();
			// A null tip gives no lines, so paint draws nothing and the size is only the insets
			// plus 6. split drops trailing empty strings, so a closing newline adds no blank row.
			return text == null ? new String[0] : text.split("\n");
		}

		public void paint(Graphics g, JComponent c) {
			FontMetrics fm = c.getFontMetrics(c.getFont());
			Insets insets = c.getInsets();
			String[] lines = getLines(c);
			g.setFont(c.getFont());
			g.setColor(c.getForeground());
			for (int i = 0; i < lines.length; i++)
				g.drawString(lines[i], insets.left + 3, insets.top + fm.getAscent() + i * fm.getHeight());
		}

		public Dimension getPreferredSize(JComponent c) {
			FontMetrics fm = c.getFontMetrics(c.getFont());
			Insets insets = c.getInsets();
			String[] lines = getLines(c);
			int width = 0;
			for (int i = 0; i < lines.length; i++)
				width = Math.max(width, fm.stringWidth(lines[i]));
			// The 6 covers the 3-pixel left offset used in paint and 3 pixels on the right.
			return new Dimension(width + 6 + insets.left + insets.right,
				lines.length * fm.getHeight() + insets.top + insets.bottom);
		}
	}
}
