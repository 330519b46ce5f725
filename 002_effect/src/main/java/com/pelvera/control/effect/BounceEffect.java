package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.IntegerInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

//==================================================================================================

/**
 *  A moving bounce sweep
 */
public class BounceEffect extends Effect {
  // ---- class fields --------------------------------------------------------------
  private static final int hashBase = 0x20000000;		// base value for this class in imageHashCode()
  private int fontHeight = -1;					// effect image font height in pixels
  // ---- end class fields ----------------------------------------------------------


  // ---- non-constructor non-static fields -----------------------------------------
  protected CKColor baseColor;			// color of unswept part
  protected CKColor sweepColor;			// color of the pulse
  protected boolean isReverse = false;		// is the pulse sweep direction reversed
  protected int bounceWidth = 1;		// width of pulse in addresses

  protected ColorInput baseColorPick;
  protected ColorInput sweepColorPick;
  protected IntegerInput inputWidth;
  protected JCheckBox revCheckBox;
  // ---- end non-constructor non-static fields -------------------------------------


  // ---- non-constructor non-static methods ----------------------------------------

  public BounceEffect() {
    super();
    baseColorPick = new ColorInput(new CKColor(0,0,0), true, false, LightSpeed.theApp);
    sweepColorPick = new ColorInput(new CKColor(255,255,255), true, false, LightSpeed.theApp);
    inputWidth = new IntegerInput(1, 4, 1, 255);
    revCheckBox = new JCheckBox();

    name = "Streak";
    iconFile = "Icons/Bounce.gif";
    setOrderNumber(8);
    baseColor = new CKColor(0,0,0);		// black
    sweepColor = new CKColor(255,255,255);	// white
    
    baseColorPick.addChangeListener(colorChangeListener);
    sweepColorPick.addChangeListener(colorChangeListener);
    inputWidth.getDocument().addDocumentListener(inputUpdateListener);
    revCheckBox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        isReverse = revCheckBox.isSelected();
        if(ourShow != null)
  	  ourShow.redrawTimeline();
      }
    });

    fontHeight = -1;			// invalidate the effect image size-dependent cached vars
  }

  /**
   * Always false, even when an effect is compared with itself.
   */
  public boolean imageEquals(Object obj) {
    return false;
  }

  /**
   * Calculates a hash code for this object based on the current parameters.  The image
   * is primarily dependent upon the effect duration, so those dominate the hash code.
   * Equal hashcodes don't guarantee equal objects; it just allows a quick decision that the
   * objects are not equal.
   */
  public int imageHashCode() {
    // The timeline image draws only the two colors and the name, so width and direction are left
    // out of the hash.
    return hashBase + (int)duration + baseColor.hashCode() + sweepColor.hashCode();
  }

  public String getToolTipString() {
    String startred = Integer.toString(getStartColor().getRed());
    String startgrn = Integer.toString(getStartColor().getGreen());
    String startblu = Integer.toString(getStartColor().getBlue());
    String endred = Integer.toString(getEndColor().getRed());
    String endgrn = Integer.toString(getEndColor().getGreen());
    String endblu = Integer.toString(getEndColor().getBlue());
    // With black base, white pulse and the name "Streak", this gives "Streak B(0,0,0)
    // P(255,255,255)".
    return getName() + " B(" + startred + "," + startgrn + "," + startblu + ")"
      + " P(" + endred + "," + endgrn + "," + endblu + ")";
  }

  public Color getStartColor() {
    return baseColor.getColor();		// just return the background color
  }

  public Color getEndColor() {
    return sweepColor.getColor();		// just return the pulse color
  }

  public void copyEffectParams(Effect sourceEffect) {
    super.copyEffectParams(sourceEffect);
    // Builds new CKColor objects, so the two effects don't share color instances. A source that
    // isn't a BounceEffect throws ClassCastException.
    baseColor = new CKColor(((BounceEffect)sourceEffect).baseColor);
    sweepColor = new CKColor(((BounceEffect)sourceEffect).sweepColor);
    isReverse = ((BounceEffect)sourceEffect).isReverse;
    bounceWidth = ((BounceEffect)sourceEffect).bounceWidth;
  }

  public void computeDMX(long frameTime, int[] address, DMXFrame frame) throws Exception {
    // not applicable before beginning or beyond end of effect
    if((frameTime < startTime) || (frameTime >= (startTime+duration)))
      return;
    // re-order addresses if passed in reverse sweep direction	
    int[] revAddress = new int[address.length]; // array for sorted addresses
    // Reversing only changes which address the pulse reaches at a given time, because startData is
    // still indexed by address value. In the forward case revAddress is the caller's own array.
    if(isReverse) {
	for(int i=0; i<address.length; i++) 
	  revAddress[i] = address[address.length-1-i];
    } else
	revAddress = address;

    // set the bounce width and limit it to the number of addresses
    int theWidth = bounceWidth;
    // Clamped so the pulse never covers more slots than there are addresses.
    if (theWidth > address.length) theWidth=address.length;
    // output effect DMX data:
    int[] startData = new int[frame.getSize()];			// allocate empty data buffer
    Color colorData = sweepColor.getColor();
    int sweepRed = colorData.getRed();				// intensity value for red
    int sweepGrn = colorData.getGreen();			// intensity value for green
    int sweepBlu = colorData.getBlue();				// intensity value for blue
    double sweepStrength = 0.0;					// how strong to let this overwrite lower-level data
    // Strength stays 0.0 unless the color is flagged noColor, in which case it is 1.0. The same
    // value goes to all three channels of each address.
    if(sweepColor.noColor)
      sweepStrength = 1.0;
    colorData = baseColor.getColor();
    int baseRed = colorData.getRed();				// intensity value for red
    int baseGrn = colorData.getGreen();				// intensity value for green
    int baseBlu = colorData.getBlue();				// intensity value for blue
    double baseStrength = 0.0;					// how strong to let this overwrite lower-level data
    if(baseColor.noColor)
      baseStrength = 1.0;

    // Always in [0, 1), because the range check above returns for any frame at or past the end.
    // That check also returns for every frame when duration is 0, so this line never divides by
    // zero.
    float fractionDone = ((float)(frameTime-startTime)) / ((float)duration);
    // Scales the elapsed fraction over the start slots the pulse can use. With 10 addresses, width
    // 3 and fractionDone 0.5, the result is (10-2)*0.5 = 4, so indices 4 to 6 light up.
    int onPos = (int)((address.length - (theWidth-1)) * fractionDone);			// index of the first pulse positon to turn on
    if(onPos >= address.length)
      onPos = address.length-1;
    double[] strengthData = new double[frame.getSize()];		// strength data for sweep
    // turn on pulse
    for (int i = onPos; i < onPos+theWidth && i < address.length; i++) {
	// Each address is the first of three consecutive channels (red, green, blue), so every address
	// plus 2 must be below frame.getSize().
	startData[revAddress[i]] = sweepRed;
	startData[revAddress[i] + 1] = sweepGrn;
	startData[revAddress[i] + 2] = sweepBlu;
	strengthData[revAddress[i]] = sweepStrength;
	strengthData[revAddress[i] + 1] = sweepStrength;
	strengthData[revAddress[i] + 2] = sweepStrength;
    }
    // base color before the pulse
    for (int i = 0; i < onPos; i++) {
	startData[revAddress[i]] = baseRed;
	startData[revAddress[i] + 1] = baseGrn;
	startData[revAddress[i] + 2] = baseBlu;
	strengthData[revAddress[i]] = baseStrength;
	strengthData[revAddress[i] + 1] = baseStrength;
	strengthData[revAddress[i] + 2] = baseStrength;
    }
    // base color after the pulse
    for (int i = onPos + theWidth; i < address.length; i++) {
	startData[revAddress[i]] = baseRed;
	startData[revAddress[i] + 1] = baseGrn;
	startData[revAddress[i] + 2] = baseBlu;
	strengthData[revAddress[i]] = baseStrength;
	strengthData[revAddress[i] + 1] = baseStrength;
	strengthData[revAddress[i] + 2] = baseStrength;
    }

    // Hands over the addresses in sweep order, together with the per-channel strengths.
    frame.addEffectData(frameTime, startData, revAddress, priority, strengthData);
  }

  public void calcTimelineImage(Component comp, long viewStart, long viewDuration, long pixWidth) {
    if(effectImage != null) {
	// fill the effect image with the base color:
	Graphics goffc = effectImage.getGraphics();
        goffc.setColor(baseColor.getColor());
        goffc.fillRect(0, 0, effectImageWidth, effectImageHeight);
	// draw a circle in the pulse color for an effect representation:
	goffc.setColor(sweepColor.getColor());
	goffc.fillOval(2,2,effectImageHeight-2,effectImageHeight-2);
	// write effect name:
	goffc.setFont(new Font("dialog", Font.PLAIN, 10));
	// Measured once from the first graphics context and then kept, since the font never changes.
	if(fontHeight == -1)
	  fontHeight = goffc.getFontMetrics().getAscent();
	// Each channel is inverted so the name contrasts with the pulse color; for example (255,200,0)
	// gives (0,55,255).
	goffc.setColor(new Color(255-sweepColor.red, 255-sweepColor.green, 255-sweepColor.blue));		// color complement of the sweep color
	goffc.drawString(name, 5, ((effectImageHeight-fontHeight)/2)+fontHeight);		// name at the left, vertically centered
	goffc.dispose();
    }
  }

  public String outputState() {
    String theResult = super.outputState();

    // Field order here must match inputState: base color, pulse color, reverse flag, width.
    theResult += " " + baseColor.outputState();
    theResult += " " + sweepColor.outputState();
    theResult += " " + (isReverse ? "1" : "0");
    theResult += " " + bounceWidth;

    return theResult;
  }

  public void inputState(StreamTokenizer steTarget) throws IOException {
    super.inputState(steTarget);

    baseColor.inputState(steTarget);
    sweepColor.inputState(steTarget);

    // get reverse sweep flag:
    steTarget.nextToken();
    if(steTarget.ttype != StreamTokenizer.TT_NUMBER)
      throw new IOException("Error parsing reverse flag");
    // Any number other than exactly 1 reads as not reversed.
    isReverse = (new Double(steTarget.nval)).intValue() == 1;

    // get bounce width:
    steTarget.nextToken();
    if(steTarget.ttype != StreamTokenizer.TT_NUMBER)
      throw new IOException("Error parsing width");
    // Fractional widths are truncated.
    bounceWidth = (int)(new Double(steTarget.nval)).longValue();
  }

  public JPanel getPropPanel() {
    super.getPropPanel();

    // load data fields with data from the effect selected in the GUI:
    baseColorPick.setColor(baseColor);
    sweepColorPick.setColor(sweepColor);
    revCheckBox.setSelected(isReverse);
    inputWidth.setValue(bounceWidth);

    return propPanel;
  }

  public void fillPropPanel(JPanel thePanel) {
    // add the panel contents:
    propPanelAddItem(thePanel, "Width", inputWidth);
    propPanelAddItem(thePanel, "Reverse Direction", revCheckBox);
    propPanelAddItem(thePanel, "Pulse Color", sweepColorPick);
    propPanelAddItem(thePanel, "Base Color", baseColorPick);
  }

  public void processInputChanged(Document theDoc) {
    if(theDoc == inputWidth.getDocument()) {
      // No timeline redraw here, because width doesn't affect the timeline image.
      bounceWidth = inputWidth.getValue();
    }
  }

}					// end class BounceEffect

//==================================================================================================
