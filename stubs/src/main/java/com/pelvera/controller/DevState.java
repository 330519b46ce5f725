// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Mode of the open controller, filled by CKController.getDeviceState: 0 idle, 1 live play,
 * 2 playing back stored shows.
 */
public class DevState
{
	public int state;

	public DevState()
	{
	}
}
