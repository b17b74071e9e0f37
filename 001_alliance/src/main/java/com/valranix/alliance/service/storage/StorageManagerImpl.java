/*
 * Keeps a workspace's document and database sub-managers and saves or loads serialized objects
 * under the root directory that AllianceUtility reports. Each sub-manager getter creates its
 * manager on first use, registers it with the workspace and then initializes it. Deserialization
 * reads fields by name, upgrades older layouts by falling through the version cases, and registers
 * both managers again. The store overloads resolve a file and format through BeanFactory and pass
 * them to one protected store, which may encrypt and, when not forcing, swaps in the new file
 * through temp and backup files. The restore overloads read one object back, report failures
 * through MessageHandler and return null.
 */
package com.valranix.alliance.service.storage;

import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.storage.database.DatabaseManagerImpl;
import com.valranix.alliance.service.storage.document.DocumentManagerImpl;
import com.valranix.alliance.service.workspace.RemoteResourceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.NotSerializable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class StorageManagerImpl extends WorkspaceManagerImpl implements
		StorageManager, Serializable {
	static final long serialVersionUID = 9073079530969956448L;

	/**
	 * Serialized layout version that readObject checks; 2 is the current layout, so no upgrade
	 * case runs for it.
	 */
	private int versionID = 2;

	protected DocumentManagerImpl documentManager = null;

	protected DatabaseManagerImpl databaseManager = null;

	public StorageManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reading fields by name lets older streams load: any field they lack takes the default
		// given to get.
		ObjectInputStream.GetField fields = in.readFields();

		// A stream with no versionID yields 0, which runs the whole upgrade chain below.
		versionID = fields.get("versionID", 0);
		this.documentManager = (DocumentManagerImpl) fields.get(
				"documentManager", null);
		this.databaseManager = (DatabaseManagerImpl) fields.get(
				"databaseManager", null);

		// Upgrade older serialized versions step by step
		switch (versionID) {
		// The cases have no break. A version 0 stream builds the document manager from its old URL
		// and MIME type maps, moves to 1, falls into case 1 and ends at 2.
		case 0:
			Map documentURLMap = (Map) fields.get("documentURLMap",
					new HashMap());
			Map documentMIMETypeMap = (Map) fields.get("documentMIMETypeMap",
					new HashMap());

			this.documentManager = new DocumentManagerImpl(workspace,
					documentURLMap, documentMIMETypeMap);

			versionID++;
		// Version 1 streams get a new database manager, which replaces whatever was read into the
		// field above.
		case 1:
			this.databaseManager = new DatabaseManagerImpl(workspace);

			versionID++;
		}

		// Registration runs on every deserialization, including version 2 streams whose managers
		// came straight from the stream.
		this.workspace.registerManager("DocumentManager", this, documentManager);
		this.workspace.registerManager("DatabaseManager", this, databaseManager);
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// Writes every non-transient field, including versionID, under the names that readObject
		// reads.
		out.defaultWriteObject();
	}

	/*
	 * Methods from StorageManager
	 * 
	 * @param name a String value or empty string
	 * 
	 * @return If name is null or empty, this. If name="DatabaseManager"
	 * then getDatabaseManager(). If name="DocumentManager" then
	 * getDocumentManager(). Otherwise null.
	 */
	@Override
	public WorkspaceManagerImpl getManager(String name) {
		// A null or empty name selects this manager itself, and an unknown name returns null
		// rather than throwing.
		if (name != null && !name.equals("")) {
			if ("DatabaseManager".equals(name)) {
				return getDatabaseManager();
			}

			if ("DocumentManager".equals(name)) {
				return getDocumentManager();
			}

			return null;
		}

		return this;
	}

	public DatabaseManagerImpl getDatabaseManager() {
		
		// Lazy creation runs in a fixed order: construct, register with the workspace, then
		// initialize. A RemoteException is reported through MessageHandler, not thrown, so callers
		// must handle a null result.
		if (this.databaseManager == null) {
			try {
				this.databaseManager = new DatabaseManagerImpl(getWorkspace());
				this.workspace.registerManager("DatabaseManager", this, databaseManager);
				this.databaseManager.initialize();
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		}

		return this.databaseManager;
	}

	public DocumentManagerImpl getDocumentManager() {
		// Same lazy construct, register and initialize order as getDatabaseManager, applied to the
		// document manager.
		if (this.documentManager == null) {
			try {
				this.documentManager = new DocumentManagerImpl(getWorkspace());
				this.workspace.registerManager("DocumentManager", this, documentManager);
				this.documentManager.initialize();
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
		return this.documentManager;
	}

	/**
	 * Translates the file input. All occurrences of "<%=" @ "%>" are
	 * replaced with the value obtained from the variableMap passed in. If no
	 * value is found, the variable is replaced with an empty string.
	 * 
	 * @param variableMap
	 *            Map from String to Object
	 */
	public static void translate(BufferedReader in, BufferedWriter out,
			Map variableMap) throws IOException {
		String aline;
		String VARIABLE_START = "<%=";
		String VARIABLE_END = "%>";

		// Works line by line, so a placeholder split across two lines is copied unchanged. Each
		// output line ends through newLine, which writes the platform line separator.
		while ((aline = in.readLine()) != null) {
			int start = 0;
			StringBuffer sb = new StringBuffer();
			int found;
			while ((found = aline.indexOf(VARIABLE_START, start)) != -1) {
				// If the start marker has no closing marker, substitution stops and the rest of
				// the line is copied as is. For example, "a<%= x %>b" with x mapped to 5 gives
				// "a5b", and with x missing gives "ab".
				int end = aline.indexOf(VARIABLE_END, found + 1);
				if (end < 0) {
					break;
				}

				sb.append(aline.substring(start, found));
				// The name is trimmed, so "<%=x%>" and "<%= x %>" look up the same key.
				String variableName = aline.substring(found
						+ VARIABLE_START.length(), end).trim();
				Object variableValue = variableMap.get(variableName);
				if (variableValue != null) {
					sb.append(variableValue.toString());
				}
				// The next search resumes just past "%>". In "a<%=x%>b<%=y%>", the second search
				// starts at "b".
				start = end + VARIABLE_END.length();
			}
			sb.append(aline.substring(start));
			aline = sb.toString();
			out.write(aline);
			out.newLine();
		}

	}

	/**
	 * Builds root, then "workspaces", then the workspace name, joined with the platform separator.
	 * If no root is set it reports an error and returns null.
	 */
	public String getWorkspaceDirectoryName() {
		WorkspaceImpl workspace = this.getWorkspace();
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		if (rootDirectoryName == null) {
			MessageHandler
					.error("The root directory is not set via the workspace server's -dir option. The workspace cannot be stored.");
			return null;
		}
		String userWorkspaceDir = "workspaces";
		String workspaceName = workspace.getWorkspaceName();
		return (new StringBuilder()).append(rootDirectoryName)
				.append(File.separator).append(userWorkspaceDir)
				.append(File.separator).append(workspaceName).toString();
	}

	/**
	 * Use a file can be of any format and the format will be inferred based on
	 * the file extension.
	 */
	public boolean store(Object object, String subdirectoryName,
			String fileName, boolean forceReplace) {
		// subdirectoryName is joined directly under the root, and BeanFactory infers the format
		// from the file name. If no root is set it returns false without a message.
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		if (rootDirectoryName == null)
			return false;
		String workspaceDirName = (new StringBuilder()).append(rootDirectoryName)
				.append(File.separator).append(subdirectoryName).toString();
		File file = BeanFactory.getFileForFormat(workspaceDirName, fileName);
		return store(object, file, forceReplace);
	}

	/**
	 * Like the overload above, but BeanFactory is given the format to pick the file. The protected
	 * store still derives the serialization format from the name of the file it returns.
	 */
	public boolean store(Object object, int format, String subdirectoryName,
			String fileName, boolean forceReplace) {
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		if (rootDirectoryName == null)
			return false;
		String workspaceDirName = (new StringBuilder()).append(rootDirectoryName)
				.append(File.separator).append(subdirectoryName).toString();
		File file = BeanFactory.getFileForFormat(workspaceDirName, fileName,
				format);
		return store(object, file, forceReplace);
	}

	/**
	 * @param forceReplace
	 *            if false and the file exists, the object is written to a
	 *            temporary file which then replaces the existing file, keeping
	 *            a backup until the replacement succeeds.
	 */
	protected boolean store(Object object, File workspaceFile,
			boolean forceReplace) {
		// Both streams are declared outside the try so the catch can close whichever one was
		// opened.
		ObjectOutput objectout = null;
		OutputStream out = null;

		try {
			String workspaceFileName = workspaceFile.getName();
			File workspaceDir = workspaceFile.getParentFile();
			// Missing parent directories are created, and a failure stops the save before any file
			// is touched.
			if (!workspaceDir.exists() && !workspaceDir.mkdirs()) {
				MessageHandler
						.error("Cannot create workspace directories.  Workspace save is not performed.");
				return false;
			}
			// The parent directory's name serves as the workspace name for the document key, so
			// the file must sit directly inside that directory.
			String workspaceName = workspaceDir.getName();
			String workspaceFilePath = workspaceFile.getAbsolutePath();

			MessageHandler.debug((new StringBuilder()).append("Saving to ")
					.append(workspaceFilePath).toString());

			String rootDirectoryName = AllianceUtility
					.getAllianceRootDirectory();
			String workspacesDirName = "workspaces";
			String serverPassword = WorkspaceServerImpl
					.getWorkspaceServerPassword();
			WorkspaceImpl workspace = this.getWorkspace();
			boolean encrypt = workspace.isEncrypted();

			// Encryption needs both the workspace flag and a server password. A failure to set the
			// document key is reported, but the save still goes on.
			if (encrypt
					&& serverPassword != null
					&& !SecurityUtilities.setDocumentKey(workspacesDirName,
							workspaceName, rootDirectoryName, serverPassword)) {
				MessageHandler.error((new StringBuilder()).append(
						"Cannot set a document key file for workspaces")
						.append(File.separator).append(workspaceName)
						.toString());
			}

			// Writes the target directly when forced or when no file exists yet, since there is
			// nothing to keep.
			if (forceReplace || !workspaceFile.exists()) {
				out = new FileOutputStream(workspaceFile);
				if (out == null) {
					MessageHandler
							.error("Cannot to create output stream.  Workspace save is not performed.");
					return false;
				}

				if (encrypt && serverPassword != null) {
					MessageHandler.debug((new StringBuilder()).append(
							"Encrypting workspace:").append(workspaceName)
							.toString());
					// Wraps the file stream in a cipher stream, so the bytes written to disk are
					// encrypted.
					out = SecurityUtilities
							.getCipherOutputStream((FileOutputStream) out,
									workspacesDirName, workspaceName,
									rootDirectoryName, serverPassword);
				}

				int format = BeanFactory
						.getFormatForFileName(workspaceFile.getName());
				// use the known format
				objectout = BeanFactory.getObjectOutput(out, format);
				objectout.writeObject(object);
				objectout.flush();
				objectout.close();
				return true;
			} else {
				// Writes to temp_<name> first, so a failed write leaves the existing file as it
				// was.
				File tempFile = new File(workspaceDir,
						(new StringBuilder()).append("temp_")
								.append(workspaceFileName).toString());
				out = new FileOutputStream(tempFile);
				if (out == null) {
					MessageHandler
							.error("Cannot to create output stream.  Workspace save is not performed.");
					return false;
				}

				if (encrypt && serverPassword != null) {
					MessageHandler.debug((new StringBuilder()).append(
							"Encrypting workspace:").append(workspaceName)
							.toString());
					out = SecurityUtilities.getCipherOutputStream(
							(FileOutputStream) out, workspacesDirName,
							workspaceName, rootDirectoryName, serverPassword);
				}

				objectout = BeanFactory.getObjectOutput(out,
						BeanFactory.getFormatForFileName(workspaceFileName));
				objectout.writeObject(object);
				objectout.flush();
				objectout.close();

				File backupFile = new File(workspaceDir,
						(new StringBuilder()).append("backup_")
								.append(workspaceFileName).toString());
				// Order of steps: remove any old backup_<name>, rename the current file to the
				// backup, rename the temp file to the current name, then delete the backup. For
				// ws.ser, the files are temp_ws.ser and backup_ws.ser.
				boolean deleted = true;

				if (backupFile.exists()) {
					deleted = backupFile.delete();
				}

				// If an old backup cannot be removed, the temp file is dropped and the current
				// file is left untouched.
				if (!deleted) {
					tempFile.delete();
					MessageHandler
							.error("Cannot remove previous backupFile.  Workspace save is not performed.");
					return false;
				}

				if (workspaceFile.renameTo(backupFile)) {
					// If this second rename fails, the backup is renamed back so the original name
					// keeps the previous data.
					if (tempFile.renameTo(workspaceFile)) {
						backupFile.delete();
						return true;
					} else {
						// try to rename back to original
						backupFile.renameTo(workspaceFile);
						tempFile.delete();
						MessageHandler
								.error("Cannot rename tempFile to fileName.  Workspace save is not performed.");
						return false;
					}
				} else {
					tempFile.delete();
					MessageHandler
							.error("Cannot rename fileName to backupFile.  Workspace save is not performed.");
					return false;
				}
			}
		} catch (IOException ex) {
			// Only the outermost opened stream is closed, because objectout wraps out.
			if (objectout != null) {
				try {
					objectout.close();
				} catch (Exception ex2) {
				}
			} else if (out != null) {
				try {
					out.close();
				} catch (Exception ex2) {
				}
			}
			MessageHandler.error(ex);
			return false;
		}
	}

	/**
	 * BeanFactory opens the file from the subdirectory, name and format, and a null ObjectInput
	 * gives a null result. The root is only checked for null here; it is not used to build the
	 * path.
	 */
	public Object restore(int format, String subdirectoryName, String fileName) {
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		if (rootDirectoryName == null) {
			return null;
		}
		ObjectInput objectin = null;
		try {
			Object object = null;
			objectin = BeanFactory.getObjectInput(subdirectoryName, fileName,
					format);
			if (objectin != null) {
				object = objectin.readObject();
			}
			return object;
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return null;
		} catch (IOException ex) {
			MessageHandler.error(ex);
			return null;
		} finally {
			// Errors on close are ignored so they cannot replace the result or the error already
			// reported.
			try {
				if (objectin != null) {
					objectin.close();
				}
			} catch (Throwable ignore) {
			}

		}
	}

	/**
	 * Like the format overload, except BeanFactory picks the format itself.
	 */
	public Object restore(String subdirectoryName, String fileName) {
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		if (rootDirectoryName == null) {
			return null;
		}
		ObjectInput objectin = null;
		try {
			Object object = null;
			objectin = BeanFactory.getObjectInput(subdirectoryName, fileName);
			if (objectin != null) {
				object = objectin.readObject();
			}
			return object;
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return null;
		} catch (IOException ex) {
			MessageHandler.error(ex);
			return null;
		} finally {
			try {
				if (objectin != null) {
					objectin.close();
				}
			} catch (Throwable ignore) {
			}

		}
	}

	/**
	 * Null counts as storable. Otherwise the object must be Serializable, must not be marked
	 * NotSerializable, and must not be a remote resource.
	 */
	public static boolean isStorable(Object obj) {
		return obj == null
				|| (obj instanceof Serializable
						&& !(obj instanceof NotSerializable) && !RemoteResourceManagerImpl
							.isRemoteResource(obj));
	}
}
