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

// ========================================================================================

public class ColorWashEffect extends Effect {
  // ---- begin class fields ------------------------------------------------
  private static final int hashBase = 0x03000000;		// base value for this class in imageHashCode()
  private int fontHeight = -1;					// effect image font height in pixels

  // ---- end class fields --------------------------------------------------

  // ---- begin non-constructor non-static fields ---------------------------
  protected long thePeriod = 1000;		// wash period in millisec (when, for example, hue traverses the entire color wheel)
  protected boolean isReverse = false;		// wash cycle reversed if true
  protected TimeInput inputPeriod;		// time input block for period
  protected ColorInput startColorPick;		// Color input block
  protected JCheckBox revCheckBox;		// reverse cycle check box

  protected float startHue = 0.0f;		// starting hue (precalculated for performance)
  protected float startSat = 0.0f;		// starting saturation (precalculated for performance)
  protected float startBright = 0.0f;		// starting brightness (precalculated for performance)

  private BufferedImage textureImage;		// calculated texture image used to paint the effect image

  // variables to support color cycle colors in HSB space:
  private static BufferedImage cycleImage;	// color cycle image
  private static BufferedImage reverseCycleImage;	// reverse color cycle image
  private static boolean validCycleImage = false;		// is cycle image valid?
  /**
   * Holds two hue cycles of 1536 pixels each, so a subimage one cycle wide can start anywhere in
   * the first cycle without running past the end.
   */
  private static int cycleImageWidth = 256*12;		// pixel width of the color cycle image

  // ---- end non-constructor non-static fields -----------------------------

  // ---- begin non-constructor non-static methods --------------------------

  public ColorWashEffect() {
    super();
    inputPeriod = new TimeInput(thePeriod, 5, 0, Long.MAX_VALUE, 100);
    startColorPick = new ColorInput(startColor, "Pick the start color", LightSpeed.theApp);
    revCheckBox = new JCheckBox();

    name = "Color Wash";
    iconFile = "Icons/ColorWash.gif";
    setOrderNumber(3);
    inputPeriod.getDocument().addDocumentListener(inputUpdateListener);
    startColorPick.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if(ourShow != null)
	  ourShow.redrawTimeline();
      }
    });
    revCheckBox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        isReverse = revCheckBox.isSelected();
        if(ourShow != null)
  	  ourShow.redrawTimeline();
      }
    });
    startColor = new CKColor(255, 0, 0);		// fully saturated red
    endColor = new CKColor(startColor);			// doesn't change

    fontHeight = -1;			// invalidate the effect image size-dependent cached vars

    // Only the first instance builds the shared images.
    if(!validCycleImage) {
      createCycleImage();
      validCycleImage = true;
    }
  }

  public boolean imageEquals(Object obj) {
    if(!(obj instanceof ColorWashEffect))
      return false;
    ColorWashEffect otherEffect = (ColorWashEffect)obj;
    if(duration != otherEffect.duration)
      return false;
    if(thePeriod != otherEffect.thePeriod)
      return false;
    if(isReverse != otherEffect.isReverse)
      return false;
    // The HSB fields reflect startColor only as of the last computeStartHSB call.
    if(startHue != otherEffect.startHue)
      return false;
    if(startSat != otherEffect.startSat)
      return false;
    if(startBright != otherEffect.startBright)
      return false;
    return true;
  }

  /**
   * Calculates a hash code for this object based on the current parameters.  The image
   * is primarily dependent upon the effect duration, so those dominate the hash code.
   * Equal hashcodes don't guarantee equal objects; it just allows a quick decision that the
   * objects are not equal.
   */
  public int imageHashCode() {
    // The (int) cast keeps only the low 32 bits of the period product. For a 5000 ms duration, a
    // 1000 ms period and a red start: 50331648 + 5000 + 0 + 65536 + 65536 + 12345000 = 62812720.
    return hashBase + (int)duration + ((int)(startHue*256)) + ((int)(startSat*256*256)) + ((int)(startBright*256*256)) + (int)(thePeriod*12345);
  }

  public Color getStartColor() {
    return startColor.getColor();
  }

  public Color getEndColor() {
    // With a 1000 ms period and a 2500 ms duration, a red start ends at cyan.
    computeStartHSB();
    return computeColor(duration);
  }

  public void copyEffectParams(Effect sourceEffect) {
    super.copyEffectParams(sourceEffect);
    // A source that isn't a ColorWashEffect throws ClassCastException. The cached HSB values are
    // not copied; they refresh on the next computeStartHSB call.
    startColor = new CKColor(((ColorWashEffect)sourceEffect).startColor);
    thePeriod = ((ColorWashEffect)sourceEffect).thePeriod;
    isReverse = ((ColorWashEffect)sourceEffect).isReverse;
  }

  private void computeStartHSB() {
    // pre store the starting hue, saturation, and brightness
   float[] hsbvals = Color.RGBtoHSB(startColor.red, startColor.green, startColor.blue, null);
   startHue = hsbvals[0];
   startSat = hsbvals[1];
   startBright = hsbvals[2];
  }


  public void computeDMX(long frameTime, int[] address, DMXFrame frame) throws Exception {
    if(   (frameTime < startTime)
       || (frameTime >= (startTime + duration)) ) {
      // not applicable before beginning or beyond end of effect
      return;
    }

    // Recomputed on every frame so a changed start color takes effect at once.
    computeStartHSB();					// make sure we have the starting RGB->HSB conversion ready
    Color rgbOut = computeColor(frameTime-startTime);

    int startRed = rgbOut.getRed();                    	// intensity value for red
    int startGrn = rgbOut.getGreen();                  	// intensity value for green
    int startBlu = rgbOut.getBlue();                   	// intensity value for blue

    // output effect DMX data:
    int[] startData = new int[frame.getSize()];
    for(int i=0; i<address.length; i++) {
      // Every address gets the same color. Each one uses three consecutive channels, so every
      // address plus 2 must be below frame.getSize().
      startData[address[i]] = startRed;
      startData[address[i]+1] = startGrn;
      startData[address[i]+2] = startBlu;
    }

    frame.addEffectData(frameTime, startData, address, priority);
  }

  private Color computeColor(long timeElapsed) {
    float hueOut;			// resultant hue

    float frameCyclePortion = 0.0f;		// portion of cycle currently occupied within this frame
    // A period of 0 or less keeps the hue fixed at the start hue.
    if(thePeriod > 0) {
      float fcp = ((float)timeElapsed)/thePeriod;
      // Fraction of the current cycle; for example, 2500 ms into a 1000 ms period gives 0.5.
      frameCyclePortion =  (float)(fcp - Math.floor(fcp));
    }
    if(!isReverse) {
      hueOut = startHue+frameCyclePortion;
      // Wraps the hue back into [0, 1]. A hue of exactly 1.0 is left as is, and Color.getHSBColor
      // treats it the same as 0.
      if(hueOut > 1.0)
	hueOut -= 1.0f;
    } else {
      hueOut = startHue-frameCyclePortion;
      if(hueOut < 0.0)
        hueOut += 1.0f;
    }

    Color rgbOut = Color.getHSBColor(hueOut, startSat, startBright);
    return rgbOut;
  }

  public void calcTimelineImage(Component comp, long viewStart, long viewDuration, long pixWidth) {
    if(effectImage != null) {
      // compute sub-portion of cycle corresponding to where time is within the view
      float startFrameCyclePortion;			// starting hue for view
      // precompute next hue for the beginning of the view by applying the correct
      // hue offset as the view start compares to the effect start
      startColor.validateColor();
      computeStartHSB();				// recompute, in case start color was changed

      float cyclesPerView = 0.0f;		// hue cycles per pixWidth time units
      if(thePeriod > 0)
        cyclesPerView = ((float)pixWidth)/thePeriod;
      startFrameCyclePortion = startHue;			// default to start hue for when we're at or before effect start
      if(viewStart > getStartTime()) {
        // if the view is after the effect starts, offset the hue by the cycles elapsed since the effect start
        // this shows the correct hue for the effect within the view
        float firstCyclesFromEffectStart = (viewStart-getStartTime())/pixWidth;		// whole units only
        if(!isReverse)
	  startFrameCyclePortion = (startHue + (cyclesPerView * firstCyclesFromEffectStart)) % 1.0f;
        else {
	  startFrameCyclePortion = (startHue - (cyclesPerView * firstCyclesFromEffectStart)) % 1.0f;
	  if(startFrameCyclePortion < 0) 		// Java's % operator isn't a true modulo operator here, so handle negative numbers
	    startFrameCyclePortion += 1.0f;
	}
      }

      updateEffectTexture(startFrameCyclePortion, pixWidth);		// compute effect texture image using this info; this now goes into textureImage

      Graphics2D goffc = (Graphics2D)effectImage.getGraphics();
      // The tile is anchored at 0,0 with its own size, so the pattern restarts every textureWidth
      // pixels from the left edge.
      goffc.setPaint(new TexturePaint(textureImage, new Rectangle(0, 0, textureImage.getWidth(), textureImage.getHeight())));
        // set up texture image for drawing
      goffc.fillRect(0, 0, effectImageWidth, effectImageHeight);			// write our texture data to the off-screen area

      goffc.setFont(new Font("dialog", Font.PLAIN, 10));
      if(fontHeight == -1)
        fontHeight = goffc.getFontMetrics().getAscent();
      goffc.setColor(Color.black);
      goffc.drawString(name, 5, ((effectImageHeight-fontHeight)/2)+fontHeight);		// name at the left, vertically centered
    }
  }

  private void updateEffectTexture(float startFrameCyclePortion, long viewDuration) {
    int fixedWidth = cycleImageWidth/2;		// pixel width of one full hue cycle in the cycle image

    // Pixels per period, where viewDuration is time per pixel (calcTimelineImage passes pixWidth).
    // A 1000 ms period at 10 per pixel gives 100. Long division truncates, and viewDuration must
    // be nonzero.
    long perWidth = thePeriod/viewDuration;		// width of entire period in this view

    // A cycle this narrow can't show a gradient, so a 50-pixel tile of the solid start color is
    // used instead.
    if(perWidth < minEffectFeatureSize) {			// special case if an entire cycle is too short to see
      textureImage = new BufferedImage(50, effectImageHeight, BufferedImage.TYPE_INT_RGB);
      Graphics2D tig = (Graphics2D)textureImage.getGraphics();		// get graphics context for the texture image
      tig.setPaint(Color.getHSBColor(startHue, startSat, startBright));		// solid start color
      tig.fillRect(0, 0, 50, effectImageHeight);
      return;					// done
    }

    int textureWidth;		// width to make the texture (effectTexture)
    // The tile is one period wide so the TexturePaint repeats once per cycle. It is capped at
    // the effect image width, which a wider period never repeats within.
    if(perWidth >= effectImageWidth)
      textureWidth = effectImageWidth;
    else
      textureWidth = (int)perWidth;
    textureImage = new BufferedImage(textureWidth, effectImageHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D tig = (Graphics2D)textureImage.getGraphics();				// get graphics context for the texture image

    //  compute sub-portion of cycle image corresponding to the starting hue within the view
    BufferedImage gradientToUse;
    if(isReverse)
      gradientToUse = reverseCycleImage.getSubimage((int)(fixedWidth - (startFrameCyclePortion*fixedWidth)), 0, fixedWidth, cycleImage.getHeight());
    else
      gradientToUse = cycleImage.getSubimage((int)(startFrameCyclePortion*fixedWidth), 0, fixedWidth, cycleImage.getHeight());
    // Shrinks one full cycle to perWidth pixels (100/1536 in the example above) and stretches the
    // one-pixel row to the effect image height.
    AffineTransform at = AffineTransform.getScaleInstance((float)perWidth/fixedWidth, ((float)effectImageHeight)/cycleImage.getHeight());
    // Nearest neighbor copies whole hue columns rather than blending neighboring ones.
    tig.drawImage(gradientToUse, new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR), 0, 0);

    // The cycle image is drawn at full saturation and brightness.  Rather than recomputing it,
    // lower saturation and brightness are approximated by masking it with semi transparent
    // white and black respectively.
    if(startSat != 1.0f) {
      tig.setPaint(Color.white);
      // For example, saturation 0.25 lays white over the cycle at alpha 0.75.
      tig.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - startSat));
      tig.fillRect(0, 0, textureWidth, effectImageHeight);
    }
    if(startBright != 1.0f) {
      // Black goes on after white, so low brightness also darkens the whitened colors, the same
      // way brightness scales the whole color in HSB.
      tig.setPaint(Color.black);
      tig.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - startBright));
      tig.fillRect(0, 0, textureWidth, effectImageHeight);
    }
  }

  private void createCycleImage() {
    float hueStep;		// step size for hue
    float tempSat;		// temporary saturation
    float tempBright;		// temporary brightness
    float tempHue;		// temporary hue
    int imageHeight = 1;		// pixel height of cycle image

    tempSat = tempBright = 1.0f;
    int fixedWidth = cycleImageWidth/2;		// pixel width of one full hue cycle; the image holds two cycles
    cycleImage = new BufferedImage(cycleImageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
    reverseCycleImage = new BufferedImage(cycleImageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D cig = (Graphics2D)cycleImage.getGraphics();				// get graphics context for the cycle image
    Graphics2D rcig = (Graphics2D)reverseCycleImage.getGraphics();			// get graphics context for the reverse cycle image

    tempHue = 0.0f;
    // One hue turn spread over 1536 pixels, so each column advances the hue by 1/1536.
    hueStep = (float)(1.0/(float)fixedWidth);		// we're going to use fixedWidth pixels in cycleImage
    for(int whichx=0; whichx<fixedWidth; whichx++) {
      cig.setColor(Color.getHSBColor(tempHue, tempSat, tempBright));		// compute RGB for this HSV (HSB)
      cig.drawLine(whichx, 0, whichx, imageHeight);		// go down column to fill out the image
      // The same column again, one cycle to the right, forming the second copy.
      cig.drawLine(whichx+fixedWidth, 0, whichx+fixedWidth, imageHeight);		// go down column to fill out the image

      // Hue runs from 1.0 down toward 0, so reading left to right goes backward around the wheel.
      rcig.setColor(Color.getHSBColor(1.0f-tempHue, tempSat, tempBright));		// compute RGB for this HSV (HSB) for reverse presentation
      rcig.drawLine(whichx, 0, whichx, imageHeight);		// go down column to fill out the reverse image
      rcig.drawLine(whichx+fixedWidth, 0, whichx+fixedWidth, imageHeight);			// go down column to fill out the reverse image
      tempHue += hueStep;
    }

  }

  public String outputState() {
    String theResult = super.outputState();

    // Order must match inputState: period, reverse flag, start color.
    theResult += " " + thePeriod;
    theResult += " " + (isReverse ? "1" : "0");
    theResult += " " + startColor.outputState();
    return theResult;
  }

  public void inputState(StreamTokenizer steTarget) throws IOException {
    super.inputState(steTarget);

    // get the period for the wash to cycle, in milliseconds
    steTarget.nextToken();
    if(steTarget.ttype != StreamTokenizer.TT_NUMBER)
      throw new IOException("Error parsing period");
    // Fractional milliseconds are truncated.
    thePeriod = (new Double(steTarget.nval)).longValue();

    // get wash cycle direction:
    steTarget.nextToken();
    if(steTarget.ttype != StreamTokenizer.TT_NUMBER)
      throw new IOException("Error parsing reverse flag");
    // Only exactly 1 means reversed.
    isReverse = (new Double(steTarget.nval)).intValue() == 1;

    // get the color:
    startColor.inputState(steTarget);
  }

  public JPanel getPropPanel() {
    super.getPropPanel();

    // load data fields with data from the effect selected in the GUI:
    inputPeriod.setValue(thePeriod);
    revCheckBox.setSelected(isReverse);
    startColorPick.setColor(startColor);

    return propPanel;
  }

  public void fillPropPanel(JPanel thePanel) {
    // add the panel contents:
    propPanelAddItem(thePanel, "Cycle time (sec)", inputPeriod);
    propPanelAddItem(thePanel, "Reverse cycle", revCheckBox);
    propPanelAddItem(thePanel, "Start Color", startColorPick);
  }

  public void processInputChanged(Document theDoc) {
    if(theDoc == inputPeriod.getDocument()) {
      thePeriod = inputPeriod.getValue();
      // Redraws because the texture depends on the period.
      if(ourShow != null)
        ourShow.redrawTimeline();
    }
  }
}

// ========================================================================================
