// Stand-in for the show-controller library com.pelvera.controller (no hardware here).
package com.pelvera.controller;

/**
 * Progress of CKController.deleteFile: called once per erased block, number running from 1 to
 * total.
 */
public interface DeleteCallback
{
	public void deleteCallback(int number, int total);
}
