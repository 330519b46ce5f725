/*
 * Provides a Light subclass that passes fixed icon paths to the superclass in every constructor
 * and then calls SetUpLight. That method stores the type constant, three red, green and blue
 * channel attributes, base name "C200W", C-Series folder and order number 5. Missing constructor
 * arguments become universe 0, DMX channel 0 or the default name. When displaySimulationColor is
 * set, paintComponent fills a 20-pixel circle in simulationColor after the superclass has painted.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;


public class C200WLight extends Light {
	private static final String iconFileName = "Icons/C200W.gif";
	private static final String hlIconFileName = "Icons/C200W_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C200W";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 5;
	private static final int lightType = Light.C200W;
	private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};

    public C200WLight() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

	public C200WLight(String lightName, int dmxChannel, int universe,
                      LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200WLight(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200WLight(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * setBaseName receives the class default even in constructors where a caller-supplied
     * lightName went to super.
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
			int circleDiameter = 20;
			// Uses an offset of two pixels, not one: width 50 gives 25 - 10 - 2 = 13.
			int circleX = componentWidth/2 - circleDiameter/2 - 2;
			int circleY = 8;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
