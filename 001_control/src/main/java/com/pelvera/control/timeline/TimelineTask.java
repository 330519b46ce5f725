package com.pelvera.control.timeline;

import com.pelvera.control.effect.Show;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.Preferences;
import com.pelvera.control.lightspeed.PrefsDialogPanel;
import com.pelvera.control.lightspeed.TaskPanel;
import com.pelvera.control.util.IntegerInput;
import com.pelvera.control.util.SwatchBox;
import com.pelvera.control.util.TimeInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The top-level pane for the Timeline panel.<p>
 * <p>
 * The timeline tab consists of three sub panels:
 * <ul>
 * <li>The effects panel, which allows you to choose effects.
 * <li>The properties panel, which allows you to set effect properties.
 * <li>The timeline panel, which allows you to position and edit effects
 *     in time.
 * </ul><p>
 */
public class TimelineTask extends TaskPanel
{

	/** The sub-panel that displays the group tabs and their effects lists. */
  	protected EffectsPanel effectsPanel =
		new EffectsPanel (this);

	/** The sub-panel that displays effect properties. */
	protected PropertiesPanel propertiesPanel =
		new PropertiesPanel (this);

	/** The most complicated sub-panel, which handles editing the timeline. */
	public TimelinePanel timelinePanel =
		new TimelinePanel (this);

	/**
	 * The number of undo levels to save. Larger values potentially use more
	 * memory, but also give you more protection from accidentally hosing your
	 * effects.
	 */
	protected int undoLevels = 10;

	/** Object that handles storage of undo actions. */
	protected TimelineUndoer undoer = new TimelineUndoer (this);

	/** Selects which units to display on the timeline (seconds or frames). */
	protected int unitSelection = 1;

	/** The vertical pane divider. */
	private JSplitPane vSplit;

	/** The horizontal pane divider. */
	private JSplitPane hSplit;

	/** Saves the current vertical divide location between panels. */
	private int vSplitDivide = 465;

	/** Saves the current horizontal divide location between panels. */
	private int hSplitDivide = 200;

	/**
	 * Created once and reused by every doPrint call.
	 */
	private TimelinePrinter timelinePrinter;

	/**
	 * Set when a paste starts. pastePoint is where the clipboard drag begins and starts at the
	 * origin.
	 */
	public boolean doingPaste = false;
	public Point pastePoint = new Point( 0, 0 );
	/**
	 * Class constructor - arranges the sub-panels into the Timeline tab and sets
	 * their locations.
	 *
	 * @param app A reference to the top-level app for this panel.
	 */
	public TimelineTask (LightSpeed app)
	{
		super (app);

		////// Setup inherited JPanel variables

		// Set the name for this pane
		name = "Timeline Editor";

		// Set the short name (for the tab label)
		shortName = "Timeline";

		// Register with the app
		app.timelineTask = this;

		timelinePrinter = new TimelinePrinter( app );

		////// Setup the layout manager

		// Create the vSplitter in the middle of the screen
		vSplit = new JSplitPane (
			JSplitPane.VERTICAL_SPLIT, false,
			effectsPanel, propertiesPanel);
		// Initial divider positions, which loadPreferences may move.
		vSplit.setDividerLocation (vSplitDivide);

		// Create the horizontal splitter dividing the window in half
		hSplit = new JSplitPane (
			JSplitPane.HORIZONTAL_SPLIT, false,
			vSplit, timelinePanel);
		hSplit.setDividerLocation (hSplitDivide);

		// Add everything to our parent pane
		setLayout (new BorderLayout ());
		add (hSplit, BorderLayout.CENTER);
	}

	/**
	 * Load our preferences.
	 *
	 * @param prefs A reference to the Preferences object.
	 */
	public void loadPreferences (Preferences prefs)
	{
		int s;
		boolean b;

		// Get the divider locations
		s = prefs.getIntegerProp ("timeline.vSplit", vSplitDivide);
		// Stored values of zero or less are ignored, matching updatePreferences, which saves only
		// positive locations.
		if (s > 0)
		{
			vSplitDivide = s;
			vSplit.setDividerLocation (vSplitDivide);
		}
		s = prefs.getIntegerProp ("timeline.hSplit", hSplitDivide);
		if (s > 0)
		{
			hSplitDivide = s;
			hSplit.setDividerLocation (hSplitDivide);
		}

		// Get undo levels
		undoLevels = prefs.getIntegerProp ("timeline.undoLevels", undoLevels);

		// Get unit selection (seconds or frames)
		unitSelection = prefs.getIntegerProp ("timeline.unitSelection", unitSelection);

		// How big to set the "snap" grid? (In milliseconds)
		s = prefs.getIntegerProp ("timeline.snapGrid", (int) timelinePanel.getSnapGrid ());
		timelinePanel.setSnapGrid (s);

		// Whether or not snapping is enabled
		b = prefs.getBooleanProp ("timeline.doSnap", timelinePanel.isSnapping ());
		timelinePanel.setSnapping (b);

		// Get the selected colors
		for (int i = 0; i < SwatchBox.colors.length; i++)
		{
			// 0 marks a cell with no stored colour: a stored colour is opaque, so its RGB value
			// always has the alpha byte set and is never 0.
			int tmp = prefs.getIntegerProp ("timeline.swatchCell" + i, 0);

			// If none defined, leave the values alone.
			if (tmp != 0)
			{
				// Color(int) ignores the alpha byte and gives an opaque colour.
				Color bob = new Color (tmp);
				SwatchBox.setCellColor (i, bob);
			}
		}
	}

	/**
	 * Dump our preferences. Divider locations are only stored if positive.
	 *
	 * @param prefs A reference to the Preferences object.
	 */
	public void updatePreferences (Preferences prefs)
	{
		int s;

		// Get the divider locations
		s = vSplit.getDividerLocation ();
		if (s > 0)
			prefs.setIntegerProp ("timeline.vSplit", s);
		s = hSplit.getDividerLocation ();
		if (s > 0)
			prefs.setIntegerProp ("timeline.hSplit", s);

		// undo levels
		prefs.setIntegerProp ("timeline.undoLevels", undoLevels);

		// Unit selection
		prefs.setIntegerProp ("timeline.unitSelection", unitSelection);

		// Snap grid
		prefs.setIntegerProp ("timeline.snapGrid", (int) timelinePanel.getSnapGrid ());

		// Whether or not snapping is enabled
		prefs.setBooleanProp ("timeline.doSnap", timelinePanel.isSnapping ());

		// Save the selected colors
		for (int i = 0; i < SwatchBox.colors.length; i++)
			prefs.setIntegerProp ("timeline.swatchCell" + i, SwatchBox.getCellColor (i).getRGB ());
	}

	/**
	 * Reset preferences to their default values.
	 */
	public void resetPreferences ()
	{
		// Set undo levels
		undoLevels = 10;

		// Unit selection
		unitSelection = 1;

		// Snap grid
		timelinePanel.setSnapGrid (TimelinePanel.snapGridDefaultValue);

		// Toggle snapping
		timelinePanel.setSnapping (true);

		// Get rid of custom color selections
		SwatchBox.resetCellColors ();

		// Redraw
		repaint ();
	}

	/**
	 * Returns a panel that allows us to edit preferences of this class.
	 *
	 * @param isShift True if we should get an advanced preferences panel.
	 */
	public PrefsDialogPanel makePrefsPanel (boolean isShift)
	{
		// We ignore isShift. This does not have an advanced panel
		prefsPanel = new TimelinePrefsPanel (LSApp, this);
		// The panel is kept in the inherited prefsPanel field as well as returned.
		return prefsPanel;
	}

	/**
	 * Get the effects list (ugh)
	 */
	public Show getShowList ()
	{
		return LSApp.theShow;
	}

	/**
	 * Deselect all effects.
	 */
	public void deselectAllEffects ()
	{
		timelinePanel.getTimelineView ().deselectAllEffects (true);
	}

	public void doPrint()
	{
		// Prints nothing when the show has no effects or the print dialog is cancelled.
		timelinePrinter.doPrint( timelinePanel );
	}

	/**
	 * Edit cut
	 */
	public void doEditCut()
	{
		// Copy all the selected effects to clipboard
		timelinePanel.getTimelineView ().copyEffectsToClipboard();
		// Then delete them
		timelinePanel.getTimelineView ().deleteSelectedEffects();
		// Nothing stays selected after the delete, so the selection commands turn off. Paste is
		// enabled only after this call, because ActivateEditCommands turns paste off when the cut
		// empties the show.
		ActivateEditCommands( false );
		enablePasteMenu( true );
	}

	/**
	 * Edit copy occurred
	 */
	public void doEditCopy()
	{
		// Copy all selected effects to clipboard
		timelinePanel.getTimelineView ().copyEffectsToClipboard ();
	}

	/**
	 * Edit paste occurred
	 */
	public void doEditPaste()
	{
		// Paste all copied effects if there are any effects on the clipboard
		doingPaste = true;
		// A paste always starts from a cleared selection.
		timelinePanel.getTimelineView().deselectAllEffects( false );		// clear any selected
		LSApp.theTLGroups.buildGapList( true ); 							// find gaps
		timelinePanel.getTimelineView().dragClipboard( pastePoint );	// drag from point
		timelinePanel.repaint();											// redraw
	}

	/**
	 * Edit clear occurred
	 */
	public void doEditClear()
	{
		// Deletes all the selected effects
		timelinePanel.getTimelineView ().deleteSelectedEffects ();
		ActivateEditCommands( false );
	}

	/**
	 * Edit select all items
	 */
	public void doEditSelectAll()
	{
		timelinePanel.getTimelineView ().selectAllEffects();
	}

	/**
	 * Select all right in row occurred
	 */
	public void doEditSelectAllRightRow()
	{
		//don't def for more than one selection
		if ( timelinePanel.getTimelineView ().selectedEffects.size() != 1 ) 
		{
			// With zero or several selected effects, this only logs to the console and selects
			// nothing.
			System.out.println("Select All Right called with multiple effects" );
		}
		else
		{
			timelinePanel.getTimelineView ().selectAllRightEffects();
		}
	}
	
	/**
	 * Select all right dialog
	 */
	public void doEditSelectRight()
	{
		// Create the dialog box (need timelineview for pixel conversions
		timelinePanel.getTimelineView ().timelinePanel.doSelectAllRightDialog();
	}
	
	/**
	 * Edit undo occurred
	 */
	public void doEditUndo()
	{
		// Deselection and the full redraw happen even when there was nothing to undo.
		undoer.undo();
		// Deselect all effects
		timelinePanel.getTimelineView ().deselectAllEffects (true);
		// Redraw the entire timeline
		timelinePanel.redrawTimeline ();
	}

	/**
	 * Edit redo occurred
	 */
	public void doEditRedo()
	{
		undoer.redo();
		// Deselect all effects
		timelinePanel.getTimelineView ().deselectAllEffects (true);
		// Redraw the entire timeline
		timelinePanel.redrawTimeline ();
	}

	/**
	 * Edit Duplicate occurred
	 */
	public void doEditDuplicate()
	{
		// Edit commands are disabled before the dialog, and the selection is cleared after it,
		// whether the user chose OK or Cancel.
		ActivateEditCommands( false );
		doDuplicateDialog();
		deselectAllEffects();
	}

	/**
	 * Deal with new importedData being read into show
	 */
	public void refreshUpdatedData ()
	{
		// The show may be a new object (File > New, Open), so join it to the timeline
		LSApp.theShow.setTimelinePanel( timelinePanel );
		// Start a fresh undo list
		undoer = new TimelineUndoer( this );
		// A fresh undoer has no history, so updateMenus leaves Undo and Redo disabled.
		ActivateEditCommands( false );
		undoer.updateMenus();
		// Reset the timeline view
		timelinePanel.setStartTime( 0L );
		timelinePanel.hScrollBarReset();
		timelinePanel.zoomReset();
		timelinePanel.snapReset();

		timelinePanel.setPositionText ("");

		// Repaint the timeline
		timelinePanel.repaint ();

		// Clear the properties panel
		propertiesPanel.hideProperties ();
		propertiesPanel.repaint ();
	}

	/**
	 * Deal with menu items when task is entered
	 */
	public void enterTask()
	{
		super.enterTask();
		LSApp.theShow.setTimelinePanel( timelinePanel );
		// Update group names in timeline
		LSApp.theTLGroups.checkNewGroups( LSApp.theGroups );
		deselectAllEffects ();
		// Every entry into the task discards earlier undo and redo history.
		undoer = new TimelineUndoer( this );
		ActivateEditCommands( false );
		undoer.updateMenus();
	}

	/**
		 * Make the edit menu items active or inactive as appropriate.
		 *
		 */	

	public void ActivateEditCommands( boolean activate ) 
	{
		enableCutMenu( activate );
		enableCopyMenu( activate );
		enableClearMenu( activate );
		enableDuplicateMenu( activate );

		// Paste, select all and print follow whether the show has effects, and select all right in
		// row follows the selection count, whatever activate is.
		toggleEmptyShow();
		setSelAllRightItem();
	}
		
	/**
	 * Check for only one effect selected for Select All Right in a Row
	 * 
	 */	

	private void setSelAllRightItem()
	{
		if (timelinePanel.getTimelineView ().selectedEffects.size() == 1 )
		{
			// Only one effect is selected, enable select all right in row
			enableSelAllRightRowMenu( true );
		}
		else
		{
			enableSelAllRightRowMenu( false );
		}
	}

	/**
		 * Disallow some edit functions if there are not effects.
		 * Disallow printing if no groups
		 *
		 */	

	private void toggleEmptyShow()
	{
		// Printing needs at least one effect and at least one group. TimelinePrinter also returns
		// at once on an empty show.
		if ( timelinePanel.getShowList().getNumEffects() == 0 )		// no effects
		{
			enablePasteMenu( false );
			enableSelAllMenu( false );
			enableSelAllRightMenu( false );
			enablePrintMenu( false );
		}
		else
		{
			enablePasteMenu( true );
			enableSelAllMenu( true );
			enableSelAllRightMenu( true );
			if ( LSApp.theGroups.isEmpty() )
            {
				enablePrintMenu( false );                   
			}
			else
			{
				enablePrintMenu( true );
			}
		}
	}
	/**
 	* Save the copies and duplicate spacing values for future dialogs
 	 */
    private int dupNumber = 1;
	/**
	 * The last accepted spacing, reused as the default for the next dialog.
	 */
	private long dupSpacing = 1000;
	
	/**
	 * Shows a dialog to get info from user
	 */
	private void doDuplicateDialog()
    {
        Object buttons[] = {
                "OK", "Cancel"
        };
        JPanel p = new JPanel ();
        IntegerInput numberInput = new IntegerInput (dupNumber, 5);
        TimeInput spacingInput = new TimeInput (dupSpacing, 5);
		JLabel titleLabel = new JLabel (
					"Duplicate selected effects");
		JLabel numberLabel = new JLabel (
					"Number of times ");
		JLabel spacingLabel = new JLabel (
					"Spacing (seconds) ");
		// One constraints object is reused for every add. GridBagLayout keeps its own copy for
		// each component.
		GridBagConstraints gbc = new GridBagConstraints ();

		p.setLayout (new GridBagLayout ());

		// Add components to the dialog
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets (10, 0, 10, 0);
		titleLabel.setForeground (Color.black);
		p.add (titleLabel, gbc);

		gbc.gridwidth = 1;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.EAST;
		numberLabel.setForeground (Color.black);
		p.add (numberLabel, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add (numberInput, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets (0, 0, 10, 0);
		spacingLabel.setForeground (Color.black);
		p.add (spacingLabel, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		p.add (spacingInput, gbc);

		// With custom buttons the result is the chosen index: 0 for OK, which equals OK_OPTION, 1
		// for Cancel, and CLOSED_OPTION when the window is closed.
		int result = JOptionPane.showOptionDialog (this, p,
				"Duplicate effects",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null, buttons, buttons[0]);

		// Check OK / Cancel
		if (result == JOptionPane.OK_OPTION)
		{
			// Values are remembered only on OK, so the next dialog opens with the last accepted
			// ones.
			dupNumber = numberInput.getValue ();
			dupSpacing = spacingInput.getValue ();
			timelinePanel.getTimelineView().dupSelectedEffects( dupNumber, dupSpacing );
       	}
    }

} // End class TimelineTask
