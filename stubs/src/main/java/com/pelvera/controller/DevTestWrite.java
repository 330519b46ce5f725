// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Result of CKController.closeTestFile: the size in bytes the show would take on the
 * controller, and whether that fits the free space.
 */
public class DevTestWrite
{
	public boolean willFit;
	public long    totalSize;

	public DevTestWrite()
	{
	}
}
