package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.IntegerInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
	Main functionality of an effect.  This should be overridden by all the various effect
	classes to provide the unique capabilities that each one provides.
	<br>
	The startTime and duration are also very important points of data that should be maintained.
*/

public class Effect {
    /**
     * Same -1 that duration uses for an indefinite effect.
     */
    public final static long FOREVER = -1;
    private static final int hashBase = 0;

    protected class ColorChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Does nothing until the effect is attached to a show.
            if (ourShow != null) {
                ourShow.redrawTimeline();
            }
        }
    }

    public class PropUpdateListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            // Marks the show dirty before handling, so every edit counts as a change.
            setDirty();
            Document d = e.getDocument();

            // The priority field is handled here, so processInputChanged never receives its
            // document.
            if (d == inputPriority.getDocument()) {
                setPriority(inputPriority.getValue());
            } else {
                processInputChanged(d);
            }

        }

        public void removeUpdate(DocumentEvent e) {
            // A deletion changes the value just as an insertion does, so it is handled the same
            // way.
            insertUpdate(e);
        }

        /**
         * Attribute changes do not change the text, so there is nothing to read.
         */
        public void changedUpdate(DocumentEvent e) {}
    }


	protected String name = "Generic";
	protected String iconFile = "Icons/PelveRa.gif";
	protected ImageIcon icon = null;

	private int orderNumber = -1;

	/** stores the data for the optional start color of the effect */
	protected CKColor startColor = null;

	/** stores the data for the optional end color of the effect */
	protected CKColor endColor = null;

	/** reference to the Show object that spawned this effect */
	protected Show ourShow = null;

	/** start time of the effect in the overall show timeline in msec. */
	protected long startTime;

	/**
		duration of the effect in msec, where a value of -1 is infinite.
	*/
	protected long duration; // -1 -> indefinite

	/** priority of the effect; default is 0, but it may be useful at times to set it higher */
	protected int priority;

	/**
		determines whether a given effect instance is selected. only applies within the context
		of a given Show object
	*/
	protected transient boolean selected;

	/**
		the group row of the effect
	*/
	protected int groupRow;
	/**
	 * Transient fields are excluded from Java serialization; the panel is built lazily by
	 * getPropPanel.
	 */
	protected transient JPanel propPanel = null;
	protected transient GridBagConstraints gbc = new GridBagConstraints();
	protected transient IntegerInput inputPriority = new IntegerInput(0, 4);
	protected transient PropUpdateListener inputUpdateListener = new PropUpdateListener();
	protected transient ColorChangeListener colorChangeListener = new ColorChangeListener();
	/** property panel label font */
	protected static final Font propLabelFont = new Font("Dialog", Font.PLAIN, 12);
	protected BufferedImage effectImage = null;
	/**
	 * -1 means no timeline image has been created yet.
	 */
	protected int effectImageWidth = -1;
	protected int effectImageHeight = -1;
	protected int minEffectFeatureSize = 10;

	Font effectNameFont = new Font("dialog", Font.PLAIN, 10);

	/**
		Initialize all the data members and create the Effect object.
	*/
	public Effect() {
		startTime = 0;
		duration = 0;
		groupRow = -1;
		priority = 0;
		selected = false;
		startColor = new CKColor(0,0,0);
		endColor = new CKColor(0,0,0);
		// Registered once per instance, so edits to the priority field always write back through
		// setPriority.
		inputPriority.getDocument().addDocumentListener(inputUpdateListener);
	}


	/**
	 * Only duration is compared, so effects of any class, name or color with equal duration are
	 * image-equal.
	 */
	public boolean imageEquals(Object obj) {
		if (!(obj instanceof Effect))
			return false;
		Effect e = (Effect)obj;
		// only the duration is compared for the timeline image
		if (duration != e.duration)
			return false;
		return true;
	}


	/**
	 * Matches imageEquals: equal durations give equal hashes. The cast truncates the long, so
	 * FOREVER yields -1.
	 */
	public int imageHashCode() {
		int h = hashBase;
		h += (int)duration;
		return h;
	}


	protected void setDirty() {
		if (ourShow != null)
			ourShow.makeDirty();
	}


	/**
		Returns the name of this instance of an effect.
	*/
	public String getName() {
		return name;
	}


	/**
		Allows the setting of the name. This name should be what the user sees.
	*/
	public void setName(String n) {
		name = n;
	}


	/**
	 * The icon is loaded and cached on first use; each first load reads the whole jar. A failed
	 * load caches an empty ImageIcon, so the result is never null.
	 */
	public ImageIcon getIcon() {
		if (icon == null) {
			EffectLoader el = new EffectLoader();

			icon = el.getIcon("Effects.jar", iconFile);

			if (icon == null)
				icon = new ImageIcon();
		}

		return icon;
	}


	public void setOrderNumber(int n) {
		orderNumber = n;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	/**
		Returns the start time of the effect. Measured in milliseconds.
	*/
	public long getStartTime() {
		return startTime;
	}


	/**
		Allows to set the start time to something on the timeline.
	*/
	public void setStartTime(long t) {
		startTime = t;
	}


	/**
		Returns the selected start color for the effect, or black if there is none.
	*/
	public Color getStartColor() {
		if (startColor != null)
			return startColor.getColor();
		else
			return Color.black;
	}


	/**
		Returns the selected end color for the effect, or black if there is none.
	*/
	public Color getEndColor() {
		if (endColor != null)
			return endColor.getColor();
		else
			return Color.black;
	}


	/**
		Returns the duration of the effect. If the duration is -1, the effect goes for infinity.
		Measured in milliseconds.
	*/
	public long getDuration() {
		return duration;
	}


	/**
		Allows the duration of the effect to be set.
	*/
	public void setDuration(long d) {
		duration = d;
	}


	/**
		Returns the priority of the effect. Returns 0 for standard priority while higher numbers
		indicate a higher priority.
	*/
	public int getPriority() {
		return priority;
	}


	/**
		Allows the priority of the effect to be set.
	*/
	public void setPriority(int p) {
		priority = p;
	}


	/**
		Returns the group row of the effect.
	*/
	public int getGroupRow() {
		return groupRow;
	}


	/**
		Allows the group row to be set.
	*/
	public void setGroupRow(int g) {
		groupRow = g;
	}


	/**
		Returns if the effect is currently selected.
	*/
	public boolean isSelected() {
		return selected;
	}


	/**
		Allows the effect to be set as selected or not.
	*/
	public void setSelected(boolean s) {
		selected = s;
	}


	/**
		Returns a String that will be put in the tooltip for that effect. By default
		it just returns the name of the effect and the color. Override this method
		to return specific information.
	*/
	public String getToolTipString() {
		String redStart = Integer.toString(getStartColor().getRed());
		String greenStart = Integer.toString(getStartColor().getGreen());
		String blueStart = Integer.toString(getStartColor().getBlue());
		String outputString = getName() + " S(" + redStart + "," + greenStart + "," + blueStart + ")";
		return outputString;
	}


	/**
		Returns a new instance of the same effect class, or null if it cannot be created.
	*/
	public Effect newInstance() {
		// Needs an accessible no-argument constructor; any failure returns null. No state is
		// copied; use copyEffectParams for that.
		Effect neweff;
		try {
			Class cl = getClass();
			neweff = (Effect)cl.newInstance();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			neweff = null;
		}
		return neweff;
	}


	/**
		Copies the start time, duration, priority and group row from another effect.
	*/
	public void copyEffectParams(Effect e) {
		// Name and colors are not copied.
		startTime = e.startTime;
		duration = e.duration;
		priority = e.priority;
		groupRow = e.groupRow;
	}


	/**
		Computes the effect's data for the given time and writes it into the DMXFrame.
		This should be overridden in each effect.
	*/
	public void computeDMX(long time, int[] addrs, DMXFrame frame) throws Exception {}

   	/**
   	 * Draws nothing unless drawTimelineImage has created an image. The name baseline centers the
   	 * ascent, e.g. height 20, ascent 10 gives (20-10)/2+10 = 15.
   	 */
   	public void calcTimelineImage(Component c, long imageStartTime, long imageEndTime, long msPerPixel) {
		if (effectImage != null) {
      		Graphics g = effectImage.getGraphics();
      		g.setColor(Color.cyan);
      		g.fillRect(0, 0, effectImageWidth, effectImageHeight);

      		g.setFont(new Font("dialog", Font.PLAIN, 10));
      		int fontHeight = g.getFontMetrics().getAscent();
      		g.setColor(Color.black);
			g.drawString(name, 5, ((effectImageHeight - fontHeight) / 2) + fontHeight);
   		}
	}


	/**
	   Draw a graphical representation of the effect into an image on the
	   Effect's Timeline.  The Effect takes care of creating the image, if necessary.
	   The method calls an Effect-specific calcTimelineImage method to do the actual
	   image creation.

	   @param c the component that we will draw on.  Used by the effect to create its image, if necessary.
	   @param g graphics context
	   @param imageX x location of upper upper left corner of image
	   @param imageY y location of upper upper left corner of image
	   @param imageWidth width of the Effect image
	   @param imageHeight height of the effect image
	   @param imageStartTime start time of data in ms
	   @param imageEndTime end time of data in ms
	   @param msPerPixel time in ms this image represents at the specified resolution
	*/
	public void drawTimelineImage(Component c, Graphics g, int imageX, int imageY, int imageWidth, int imageHeight, long imageStartTime, long imageEndTime, long msPerPixel) {
		// make the Image if we need to
		if (effectImage == null ||
			effectImageWidth != imageWidth ||
			effectImageHeight != imageHeight) {
			// we need to create a new image
			if (imageWidth > 0 && imageHeight > 0) {
				// Component.createImage returns null when the component is not displayable. A
				// width or height of zero or less keeps the previous image.
				effectImage = (BufferedImage) c.createImage(imageWidth, imageHeight);
				effectImageWidth = imageWidth;
				effectImageHeight = imageHeight;
			}
		}

		// Redrawn on every call, even when the size is unchanged.
		calcTimelineImage(c, imageStartTime, imageEndTime, msPerPixel);
		g.drawImage(effectImage, imageX, imageY, c);
	}


	/**
	   Returns a representation of this object's state in persistent form.
	   Subclasses should call the super class method and append any additional state.
	   Each subclass should produce one single line of output containing its settings.
	   Newlines etc are not valid.
	   @return this object's state in a string.  Should be one line.
	   */
	public String outputState() {
		// always print the name of the class at the start of the
		// output string.
		String out = getClass().getName();


		// Field order must match inputState: name, start, duration, priority, group row. The
		// quoted name must not contain a double quote or a newline.
		out += " \"" + name + "\"";
		out += " " + startTime;
		out += " " + duration;
		out += " " + priority;
		out += " " + groupRow;
		return out;
	}


	/**
	   Reads this object's state from its persistent form.
	   Subclasses should call the super class method and read any additional state.
	   @param tokens a StreamTokenizer that we are pulling state from.  We must pull the
	   data in the same order that the subclass printed them to the file via the
	   #outputState method.
   	   @see outputState
	  */
	public void inputState(StreamTokenizer tokens) throws IOException {
		// The class name that outputState writes first is not read here; the caller must consume
		// it beforehand.
		Double val;

		tokens.nextToken();

		// The name may arrive as a quoted string or as a bare word.
		if (tokens.ttype != '"' && tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new IOException("Error parsing name");
		}
		setName(tokens.sval);

		tokens.nextToken();

		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IOException("Error parsing start time");
		}

		// StreamTokenizer yields numbers as doubles; longValue and intValue drop any fraction.
		val = new Double(tokens.nval);
		setStartTime(val.longValue());

		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IOException("Error parsing duration");
		}

		val = new Double(tokens.nval);
		setDuration(val.longValue());

		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IOException("Error parsing priority");
		}

		val = new Double(tokens.nval);
		setPriority(val.intValue());

		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IOException("Error parsing group row");
		}

		val = new Double(tokens.nval);
		int row = val.intValue();
      	// Any negative group row is rejected.
      	if (row < 0) {
			throw new IOException("Group row is less than zero!");
		}
		setGroupRow(val.intValue());
	}


	/**
		Returns a panel that can display the Property Dialog of an effect. Used in
      	the place where effect parameters can be changed.
   	*/
	public JPanel getPropPanel() {
      	// init panel if needed
		if (propPanel == null)
			propPanel = makePropPanel();

		inputPriority.setValue(getPriority());

      	return propPanel;
   	}


	/**
		Hook for subclasses to add their own items to the property panel.
		Called by makePropPanel after the common items have been added.
	*/
	public void fillPropPanel(JPanel panel) {
   	}

	/**
	 * Call order matters: the helpers share gbc and each advances gbc.gridy, which
	 * propPanelStartSetup resets to 0.
	 */
	public JPanel makePropPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		propPanelStartSetup(panel);
		propPanelAddItem(panel, "Priority ", inputPriority);
		propPanelAddSpace(panel);
      	fillPropPanel(panel);
		propPanelEndSetup(panel);

      	return panel;
   	}

   /**
	   Start building the property panel by adding a JSeparator
	   and the name of the effect.  May be overidden by subclasses if
	   they want to do something fancier.

	   @param panel panel to be dressed up
	 */
  	public void propPanelStartSetup(JPanel panel) {
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.gridx = 0;
	  	gbc.gridy = 0;
	  	gbc.gridwidth = 2;
	  	gbc.gridheight = 1;
	  	gbc.anchor = GridBagConstraints.NORTH;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
	  	gbc.insets = new Insets(5, 0, 5, 0);
	  	panel.add(new JSeparator(), gbc);
	  	// add the name of the effect
	  	gbc.fill = GridBagConstraints.NONE;
	  	gbc.insets = new Insets(2, 2, 2, 2);
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.gridx = 0;
	  	gbc.gridy++;
	  	gbc.gridwidth = 2;
	  	gbc.gridheight = 1;
	  	gbc.anchor = GridBagConstraints.NORTH;
	  	JLabel nameLab = new JLabel(name);
	  	nameLab.setForeground(Color.black);
	  	panel.add(nameLab, gbc);
  	}


	/**
	   Clean up the property panel by adding a JSeparator
	   that takes up the rest of the panel.
	   May be overidden by subclasses if they want to do something fancier.

	   @param panel panel to be dressed up
   	*/
  	public void propPanelEndSetup(JPanel panel) {
	  	// The large weights on the final separator absorb spare space, keeping the rows at the
	  	// top.
	  	gbc.weightx = 100;
	  	gbc.weighty = 100;
	  	gbc.gridx = 0;
	  	gbc.gridy++;
	  	gbc.gridwidth = 2;
	  	gbc.gridheight = 1;
	  	gbc.anchor = GridBagConstraints.NORTH;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
	  	gbc.insets = new Insets(5, 0, 5, 0);
	  	panel.add(new JSeparator(), gbc);
  	}

	public void propPanelAddSpace(JPanel panel) {
		gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.gridx = 0;
	  	gbc.gridy++;
	  	gbc.gridwidth = 2;
	  	gbc.gridheight = 1;
	  	gbc.anchor = GridBagConstraints.NORTH;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(Box.createVerticalStrut(6), gbc);
	}

  	/**
	   Add and item to our customizable property panel.

	   @param panel panel of the effect
	   @param label string for the label for the thing we are adding
	   @param item JComponent to add to the panel.
	 */
  	public void propPanelAddItem(JPanel panel, String label, JComponent item) {
	  	// The label goes in column 0, aligned east, and the component in column 1 of the same row,
	  	// aligned west.
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.NONE;
	  	gbc.gridwidth = 1;
	  	gbc.gridheight = 1;
	  	gbc.gridx = 0;
	  	gbc.gridy++;
	  	gbc.anchor = GridBagConstraints.EAST;
	  	JLabel lab = new JLabel(label);
	  	lab.setForeground(Color.black);
	  	lab.setFont(propLabelFont);
	  	panel.add(lab, gbc);
	  	gbc.gridx = 1;
	  	gbc.anchor = GridBagConstraints.WEST;
	  	panel.add(item, gbc);
  	}


	/**
	   SUBCLASSES SHOULD OVERRIDE.

   	Does something whenever an input on the Property panel changes.  
   	The function should make sure the Document
   	is one we care about.  This function will never be called for a
   	Document passed to the superclass.

   	@param doc the document that changed.
   	*/
	public void processInputChanged(Document doc) {}

}
