/*
 * Text field that shows a time in seconds with up to three decimals while storing and returning it
 * as a long count of milliseconds. Each insertion is checked by parsing the resulting text as a
 * float, scaling by 1000 and comparing with min and max; failures beep and are dropped. getValue
 * applies the same conversion and returns the default value when the text does not parse.
 */
package com.pelvera.control.util;

import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeInput extends JTextField {
	static class TimeDocument extends PlainDocument {
		private final TimeInput timeInput;
		public void insertString (int offset, String s, AttributeSet attrs) throws BadLocationException {
			StringBuffer t = new StringBuffer (getText (0, getLength()));
			
			t.insert (offset, s);
			
			// A lone decimal point is let through so the user can go on to type a value such as
			// ".5".
			if (t.toString().equals (".")) {
				super.insertString (offset, s, attrs);
				return;
			}
			
			try {
				Float fo = new Float (t.toString());
				float f = fo.floatValue() * 1000f;
				// The cast drops fractional milliseconds: "1.0004" scales to about 1000.4 and
				// becomes 1000.
				long v = (long) f;
				
				if (v < timeInput.minVal || v > timeInput.maxVal)
					throw new Exception ("Time out of bounds");
			} catch (Exception e) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			super.insertString (offset, s, attrs);
		}
		TimeDocument (TimeInput timeInput) {
			this.timeInput = timeInput;
		}
	};
	
	private long minVal, maxVal;
	private long defaultVal;
	
	public TimeInput (long initval, int columns, long min, long max, long defaultVal) {
		super (columns);
		minVal = min;
		maxVal = max;
		this.defaultVal = defaultVal;
		setDocument (new TimeDocument (this));
		
		if (initval < min)
			setValue (min);
		else if (initval > max)
			setValue (max);
		else
			setValue (initval);
	}
	
	public TimeInput (long initval, int columns) {
		this (initval, columns, 0L, Long.MAX_VALUE, 0L);
	}
	
	public TimeInput (long initval, int columns, long min, long max) {
		this (initval, columns, min, max, 0L);
	}
	
	public long getValue() {
		long val;
		
		try {
			Float fo = new Float (getText());
			float f = fo.floatValue() * 1000f;
			val = (long) f;
		} catch (NumberFormatException e) {
			val = defaultVal;
		}
		
		return val;
	}
	
	public void setValue (long val) {
		float f = (float) val / 1000f;
		// "0.###" keeps at most three decimals and drops trailing zeros, so 1500 shows as "1.5"
		// and 2000 as "2".
		DecimalFormat df = new DecimalFormat ("0.###");
		setText (df.format (f));
	}
	
	public long getMinValue() { return minVal; }
	public long getMaxValue() { return maxVal; }
	
	public void setMinValue (long v) { minVal = v; }
	public void setMaxValue (long v) { maxVal = v; }
	
	public long getDefaultValue() { return defaultVal; }
	
	public void setDefaultValue (long v) { defaultVal = v; }
}
