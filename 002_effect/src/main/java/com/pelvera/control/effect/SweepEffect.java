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

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class for a color sweep pattern - one color appears to sweep into another one
 *
 */
public class SweepEffect extends Effect {
	/**
	 * Image hash range for sweeps, separate from the strobe's 0x07000000.
	 */
	private static final int hashBase = 0x10000000;

	//====  stored effect parameters:
	protected CKColor baseColor;
	protected CKColor sweepColor;
	protected boolean isReverse = false;


	//====  prop panel controls:
	protected ColorInput baseColorPick;
	protected ColorInput sweepColorPick;
	protected JCheckBox revCheckBox;


	// ====  internal state
	private int fontHeight = -1;



	/**
	 * Default Constructor
	 */
	public SweepEffect( ) {
		super();

		// initial color pickers
		baseColorPick = new ColorInput(new CKColor(0,0,0), true, false, LightSpeed.theApp);
		// The pickers start with their own CKColor objects, not baseColor and sweepColor.
		sweepColorPick = new ColorInput(new CKColor(255,255,255), true, false, LightSpeed.theApp);

		revCheckBox = new JCheckBox();
		revCheckBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The flag changes as soon as the box is toggled, and the timeline is redrawn only
				// while attached to a show.
				isReverse = revCheckBox.isSelected();
				if (ourShow != null)
					ourShow.redrawTimeline();
			}
		});

		// name and icon file
		name = "Color Sweep";
		iconFile = "Icons/Sweep.gif";
		setOrderNumber(9);

		// init the color pickers
		baseColor = new CKColor(0,0,0);
		sweepColor = new CKColor(255,255,255);
		baseColorPick.addChangeListener(colorChangeListener);
		sweepColorPick.addChangeListener(colorChangeListener);

		// initilize state
		fontHeight = -1;
	} // SweepEffect()



	/**
	 *  sweep images are never reported as equal to another effect's image
	 */
	public boolean imageEquals(Object ef) {
// Returns false for every argument, including this effect itself, so no two sweeps count as
// showing the same image.
return false;
	} // imageEquals()



	/**
	 *  make a hash code based on duration and colors, which will make each hash value
	 *  unique to these values.
	 */
	public int imageHashCode() {
		return hashBase + (int)duration + baseColor.hashCode() + sweepColor.hashCode();
	}


	/**
	 * return a tool-tip style string for our effect
	 */
	public String getToolTipString() {
		// B is the base color and S is the sweep color.
		String baseR = Integer.toString(getStartColor().getRed());
		String baseG = Integer.toString(getStartColor().getGreen());
		String baseB = Integer.toString(getStartColor().getBlue());
		String sweepR = Integer.toString(getEndColor().getRed());
		String sweepG = Integer.toString(getEndColor().getGreen());
		String sweepB = Integer.toString(getEndColor().getBlue());
		return getName() + " B(" + baseR + "," +
																	baseG + "," +
																	baseB + ")" +
																	" S(" +
																	sweepR + "," +
																	sweepG + "," +
																	sweepB + ")";
	}



	/**
	 * get our start color
	 */
	public Color getStartColor() { return baseColor.getColor(); }



	/**
	 * get our end color
	 */
	public Color getEndColor() { return sweepColor.getColor(); }



	/**
	 *  copy the effect parameters from a given effect
	 */
	public void copyEffectParams(Effect ef) {
		// copy the base effect data
		super.copyEffectParams(ef);

		// copy our specific data
		baseColor = new CKColor(((SweepEffect)ef).baseColor);
		sweepColor = new CKColor(((SweepEffect)ef).sweepColor);
		// Colors get new CKColor instances; ef must be a SweepEffect or the casts throw.
		isReverse = ((SweepEffect)ef).isReverse;
	} // copyEffectParams()



	//--------DRAWING METHODS

	/**
	 * Compute the colors for the time supplied and add to the given DMXFrame instance.
	 */
	public void computeDMX(long t, int[] addrVect, DMXFrame frame) throws Exception
	{
		// Active only in [startTime, startTime+duration), so pct stays below 1.
		if ( t < startTime || t >= startTime+duration )
			return;

		int[] tempVect = new int[addrVect.length];		// temp array of the given addressVector
		int[] curVect = null;									// pointer to addrVect or tempVect for processing
		float offset;												// fractional part of transition point
		int offsetIx;												// integer index of transition between base and sweep colors
		int i;

		// When reversed, the sweep starts at the last address and moves toward the first.
		if ( isReverse ) {
			// reverse the reference vector
			for ( i=0; i<addrVect.length; i++ )
				tempVect[i] = addrVect[addrVect.length-1-i];
			curVect = tempVect;
		} else {
			curVect = addrVect;
		}

		// compute the fractional amount of the sweep
		float pct = (float)(t - startTime) / (float)duration;
		// Example: 10 addresses, duration 2000, 500 ms in: pct 0.25 gives 2.5, so addresses 0 and
		// 1 take the sweep color, address 2 is blended and addresses 3 to 9 stay base.
		offsetIx = (int)( (float)addrVect.length * pct );

		// assemble the color into an RGB data array
		int[] theData = new int[frame.getSize()];			// array to hold RGB color data
		// Per-channel noColor weights, so the crossover address can carry a fractional value.
		double[] nocolor = new double[frame.getSize()];		// no-color array

		// set sweep color
		Color sc = sweepColor.getColor();
		double nocol = 0.0;
		if (sweepColor.noColor)
			nocol = 1.0;
		for (i = 0; i < offsetIx; i++) {
			theData[curVect[i] + 0] = sc.getRed();
			theData[curVect[i] + 1] = sc.getGreen();
			theData[curVect[i] + 2] = sc.getBlue();
			nocolor[curVect[i] + 0] = nocol;
			nocolor[curVect[i] + 1] = nocol;
			nocolor[curVect[i] + 2] = nocol;
		}

		// set crossover color between sweep and base
		float after = (float)addrVect.length * pct - offsetIx;
		// Linear blend from base toward sweep; in the example above, after 0.5 gives the midpoint
		// of the two colors.
		int cR = (int)(baseColor.red * (1.0 - after) + sweepColor.red * after);
		int cG = (int)(baseColor.green * (1.0 - after) + sweepColor.green * after);
		int cB = (int)(baseColor.blue * (1.0 - after) + sweepColor.blue * after);
		double cN = 0.0f;
		double cN_0 = 0.0f;
		double cN_1 = 0.0f;
		if (baseColor.noColor)
			cN_0 = 1.0;
		if (sweepColor.noColor)
			cN_1 = 1.0;
		// The noColor flag is blended with the same weight as the RGB values.
		cN = (cN_0 * (1.0 - after) + cN_1 * after);
		// Guards the crossover write when offsetIx reaches the end of the vector.
		if (offsetIx < curVect.length)
		{
			theData[curVect[offsetIx] + 0] = cR;
			theData[curVect[offsetIx] + 1] = cG;
			theData[curVect[offsetIx] + 2] = cB;
			nocolor[curVect[offsetIx] + 0] = cN;
			nocolor[curVect[offsetIx] + 1] = cN;
			nocolor[curVect[offsetIx] + 2] = cN;
		}

		// set base color after sweep
		Color bc = baseColor.getColor();
		double bcnocol = 0.0;
		if (baseColor.noColor)
			bcnocol = 1.0;
		// Starts after the crossover address, so base color never overwrites the blend.
		for (i = offsetIx+1; i < curVect.length; i++) {
			theData[curVect[i] + 0] = bc.getRed();
			theData[curVect[i] + 1] = bc.getGreen();
			theData[curVect[i] + 2] = bc.getBlue();
			nocolor[curVect[i] + 0] = bcnocol;
			nocolor[curVect[i] + 1] = bcnocol;
			nocolor[curVect[i] + 2] = bcnocol;
		}

		// curVect holds the same addresses as addrVect, possibly in reverse order.
		frame.addEffectData(t, theData, curVect, priority, nocolor);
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
			// draw this effect into our image each time
			Graphics2D g2bb = effectImage.createGraphics();

			// fill the image with a vertical gradient from sweep color to base color
			Color bc = baseColor.getColor();
			Color sc = sweepColor.getColor();
			// Vertical gradient with sweep color at the top and base color at the bottom.
			GradientPaint gp = new GradientPaint(0f, 0f, sc, 0f, effectImageHeight, bc);
			g2bb.setPaint(gp);
			g2bb.fillRect(0, 0, effectImageWidth, effectImageHeight);

			// draw the effect name on the image in the complement of the sweep color:
			g2bb.setFont(new Font("dialog", Font.PLAIN, 10));
			if (fontHeight == -1)
				fontHeight = g2bb.getFontMetrics().getAscent();
			// Each RGB component is inverted so the name contrasts with the sweep color at the
			// top.
			g2bb.setColor(new Color(255 - sweepColor.red, 255 - sweepColor.green, 255 - sweepColor.blue));
			g2bb.drawString(name, 5, (effectImageHeight - fontHeight)/2 + fontHeight);
		}
	} // calcTimelineImage()


	//--------DATA FILE I/O


	/**
	 * Return a string representing the current state of our effect for storing in a show file.
	 */
	public String outputState() {
		String rs = super.outputState();
		rs = rs + " " + baseColor.outputState();
		rs = rs + " " + sweepColor.outputState();
		// Reverse is stored as 1 or 0 after the two colors.
		rs = rs + " " + (isReverse ? "1" : "0");
		return rs;
	} // outputState()



	/**
	 * Read the state of this object from the given stream tokenizer.
	 */
	public void inputState(StreamTokenizer st) throws IOException {
		super.inputState(st);		// read the base effect params

		// read effect specific params
		baseColor.inputState(st);
		sweepColor.inputState(st);
		st.nextToken();
		if (st.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing reverse flag");
		// Only a value that truncates to exactly 1 reads as reversed; any other number reads as
		// not reversed.
		isReverse = (new Double(st.nval).intValue() == 1) ? true : false;
	} // inputState()




	//--------PROPERTIES PANEL


	/**
	 * get the property panel which is specific to this Effect
	 */
	public JPanel getPropPanel() {
		// first get the base panel
		super.getPropPanel();

		// then set the color pickers and the reverse flag
		baseColorPick.setColor(baseColor);
		sweepColorPick.setColor(sweepColor);
		revCheckBox.setSelected(isReverse);

		return propPanel;
	} // getPropPanel()



	/**
	 * Fill in the property panel
	 */
	public void fillPropPanel(JPanel pp) {
		// add the input fields to the panel
		propPanelAddItem(pp, "Reverse Direction", revCheckBox);
		// Panel rows appear in this order.
		propPanelAddItem(pp, "Sweep Color", sweepColorPick);
		propPanelAddItem(pp, "Base Color", baseColorPick);

	} // fillPropPanel()





} // class SweepEffect
