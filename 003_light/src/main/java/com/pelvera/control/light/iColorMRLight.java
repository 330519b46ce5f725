/*
 * Represents a three-channel red/green/blue fixture whose simulated colour is drawn as a filled
 * eight-point polygon over the icon that Light paints. Constructors pass a name, DMX value,
 * universe and the icon paths to the base class, then SetUpLight records the fixed type, channel
 * labels, base name, folder and order number. Painting depends on the inherited
 * displaySimulationColor flag and the simulationColor field.
 */
package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Graphics;

public class iColorMRLight extends Light
{
    private static final String iconFileName = "Icons/MR.gif";
    private static final String hlIconFileName = "Icons/MR_hl.gif";
    private static final int DefaultUniv = 0;
    private static final int DefaultDMX = 0;
    private static final String DefaultBaseName = "MR";
    private static final String DefaultFolderName = "iColor Series";
    private static final int OrderNumber = 9;
    private static final int lightType = Light.CMR;
    
    private static final int numChn = 3;
    private static final String[] atts = { "red", "green", "blue" };
    
    public iColorMRLight()
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
                iconFileName, hlIconFileName);
        SetUpLight();
    }
    
    public iColorMRLight(String n, int d, int u, LightSpeed ls)
    {
        super(n, d, u, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorMRLight(String n, int d, LightSpeed ls)
    {
        super(n, d, DefaultUniv, iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    public iColorMRLight(LightSpeed ls)
    {
        super(DefaultBaseName, DefaultDMX, DefaultUniv,
              iconFileName, hlIconFileName, ls);
        SetUpLight();
    }
    
    /**
     * Must follow the super call, since it relies on the base object being built before the type
     * and channel layout are written.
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
            int w = this.getWidth();
            int midx = w/2, midy = 13;
            // The shape is anchored 3 pixels right of the component's middle, so for a width of 40
            // midx becomes 23, with midy fixed at 13.
            midx += 3;
            
            // eight-point outline of the lamp face around (midx, midy)
            int[] xx = new int[8];
            int[] yy = new int[8];
            xx[0] = midx - 2; yy[0] = midy - 6;
            xx[1] = midx + 2; yy[1] = midy - 1;
            xx[2] = midx + 4; yy[2] = midy + 2;
            
            xx[3] = midx + 4; yy[3] = midy + 5;
            xx[4] = midx - 2; yy[4] = midy + 9;
            xx[5] = midx - 5; yy[5] = midy + 5;
            
            xx[6] = midx - 7; yy[6] = midy - 1;
            xx[7] = midx - 6; yy[7] = midy - 1;
            
            g.setColor( this.simulationColor );
            // Tracing a width of 40, the vertices run (21,7), (25,12), (27,15), (27,18), (21,22),
            // (18,18), (16,12), (17,12), giving a filled shape that spans y 7 to 22.
            g.fillPolygon( xx, yy, 8 );
        }
    }
}
