package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.EffectLoader;
import com.pelvera.control.effect.Show;
import com.pelvera.control.util.TimeInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
   Timeline display Panel for LightSpeed.<p>

	All constants, grid cell methods, scrolling methods and 
	zooming methods are implemented here for access from the timeline subpanels.
	
*/

public class TimelinePanel extends JPanel {

	// CONSTANTS SHARED BY THE TIMELINE CLASSES
	public static final int TOP_CONT_HEIGHT = 26;	// Timeline event viewing panel height
	public static final int BOTTOM_CONT_HEIGHT = 19;	// Height of scroll bar control panel
	public static final int GROUP_FOOT_HEIGHT = 24;	// Height of group footer panel
	public static final int GROUP_ROW_HEIGHT = 30;				// Height of a timeline grid cell
	
	// Timeline state
	long startTime = 0;

	// Values in a group column "<msecPerPixel>, <timeStepSize>, <defaultEffectSize>"
	// timeStepSize = number of msec per grid line
	long zoomSteps [][] =	{{     1,    100,    250 },
							 {     2,    100,    500 },
							 {     4,    100,   1000 },
							 {    10,    100,   1000 },
							 {    25,   2500,   2500 },
							 {    40,   4000,   4000 },
							 {   100,  10000,  10000 },
							 {  1000, 100000,  100000 },
							 {  6000, 600000,  600000 },
							 { 48000, 4800000, 4840000 }
							};	

	// index into zoomSteps
	public static final int zoomDefaultValue = 3;
	/**
	 * zoomChoice is the row of zoomSteps read by getMsecsPerPixel, getTimeStep and
	 * getDefaultEffectSize. zoomIn and zoomOut keep it between 0 and zoomSteps.length-1. At the
	 * default row 3, one pixel is 10 msec and grid lines fall every 100 msec, so every 10 pixels.
	 */
	int zoomChoice = zoomDefaultValue;

	public static final int snapGridDefaultValue = 100;
	/**
	 * Used as the divisor in snapTime whenever doSnap is true, so it must not be zero while
	 * snapping is on.
	 */
	long snapGrid = snapGridDefaultValue;		// in msec
	boolean doSnap = true;			// default true
	/**
	 * A row index, not pixels; setGroupTopIndexByPixel converts from the scroll position.
	 */
	int groupTopIndex = 0;	        // current start of GroupCol widgets

	public TimelineTask task;

	TLGroupColumn groupColumn;
	TLBody timelineBody;

	public TimelinePanel(TimelineTask task) {
		this.task = task;
		groupColumn = new TLGroupColumn(this);
		timelineBody = new TLBody(this);

		setMinimumSize(new Dimension(200, 200));

		setLayout(new BorderLayout());
		// Continuous layout is off, so the two panes are relaid out only when a divider drag ends.
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, groupColumn, timelineBody);

		// Fix initial spilt pane proportions and dragging stuff
		sp.setDividerLocation(TLGroupColumn.PREFERRED_WIDTH);
		sp.setDividerSize(2);

		add(sp, BorderLayout.CENTER);
	}

	// Shortcuts for subpanels to access external elements
	
	public Show getShowList() {
		return (task.getShowList());
	}
	
	public TimelineView getTimelineView() {
		return timelineBody.timelineView;
	}

	public PropertiesPanel getPropertiesPanel() {
		return task.propertiesPanel;
	}

	public void ActivateEditCommands(boolean activate) {
		task.ActivateEditCommands(activate);
	}

	// Redraw requirements for subpanels

	// Called after the group column scroll value changes
	public void vscrollUpdate() {
		groupColumn.repaint();		// Redraw group column panel
		timelineBody.timelineView.repaint();
	}

	// called after the timeline horizontal scroll value changes
	public void hscrollUpdate() {
		timelineBody.updateTimeLine();	// update time line Header scroll
	}

	// timeline horizontal scrolled in UnitIncrement steps
	// if forward maybe expanded length
	public void UpdateHScroll(boolean forward) {
		int val, incr, ext, max;

		val = timelineBody.botControl.hsb.getValue();
		incr = timelineBody.botControl.hsb.getUnitIncrement(1);
		ext = timelineBody.botControl.hsb.GetHSExtent();
		max = timelineBody.botControl.hsb.getMaximum();

		// Forward at the end raises the maximum by one increment so the new value fits. For
		// example, val 900, ext 100, max 1000 and incr 10 give value 910 and maximum 1010.
		if (forward) {
			// The visible window has not yet reached the maximum, so a plain step is enough.
			if (val + ext < max) {
				timelineBody.botControl.hsb.setValue(val + incr);
			}
			else {
				// If we are clicking past the show end maximum extend the length
				timelineBody.botControl.hsb.setValues(val + incr, ext, 0, max + incr);
			}
		}
		else {
			// Going back from 0 does nothing.
			if (val == 0) return;
			timelineBody.botControl.hsb.setValue(val - incr);
		}
	}

	// timeline horizontal scrolled by diff UnitIncrement steps to right
	public void RightHScroll(int diff) {
		if (timelineBody.botControl.hsb.getValue() < timelineBody.botControl.hsb.getMaximum()) {
			timelineBody.botControl.hsb.setValue(
			timelineBody.botControl.hsb.getValue() + timelineBody.botControl.hsb.getUnitIncrement(1) * diff);
		}
	}
	
	// timeline horizontal scrolled by diff UnitIncrement steps to left
	public void LeftHScroll(int diff) {
		if (timelineBody.botControl.hsb.getValue() > timelineBody.botControl.hsb.getMinimum()) {
			timelineBody.botControl.hsb.setValue(
			timelineBody.botControl.hsb.getValue() 
			- timelineBody.botControl.hsb.getUnitIncrement(-1) * diff);
		}
	}
	
	public void SetHSHome() {
		timelineBody.botControl.hsb.GoHome();
	}
	
	public void SetHSEnd() {
		timelineBody.botControl.hsb.GoToEnd();
	}
	
	// group column vertically scrolled in UnitIncrement steps 
	public void UpVScroll() {
		timelineBody.vsb.setValue(timelineBody.vsb.getValue() 
		- timelineBody.vsb.getUnitIncrement());
	}
	
	public void DownVScroll() {
		timelineBody.vsb.setValue(timelineBody.vsb.getValue() 
		+ timelineBody.vsb.getUnitIncrement());
	}
	
	// Verify if cursor or current effect position is beyond end of 
	// timeline then increase it
	public void AdjustHSForEffectLength() {
		int val, max, ext, incr, newval;

		val = timelineBody.botControl.hsb.getValue();
		ext = timelineBody.botControl.hsb.GetHSExtent();
		max = timelineBody.botControl.hsb.getMaximum();

		// Once the visible window reaches or passes the end, the maximum grows by 20 unit
		// increments; with incr 10 that adds 200.
		if ((val + ext) >= max) {
			incr = timelineBody.botControl.hsb.getUnitIncrement(1);
			newval = timelineBody.botControl.hsb.getMaximum() + incr * 20;
			timelineBody.botControl.hsb.setMaximum(newval);
		}
	}
	
	public void hScrollBarReset() {
		timelineBody.botControl.hsb.setValue(0);
	}
	
	public void redrawTimeline() {
		timelineBody.timelineView.repaint();
	}

	public void setPositionText(String s) {
		timelineBody.botControl.setPositionText(s);
	}

	// Timeline state API
	public long getStartTime() {
			return startTime;
	}

	public void setStartTime(long time) {
			startTime = time;
	}

	public long getDefaultEffectSize() {
		return zoomSteps [zoomChoice][2];
	}

	public long getTimeStep() {
		return zoomSteps [zoomChoice][1];
	}

	// This is the size of the big scroll increment
	// rounded to an exact number of timestep intervals for value display cleanness
	public long getBigTimeStep() {
		// The visible width times msec per pixel, truncated to whole time steps. For example, 537
		// px at 10 msec/px is 5370 msec, which gives 5300 with a 100 msec step.
		long big = timelineBody.topControl.getWidth();
		big *= getMsecsPerPixel();
		long rnd = getTimeStep();
		big = (big/rnd) * rnd;
		return big;
	}

	public void scrollTime(boolean forward, boolean big) {
		// Small steps move by one grid interval, big steps by about one visible width; the result
		// is clamped at 0 below.
		long t = getStartTime();
		if (forward)
			if (big)
				t += getBigTimeStep();
			else
				t += getTimeStep();
		else
			if (big)
				t -= getBigTimeStep();
			else
				t -= getTimeStep();

		// Check for beginning of time				
		if (t < 0) t = 0;
		setStartTime(t);
		hscrollUpdate();
	}

	// Group column methods here for external subpanels

	// return the number of widgets available in the group column
	public int getNumGroupCells() {
		return task.LSApp.theTLGroups.size();
	}

	// get the name of group widget cell # cell
	public String getGroupCellName(int cell) {
		TLGroupList tlg = task.LSApp.theTLGroups;
		// Only the upper bound is checked; an index at or past the end returns a placeholder
		// string instead of throwing.
		if (cell < tlg.size())
			return tlg.getName(cell);
		return "Uh oh!";
	}

	// Returns true if the stored group is a light
	public boolean GroupCellisLight(int cell) {
		TLGroupList tlg = task.LSApp.theTLGroups;
		if (cell < tlg.size())
			return tlg.isLight(cell);
		return false;
	}

	// Returns a string describing a group's structure
	public String GroupCellStructure(int cell) {
		TLGroupList tlg = task.LSApp.theTLGroups;
		if (cell < tlg.size())
			return tlg.getStructure(cell);
		return "Error!";
	}


	// group column state methods

	// Note that the index is the value of the topemost cell displayed
	// calculated to have begun no greater than the passed pixel value
	public int getGroupTopIndex() {
		return groupTopIndex;
	}

	public void setGroupTopIndexByPixel(int pixelValue) {

		// Integer division rounds down, so a partly scrolled row still counts as the top. Pixel 75
		// with 30 px rows gives index 2.
		groupTopIndex = pixelValue/TimelinePanel.GROUP_ROW_HEIGHT;
	}

	// Returns the number of pixels between time-line time grid vertical lines,
	// this is calculated from the msecsPerPixel and MsecsPerGridLine values.
	public int getPixelsPerTimeStep() {
		// Both values are cast to int before dividing. Row 3 gives 100 / 10 = 10 pixels, and the
		// last row gives 4800000 / 48000 = 100.
		int Result = (int) getTimeStep() / (int) getMsecsPerPixel();

		return Result;
	}

	public long getMsecsPerPixel() {
		return zoomSteps[zoomChoice][0];
	}


	// zooming in moves to the next smaller ms/pixel step
	// if already at the first step, do nothing
	public void zoomIn() {
		// Both buttons are set on every call so their state follows zoomChoice at either end of
		// zoomSteps.
		if (zoomChoice > 0) zoomChoice--;

		if (zoomChoice == 0)
			groupColumn.setEnabledZoomInButton(false);
		else
			groupColumn.setEnabledZoomInButton(true);
		
		groupColumn.setEnabledZoomOutButton(true);
		
		// Set new nice change of postion change and adjust
		// scroll bar parameters consistently
		timelineBody.botControl.repaint(); // redraw this to show new value
		hscrollUpdate();			// This does all the neccessary stuff
	}

	// zooming out moves to the next larger ms/pixel step
	// if already at the last step, do nothing
	public void zoomOut() {
		if (zoomChoice < zoomSteps.length-1) zoomChoice++;
		
		if (zoomSteps.length-1 == zoomChoice)
			groupColumn.setEnabledZoomOutButton(false);
		else
			groupColumn.setEnabledZoomOutButton(true);
		
		groupColumn.setEnabledZoomInButton(true);
		
		// Set new nice change of postion change and adjust
		// scroll bar parameters consistently
		timelineBody.botControl.repaint(); // redraw this to show new value
		hscrollUpdate();			// This does all the neccessary stuff
	}

	// puts the timeline zoom state back to its default value
	public void zoomReset() {
		// The default row is neither end of zoomSteps, so both zoom buttons are enabled.
		zoomChoice = zoomDefaultValue;

		groupColumn.setEnabledZoomInButton(true);
		groupColumn.setEnabledZoomOutButton(true);
		hscrollUpdate();			// This does all the neccessary stuff
	}

	//---------------------------------------------
	// Timeline timing and snap grid methods

	
	public long getSnapGrid() {
		return snapGrid;
	}

	public void setSnapGrid(long val) {
		snapGrid = val;
	}

	public boolean isSnapping() {
		return doSnap;
	}
	
	public void setSnapping(boolean s) {
		doSnap = s;
	}

	public void snapReset() {
		setSnapGrid(snapGridDefaultValue);
		setSnapping(true);
	}

	
	// Finds closest time snapped value in msec, assumes time is in msec
	public long snapTime(long t) {
		if (doSnap) {
			// Half the grid is added with the sign of t because Java division truncates toward
			// zero. With snapGrid 100, 149 gives 100, 150 gives 200 and -150 gives -200.
			long halfSnap = snapGrid/2;
			if (t < 0) halfSnap = -halfSnap;
			t = ((t + halfSnap)/snapGrid)*snapGrid;
		}
		return t;
	}

	
	// Dialog to change the snap grid parameters
	public void doSnapGridDialog() {

		Object[] buttons = { "OK", "Cancel" };

		// Create and fill panel
		JPanel p = new JPanel();

		TimeInput snapInput = new TimeInput(getSnapGrid(), 5);
			
		JLabel lab = new JLabel("Snap grid value (seconds) ");

		JCheckBox snapCheck = new JCheckBox("Snap to grid", isSnapping());
		
		// create layout manager for the panel AND GridBagConstraints for it
        GridBagConstraints gbc = new GridBagConstraints();
 		p.setLayout(new GridBagLayout());

        // add the snap grid label and input to the panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 10, 0);
		lab.setForeground(Color.black);
		p.add(lab, gbc);		

       	gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(snapInput, gbc);		

		// add the enable checkbox to the panel
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0,0,10,0);
		p.add(snapCheck, gbc);


		int result = JOptionPane.showOptionDialog(
		this,
		p,
		"Change snap grid",
		JOptionPane.DEFAULT_OPTION,
		JOptionPane.PLAIN_MESSAGE,
		null,
		buttons,
		buttons[0] );

		// With DEFAULT_OPTION and custom buttons, the result is the index of the chosen button.
		// YES_OPTION is 0, matching "OK"; Cancel gives 1 and closing the window gives
		// CLOSED_OPTION, and both leave the settings as they were.
		if (result == JOptionPane.YES_OPTION) {
			setSnapping(snapCheck.isSelected());
			setSnapGrid(snapInput.getValue());
		}
	}


	// Dialog to change the value of an effect
	// the parameters it alters are start time and (length) duration, and Effect Type
	public void doEditEffectDialog(Effect eff) {

		Object[] buttons = { "OK", "Cancel" };

		// Create and fill panel
		JPanel p = new JPanel();

		TimeInput startInput = new TimeInput(eff.getStartTime(), 5);

		TimeInput durInput = new TimeInput(eff.getDuration(), 5);

		JLabel startLabel = new JLabel("Start time (seconds) ");
		JLabel durLabel = new JLabel("Duration (seconds) ");
		JLabel effectLabel = new JLabel("Effect type");

		// Effects are reloaded each time the dialog opens. If loading fails, no dialog is shown
		// and the effect is left unchanged.
		EffectLoader el = new EffectLoader();
		if( !el.loadEffects() ) {
			System.out.println("ERROR: failed to load effects");
			return;
		}
		Vector effectVector = el.getEffectNames();
		Effect[] effectList = new Effect[effectVector.size()];
		for( int i=0; i<effectVector.size(); i++) {
			try {
				// Each name is instantiated by reflection, so the class needs an accessible
				// no-argument constructor. A failure is printed and its name dropped, so the
				// effects fill the first slots of effectList and the later ones stay null.
				Class c = Class.forName( (String)effectVector.elementAt(i) );
				Object o = c.newInstance();
				effectList[i]=(Effect)o;
			} catch( Exception e ) { 
				System.out.println("error creating effect array"); 
				e.printStackTrace();   
				effectVector.removeElementAt(i--);
			}
		}
		// If the effect's name matches no loaded name, the combo box starts at index 0, and only a
		// choice other than the starting index counts as a type change.
		int currEffectIndex = 0;
		JComboBox effectType = new JComboBox();
		String currEffectName = eff.getName();
		for (int i=0; i<effectVector.size(); i++) {
			Effect tmpEffect = effectList[i];
			String tmpName = tmpEffect.getName();
			effectType.addItem(tmpName);
			if (currEffectName.equals(tmpName)) {
				currEffectIndex = i;
			}
		}
		effectType.setSelectedIndex(currEffectIndex);
		
		// create layout manager for the panel AND GridBagConstraints for it
        GridBagConstraints gbc = new GridBagConstraints();
 		p.setLayout(new GridBagLayout());

        // add the effect type selector to the panel (JComboBox)
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 10, 0);
		effectLabel.setForeground(Color.black);
		p.add(effectLabel, gbc);		
       	gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(effectType, gbc);		

		gbc.gridy++;
		gbc.gridx = 0;
		startLabel.setForeground(Color.black);
		p.add(startLabel, gbc);		
       	gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(startInput, gbc);		

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 10, 0);
		durLabel.setForeground(Color.black);
		p.add(durLabel, gbc);		
       	gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(durInput, gbc);		

		int result = JOptionPane.showOptionDialog(
		this,
		p,
		"Edit effect parameters",
		JOptionPane.DEFAULT_OPTION,
		JOptionPane.PLAIN_MESSAGE,
		null,
		buttons,
		buttons[0] );

		if (result == JOptionPane.YES_OPTION) {
			int selectedIndex = effectType.getSelectedIndex();
			// A type change replaces the object. The old effect is deselected and removed, and the
			// new instance from effectList takes its start, duration, priority and row before
			// being added and selected.
			if( currEffectIndex != selectedIndex ) {
				long currStart = eff.getStartTime();
				long currDuration = eff.getDuration();
				int currPriority = eff.getPriority();
				int currRow = eff.getGroupRow();		
				Show currShow = getShowList();
				getTimelineView().deselectAllEffects(true);
				currShow.deleteEffect(eff);
				eff = effectList[selectedIndex];
			    eff.setStartTime(currStart);
				eff.setDuration(currDuration);						
				eff.setPriority(currPriority);						
				eff.setGroupRow(currRow);						
				currShow.addEffect(eff);
				getTimelineView().selectEffect(eff);

				redrawTimeline();
				task.propertiesPanel.repaint();
			}

			// A type change made above is already in the show even if the checks below reject the
			// new times.
			long st = startInput.getValue();
			long dur= durInput.getValue();

			// Don't sucessfully end if duration less or equal to zero
			if (dur <= 0) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// Only a bump of 0 applies the new times; any other value beeps and keeps the old
			// start and duration.
			long bump = task.LSApp.theTLGroups.fitEffectInTimeline(st, dur, eff.getGroupRow());

			if (bump == 0) {
				// After the times are applied, the scroll maximum is reset to the show length plus
				// 5 unit increments, leaving room past the last effect.
				eff.setStartTime(st);
				eff.setDuration(dur);
				
				// This nicely makes space in the horizontal scroll area when changes happen
				timelineBody.botControl.hsb.setMaximum((int) getShowList().calcShowLength()
					+ timelineBody.botControl.hsb.getUnitIncrement(1)*5);
			
				redrawTimeline();
			}
			else {
				// effect does not fit in its row
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
	}


	// Dialog to select all effects starting after a chosen time,
	// defaulting to the earliest selected effect's start time.
	public void doSelectAllRightDialog() {

		Object[] buttons = { "OK", "Cancel" };

		// Create and fill panel
		JPanel p = new JPanel();

		JLabel lab = new JLabel("Select all effects starting after time (seconds) ");

		TimeInput timeInput;

		// this allows adjust selection to earliest selection
		if (!getTimelineView().selectedEffects.isEmpty()) {
			// Integer.MAX_VALUE is the starting minimum; any selected start below it replaces it,
			// so the field opens at the earliest selected start.
			long sTime = Integer.MAX_VALUE;		// large long for minimum later
			for (int i=0; i<getTimelineView().selectedEffects.size(); i++) {
				long currTime = ((Effect) (getTimelineView().selectedEffects.elementAt(i)))
				.getStartTime();
				if (currTime < sTime) sTime = currTime;
			}
			timeInput = new TimeInput(sTime, 5);
		}
		else {
			timeInput = new TimeInput(0L, 5);
		}
			
		// create layout manager for the panel AND GridBagConstraints for it
        GridBagConstraints gbc = new GridBagConstraints();
 		p.setLayout(new GridBagLayout());

        // add the label and time input to the panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 0, 10, 0);
		lab.setForeground(Color.black);
		p.add(lab, gbc);		

       	gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add(timeInput, gbc);		

		int result = JOptionPane.showOptionDialog(
		this,
		p,
		"Select all effects",
		JOptionPane.DEFAULT_OPTION,
		JOptionPane.PLAIN_MESSAGE,
		null,
		buttons,
		buttons[0] );

		if (result == JOptionPane.YES_OPTION) {

			long chosenTime = timeInput.getValue();

			// select all after chosenTime time and invalidate all selection handles
			getTimelineView().deselectAllEffects(true);
			Effect eff;
			Show show = getShowList();

			// The selection was cleared first, so after this walk over every effect in the show
			// only the matches are selected.
			eff = show.getFirstEffect();
			while (eff != null) {
				// A start time equal to chosenTime is included.
				if (eff.getStartTime() >= chosenTime) {
					getTimelineView().selectEffect(eff);
				}
				eff = show.getNextEffect();
			}
			getTimelineView().viewPanel.repaint();
		}
	}

}
