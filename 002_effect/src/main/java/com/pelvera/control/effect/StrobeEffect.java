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

import javax.swing.JPanel;
import javax.swing.text.Document;

/**
 * Strobe effect for LightSpeed applications
 *
 */
public class StrobeEffect extends Effect {
	/**
	 * Added to every image hash so that strobe hashes fall in a different range from sweep hashes
	 * (0x10000000) for similar parameters.
	 */
	private static final int hashBase = 0x07000000;

	//====  stored effect parameters:
	protected long theSpeed;     // full cycle time in ms
	protected long onTime;       // in ms
	/**
	 * Measured from the start of each cycle; computeDMX does not wrap it, so an offset at or
	 * beyond theSpeed leaves the whole cycle off.
	 */
	protected long offsetTime;   // start of on time in a cycle - in ms
	protected CKColor onColor;
	protected CKColor offColor;


	//====  prop panel controls:
	protected TimeInput speedInput;
	protected TimeInput onTimeInput;
	protected TimeInput offsetTimeInput;
	protected ColorInput onColorPick;
	protected ColorInput offColorPick;


	// ====  internal state
	private int fontHeight = -1;
	protected CKColor currColor;       // color to show right now



	/**
	 * Default Constructor
	 */
	public StrobeEffect( ) {
		super();

		theSpeed = 1000;
		onTime = 100;
		offsetTime = 0;
		speedInput = new TimeInput(theSpeed, 5, 0, Long.MAX_VALUE, 50);
		onTimeInput = new TimeInput(onTime, 5);
		offsetTimeInput = new TimeInput(offsetTime, 5);

		offColor = new CKColor(0,0,0);
		onColor = new CKColor(255,255,255);
		offColorPick = new ColorInput(offColor, true, false, LightSpeed.theApp);
		onColorPick = new ColorInput(onColor, true, false, LightSpeed.theApp);
		// Starts as the same object as offColor, so the effect shows off until computeDMX runs.
		currColor = offColor;

		// name and icon file
		name = "Strobe";
		iconFile = "Icons/Strobe.gif";
		setOrderNumber(5);

		// listen for input changes
		speedInput.getDocument().addDocumentListener(inputUpdateListener);
		onTimeInput.getDocument().addDocumentListener(inputUpdateListener);
		offsetTimeInput.getDocument().addDocumentListener(inputUpdateListener);
		offColorPick.addChangeListener(colorChangeListener);
		onColorPick.addChangeListener(colorChangeListener);

		// initilize state
		fontHeight = -1;
	} // StrobeEffect()



	/**
	 *  do the parameters represented by a given effect equal our contained parameters?
	 */
	public boolean imageEquals(Object ef) {
		// A non-strobe effect never matches.
		if ( !(ef instanceof StrobeEffect) )
			return false;

		StrobeEffect se = (StrobeEffect)ef;

		// compare the values of the standard effect parameters
		if ( duration != se.duration )
			return false;
		if ( theSpeed != se.theSpeed )
			return false;
		if ( onTime != se.onTime )
			return false;
		if ( offsetTime != se.offsetTime )
			return false;
		// compare colors
		if ( !onColor.equals(se.onColor) )
			return false;
		if ( !offColor.equals(se.offColor) )
			return false;

		return true;
	} // imageEquals()



	/**
	 *  make a hash code based on duration, timing and color params, which will make each hash value
	 *  unique to these values.
	 */
	public int imageHashCode() {
		// Uses only fields that imageEquals compares, so equal images give equal hashes; keep it
		// that way when adding fields. The int casts truncate and the products may wrap. Example:
		// duration 5000, speed 1000, on 100 gives 0x07000000 + 5000 + 1234000 + 234500 plus the
		// color hashes.
		return hashBase + (int)duration + (int)theSpeed*1234 + (int)onTime*2345 +
							onColor.hashCode() + offColor.hashCode();
	}


	/**
	 * return a tool-tip style string for our effect
	 */
	public String getToolTipString() {
		// F is the on color and B is the off color.
		String startR = Integer.toString(getStartColor().getRed());
		String startG = Integer.toString(getStartColor().getGreen());
		String startB = Integer.toString(getStartColor().getBlue());
		String endR = Integer.toString(getEndColor().getRed());
		String endG = Integer.toString(getEndColor().getGreen());
		String endB = Integer.toString(getEndColor().getBlue());
		return getName() + " F(" + startR + "," +
																	startG + "," +
																	startB + ")" +
																	" B(" +
																	endR + "," +
																	endG + "," +
																	endB + ")";
	}


	/**
	 * get our start color
	 */
	public Color getStartColor() { return onColor.getColor(); }


	/**
	 * get our end color
	 */
	public Color getEndColor() { return offColor.getColor(); }


	/**
	 *  copy the effect parameters from a given effect
	 */
	public void copyEffectParams(Effect ef) {
		// copy the base effect data
		super.copyEffectParams(ef);

		// copy our specific data
		theSpeed = ((StrobeEffect)ef).theSpeed;
		onTime = ((StrobeEffect)ef).onTime;
		offsetTime = ((StrobeEffect)ef).offsetTime;
		// New CKColor instances, so this effect does not hold the same color objects as ef. ef
		// must be a StrobeEffect or the casts throw.
		offColor = new CKColor(((StrobeEffect)ef).offColor);
		onColor = new CKColor(((StrobeEffect)ef).onColor);
	} // copyEffectParams()



	//--------DRAWING METHODS

	/**
	 * Compute the colors for the time supplied and add to the given DMXFrame instance.
	 */
	public void computeDMX(long t, int[] addrVect, DMXFrame frame) throws Exception {

		// Active only in [startTime, startTime+duration). The cycle position below is a long
		// modulo, so theSpeed of 0 throws ArithmeticException. Example: start 0, speed 1000,
		// offset 200, on 100: t=1250 is on, t=1350 is off.
		if ( t < startTime || t >= startTime+duration )
			return;

		// compute time within a cycle of the strobe
		double theTime = (t - startTime) % theSpeed;

		// determine if we're in the "on" time of the strobe:
		if (theTime < offsetTime)
			currColor = offColor;
		else if (theTime < offsetTime + onTime)
			currColor = onColor;
		else
			currColor = offColor;

		// assemble the color into an RGB data array
		int[] data = new int[frame.getSize()];		// array to hold RGB color data

		// set main effect color of data
		double nocol = 0.0;
		// The frame receives 1.0 when the current color is flagged noColor.
		if (currColor.noColor)
			nocol = 1.0;
		Color rgb = currColor.getColor();
		for (int i = 0; i < addrVect.length; i++) {
			// Each address is the first of three consecutive channels R, G, B, so every
			// addrVect[i]+2 must be below frame.getSize().
			data[addrVect[i] + 0] = rgb.getRed();
			data[addrVect[i] + 1] = rgb.getGreen();
			data[addrVect[i] + 2] = rgb.getBlue();
		}

		frame.addEffectData(t, data, addrVect, priority, nocol);
	} // computeDMX()




	/**
	 * Calculate and store an image of our effect into our effectImage to be drawn
	 *   into the timeline as a pattern of colors.
	 *
	 * @param c - component of the timeline panel
	 * @param viewTime = 0 - fixture time at first pixel of displayed timeline strip
	 * @param viewWidth = width of displayed timeline strip in pixels
	 * @param viewScale = scale of the timeline display in milliseconds per pixel
	 */
	public void calcTimelineImage(Component c, long viewTime, long viewWidth, long viewScale) {
		// draw our on-board image
		if (effectImage != null) {
			// compute the image of our on/off pattern, but need to offset it properly:
			BufferedImage patternImage = createTextureImage(viewTime, viewWidth, viewScale);
			long patternSizeInTime = patternImage.getWidth() * viewScale;
			// Whole pattern repeats between the effect start and the view start. Example: 10 ms
			// per pixel and a 100 pixel pattern give 1000 ms; start 500 and view 3200 give 2
			// repeats, so patternViewTime is 2500 and offset is -70.
			double baseOffset = Math.floor((viewTime - startTime) / patternSizeInTime);
			long patternViewTime = startTime + (long)(baseOffset * patternSizeInTime);
			// Negative shift moves the texture anchor left so that cycles line up with startTime
			// rather than with the left edge of the view.
			int offset = -(int)((viewTime - patternViewTime)/viewScale);
			TexturePaint tp = new TexturePaint(patternImage, new Rectangle(offset, 0, patternImage.getWidth(), patternImage.getHeight()));
			Graphics2D g2 = (Graphics2D)effectImage.getGraphics();
			g2.setPaint(tp);
			g2.fillRect(0, 0, effectImageWidth, effectImageHeight);
			g2.setFont(new Font("dialog", Font.PLAIN, 10));
			// The ascent is measured once and reused on later redraws.
			if (fontHeight == -1) {
				fontHeight = g2.getFontMetrics().getAscent();
			}
			g2.setColor(Color.red);
			// Places the baseline so the text ascent is vertically centred in the image.
			g2.drawString(name, 5, (effectImageHeight - fontHeight)/2 + fontHeight);
		}
	} // calcTimelineImage()



	/**
	 * create an image for the on/off pattern of our effect
	 */
	private BufferedImage createTextureImage(long viewTime, long viewWidth, long viewScale) {
		BufferedImage theImage;

		// round given values to whole number in timeline image
		long speed = theSpeed / viewScale;			// cycle length
		long width = 2 * ((viewWidth - viewTime) / viewScale);
		long oTime = onTime / viewScale;			// time on color is on
		long oOffset = offsetTime / viewScale;		// start of on time in cycle

		// A cycle narrower than minEffectFeatureSize pixels is drawn as a plain 50 pixel off-color
		// tile.
		if (speed < minEffectFeatureSize) {
			// the whole thing is just off color if the speed is too small:
			theImage = new BufferedImage(50, effectImageHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2b = (Graphics2D)theImage.getGraphics();
			g2b.setColor(offColor.getColor());
			g2b.fillRect(0, 0, 50, effectImageHeight);

		} else {
			// make a texture image of one cycle
			int imageWidth = (int)((speed > width) ? width : speed);		// size of cycle in pixels
			// Wraps the offset back into one cycle of pixels.
			if ( oOffset >= speed)
				oOffset = oOffset % speed;			// start of on time offset in cycle (in pixels)
			// Keeps the on stripe to at most one cycle.
			if ( oTime > speed )
				oTime = speed;
			// BufferedImage rejects a width of 0 or less, so this falls back to 10 pixels.
			if ( imageWidth <= 0 )					// make sure width of image is OK:
				imageWidth = 10;

			theImage = new BufferedImage(imageWidth, effectImageHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2b = (Graphics2D)theImage.getGraphics();

			// fill with off color
			g2b.setColor(offColor.getColor());
			g2b.fillRect(0, 0, imageWidth, effectImageHeight);

			// set on times:
			g2b.setColor(onColor.getColor());
			// The on stripe is drawn over the off fill; any part past the image edge is clipped.
			g2b.fillRect((int)oOffset, 0, (int)oTime, effectImageHeight);
		}

		return theImage;
	} // createTextureImage()




	//--------DATA FILE I/O


	/**
	 * Return a string representing the current state of our effect for storing in a show file.
	 */
	public String outputState() {
		// Field order here must match inputState: speed, on time, offset, off color, on color.
		String rs = super.outputState();
		rs = rs + " " + theSpeed;
		rs = rs + " " + onTime;
		rs = rs + " " + offsetTime;
		rs = rs + " " + offColor.outputState();
		rs = rs + " " + onColor.outputState();
		return rs;
	} // outputState()



	/**
	 * Read the state of this object from the given stream tokenizer.
	 */
	public void inputState(StreamTokenizer st) throws IOException {
		super.inputState(st);		// read the base effect params

		// read effect specific params
		st.nextToken();
		// StreamTokenizer gives numbers as double; they are truncated to whole milliseconds.
		if (st.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing speed");
		theSpeed = new Double(st.nval).longValue();
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing on time");
		onTime = new Double(st.nval).longValue();
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing offset time");
		offsetTime = new Double(st.nval).longValue();

		// Off color is read before on color, the same order outputState writes them.
		offColor.inputState(st);
		onColor.inputState(st);
	} // inputState()




	//--------PROPERTIES PANEL


	/**
	 * get the property panel which is specific to this Effect
	 */
	public JPanel getPropPanel() {
		// first get the base panel
		super.getPropPanel();

		// then set our input values and color pickers
		speedInput.setValue(theSpeed);
		onTimeInput.setValue(onTime);
		offsetTimeInput.setValue(offsetTime);
		onColorPick.setColor(onColor);
		offColorPick.setColor(offColor);

		// propPanel is built by super.getPropPanel().
		return propPanel;
	} // getPropPanel()



	/**
	 * Fill in our unique property panel
	 */
	public void fillPropPanel(JPanel pp) {
		// put the panel together
		propPanelAddItem(pp, "Cycle time (sec)", speedInput);
		propPanelAddItem(pp, "On time (sec)", onTimeInput);
		propPanelAddItem(pp, "Offset (sec)", offsetTimeInput);
		propPanelAddItem(pp, "On color", onColorPick);
		propPanelAddItem(pp, "Off color", offColorPick);
	} // fillPropPanel()




	//--------USER INPUT


	/**
	 * process an input change to a form field
	 */
	public void processInputChanged(Document doc) {
		// The changed field is identified by document identity. Color changes arrive through
		// colorChangeListener instead.
		if ( doc == speedInput.getDocument() ) {
			// A speed of 0, as while "0.5" is typed, is not taken: it divides the show time.
			if ( speedInput.getValue() > 0 )
				theSpeed = speedInput.getValue();
			if (ourShow != null)
				ourShow.redrawTimeline();
		} else if ( doc == onTimeInput.getDocument() ) {
			onTime = onTimeInput.getValue();
			if (ourShow != null)
				ourShow.redrawTimeline();
		} else if ( doc == offsetTimeInput.getDocument() ) {
			offsetTime = offsetTimeInput.getValue();
			if (ourShow != null)
				ourShow.redrawTimeline();
		}
	} // processInputChanged()


} // class StrobeEffect
