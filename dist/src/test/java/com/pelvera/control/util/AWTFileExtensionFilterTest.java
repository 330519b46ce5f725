/*
 * Checks the extension filters of two file dialogs in a started app: the app's own dialog accepts
 * .show names and its iplayerTask's dialog accepts .dmx names, in either case, matching only the
 * final suffix.
 */
package com.pelvera.control.util;

import com.pelvera.control.AppFixture;
import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;

import junit.framework.TestCase;

public class AWTFileExtensionFilterTest extends TestCase {

	/**
	 * getDeclaredField searches only the owner's own class, so fileChooser must be declared there
	 * and hold a FileDialog.
	 */
	static FilenameFilter filterOf(Object owner) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField("fileChooser");
		f.setAccessible(true);
		return ((FileDialog) f.get(owner)).getFilenameFilter();
	}

	public void testOpenDialogsListOnlyShowAndDmxFiles() throws Exception {
		LightSpeed app = AppFixture.start();
		File dir = new File(".");
		FilenameFilter shows = filterOf(app);
		FilenameFilter dmx = filterOf(app.iplayerTask);

		assertTrue(shows.accept(dir, "party.show"));
		assertTrue(shows.accept(dir, "PARTY.SHOW"));
		assertFalse(shows.accept(dir, "party.show.bak"));
		assertFalse(shows.accept(dir, "party.dmx"));
		assertTrue(dmx.accept(dir, "party.dmx"));
		assertFalse(dmx.accept(dir, "party.show"));
	}
}
