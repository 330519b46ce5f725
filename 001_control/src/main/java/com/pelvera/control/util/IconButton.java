/*
 * Borderless image buttons sized to their icon; the two-file form shows the second image while
 * pressed.
 */
package com.pelvera.control.util;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class IconButton extends JButton {
	public IconButton (String upFileName, String downFileName) {
		ImageIcon upIcon = new ImageIcon(upFileName);
		ImageIcon downIcon = new ImageIcon(downFileName);
		setIcon (upIcon);
		setPressedIcon (downIcon);
		setPreferredSize (new Dimension (upIcon.getIconWidth(), upIcon.getIconHeight()));
		setBorderPainted (false);
	}
	
	public IconButton (String fileName) {
		ImageIcon icon = new ImageIcon (fileName);
		setIcon (icon);
		// The single-image form pads the preferred size by one pixel each way.
		setPreferredSize (new Dimension (icon.getIconWidth() + 1, icon.getIconHeight() + 1));
		setBorderPainted (false);
	}
}
