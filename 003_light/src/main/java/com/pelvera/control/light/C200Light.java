/*
 * Builds a Light subclass for one fixture type. Every constructor passes its two fixed icon paths
 * to the superclass and then calls SetUpLight, which sets the type constant, three red, green and
 * blue channel attributes, base name, C-Series folder and order number 2. The constructors differ
 * only in which of name, DMX channel, universe and LightSpeed controller the caller supplies; the
 * rest fall back to zero or "C200". paintComponent can overlay a filled circle on top of whatever
 * the superclass paints.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class C200Light extends Light {
	private static final String iconFileName = "Icons/C200.gif";
	private static final String hlIconFileName = "Icons/C200_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "C200";
	private static final String DefaultFolderName = "C-Series";
	private static final int OrderNumber = 2;
	private static final int lightType = Light.C200;
	private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};
		
	public C200Light() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
		SetUpLight();

	}

    public C200Light(String lightName, int dmxChannel, int universe,
                     LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200Light(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public C200Light(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

    /**
     * Runs after super(...) in each constructor, so these values overwrite any the superclass set
     * for the same properties.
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
			int circleDiameter = 24;
			// Centres the 24-pixel circle one pixel left of the middle: for a 50-pixel-wide
			// component, 25 - 12 - 1 = 12.
			int circleX = componentWidth/2 - circleDiameter/2 - 1;
			int circleY = 12;

			g.setColor(simulationColor);
			g.fillOval(circleX, circleY, circleDiameter, circleDiameter);

		}
	}


}
