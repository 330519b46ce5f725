/*
 * Describes a Light subclass in the "bColor Series" folder with order number 8 and type
 * Light.LINEAR. The constructors pass two fixed icon paths and caller or default identity values
 * to the superclass, then SetUpLight sets the three red, green and blue channel attributes, base
 * name and folder. paintComponent paints the superclass first. While displaySimulationColor is
 * true, it adds a trapezoid in simulationColor that is wider and taller than the one in
 * ColorBlast6Light.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class ColorBlastLight extends Light {
	private static final String iconFileName = "Icons/CB12.gif";
	private static final String hlIconFileName = "Icons/CB12_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "ColorBlast 12";
	private static final String DefaultFolderName = "bColor Series";
	private static final int OrderNumber = 8;
	private static final int lightType = Light.LINEAR;
    private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};

	public ColorBlastLight() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
        SetUpLight();
	}

	public ColorBlastLight(String lightName, int dmxChannel, int universe,
                           LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public ColorBlastLight(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public ColorBlastLight(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * Relies on the superclass being fully constructed, which the super(...) call before it
     * guarantees.
     */
    private void SetUpLight() {
        this.setTypeOfLight(lightType);
		this.setNumberOfChannels(numChn);
		this.setChnAttributes(atts);
		this.setBaseName(DefaultBaseName);
		this.setFolderName(DefaultFolderName);
		this.setOrderNumber(OrderNumber);	
    }

	public void paintComponent(Graphics g) {
		super.paintComponent(g);


		if(displaySimulationColor) {
			int componentWidth = this.getWidth();
			// The centre is one pixel left of the middle: width 60 gives x = 29.
			int x = componentWidth/2 - 1;
			int y = 5;
			int dy = 9;
			int hdx1 = 14;
			int hdx2 = 17;

			int xPoints[] = new int[4];
			int yPoints[] = new int[4];
			
			// With x = 29 the corners are (15,5), (43,5), (46,14) and (12,14). The top edge is 28
			// pixels wide, the bottom 34, and the shape is 9 pixels tall.
			xPoints[0] = x - hdx1;
			yPoints[0] = y;

			xPoints[1] = x + hdx1;
			yPoints[1] = y;

			xPoints[2] = x + hdx2;
			yPoints[2] = y + dy;

			xPoints[3] = x - hdx2;
			yPoints[3] = y + dy;

			g.setColor(simulationColor);
			g.fillPolygon(xPoints, yPoints, 4);

		}
	}


}
