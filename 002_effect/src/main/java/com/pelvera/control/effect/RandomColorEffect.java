package com.pelvera.control.effect;

import com.pelvera.control.dmx.DMXFrame;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.CKColor;
import com.pelvera.control.util.ColorInput;
import com.pelvera.control.util.TimeInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Random;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

/**
 * Shows a sequence of random hues that share the start color's saturation and brightness. Each hue
 * is held for theSpeed ms and blends into the next over the last fadeTime ms of that period.
 */
public class RandomColorEffect extends Effect {
	private static final int hashBase = 0x05000000;

	// User inputs
	protected long theSpeed    = 1000; // MS between color changes
	protected long fadeTime    = 0;    // MS to fade into next color
	protected boolean isSynced = false;

	private int fontHeight = -1;

	// The GUI inputs
	protected TimeInput  speedInput     = new TimeInput(theSpeed, 5, 0, Long.MAX_VALUE, 25);
	protected TimeInput  fadeInput      = new TimeInput(fadeTime, 5);
	protected ColorInput startColorPick = new ColorInput(startColor, "Pick the start color", LightSpeed.theApp);
	protected JCheckBox  syncCheckBox   = new JCheckBox();

	// Random number for this effect, and seed
	protected Random random = new Random();
	protected long randomSeed;

	// Random color vectors and parameters
	private float lastHue;
	private float saturation;
	private float brightness;

	private long noFadingTime;
	private long fadingTime;
	private Vector randomHueVector;
	private int vectorLength;
	private int vectorIdx;

	public RandomColorEffect() {
        super();

        // Set the name and icon to use
        name = "Random Color";
        iconFile = "Icons/RandomColor.gif";

        // Set the default priority
        setOrderNumber(2);

        // Listen for changes to the inputs
        speedInput.getDocument().addDocumentListener(inputUpdateListener);
        fadeInput.getDocument().addDocumentListener(inputUpdateListener);
		startColorPick.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Reset the hue vector
				resetRandomSeed();

				// Redraw the timeline
				if (ourShow != null)
					ourShow.redrawTimeline();
			}
		});
		syncCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// JCheckBox fires change events for rollover and press as well as selection, so
				// the hue list is rebuilt only when the selected state really flips.
				boolean oldSync = isSynced;
				isSynced = syncCheckBox.isSelected();

				// Reset the hue vector
				if (oldSync != isSynced)
					resetRandomSeed();

				// Redraw the timeline
				if (ourShow != null)
					ourShow.redrawTimeline();
			}
		});
		// This must come before resetRandomSeed below, which takes the hue, saturation and
		// brightness from startColor.
		startColor = new CKColor(255,0,0);    // Start color for effect
		fontHeight = -1;

		// Create the random seed and kick off the list
		randomSeed = createRandomSeed();

		// Builds randomHueVector. computeColorAtTime and getNextColor both index it, so this must
		// run before either.
		resetRandomSeed();
	}

	/**
	 * The start color counts toward equality only when synced, because only then does it set the
	 * seed.
	 */
	public boolean imageEquals(Object theObject) {
		if (!(theObject instanceof RandomColorEffect)) return false;
		RandomColorEffect theEffect = (RandomColorEffect)theObject;

		// If the base params aren't equal, return false
		if (duration != theEffect.duration) return false;

		// If the specific params aren't equal, return false
		if (theSpeed != theEffect.theSpeed) return false;
		if (fadeTime != theEffect.fadeTime) return false;

		// If the sync option isn't equal, return false
		if (isSynced != theEffect.isSynced) return false;

		// If we're synced, and the start color isn't the same, return false.
		if (isSynced)
			if (!startColor.equals(theEffect.startColor)) return false;

		return true;
	}

	public int imageHashCode() {
		return hashBase + (int)duration + (int)theSpeed*12345 + (int)fadeTime*23456 + (isSynced ? startColor.hashCode() : 0);
	}

	public void copyEffectParams(Effect theEffect) {
		super.copyEffectParams(theEffect);

		// Set the specific effect params
		startColor = new CKColor(((RandomColorEffect)theEffect).startColor);

		theSpeed = ((RandomColorEffect)theEffect).theSpeed;
		fadeTime = ((RandomColorEffect)theEffect).fadeTime;
		isSynced = ((RandomColorEffect)theEffect).isSynced;

		// Take the saturation and brightness from the new start color
		resetRandomSeed();
	}

	public Color getStartColor() { return startColor.getColor(); }
	public Color getEndColor() {
		return computeColorAtTime(startTime+duration-1).getColor();
	}

	public String getToolTipString() {
		String strStartRed   = Integer.toString(getStartColor().getRed());
		String strStartGreen = Integer.toString(getStartColor().getGreen());
		String strStartBlue  = Integer.toString(getStartColor().getBlue());
		String strEndRed     = Integer.toString(getEndColor().getRed());
		String strEndGreen   = Integer.toString(getEndColor().getGreen());
		String strEndBlue    = Integer.toString(getEndColor().getBlue());

		return getName()+
		" S("+strStartRed+","+strStartGreen+","+strStartBlue+")"+
		" E("+strEndRed+","+strEndGreen+","+strEndBlue+")";
	}

    // Create our vector of random hues
    private void constructRandomVector() {
		// Start at the current hue
		float prevhue = lastHue;
		float hue;
		// The list holds a fixed 1024 hues, and getNextColor wraps to index 0 after the last, so
		// the sequence repeats.
		vectorLength = 1024;
		float diff;

		// Construct a vector for this many random hues
		randomHueVector = new Vector(vectorLength);

		// Construct our random hue vector
		for (int i=0; i<vectorLength; ++i) {
			// Push hues that are too close to the previous one further away
			hue = random.nextFloat();
			// A hue within 0.2 above the previous one, or more than 0.8 above it, is moved up by
			// 0.2; the mirrored cases below move it down, wrapping back into 0..1. With a previous
			// hue of 0.5 and a draw of 0.6, diff is 0.1, so the hue becomes 0.8.
			diff = hue - prevhue;
			if (diff >= 0.0f) {
				if (diff < 0.2f || diff > 0.8f) {
					hue += 0.2f;
					if (hue > 1.0f) { hue -= 1.0f; }
				}
			} else {
				if (diff > -0.2f || diff < -0.8f) {
					hue -= 0.2f;
					if (hue < 0.0f) { hue += 1.0f; }
				}
			}
			prevhue = hue;
			randomHueVector.addElement(new Float(prevhue));
		}
    }

    // Reset the random number seed and our color vector.
    private void resetRandomSeed() {
    	long curseed;

    	// Synced effects seed from the packed 24-bit RGB value, so every effect with the same
    	// start color builds the same hue list; red (255,0,0) seeds with 16711680. Otherwise the
    	// stored randomSeed is used, which outputState writes out so a reloaded show repeats its
    	// colors.
    	if (isSynced) {
    		// Seed the random number generator with the start color
    		curseed = (startColor.red << 16) + (startColor.green << 8) + startColor.blue;

    		// Set the seed of the random number
    		random.setSeed(curseed);
    	} else
    		random.setSeed(randomSeed);

		// Convert the start color to float HSB and save that hue as the last hue
		float[] hsb = null;
		// Given a null array, RGBtoHSB allocates a new one, so the result has to be taken from the
		// return value.
		hsb = Color.RGBtoHSB(startColor.red, startColor.green, startColor.blue, hsb);
		lastHue = hsb[0];
		// Every generated color reuses these two values; only the hue varies.
		saturation = hsb[1];
		brightness = hsb[2];

    	// Create our vector of random hues
    	constructRandomVector();

    	// Reset our index
    	vectorIdx = 0;
    }

    /**
     * The current time scaled by a factor in 0.1..1.1 and truncated to a long; 1,000,000 ms times
     * 0.5 gives 500000.
     */
    private long createRandomSeed() {    	return (long)(System.currentTimeMillis() * (Math.random()+0.1));  }


	/**
	 * Reads the hue at vectorIdx and advances it, wrapping at vectorLength. Callers set vectorIdx
	 * first to choose the position.
	 */
	private Color getNextColor() {
		Float hue;
		Color c;

		// Get the next random hue in the cycle
		hue = (Float)randomHueVector.elementAt(vectorIdx);
		++vectorIdx;
		if (vectorIdx >= vectorLength)
			vectorIdx = 0;

		// Return the color corresponding to that hue
		c = new Color(Color.HSBtoRGB(hue.floatValue(), saturation, brightness));
		return c;
	}

	/**
	 * Only times in [startTime, startTime+duration) produce output. Each device start gets red,
	 * green and blue in three consecutive slots, so every start plus 2 must lie inside the frame;
	 * all other slots stay 0.
	 */
	public void computeDMX(long showTime, int[] deviceStarts, DMXFrame theFrame) throws Exception {
		// Make sure our showTime in our time boundaries
		if ((showTime < startTime) ||
			(showTime >= startTime+duration))
			return;

		// Get the DMX color data to put out
		int[] theData = new int[theFrame.getSize()];
		Color curColor = computeColorAtTime(showTime).getColor();

		// Get the component color intensities for the level we're looking for
		int r = curColor.getRed();
		int g = curColor.getGreen();
		int b = curColor.getBlue();

		for (int chan=0; chan<deviceStarts.length; ++chan) {
			theData[deviceStarts[chan]] = r;
			theData[deviceStarts[chan]+1] = g;
			theData[deviceStarts[chan]+2] = b;
		}

		// Add the data to the DMX frame
		theFrame.addEffectData(showTime, theData, deviceStarts, priority);
	}


	/**
	 * fadingTime is the smaller of fadeTime and theSpeed, and the hold is the rest of the period.
	 * Speed 1000 with fade 300 holds 700 and fades 300; fade 1500 holds 0 and fades 1000.
	 */
	private void computeFadingTime() {
		if (fadeTime < theSpeed)         // If the fade time is less than the tween,
			fadingTime = fadeTime;      // use the fade time as the time to fade.
		else
			fadingTime = theSpeed;      // Don't allow fading more than the tween time.

		// Set the fade start time to be the whole speed minus the fade time
		noFadingTime = theSpeed - fadingTime;
	}

	/**
	 * Index 0 is the start color itself and index k is hue k-1 of the list, giving 1025 entries.
	 * theSpeed must be nonzero, since it divides the elapsed time.
	 */
	private CKColor computeColorAtTime(long showTime) {
		// Compute the noFading and fading times
		computeFadingTime();

		// Get a clone of our vector of random colors.
		Vector localRandomHueVector = (Vector)randomHueVector.clone();
		int    localVectorLength;

		// Add the start color onto the randomColorVector at the start of the vector.
		float hsb[] = new float[3];
		Color.RGBtoHSB(startColor.red, startColor.green, startColor.blue, hsb);
		localRandomHueVector.add(0, new Float(hsb[0]));
		localVectorLength = localRandomHueVector.size();

		// Get the start color and fade color indices
		long timeFromStart = (showTime - startTime);
		int curIdx = (int)(timeFromStart/theSpeed);
		// With theSpeed 1000 and 2500 ms elapsed, curIdx is 2 and timewithinTween is 500.
		long timewithinTween = timeFromStart - (curIdx*theSpeed);

		// Get the final index modulo the vector length
		if (curIdx >= localVectorLength)
			curIdx = curIdx % localVectorLength;

		// Get the current hue and convert it to a color
		Float curhue = (Float)localRandomHueVector.elementAt(curIdx);
		CKColor curColor = new CKColor(new Color(Color.HSBtoRGB(curhue.floatValue(), saturation, brightness)));

		// If we're not in the tween part of the time, just return the current color
		if (timewithinTween <= noFadingTime) return curColor;

		// Get the next hue in the vector modulo the vector length
		int nextidx = curIdx + 1;
		// Reached only when timewithinTween exceeds noFadingTime. With fadeTime 0 the hold fills
		// the whole period, so this point is never reached and the fadingTime divisor below is
		// never zero.
		if (nextidx >= localVectorLength)
			nextidx = nextidx % localVectorLength;

		// Get the next hue and convert it to a color
		Float nexthue = (Float)localRandomHueVector.elementAt(nextidx);
		// The blend below is linear per channel and truncated toward zero: red going from 200
		// toward 0 at 25% through the fade gives 150.
		CKColor nextColor = new CKColor(new Color(Color.HSBtoRGB(nexthue.floatValue(), saturation, brightness)));

		// Calculate the percentage of time we are within the fade
		float percentThroughFade = (float)(timewithinTween - noFadingTime) / (float)(fadingTime);

		// Calculate the red, green, and blue colors to use
		int curRed = curColor.red + (int)(percentThroughFade * (nextColor.red - curColor.red));
		int curGreen = curColor.green + (int)(percentThroughFade * (nextColor.green - curColor.green));
		int curBlue = curColor.blue + (int)(percentThroughFade * (nextColor.blue - curColor.blue));

		// Return the color to pass out
		return new CKColor(curRed, curGreen, curBlue);
	}

	/**
	 * Draws repeating hold and fade stripes scrolled to curms, with the effect name on top in the
	 * inverse of the start color.
	 */
	public void calcTimelineImage(Component comp, long startms, long curms, long msperpixel) {
		if (effectImage == null) return;

		int   i;
		int   curx;
		int   holdPixels, fadePixels;
		Color curColor, nextColor;

		// Calculate the # of pixels for each fade and each tween
		curColor    = startColor.getColor();
		nextColor   = startColor.getColor();
		// With speed 1000, fade 200 and 10 ms per pixel, each period is 80 hold pixels followed by
		// 20 fade pixels.
		holdPixels   = (int)((theSpeed-fadeTime) / msperpixel);
		fadePixels   = (int)(fadeTime / msperpixel);

		Graphics2D gc = effectImage.createGraphics();

		// If the fade time is greater than the tween time, then we use
		// the tween time as our fade time.  In effect, we get a continuous
		// fade between all cycles.
		if (fadeTime >= theSpeed) {
			fadePixels = (int)(theSpeed / msperpixel);
			holdPixels = 0;
		}

		// Get the tween pixels
		int tweenPixels = holdPixels + fadePixels;

		// If the tween is less than the min pixels, just fill the rect with the
		// tween color
		if (tweenPixels < minEffectFeatureSize) {
			curColor = startColor.getColor();
			gc.setPaint(curColor);
			gc.fillRect(0, 0, effectImageWidth, effectImageHeight);
			gc.setFont(new Font("dialog", Font.PLAIN, 10));
			if (fontHeight == -1)
				fontHeight = gc.getFontMetrics().getAscent();
			gc.setColor(new Color(255-startColor.red, 255-startColor.green, 255-startColor.blue));
			gc.drawString(name, 5, (effectImageHeight-fontHeight)/2 + fontHeight);
			return;
		}

		// Get the number of ticks between each start color
		long msThroughCycle = (curms - startTime);
		double startIdx     = Math.floor(msThroughCycle / theSpeed) % vectorLength;

		// Set the start color to be the actual start color if the startIdx is < 1.0.
		// Otherwise, we set the start color to be the nth-1 item, and we draw the
		// next cycle using the startIdx-th item.
		if (startIdx < 1.0)
			curColor = startColor.getColor();
		else {
			// This list is offset by one from computeColorAtTime's, where index 0 is the start
			// color, hence startIdx minus one.
			vectorIdx = (int)(startIdx - 1.0);
			curColor = getNextColor();
		}

		// Always set the next cycle color to be the startIdx item
		vectorIdx = (int)startIdx;
		nextColor = getNextColor();

		// Calculate the initial xoffset
		double msOffsetFromStart = curms - (startTime + (startIdx * theSpeed));
		double msOffsetIntoCycle = msOffsetFromStart % theSpeed;
		// A negative offset starts the first stripe left of the image, so stripe edges line up
		// with period boundaries.
		int  initxoffset = -(int)(msOffsetIntoCycle / msperpixel);

		// Fill each tween with the tween color
		for (i=initxoffset; i<effectImageWidth; i+=tweenPixels) {
			curx = i;
			// If there are hold pixels, fill them.
			if (holdPixels > 0) {
				gc.setPaint(curColor);
				gc.fillRect(curx, 0, holdPixels, effectImageHeight);
			}
			// If there are fade pixels, fill them.
			if (fadePixels > 0) {
				curx += holdPixels;        // Start the fade after the hold
				// The gradient and rectangle run to the end of the period. The rectangle spills
				// past it, but the next stripe draws over the excess.
				gc.setPaint(new GradientPaint(curx, 0.0f, curColor, (i+tweenPixels), 0.0f, nextColor));
				gc.fillRect(curx, 0, tweenPixels, effectImageHeight);
			}
			curColor  = nextColor;
			nextColor = getNextColor();
		}

		// Draw the name of the effect over the tweens
		gc.setFont(new Font("dialog", Font.PLAIN, 10));
		if (fontHeight == -1)
			fontHeight = gc.getFontMetrics().getAscent();
		gc.setColor(new Color(255-startColor.red, 255-startColor.green, 255-startColor.blue));
		gc.drawString(name, 5, (effectImageHeight-fontHeight)/2 + fontHeight);
	}

	/**
	 * Field order here must match inputState: speed, fade, start color, sync flag, seed.
	 */
	public String outputState() {
		String theState = super.outputState();

		theState = theState + " " + theSpeed;
		theState = theState + " " + fadeTime;
		theState = theState + " " + startColor.outputState();
		theState = theState + " " + ((isSynced)?"1":"0");
		theState = theState + " " + randomSeed;	//Add random seed

		return theState;
	}

	public void inputState(StreamTokenizer theStream) throws IOException {
		super.inputState(theStream);

		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing speed");
		theSpeed = (new Double(theStream.nval)).longValue();

		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing fade time");
		fadeTime = (new Double(theStream.nval)).longValue();

		// Read in the start color
		startColor.inputState(theStream);

		// Read in the sync option.
		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing sync flag");
		// Only the value 1 means synced; any other number reads as unsynced.
		isSynced = ((new Double(theStream.nval)).intValue()  == 1);

		// Read in the stored random seed.
		theStream.nextToken();
		if (theStream.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing seed");
		// StreamTokenizer holds numbers as doubles, so a seed round-trips exactly only below 2^53.
		// The reseed below reads this, isSynced and startColor, so it must follow all of them.
		randomSeed = (new Double(theStream.nval)).longValue();

		// Reseed the random number generator and rebuild the hue list
		resetRandomSeed();
	}

	public JPanel getPropPanel() {
		super.getPropPanel(); // Since this fills the panel out

		// Make sure the effect values correspond to the GUI items.
		speedInput.setValue(theSpeed);
		fadeInput.setValue(fadeTime);
		startColorPick.setColor(startColor);
		syncCheckBox.setSelected(isSynced);

		return propPanel;
	}

	public void fillPropPanel(JPanel somePanel) {
		propPanelAddItem(somePanel, "Hold time (sec)", speedInput);
		propPanelAddItem(somePanel, "Fade time (sec)", fadeInput);
		propPanelAddItem(somePanel, "Start color",    startColorPick);
		propPanelAddItem(somePanel, "Synchronize", syncCheckBox);
	}

	/**
	 * Only the two time fields arrive here. The hue list does not depend on them, so it is not
	 * rebuilt.
	 */
	public void processInputChanged(Document theSource) {
		if (theSource == speedInput.getDocument()) {
			// A speed of 0, as while "0.5" is typed, is not taken: it divides the show time.
			if (speedInput.getValue() > 0)
				theSpeed = speedInput.getValue();
			if (ourShow != null)
				ourShow.redrawTimeline();
		} else if (theSource == fadeInput.getDocument()) {
			fadeTime = fadeInput.getValue();
			if (ourShow != null)
			    ourShow.redrawTimeline();
		}
	}
}
