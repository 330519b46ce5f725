/*
 * Models one fixture type as a Light subclass. Fixed icon paths go to the superclass, then
 * SetUpLight sets the type constant, three red, green and blue channel attributes, base name
 * "C75", C-Series folder and order number 0. Of the four constructors, only the fullest takes
 * every value from the caller; the others default the universe, or also the name and DMX channel,
 * to "C75" and 0. paintComponent overlays an 18-pixel circle after the superclass paints.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class C75Light extends Light {
	private static final String iconFileName = "Icons/C75.gif";
	private static final String hlIconFileName = "Icons/C75_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C75";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 0;
	private static final int lightType = Light.C75;
    private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};


	/**
	 * The only constructor that calls the superclass without a LightSpeed controller.
	 */
	public C75Light() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

	public C75Light(String lightName, int dmxChannel, int universe,
                    LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C75Light(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C75Light(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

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
			int circleDiameter = 18;
			// For width 40: 20 - 9 - 1 = 10, so the circle spans x 10 to 28 and y 8 to 26.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 8;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
