package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.TimeInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Random;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.text.Document;

/**
 * Each on+off period lights one device chosen from a seeded list: on color for the first onTime
 * ms, then off color. All other devices show the off color.
 */
public class SparkleEffect extends Effect {
    private static final int hashBase = 0x06000000;

    // Variables for text display
    private int fontHeight = -1;

    // User input variables
    private static int[] sparks = new int[] {2, 15, 7, 10, 4, 19, 14, 6, 12, 8};
    protected long onTime     = 100;     // Time the effect is on for (in msec)
    protected long offTime    = 100;    // Time the effect is off for (in msec)

    protected TimeInput onTimeInput    = new TimeInput(onTime, 5);
    protected TimeInput offTimeInput   = new TimeInput(offTime,  5);

    protected CKColor onColor    = new CKColor(255,255,255);
    protected CKColor offColor   = new CKColor(0,0,0);

    protected ColorInput onColorPick  = new ColorInput(onColor, true, false, LightSpeed.theApp);
    protected ColorInput offColorPick = new ColorInput(offColor, true, false, LightSpeed.theApp);

    // Random number seed for this effect
    protected long randomSeed;

    // Local variables
    private Vector lightVector;
    private int    lightVectorLength = 1024;

    public SparkleEffect() {
        super();

        // Set the name and icon to use
        name = "Sparkle";
        iconFile = "Icons/Sparkle.gif";

        // Set the default priority
        setOrderNumber(6);

        // Listen for changes to the inputs
        onTimeInput.getDocument().addDocumentListener(inputUpdateListener);
        offTimeInput.getDocument().addDocumentListener(inputUpdateListener);
        onColorPick.addChangeListener(colorChangeListener);
        offColorPick.addChangeListener(colorChangeListener);

        // Seed the random number
        randomSeed = System.currentTimeMillis();
        // Must come after randomSeed is set, since the list is seeded from it.
        constructLightVector();
		fontHeight = -1;
    }

    private void constructLightVector() {
    	lightVector = new Vector(lightVectorLength);
    	// Seeding a fresh Random from randomSeed makes the list reproducible after a save and
    	// reload.
    	Random rand = new Random(randomSeed);

    	// Each entry is 0..511 and is later reduced modulo the device count.
    	for (int i=0; i<lightVectorLength; ++i)
    		lightVector.addElement(new Integer(rand.nextInt(2*256)));
    }

	/**
	 * randomSeed is not compared because the timeline image uses the fixed sparks pattern, not the
	 * seeded list.
	 */
	public boolean imageEquals(Object theObject) {
		if (!(theObject instanceof SparkleEffect)) return false;
		SparkleEffect theEffect = (SparkleEffect)theObject;

		// If the base params aren't equal, return false
		if (duration != theEffect.duration) return false;

		// If the specific params aren't equal, return false
		if (onTime != theEffect.onTime) return false;
		if (offTime != theEffect.offTime) return false;
		if (!onColor.equals(theEffect.onColor)) return false;
		if (!offColor.equals(theEffect.offColor)) return false;

		return true;
	}

	public int imageHashCode() {
		return hashBase + (int)duration + (int)onTime*1234 + (int)offTime*2345 +
			onColor.hashCode() + offColor.hashCode();
	}

	public String getToolTipString() {
		String strStartRed   = Integer.toString(getStartColor().getRed());
		String strStartGreen = Integer.toString(getStartColor().getGreen());
		String strStartBlue  = Integer.toString(getStartColor().getBlue());
		String strEndRed     = Integer.toString(getEndColor().getRed());
		String strEndGreen   = Integer.toString(getEndColor().getGreen());
		String strEndBlue    = Integer.toString(getEndColor().getBlue());

		return getName()+
		" F("+strStartRed+","+strStartGreen+","+strStartBlue+")"+
		" B("+strEndRed+","+strEndGreen+","+strEndBlue+")";
	}

	public Color getStartColor() { return onColor.getColor(); }
	public Color getEndColor() { return offColor.getColor(); }

	public void copyEffectParams(Effect theEffect) {
		super.copyEffectParams(theEffect);

		// Set the specific effect params
		onTime   = ((SparkleEffect)theEffect).onTime;
		offTime  = ((SparkleEffect)theEffect).offTime;
		onColor   = new CKColor(((SparkleEffect)theEffect).onColor);
		offColor  = new CKColor(((SparkleEffect)theEffect).offColor);
	}

	public void computeDMX(long showTime, int[] deviceStarts, DMXFrame theFrame) throws Exception {
		// Make sure our showTime in our time boundaries
		if ((showTime < startTime) ||
			(showTime >= startTime+duration))
			return;

    	// Get the sparkle index
    	long sparkleIdx = ((showTime - startTime) / (onTime + offTime)) % lightVector.size();
    	// The period number modulo 1024 selects the entry: with on 100 and off 100, 450 ms in is
    	// period 2. An empty deviceStarts or an on+off total of 0 makes the modulo or division
    	// throw ArithmeticException.
    	int sparkIdxOffset = ((Integer)lightVector.elementAt((int)sparkleIdx)).intValue() % deviceStarts.length;

    	// Get the DMX color data to put out
    	CKColor curColor;
    	// The on phase is the first onTime ms of each period. With 100/100, phases 0..99 are on
    	// and 100..199 are off.
    	if (((showTime - startTime) % (onTime + offTime)) >= onTime)
    		curColor = offColor;
    	else
    		curColor = onColor;

		// Set the data for each device
		int[] theData = new int[theFrame.getSize()];
		// 1.0 marks the three channels of a device whose color has noColor set, and 0.0 marks all
		// others.
		double[] noData = new double[theFrame.getSize()];

		for (int i=0; i<deviceStarts.length; ++i) {
			if (i == sparkIdxOffset) {
				// Add the current color
				Color c = curColor.getColor();
				theData[deviceStarts[i]] = c.getRed();
				theData[deviceStarts[i]+1] = c.getGreen();
				theData[deviceStarts[i]+2] = c.getBlue();

				double noValue   = (curColor.noColor)?1.0:0.0;
				noData[deviceStarts[i]]   = noValue;
				noData[deviceStarts[i]+1] = noValue;
				noData[deviceStarts[i]+2] = noValue;
			} else {
				// Add the off color
				Color c = offColor.getColor();
				theData[deviceStarts[i]] = c.getRed();
				theData[deviceStarts[i]+1] = c.getGreen();
				theData[deviceStarts[i]+2] = c.getBlue();

				double noValue   = (offColor.noColor)?1.0:0.0;
				noData[deviceStarts[i]]   = noValue;
				noData[deviceStarts[i]+1] = noValue;
				noData[deviceStarts[i]+2] = noValue;
			}
		}

		// Add the data to the DMX frame
		theFrame.addEffectData(showTime, theData, deviceStarts, priority, noData);
	}

	/**
	 * Tiles a fixed texture rather than the real sequence, scrolled so it stays anchored at
	 * startTime.
	 */
	public void calcTimelineImage(Component comp, long startms, long curms, long msperpixel) {
		if (effectImage == null) return;

    	BufferedImage img = createTextureImage(onColor.getColor(), offColor.getColor());

    	// A 30-pixel texture at 10 ms per pixel spans 300 ms. msperpixel must be nonzero, or the
    	// division below throws.
    	long imgMsWidth        = img.getWidth() * msperpixel;
		long msThroughCycle   = (curms - startTime);
		double startIdx        = Math.floor(msThroughCycle / imgMsWidth);
		double msOffsetFromStart = curms - (startTime + (startIdx * imgMsWidth));
		// The offset is negative, so the tile that began before curms is shifted left of the image
		// edge.
		int initxoffset  = -(int)(msOffsetFromStart / msperpixel);

    	TexturePaint tPaint = new TexturePaint(img, new Rectangle(initxoffset, 0, img.getWidth(), img.getHeight()));
    	Graphics2D gc = (Graphics2D)effectImage.getGraphics();

    	// Fill the image with the sparkle texture
    	gc.setPaint(tPaint);
		gc.fillRect(0, 0, effectImageWidth, effectImageHeight);
		gc.setFont(new Font("dialog", Font.PLAIN, 10));
		if (fontHeight == -1)
			fontHeight = gc.getFontMetrics().getAscent();
		gc.setColor(new Color(255-offColor.red, 255-offColor.green, 255-offColor.blue));
		gc.drawString(name, 5, (effectImageHeight-fontHeight)/2 + fontHeight);
    }

    /**
     * Each of the ten sparks gets a 3-pixel column. drawRect with size 1 covers 2x2 pixels at the
     * row given in sparks, and rows beyond effectImageHeight are clipped.
     */
    private BufferedImage createTextureImage(Color spark, Color back) {
    	int   w, h;
    	int   x;
    	int   idx = 0;
    	Graphics2D g;

    	// Create the size of the image
    	w = 3 * sparks.length;
    	h = effectImageHeight;
    	BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    	g = (Graphics2D)img.getGraphics();

    	// Fill the image with the background color
    	g.setColor(back);
    	g.fillRect(0, 0, w, h);

    	// Add the sparkle color for each spark
    	idx = 0;
    	g.setColor(spark);
    	for (x=0; x<w; x+=3) {
    		g.drawRect(x, sparks[idx], 1, 1);
    		++idx;
    	}

    	return img;
    }

	/**
	 * Order must match inputState: on time, off time, on color, off color, seed.
	 */
	public String outputState() {
		String theState = super.outputState();

		theState = theState + " " + onTime;
		theState = theState + " " + offTime;
		theState = theState + " " + onColor.outputState();
		theState = theState + " " + offColor.outputState();
		theState = theState + " " + randomSeed;	//Add random seed

		return theState;
	}

	public void inputState(StreamTokenizer theStream) throws IOException {
		super.inputState(theStream);

		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing on time");
		onTime = (new Double(theStream.nval)).longValue();

		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing off time");
		offTime = (new Double(theStream.nval)).longValue();

		// Read in the on and off colors
		onColor.inputState(theStream);
		offColor.inputState(theStream);

		// Read in the stored random seed.
		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing seed");
		// The seed passes through a double, so it is exact only below 2^53; currentTimeMillis
		// values are well under that.
		randomSeed = (new Double(theStream.nval)).longValue();

		// Construct the light vector
		constructLightVector();
	}

	public JPanel getPropPanel() {
		super.getPropPanel(); // Since this fills the panel out

		// Make sure the effect values correspond to the GUI items.
		onTimeInput.setValue(onTime);
		offTimeInput.setValue(offTime);
		onColorPick.setColor(onColor);
		offColorPick.setColor(offColor);

		return propPanel;
	}

	public void fillPropPanel(JPanel somePanel) {
		propPanelAddItem(somePanel, "On time (sec)", onTimeInput);
		propPanelAddItem(somePanel, "Off time (sec)", offTimeInput);
		propPanelAddItem(somePanel, "On color",    onColorPick);
		propPanelAddItem(somePanel, "Off color",   offColorPick);
	}

	/**
	 * Only the time fields arrive here. The light list does not depend on them, so it is not
	 * rebuilt.
	 */
	public void processInputChanged(Document theSource) {
		if (theSource == onTimeInput.getDocument()) {
			onTime = onTimeInput.getValue();
			if (ourShow != null)
				ourShow.redrawTimeline();
		} else if (theSource == offTimeInput.getDocument()) {
			offTime = offTimeInput.getValue();
			if (ourShow != null)
			    ourShow.redrawTimeline();
		}
	}
}
