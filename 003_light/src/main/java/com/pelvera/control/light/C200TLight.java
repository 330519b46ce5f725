/*
 * Sets up a Light subclass with fixed icon paths passed to the superclass. SetUpLight then applies
 * the type constant, three red, green and blue channel attributes, base name "C200T", C-Series
 * folder and order number 4. The four constructors vary only in which of name, DMX channel,
 * universe and LightSpeed controller come from the caller instead of the zero or name defaults.
 * paintComponent adds a 22-pixel circle set lower than in the other circle-drawing classes here.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;


public class C200TLight extends Light {
	private static final String iconFileName = "Icons/C200track.gif";
	private static final String hlIconFileName = "Icons/C200track_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C200T";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 4;
	private static final int lightType = Light.C200T;
    private static final int numChn = 3;
    private static final String[] atts = {"red", "green", "blue"};

    public C200TLight() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

    public C200TLight(String lightName, int dmxChannel, int universe,
                      LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

    /**
     * Universe falls back to DefaultUniv (0); only the name, channel and controller come from the
     * caller.
     */
    public C200TLight(String lightName, int dmxChannel, LightSpeed lightController) {
		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200TLight(LightSpeed lightController) {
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
			int circleDiameter = 22;
			// For a 50-pixel-wide component, 25 - 11 - 1 = 13; the circle spans 13 to 35 across
			// and 26 to 48 down.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 26;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
