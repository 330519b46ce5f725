/*
 * Sets up a Light subclass in the "bColor Series" folder with order number 7 and type
 * Light.HALFBLAST. Each constructor forwards fixed icon paths plus caller or default name, DMX
 * channel, universe and controller to the superclass. It then calls SetUpLight for the three red,
 * green and blue channel attributes and the naming fields. Unlike the circle-drawing classes,
 * paintComponent fills a four-point trapezoid in simulationColor. The trapezoid is narrow at the
 * top and wider at the bottom.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class ColorBlast6Light extends Light {
	private static final String iconFileName = "Icons/CB6.gif";
	private static final String hlIconFileName = "Icons/CB6_hl.gif";
	private static final int DefaultUniv = 0;
	private static final int DefaultDMX = 0;
	private static final String DefaultBaseName = "ColorBlast 6";
	private static final String DefaultFolderName = "bColor Series";
	private static final int OrderNumber = 7;
	private static final int lightType = Light.HALFBLAST;
	private static final int numChn = 3;
	private static final String[] atts = {"red", "green", "blue"};

	public ColorBlast6Light() {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName,
				hlIconFileName);
        SetUpLight();
	}

	public ColorBlast6Light(String lightName, int dmxChannel, int universe,
                            LightSpeed lightController) {

		super(lightName, dmxChannel, universe, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public ColorBlast6Light(String lightName, int dmxChannel, LightSpeed lightController) {

		super(lightName, dmxChannel, DefaultUniv, iconFileName, hlIconFileName,
				lightController);
		SetUpLight();
	}

	public ColorBlast6Light(LightSpeed lightController) {
		super(DefaultBaseName, DefaultDMX, DefaultUniv, iconFileName, hlIconFileName,
				lightController);

        SetUpLight();

	}

    /**
     * Always the last step of a constructor, so its settings win over the superclass defaults.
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
			// The centre line is three pixels left of the middle: for width 60, x = 30 - 3 = 27.
			int x = componentWidth/2 - 3;
			int y = 5;
			int dy = 7;
			int hdx1 = 8;
			int hdx2 = 13;

			int xPoints[] = new int[4];
			int yPoints[] = new int[4];
			
			// The points go clockwise from the top left. Width 60 gives (19,5), (35,5), (40,12)
			// and (14,12), a top edge 16 pixels wide and a bottom edge 26 pixels wide.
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
