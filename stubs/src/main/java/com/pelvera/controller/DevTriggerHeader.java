// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Four header bytes stored with the trigger table. In byte2, 0x01 means slave and 0x02 means
 * master; the other bits are kept as written.
 */
public class DevTriggerHeader
{
	public byte byte1;
	public byte byte2;
	public byte byte3;
	public byte byte4;

	public DevTriggerHeader()
	{
	}
}
