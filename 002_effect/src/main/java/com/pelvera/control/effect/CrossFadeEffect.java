package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JPanel;

/**
 * The CrossFadeEffect holds the information used to
 * cross fade colors over a period of time.
 *
 * @see Effect
 */

public class CrossFadeEffect extends Effect {

    private static final int hashBase = 0x2000000;

    private int fontHeight;

    protected ColorInput startColorPick =
       new ColorInput(new CKColor(0, 0, 0),
                      "Pick the start color",
                      true,
                      false,
                      LightSpeed.theApp);
    protected ColorInput endColorPick =
       new ColorInput(new CKColor(0, 0, 0),
                      "Pick the end color",
                      true,
                      false,
                      LightSpeed.theApp);

     /**
      * Initialize effect
      */
     public CrossFadeEffect() {
         name = "Cross Fade";
         iconFile = "Icons/CrossFade.gif";
         setOrderNumber(1);
         startColor = new CKColor(255, 255, 255);
         endColor   = new CKColor(0, 0, 0);

         startColorPick.addChangeListener(colorChangeListener);
         endColorPick.addChangeListener(colorChangeListener);

         fontHeight = -1;
     }

     /**
      * Compare effect images, tests for behavior equality.
      */
     public boolean imageEquals(Object o) {
        if (!(o instanceof CrossFadeEffect)) {
            return false;
        }
        // Start time is not compared, so the same effect placed at different times has an equal
        // image.
        Effect O = (CrossFadeEffect) o;
        if (duration != O.duration) {
            return false;
        }
        if (!startColor.equals(O.startColor)) {
            return false;
        }
        if (!endColor.equals(O.endColor)) {
            return false;
        }
        return true;
    }

     /**
      * Hash code for image equality.
      */
     public int imageHashCode() {
        // This uses only fields that imageEquals compares, so equal images hash equally as long as
        // CKColor.hashCode agrees with CKColor.equals. hashBase differs per effect class.
        return hashBase + (int) duration + 
            startColor.hashCode() + endColor.hashCode(); 
     }

     /**
      * Return the initial color
      */
     public Color getStartColor() {
         return startColor.getColor();
     }

     /**
      * Return the final color
      */
     public Color getEndColor() {
         return endColor.getColor();
     }

     /**
      * Get the tool tip description
      */
     public String getToolTipString() {
        String sr, sg, sb, er, eg, eb;
        sr = Integer.toString(getStartColor().getRed());
        sg = Integer.toString(getStartColor().getGreen());
        sb = Integer.toString(getStartColor().getBlue());
        er = Integer.toString(getEndColor().getRed());
        eg = Integer.toString(getEndColor().getGreen());
        eb = Integer.toString(getEndColor().getBlue());
        return getName() +
           " S(" + sr + "," + sg + "," + sb + ")" +
           " E(" + er + "," + eg + "," + eb + ")";

    }

    /**
     * Copy the parameters from the specified effect to this
     * effect
     */
    public void copyEffectParams(Effect source) {
        super.copyEffectParams(source);
        // source must be a CrossFadeEffect, or the cast throws ClassCastException. New CKColor
        // objects are built so that this effect does not hold the source's instances.
        startColor = new CKColor(((CrossFadeEffect) source).startColor);
        endColor   = new CKColor(((CrossFadeEffect) source).endColor);
    }

     /**
      * Computes the color at the given time and returns this
      * color encoded in the current frame data.
      *
      * @param currentTime is the current time within the show.
      * @param channels is an array of channel numbers to be filled.
      * @param theFrame is the current frame being processed.
      */
     public void computeDMX(long     currentTime,
                            int[]    channels,
                            DMXFrame theFrame) throws Exception {
         // The active window is [startTime, startTime + duration). A zero duration makes it empty,
         // so the division below never divides by zero and timeFrac stays in [0, 1).
         if (currentTime < startTime ||
             currentTime >= startTime + duration) {
             return;
         }
         float   timeFrac;
         int     red;
         int     green;
         int     blue;
         double  startWeight;
         double  endWeight;
         double  blendWeight;
         timeFrac = 
             (float) (currentTime - startTime) / (float) duration;
         // The int cast truncates toward zero. For example, red fading from 255 to 0 at timeFrac
         // 0.5 gives 255 + (int)(-127.5) = 128.
         red = startColor.red + 
               (int) (timeFrac * 
               (float) (endColor.red - startColor.red));
         green = startColor.green + 
               (int) (timeFrac * 
               (float) (endColor.green - startColor.green));
         blue = startColor.blue + 
               (int) (timeFrac *
               (float) (endColor.blue - startColor.blue));

         // Each weight is 1.0 when its endpoint is noColor and 0.0 otherwise, and the two are
         // blended linearly over time. A noColor start with a colored end at timeFrac 0.25 gives
         // 0.75.
         startWeight =  (startColor.noColor)?1.0:0.0;
         endWeight   = (endColor.noColor)?1.0:0.0;
         blendWeight = startWeight * (1.0 - (double) timeFrac) +
                       endWeight * (double) timeFrac;

         int[] dmxData = new int[theFrame.getSize()];
         // Each channel number is the first of three consecutive slots, so channels[i] + 2 must be
         // below theFrame.getSize().
         for (int i=0; i<channels.length; i++) {
             dmxData[channels[i]]   = red;
             dmxData[channels[i]+1] = green;
             dmxData[channels[i]+2] = blue;
         }
         theFrame.addEffectData(currentTime, dmxData, channels, priority, blendWeight);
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
                                   long      startTime,
                                   long      endTime,
                                   long      timeInc) {
         if (effectImage == null) {
             return;
         }

         float sr, sg, sb, er, eg, eb;
         float r, g, b;
         float dr, dg, db;

         startColor.validateColor();
         endColor.validateColor();

         sr = (float) startColor.red/255.0f;
         sg = (float) startColor.green/255.0f;
         sb = (float) startColor.blue/255.0f;

         // count is the effect's length in pixels, and dr/dg/db are the per-pixel steps in the
         // 0..1 range. Duration 1000, timeInc 10 and red going from 255 to 0 give count 100 and dr
         // -0.01.
         float count = (float)getDuration()/timeInc;
         dr = ((float) (endColor.red - startColor.red)/255.0f)/count;
         dg = ((float) (endColor.green - startColor.green)/255.0f)/count;
         db = ((float) (endColor.blue - startColor.blue)/255.0f)/count;
         float timeOffset = 0.0f;
         // When the visible range starts inside the effect, the start color is advanced by the
         // pixels skipped. In the example above, 20 skipped pixels move red from 1.0 to 0.8.
         if (startTime > getStartTime()) {
             timeOffset = (startTime - getStartTime())/timeInc;
         }
         r = sr + (dr * timeOffset);
         g = sg + (dg * timeOffset);
         b = sb + (db * timeOffset);
         // The image never runs past the end color, even when it is wider than the effect.
         float f = Math.min(effectImageWidth, count - timeOffset);
         er = r + (dr * f);
         eg = g + (dg * f);
         eb = b + (db * f);

         // From here on, startColor and endColor name these local AWT colors, which shadow the
         // fields.
         Color startColor = new Color(r, g, b);
         Color endColor   = new Color(er, eg, eb);

         Graphics2D img2D;

         img2D = effectImage.createGraphics();
         img2D.setPaint(
             new GradientPaint(0, // initial x of cycle
                              0, // initial y of cycle
                              startColor,
                              effectImageWidth, // length of one cycle
                              0,  // ending y of cycle
                              endColor));

         img2D.fillRect(0, 0, effectImageWidth, effectImageHeight);

         // write name of effect on image
         img2D.setFont(new Font("dialog", Font.PLAIN, 10));
         // A value of -1 means the ascent has not been measured yet. It is measured on the first
         // draw and reused afterwards.
         if (fontHeight == -1) {
             fontHeight = img2D.getFontMetrics().getAscent();
         }
         // The label uses the inverse of the gradient's left color so that it stands out against
         // the fill.
         img2D.setColor(new Color(255 - startColor.getRed(),
                                  255 - startColor.getGreen(),
                                  255 - startColor.getBlue()));
         // The baseline is placed so the ascent is centered vertically: height 20 and ascent 10
         // put it at 15.
         img2D.drawString(name, 5, 
                  ((effectImageHeight - fontHeight)/2)
                                 + fontHeight);
     }

     /**
      * Generates the state.
      * @return a string representation of the output state.
      */
     public String outputState() {
        String ret = super.outputState();
        // The field order here must match inputState: superclass state, then start color, then end
        // color.
        ret = ret + " " +
            startColor.outputState();
        ret = ret + " " +
            endColor.outputState();
        return ret;
     }

     /**
      * Get the state information out of the tokenizer.
      * This is the accessiblity function for derived objects
      * to initialize themselves by pulling information off
      * of the input stream.
      * @param strIS is the stream being pulled from.
      */
     public void inputState(StreamTokenizer strIS) throws IOException {
        super.inputState(strIS);
        startColor.inputState(strIS);
        endColor.inputState(strIS);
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
        // super.getPropPanel builds the panel. The pickers are then set to show the current
        // colors.
        startColorPick.setColor(startColor);
        endColorPick.setColor(endColor);
	return propPanel;
    }

    /**
     * This routine is called from the superclass's getPropPanel to
     * enable us to add stuff to the panel specific to this object type.
     * 
     * @param pPnl JPanel object that the controls specific to this class should
     * be added to
     */
    public void fillPropPanel(JPanel pPnl) {
        
        // add all our control elements to the property panel
	propPanelAddItem(pPnl, "Start Color", startColorPick);
	propPanelAddItem(pPnl, "End Color", endColorPick);

    }

}
