/*
 * Defines a three-channel red/green/blue fixture that fills in fixed settings on the Light base
 * class and paints its simulated colour as a circle over the inherited drawing. Each constructor
 * first hands a name, DMX value, universe and both icon paths to Light, then calls SetUpLight, so
 * type, channel layout, base name, folder and order number are written only after the base
 * constructor has finished.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class ColorBurst6Light extends Light
{
    private static final String iconFileName = "Icons/ColorBurst6.gif";
    private static final String hlIconFileName = "Icons/ColorBurst6_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "ColorBurst 6";
    private static final String DefaultFolderName = "bColor Series";
    private static final int OrderNumber = 10;
    private static final int lightType = 2;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public ColorBurst6Light()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public ColorBurst6Light(String n, int d, int u, LightSpeed ls)
    {
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public ColorBurst6Light(String n, int d, LightSpeed ls)
    {
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public ColorBurst6Light(LightSpeed ls)
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
              iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    /**
     * Runs after super in every constructor; the base name is reset to DefaultBaseName even when
     * the caller supplied its own name n.
     */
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
            int dia = 24;
            int top = 8;
            g.setColor( this.simulationColor );
            // The left edge is w/2-14, so for a width of 40 the 24-pixel circle spans x 6 to 30,
            // which puts it 2 pixels left of the middle.
            g.fillOval( w/2-dia/2-2, top, dia, dia );
        }
    }
}
