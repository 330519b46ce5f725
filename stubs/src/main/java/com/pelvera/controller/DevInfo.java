// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Description of the open controller, filled by CKController.getDeviceInfo. totalSpace is in
 * bytes; numberPlaybackTriggers is 0 on a controller without triggers.
 */
public class DevInfo
{
	public double minFrameRate;
	public String revision = "";
	public int    numberPlaybackChannels;
	public long   totalSpace;
	public int    numberPlaybackTriggers;
	public int    numberLivePlayChannels;

	public DevInfo()
	{
	}
}
