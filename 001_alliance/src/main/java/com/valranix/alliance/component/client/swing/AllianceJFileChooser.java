package com.valranix.alliance.component.client.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Extension of the JFileChooser component that displays the same directory in
 * which you last selected a file.
 */
public class AllianceJFileChooser extends JFileChooser {
	/**
	 * Shared by every instance: the directory the next no-argument chooser opens in. It stays null
	 * until a directory has been recorded.
	 */
	private static File defaultDirectory = null;
	/**
	 * Create a file chooser component using a default (empty) directory. If
	 * this is the first instance of AllianceJFileChooser, then the
	 * com.valranix.alliance.component.client.swing.AllianceJFileChooser.
	 * defaultDirectoryPath property will be consulted for the default
	 * directory. If no directory is returned, then the current user directory
	 * will be assumed. After the first instance, the default directory will be
	 * the last directory in which you selected a file.
	 */
	public AllianceJFileChooser() {
		// While the shared directory is still null, JFileChooser picks its own starting directory.
		super(defaultDirectory, null);

		// The system property is read only while no directory has been recorded.
		if (defaultDirectory == null) {
			String defaultDirectoryPath = System
					.getProperty(AllianceJFileChooser.class.getName()
							+ ".defaultDirectoryPath");
			if (defaultDirectoryPath != null) {
				File dir = new File(defaultDirectoryPath);
				// A path that does not exist or names a plain file is ignored, keeping the
				// starting directory chosen above.
				if (dir.exists() && dir.isDirectory()) {
					// Goes through the override below, so the property's directory also becomes
					// the shared default.
					setCurrentDirectory(dir);
				}
			}
		}

		addDirectoryChangeListener();
	}

	/**
	 * Create a file chooser component that displays the given directory.
	 * 
	 * @param currentDirectoryPath
	 *            the directory to use as the default directory for this file
	 *            chooser.
	 */
	public AllianceJFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);

		// Records the directory the chooser resolved from the path, not the string itself.
		defaultDirectory = getCurrentDirectory();
		addDirectoryChangeListener();
	}

	/**
	 * Create a file chooser component that displays the given directory.
	 * 
	 * @param currentDirectory
	 *            the directory to use as the default directory for this file
	 *            chooser.
	 */
	public AllianceJFileChooser(File currentDirectory) {
		super(currentDirectory);

		// Stored as given. A null here clears the shared default, so the next no-argument chooser
		// reads the property again.
		defaultDirectory = currentDirectory;
		addDirectoryChangeListener();
	}

	/**
	 * Create a file chooser component that displays the default directory.
	 * 
	 * @param fsv
	 *            the {@link FileSystemView} to use.
	 */
	public AllianceJFileChooser(FileSystemView fsv) {
		super(fsv);

		defaultDirectory = getCurrentDirectory();
		addDirectoryChangeListener();
	}

	/**
	 * Create a file chooser component that displays the given directory.
	 * 
	 * @param currentDirectory
	 *            the directory to use as the default directory for this file
	 *            chooser.
	 * @param fsv
	 *            the {@link FileSystemView} to use.
	 */
	public AllianceJFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);

		defaultDirectory = currentDirectory;
		addDirectoryChangeListener();
	}

	/**
	 * Create a file chooser component that displays the given directory.
	 * 
	 * @param currentDirectoryPath
	 *            the directory to use as the default directory for this file
	 *            chooser.
	 * @param fsv
	 *            the {@link FileSystemView} to use.
	 */
	public AllianceJFileChooser(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);

		defaultDirectory = getCurrentDirectory();
		addDirectoryChangeListener();
	}

	/**
	 * Sets the listener that is notified when the directory is changed.
	 */
	private void addDirectoryChangeListener() {
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("directoryChanged")) {
					File dir = (File) e.getNewValue();

					// Null and unnamed directories, such as a filesystem root whose getName() is
					// empty, leave the previous default in place.
					if (dir == null || dir.getName().equals("")) {
						return;
					}

					defaultDirectory = dir;
				}
			}
		});
	}

	/**
	 * Sets the current directory and updates the default directory used by all
	 * {@link AllianceJFileChooser}s the next time they are instantiated.
	 * 
	 * @param currentDirectory
	 *            the directory pointed to
	 */
	public void setCurrentDirectory(File currentDirectory) {
		super.setCurrentDirectory(currentDirectory);

		// Recorded on every call, including null.
		defaultDirectory = currentDirectory;
	}

	/**
	 * Set the object selected.
	 * 
	 * @param file
	 *            the file to set as selected.
	 */
	public void setSelectedFile(File file) {
		// In FILES_ONLY mode a directory is not taken as the selection; the call is dropped and
		// the previous selection stays.
		if (file == null || getFileSelectionMode() != JFileChooser.FILES_ONLY
				|| !file.isDirectory()) {
			super.setSelectedFile(file);
		}
	}
}
