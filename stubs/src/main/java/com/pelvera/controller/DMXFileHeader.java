// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Header of a show, in a .dmx file or stored on the controller. date is in milliseconds since
 * 1970, frameRate in frames per second. totalFrames is -1 when the file was never closed.
 */
public class DMXFileHeader
{
	public boolean constantFrameRate;
	public boolean loopShow;
	public long    date;
	public String  commentField = "";
	public int     frameRate;
	public int     numberChannels;
	public int     totalFrames;

	public DMXFileHeader()
	{
	}
}
