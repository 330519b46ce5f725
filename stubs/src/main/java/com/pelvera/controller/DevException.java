// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Error raised by CKController and DMXFile. The value is an errno-style code:
 * 2 no such file, 5 input/output error, 9 nothing open (device, file or table),
 * 16 busy (a DMXFile already has a file open), 17 file or trigger exists,
 * 19 no such device, 22 invalid argument or not a valid show file,
 * 28 no space left on the controller.
 */
public class DevException extends Exception
{
	static final int NO_FILE = 2;
	static final int IO_ERROR = 5;
	static final int NOT_OPEN = 9;
	static final int BUSY = 16;
	static final int EXISTS = 17;
	static final int NO_DEVICE = 19;
	static final int INVALID = 22;
	static final int NO_SPACE = 28;

	private int value;

	public DevException(int value, String message)
	{
		super(message + " (" + value + ")");
		this.value = value;
	}

	public int getExceptionValue()
	{
		return value;
	}
}
