package com.pelvera.control.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lets an AWT FileDialog list only the files whose names end in one extension, case ignored.
 */
public class AWTFileExtensionFilter implements FilenameFilter {
	private String extension;

	public AWTFileExtensionFilter(String extension) {
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(extension);
	}
}
