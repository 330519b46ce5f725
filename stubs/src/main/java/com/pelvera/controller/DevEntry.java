// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * One controller as listed by CKController.getFirstDevice/getNextDevice. deviceClasses is a
 * bit set of what the controller can do, tested with the CKController supports... methods.
 */
public class DevEntry implements Cloneable
{
	public String deviceName = "";
	public String devicePort = "";
	public int    deviceNumber;
	public int    deviceClasses;

	public DevEntry()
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
