package com.pelvera.control.util;

import java.awt.Color;
import java.io.IOException;
import java.io.StreamTokenizer;

// General-purpose color class
// Red, green, blue are coded 0-255 (inclusive)
public class CKColor {
    public int red;
    public int green;
    public int blue;
    
    public boolean noColor;
    public boolean lastColor;
    
    public CKColor(int r, int g, int b)
    {
        red = r;
        green = g;
        blue = b;
        noColor = false;
        lastColor = false;
    }
    
    public CKColor()
    {
        this(0, 0, 0);
    }
    
    public CKColor(CKColor copy)
    {
        red = copy.red;
        green = copy.green;
        blue = copy.blue;
        noColor = copy.noColor;
        lastColor = copy.lastColor;
    }
    
    // Constructor to easily convert a Java standard color to a CKColor
    public CKColor(Color c)
    {
    	this(c.getRed(),
    	     c.getGreen(),
    	     c.getBlue());
    }
    
    /**
     * Flags take part in equality, so a transparent black is not equal to plain black.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CKColor)) return false;
        CKColor c = (CKColor) obj;
        
        if (c.red != red) return false; 
        if (c.green != green) return false;
        if (c.blue != blue) return false;
        if (c.noColor != noColor) return false;
        if (c.lastColor != lastColor) return false;
        
        return true;
    }
    
    /**
     * Only red, green and blue feed the hash, so two colors that differ only in noColor or
     * lastColor are unequal but share a hash. That still keeps equals and hashCode consistent.
     * Each component spans 256 steps, so in-range colors map one to one; (1, 2, 3) gives 1 + 512 +
     * 196608 = 197121.
     */
    public int hashCode()
    {
        return red + green*256 + blue*256*256;
    }
    
	public void copyCKColor(CKColor c)
	{
	    // Make sure you copy _all_ of the class's fields!
	    
		red = c.red;
		green = c.green;
		blue = c.blue;
        noColor = c.noColor;
        lastColor = c.lastColor;
	}
	
	// Convert a CKColor to a Java standard color
	// Note: If any of the red, green, blue values are not in (0-255) they will
	// be clamped to that range first

	public Color getColor()
	{
	    // Clamping rewrites this object's own fields, so calling getColor can change red, green
	    // and blue as a side effect.
	    validateColor();
		return new Color(red,
			       				green,
			       				blue);
	}
	
	// Set a CKColor from a Java standard color
	
	public void setColor(Color c)
	{
		// The noColor and lastColor flags are left as they were; only the three components change.
		red = c.getRed();
		green = c.getGreen();
		blue = c.getBlue();
	}
	
	
	// Clamp component values to legal ranges (0-255 inclusive)
	public void validateColor()
	{
	    if(red < 0) red = 0;
	    else if(red > 255) red = 255;
	    
	    if(green < 0) green = 0;
	    else if(green > 255) green = 255;

	    if(blue < 0) blue = 0;
	    else if (blue > 255) blue = 255;
	}
	
	// Outputs a color state string of the form:
	// {r g b 0 1}
	// where r,g,b are in (0-255) and the 0 or 1 indicates whether
	// the flags noColor+lastColor are set
	
	public String outputState()
	{
		String out = new String("{");
		out = out + (Integer.toString(red));
		out = out + (" ") + (Integer.toString(green));
		out = out + (" ") + (Integer.toString(blue));
		out = out + (" ") + (noColor ? "1" : "0");
		out = out + (" ") + (lastColor ? "1" : "0");
		out = out + ("}");
		
		return out;
	}
	
	// Parses a color state, as output by outputState()
	
	public void inputState(StreamTokenizer tokens) throws IOException
	{
		tokens.nextToken();
		if(tokens.ttype != '{')
			throw new IOException("Error parsing \'{\' in CKColor");
		
		tokens.nextToken();
		if(tokens.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing red color");
		// Numbers are truncated toward zero and not clamped, so 300 stays 300 until validateColor
		// runs. The token order must match outputState exactly.
		Double val = new Double(tokens.nval);
		red = val.intValue();
		
		tokens.nextToken();
		if(tokens.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing green color");
		val = new Double(tokens.nval);
		green = val.intValue();

		tokens.nextToken();
		if(tokens.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing blue color");
		val = new Double(tokens.nval);
		blue = val.intValue();
		
		tokens.nextToken();
		if(tokens.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing noColor flag");
		val = new Double(tokens.nval);
		// Any nonzero number sets the flag, not only 1.
		noColor = (val.intValue() != 0);
		
		
		tokens.nextToken();
		if(tokens.ttype != StreamTokenizer.TT_NUMBER)
			throw new IOException("Error parsing lastColor flag");
		val = new Double(tokens.nval);
		lastColor = (val.intValue() != 0);
		
		tokens.nextToken();
		if(tokens.ttype != '}')
			throw new IOException("Error parsing \'}\' in CKColor");
	}

}
