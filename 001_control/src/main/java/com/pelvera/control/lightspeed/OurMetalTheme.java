/*
 * Metal theme that keeps the default palette but replaces secondary3 with a pale yellow (255, 255,
 * 200).
 */
package com.pelvera.control.lightspeed;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

class OurMetalTheme extends DefaultMetalTheme
{
    public String getName() { return "ColorPlay"; }

    private final ColorUIResource secondary3 = new ColorUIResource(255, 255, 200);

    protected ColorUIResource getSecondary3() { return secondary3; }
}
