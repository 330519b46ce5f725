/*
 * Defines a Light subclass whose constructors forward a name, DMX channel, universe, two fixed
 * icon paths and optionally a LightSpeed controller to the superclass. They then call SetUpLight
 * to set the type constant, three red, green and blue channel attributes, base name "C30",
 * C-Series folder and order number 0. paintComponent paints the superclass first. It then draws a
 * small circle in simulationColor whenever the inherited displaySimulationColor flag allows it.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;


public class C30Light extends Light {
	private static final String iconFileName = "Icons/C30.gif";
	private static final String hlIconFileName = "Icons/C30_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C30";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 0;
	private static final int lightType = Light.C30;
	private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};		

    public C30Light() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();
	}

    public C30Light(String lightName, int dmxChannel, int universe,
                    LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

    public C30Light(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();	
	}

    public C30Light(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * Must run after the superclass constructor, since it relies on the superclass setters.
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
			// Integer division makes 15/2 equal 7. For width 40 this gives 20 - 7 - 1 = 12, so the
			// circle covers x 12 to 27.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 9;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);
		}
	}

}
