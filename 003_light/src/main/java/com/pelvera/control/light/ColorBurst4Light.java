/*
 * Builds a Light subclass in the "bColor Series" folder with order number 9. Its type is set from
 * the literal 2, not from a named Light constant. Each constructor sends fixed icon paths and
 * caller or default name, DMX channel, universe and controller to the superclass. It then calls
 * SetUpLight for the three red, green and blue channel attributes and naming fields. When the
 * inherited flag is set, paintComponent fills a 15-pixel circle in simulationColor after the
 * superclass paints.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class ColorBurst4Light extends Light {
	private static final String iconFileName = "Icons/ColorBurst4.gif";
	private static final String hlIconFileName = "Icons/ColorBurst4_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "ColorBurst 4";
	private static final String DefaultFolderName = "bColor Series";
	private static final int OrderNumber = 9;
	private static final int lightType = 2;
	private static final int numChn = 3;
    private static final String[] atts = {"red", "green", "blue"};

    public ColorBurst4Light() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	
	}

	public ColorBurst4Light(String lightName, int dmxChannel, int universe,
                            LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public ColorBurst4Light(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
        SetUpLight();
	}

	public ColorBurst4Light(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * Called once per constructor, after super(...), so these settings override the superclass
     * values.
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
			int circleDiameter = 15;
			// Integer division gives 15/2 = 7. For width 40, 20 - 7 - 2 = 11, so the circle covers
			// x 11 to 26.
			int circleX = componentWidth/2 - circleDiameter/2 - 2;
			int circleY = 7;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
