/*
 * Creates a Light subclass placed in the "bColor Series" folder with order number 6. Every
 * constructor gives the superclass the two fixed icon paths and then calls SetUpLight. That method
 * adds the type constant, three red, green and blue channel attributes and the "CSplash" base name
 * and folder. Name, DMX channel, universe and controller come from the caller where a constructor
 * accepts them, otherwise from the defaults. paintComponent draws a 22-pixel circle over the
 * superclass painting when simulation colour display is on.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class CSplashLight extends Light {
	private static final String iconFileName = "Icons/Csplash.gif";
	private static final String hlIconFileName = "Icons/Csplash_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "CSplash";
	private static final String DefaultFolderName = "bColor Series";
	private static final int OrderNumber = 6;
	private static final int lightType = Light.CSPLASH;
	private static final int numChn = 3;
    private static final String[] atts = {"red", "green", "blue"};

    public CSplashLight() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

	public CSplashLight(String lightName, int dmxChannel, int universe,
                        LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public CSplashLight(String lightName, int dmxChannel, LightSpeed lightController) {
		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public CSplashLight(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * Overwrites type, channel count, attributes, base name, folder and order after super(...) has
     * run.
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
			int circleDiameter = 22;
			// For a 50-pixel-wide component, 25 - 11 - 1 = 13; the top edge sits at y 7.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 7;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
