/*
 * Text field that admits an insertion only if the whole resulting text parses as an int between
 * the field's min and max; anything else beeps and is dropped. Deletions are not checked, so
 * getValue has a fallback for text that does not parse.
 */
package com.pelvera.control.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerInput extends JTextField {
	static class IntegerDocument extends PlainDocument {
		private final IntegerInput integerInput;
		public void insertString (int offset, String s, AttributeSet attrs) throws BadLocationException {
			// Builds the text as it would read after the insert; with min 0, max 100 and text
			// "10", inserting "5" at the end gives "105", which is over max and is rejected.
			StringBuffer t = new StringBuffer (getText (0, getLength()));
			
			t.insert (offset, s);
			
			if (t.length() > 0) {
				try {
					int v = Integer.parseInt (t.toString());
					
					if (v < integerInput.minVal || v > integerInput.maxVal)
						throw new Exception ("Integer out of bounds");
				} catch (Exception e) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			
			super.insertString (offset, s, attrs);
		}
		IntegerDocument (IntegerInput integerInput) {
			this.integerInput = integerInput;
		}
	};
	
	private int minVal, maxVal;
	
	public IntegerInput (int initval, int columns, int min, int max) {
		super (columns);
		minVal = min;
		maxVal = max;
		setDocument (new IntegerDocument (this));
		
		if (initval < min)
			setValue (min);
		else if (initval > max)
			setValue (max);
		else
			setValue (initval);
	}
	
	public IntegerInput (int initval, int columns) {
		this (initval, columns, 0, Integer.MAX_VALUE);
	}
	
	public int getValue() {
		int val;
		
		try {
			val = Integer.parseInt (getText());
		} catch (NumberFormatException e) {
			// Empty or unparsable text reads as 0 when min is negative, otherwise as min; for min
			// 3 it gives 3.
			if (minVal < 0)
				val = 0;
			else
				val = minVal;
		}
		
		return val;
	}
	
	public void setValue (int val) {
		setText (Integer.toString (val));
	}
	
	public int getMinValue() { return minVal; }
	public int getMaxValue() { return maxVal; }
	
	public void setMinValue (int v) { minVal = v; }
	public void setMaxValue (int v) { maxVal = v; }
}
