package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.CKColorPicker;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.TimeInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.text.Document;

/**
 * The CustomRainbowEffect holds the information used
 * to fade between user defined colors over time.
 *
 * @see Effect
 */

public class CustomRainbowEffect extends Effect {

     private int fontHeight = -1;

     private static final int hashBase = 0x8000000;

     // Color list
     // NOTE: at least one color is required at all time
     private Vector ourColors = new Vector();

     // Color pickers (used only during the editing time)
     private Vector ourColorPickers = null;
     private Vector ourColorSelects = null;

     private int currColorIndex = 0;

     private long noFadingTime;
     private long fadingTime;

    protected long theSpeed = 1000;
    protected long fadeTime = 0;
    protected long theOffset = 100;
    protected boolean isReverseOffset = false;

    protected TimeInput speedInput = 
					new TimeInput(theSpeed, 5, 0, Long.MAX_VALUE, 50);
    protected TimeInput fadeInput = 
					new TimeInput(fadeTime, 5);
    protected TimeInput offsetInput = 
					new TimeInput(theOffset, 5);
    protected JCheckBox revOffsetCheckBox = new JCheckBox();
    protected JButton addButton = new JButton("Add Color");
    protected JButton delButton = new JButton("Delete Color");

     public CustomRainbowEffect() {
         super();
         name = "Custom Rainbow";
         iconFile = "Icons/CustomRainbow.gif";
         setOrderNumber(7);

	 // assign listeners for controls
     speedInput.getDocument().addDocumentListener(inputUpdateListener);
     fadeInput.getDocument().addDocumentListener(inputUpdateListener);
	 offsetInput.getDocument().addDocumentListener(inputUpdateListener);
	 revOffsetCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
     		public void stateChanged(javax.swing.event.ChangeEvent ce) {
			isReverseOffset = revOffsetCheckBox.isSelected();
		}
	 });
     addButton.setToolTipText("Add a new color");
     addButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
     addButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
               addColor();
          }
     });
     delButton.setToolTipText("Delete selected colors");
     delButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
     delButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
               deleteColor();
          }
     });


         // add default color (red)
         CKColor cl = new CKColor(255, 0, 0);
         // The effect starts with one color so that callers of elementAt(0) always find an entry.
         ourColors.addElement(cl);

         fontHeight = -1;
     }

     /**
      * Compare effect images, tests for behavior equality.
      */
     public boolean imageEquals(Object o) {
        if (!(o instanceof CustomRainbowEffect)) {
            return false;
        }
        // theOffset and isReverseOffset do not change the timeline image, so they are not
        // compared.
        CustomRainbowEffect O = (CustomRainbowEffect) o;
        if (duration != O.duration) {
            return false;
        }
        if (theSpeed != O.theSpeed) {
            return false;
        }
        if (fadeTime != O.fadeTime) {
            return false;
        }
        if (ourColors.size() != O.ourColors.size()) {
            return false;
        }
        for (int i=0; i<ourColors.size(); i++) {
            CKColor c1 = (CKColor) ourColors.elementAt(i);
            CKColor c2 = (CKColor) O.ourColors.elementAt(i);
            if (!c1.equals(c2)) {
                return false;
            }
        }
        return true;
    }
    
     /**
      * Hash code for image equality.
      */
     public int imageHashCode() {
        // Only the first color is hashed. Equal images have equal color lists, so this stays
        // consistent with imageEquals. ourColors must not be empty.
        return hashBase + (int) duration + 
          (int) theSpeed * 1234 +
          (int) fadeTime * 2345 +
          ((CKColor) ourColors.elementAt(0)).hashCode();
     }

     /**
      * Return the initial color
      */
     public Color getStartColor() {
         return computeColorAtTime((long) 0).getColor();
     }

     /**
      * Return the final color
      */
     public Color getEndColor() {
         return computeColorAtTime(duration).getColor();
     }

    /**
     * Copy the parameters from the specified effect to this
     * effect
     */
    public void copyEffectParams(Effect source) {
        super.copyEffectParams(source);
        theSpeed = ((CustomRainbowEffect) source).theSpeed;
        fadeTime = ((CustomRainbowEffect) source).fadeTime;
        theOffset = ((CustomRainbowEffect) source).theOffset;
        isReverseOffset = ((CustomRainbowEffect) source).isReverseOffset;

		// Clone color List (ourColors)
        ourColors = new Vector();
        Vector myColors = ((CustomRainbowEffect) source).ourColors;
        for (int i=0; i<myColors.size(); i++) {
            CKColor c1= (CKColor) myColors.elementAt(i);
            CKColor c2= new CKColor(c1);
            ourColors.addElement(c2);
        }
    }
    
    private Color getNextColor() {
	currColorIndex++;
	if (currColorIndex >= ourColors.size()) {
		currColorIndex = 0;
	}
	return ((CKColor) ourColors.elementAt(currColorIndex)).getColor();
     }
     
	/**
	 * Each color is held for theSpeed time units. For the first noFadingTime of that period it is
	 * shown solid, and for the rest it blends into the next color, wrapping after the last. With
	 * theSpeed 1000, fadeTime 200 and three colors, t = 2900 gives index 2, hTime 900, and a
	 * halfway blend from color 2 to color 0. theSpeed must be nonzero, because the long division
	 * throws ArithmeticException on zero.
	 */
	private CKColor computeColorAtTime(long currentTime) {
		computeFadingTime();
		int nColors = ourColors.size();
		int cIdx = (int) (currentTime/theSpeed);
		long hTime = currentTime - theSpeed * cIdx;
		if (cIdx >= nColors) {
			cIdx = cIdx % nColors;
		}
		CKColor c1 = (CKColor) ourColors.elementAt(cIdx);
		// When fadingTime is 0, noFadingTime equals theSpeed and hTime is always below it, so the
		// division below never sees zero.
		if (hTime <= noFadingTime) {
			// This returns the list's own CKColor object, not a new one.
			return c1;
		} else {
			int c2Idx = cIdx + 1;
			if (c2Idx >= nColors) {
				c2Idx = c2Idx % nColors;
			}
			CKColor c2 = (CKColor) ourColors.elementAt(c2Idx);
			float cOffset = ((float) (hTime - noFadingTime))/fadingTime;
			int red = c1.red + (int) (cOffset * ((float) (c2.red - c1.red)));
			int green = c1.green + (int) (cOffset * ((float) (c2.green - c1.green)));
			int blue = c1.blue + (int) (cOffset * ((float) (c2.blue - c1.blue)));
			CKColor c = new CKColor(red, green, blue);
			return c;
		}
	}

     /**
      * Computes the colors at the given time and returns it encoded
      * in the current frame data.
      *
      * @param currentTime is the current time within the effect.
      * @param channels is an array of channel numbers to be filled.
      * @param theFrame is the current frame being processed.
      */
     public void computeDMX(long     currentTime,
                            int[]    channels,
                            DMXFrame theFrame) throws Exception {
         if (currentTime < startTime ||
             currentTime >= startTime + duration) {
             return;
         }

         int[] dmxData = new int[theFrame.getSize()];
		 // iterate through all the channels
		 long cTime = currentTime - startTime;
    	 // Channel group i is shifted by i * theOffset: later in time when isReverseOffset is set,
    	 // and earlier otherwise.
    	 for (int i=0; i<channels.length; i++) {
    	 	long cCTime;
    	 	if (isReverseOffset) {
    	 		cCTime = cTime + i*theOffset;
    		 		} else { 	 	
    	 		cCTime = cTime - i*theOffset;
    		 		}
    		 // bound cCTime to duration
    	 	while (cCTime >= duration) {
    	 		cCTime -= duration;
    	 		}			
    	 	while (cCTime < 0.0) {
    	 		cCTime += duration;
    	 		}
    	 	// compute color
    	 	Color c = computeColorAtTime(cCTime).getColor();
        	// Each channel number is the first of three consecutive RGB slots in dmxData.
        	dmxData[channels[i]]   = c.getRed();
         	dmxData[channels[i]+1] = c.getGreen();
         	dmxData[channels[i]+2] = c.getBlue();
         }
         theFrame.addEffectData(currentTime, dmxData, channels, priority);
     }

	private void computeFadingTime() {
		// fadingTime is min(fadeTime, theSpeed). fadeTime 1500 with theSpeed 1000 gives 1000 of
		// fading and 0 of hold, so every period is a full fade.
		if (fadeTime < theSpeed) {
			fadingTime = fadeTime;
		} else {
			fadingTime = theSpeed;
		}
		noFadingTime = theSpeed - fadingTime;
	}

    /**
     * Return the image the effect uses to represent itself
     * on the timeline.
     * @param comp will be the component you are displaying the
     *             image on.
     * @param startTime is the start time that corresponds to
     *        the image at (0, 0).
     * @param endTime is the end time that corresponds to the
     *        end of the image.
     * @param timeInc is the delta t between pixels within the
     *        associated image.
     */

     public void calcTimelineImage(Component comp,
                                   long startTime,
                                   long endTime,
                                   long timeInc) {
         if (effectImage == null) {
             return;
         }
		 
		 // Compute no-fading and fading time in pixels
		 int noFading = (int) ((theSpeed - fadeTime)/timeInc);
		 int fading = (int) (fadeTime/timeInc);

         Graphics2D img2D = effectImage.createGraphics();
		 
		 if (fadeTime >= theSpeed) {
			// the whole hold period is spent fading
			fading = (int) (theSpeed/timeInc);
			noFading = 0;
		 }
         // only draw overlapping colors when size is big enough
         if (noFading + fading < minEffectFeatureSize) {
			 // plain color
			 CKColor colorI;
			 colorI = (CKColor) ourColors.elementAt(0);
             img2D.setPaint(colorI.getColor());
			 img2D.fillRect(0, 0, effectImageWidth, effectImageHeight);
			 // write name of effect on image
			 img2D.setFont(new Font("dialog", Font.PLAIN, 10));
			 if (fontHeight == -1) {
			     fontHeight = img2D.getFontMetrics().getAscent();
			 }
			 img2D.setColor(new Color(255 - startColor.red,
								      255 - startColor.green,
								      255 - startColor.blue));
			 img2D.drawString(name, 5,
							  ((effectImageHeight - fontHeight) / 2) +fontHeight);
             return;
         }

		 // compute colors I and I+1
		 double dBI = Math.floor((startTime - this.startTime)/theSpeed);
		 int colorI = (int) dBI;
		 colorI = colorI % ourColors.size();
		 CKColor cI = ((CKColor) ourColors.elementAt(colorI));
		 Color cBegin = cI.getColor();
		 int colorI1 = (colorI + 1) % ourColors.size();
		 cI = ((CKColor) ourColors.elementAt(colorI1));
		 Color cEnd = cI.getColor();
         int colorI2 = (colorI1 + 1) % ourColors.size();

		 // Compute start time relative to startOfNoFading
		 long relTime = startTime - (this.startTime + ((long) dBI*theSpeed));
		 int pixelOffset = (int) (relTime / timeInc);
		 // starting drawing from no fading period
		 int x = - pixelOffset;
		 // Each pass draws one period, solid and then gradient, and steps the colors cyclically.
		 // colorI2 is always the color after cEnd.
		 while (x < effectImageWidth) {
			 // do no fading period
			 if (noFading > 0) {                         
				img2D.setPaint(cBegin);
				img2D.fillRect(x, 0, noFading, effectImageHeight);                                          
			 }
			 // fade from colorI to colorI+1
			 if (fading > 0) {
				img2D.setPaint(
					 new GradientPaint(x + noFading, // initial x of cycle
									   0,            // initial y of cycle
									   cBegin,
									   x + noFading + fading,
									   0,            // ending y of cycle
									   cEnd));
				img2D.fillRect(x + noFading, 0, noFading + fading,
									  effectImageHeight);
			 }
			 // advance x
			 x = x + noFading + fading;
			 // advance I and I+1
			 cBegin = cEnd;
			 cI = ((CKColor) ourColors.elementAt(colorI2));
			 cEnd = cI.getColor();
			 colorI2 = (colorI2 + 1) % ourColors.size();
		 }

         // write name of effect on image
         img2D.setFont(new Font("dialog", Font.PLAIN, 10));
         if (fontHeight == -1) {
             fontHeight = img2D.getFontMetrics().getAscent();
         }
         img2D.setColor(new Color(255 - startColor.red,
                                  255 - startColor.green,
                                  255 - startColor.blue));
         img2D.drawString(name, 5,
          ((effectImageHeight - fontHeight) / 2) +fontHeight);
     }

    /**
     * Generates the state.
     * @return a string representation of the output state.
     */
    public String outputState() {
        String ret = super.outputState();
		// speed, fade time, offset, reverse flag, color count, colors
		ret = ret + " " + theSpeed;
		ret = ret + " " + fadeTime;
		ret = ret + " " + theOffset;
		ret = ret + " " + (isReverseOffset ? "1" : "0");
		ret = ret + " " + ourColors.size();
		for (int i=0; i<ourColors.size(); i++) {
			CKColor ck = (CKColor) ourColors.elementAt(i);
			ret = ret + " " + ck.outputState();			
		}
		return ret;

	}

    /**
    * Get the state information out of the tokenizer.
    * This is the accessiblity function for derived objects
    * to initialize themselves by pulling information off
    * of the input stream.
    * @param st the tokenizer (input stream) being pulled from.
    */ 
	public void inputState(StreamTokenizer st) throws IOException {
		super.inputState(st);
		// Speed
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER) throw new IOException("Error parsing speed");
		// Numbers arrive as doubles, and longValue truncates any fraction.
		theSpeed = (new Double(st.nval)).longValue();
		// fading time
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER) throw new IOException("Error parsing fade time");
		fadeTime = (new Double(st.nval)).longValue();
		// offset time
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER) throw new IOException("Error parsing offset");
		theOffset = (new Double(st.nval)).longValue();
		// reverse offset time
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER) throw new IOException("Error parsing reverse flag");
		int revFlag = (new Double(st.nval)).intValue();
		// Only a flag of exactly 1 means reverse.
		isReverseOffset = (revFlag == 1);
		// number of colors
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER) throw new IOException("Error parsing offset");
		int coSize = (new Double(st.nval)).intValue();
        ourColors = new Vector();          		
		for (int i=0; i<coSize; i++) {
			CKColor c = new CKColor();
			c.inputState(st);
			ourColors.addElement(c);
		}
	}

	private void addColor() {
		// Display Color Dialog
		CKColor newColor = CKColorPicker.pickColor(new CKColor(0, 0, 0), LightSpeed.theApp);
		// If user has not canceled, then save value
		if (!CKColorPicker.isCancelExitStatus()) {
			// A cancelled pick leaves the list unchanged. Clearing propPanel makes getPropPanel
			// rebuild the panel, so fillPropPanel creates a row for every color.
			ourColors.addElement(newColor);
			// Remove panel, so it will be re-build with proper color-list
			propPanel = null;
			ourShow.timelinePanel.getPropertiesPanel().showProperties(getPropPanel());
		}
	}

	/**
	 * Row i of ourColorSelects matches index i of ourColors as built in fillPropPanel, so the
	 * panel must have been built first. Removing from the end keeps the indices of rows not yet
	 * visited valid. The first color is saved beforehand and put back if every row was selected,
	 * which keeps the list non-empty.
	 */
	private void deleteColor() {
		// Keep First color if all are deleted
		CKColor c = (CKColor) ourColors.elementAt(0);
		// Delete backwards the selected colors
		for (int i = ourColorSelects.size() -1; i >= 0 ; i--) {
			JCheckBox cb = (JCheckBox) ourColorSelects.elementAt(i);
			if (cb.isSelected()) {
				ourColors.removeElementAt(i);
			}
		}
		// At least one color required
		if (ourColors.size() <= 0) {
			ourColors.addElement(c);
		}
		// Remove panel, so it will be re-build with proper color-list
		propPanel = null;
		ourShow.timelinePanel.getPropertiesPanel().showProperties(getPropPanel());
	}
    /**
     * Let superclass fill out what it knows and then call our subclass
     * to fill out what it knows.
     *
     * @return a JPanel objects that contains properties specific to this
     * object, populated with values from this object.
     */

	public JPanel getPropPanel() {
		super.getPropPanel();
		// fill in all our controls with current values
		speedInput.setValue(theSpeed);
		fadeInput.setValue(fadeTime);
		offsetInput.setValue(theOffset);
		revOffsetCheckBox.setSelected(isReverseOffset);
		return propPanel;
        }

    /**
     * This routine is called from the superclass's getPropPanel to
     * enable us to add stuff to the panel specific to this object type.
     *
     * @param pPnl JPanel object that the controls specific to this class should
     * be added to
     */

    public void fillPropPanel (JPanel pPnl) {
            // add all our control elements to the property panel
         propPanelAddItem(pPnl, "Hold time (sec)", speedInput);
            propPanelAddItem(pPnl, "Fade time (sec)", fadeInput);
            propPanelAddItem(pPnl, "Group offset (sec)", offsetInput);
            propPanelAddItem(pPnl, "Reverse offset", revOffsetCheckBox);


			// Pickers and checkboxes are rebuilt in step with ourColors, one row per color in list
			// order.
			ourColorPickers = new Vector();
			ourColorSelects = new Vector();
			for (int i=0; i<ourColors.size(); i++) {
				ColorInput colorPicker = new ColorInput((CKColor)
													ourColors.elementAt(i),
												    "Pick a custom color",
													LightSpeed.theApp);
				colorPicker.addChangeListener(colorChangeListener);
				ourColorPickers.addElement(colorPicker);
				JCheckBox cb = new JCheckBox();
				ourColorSelects.addElement(cb);
				cb.setToolTipText("Select color for deletion");
				JPanel linePanel = new JPanel();
				linePanel.setLayout(new FlowLayout());
				linePanel.add(colorPicker);
				linePanel.add(cb);
				propPanelAddItem(pPnl, "Color " + Integer.toString(i + 1), linePanel);
			}
				// locate empty space here
				propPanelAddSpace(pPnl);
				// add buttons
				gbc.weightx = 0;
				gbc.weighty = 0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.gridwidth = 2;
				gbc.gridheight = 1;
				gbc.gridx = 00;
				// Each button gets its own row below the color rows, centered across both columns.
				gbc.gridy++;
				gbc.anchor = GridBagConstraints.CENTER;
				pPnl.add(addButton, gbc);
				gbc.gridy++;
				pPnl.add(delButton, gbc);
        }
		
	public void processInputChanged(Document doc) {
		// Speed and fade time change the timeline image, so the timeline is redrawn for them. The
		// offset does not affect the image. ourShow is null until the effect belongs to a show.
		if (doc == speedInput.getDocument()) {
			// A hold time of 0, as while "0.5" is typed, is not taken: it divides the show time.
			if (speedInput.getValue() > 0)
				theSpeed = speedInput.getValue();
			if (ourShow != null) {
				ourShow.redrawTimeline();
			}
        } else if (doc == fadeInput.getDocument()) {
			fadeTime = fadeInput.getValue();
     		if (ourShow != null) {
                ourShow.redrawTimeline();
            }
        } else if (doc == offsetInput.getDocument()) {
			theOffset = offsetInput.getValue();

		}
	}
		
		
	}
