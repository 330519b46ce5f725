/*
 * Provides a three-channel red/green/blue fixture whose simulated colour appears as a thin rounded
 * strip over the icon that Light paints. Construction always runs in two steps: the base
 * constructor receives a name, DMX value, universe and icon paths, and SetUpLight then writes the
 * fixed type, channel count and labels, base name, folder and order number.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class iColorCove12Light extends Light
{
    private static final String iconFileName = "Icons/Cove12.gif";
    private static final String hlIconFileName = "Icons/Cove12_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "Cove 12";
    private static final String DefaultFolderName = "iColor Series";
    private static final int OrderNumber = 11;
    private static final int lightType = Light.COVE12;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public iColorCove12Light()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public iColorCove12Light(String n, int d, int u, LightSpeed ls)
    {
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorCove12Light(String n, int d, LightSpeed ls)
    {
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorCove12Light(LightSpeed ls)
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
              iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    /**
     * Called only from the constructors after super, so these six values are the last ones set
     * during construction.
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
            int ledw = 56;
            int ledh = 6;
            int top = 11;
            int rarc = 3;
            int darc = 3;
            g.setColor( this.simulationColor );
            // The left edge is w/2-29: with a width of 80 the 56-by-6 strip spans x 11 to 67 from
            // y 11, with corners rounded by 3.
            g.fillRoundRect( w/2-ledw/2-1, top, ledw, ledh, rarc, darc );
        }
    }
}
