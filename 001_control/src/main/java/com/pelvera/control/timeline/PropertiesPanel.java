/*
 * Side panel that shows the property editor for one effect at a time. The editor sits in a scroll
 * pane under a fixed title. showProperties swaps in a new editor and hideProperties clears it.
 */
package com.pelvera.control.timeline;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PropertiesPanel
	extends JPanel{

	private JScrollPane currPropPanel = null;

	// -----------------------------------------------------------------
	public PropertiesPanel(TimelineTask task){
		setMinimumSize(new Dimension(200, 200));
		setLayout(new BorderLayout());
		JLabel label = new JLabel("Effect Properties", JLabel.CENTER);
		add(label, BorderLayout.NORTH);
	} // PropertiesPanel

	// -----------------------------------------------------------------
	public void hideProperties(){
		if(currPropPanel != null){
			remove(currPropPanel);
			currPropPanel = null;
		}
		repaint();
	} // hideProperties

	// -----------------------------------------------------------------
	public void showProperties(JPanel panel){
		// The old scroll pane is removed first, so the center region never holds two editors.
		if(currPropPanel != null)
			remove(currPropPanel);
		currPropPanel = new JScrollPane(panel);
		add(currPropPanel, BorderLayout.CENTER);
		// validate lays out the newly added child. hideProperties only repaints, which is enough
		// after a removal.
		validate();
	}

} // PropertiesPanel
