// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * One frame of channel values (0..255), as written to and read from shows and sent live.
 * timeCode is -1 when the frame carries no time code.
 */
public class DMXFrame
{
	public int   startCode;
	public int   timeCode;
	public int[] dmxData;

	public DMXFrame()
	{
	}
}
