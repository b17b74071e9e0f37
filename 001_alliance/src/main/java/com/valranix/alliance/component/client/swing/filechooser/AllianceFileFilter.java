package com.valranix.alliance.component.client.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension, given with or without the dot (".xml" or "xml").
 * Directories always pass so the user can browse; the extension is compared ignoring case.
 */
public class AllianceFileFilter extends FileFilter {
	protected final String extension;
	protected final String description;

	public AllianceFileFilter(String extension, String description) {
		this.extension = (extension.startsWith(".") ? extension : "." + extension).toLowerCase();
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	/**
	 * For example "XML files (*.xml)".
	 */
	public String getDescription() {
		return description + " (*" + extension + ")";
	}
}
