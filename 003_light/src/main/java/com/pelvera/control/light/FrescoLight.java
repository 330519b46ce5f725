/*
 * Describes a three-channel red/green/blue fixture whose simulated colour is drawn as a wide
 * rounded bar over the icon painted by Light. Each constructor passes a name, DMX value, universe
 * and the icon paths to the base class. It then applies the fixed type, channel labels, base name,
 * folder and order number through SetUpLight.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class FrescoLight extends Light
{
    private static final String iconFileName = "Icons/Fresco.gif";
    private static final String hlIconFileName = "Icons/Fresco_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "Fresco 1";
    private static final String DefaultFolderName = "iColor Series";
    private static final int OrderNumber = 12;
    private static final int lightType = Light.FRESCO;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public FrescoLight()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public FrescoLight(String n, int d, int u, LightSpeed ls)
    {
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public FrescoLight(String n, int d, LightSpeed ls)
    {
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public FrescoLight(LightSpeed ls)
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
              iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    private void SetUpLight()
    {
        setTypeOfLight(lightType);
        setNumberOfChannels(numChn);
        setChnAttributes(atts);
        setBaseName(DefaultBaseName);
        setFolderName(DefaultFolderName);
        setOrderNumber(OrderNumber);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Nothing extra is drawn unless the inherited displaySimulationColor flag is set;
        // super.paintComponent runs first, so the bar lands on top of the icon.
        if (this.displaySimulationColor)
        {
            int w = getWidth();
            int ledw = 64;
            int ledh = 10;
            int top = 10;
            int rarc = 5;
            int darc = 5;
            g.setColor( this.simulationColor );
            // The 64-pixel bar starts at w/2-33, so with a width of 80 it covers x 7 to 71, one
            // pixel left of centre, with corners rounded by 5.
            g.fillRoundRect( w/2-ledw/2-1, top, ledw, ledh, rarc, darc );
        }
    }
}
