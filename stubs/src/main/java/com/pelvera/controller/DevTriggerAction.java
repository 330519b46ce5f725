// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * What a trigger does: fileName is the stored show it starts.
 */
public class DevTriggerAction implements Cloneable
{
	public String fileName;
	public int    actionType;
	public int    value;

	public DevTriggerAction()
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
