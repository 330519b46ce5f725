/*
 * Configures a Light subclass. Each constructor hands its two fixed icon paths to the superclass,
 * then SetUpLight records the type constant, three red, green and blue channel attributes, base
 * name "C200S", C-Series folder and order number 3. Any of name, DMX channel, universe or
 * controller that the caller leaves out becomes zero or the default name. paintComponent lets the
 * superclass paint first, then draws a circle in the inherited simulationColor while the inherited
 * displaySimulationColor flag is true.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;


public class C200SLight extends Light {
	private static final String iconFileName = "Icons/C200Sec.gif";
	private static final String hlIconFileName = "Icons/C200Sec_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C200S";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 3;
	private static final int lightType = Light.C200S;
	private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};

	/**
	 * Uses the five-argument superclass constructor, so no LightSpeed controller is passed.
	 */
	public C200SLight() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

    public C200SLight(String lightName, int dmxChannel, int universe,
                      LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200SLight(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200SLight(LightSpeed lightController) {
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
			int circleDiameter = 24;
			// Horizontal position follows the current width on each repaint: for width 40, 20 - 12
			// - 1 = 7.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 12;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
