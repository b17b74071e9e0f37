package com.valranix.alliance.service.security;

import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SecurityUtilities {

	static final AllianceSecurityVendor asv = getAllianceSecurityVendor();
	private static String passwordCipherAlgorithm = "PBEWithMD5AndDES";
	private static String documentKeyAlgorithm = "DES";
	
	public static final String SERVER_KEY = "serverkey";

	private static AllianceSecurityVendor getAllianceSecurityVendor() {
		try {
			String securityVendorClassName = System.getProperty("com.valranix.alliance.service.security.vendor", "com.valranix.alliance.service.security.SunSecurityVendor");
			return (AllianceSecurityVendor)Beans.instantiate(SecurityUtilities.class.getClassLoader(), securityVendorClassName);
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
		} catch (java.io.IOException ex) {
			MessageHandler.error(ex);
		}
		return null;
	}

    /**
     * Performs initialization activities for the security
     * of this VM.
     */
	public static void initializeSecuritySettings() {
		// If a security vendor can be found ...
		if(asv != null) {
			// ... allow it to initialize the security
			asv.initializeSecuritySettings();
		}
	}

    /**
     * Performs initialization activities for the security
     * of this VM.
     */
	public static void initializeClientSecuritySettings() {
		// If a security vendor can be found ...
		if(asv != null) {
			// ... allow it to initialize the security
			asv.initializeClientSecuritySettings();
		}
	}

    /**
     * Returns the default SSL socket factory.
     */
	public static SSLSocketFactory getSecureSocketFactory() {
		SSLSocketFactory ssf = null;

		// If a security vendor can be found ...
		if(asv != null) {
			// ... get the secure socket factory from the security vendor
			ssf = asv.getSecureSocketFactory();
		}
		return ssf;
	}

	/**
     * Returns the default SSL server socket factory.
     */
	public static SSLServerSocketFactory getSecureServerSocketFactory() {
		SSLServerSocketFactory ssf = null;

		// If a security vendor can be found ...
		if(asv != null) {
			// ... get the secure server socket factory from the security vendor
			ssf = asv.getSecureServerSocketFactory();
		}
			return ssf;
	}

    /**
     * Creates a secure server socket on the specified port
	 * @param port int
	 * @return ServerSocket
	 */
	public static ServerSocket getSecureServerSocket(int port) {
		return getSecureServerSocket(port, 0, null);
	}

    /**
     * Creates a secure server socket on the specified port
     * with the specified backlog
	 * @param port int
	 * @param backlog int
	 * @return ServerSocket
	 */
	public static ServerSocket getSecureServerSocket(int port, int backlog) {
		return getSecureServerSocket(port, backlog, null);
	}

    /**
     * Creates a secure server socket on the specified port
     * with the specified backlog and bind address
	 * @param port int
	 * @param backlog int
	 * @param bindAddr InetAddress
	 * @return ServerSocket
	 */
	public static ServerSocket getSecureServerSocket(int port, int backlog, InetAddress bindAddr) {
		ServerSocket ssocket = null;
		try {
			ServerSocketFactory ssf = getSecureServerSocketFactory();
			ssocket = ssf.createServerSocket(port, backlog, bindAddr);
		} catch(java.io.IOException ex) {
			MessageHandler.error(ex);
		}

		return ssocket;
	}

	/**
	 * Initializes and returns a default Cipher object for
	 * the specified password.
	 */
	private static Cipher getPasswordCipher(int cipherMode, String password) {
			// Create a cipher for password encryption ...
			byte[] PBEsalt = { 0, 0, 0, 0, 0, 0, 0, 0 };

			int i = 20;
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(PBEsalt, 20);

			char[] passwordArray = password.toCharArray();
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordArray);

			SecretKeyFactory keyFac = null;
			try {
				keyFac = SecretKeyFactory.getInstance(passwordCipherAlgorithm);

				SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
				// The same password and salt always produce the same encryption
				Cipher cipher = Cipher.getInstance(passwordCipherAlgorithm);
				cipher.init(cipherMode, pbeKey, pbeParamSpec);
				return cipher;
			} catch(NoSuchAlgorithmException ex) {
				MessageHandler.error(ex);
			} catch(InvalidKeySpecException ex) {
				MessageHandler.error(ex);
			} catch(InvalidAlgorithmParameterException ex) {
				MessageHandler.error(ex);
			} catch(NoSuchPaddingException ex) {
				MessageHandler.error(ex);
			} catch(InvalidKeyException ex) {
				MessageHandler.error(ex);
			}
			return null;
	}

	
	public static boolean hasServerPassword(String rootDirectoryName) {
		// Check if the server password exists
		boolean hasPassword = false;
		
		if(rootDirectoryName != null) {
			hasPassword = BeanFactory.isExistingFile(rootDirectoryName, SERVER_KEY);
		}
		return hasPassword;
	}
	
	/**
	 * Returns true if the serverPassword matches the serverkey.
	 * This method has a parameter to specify the location of
	 * the serverkey file.
     * @param rootDirectoryName is used to generate the filename, if it is null ignored.
	 * @param serverPassword String
	 * @return boolean
	 */
	public static boolean isServerPassword(String rootDirectoryName, String serverPassword) {
		try {
			ObjectInput objectIn = null;

			if(rootDirectoryName != null) {
				objectIn = BeanFactory.getObjectInput(rootDirectoryName, SERVER_KEY);
			}
			// If not able to locate serverkey ...
			if(objectIn == null) {
				MessageHandler.error("Cannot locate " + SERVER_KEY);
				return false;
			}
			// Read serverkey password's cipher bytes from file
			byte[] storedCipherPasswordBytes;
			try {
				int storedCipherPasswordBytesLength = objectIn.readInt();
				storedCipherPasswordBytes = new byte[storedCipherPasswordBytesLength];
				objectIn.readFully(storedCipherPasswordBytes, 0, storedCipherPasswordBytesLength);
			} finally {
				objectIn.close();
			}

			// Using serverPassword, create a new cipher object ...
			Cipher cipher = getPasswordCipher(Cipher.ENCRYPT_MODE, serverPassword);
			
			// Producer a byte array representing the cipher bytes of serverPassword
			byte[] testCipherPasswordBytes = cipher.doFinal(serverPassword.getBytes());
	
			// Compare the cipher bytes of serverPassword with the stored cipher bytes
			boolean comparison = Arrays.equals(storedCipherPasswordBytes, testCipherPasswordBytes);
				
			return comparison;
		} catch(BadPaddingException ex) {
			MessageHandler.error(ex);
		} catch(FileNotFoundException ex) {
			MessageHandler.error(ex);
		} catch(IOException ex) {
			MessageHandler.error(ex);
		} catch(IllegalBlockSizeException ex) {
			MessageHandler.error(ex);
		}
		return false;
	}

	/**
	 * Sets the server password to the specified password.
	 * This method creates the file "serverkey" in the specified
	 * root directory.
     * @param rootDirectoryName is used to generate the filename
	 * @param serverPassword String
	 * @return boolean
	 */
	public static boolean setServerPassword(String rootDirectoryName, String serverPassword) {
		byte[] cipherPasswordBytes;
		try {
			Cipher cipher = getPasswordCipher(Cipher.ENCRYPT_MODE, serverPassword);
	
			// Producer a byte array representing the cipher bytes of serverPassword
			cipherPasswordBytes = cipher.doFinal(serverPassword.getBytes());
		
			// Creat a file to save the password's cipher bytes; save bytes to this file
			ObjectOutput objectOut = BeanFactory.getObjectOutput(rootDirectoryName, SERVER_KEY);
			objectOut.writeInt(cipherPasswordBytes.length);
			objectOut.write(cipherPasswordBytes);
			objectOut.close();
		} catch(BadPaddingException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(FileNotFoundException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IllegalBlockSizeException ex) {
			MessageHandler.error(ex);
			return false;
		}

		MessageHandler.information("Importing any open document keys...");
		String workspacesDirectoryName = rootDirectoryName + File.separator + "workspaces";
		File workspacesDirectory = new File(workspacesDirectoryName);
		if(workspacesDirectory.exists() || workspacesDirectory.mkdir()) {
			// For all the workspaces in the workspace directory ...
			File[] workspaceDirectories = workspacesDirectory.listFiles();
			for(int i = 0; i < workspaceDirectories.length; i++) {
				String workspaceName = workspaceDirectories[i].getName();
				// If has an open document key, import it
				if(hasOpenDocumentKey("workspaces", workspaceName, rootDirectoryName)) {
					if(importWorkspace("workspaces", workspaceName, rootDirectoryName, serverPassword)) {
						MessageHandler.information("...Imported '" + workspaceName + "'.");
					} else {
						MessageHandler.information("...ERROR: Cannot import '" + workspaceName + "'.");
					}
				}
			}
		}
		
		// Export any protected template document keys
		String applicationTemplatesDirectoryName = rootDirectoryName + File.separator + WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME;
		File applicationTemplatesDirectory = new File(applicationTemplatesDirectoryName);
		// For each application template directory ...
		File[] applicationTemplateDirectories = applicationTemplatesDirectory.listFiles();
		for(int i = 0; applicationTemplateDirectories != null && i < applicationTemplateDirectories.length; i++) {
			File applicationTemplateDirectory = applicationTemplateDirectories[i];
			String appTemplatesDirPath = applicationTemplatesDirectoryName + File.separator + applicationTemplateDirectory.getName();
			if(applicationTemplateDirectory.isDirectory()) {
				// For each template directory ...
				File[] templateDirectories = applicationTemplateDirectory.listFiles();
				for(int j = 0; j < templateDirectories.length; j++) {
					String templateName = templateDirectories[j].getName();
					// If has a protected document key, export it
					if(hasDocumentKey(appTemplatesDirPath, templateName, rootDirectoryName)) {
						if(exportWorkspace(appTemplatesDirPath, templateName, rootDirectoryName, serverPassword)) {
							MessageHandler.information("...Exported '" + templateName + "'.");
						} else {
							MessageHandler.information("...ERROR: Cannot export '" + templateName + "'.");
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes the server password from the server. This method
	 * exports the protected document keys and deletes the serverkey
	 * file in the specified rootDirectory.
     * @param rootDirectoryName is used to generate the filename
	 * @param serverPassword String
	 * @return boolean true if removed the serverkey, false otherwise
	 */
	public static boolean removeServerPassword(String rootDirectoryName, String serverPassword) {
		// Locate the serverkey file
		File rootserverKeyFile = BeanFactory.getFileForFormat(rootDirectoryName, SERVER_KEY);
		if(!rootserverKeyFile.exists()) {
			MessageHandler.error("ERROR: The password file '" + rootserverKeyFile.getAbsolutePath() + "' does not exist.");
			return false;
		}

		MessageHandler.information("Exporting any encrypted document keys...");
		String workspacesDirectoryName = rootDirectoryName + File.separator + "workspaces";
		File workspacesDirectory = new File(workspacesDirectoryName);

		// For all the workspaces in the workspace directory ...
		File[] workspaceDirectories = workspacesDirectory.listFiles();
		for(int i = 0; i < workspaceDirectories.length; i++) {
			String workspaceName = workspaceDirectories[i].getName();
			// If has a protected document key, export it
			if(hasDocumentKey("workspaces", workspaceName, rootDirectoryName)) {
				if(exportWorkspace("workspaces", workspaceName, rootDirectoryName, serverPassword)) {
					MessageHandler.information("...Exported '" + workspaceName + "'.");
				} else {
					MessageHandler.information("...ERROR: Cannot export '" + workspaceName + "'.");
				}
			}
		}

		String applicationTemplatesDirectoryName = rootDirectoryName + File.separator + WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME;
		File applicationTemplatesDirectory = new File(applicationTemplatesDirectoryName);
		// For each application template directory ...
		File[] applicationTemplateDirectories = applicationTemplatesDirectory.listFiles();
		for(int i = 0; applicationTemplateDirectories != null && i < applicationTemplateDirectories.length; i++) {
			File applicationTemplateDirectory = applicationTemplateDirectories[i];
			String appTemplatesDirPath = applicationTemplatesDirectoryName + File.separator + applicationTemplateDirectory.getName();
			if(applicationTemplateDirectory.isDirectory()) {
				// For each template directory ...
				File[] templateDirectories = applicationTemplateDirectory.listFiles();
				for(int j = 0; j < templateDirectories.length; j++) {
					String templateName = templateDirectories[j].getName();
					// If has a protected document key, export it
					if(hasDocumentKey(appTemplatesDirPath, templateName, rootDirectoryName)) {
						if(exportWorkspace(appTemplatesDirPath, templateName, rootDirectoryName, serverPassword)) {
							MessageHandler.information("...Exported '" + templateName + "'.");
						} else {
							MessageHandler.information("...ERROR: Cannot export '" + templateName + "'.");
						}
					}
				}
			}
		}
		
		// Delete the serverkey file
		if(!rootserverKeyFile.delete()) {
			MessageHandler.error("ERROR: Cannot delete the " + SERVER_KEY + " file.");
			return false;
		}
		return true;
	}

	public static boolean hasDocumentKey(String typeDirectory, String typeName, String rootDirectoryName) {
		String documentKeyDir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
		return BeanFactory.isExistingFile(documentKeyDir, "documentkey");
	}

	public static boolean hasOpenDocumentKey(String typeDirectory, String typeName, String rootDirectoryName) {
		File openDocumentKeyDir = new File(rootDirectoryName + File.separator + typeDirectory + File.separator + typeName);
		return BeanFactory.isExistingFile(openDocumentKeyDir, "opendocumentkey");
	}

	public static boolean hasAnyDocumentKey(String typeDirectory, String typeName, String rootDirectoryName) {
		if(hasDocumentKey(typeDirectory, typeName, rootDirectoryName) || hasOpenDocumentKey(typeDirectory, typeName, rootDirectoryName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates and returns a new document key.
	 * @return Key
	 */
	private static Key generateDocumentKey() {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(documentKeyAlgorithm);
			keyGenerator.init(new SecureRandom());
			return keyGenerator.generateKey();
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
		}
		return null;
	}

	public static boolean wrapDocumentKey(Key documentKey, String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		// Encrypt the key using the server password
		Cipher serverCipher = SecurityUtilities.getPasswordCipher(Cipher.WRAP_MODE, serverPassword);
		try {
			byte[] bytes = serverCipher.wrap(documentKey);
			//Create an ouput stream to write the document key object to
			String dir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
			ObjectOutput objectOut = BeanFactory.getObjectOutput(dir, "documentkey");
			objectOut.writeInt(bytes.length);
			objectOut.write(bytes);
			objectOut.close();
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(FileNotFoundException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IllegalBlockSizeException ex) {
			MessageHandler.error(ex);
			return false;
		}
		return true;
	}

	/**
	 * Sets a new document key for the specified type name in the
	 * specified directory.
	 * @param typeDirectory String
	 * @param typeName String
	 * @param rootDirectoryName String
	 * @param serverPassword String
	 * @return boolean true if success, false otherwise
	 */
	public static boolean setDocumentKey(String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		if(serverPassword == null) {
			MessageHandler.error("The workspace server password is not set, therefore no document key can be created.");
			return false;
		}

		// Create a document key
		Key documentKey = generateDocumentKey();
		if(documentKey == null) {
			return false;
		}

		// Encrypt the key
		return wrapDocumentKey(documentKey, typeDirectory, typeName, rootDirectoryName, serverPassword);
	}

	/**
	 * Removes the document key.
	 * @param typeDirectory String
	 * @param typeName String
	 * @param rootDirectoryName String
	 * @return boolean
	 */
	public static boolean removeDocumentKey(String typeDirectory, String typeName, String rootDirectoryName) {
		// Locate the document key files
		String workspaceDirectoryName = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
		File documentkeyFile = BeanFactory.getFileForFormat(workspaceDirectoryName, "documentkey");
		if(documentkeyFile.exists()) {
			// Delete the documentkey file
			if(!documentkeyFile.delete()) {
				return false;
			}
		}

		File opendocumentkeyFile = BeanFactory.getFileForFormat(workspaceDirectoryName, "opendocumentkey");
		if(opendocumentkeyFile.exists()) {
			// Delete the opendocumentkey file
			if(!opendocumentkeyFile.delete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the document key or null
	 * @param typeDirectory String
	 * @param typeName String
	 * @param rootDirectoryName String
	 * @param serverPassword String
	 * @return Key
	 */
	public static Key getDocumentKey(String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		boolean hasOpenDocumentKey = hasOpenDocumentKey(typeDirectory, typeName, rootDirectoryName);
		boolean hasProtectedDocumentKey;
		if(hasOpenDocumentKey) {
			try {
				String opendocumentkeyFileDir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
				ObjectInput objectIn = BeanFactory.getObjectInput(opendocumentkeyFileDir, "opendocumentkey");
				Key documentKey = (Key)objectIn.readObject();
				objectIn.close();
				return documentKey;
			} catch(ClassNotFoundException ex) {
				MessageHandler.error(ex);
				return null;
			} catch(FileNotFoundException ex) {
				MessageHandler.information("ERROR: The directory '" + typeDirectory + File.separator + typeName + "' does not has a open document key file");
				return null;
			} catch(IOException ex) {
				MessageHandler.error(ex);
				return null;
			}
		} else {
			hasProtectedDocumentKey = hasDocumentKey(typeDirectory, typeName, rootDirectoryName);
			if(hasProtectedDocumentKey) {
				if(serverPassword == null) {
					MessageHandler.error("The workspace server password is not set, therefore no document key can be created.");
					return null;
				}
				try {
					// Create a cipher for server password object
					Cipher serverCipher = SecurityUtilities.getPasswordCipher(Cipher.UNWRAP_MODE, serverPassword);
					//Create an input stream to read the document key object from
					String dir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
					ObjectInput objectIn = BeanFactory.getObjectInput(dir, "documentkey");
					// Read the key length and key
					int storedDocumentKeyLength = objectIn.readInt();
					byte[] storedCipherPasswordBytes = new byte[storedDocumentKeyLength];
					objectIn.readFully(storedCipherPasswordBytes, 0, storedDocumentKeyLength);
					objectIn.close();
					// Decrypt the key
					return serverCipher.unwrap(storedCipherPasswordBytes, "DES", Cipher.SECRET_KEY);
				} catch(FileNotFoundException ex) {
					MessageHandler.error(ex);
					return null;
				} catch(IOException ex) {
					MessageHandler.error(ex);
					return null;
				} catch(NoSuchAlgorithmException ex) {
					MessageHandler.error(ex);
					return null;
				} catch(InvalidKeyException ex) {
					MessageHandler.error(ex);
					return null;
				}
			} else {
				// No stored key, so return a generated document key
				return generateDESKey();
			}
		}
	}

	/**
	 * Writes an unprotected document key to the open document key file.
	 * @param typeDirectory String
	 * @param typeName String
	 * @param rootDirectoryName String
	 * @param serverPassword String
	 * @return boolean true if success, false otherwise
	 */
	public static boolean exportWorkspace(String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		try {
			// Get a document key
			Key documentKey = SecurityUtilities.getDocumentKey(typeDirectory, typeName, rootDirectoryName, serverPassword);
			if(documentKey == null) {
				MessageHandler.error("Unable to obtain the document key.");
				return false;
			}

			// By-pass the cipher and save the document key to the open document file
			String documentKeyDir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
			ObjectOutput objectOut = BeanFactory.getObjectOutput(documentKeyDir, "opendocumentkey");
			// Write the key
			objectOut.writeObject(documentKey);
			objectOut.close();
			// Delete the protected document key file
			File documentkeyFile = BeanFactory.getFileForFormat(documentKeyDir, "documentkey");
			if(documentkeyFile.exists()) {
				if(!documentkeyFile.delete()) {
					MessageHandler.error("Unable to delete the document key file.");
					return false;
				}
			}
			return true;
		} catch(FileNotFoundException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return false;
		}
	}
	
	/**
	 * Imports (protects) an open document key.
	 * @param typeDirectory String
	 * @param typeName String
	 * @param rootDirectoryName String
	 * @param serverPassword String
	 * @return boolean true if success, false otherwise
	 */
	public static boolean importWorkspace(String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		// Read the document key object from the open document key file
		String keyFileDir = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
		Key documentKey = null;
		File opendocumentkeyFile = null;
		try {
			ObjectInput objectIn = BeanFactory.getObjectInput(keyFileDir, "opendocumentkey");
			// Read the key
			documentKey = (Key)objectIn.readObject();
			objectIn.close();
			opendocumentkeyFile = BeanFactory.getFileForFormat(keyFileDir, "opendocumentkey");
		} catch(ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(FileNotFoundException ex) {
			MessageHandler.information("ERROR: The directory '" + typeDirectory + File.separator + typeName + "' does not has a open document key file");
			return false;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return false;
		}
		// Encrypt the key using the server password
		Cipher serverCipher = SecurityUtilities.getPasswordCipher(Cipher.WRAP_MODE, serverPassword);
		try {
			byte[] bytes = serverCipher.wrap(documentKey);
			//Create an ouput stream to write the document key object to
			ObjectOutput objectOut = BeanFactory.getObjectOutput(keyFileDir, "documentkey");
			objectOut.writeInt(bytes.length);
			objectOut.write(bytes);
			objectOut.close();
			// Delete the open document key file
			if(opendocumentkeyFile != null) {
				if(!opendocumentkeyFile.delete()) {
					MessageHandler.error("Unable to delete the open document key file.");
					return false;
				}
			}
			return true;
		} catch(FileNotFoundException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return false;
		} catch(IllegalBlockSizeException ex) {
			MessageHandler.error(ex);
			return false;
		}
	}
	/**
	 * Encrypts all of the documents in the specified workspaces.
	 * @param typeDirectory Name of Workspace directory to encrypt (ex. "workspaces")
	 * @param typeNames Vector of Strings containing the names of the workspaces to encrypt
	 * @param rootDirectoryName Name of the Alliance server root directory
	 * @param serverPassword String
	 */
	public static boolean encryptWorkspaces(String typeDirectory, Vector typeNames, String rootDirectoryName, String serverPassword) {
		Enumeration e = typeNames.elements();
		boolean succeeded = true;
		while(e.hasMoreElements()) {
			boolean gotErrors = false;
			String typeName = (String)e.nextElement();
			String fullTypeName = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
			MessageHandler.information("Encrypting " + typeDirectory + File.separator + typeName + "...");
			// Check state of typeName
			File documentkeyFile = BeanFactory.getFileForFormat(fullTypeName, "documentkey");
			File opendocumentkeyFile = BeanFactory.getFileForFormat(fullTypeName, "opendocumentkey");
			Key documentKey = null;
			if(documentkeyFile.exists()) {
				// Already encrypted and protected, ignore
				MessageHandler.information("...already encrypted (ignored).");
				continue;
			} else if(opendocumentkeyFile.exists()) {
				try {
					MessageHandler.information("...open document key detected and protected (ignored).");
					// Retrieve the document key from the open document file
					ObjectInput objectIn = BeanFactory.getObjectInput(opendocumentkeyFile);
					documentKey = (Key)objectIn.readObject();
					objectIn.close();
					// Protect the key
					if(!SecurityUtilities.wrapDocumentKey(documentKey, typeDirectory, typeName, rootDirectoryName, serverPassword)) {
						MessageHandler.information("...Cannot protect the open document key.");
						continue;
					}
					// Delete the open document key file
					if(!opendocumentkeyFile.delete()) {
						MessageHandler.information("...Cannot delete the open document key file.");
					}
				} catch(ClassNotFoundException ex) {
					MessageHandler.information("..." + ex.toString());
				} catch(FileNotFoundException ex) {
					MessageHandler.information("..." + ex.toString());
				} catch(java.io.StreamCorruptedException ex) {
					MessageHandler.information("..." + ex.toString());
				} catch(IOException ex) {
					MessageHandler.information("..." + ex.toString());
				}
				
				// encryption complete
				continue;
			} else {
				// Create a new document key and use it to encrypt the documents
				MessageHandler.information("...creating new document key, using it to encrypt documents...");
				if(!SecurityUtilities.setDocumentKey(typeDirectory, typeName, rootDirectoryName, serverPassword)) {
					MessageHandler.information("...cannot set document key (ignored).");
					gotErrors = true;
					continue;
				}
			}
			

			String erepositoryDirectoryName = null; // Note: This is the temporary directory for encryption
			File erepositoryDirectory = null;
			File repositoryDirectory = null;
			try {
				// Locate the repository
				String repositoryDirectoryName = fullTypeName + File.separator + "repository";
				repositoryDirectory = new File(repositoryDirectoryName);
				if(!repositoryDirectory.exists()) {
					// No repository, so therefore no documents to encrypt, so continue with next workspace
					continue;
				}
				erepositoryDirectoryName = fullTypeName + File.separator + "erepository";
				erepositoryDirectory = new File(erepositoryDirectoryName);
				if(!erepositoryDirectory.mkdir()) {
					MessageHandler.error("...cannot create a temporary directory for encrypted documents.");
					continue;
				}
				File[] documents = repositoryDirectory.listFiles();
				// Encrypt all the documents in the repository
				for(int i = 0; i < documents.length; i++) {
					String documentFileName = documents[i].getName();
					// Write out the ciphered version of the document in the erepository directory ...
					MessageHandler.information("...Encrypting document '" + documentFileName + "'...");
					FileInputStream fin = new FileInputStream(documents[i]);
					FileOutputStream fos = null;
					CipherOutputStream cos = null;
					try {
						fos = new FileOutputStream(erepositoryDirectoryName + File.separator + documentFileName);
						cos = SecurityUtilities.getCipherOutputStream(fos, typeDirectory, typeName, rootDirectoryName, serverPassword);
						// Creat a buffer for cipher stream byte transfer
						byte[] b = new byte[8];
						// Read from the repository document, and write to the erepository document
						
						int j = fin.read(b);
						while(j != -1) {
							cos.write(b, 0, j);
							j = fin.read(b);
						}
					} finally {
						try {
							fin.close();
						} finally {
							if(cos != null) {
								cos.close();
							} else if(fos != null) {
								fos.close();
							}
						}
					}
				}
			} catch(FileNotFoundException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			} catch(IOException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			}

			File workspaceFile = null;
			File temporaryWorkspaceFile = null;
			try {
				// Encrypt workspace file
				workspaceFile = BeanFactory.getExistingFile(fullTypeName, "workspace");
				temporaryWorkspaceFile = new File(fullTypeName, "tmp_" + workspaceFile.getName());
	
				MessageHandler.information("...Encrypting workspace file '" + workspaceFile.getName() + "'...");
				FileInputStream fis = new FileInputStream(workspaceFile);
				FileOutputStream fos = new FileOutputStream(temporaryWorkspaceFile);
				CipherOutputStream cos = SecurityUtilities.getCipherOutputStream(fos, typeDirectory, typeName, rootDirectoryName, serverPassword);
				// Creat a buffer for cipher stream byte transfer
				byte[] b = new byte[8];
				int j = fis.read(b);
				// Read from the workspace file, and write to the temporary workspace file
				while(j != -1) {
					cos.write(b, 0, j);
					j = fis.read(b);
				}
				fis.close();
				cos.close();
			} catch(FileNotFoundException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			} catch(IOException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			}

			if(!gotErrors) {

				File orepositoryDirectory = new File(fullTypeName + File.separator + "orepository");
				// Rename repository to old repository and rename erepository to repository in order to activate
				if(!repositoryDirectory.renameTo(orepositoryDirectory)) {
					MessageHandler.information("...cannot rename repository to old repository.");
					if(!removeDocumentKey(typeDirectory, typeName, rootDirectoryName)) {
						MessageHandler.information("...(Recovery) cannot delete the document key file.");
					}
					if(!AllianceIOUtil.deleteDirectory(erepositoryDirectory)) {
						MessageHandler.information("...(Recovery) cannot delete the encrypted repository.");
					}
				} else {
					// Rename erepository to repository
					if(!erepositoryDirectory.renameTo(repositoryDirectory)) {
						MessageHandler.information("...cannot rename encrypted repository.");
						// Recovery - delete the key, the encrypted repository and restore the old repository
						if(!removeDocumentKey(typeDirectory, typeName, rootDirectoryName)) {
							MessageHandler.information("...(Recovery) cannot delete the document key file.");
						}
						if(!AllianceIOUtil.deleteDirectory(erepositoryDirectory)) {
							MessageHandler.information("...(Recovery) cannot delete the encrypted repository.");
						}
						// Rename the old repository to the repository
						if(!orepositoryDirectory.renameTo(repositoryDirectory)) {
							MessageHandler.information("...(Recovery) cannot rename orepository to repository.");
						}
					} else {
						// Delete any files in the old repository directory
						File[] ofiles = orepositoryDirectory.listFiles();
						for(int i = 0; i < ofiles.length; i++) {
							if(!ofiles[i].delete()) {
								MessageHandler.information("...cannot delete the contents of the old directory.");
								break;
							}
						}
						// Delete the old repository
						if(!AllianceIOUtil.deleteDirectory(orepositoryDirectory)) {
							MessageHandler.information("...cannot remove old repository directory. (ignoring).");
						}
						// Rename the old workspace file
						File oldWorkspaceFile = new File(fullTypeName, "old_" + workspaceFile.getName());
						if(!workspaceFile.renameTo(oldWorkspaceFile)) {
							MessageHandler.information("...cannot rename workspace file to old workspace file...");
							if(!temporaryWorkspaceFile.delete()) {
								MessageHandler.information("...(Recovery) cannot delete temporary workspace file.");
								succeeded = false;
								continue;
							}
						} else {
							if(!temporaryWorkspaceFile.renameTo(workspaceFile)) {
								MessageHandler.information("...cannot rename temporary workspace file to the workspace file...");
								if(!oldWorkspaceFile.renameTo(workspaceFile)) {
									MessageHandler.information("...(Recovery) cannot reanme old workspace file to workspace file.");
									succeeded = false;
									continue;
								} else {
									if(!temporaryWorkspaceFile.delete()) {
										MessageHandler.information("...(Recovery) cannot delete temporary workspace file.");
										succeeded = false;
										continue;
									}
								}
							} else {
								// Delete the old workspace file
								if(!oldWorkspaceFile.delete()) {
									MessageHandler.information("...cannot delete the old workspace file.");
								}
							}
						}
					}
				}
			} else {
				MessageHandler.information("...error was encountered encrypting documents. (ignoring).");
				if(!AllianceIOUtil.deleteDirectory(erepositoryDirectory)) {
					MessageHandler.error("...Cannot delete temporary encryption directory.");
				}
			}
		}
		return succeeded;
	}
	
	public static boolean decryptWorkspaces(String typeDirectory, Vector typeNames, String rootDirectoryName, String serverPassword) {
		Enumeration e = typeNames.elements();
		boolean succeeded = true;
		while(e.hasMoreElements()) {
			boolean gotErrors = false;
			String typeName = (String)e.nextElement();
			String fullTypeName = rootDirectoryName + File.separator + typeDirectory + File.separator + typeName;
			MessageHandler.information("Decrypting " + typeDirectory + File.separator + typeName + "...");
			// Check state of typeName
			File documentkeyFile = BeanFactory.getFileForFormat(fullTypeName, "documentkey");
			File opendocumentkeyFile = BeanFactory.getFileForFormat(fullTypeName, "opendocumentkey");
			Key documentKey = null;
			if(!documentkeyFile.exists()) {
				if(opendocumentkeyFile.exists()) {
					try {
						MessageHandler.information("...open document key detected, using it to decrypt documents...");
						// Retrieve the document key from the open document file
						ObjectInput objectIn = BeanFactory.getObjectInput(opendocumentkeyFile);
						documentKey = (Key)objectIn.readObject();
						objectIn.close();
						// Protect the key
						if(!SecurityUtilities.wrapDocumentKey(documentKey, typeDirectory, typeName, rootDirectoryName, serverPassword)) {
							MessageHandler.information("...Cannot protect the open document key.");
							continue;
						}
						// Delete the open document key file
						if(!opendocumentkeyFile.delete()) {
							MessageHandler.information("...Cannot delete the open document key file.");
							continue;
						}
					} catch(ClassNotFoundException ex) {
						MessageHandler.information("..." + ex.toString());
						gotErrors = true;
						continue;
					} catch(FileNotFoundException ex) {
						MessageHandler.information("..." + ex.toString());
						gotErrors = true;
						continue;
					} catch(java.io.StreamCorruptedException ex) {
						MessageHandler.information("..." + ex.toString());
						gotErrors = true;
						continue;
					} catch(IOException ex) {
						MessageHandler.information("..." + ex.toString());
						gotErrors = true;
						continue;
					}
				} else {
					MessageHandler.information("...not encrypted (ignored)...");
					continue;
				}
			}
			
			
			File drepositoryDirectory = null;
			File repositoryDirectory = null;
			try {
				String repositoryDirectoryName = fullTypeName + File.separator + "repository";
				repositoryDirectory = new File(repositoryDirectoryName);
				if(!repositoryDirectory.exists()) {
					// No repository, so therefore no documents to decrypt, so continue with next workspace
					continue;
				}
				String drepositoryDirectoryName = fullTypeName + File.separator + "drepository";
				drepositoryDirectory = new File(drepositoryDirectoryName);
				if(!drepositoryDirectory.mkdir()) {
					MessageHandler.error("...cannot create a temporary directory for decrypted documents.");
					continue;
				}
				File[] documents = repositoryDirectory.listFiles();
				// Preform the repository update ...
				for(int i = 0; i < documents.length; i++) {
					// Write out the deciphered version of the document ...
					String documentFileName = documents[i].getName();
					MessageHandler.information("...Decrypting document '" + documentFileName + "'...");
					FileInputStream fin = new FileInputStream(documents[i]);
					CipherInputStream cis = SecurityUtilities.getCipherInputStream(fin, typeDirectory, typeName, rootDirectoryName, serverPassword);
					FileOutputStream fos = new FileOutputStream(drepositoryDirectoryName + File.separator + documentFileName);
					// Creat a buffer for cipher stream byte transfer
					byte[] b = new byte[8];
					// Read from the repositary document, and write to the drepository document
					int j = cis.read(b);
					while(j != -1) {
						fos.write(b, 0, j);
						j = cis.read(b);
					}
					cis.close();
					fos.close();
				}
			} catch(FileNotFoundException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			} catch(IOException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			}

			File workspaceFile = null;
			File temporaryWorkspaceFile = null;
			try {
				// Decrypt workspace file
				workspaceFile = BeanFactory.getExistingFile(fullTypeName, "workspace");
				temporaryWorkspaceFile = new File(fullTypeName, "tmp_" + workspaceFile.getName());
	
				MessageHandler.information("...Decrypting workspace file '" + workspaceFile.getName() + "'...");
				FileInputStream fis = new FileInputStream(workspaceFile);
				CipherInputStream cis = SecurityUtilities.getCipherInputStream(fis, typeDirectory, typeName, rootDirectoryName, serverPassword);
				FileOutputStream fos = new FileOutputStream(temporaryWorkspaceFile);
				// Creat a buffer for cipher stream byte transfer
				byte[] b = new byte[8];
				// Read from the workspace file, and write to the temporary workspace file
				int j = cis.read(b);
				while(j != -1) {
					fos.write(b, 0, j);
					j = cis.read(b);
				}
				cis.close();
				fos.close();
			} catch(FileNotFoundException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			} catch(IOException ex) {
				MessageHandler.error(ex);
				gotErrors = true;
			}

			if(!gotErrors) {
				File orepositoryDirectory = new File(fullTypeName + File.separator + "orepository");
				if(!repositoryDirectory.renameTo(orepositoryDirectory)) {
					MessageHandler.information("...cannot rename repository to old repository.");
					// Delete the drepository
					if(!AllianceIOUtil.deleteDirectory(drepositoryDirectory)) {
						MessageHandler.information("...(Recovery) cannot delete the decrypted repository.");
					}
				} else {
					// Rename drepository to repository
					if(!drepositoryDirectory.renameTo(repositoryDirectory)) {
						MessageHandler.information("...cannot rename decrypted repository.");
						// Recovery - delete the decrypted repository and restore the old repository
						if(!AllianceIOUtil.deleteDirectory(drepositoryDirectory)) {
							MessageHandler.information("...(Recovery) cannot delete the decrypted repository.");
						}
						// Rename the old repository to the repository
						if(!orepositoryDirectory.renameTo(repositoryDirectory)) {
							MessageHandler.information("...(Recovery) cannot rename orepository to repository.");
						}
					} else {
						// Delete the old repository
						if(!AllianceIOUtil.deleteDirectory(orepositoryDirectory)) {
							MessageHandler.information("...cannot remove old repository directory. (ignoring).");
						}
						// Rename the old workspace file
						File oldWorkspaceFile = new File(fullTypeName, "old_" + workspaceFile.getName());
						if(!workspaceFile.renameTo(oldWorkspaceFile)) {
							MessageHandler.information("...cannot rename workspace file to old workspace file...");
							if(!temporaryWorkspaceFile.delete()) {
								MessageHandler.information("...(Recovery) cannot delete temporary workspace file.");
								succeeded = false;
								continue;
							}
						} else {
							if(!temporaryWorkspaceFile.renameTo(workspaceFile)) {
								MessageHandler.information("...cannot rename temporary workspace file to the workspace file...");
								if(!oldWorkspaceFile.renameTo(workspaceFile)) {
									MessageHandler.information("...(Recovery) cannot reanme old workspace file to workspace file.");
									succeeded = false;
									continue;
								} else {
									if(!temporaryWorkspaceFile.delete()) {
										MessageHandler.information("...(Recovery) cannot delete temporary workspace file.");
										succeeded = false;
										continue;
									}
								}
							} else {
								// Delete the old workspace file
								if(!oldWorkspaceFile.delete()) {
									MessageHandler.information("...cannot delete the old workspace file.");
								}
								// Delete the document key
								if(!removeDocumentKey(typeDirectory, typeName, rootDirectoryName)) {
									MessageHandler.information("...Cannot delete the document key file.");
									continue;
								}
							}
						}
					}
				}
			} else {
				MessageHandler.information("...error was encountered decrypting documents. (ignoring).");
				if(!AllianceIOUtil.deleteDirectory(drepositoryDirectory)) {
					MessageHandler.error("...Cannot delete temporary decryption directory.");
				}
			}
		}
		return succeeded;
	}

	public static CipherInputStream getCipherInputStream(FileInputStream fin, String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		try {
			Key documentKey = getDocumentKey(typeDirectory, typeName, rootDirectoryName, serverPassword);
			Cipher cipher = Cipher.getInstance(documentKeyAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, documentKey);
			return new CipherInputStream(fin, cipher);
		} catch(NoSuchPaddingException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
			return null;
		}
	}

	public static CipherOutputStream getCipherOutputStream(FileOutputStream fout, String typeDirectory, String typeName, String rootDirectoryName, String serverPassword) {
		try {
			Key documentKey = getDocumentKey(typeDirectory, typeName, rootDirectoryName, serverPassword);
			Cipher cipher = Cipher.getInstance(documentKeyAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, documentKey);
			return new CipherOutputStream(fout, cipher);
		} catch(NoSuchPaddingException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
			return null;
		}
	}
	
	private static Key generateDESKey() {
		try {
			byte[] desKeyData = { 1, 2, 3, 4, 5, 6, 7, 8 };
			DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(documentKeyAlgorithm);
			return keyFactory.generateSecret(desKeySpec);
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
		} catch(InvalidKeySpecException ex) {
			MessageHandler.error(ex);
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
		}
		return null;
	}

	private static Key sealedObjectKey = null;
	public static SealedObject sealObject(Serializable object) {
		try {

			if(sealedObjectKey == null) {
				sealedObjectKey = generateDESKey();
				if(sealedObjectKey == null) {
					MessageHandler.error("Unable to create a DES key for object sealing.");
					return null;
				}
			}

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, sealedObjectKey);
			return new SealedObject(object, cipher);
		} catch(NoSuchPaddingException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(IllegalBlockSizeException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return null;
		}
	}
	
	public static Object unsealObject(SealedObject sealedObject) {
		try {
			if(sealedObjectKey == null) {
				sealedObjectKey = generateDESKey();
				if(sealedObjectKey == null) {
					MessageHandler.error("Unable to create a DES key for object sealing.");
					return null;
				}
			}
			return sealedObject.getObject(sealedObjectKey);
		} catch(ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(InvalidKeyException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(NoSuchAlgorithmException ex) {
			MessageHandler.error(ex);
			return null;
		} catch(IOException ex) {
			MessageHandler.error(ex);
			return null;
		}
	}
}
