package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JPanel;

/* FixedColorEffect */

/**
* Represents an effect with a fixed color value<p>
*/
public class FixedColorEffect extends Effect
{
   /**
    * 2 << 23 is 16,777,216. Each effect class adds its own base in imageHashCode, and
    * RainbowWashEffect uses 2 << 25.
    */
   private static final int hashBase   = (2 << 23); 	//base used to generate hash keys
   private              int fontHeight = -1;				//height of the font used to draw the item name
   
   /**
   * Instance of the ColorInput class, used by getPropPanel
   */
   protected ColorInput colorPick;
   /**
   * The color in the fixed color effect
   */
   protected CKColor  theColor;


  /************************ boolean imageEquals(o) ***************************/
   /**
   * Test effect for equality<p>
   * These tests will normally be add to and changed in subclasses
   * <dl>
   *   <dt><b>o</b><dd>Object being compared to effect
   * </dl>
   *
   * @return Effects are the same type and have the same parameters
   *
   * @see Object#hashCode
   *
   */
   public boolean imageEquals(Object o)
   {
      if( !(o instanceof FixedColorEffect) )
         return false;

      FixedColorEffect other = (FixedColorEffect)o;
      // startTime is not compared, so two effects with the same duration and color are image-equal
      // wherever they sit on the timeline.
      if( !(duration == other.duration) )
         return false;
      // theColor must not be null here; the constructor and copyEffectParams always assign one.
      if( !theColor.equals(other.theColor) )
         return false;
      return true;
   }


  /***************************** int imageHashCode() **************************/
   /**
   * Get a hash code based on effect parameters<p>
   *
   * @return an int which is guaranteed to be the same if two effects have equivalent parameters
   *
   * @see Object#equals
   *
   */
   public int imageHashCode()
   {
      // Uses only duration and color, the same fields imageEquals compares, so image-equal effects
      // get the same hash. A duration beyond int range is truncated and the sum may wrap; either
      // is harmless for a hash.
      return hashBase + (int)duration + theColor.hashCode();
   }

  /**
   * Default constructor
   */
   public FixedColorEffect()
   {
      super();
      
	  name          = "Fixed Color";
      iconFile      = "Icons/FixedColor.gif";
      setOrderNumber(0);
      // Starts black. imageEquals, imageHashCode and computeDMX all dereference theColor, so it is
      // never left null.
      theColor      = new CKColor(0,0,0);
      // The picker keeps its own color; getPropPanel loads theColor into it before the panel is
      // shown.
      colorPick     = new ColorInput(new CKColor(0,0,0), LightSpeed.theApp);
      colorPick.addChangeListener(colorChangeListener);
      // -1 means the font ascent has not been measured yet; calcTimelineImage fills it in once.
      fontHeight    = -1;
   }


  /************************* Color getStartColor() *****************************/
   /**
   * Get color at beginning of the effect<p>
   *
   * @return Color at beginning of the effect
   */
   public Color getStartColor()
   {
      return theColor.getColor();
   }


  /************************* Color getEndColor() *******************************/
   /**
   * Get color at end of effect<p>
   *
   * @return Color at end of effect
   */
   public Color getEndColor()
   {
      return theColor.getColor();
   }


  /******************* void copyEffectParams(originalEffect) *******************/
   /**
   * Copy the parameters from one instance of an effect to another<p>
   * copy all instance variables from one effect to another.<p>
   * <dl>
   *   <dt><b>originalEffect</b><dd>The instance of an effect that we copy from
   * </dl>
   *
   * @see Effect#copyEffectParams
   *
   */
   public void copyEffectParams(Effect originalEffect)
   {
      super.copyEffectParams(originalEffect);
      // A new CKColor is built so the two effects never share one color object. The cast throws
      // ClassCastException if originalEffect is another effect type.
      theColor = new CKColor(((FixedColorEffect)originalEffect).theColor);
   }


  /********* void computeDMX(long theTime, int[] chans, DMXFrame f) ******************/
   /**
   * Compute the DMX values for an effect at a particular time<p>
   * <dl>
   *   <dt><b>theTime</b><dd>The time (in ms into the show) that the effect should compute its values for
   *   <dt><b>chans</b><dd>An integer array of all of the channels that this effect should set the values for
   *   <dt><b>f</b><dd>A DMXFrame object to write the values for this effect to.
   * </dl>
   *
   * @exception Exception
   *
   * @see DMXFrame#addEffectData
   * @see DMXFrame#getSize
   */
   public void computeDMX(long st, int[] theChans, DMXFrame f) throws Exception
   {
      // Active over the half-open span [startTime, startTime+duration). For example, start 1000
      // and duration 500 cover 1000 through 1499.
      if( st<startTime || st>=startTime+duration)
         return;

      // Sized to the whole frame. Each theChans entry is the first of three consecutive slots
      // (red, green, blue), so theChans[a]+2 must be below f.getSize().
      int[] theData = new int[f.getSize()];

      Color myColor = theColor.getColor();
      int red = myColor.getRed();
      int green = myColor.getGreen();
      int blue = myColor.getBlue();

      for (int a = 0; a < theChans.length; a++)
      {
        // Every fixture gets the same RGB value.
        theData[theChans[a]] =   red;
        theData[theChans[a]+1] = green;
        theData[theChans[a]+2] = blue;
      }

       f.addEffectData(st, theData, theChans, priority);
   }

  /***************** void calcTimelineImage(c, xoffset, st, msPerPixel) ********/
   /**
   * Draw the visual representation of the effect in the sequence timeline<p>
   *
   * @param  c The component the timeline is drawn in
   * @param  xoffset Defines where in x that the drawing should occur
   * @param  st The left x coordinate (in pixels) of the effect being drawn
   * @param  msPerPixel The slope of the effect being drawn to the screen. how many pixels correspond to a ms.
   */
   public void calcTimelineImage(Component c, long xoffset, long st, long msPerPixel)
   {
   	  if( effectImage != null )
   	  {
         Graphics g = effectImage.getGraphics();
         g.setColor(theColor.getColor());
         g.fillRect(0,0,effectImageWidth,effectImageHeight);
      
         g.setFont(new Font("dialog", Font.PLAIN, 10));       
         // The ascent is measured with the first Graphics used and reused afterwards.
         if( fontHeight==-1 )
           fontHeight = g.getFontMetrics().getAscent();
         // Text uses the inverse of the fill so it stays readable, e.g. a red fill (255,0,0) gives
         // cyan text (0,255,255).
         g.setColor(new Color(255-theColor.red, 255-theColor.green, 255-theColor.blue));
         // The baseline sits where the ascent is centered vertically, e.g. height 20 and ascent 10
         // put it at y = 15.
         g.drawString(name, 5, (effectImageHeight-fontHeight)/2+fontHeight);
         g.dispose();
      }
   }


  /********************************** String outputState() ****************************/
   /**
   * Create a string that represents the effect<p>
   *
   * @return A string representing the effect's data
   *
   * @see Effect#outputState
   */
   public String outputState()
   {
      String tempReturn = super.outputState();
      // The color follows the base fields; inputState reads them back in the same order.
      tempReturn +=  " " + theColor.outputState();
      return tempReturn;
   }


  /**************************** void inputState(f) ***********************************/
   /**
   * Read an Effect from a stream and build a new instance of the effect class<p>
   * <dl>
   *   <dt><b>f</b><dd>Stream that is being read from
   * </dl>
   *
   * @exception IOException
   *
   * @see Effect#inputState
   */
   public void inputState(StreamTokenizer f) throws IOException
   {
      super.inputState(f);
      theColor.inputState(f);
   }


  /*************************** JPanel getPropPanel() ******************************/
   /**
   * Return the panel used to edit the effect's properties<p>
   *
   * @return JPanel that has all of the widgets on it to edit the effect's properties
   *
   * @see Effect#getPropPanel
   * @see Effect#fillPropPanel
   */
   public JPanel getPropPanel()
   {
      super.getPropPanel();
      // Loads the current color into the picker so the panel shows this effect's value.
      colorPick.setColor(theColor);
      return propPanel;
   }


  /*************** void fillPropPanel(JPanel sensitivePanel) *********************/
   /**
   * Fill the sensitive panel with controls and labels used to edit the effect's properties<p>
   * <dl>
   *   <dt><b>sensitivePanel</b><dd>the JPanel that all of the controls and labels will be put on
   * </dl>
   *
   * Makes use of colorPick instance variable
   *
   * @see Effect#propPanelAddItem
   * @see Effect#fillPropPanel
   */
   public void fillPropPanel(JPanel sensitivePanel)
   {
      propPanelAddItem(sensitivePanel, "Color", colorPick);
   }


}
