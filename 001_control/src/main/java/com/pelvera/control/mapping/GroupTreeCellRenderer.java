package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the light-type tree: a light type shows its own icon, and the folders and the "Lights"
 * root show the closed-folder icon.
 */
class GroupTreeCellRenderer
extends DefaultTreeCellRenderer {
	LightVector lights;

	GroupTreeCellRenderer(LightVector lights) {

		this.lights = lights;
	}


	public Component getTreeCellRendererComponent ( JTree tree, Object	value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
		String s = value.toString();
		Light light = lights.findLight(s);
		if(light!=null) {
			setLeafIcon(light.getLightIcon());
		}
		else {
			setLeafIcon(getDefaultClosedIcon());
		}
		return super.getTreeCellRendererComponent (tree, s, selected,expanded, leaf, row, hasFocus);
	}
}
