// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * One trigger of the controller's trigger table. value is the trigger number, from 0 to
 * numberPlaybackTriggers - 1.
 */
public class DevTrigger implements Cloneable
{
	public long value;
	public int  triggerType;

	public DevTrigger()
	{
	}

	public Object clone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
