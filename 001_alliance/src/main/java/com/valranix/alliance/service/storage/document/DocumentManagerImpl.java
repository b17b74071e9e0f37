package com.valranix.alliance.service.storage.document;

import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.component.object.DocObjectModelImpl;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseManager;
import com.valranix.alliance.service.license.ValraNixLicenseInfo;
import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.RemoteFileObject;
import com.valranix.alliance.service.security.SecurityManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Manages repository files for the Document Manager.
 * <p>
 * This Manager provides the following management functions:
 * <ul>
 * <li>Unifies access to local and external files
 * <li>Stores copies of files in the workspace repository
 * <li>Manages file MIME type identification
 * <li>Provides meta-data such as file size, creation date, etc.
 * <li>Creates {@link DocObjectModel DocObjectModel} objects for repository files in a
 * {@link WorkspaceImpl Workspace}
 * <li>Managing {@link ObjectManager ObjectManager} objects that
 * represent workspace documents
 * </ul>
 * <p>
 * File names managed by this Manager are referred to in this documentation as:
 * <ul>
 * <li><b>External File Name:</b> Identifies a file location outside the
 * workspace repository. The file may have different representations over time.
 * <li><b>Repository File Name:</b> Identifies the full path to a file stored in
 * the workspace repository.
 * <li><b>Repository Leaf File Name:</b> Identifies the leaf name of a
 * {@link #getDocumentRepositoryFileName(String) repository file name}. Local
 * files in the workspace are referred to by this name.
 * </ul>
 * 
 * @see DocObjectModel
 * @see WorkspaceImpl
 */
public class DocumentManagerImpl extends WorkspaceManagerImpl 
		implements DocumentManager, Serializable {
	
	/**
	 * Serialization version UID.
	 */
	final static long serialVersionUID = 6888613534095207826L;

	/**
	 * The serialized format version, used to upgrade older instances when read.
	 */
	private int versionID = 4;
	
	/**
	 * A map between external file names and workspace repository file names.
	 */
	protected Map<String,String> documentURLMap
		= new AllianceDoubleHashMap<String,String>();
	
	/**
	 * A map between repository file names and their MIME types.
	 */
	protected Map<String,String> documentMIMETypeMap
		= new HashMap<String,String>();
	
	/**
	 * A map between repository file names and their creators.
	 */
	protected Map<String,Principal> documentCreatorMap
		= new HashMap<String,Principal>();
	
	/**
	 * A map between repository file names and their creation dates.
	 */
	protected Map<String,Date> documentCreationDateMap
		= new HashMap<String,Date>();
	
	/**
	 * A map between repository file names and their lengths.
	 */
	protected Map<String,Long> documentLengthMap
		= new HashMap<String,Long>();
	
	/**
	 * A map between repository file names and their versions.
	 */
	protected Map<String,Long> documentVersionMap
		= new HashMap<String,Long>();
	
	/**
	 * A map between repository file names and their checksums.
	 */
	protected Map<String,Long> documentChecksumMap
		= new HashMap<String,Long>();
	
	/**
	 * A map between repository file names and their last modification time.
	 */
	protected Map<String,Long> externalFileLastModifiedMap
		= new HashMap<String,Long>();
	
	/**
	 * Constructs a DocumentManagerImpl bound to a
	 * {@link WorkspaceImpl WorkspaceImpl}.
	 * 
	 * @param workspace the workspace to which this manager is bound
	 * @throws java.rmi.RemoteException if an RMI exception occurs
	 */
	public DocumentManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
	}
	
	/**
	 * Constructs a DocumentManagerImpl from a URL map and MIME Type map.
	 * 
	 * <b>NOTE</b>: Documents given to this constructor have no creation dates,
	 * so their URLs follow the workspace server default authentication mode.
	 * 
	 * @param workspace the workspace to which this manager is bound
	 * @param documentURLMap external file names to repository file
	 * names
	 * @param documentMIMETypeMap repository file names to MIME Type
	 * 		strings
	 * @throws java.rmi.RemoteException if an RMI exception occurs
	 */
	public DocumentManagerImpl(WorkspaceImpl workspace, Map<String,String> documentURLMap,
			Map<String,String> documentMIMETypeMap) throws RemoteException {
		super(workspace);
		if (documentURLMap != null) {
			// The URL map is copied into a two-way map, while the MIME map is kept as the caller's
			// own instance, so later changes by the caller show up here.
			try {
				this.documentURLMap = new AllianceDoubleHashMap<String,String>(documentURLMap);
			} catch (IllegalArgumentException e) {
				MessageHandler.debug(e, "Upgrading to AllianceDoubleHashMap");
				this.documentURLMap = documentURLMap;
			}
		}
		if (documentMIMETypeMap != null) {
			this.documentMIMETypeMap = documentMIMETypeMap;
		}
	}
	
	/**
	 * Custom read object method for Document Manager.
	 * 
	 * @param in the object input stream
	 * @throws java.io.IOException if an I/O exception occurs
	 * @throws ClassNotFoundException if a class not found exception
	 * occurs
	 */
	private void readObject(ObjectInputStream in) throws IOException,
		ClassNotFoundException {
		
		in.defaultReadObject();
		// The cases fall through on purpose, so an instance written at any older version is
		// upgraded one step at a time until it reaches version 4. Field initializers do not run
		// during deserialization, so a stream written before versionID existed leaves it at 0.
		// Maps missing from older streams arrive as null and are created here.
		switch (versionID) {
		case 0:
			versionID++;
			documentCreationDateMap = new HashMap<String,Date>();
			documentCreatorMap = new HashMap<String,Principal>();
		case 1:
			versionID++;
			documentLengthMap = new HashMap<String,Long>();
			documentVersionMap = new HashMap<String,Long>();
		case 2:
			versionID++;
			documentChecksumMap = new HashMap<String,Long>();
			externalFileLastModifiedMap = new HashMap<String,Long>();
		case 3:
			// Version 3 instances have their URL map rewrapped as an AllianceDoubleHashMap. Their
			// checksum and last-modified records are discarded, so the next store of each external
			// file copies it again.
			versionID++;
			try {
				documentURLMap = new AllianceDoubleHashMap<String,String>(documentURLMap);
			} catch (IllegalArgumentException e) {
				MessageHandler.debug(e, "Upgrading to AllianceDoubleHashMap");
			}
			documentChecksumMap = new HashMap<String,Long>();
			externalFileLastModifiedMap = new HashMap<String,Long>();
		case 4:
			break;
		// A version newer than 4 is left untouched, and its versionID is kept as read.
		default:
			break;
		}
	}
	
	/**
	 * Custom write object method for Document Manager.
	 * 
	 * @param out the object output stream
	 * @throws java.io.IOException if an I/O exception occurs
	 */
	private void writeObject(ObjectOutputStream out)
			throws IOException {
		
		// versionID is written with the other fields, so readObject can tell which upgrade steps a
		// stream needs.
		out.defaultWriteObject();
	}
	
	/**
	 * The product info for this product.
	 */
	static final AllianceProductInfo productInfo
			= new AllianceProductInfo() {
			
		/**
		 * Serialization version UID.
		 */
		private static final long serialVersionUID = 0L;
		
		{
			productID = "alliancecontentsvc";
			productName = "Example Alliance Content Management Service";
			shortProductName = "Example Alliance Content Service";
			productURLString = "http://www.vendor.example/products/contentsvc";
		}
	};
	
	/**
	 * Static code that performs product-specific licensing operations.
	 */
	static {
		// License this product.
		WorkspaceServerImpl server = WorkspaceServerImpl.getWorkspaceServer();
		// This runs once, when the class is loaded. A validation failure is only logged, so the
		// class still loads. A null workspace server fails class initialization.
		License license = new License(
				productInfo.getProductID(), server.getLicense());
		license.setWorkspaceServerID(server.getWorkspaceServerID());
		license.setVersion(productInfo.getProductVersion());
		try {
			LicenseManager.validateLicense("ValraNix", license,
					ValraNixLicenseInfo.key, true);
		} catch (LicenseValidationException e) {
			MessageHandler.error(e, "Error validating license for "
					+ productInfo.getProductID());
		}
	}
	
	/**
	 * Gets the product info associated with this service.
	 * 
	 * @return the product info
	 */
	public AllianceProductInfo getProductInfo() {
		return productInfo;
	}	
	
	/**
	 * Gets the leaf name of a file.
	 * <p>
	 * For example, given the input string "C:&#92;path&#92;filename.txt",
	 * return "filename.txt".
	 * <p>
	 * Both '/' and the platform file separator are supported.
	 *  
	 * @param fileName the file name whose leaf is to be found
	 * @return the file's leaf name
	 */
	private String getLeafFileName(String fileName) {
		// Converts the platform separator to '/' first, so both forms split alike. On platforms
		// whose separator is '/', backslashes stay part of the leaf. A name ending in a separator
		// gives an empty leaf, and a null name throws NullPointerException.
		String leafFileName = fileName.replace(File.separatorChar, '/');
		int separatorIndex = leafFileName.lastIndexOf('/');
		if (separatorIndex >= 0) {
			leafFileName = leafFileName.substring(separatorIndex + 1);
		}
		return leafFileName;
	}
	
	/**
	 * Gets the set of all repository file names managed this workspace
	 * document manager.
	 * 
	 * @return the set of repository file names
	 */
	public Collection<String> getDocumentRepositoryFileNames() {
		// The values are copied into a new set, so duplicate leaf names collapse and changes to
		// the result do not touch the map.
		return new HashSet<String>(documentURLMap.values());
	}
	
	/**
	 * Gets the repository URL for a given external URL.
	 * <p>
	 * Returns null if the given URL does not exist in the workspace
	 * repository.
	 * <p>
	 * <b>NOTE</b> Actually, the workspace document manager tries to match
	 * files by leaf name since it is unlikely that two files with the same
	 * name in different locations should be treated differently.
	 * 
	 * @param externalURLString the associated external URL
	 * @return the repository URL or null
	 */
	public String getDocumentRepositoryURL(String externalURLString) {
		String repositoryFileName = getDocumentRepositoryFileName(externalURLString);
		if (repositoryFileName == null) return null;
		return getURLForDocumentRepositoryFileName(repositoryFileName);
	}
	
	/**
	 * Gets the source URL for a given repository file name.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the source URL, or null if thr repository file name was not
	 * obtained from an external (http) file
	 */
	public String getDocumentSourceURL(String repositoryFileName) {
		if (repositoryFileName == null) {
			return null;
		}
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		String key = null;
		if (documentURLMap instanceof AllianceDoubleHashMap) {
			AllianceDoubleHashMap<String,String> adhm = 
				(AllianceDoubleHashMap<String,String>)documentURLMap;
			key = adhm.getKeyForValue(repositoryLeafFileName);
		} else {
			for (Map.Entry<String,String> entry : documentURLMap.entrySet()) {
				if (repositoryLeafFileName.equals(entry.getValue())) {
					key = entry.getKey();
					break;
				}
			}
		}
		return repositoryLeafFileName.equals(key) ? null : key;
	}

	/**
	 * Gets the repository file name for a given external file name.
	 * <p>
	 * Returns null if the given file name does not exist in the workspace
	 * repository.
	 * <p>
	 * <b>NOTE</b> Actually, the workspace document manager tries to match
	 * files by leaf name since it is unlikely that two files with the same
	 * name in different locations should be treated differently.
	 * 
	 * @param externalFileName the associated external file name
	 * @return the respository file name, or null
	 */
	public String getDocumentRepositoryFileName(String externalFileName) {
		// An exact key match is tried first, then a match by leaf name against the stored values.
		// A leaf match returns the leaf name, not a full path.
		String repositoryFileName = documentURLMap.get(externalFileName);
		if ((repositoryFileName == null) && (externalFileName != null)) {
			String repositoryLeafFileName = getLeafFileName(externalFileName);
			if (documentURLMap.containsValue(repositoryLeafFileName)) {
				repositoryFileName = repositoryLeafFileName;
			}
		}
		return repositoryFileName;
	}

	/**
	 * Checks whether the document associated with a given external file name
	 * is encrypted.
	 * 
	 * @param repositoryFileName the file name of the associated document in
	 * the workspace repository
	 * @return true if the document is in an workspace encrypted workspace
	 */
	public boolean isDocumentEncrypted(String repositoryFileName) {
		WorkspaceImpl workspace = getWorkspace();
		// The file name is not used, so every document takes the workspace's encryption setting.
		return workspace.isEncrypted();
	}
	
	/**
	 * Checks whether a given external file name exists in the workspace
	 * repository. Returns true if the given URL is in the workspace repository,
	 * false otherwise.
	 * <p>
	 * <b>NOTE</b> Actually, the workspace document manager tries to match
	 * files by leaf name since it is unlikely that two files with the same
	 * name in different locations should be treated differently.
	 * 
	 * @param externalFileName the associated external file name
	 * @return true if the file name is in the repository
	 */
	public boolean isDocumentInRepository(String externalFileName) {
		// As in getDocumentRepositoryFileName, an exact key match comes first, then a leaf-name
		// match against the values.
		if (documentURLMap.containsKey(externalFileName)) return true;
		
		if (externalFileName != null) {
			String repositoryLeafFileName = getLeafFileName(externalFileName);
			if (documentURLMap.containsValue(repositoryLeafFileName)) return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the repository URL for a given repository file name. In this
	 * implementation, returns a local http URL for the <code>repository/</code>
	 * application of the workspace server on this machine.
	 * <p>
	 * This implementation will query whether the web application is configured
	 * to use HTTPS, and will return a URL pointing to HTTPS if so configured.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the repository file URL string
	 */
	protected String getURLForDocumentRepositoryFileName(String repositoryFileName) {
		String repositoryLeafName = getLeafFileName(repositoryFileName);
		try {
			String protocol = "http";
			WorkspaceServerImpl server = getWorkspace().getWorkspaceServer();
			int port = server.getHttpPort();
			// HTTPS is considered only when a secure class server exists. Otherwise the URL is
			// always http on the plain HTTP port.
			if (server.getSecureClassServer() != null) {
				// A new document has no access rules yet, so use HTTPS whenever
				// the server requires authentication.
				boolean isNewDocument = !documentCreationDateMap.containsKey(repositoryLeafName);
				boolean useHTTPS;
				if (isNewDocument) {
					useHTTPS = server.getAuthenticationMode() != WorkspaceServer.NEVER_AUTHENTICATE;
					
				} else {
					WorkspaceImpl workspace = getWorkspace();
					SecurityManagerImpl securityManager = workspace.getSecurityManager();
					useHTTPS = securityManager.requiresAuthorization(repositoryLeafName);
				}
				if (useHTTPS) {
					protocol = "https";
					port = server.getHttpsPort();
				}
			}
			// The host is the numeric address the local machine resolves for itself, so the URL
			// changes if that address changes.
			String hostAddress = InetAddress.getLocalHost().getHostAddress();
			return protocol + "://" + hostAddress
				+ ":" + port + "/" + "workspaces" + "/"
				+ getWorkspace().getWorkspaceName() + "/"
				+ "repository" + "/"
				+ repositoryLeafName;
			
		} catch (RemoteException e) {
			MessageHandler.error(e);
			return null;
		} catch (UnknownHostException e) {
			MessageHandler.error(e);
			return null;
		}		
	}
	
	/**
	 * Gets the MIME Type string for a given repository file name.
	 * <code>null</code> means the MIME Type is unknown.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the repository file MIME Type string
	 */
	public String getDocumentMIMETypeString(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		return documentMIMETypeMap.get(repositoryLeafFileName);
	}
	
	/**
	 * Sets the MIME Type string for a given repository file name.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @param MIMETypeString the MIME Type string to set
	 */
	public void setDocumentMIMETypeString(String repositoryFileName, String MIMETypeString) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		documentMIMETypeMap.put(repositoryLeafFileName, MIMETypeString);
	}
	
	/**
	 * Gets the creation date for a given repository file name.
	 * Returns <code>null</code> if no document exists.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the repository creation date
	 */
	public Date getCreationDate(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		return documentCreationDateMap.get(repositoryLeafFileName);
	}
	
	/**
	 * Sets the creation date for a given repository file name.
	 * Creation dates are "write once", so subsequent attempts to reset this
	 * value produces an illegal state exception.
	 *
	 * @param repositoryFileName the associated repository file name
	 * @param creationDate the creation date to set
	 */
	public void setCreationDate(String repositoryFileName, Date creationDate) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		// containsKey also counts an entry stored with a null date, so even a null creation date
		// locks the entry.
		if (documentCreationDateMap.containsKey(repositoryLeafFileName)) {
			throw new IllegalStateException("Cannot reset creation date");
		}
		documentCreationDateMap.put(repositoryLeafFileName, creationDate);
	}
	
	/**
	 * Gets the creator for a given repository file name. <code>null</code> means
	 * the creator is unknown.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the repository file creator
	 */
	public Principal getCreator(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		return documentCreatorMap.get(repositoryLeafFileName);
	}
	
	/**
	 * Sets the creator for a given repository file name.
	 * Creators are "write once", so subsequent attempts to reset this
	 * value produces an illegal state exception.
	 *
	 * @param repositoryFileName the associated repository file name
	 * @param creator the creator to set
	 */
	public void setCreator(String repositoryFileName, Principal creator) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		// As with the creation date, a null creator recorded once cannot be replaced.
		if (documentCreatorMap.containsKey(repositoryLeafFileName)) {
			throw new IllegalStateException("Cannot reset creator");
		}
		documentCreatorMap.put(repositoryLeafFileName, creator);
	}

	/**
	 * Gets the length of the associated repository file.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the length of the file in bytes, or -1
	 */
	public long getDocumentLength(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		long length = -1;
		if (documentLengthMap.containsKey(repositoryLeafFileName)) {
			length = documentLengthMap.get(repositoryLeafFileName).longValue();
		}
		return length;
	}
	
	/**
	 * Gets the version number of the associated repository file.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the version number of the file
	 */
	public long getVersionNumber(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		long version = -1;
		// Returns the recorded version if there is one, 0 for a known document with no recorded
		// version, and -1 for an unknown name. The fallback matches leaf names, because map values
		// are leaf names.
		if (documentVersionMap.containsKey(repositoryLeafFileName)) {
			version = documentVersionMap.get(repositoryLeafFileName).longValue();
		} else if (documentURLMap.containsValue(repositoryLeafFileName)) {
			// document is still safely in version zero
			version = 0;
		}
		return version;
	}
	
	/**
	 * Sets the version number of the associated repository file.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @param version the version number to be set
	 * @throws IllegalArgumentException if the version number is negative
	 */
	public void setVersionNumber(String repositoryFileName, long version) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		if (version < 0) throw new IllegalArgumentException("Version cannot be negative");
		documentVersionMap.put(repositoryLeafFileName, new Long(version));
	}

	/**
	 * Sets the length of the associated repository file.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @param length the length of the file in bytes
	 * @throws IllegalArgumentException if the length is negative
	 */
	public void setDocumentLength(String repositoryFileName, long length) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		if (length < 0) throw new IllegalArgumentException("Length cannot be negative");
		documentLengthMap.put(repositoryLeafFileName, new Long(length));
	}
	
	/**
	 * Gets the real file system length of the associated repository file.
	 * <p>
	 * Note that the {@link #getDocumentLength(String) getDocumentLength} method
	 * returns a stored document length. This method reads the length of the
	 * file in the workspace repository directory.
	 *
	 * @param repositoryFileName the associated repository file name
	 * @return the real length of the file in bytes or -1 if it cannot be determined
	 */
	public long getDocumentFileLength(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		try {
			WorkspaceImpl workspace = getWorkspace();
			String documentPath = AllianceUtility.getAllianceRootDirectory()
				+ File.separator + "workspaces"
				+ File.separator + workspace.getWorkspaceName()
				+ File.separator + "repository"
				+ File.separator + repositoryLeafFileName;
			File documentFile = new File(documentPath);
			// File.length returns 0 for a missing file, so -1 appears only when building the path
			// throws.
			return documentFile.length();
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Gets the real file system last modified time of the associated repository file.
	 * <p>
	 * This method reads the last modified time of the file in the workspace
	 * repository directory.
	 *
	 * @param repositoryFileName the associated repository file name
	 * @return the real last modified time of the file, or null if it cannot be determined
	 */
	public Date getDocumentLastModified(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		try {
			WorkspaceImpl workspace = getWorkspace();
			String documentPath = AllianceUtility.getAllianceRootDirectory()
				+ File.separator + "workspaces"
				+ File.separator + workspace.getWorkspaceName()
				+ File.separator + "repository"
				+ File.separator + repositoryLeafFileName;
			File documentFile = new File(documentPath);
			// File.lastModified returns 0 for a missing file, so a missing file yields a Date at
			// the epoch rather than null.
			return new Date(documentFile.lastModified());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Creates a new {@link DocObjectModel} for the given
	 * {@link RemoteFileObject RemoteFileObject}. Returns a DocObjectModel,
	 * or <code>null</code> if no document is added to the workspace.
	 * 
	 * @param remoteFileObject the remote file to add to the workspace document
	 * repository
	 * @return a DocObjectModel for the remote file
	 * @throws java.io.IOException if an I/O exception occurs
	 */
	public DocObjectModelImpl newDocument(RemoteFileObject remoteFileObject)
			throws IOException {
		
		DocObjectModelImpl dom = null;
		try {
			if (remoteFileObject == null) {
				return null;
			}
			
			ObjectManager om = getWorkspace().getObjectManager();
			String objectClassName = DocObjectModelImpl.class.getName();
			Map<String,?> args = Collections.singletonMap("remoteFile", remoteFileObject);
			// The object manager builds the DocObjectModelImpl from the "remoteFile" argument. A
			// ClassNotFoundException is logged and null is returned.
			OID<DocObjectModelImpl> domOID = om.addObject(objectClassName, args);
			dom = domOID.getObject();
		
		} catch (ClassNotFoundException e) {
			MessageHandler.error(e);
		}
		
		return dom;
	}
	
	/**
	 * Gets all documents in this document manager.
	 * 
	 * @return all documents in this document manager
	 */
	public Collection<OID<DocObjectModel>> getDocuments() {
		// The immutable empty set is returned when the lookup fails.
		Collection<OID<DocObjectModel>> documents = Collections.emptySet();
		try {
			ObjectManager om = getWorkspace().getObjectManager();
			// The raw cast is unchecked, so elements are not verified to be OIDs of
			// DocObjectModel.
			documents = (Collection) om.findObjects(DocObjectModelImpl.class.getName());
		} catch (ClassNotFoundException e) {
			MessageHandler.error(e);
		} catch (RemoteException e) {
			MessageHandler.error(e);
		}
		return documents;
	}
	
	/**
	 * Stores a remote (or local) file in the repository.
	 * <p>
	 * A file already stored under its external URL is copied again only if its
	 * modification time has changed. Files with an external URL are keyed by
	 * that URL in the {@link #documentURLMap map}; files without one are keyed
	 * by their repository leaf file name.
	 * 
	 * @param fileObject the remote file object to store in the repository
	 * @return the file in the repository, or null if it is not supported or
	 * cannot be stored
	 */
	public String storeDocument(RemoteFileObject fileObject) {
		try {
			if (fileObject == null) return null;
			
			if (!isDocumentRepositorySupported(fileObject)) {
				return null;
			}
			
			// Get the directory where the file should go.
			String parentDirName = AllianceUtility.getAllianceRootDirectory()
				+ File.separator + "workspaces"
				+ File.separator + getWorkspace().getWorkspaceName()
				+ File.separator + "repository";
			File parentDir = new File(parentDirName);
			// Creates the repository directory on first use. The result of mkdirs is not checked,
			// so a failure surfaces later as an IOException.
			if (!parentDir.exists()) parentDir.mkdirs();
			
			// Whether the external URL is already in the repository
			boolean fileNameFoundInRepository = false;
	
			// Names of the file in the repository
			String existingRepoLeafFileName = null;
			String existingRepoFullFileName = null;
	
			// Get document data.
			String repoKey = null;
			long rfoModificationTime = fileObject.getLastModified();
			
			// Hand off to correct brnach of behavior depending on whether we have
			// an external URL or not 
			URL externalURL = null;
			String externalURLString = null;
			externalURL = fileObject.getURL();
			if (externalURL != null) {
				externalURLString = externalURL.toExternalForm();
				if (externalURLString == null) return null;
				
				// If the file has already been stored under its original URL,
				// copy the contents again when it has changed and return
				// its repository URL.
				existingRepoLeafFileName = getDocumentRepositoryURL(externalURLString);
				if (existingRepoLeafFileName != null) {
					fileNameFoundInRepository = true;
					
					// Skip the copy if the file is unchanged since it was last stored.
					long storedModificationTime = getExternalFileLastModified(existingRepoLeafFileName);
					try {
						// An unchanged modification time returns the existing repository URL
						// without copying. A never-recorded time is -1, which only matches a file
						// object that also reports -1.
						if (rfoModificationTime == storedModificationTime) return existingRepoLeafFileName;
						
						// The stored time is updated only when putContents reports success. Either
						// way this branch returns the existing URL and never reaches the map
						// update below.
						if (fileObject.putContents(new URL(existingRepoLeafFileName))
								&& rfoModificationTime >= 0) {
							// Remember the stored modified time only after a successful copy.
							setExternalFileLastModified(existingRepoLeafFileName,
								rfoModificationTime);
						}
					} catch (IOException e) {
						MessageHandler.debug("Error putting contents: "
							+ e.getMessage());
					}
					
					return existingRepoLeafFileName;
				}
		
				// A MalformedURLException is ignored, and the URL returned by the file object is
				// kept.
				try {
					externalURL = new URL(externalURLString);
				} catch (MalformedURLException e) {
				}

				// Get the file's leaf name from the URL path.
				String originalName = externalURL.getPath();
				if (originalName.endsWith("/")) {
					originalName = originalName.substring(0, originalName.length() - 1);
				}
				// Parsing the URL may not give the correct leaf file
				// name in all cases. Test for/ do another method.
				int lastSlash = originalName.lastIndexOf('/');
				if (lastSlash != -1) {
					originalName = originalName.substring(lastSlash + 1);
				}
				// Finally, if the original name is still an empty string, use
				// the host name.
				if (originalName.equals("")) {
					originalName = externalURL.getHost();
				}

				// Attempt to use the original URL's leaf file name in the
				// repository. If it already exists, use the temporary file
				// facility to create a new name unique in the
				// workspace repository.
				String fullOriginalName = parentDirName + File.separator + originalName;
				File repoFile = new File(fullOriginalName);
				existingRepoLeafFileName = repoFile.getName();
				existingRepoFullFileName = repoFile.getPath();
				if (repoFile.exists()) {
					
					// If the file already exists, strip off the end and use
					// the temp file API. This will not work for contrived file
					// names < 3 chars. So pad them to 3 characters.
					String prefix = originalName;
					String suffix = null;
					int dot = originalName.lastIndexOf('.');
					if (dot != -1) {
						prefix = originalName.substring(0, dot);
						suffix = originalName.substring(dot);
					}
					int prefixLength = prefix.length();
					if (prefixLength < 3) {
						for (int i = 0; i < 3 - prefixLength; i++) {
							prefix += "0";
						}
					}
					repoFile = File.createTempFile(prefix, suffix, parentDir);
					existingRepoLeafFileName = repoFile.getName();
					existingRepoFullFileName = repoFile.getPath();
					// The temporary file only reserves a unique name and is deleted at once, so
					// putContents can create it. The name is not held once the file is gone.
					if (!repoFile.delete()) {
						MessageHandler.error(
								"Cannot delete repository file '"
								+ existingRepoFullFileName + "'");
					}
				}
				// External files are keyed by their full URL string, and the value is always the
				// leaf name.
				repoKey = externalURLString;
				
			} else if(externalURL == null) {
				
				// For non-external files, use the temp file API to pick a
				// unique name in the repository directory, with a suffix
				// derived from the MIME type.
				String mimeType = fileObject.getContentType();
				String suffix = MIMETypeLookup.getDefaultSuffixForMIMEType(mimeType);
				// The suffix comes from the MIME type lookup. For example, if the lookup gives
				// "pdf", the name looks like "doc_<digits>.pdf".
				File repoFile = File.createTempFile("doc_", "." + suffix, parentDir);
				existingRepoLeafFileName = repoFile.getName();
				existingRepoFullFileName = repoFile.getPath();
				if (!repoFile.delete()) {
					MessageHandler.error(
							"Cannot delete repository file '"
							+ existingRepoFullFileName + "'");
				}
				// Files without an external URL are keyed by their own leaf name.
				// getDocumentSourceURL depends on this to return null for them.
				repoKey = existingRepoLeafFileName;
			}
	
			// Record the document in the URL map, keeping the previous value.
			String saveFullRepositoryName =
				documentURLMap.put(repoKey, existingRepoLeafFileName);
	
			// Copy the file contents to the repository URL.
			String repositoryURLString = getURLForDocumentRepositoryFileName(existingRepoLeafFileName);
			URL repositoryURL = new URL(repositoryURLString);
			if (!fileObject.putContents(repositoryURL)) {
				if (saveFullRepositoryName == null) {
					documentURLMap.remove(repoKey);
				} else {
					documentURLMap.put(repoKey, saveFullRepositoryName);
				}
				return null;
			}
			setDocumentMIMETypeString(existingRepoLeafFileName, fileObject.getContentType());
			// Save this to avoid copying activity every time.
			if (rfoModificationTime >= 0) {
				setExternalFileLastModified(existingRepoLeafFileName,
					rfoModificationTime);
			}
			
			// One more step - if the parent file name already existed, need to
			// make sure the new and old files are actually identical to avoid
			// keeping the bogus temp file.
			if (fileNameFoundInRepository) {
				// If the content is really the same, restore the previous map
				// entry and remove the new copy.
				long existingChecksum = getDocumentChecksum(existingRepoFullFileName);
				long newChecksum = getDocumentChecksum(externalURLString);
				if (existingChecksum == newChecksum) {
					documentURLMap.put(repoKey, saveFullRepositoryName);
					if (repositoryURLString != null) {
						if (!removeDocument(existingRepoFullFileName)) {
							MessageHandler.error("ERROR: Cannot remove repository file '" + repositoryURLString + "'");
						}
					}
				}
			}
			
			return existingRepoLeafFileName;
	
		} catch (RemoteException e) {
			MessageHandler.error(e);
			return null;
			
		} catch (IOException e) {
			MessageHandler.error(e);
			return null;
		}
	}

	
	/**
	 * Gets the checksum for a given repository file name, or -1 if the file was not found.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the checksum of this document D
	 */
	public long getDocumentChecksum(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		long checksum = -1;
		if (documentChecksumMap.containsKey(repositoryLeafFileName)) {
			checksum = documentChecksumMap.get(repositoryLeafFileName).longValue();
		}
		return checksum;
	}
	
	/**
	 * Sets the checksum for a given repository file name.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @param checksum the checksum of this document
	 */
	public void setDocumentChecksum(String repositoryFileName, long checksum) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		documentChecksumMap.put(repositoryLeafFileName, new Long(checksum));
	}
	
	/**
	 * Gets the last modification time of this external file when it was last checked
	 * against what we have in our repository.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @return the last modified date, or -1 if none exists
	 */
	public long getExternalFileLastModified(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		long modificationTime = -1;
		if (externalFileLastModifiedMap.containsKey(repositoryLeafFileName)) {
			modificationTime = externalFileLastModifiedMap.get(repositoryLeafFileName).longValue();
		}
		return modificationTime;
	}
	
	/**
	 * Sets the last modification time of this external file when it was last checked
	 * against what we have in our repository.
	 * 
	 * @param repositoryFileName the associated repository file name
	 * @param timeStamp the last modification time of the external file
	 */
	public void setExternalFileLastModified(String repositoryFileName, long timeStamp) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		// Negative times are rejected, so -1 can mean "none recorded" in the getter.
		if (timeStamp < 0) throw new IllegalArgumentException("Modification time cannot be negative");
		externalFileLastModifiedMap.put(repositoryLeafFileName, new Long(timeStamp));
	}
	
	/**
	 * Removes a file from the document repository. Returns true if the file
	 * was successfully deleted, false otherwise.
	 * 
	 * @param repositoryFileName the associated repository file
	 * @return true if the file was deleted
	 */
	public boolean removeDocument(String repositoryFileName) {
		String repositoryLeafFileName = getLeafFileName(repositoryFileName);
		
		// Remove the document from all data maps. The URL map is looked up by
		// the given name; the other maps by the leaf name.
		if (documentURLMap.containsKey(repositoryFileName)) {
			documentURLMap.remove(repositoryFileName);
		}
		if (documentMIMETypeMap.containsKey(repositoryLeafFileName)) {
			documentMIMETypeMap.remove(repositoryLeafFileName);
		}
		if (documentCreatorMap.containsKey(repositoryLeafFileName)) {
			documentCreatorMap.remove(repositoryLeafFileName);
		}
		if (documentCreationDateMap.containsKey(repositoryLeafFileName)) {
			documentCreationDateMap.remove(repositoryLeafFileName);
		}
		if (documentLengthMap.containsKey(repositoryLeafFileName)) {
			documentLengthMap.remove(repositoryLeafFileName);
		}
		if (documentVersionMap.containsKey(repositoryLeafFileName)) {
			documentVersionMap.remove(repositoryLeafFileName);
		}
		if (documentChecksumMap.containsKey(repositoryLeafFileName)) {
			documentChecksumMap.remove(repositoryLeafFileName);
		}
		if (externalFileLastModifiedMap.containsKey(repositoryLeafFileName)) {
			externalFileLastModifiedMap.remove(repositoryLeafFileName);
		}
		
		// Delete the file from the filesystem.
		File repoFile;
		try {
			repoFile = new File(AllianceUtility.getAllianceRootDirectory()
				+ File.separator + "workspaces"
				+ File.separator + getWorkspace().getWorkspaceName()
				+ File.separator + "repository"
				+ File.separator + repositoryLeafFileName);
		} catch (Exception e) {
			repoFile = new File(repositoryFileName);
		}
		if (repoFile.exists()) {
			if (!repoFile.delete()) {
				MessageHandler.error("ERROR: Cannot delete repository file '"
						+ repositoryFileName + "'");
				return false;
			}
			return true;
		} else {
			// The map entries are already removed at this point, even though false is returned.
			MessageHandler.error("ERROR: Cannot find repository file '"
					+ repositoryFileName + "'");
			return false;
		}
	}
	
	/**
	 * <p>
	 * Checks whether a given file representation 
	 * is supported by the Document Manager in this version of the
	 * software.
	 * 
	 * <p>
	 * The following document storage types are supported:
	 * <UL>
	 * <LI>Files without a URL</LI>
	 * <LI>Local files whose URLs do not specify directories</LI>
	 * <LI>Files at non-file URLs whose MIME type is not <code>text/html</code></LI>
	 * </UL>
	 * <p>
	 * The following document storage types are <em>not</em> supported:
	 * <UL>
	 * <LI>Files without a MIME type</LI>
	 * <LI>Local file URLs that specify directories</LI>
	 * <LI>Content of Web pages (<code>text/html</code> at non-file URLs)</LI>
	 * </UL>
	 * 
	 * @param fileObject the remote file to test
	 * @return true if the representation is supported, false otherwise
	 */
	public boolean isDocumentRepositorySupported(RemoteFileObject fileObject) {
		try {
			String MIMETypeString = fileObject.getContentType();
			// A missing MIME type makes a file unsupported before its URL is examined.
			if (MIMETypeString == null) {
				return false;
			
			} else {
				URL fileObjectURL = fileObject.getURL();
				if (fileObjectURL == null) {
					return true;
					
				} else if (fileObjectURL.getProtocol().equals("file")) {
					try {
						fileObjectURL = new URL(fileObjectURL.toExternalForm());
					} catch (MalformedURLException e) {
					}
					
					// A directory is recognised only by a trailing '/' in the URL path, not by
					// checking the file system.
					if (fileObjectURL.getPath().endsWith("/")) {
						return false;
					}
					return true;
					
				} else if(!MIMETypeString.startsWith("text/html")) {
					return true;
					
				} else {
					return false;
				}
			}
			
		} catch (RemoteException e) {
			MessageHandler.error(e);
			return false;
		}
	}
}
