/*
 * A Swing button whose icon is loaded from the given image file path, keeping that path, a name
 * and a count starting at one.
 */
package com.pelvera.control.mapping;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class LightButton extends JButton{
    public String iconFile;
    public String name;
    public Icon icon;
    public int count;
    
    LightButton(String fileName, String buttonName){
        super();
        icon = new ImageIcon(fileName);
        setIcon(icon);
        iconFile=fileName;
        name=buttonName;
        count=1;
    }
    
}
