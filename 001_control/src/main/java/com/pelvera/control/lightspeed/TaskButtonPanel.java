/*
 * Lays out a fixed 150 px wide column headed by a "Task" label in row 0. Buttons are added one per
 * row from row 1 downwards using buttonY. A filler at row 100 takes the leftover height, so the
 * buttons stay at the top.
 */
package com.pelvera.control.lightspeed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TaskButtonPanel extends JPanel {

    protected GridBagConstraints gbc = new GridBagConstraints();
    protected int buttonY;

    public TaskButtonPanel() {
	setLayout(new GridBagLayout());
	setBorder(BorderFactory.createEtchedBorder());
	setMinimumSize(new Dimension(150, 0));
	// A height of Integer.MAX_VALUE lets the column stretch to whatever height the parent layout
	// gives it.
	setPreferredSize(new Dimension(150, Integer.MAX_VALUE));
	setMaximumSize(new Dimension(150, Integer.MAX_VALUE));

	buttonY = 1;

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
	gbc.anchor = GridBagConstraints.NORTH;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 0, 5, 0);

	add(new JLabel("Task"), gbc);

        // filler at the bottom pushes the buttons to the top
        gbc.weighty = 100.0;

	// Row 100 keeps the filler below the buttons while buttonY stays under 100, that is for up to
	// 99 buttons.
	gbc.gridy = 100;
	gbc.anchor = GridBagConstraints.SOUTH;
	gbc.fill = GridBagConstraints.BOTH;
	Box.Filler boxFill = new Box.Filler(new Dimension(0, 0),
					    new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE),
					    new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
	add(boxFill, gbc);
    }

    public void addButton(JButton button) {
	
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	
	gbc.gridx = 0;
	// Post-increment gives the first button row 1, just under the label, and moves the next one
	// down.
	gbc.gridy = buttonY++;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.anchor = GridBagConstraints.NORTH;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(2, 10, 2, 10);
	
	add(button, gbc);
    }
}
