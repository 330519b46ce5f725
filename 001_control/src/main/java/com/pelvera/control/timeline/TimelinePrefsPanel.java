/*
 * Builds the timeline preferences page: undo levels, snap grid value and switch, time display
 * units and a custom colour palette. The constructor wires the unit radio buttons, records the
 * current swatch colours, then fillPanel loads values from the task and timeline panel into the
 * inputs and registers them. updatePrefValues copies the inputs back and repaints the time header.
 * Swatch edits take effect at once through the static SwatchBox cells, so cancelAction restores
 * the colours recorded at construction.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.PrefsDialogPanel;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.CKColorPicker;
import com.pelvera.control.util.IntegerInput;
import com.pelvera.control.util.SwatchBox;
import com.pelvera.control.util.TimeInput;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TimelinePrefsPanel extends PrefsDialogPanel {

	TimelineTask task;

	IntegerInput undoLevelsInput = new IntegerInput(0,3);
	JCheckBox 	doSnapCheck = new JCheckBox();
	TimeInput	snapInput = new TimeInput(0L,4);
	ButtonGroup timelineUnits = new ButtonGroup();
	JRadioButton secs = new JRadioButton("Seconds");
	JRadioButton mins = new JRadioButton("Minutes:Seconds");
	/**
	 * Mirror the unit radio choice; updatePrefValues reads only minSelected, so any state other
	 * than minutes is stored as seconds.
	 */
	boolean minSelected;
	boolean secSelected;

	JPanel buttonPanel = new JPanel();
	SwatchBox customSwatch = new SwatchBox();
	Vector oldSwatch = new Vector();

	public TimelinePrefsPanel(LightSpeed app, TimelineTask task) {
		super(app);
		this.task = task;
		timelineUnits.add(mins);
		timelineUnits.add(secs);
		RadioListener myListener = new RadioListener();
		mins.addActionListener(myListener);
		secs.addActionListener(myListener);
		// unitSelection: 0 = minutes:seconds, otherwise seconds
		if (task.unitSelection == 0) {
			secSelected = false;
			minSelected = true;
			mins.setSelected(true);
		} else {
			secSelected = true;
			minSelected = false;
			secs.setSelected(true);
		}
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(mins);
		buttonPanel.add(secs);
		SwatchBoxListener sbl = new SwatchBoxListener();
		customSwatch.addActionListener(sbl);
		// Records the palette before any edit, because doSelectColor writes into the shared static
		// swatch cells immediately and cancelAction needs these to revert.
		for (int i=0; i<SwatchBox.colors.length; i++) {
			oldSwatch.addElement ( SwatchBox.colors[i] );
		}
		fillPanel();
	}


	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String buttonName = e.getActionCommand();
			// Both flags are cleared first so exactly one is set for a known command; an
			// unrecognised command leaves both false, which updatePrefValues saves as seconds (1).
			minSelected = secSelected = false;
			if (buttonName.equalsIgnoreCase("Seconds")) {
				secSelected = true;
			} else if (buttonName.equalsIgnoreCase("Minutes:Seconds")) {
				minSelected = true;
			}
		}
	}

	class SwatchBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			doSelectColor();
		}
	}

	public void fillPanel() {
		undoLevelsInput.setValue(task.undoLevels);
		snapInput.setValue(task.timelinePanel.getSnapGrid());
		doSnapCheck.setSelected(task.timelinePanel.isSnapping());
		addItem("Undo levels", undoLevelsInput);
		addItem("Snap grid value (seconds)", snapInput);
		addItem("Snap to grid", doSnapCheck);
		addItem("Timeline units", buttonPanel);
		addItem("Custom Palette", customSwatch);
		doneItems();
	}

	/**
	 * Unit mapping matches the constructor: minutes selected gives unitSelection 0, otherwise 1.
	 */
	public void updatePrefValues() {
		task.undoLevels = undoLevelsInput.getValue();
		task.timelinePanel.setSnapGrid(snapInput.getValue());
		task.timelinePanel.setSnapping(doSnapCheck.isSelected());
		if (minSelected) {
			task.unitSelection = 0;
		} else {
			task.unitSelection = 1;
		}
		// trigger repaint when display units change
		task.timelinePanel.timelineBody.topControl.repaint();
	}

	public void doSelectColor() {
		int idx = customSwatch.getClickedIndex();
		Color oldColor = customSwatch.getClickedColor();
		CKColor oldCKColor = new CKColor( oldColor );
		CKColor newCKColor = CKColorPicker.pickColor( oldCKColor, "Pick a color", false, false, false,app);
		Color newColor = newCKColor.getColor();
		if (oldColor != newColor) {
			SwatchBox.setCellColor(idx, newColor);
			repaint();
		}
	}

	public void cancelAction() {
		// Restores each swatch cell by index from the recorded list; the other settings need no
		// undo because they only change in updatePrefValues.
		for (int i=0; i<oldSwatch.size(); i++) {
			SwatchBox.setCellColor(i, (Color) oldSwatch.elementAt(i) );
		}
	}
}
