/*
 * Models a three-channel red/green/blue fixture that shows its simulated colour as a flat
 * rectangle drawn over the base Light painting. Constructors forward a name, DMX value, universe
 * and icon paths to Light, then SetUpLight stores the fixed type, channel labels, base name,
 * folder and order number.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class iColorAccentLight extends Light
{
    private static final String iconFileName = "Icons/Accent.gif";
    private static final String hlIconFileName = "Icons/Accent_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "Accent 1";
    private static final String DefaultFolderName = "iColor Series";
    private static final int OrderNumber = 13;
    private static final int lightType = Light.ACCENT;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public iColorAccentLight()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public iColorAccentLight(String n, int d, int u, LightSpeed ls)
    {
        // Universe u is passed straight through here; the two shorter constructors that take a
        // LightSpeed substitute DefaultUniv.
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorAccentLight(String n, int d, LightSpeed ls)
    {
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorAccentLight(LightSpeed ls)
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
            int w = this.getWidth();
            // The width is odd, so ledw/2 is 32 by integer division and the rectangle starts at
            // w/2-33; for a width of 80 it spans x 7 to 72.
            int ledw = 65;
            int ledh = 10;
            int top = 11;
            g.setColor( this.simulationColor );
            g.fillRect( w/2-ledw/2-1, top, ledw, ledh );
        }
    }
}
