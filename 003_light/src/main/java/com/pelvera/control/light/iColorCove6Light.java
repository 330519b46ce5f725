/*
 * Defines a short three-channel red/green/blue fixture whose simulated colour is painted as a
 * small rounded strip on top of the base Light drawing. Every constructor forwards a name, DMX
 * value, universe and the icon paths to Light and then calls SetUpLight for the fixed type,
 * channel labels, base name, folder and order number.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class iColorCove6Light extends Light
{
    private static final String iconFileName = "Icons/Cove6.gif";
    private static final String hlIconFileName = "Icons/Cove6_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "Cove 6";
    private static final String DefaultFolderName = "iColor Series";
    private static final int OrderNumber = 10;
    private static final int lightType = Light.COVE6;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public iColorCove6Light()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public iColorCove6Light(String n, int d, int u, LightSpeed ls)
    {
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorCove6Light(String n, int d, LightSpeed ls)
    {
        // Without a universe argument the fixture is placed in DefaultUniv, while the caller's
        // name and DMX value are still passed through.
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorCove6Light(LightSpeed ls)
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
        if (this.displaySimulationColor)
        {
            int w = getWidth();
            int ledw = 32;
            int ledh = 6;
            int top = 8;
            int rarc = 3;
            int darc = 3;
            g.setColor( this.simulationColor );
            // The left edge is w/2-17, so for a width of 40 the 32-by-6 strip spans x 3 to 35,
            // starting at y 8.
            g.fillRoundRect( w/2-ledw/2-1, top, ledw, ledh, rarc, darc );
        }
    }
}
