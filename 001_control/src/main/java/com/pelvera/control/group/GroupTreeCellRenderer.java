/*
 * Chooses each tree row's leaf icon by looking up its label in app.theGroups: a light shows its
 * own icon, while a plain group or the Lights heading gets the closed-folder icon.
 * DefaultTreeCellRenderer then draws the label.
 */
package com.pelvera.control.group;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class GroupTreeCellRenderer
extends DefaultTreeCellRenderer {
	LightSpeed app;

	GroupTreeCellRenderer(LightSpeed app) {

		this.app = app;
	}


	public Component getTreeCellRendererComponent ( JTree tree, Object	value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
		String s = value.toString();
		Group tmp = app.theGroups.findGroup(s);
		if(tmp!=null) {
			Light light = tmp.getLight();
			if(light!=null) {
				setLeafIcon(light.getLightIcon());
			}
			else {
				// A group with no members is a leaf, and the folder icon keeps it looking like a
				// container.
				setLeafIcon(getDefaultClosedIcon());
			}
		}
		else if(s.equals("Lights")) {
			setLeafIcon(getDefaultClosedIcon());

		}
		return super.getTreeCellRendererComponent (tree, s, selected,expanded, leaf, row, hasFocus);
	}
}
