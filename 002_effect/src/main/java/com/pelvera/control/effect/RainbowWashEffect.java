package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.TimeInput;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

/* RainbowWashEffect */

/**
* Represents an effect that continuously streams a colored effect over the fixtures<p>
*/
public class RainbowWashEffect extends Effect
{
   /**
    * 2 << 25 is 67,108,864, a different base from FixedColorEffect's 2 << 23.
    */
   private static final int hashBase   = (2 << 25); 	//base used to generate hash keys
   private              int fontHeight = -1;			//height in pixels of the font used to draw the effect name
   
   /**
   * Time to cycle through all colors
   */
   protected long         thePeriod;

   /**
   * Time offset between fixtures
   */
   protected long         theOffset;

   /**
   * Should the colors cycle in reverse? (HSV space)?
   */
   protected boolean      isReverse;

   /**
   * Should the fixture rotation be reversed? i.e. should the rainbow go right to left, not left to right?
   */
   protected boolean      isOffsetReverse;

   /**
   * Instance of the TimeInput class, used by getPropPanel to display
   * the time shift + time period
   */
   protected TimeInput    inputPeriod, inputOffset;

   /**
   * Instance of ColorInput, used by getPropPanel
   */
   protected ColorInput   startColorPick;

   /**
   * Instance of JCheckBox used to allow the user to reverse the rainbow cycle direction
   */
   protected JCheckBox    revCheckBox;

   /**
   * Instance of JCheckBox used to allow the user to reverse the rainbow fixture offset direction
   */
   protected JCheckBox    revOffsetCheckBox;
   
   /**
    * Components of startColor, each in 0..1, refreshed by computeStartHSB. They are only as
    * current as the last computeDMX or calcTimelineImage call, and imageEquals and imageHashCode
    * read them.
    */
   protected float startHue, startSat, startBright;

   // Image/texture for drawing timeline effect
   private BufferedImage textureImage;

   // One global image used as master texture for all rainbow wash effects
   private static BufferedImage cycleImage, reverseCycleImage;
   /**
    * The cycle images are static and shared. The first constructor builds them and later instances
    * reuse them.
    */
   private static boolean validCycleImage = false;
   
   // Width of cycle image - wider is better but more memory
   // The image holds two identical full hue cycles, each half this width
   private static int cycleImageWidth = 3072;  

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
   * @see Effect#equals
   *
   */
   public boolean imageEquals(Object o)
   {
      if( !(o instanceof RainbowWashEffect) )
         return false;

      RainbowWashEffect other = (RainbowWashEffect)o;
      // theOffset and isOffsetReverse are not compared because the timeline image never uses them;
      // they only affect the per-fixture DMX values.
      if( !(duration == other.duration) )
         return false;
      if( thePeriod != other.thePeriod )
         return false;
      if( isReverse != other.isReverse )
         return false;
      if( startHue != other.startHue )
         return false;
      if( startSat != other.startSat )
         return false;
      if( startBright != other.startBright )
         return false;
         return true;
   }


  /***************************** int imageHashCode() **************************/
   /**
   * Get a hash code based on effect parameters<p>
   *
   * @return an int which is guaranteed to be the same if two effects have equivalent parameters
   *
   * @see Effect#hashCode
   *
   */
   public int imageHashCode()
   {
      // Uses a subset of the fields imageEquals compares (isReverse is left out), so image-equal
      // effects still hash alike. For example, startHue 0.5 adds 128. thePeriod*12345 is a long,
      // and the whole sum is cast to int.
      return (int)(hashBase + (int)duration + (int)(startHue * 256)
	  			+ (int)(startSat * 256*256) + (int)(startBright * 256*256)
                + thePeriod * 12345);
   }

  /**
   * Default constructor
   */
   public RainbowWashEffect()
   {
      super();
      thePeriod = 1000;
      theOffset = 100;
      isReverse = false;
      isOffsetReverse = false;
      
      name       = "Chasing Rainbow";
      iconFile   = "Icons/RainbowWash.gif";
      setOrderNumber(4);
      inputPeriod = new TimeInput(thePeriod, 5, 0, Long.MAX_VALUE, 100);
      inputOffset = new TimeInput(theOffset, 5);

      inputPeriod.getDocument().addDocumentListener(inputUpdateListener);
      inputOffset.getDocument().addDocumentListener(inputUpdateListener);
      // startColor is replaced just below. getPropPanel loads the current startColor into this
      // picker before the panel is shown.
      startColorPick = new ColorInput(startColor, "Pick the start color", LightSpeed.theApp);
      startColorPick.addChangeListener(colorChangeListener);
      
      revCheckBox = new JCheckBox();
      revCheckBox.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e)
        {
           isReverse = revCheckBox.isSelected();
           // Reversing the hue direction changes the timeline texture, so the timeline is redrawn.
           // The offset flag below has no effect on the timeline, so it skips the redraw.
           if( ourShow!=null )
              ourShow.redrawTimeline();
        }
      });
      
      revOffsetCheckBox = new JCheckBox();
      revOffsetCheckBox.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e)
        {
           isOffsetReverse = revOffsetCheckBox.isSelected();
        }
      });
      
      startColor = new CKColor(255, 0, 0);  // initially red rather than black
      // endColor gets its own copy, not a reference to startColor.
      endColor = new CKColor(startColor);
      
      fontHeight = -1;
      // Only the first instance pays the cost of building the shared cycle images.
      if( !validCycleImage )
      {
  		 // Create image containing full cycle of colors; 1 pixel high
         createCycleImage();
         validCycleImage = true;
      }
   }


  /************************* Color getStartColor() *****************************/
   /**
   * Get color at beginning of the effect<p>
   *
   * @return Color at beginning of the effect
   */
   public Color getStartColor()
   {
      return startColor.getColor();
   }


  /************************* Color getEndColor() *******************************/
   /**
   * Get color at end of effect<p>
   *
   * @return Color at end of effect
   */
   public Color getEndColor()
   {
      // return a color from the cycle appropriate for the final time in the effect
      return computeColor(duration);
   }


  /******************* void copyEffectParams(originalEffect) *******************/
   /**
   * Copy the parameters from one instance of an effect to another<p>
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
      // Only startColor is copied. The HSB fields are recomputed from it the next time this effect
      // computes or draws.
      startColor = new CKColor(((RainbowWashEffect)originalEffect).startColor);
      thePeriod = ((RainbowWashEffect)originalEffect).thePeriod;
      theOffset = ((RainbowWashEffect)originalEffect).theOffset;
      isReverse = ((RainbowWashEffect)originalEffect).isReverse;
      isOffsetReverse = ((RainbowWashEffect)originalEffect).isOffsetReverse;
   }
   
  /************************* void computeStartHSB() **********************/
   /**
   * Save the hue, saturation and brightness of the start color
   * 
   */
    private void computeStartHSB()
   {
      // RGBtoHSB returns hue, saturation and brightness each in the range 0..1.
      float[] hsb = Color.RGBtoHSB(startColor.red,
                                   startColor.green,
                                   startColor.blue,
                                   null);
      startHue    = hsb[0];
      startSat    = hsb[1];
      startBright = hsb[2];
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
      if( st<startTime || st>=startTime+duration)
         return;
      
      // Recomputed on every call so a newly picked start color takes effect right away.
      computeStartHSB();
      
      // Find how far through the period we are by looking at st relative to startTime
      float timesCycled;
      if( thePeriod>0 )
      {
         // Only the fractional part is kept. For example, 2500 ms into a 1000 ms period gives 2.5,
         // leaving 0.5.
         timesCycled = ((float)(st-startTime))/(float)thePeriod;
         timesCycled = (float)(timesCycled - java.lang.Math.floor(timesCycled));
      }
      else
      {
         // Why bother with the math...
         timesCycled = 0;
      }
      
      // Compute RGB value of first fixture from current time
      
      int[] theData = new int[f.getSize()];

      for (int a = 0; a < theChans.length; a++)
      {
         // Find offset hue according to fixture offset (no offset without a period)
         float timeRatio = thePeriod>0 ? this.theOffset * (float) a / this.thePeriod : 0;
         float tempHue;
         // A reversed offset adds the shift and a normal one subtracts it. The loops bring the hue
         // back into 0..1; HSBtoRGB uses only the fraction of the hue, so 1 and 0 give the same
         // color.
         if( isOffsetReverse )
         {
            tempHue = startHue + timeRatio;
            while( tempHue > 1 )
               tempHue -= 1;
         }
         else 
         {
            tempHue = startHue - timeRatio;
            while( tempHue < 0 )
               tempHue += 1;
         }         
         
         // Take the fraction that we are through the current period of the cycle, 
         // INTO account the direction of the cycle, and apply to starting hue
         
         if( !isReverse )
         {
            // tempHue is already in 0..1 and timesCycled in 0..1, so a single wrap is enough.
            tempHue += timesCycled;
            if( tempHue>1 )
               tempHue -= 1;
         }
         else
         {
            tempHue -= timesCycled;
            if( tempHue<0 )
               tempHue += 1;
         }
        
         // Translate new hue to RGB value
         Color myColor32bit = Color.getHSBColor(tempHue, this.startSat, this.startBright);
         int red = myColor32bit.getRed();
         int green = myColor32bit.getGreen();
         int blue = myColor32bit.getBlue();

         // Write the DMX values
            theData[theChans[a]] =   red;
            // theChans[a]+2 must stay below the frame size or the write throws.
            theData[theChans[a]+1] = green;
            theData[theChans[a]+2] = blue;
      }
      f.addEffectData(st, theData, theChans, priority);
    }

  /************************* Color computeColor() *****************************/
   /**
   * Compute the color for a time corresponding to a particular spot in the effect
   * (i.e. the effect should cycle according to where in the effect the time lies)
   *
   * @param  time Time corresponding to the position to compute the color for
   * @return the color that the effect should be at that time
   */
   private Color computeColor(long time)
   {
      float timesCycled;
      
      if( thePeriod>0 )
      {
         // time is measured from the start of the effect, not from the start of the show. No
         // fixture offset is applied, so this is the first fixture's color.
         timesCycled = (float)time/(float)thePeriod;
         timesCycled = (float)(timesCycled - java.lang.Math.floor(timesCycled));
      }
      else
      {
         timesCycled = 0;
      }
      
      float timeHue;
      if( !isReverse )
      {
         timeHue = startHue + timesCycled;
         if( timeHue>1 )
            timeHue -= 1;
      }
      else
      {
         timeHue = startHue - timesCycled;
         // Wraps a negative hue, e.g. -0.25 becomes 0.75.
         if( timeHue<0 )
            timeHue = 1 + timeHue;
      }
      return Color.getHSBColor(timeHue, startSat, startBright);  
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
   	  if( effectImage!=null )
   	  {
	     startColor.validateColor();
	     // Refreshes the HSB fields before the texture code reads this.startSat and
	     // this.startBright.
	     computeStartHSB();

 	 	 float pixelOffset = 0;
	     // Compute portion of cycle represented by one pixel
	     float gradient = 0;
	     if( thePeriod>0 )
	     {
	        // The fraction of a cycle one pixel covers, e.g. 10 ms per pixel with a 1000 ms period
	        // gives 0.01. With no period it stays 0 and the hue never moves.
	        gradient = (float)msPerPixel/thePeriod;
	     }
   
	     // find what hue the left side of the effect represents, offset from start hue (0-1)
	     if( xoffset > getStartTime() )
	     {
	        // Find number of pixels off from start of timeline (translated into x pixels)
			float midxOffset = (xoffset-getStartTime())/msPerPixel;      		    		
			// Find portion of cycle represented by the offset
	   	 	if( !isReverse )
	   	 	{
			   // The pixel count uses long division, so partial pixels are dropped. For example,
			   // 2500 ms past start at 10 ms per pixel is 250 pixels, which adds 2.5 to startHue
			   // before the % 1.
			   pixelOffset = startHue + (midxOffset * gradient);
		       pixelOffset %= 1;
	 	 	}
	 	 	else
	 	 	{
			   pixelOffset = startHue - (midxOffset * gradient);
		       // Java's % keeps the sign of the dividend, so the result can be in (-1, 0] and is
		       // shifted back into 0..1.
		       pixelOffset %= 1;
		       if( pixelOffset<0 )
		          pixelOffset = 1+pixelOffset;
	 	 	}
	   	 }
	   	 else
	   	 {
	   	    // When the visible left edge is at or before the effect start, the texture begins at
	   	    // the start hue.
	   	    pixelOffset = startHue; 
	   	 }
      	 
      	 // Inside updateEffectTexture, the name startHue refers to this pixelOffset argument and
      	 // hides the field; only this.startHue reads the field.
      	 updateEffectTexture(pixelOffset, msPerPixel);
      	 
      	 Graphics2D g2 = (Graphics2D)effectImage.getGraphics();
         
         // Use the texture built for this effect as the drawing medium
         g2.setPaint(new TexturePaint(textureImage, new Rectangle(0, 0, textureImage.getWidth(), textureImage.getHeight())));
         g2.fillRect(0,0,effectImageWidth,effectImageHeight);

         // Use dialog font to draw the item's name in (basically) black, starting 5 pixels from left and vertically centered
         g2.setFont(new Font("dialog", Font.PLAIN, 10));       
         if( fontHeight==-1 )
           fontHeight = g2.getFontMetrics().getAscent();
         g2.setColor(Color.black);
         g2.drawString(name, 5, (effectImageHeight-fontHeight)/2+fontHeight);         
      }
   }

  /********************** void updateEffectTexture() ***************************/
   /**
   * Create an image/texture which contains all of the colors required by 
   * this effect (just a portion of the full cycle image).</p>
   *
   * @param startHue  offset of hue from starting position in 360-degree hue space (i.e. 0-1)
   * @param msPerPixel factor used for scaling in the zoomed out timelines
   * 
   * */
   private void updateEffectTexture(float startHue, long msPerPixel)
   {
      // Find the period of one cycle in pixels by dividing ms/cycle by number of ms/pixel
      // Note that we limit the minimum this could be because we need to make sure we don't have too small a texture 
      // for images later on

	  // First half and second half of the cycle are identical
	  // Because if error associated with converting RGB to HSB, use only one half 
      int halfWidth = cycleImageWidth/2;

	  // length of one cycle in pixels
      long featureSize = thePeriod/msPerPixel;  
      // featureSize is period/msPerPixel by long division, e.g. 1000 ms at 50 ms per pixel gives
      // 20 pixels. A zero period always gives 0.
      if( featureSize < minEffectFeatureSize )
      {
 		 // Effect is too short to look right - just draw it a solid color
 		 textureImage = new BufferedImage(50, effectImageHeight, BufferedImage.TYPE_INT_RGB);
 		 Graphics2D g2 = (Graphics2D)textureImage.getGraphics();
         g2.setPaint(java.awt.Color.getHSBColor(this.startHue, this.startSat, this.startBright));
         g2.fillRect(0,0,50,effectImageHeight);
      }
      else
      {
          int textureWidth;
          // Capped at halfWidth (1536), the width of one full cycle in the master image.
          if( featureSize >= halfWidth )
		  {
		     // Just one feature will take up the entire effect - lowers memory use and computation time
		     // i.e. mininial amount of effect at hand is the "period" - have to show the entire period
	         textureWidth = halfWidth;
		  } 
		  else
		  {
		     textureWidth = (int)featureSize;
		  }
     
  	 	 textureImage = new BufferedImage(textureWidth, effectImageHeight, BufferedImage.TYPE_INT_RGB);
   	 	 Graphics2D g2 = (Graphics2D)textureImage.getGraphics();

		 // Reverse images
		 BufferedImage image;
		 if( isReverse )
		 {  	 	 
		    // Use portion of reverse cycle image to write out texture (i.e. through hue space)
	        image = reverseCycleImage.getSubimage((int)(halfWidth-startHue*halfWidth), 0, halfWidth, cycleImage.getHeight());
		 } 
		 else
		 {
		    // Pixel x holds hue x/halfWidth, so h = 0.25 starts at x = 384.
		    image = cycleImage.getSubimage((int)(startHue*halfWidth), 0, halfWidth, cycleImage.getHeight());
		 }
       
  	 	 // Translate normalized feature size to length of useful portion of image
  	 	 float pixelRatio = (float)featureSize/halfWidth;
         // Shrinks one 1536-pixel cycle to featureSize pixels (e.g. 300/1536 ≈ 0.195) and
         // stretches the 1-pixel-high strip to the effect height. When featureSize exceeds
         // halfWidth, only the first halfWidth pixels fall inside the texture.
         AffineTransform at = AffineTransform.getScaleInstance(pixelRatio, (float) effectImageHeight / cycleImage.getHeight());
		 // Draw image into texture with transformation (scaling) applied
		 AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		 g2.drawImage(image, op, 0, 0);
        
		 // Shade if necessary using alpha compositing 
		 // Translucent white fill lightens color (i.e. takes you towards white)
         if( startSat!=1.0 )
         {
	        g2.setPaint(Color.white);
     	    // Lower saturation means more opaque white. For example, saturation 0.4 paints white
     	    // at 0.6 alpha.
     	    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f-startSat);
         	g2.setComposite(ac);
            g2.fillRect(0,0,textureWidth,effectImageHeight);
         } 
		 // Translucent black fill below 100% brightness (0 brightness gives solid black)
         if( startBright!=1.0 )
         {
	        g2.setPaint(Color.black);
     	    // Lower brightness means more opaque black. For example, brightness 0.7 paints black
     	    // at 0.3 alpha, and brightness 0 gives solid black.
     	    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f-startBright);
         	g2.setComposite(ac);
            g2.fillRect(0,0,textureWidth,effectImageHeight);
         }
      }
   }

  /********************** void createCycleImage() ******************************/
   /**
   * Creates the master images/textures which contain a cycle through all of 
   * the possible hues, one running forward and one in reverse.</p>
   * 
   * Each image holds the full cycle twice, once in each half, so that a
   * half-width window starting anywhere in the first half covers a whole cycle.
   **/
   private void createCycleImage()
   {
      float hue = 0;
      float sat = 1;
      float bright = 1;
      
      int halfWidth = cycleImageWidth/2;

      // Use RGB (not ARGB) so no alpha data per pixel
      cycleImage = new BufferedImage(cycleImageWidth, 1, BufferedImage.TYPE_INT_RGB);
      reverseCycleImage = new BufferedImage(cycleImageWidth, 1, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = (Graphics2D)cycleImage.getGraphics();
      Graphics2D g3 = (Graphics2D)reverseCycleImage.getGraphics();
      // With halfWidth 1536 each pixel advances the hue by 1/1536, so one half spans exactly one
      // cycle.
      float increment = (float)(1.0/(float)halfWidth);
      // Start from full intensity
      for (int a = 0; a < halfWidth; a++)
      {
         // Conversion from HSV to RGB space allows for translation of hue to RGB values (32bits)
         Color myColor32bit = Color.getHSBColor(hue, sat, bright);
         // Draw a line as long as 1 pixel high
         g2.setColor(myColor32bit);
         // The image is one pixel high, so only row 0 is drawn; the second endpoint falls outside
         // and is clipped.
         g2.drawLine(a, 0,         a, 1);
         // The second half repeats the first, so any half-width window starting in the first half
         // covers a whole cycle.
         g2.drawLine(a+halfWidth, 0, a+halfWidth, 1);
         // The reverse cycle runs through hue space in the opposite direction
         Color myColor32bitReverse = Color.getHSBColor(1-hue, sat, bright);
         // The reverse image runs from hue 1 down toward 0.
         g3.setColor(myColor32bitReverse);
         g3.drawLine(a, 0,         a, 1);
         g3.drawLine(a+halfWidth, 0, a+halfWidth, 1);
         // Translate to next hue - eventually we will have written out the entire color cycle, spread evently across the image
         hue += increment;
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
      // Convert time offset into 360 degrees represented by period
      int theOffsetInDegrees = (int)(((float) this.theOffset / this.thePeriod) * 360);
      // theOffsetInDegrees is a fraction of the period, e.g. offset 100 with period 1000 gives 36.
      // With a zero period the float division gives NaN or infinity, and the int cast turns these
      // into 0 or Integer.MAX_VALUE.
      String tempReturn = super.outputState();
      tempReturn +=  " " + thePeriod;
      // Token order is period, reverse flag, offset in degrees, offset-reverse flag, then the
      // color; inputState reads them in this order.
      tempReturn +=  " " + (isReverse?"1":"0");
	  tempReturn +=  " " + theOffsetInDegrees;
      // This flag is written inverted: true is stored as "0". inputState maps 0 back to true.
      tempReturn +=  " " + (isOffsetReverse?"0":"1");
      tempReturn +=  " " + startColor.outputState();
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
      f.nextToken();
      if( f.ttype==StreamTokenizer.TT_NUMBER )
         thePeriod = (new Double(f.nval)).longValue();
      else
         throw new IOException("Error parsing period");

      f.nextToken();
      if( f.ttype==StreamTokenizer.TT_NUMBER )
         isReverse = (new Double(f.nval)).intValue()==1;
      else
         throw new IOException("Error parsing reverse flag");

      int phase;
      // The offset is rebuilt from whole degrees, so a save and reload can shift it. For example,
      // offset 105 with period 1000 is saved as 37 degrees and reads back as 102 ms.
      f.nextToken();
      if( f.ttype==StreamTokenizer.TT_NUMBER )
         phase = (new Double(f.nval)).intValue();
      else
         throw new IOException("Error parsing phase");

      f.nextToken();
      if( f.ttype==StreamTokenizer.TT_NUMBER )
          isOffsetReverse = (new Double(f.nval)).intValue()==0;
      else
         throw new IOException("Error parsing reverse offset flag");

	  // Compute the integer time offset from phase and period
	  theOffset = (int)((phase / 360.0f) * thePeriod);
      // The color comes last, after the offset has been computed from phase and period.
      startColor.inputState(f);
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
      // Loads every widget from the effect's fields before the panel is returned.
      inputPeriod.setValue(thePeriod);
      inputOffset.setValue(theOffset);
      revCheckBox.setSelected(isReverse);
      revOffsetCheckBox.setSelected(isOffsetReverse);
      startColorPick.setColor(startColor);
      return propPanel;
   }


  /*************** void fillPropPanel(JPanel p) *********************/
   /**
   * Fill the sensitive panel with controls and labels used to edit the effect's properties<p>
   * <dl>
   *   <dt><b>p</b><dd>the JPanel that all of the controls and labels will be put on
   * </dl>
   *
   * @see Effect#propPanelAddItem
   * @see Effect#fillPropPanel
   */
   public void fillPropPanel(JPanel p)
   {
      propPanelAddItem(p, "Cycle time (sec)", inputPeriod);
      propPanelAddItem(p, "Reverse cycle", revCheckBox);
      propPanelAddItem(p, "Group offset (sec)", inputOffset);
      propPanelAddItem(p, "Reverse offset", revOffsetCheckBox);
      propPanelAddItem(p, "Start Color", startColorPick);
   }
   
   // Copy edited period or offset text back into the effect
   public void processInputChanged(Document d)
   {
      // Matches by Document identity to tell which field was edited.
      if( d==inputPeriod.getDocument() )
      {
         thePeriod = inputPeriod.getValue();
         // The period changes the timeline texture, so the timeline is redrawn. The offset does
         // not, so it skips the redraw.
         if( ourShow!=null )
            ourShow.redrawTimeline();
      }
      else if( d==inputOffset.getDocument() )
      {
         theOffset = inputOffset.getValue();
      }
   }

}
