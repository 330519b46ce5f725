package com.pelvera.control.util;

// Interface for component or object which uses the WYSIWYG decoder/controller
public interface WYSIWYGParent {
	/**
	 * Receives short state words such as "listening", "active" or "socket unavailable".
	 */
	public void updateState (String state);		// implementation should label display appropriately
}
