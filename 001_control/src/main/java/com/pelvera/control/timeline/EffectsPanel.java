/*
 * Builds the palette of effects that the user drags onto the timeline. At construction it asks
 * EffectLoader for class names, creates each class by reflection, sorts the instances by order
 * number and lays them out one per row, followed by a Clipboard cell. One shared mouse listener
 * drives each drag. A press highlights the cell, sets a crosshair cursor and clears the timeline
 * selection. Each drag event previews the effect or clipboard at the point converted into timeline
 * coordinates. The release drops it there and restores the cursor.
 */
package com.pelvera.control.timeline;

import com.pelvera.control.effect.Effect;
import com.pelvera.control.effect.EffectLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EffectsPanel
	extends JPanel{

	// -----------------------------------------------------------------
	static class EffectsListCell
		extends JLabel{

		Color selectionColor;
		Effect effect;
		boolean isClipboard;

		// -----------------------------------------------------------------
		public EffectsListCell(Effect effect, EffectsMouseListener ml){
			// A null effect marks the Clipboard cell, which has no effect name or icon, so its
			// text and icon come from fixed values.
			this.isClipboard = (effect == null);
			this.effect = effect;
			setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			if(!isClipboard){
				setText(effect.getName());
				setIcon(effect.getIcon());
			}
			else{
				setText("Clipboard");
				setIcon(new ImageIcon(clipboardIcon));
			}
			setBackground(Color.white);
			setForeground(Color.black);
			// The highlight color is read from the look and feel's list colors, so a pressed cell
			// looks like a selected list row.
			selectionColor = UIManager.getColor("List.selectionBackground");
			addMouseListener(ml);
			addMouseMotionListener(ml);
		}

		//----------------------------------------------------------------
		void select(boolean sel){
			if(sel)
				setBackground(selectionColor);
			else
				setBackground(Color.white);
			repaint();
		}
	}

	// ------------------------------------------------------------------
	static class EffectsList
		extends JPanel{

		EffectsList(Vector effs, EffectsMouseListener ml) {
			// A row count of zero makes the grid add one row per cell, which gives a single
			// column.
			setLayout(new GridLayout(0,1));
			for(int i = 0; i < effs.size(); ++i)
				add(new EffectsListCell((Effect) effs.elementAt(i), ml));
			// The Clipboard cell always comes last, after every effect cell.
			add(new EffectsListCell((Effect) null, ml));
		}
	} // EffectsList

	// ------------------------------------------------------------------
	class EffectsMouseListener
		extends MouseAdapter
		implements MouseMotionListener{

		/**
		 * saveCursor holds the task's cursor from a press so that the matching release can put it
		 * back.
		 */
		Cursor saveCursor, plusCursor;

		EffectsMouseListener(){
			plusCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		} // EffectsMouseListener

		// ------------------------------------------------------------------
		public void mousePressed(MouseEvent e){
			EffectsListCell cell = (EffectsListCell)e.getSource();
			cell.select(true);
			saveCursor = task.getCursor();
			task.setCursor(plusCursor);
			// deselect all effects in timeline
			task.timelinePanel.getTimelineView().deselectAllEffects(false);
			// This runs on press, before any drag or release event asks the timeline to place
			// something.
			task.LSApp.theTLGroups.buildGapList(true);
		} // mousePressed

		// -----------------------------------------------------------------
		public void mouseReleased(MouseEvent e){
			TimelineView tl = task.timelinePanel.getTimelineView();
			EffectsListCell cell = (EffectsListCell)e.getSource();
			// Event points are relative to the cell, so they are converted into the timeline
			// view's coordinates before the drop.
			Point tlPoint = SwingUtilities.convertPoint(cell, e.getPoint(), tl);
			if(!cell.isClipboard)
				tl.dropEffect(cell.effect, tlPoint, task.timelinePanel.getDefaultEffectSize());
			else
				tl.dropClipboard(tlPoint);
			cell.select(false);
			task.setCursor(saveCursor);
		} // mouseReleased

		// -----------------------------------------------------------------
		public void mouseDragged(MouseEvent e){
			// This is called repeatedly while the button is held, each time with the current
			// timeline point, so the view can follow the drag.
			TimelineView tl = task.timelinePanel.getTimelineView();
			EffectsListCell cell = (EffectsListCell)e.getSource();
			Point tlPoint = SwingUtilities.convertPoint(cell, e.getPoint(), tl);
			if(!cell.isClipboard)
				tl.dragEffect(cell.effect, tlPoint, task.timelinePanel.getDefaultEffectSize());
			else
				tl.dragClipboard(tlPoint);
		} // mouseDragged

		// -----------------------------------------------------------------
		public void mouseMoved(MouseEvent e){}

	} // EffectsMouseListener

	// -----------------------------------------------------------------
	class EffectOrderComparator
		implements Comparator{
		/**
		 * Sorts ascending by order number. Because Collections.sort is stable, effects with equal
		 * numbers keep the loader's order.
		 */
		public int compare(Object o1, Object o2){
			Effect e1 = (Effect) o1;
			Effect e2 = (Effect) o2;
			int e1Num = e1.getOrderNumber();
			int e2Num = e2.getOrderNumber();
			if(e1Num == e2Num)
				return 0;
			if(e1Num < e2Num)
				return -1;
			return 1;
		}
	}

	// -----------------------------------------------------------------
	public static String clipboardIcon =
		"Icons/effects/Clipboard.gif";

	Effect[] effects;
	EffectsMouseListener mouseListener;
	TimelineTask task;

	// -----------------------------------------------------------------
	public EffectsPanel(TimelineTask task){
		this.task = task;
		mouseListener = new EffectsMouseListener();
		setMinimumSize(new Dimension(200, 200));
		setLayout(new BorderLayout());
		JLabel label = new JLabel("Effects", JLabel.CENTER);
		add(label, BorderLayout.NORTH);
		EffectLoader el = new EffectLoader();
		// If loading fails, the panel keeps only its title label and no list is built.
		if(!el.loadEffects()){
			System.out.println("ERROR: failed to load effects");
			return;
		}
		Vector effectNameVector = el.getEffectNames();
		Vector effectVector = new Vector();
		for(int i = 0; i < effectNameVector.size(); ++i){
			// A class that cannot be found or created is reported and skipped, so the list can
			// hold fewer effects than there are names. Each class named must be an Effect, because
			// the comparator and the cells cast every instance.
			try{
				Class c = Class.forName((String) effectNameVector.elementAt(i));
				Object o = c.newInstance();
				effectVector.addElement(o);
			}
			catch(Exception e){
				System.out.println("error creating effect vector");
				e.printStackTrace();
			}
		}
		Collections.sort(effectVector, new EffectOrderComparator());
		EffectsList list = new EffectsList(effectVector, mouseListener);
		JScrollPane ScrollablePane = new JScrollPane(list);
		// Each arrow click on the scroll bar moves the list 50 pixels.
		ScrollablePane.getVerticalScrollBar().setUnitIncrement(50);
		add(ScrollablePane, BorderLayout.CENTER);
	} // EffectsPanel

} // EffectsPanel
