/*
 * Base for each preferences tab: a GridBagLayout panel whose shared gbc places rows one below
 * another in call order. addItem puts a right-aligned label in column 0 and the control,
 * left-aligned, in column 1. addSpace adds a 6 px gap spanning both columns. doneItems adds
 * stretchy glue that keeps all rows at the top, so it should be the last call. The three empty
 * methods are hooks that subclasses override for fill, apply and cancel.
 */
package com.pelvera.control.lightspeed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A tab in the preferences dialog window.
 */

public class PrefsDialogPanel extends JPanel {

    protected LightSpeed app;
    /**
     * One constraints object is shared by every add call, so its gridy carries the current row
     * from call to call.
     */
    protected GridBagConstraints gbc = new GridBagConstraints();
    protected static final Font labelFont = new Font("Dialog", Font.PLAIN, 12);

    public PrefsDialogPanel(LightSpeed app) {
        super();
        this.app = app;

        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setLayout(new GridBagLayout());
    }

    public void updatePrefValues() {
    }

    public void fillPanel() {
    }

    public void cancelAction() {
    }

    public void addItem(String label, JComponent item) {
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(4, 4, 4, 4);

        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        gbc.gridx = 0;
        // gridy starts at GridBagConstraints.RELATIVE (-1), so the first row lands at 0, the next
        // at 1, and so on.
        gbc.gridy += 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        JLabel lab = new JLabel(label);
        lab.setForeground(Color.black);
        lab.setFont(labelFont);
        add(lab, gbc);

        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(item, gbc);
    }

    public void addSpace() {

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(Box.createVerticalStrut(6), gbc);
    }

    public void doneItems() {
        gbc.weightx = 0.0;
        // The glue is the only component with weight in y, so it takes all spare height and the
        // rows above stay packed at the top.
        gbc.weighty = 1.0;

        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(Box.createVerticalGlue(), gbc);
   }

}
