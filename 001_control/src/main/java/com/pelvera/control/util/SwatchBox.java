package com.pelvera.control.util;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A palette of colour cells, eight to a row. A press on a cell fires an ActionEvent whose source
 * is the box; getClickedColor and getClickedIndex then give that cell. The custom cells are
 * shared by every box, and the timeline keeps them in its preferences.
 */
public class SwatchBox extends JComponent {
	static final int CELL_SIZE = 14;
	static final int COLUMNS = 8;

	static final Color[] standardColors = {
		Color.black, Color.darkGray, Color.gray, Color.lightGray,
		Color.white, Color.pink, Color.red, new Color(128, 0, 0),
		Color.orange, Color.yellow, new Color(128, 128, 0), new Color(128, 255, 0),
		Color.green, new Color(0, 128, 0), new Color(0, 255, 128), Color.cyan,
		new Color(0, 128, 128), new Color(0, 128, 255), Color.blue, new Color(0, 0, 128),
		new Color(128, 0, 255), Color.magenta, new Color(128, 0, 128), new Color(255, 0, 128)
	};

	/** The custom cells, white until the user picks them. */
	public static Color[] colors = new Color[8];

	static {
		resetCellColors();
	}

	private boolean useStandard;
	private boolean useCustom;
	private int clickedIndex = -1;
	private ActionListener actionListener = null;

	/** The custom cells alone, for editing the custom palette. */
	public SwatchBox() {
		this(false, true);
	}

	/** The standard colours, followed by the custom cells when useCustom is true. */
	public SwatchBox(boolean useCustom) {
		this(true, useCustom);
	}

	protected SwatchBox(boolean useStandard, boolean useCustom) {
		this.useStandard = useStandard;
		this.useCustom = useCustom;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int idx = (e.getY() / CELL_SIZE) * COLUMNS + e.getX() / CELL_SIZE;
				if (e.getX() >= COLUMNS * CELL_SIZE || idx >= getCellCount() || getCell(idx) == null)
					return;
				clickedIndex = idx;
				if (actionListener != null)
					actionListener.actionPerformed(new ActionEvent(SwatchBox.this,
						ActionEvent.ACTION_PERFORMED, "swatch"));
			}
		});
	}

	public static void setCellColor(int idx, Color c) {
		colors[idx] = c;
	}

	public static Color getCellColor(int idx) {
		return colors[idx];
	}

	public static void resetCellColors() {
		for (int i = 0; i < colors.length; i++)
			colors[i] = Color.white;
	}

	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public int getClickedIndex() {
		return clickedIndex;
	}

	public Color getClickedColor() {
		return getCell(clickedIndex);
	}

	protected int getCellCount() {
		return (useStandard ? standardColors.length : 0) + (useCustom ? colors.length : 0);
	}

	protected Color getCell(int idx) {
		if (useStandard) {
			if (idx < standardColors.length)
				return standardColors[idx];
			idx -= standardColors.length;
		}
		return colors[idx];
	}

	public Dimension getPreferredSize() {
		int rows = (getCellCount() + COLUMNS - 1) / COLUMNS;
		return new Dimension(COLUMNS * CELL_SIZE + 1, rows * CELL_SIZE + 1);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paintComponent(Graphics g) {
		for (int i = 0; i < getCellCount(); i++) {
			int x = (i % COLUMNS) * CELL_SIZE;
			int y = (i / COLUMNS) * CELL_SIZE;
			Color c = getCell(i);
			if (c != null) {
				g.setColor(c);
				g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
			}
			g.setColor(Color.gray);
			g.drawRect(x, y, CELL_SIZE, CELL_SIZE);
		}
	}
}
