// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * One show stored on the controller, filled by CKController.getFirstFile/getNextFile.
 */
public class DevFileEntry
{
	public String fileName;

	public DevFileEntry()
	{
	}
}
