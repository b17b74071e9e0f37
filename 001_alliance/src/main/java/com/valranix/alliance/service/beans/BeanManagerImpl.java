package com.valranix.alliance.service.beans;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.BeanManagerListenerAccessorImpl;
import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.component.object.UniversalModel;
import com.valranix.alliance.service.language.AllianceClassLoader;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.type.TypeManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.event.EventListenerList;

/**
 * This manages the bean library - both serialized beans (.ser) and jar files
 * with beans (.jar).
 * This manager delagates some additional language concerns to the language 
 * manager (specifically the AllianceClassLoader used in this manager.
 */
public class BeanManagerImpl extends WorkspaceManagerImpl implements BeanManager,
		Serializable {
	static final long serialVersionUID = -1991162829896126974L;
	/**
	 * The internal (and serializable) version ID for this object. This is
	 * needed for serialize/deserialize code updating.
	 */
	private int versionID = 1;

	protected transient EventListenerList listenerList = new EventListenerList();
	protected transient AllianceClassLoader loader = null;
	protected transient String jarDirPath;
	protected transient String serDirPath;
	protected transient Map<String, JarFile> jarfiles = null;// mapping jarname
	// (ex: juh.jar)
	// to its
	// jarfile
	// instance
	protected transient Map<String, AllianceJarInfo> jarinfos = null;// mapping
	// of jarname
	// (ex:juh.jar)
	// to its
	// AllianceJarInfo
	protected transient Map<String, String> jarentries = null;// mapping of
	// jar entry name (ex: juh.bean1) to its
	// jarname (ex: juh.jar)
	protected Map<String, Set<String>> serfiles = new HashMap<String, Set<String>>();// mapping
	// of
	// beanname
	// (ex:
	// juh.bean1)
	// to
	// a
	// list
	// of
	// bean
	// models
	// (ex:
	// btnserialized.ser)

	public class FileExtension implements FilenameFilter {
		private String extension;

		public FileExtension(String extension) {
			this.extension = extension;
		}

		public boolean accept(File dir, String name) {
			return (name.endsWith(extension));
		}
	}

	public BeanManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
	}

	/**
	 * Initialization method.
	 * 
	 */
	public void initialize() throws RemoteException {
		initializeClassLoader(workspace);
		LanguageManagerImpl lmi = workspace.getLanguageManager();
		loader = lmi.getClassLoader("beans");
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		jarDirPath =rootDirectoryName+File.separator + "workspaces" + File.separator + workspace.getWorkspaceName() + File.separator+"lib" + File.separator + "beans";
		serDirPath = jarDirPath;
		jarfiles = new HashMap<String, JarFile>();
		jarinfos = new HashMap<String, AllianceJarInfo>();
		jarentries = new HashMap<String, String>();
		TypeManagerImpl tm = getWorkspace().getTypeManager();
		addBeanManagerListener(tm);
	}

	/**
	 * This method initializes the classloader for this manager instance. This
	 * should always get set with the configuration directory branch, including
	 * the jarfiles directory.
	 * 
	 * @param workspace
	 *            the base workspace instance this component is bound to.
	 */
	public void initializeClassLoader(WorkspaceImpl workspace) {
		try {
			if (workspace == null) {
				MessageHandler
						.error("Cannot initialize the class loader for the Bean Manager because the workspece is not established.");
				return;
			}
			LanguageManagerImpl lm = workspace.getLanguageManager();
			if (lm == null) {
				MessageHandler
						.error("Cannot initialize the class loader for the Bean Manager because the Language Manager is not established.");
				return;
			}
			String rootDir = AllianceUtility.getAllianceRootDirectory();
			String workspaceName = workspace.getWorkspaceName();

			// the beans lib directory is under the workspace's lib/beans
			// directory.
			String beansLibDirPath = rootDir + File.separator + "workspaces"
					+ File.separator + workspaceName + File.separator + "lib"
					+ File.separator + "beans";
			// ensure there's a beans sub-directory
			File dir = new File(beansLibDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// now initialize the app lib class loader with that directory
			lm.initializeClassLoader(dir);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}

	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		this.initializeClassLoader(workspace);
		LanguageManagerImpl lmi = workspace.getLanguageManager();
		loader = lmi.getClassLoader("beans");
		String rootDirectoryName = AllianceUtility.getAllianceRootDirectory();
		jarDirPath =rootDirectoryName+File.separator + "workspaces" + File.separator + workspace.getWorkspaceName() + File.separator+"lib" + File.separator + "beans";
		serDirPath = jarDirPath;
		listenerList = new EventListenerList();
		TypeManagerImpl tm = getWorkspace().getTypeManager();
		addBeanManagerListener(tm);
		switch (versionID) {
		case 0:
			// up the version id to reflect the latest updates.
			versionID++;
			Object listenerTypeOrNull = null;
			while ((listenerTypeOrNull = in.readObject()) != null) {
				EventListener l = (EventListener) in.readObject();
				Class c = Class.forName((String) listenerTypeOrNull);
				listenerList.add(c, l);
			}
			break;
		case 1:
			// this is the initial version no updates or fixes necessary
			Object typeOrNull = null;
			while ((typeOrNull = in.readObject()) != null) {
				EventListener l = (EventListener) in.readObject();
				if (l != tm) {
					Class c = Class.forName((String) typeOrNull);
					listenerList.add(c, l);
				}
			}
			break;
		}
		jarfiles = new HashMap<String, JarFile>();
		jarinfos = new HashMap<String, AllianceJarInfo>();
		jarentries = new HashMap<String, String>();
		loadJarFiles();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		Object[] lList = listenerList.getListenerList();
		for (int i = 0; i < lList.length; i += 2) {
			Class t = (Class) lList[i];
			EventListener l = (EventListener) lList[i + 1];
			if (l != null && StorageManagerImpl.isStorable(l)) {
				out.writeObject(t.getName());
				out.writeObject(l);
			}
		}
		out.writeObject(null);
	}

	public String getJarDirPath() {
		return jarDirPath;
	}

	public String getSerDirPath() {
		return serDirPath;
	}

	public synchronized Map<String, String> getBeanModelMap() {
		TreeMap<String, String> names = new TreeMap<String, String>();
		Iterator mitr = serfiles.entrySet().iterator();
		while (mitr.hasNext()) {
			Map.Entry entry = (Map.Entry) mitr.next();
			String beanName = (String) entry.getKey();
			Set nameSet = (Set) entry.getValue();
			Iterator nitr = nameSet.iterator();
			while (nitr.hasNext()) {
				String modelName = (String) nitr.next();
				// the model name is the key and the bean name is the member
				names.put(modelName, beanName);
			}
		}
		return names;
	}

	public AllianceJarInfo getJarInfo(String fullJarName) {
		String jarName = fullJarName.substring(fullJarName
				.lastIndexOf(File.separatorChar) + 1);
		if (jarinfos.containsKey(jarName)) {
			return jarinfos.get(jarName);
		} else {
			return null;
		}
	}

	/**
	 * This method is used so the client can determine if a jar file needs to be
	 * uploaded/reloaded or not prior to sending it's bytes to the server. If
	 * the jarname is found but the size does not match, then, 2 is returned.
	 * This should cause the client to delete the jar file first and then upload
	 * it to the server.
	 * 
	 * @param jarfilename
	 *            the name of th jar file
	 * @param filesize
	 *            the size of the jar file in bytes
	 * @return 0=jar not found, 1=jar found and size matches, 2= found but size
	 *         does not match
	 */
	public int checkJarFile(String jarfilename, long filesize) {
		String jarname = jarfilename.substring(jarfilename
				.lastIndexOf(File.separatorChar) + 1);
		if (jarfiles.containsKey(jarname)) {
			JarFile registeredJarFile = jarfiles.get(jarname);
			File file = new File(registeredJarFile.getName());
			long regsize = file.length();
			if (regsize == filesize) {
				return REGISTERED_SAME_JARFILE;// found
			} else {
				return REGISTERED_DIFFERENT_JARFILE;// found but size not the same, so it is regarded that
							// one is different
			}
		} else {
			return UNREGISTERED_JARFILE;// not found
		}
	}

	/**
	 * the workspace path and some directory information is used to load the
	 * jarfiles. Nothing is loaded if jar files have already been registered.
	 * 
	 */
	public void loadJarFiles() {
		JarFile jarFile;
		if (!jarfiles.isEmpty())
			return;
		File jarDir = null;
		if (jarDirPath != null) {
			jarDir = new File(jarDirPath);
			if (!jarDir.exists()) {
				return;
			}
			if (jarDir.isDirectory() && jarDir.canRead() && jarDir.canWrite()) {
				Vector<String> jarfilenames = new Vector<String>();
				String jarNames[] = jarDir.list(new FileExtension(".jar"));
				for (int i = 0; i < jarNames.length; i++) {
					jarfilenames.addElement(jarDirPath + File.separatorChar
							+ jarNames[i]);
				}
				jarNames = jarDir.list(new FileExtension(".JAR"));
				for (int i = 0; i < jarNames.length; i++) {
					jarfilenames.addElement(jarDirPath + File.separatorChar
							+ jarNames[i]);
				}
				for (String jarFileName : jarfilenames) {
					try {
						jarFile = new JarFile(jarFileName);
						loadAndRegisterJarFile(jarFileName, jarFile);
					} catch (IOException ex) {
						MessageHandler.error(ex);
					}
				}
			} else {
				MessageHandler
						.error("The specified jar directory '"
								+ jarDirPath
								+ "' is not set to a directory which is readable/writeable. "
								+ "No jar files can be loaded or added.");
			}
		} else {
			MessageHandler
					.error("the jar directory is not set"
							+ "via the workspace server's '-dir' argument (and workspace name). No jar files can be loaded or added.");
		}
	}

	protected AllianceJarInfo loadAndRegisterJarFile(String jarFileName,
			JarFile jarFile) {
		try {
			this.initializeClassLoader(getWorkspace());
			LanguageManagerImpl lmi = workspace.getLanguageManager();
			loader = lmi.getClassLoader("beans");
			String jarName = jarFileName.substring(jarFileName
					.lastIndexOf(File.separatorChar) + 1);
			jarfiles.put(jarName, jarFile);
			Enumeration e = jarFile.entries();
			while (e.hasMoreElements()) {
				JarEntry je = (JarEntry) e.nextElement();
				jarentries.put(je.getName(), jarName);
			}
			AllianceJarLoader jarLoader = new AllianceJarLoader(jarFileName,
					loader);
			AllianceJarInfo jarInfo = (AllianceJarInfo) jarLoader.loadJar();
			jarinfos.put(jarName, jarInfo);
			return (jarInfo);
		} catch (FileNotFoundException ex) {
			MessageHandler.error(ex);
		} catch (IOException ex) {
			MessageHandler.error(ex);
		}
		return (null);
	}

	/**
	 * Returns the jar file from which the given entryName (bean) came.
	 */
	public JarFile getJarFile(String jarEntryName) {
		if (!jarentries.containsKey(jarEntryName))
			return null;
		String jarName = jarentries.get(jarEntryName);
		if (!jarfiles.containsKey(jarName)) {
			MessageHandler.error("BeanManagerImpl.getJarFile: '" + jarName
					+ "' not found in jarfile map.");
			return null;
		}
		return jarfiles.get(jarName);

	}

	/**
	 * This returns a map containing a list of jar file names and (within a
	 * TreeSet) a list of all the bean names within. The structure is
	 * TreeMap<String,TreeSet<String>>
	 * 
	 * @return the jar map of jar file name to tree list of bean names
	 */
	public Map<String, Set<String>> getJarFileMap() {
		TreeMap<String, Set<String>> jmap = new TreeMap<String, Set<String>>();
		if (jarDirPath == null) {
			MessageHandler
					.error("BeanManagerImpl.getJarFileMap: the jar directory is not set"
							+ "via the workspace server's '-dir' argument (and workspace name). No jar files can be loaded or added.");
			return jmap;
		}
		File jarDir = new File(jarDirPath);
		if (!jarDir.exists()) {
			return jmap;
		}
		if (jarDir.isDirectory() == false || jarDir.canRead() == false) {
			MessageHandler
					.error("BeanManagerImpl.getJarFileMap: the specified jar directory '"
							+ jarDirPath
							+ "' is not set to a directory which is readable. "
							+ "No jar files can be loaded or added.");
			return jmap;
		}

		Vector<String> jarfilenames = new Vector<String>();
		String jarNames[] = jarDir.list(new FileExtension(".jar"));
		for (int i = 0; i < jarNames.length; i++) {
			jarfilenames.addElement(jarDirPath + File.separatorChar + jarNames[i]);
		}
		jarNames = jarDir.list(new FileExtension(".JAR"));
		for (int i = 0; i < jarNames.length; i++) {
			jarfilenames.addElement(jarDirPath + File.separatorChar + jarNames[i]);
		}
		for (Enumeration e = jarfilenames.elements(); e.hasMoreElements();) {
			String jarFileName = (String) e.nextElement();
			String jarName = jarFileName.substring(jarFileName
					.lastIndexOf(File.separatorChar) + 1);
			TreeSet<String> bset = new TreeSet<String>();
			AllianceJarInfo jarInfo = jarinfos.get(jarName);
			if (jarInfo != null) {
				for (int i = 0; i < jarInfo.getCount(); i++) {
					bset.add(jarInfo.getName(i));
				}
			}
			jmap.put(jarName, bset);
		}
		return jmap;
	}

	/**
	 * This returns a map containing a list of modeled bean names and (within a
	 * TreeSet) a list of all the serialized UniversalModels within. The
	 * structure is Map<String,Set<String>>
	 * 
	 * @return the map of modeled bean name to tree list of UniversalModel names
	 */
	public Map<String, Set<String>> getSERFileMap() {
		return serfiles;
	}

	public AllianceJarInfo addJarFile(String jarFileName, byte[] buffer) {
		try {
			if (jarDirPath == null) {
				MessageHandler
						.error("BeanManagerImpl.loadJarFiles: the jar directory is not set"
								+ "via the workspace server's '-dir' argument (and workspace name). No jar files can be loaded or added.");
				return null;
			}
			File jarDir = new File(jarDirPath);
			if (!jarDir.exists()) {
				jarDir.mkdirs();
			}
			String jarName = jarFileName.substring(jarFileName
					.lastIndexOf(File.separatorChar) + 1);
			File file = new File(jarDir, jarName);
			if (!isInsideDirectory(jarDir, file)) {
				MessageHandler.error("BeanManagerImpl.addJarFile: invalid jar name '"
						+ jarName + "'");
				return null;
			}
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				out.write(buffer, 0, buffer.length);
			} finally {
				out.close();
			}
			JarFile jarFile = new JarFile(file);
			return loadAndRegisterJarFile(jarDirPath + File.separatorChar
					+ jarName, jarFile);
		} catch (IOException ex) {
			MessageHandler.error(ex);
		}
		return null;
	}

	public UniversalModel createDefaultBeanModel(String beanName) {
		UniversalModel model = null;
		try {
			model = (UniversalModel) BeanFactory
					.instantiate(loader,
							"com.valranix.alliance.component.object.UniversalModel");
			Object beanObject = BeanFactory.instantiate(loader, beanName);
			PropertyAccessorImpl accessor = new PropertyAccessorImpl(beanObject);
			Map<String, ?> prop2Value = accessor.getProperties();
			Map<String, PropertyDescriptor> propDescriptors = accessor
					.getPropertyDescriptors();
			Set<String> ignoredProperties = new TreeSet<String>();
			for (PropertyDescriptor pd : propDescriptors.values()) {
				if (!accessor.isSerializable(pd.getPropertyType())) {
					ignoredProperties.add(pd.getName());
					prop2Value.remove(pd.getName());
				}
			}
			model.setIgnoredProperties(ignoredProperties);
			model.setInitialComponentProperties(prop2Value);
			model.setComponentClassName(beanName);
			return (model);
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
		} catch (IOException ex) {
			MessageHandler.error(ex);
		}
		return (null);
	}

	/**
	 * This method does not allow exceptions to leak up to the client
	 * interface.
	 */
	public UniversalModel createCustomBeanModel(String beanName,
			Class beanClass, Map initializedViewproperties,
			Map initializedModelProperties, Set modelPropertyNames,
			Set ignoredPropertyNames) {
		try {
			UniversalModel model = (UniversalModel) BeanFactory.instantiate(
					loader,
					"com.valranix.alliance.component.object.UniversalModel");
			model.setComponentClassName(beanName);
			model.setInitialComponentProperties(initializedViewproperties);
			model.setModelONLYProperties(modelPropertyNames);
			model.setIgnoredProperties(ignoredPropertyNames);
			model.setAllProperties(initializedModelProperties);

			return model;
		} catch (ClassNotFoundException ex) {
			MessageHandler.error(ex);
			return null;
		} catch (IOException ex) {
			MessageHandler.error(ex);
			return null;
		}
	}

	public boolean beanModelExists(String modelName) {
		File serFile = BeanFactory.getFileForFormat(serDirPath, modelName);
		return (serFile.exists());
	}

	/**
	 * This will add the bean model (*.ser file) to the associated file
	 * repository path.
	 * 
	 * @param modelName
	 * @param model
	 * @param componentName
	 * @return null is a success and the message of the exception is one occurs
	 */
	public synchronized String addBeanModel(String modelName,
			UniversalModel model, String componentName) {
		File serDir = new File(serDirPath);
		if (!serDir.exists()) {
			serDir.mkdirs();
		}
		String rstring = null;
		try {
			if (!isInsideDirectory(serDir, new File(serDir, modelName + ".ser"))
					|| !isInsideDirectory(serDir, BeanFactory.getFileForFormat(
							serDirPath, modelName))) {
				return "BeanManagerImpl.addBeanModel: invalid model name '"
						+ modelName + "'";
			}
			ObjectOutput out = BeanFactory.getObjectOutput(serDir, modelName);
			try {
				out.writeObject(model);
			} finally {
				out.close();
			}
			
			LanguageManagerImpl lmi = getWorkspace().getLanguageManager();
			AllianceClassLoader loader = lmi.getClassLoader("beans");
			String containingFileName=serDir.getAbsolutePath()+File.separator+modelName+".ser";
			String resourceName=modelName+".ser";
			loader.registerResource(resourceName, containingFileName, serDir);
			
			addSerFileMapEntry(componentName, modelName);
			BeanManagerEvent e = new BeanManagerEvent(this, modelName,
					componentName);
			beanModelAdded(e);
			return rstring;
		} catch (IOException ex) {
			return "BeanManagerImpl.addBeanModel: " + ex;
		}
	}

	public String addDefaultBeanModel(String beanName, String modelName) {
		UniversalModel model = createDefaultBeanModel(beanName);
		if (model == null) {
			return "BeanManagerImpl.addDefaultBeanModel: could not create a model for '"
					+ beanName + "'";
		}
		return addBeanModel(modelName, model, beanName);
	}

	/**
	 * This method does not allow exceptions to leak up to the client
	 * interface.
	 */
	public String addCustomBeanModel(String beanName, String modelName,
			Class beanClass, Map initializedViewproperties,
			Map initializedModelProperties, Set modelPropertyNames,
			Set ignoredPropertyNames) {
		UniversalModel model = createCustomBeanModel(beanName, beanClass,
				initializedViewproperties, initializedModelProperties,
				modelPropertyNames, ignoredPropertyNames);
		if (model == null) {
			return "BeanManagerImpl.addCustomBeanModel: could not create a model for '"
					+ beanName + "'";
		}
		return addBeanModel(modelName, model, beanName);
	}

	public synchronized String removeBeanModel(String modelName,
			String componentName) {
		File serFile;
		String rstring = null;
		if (serDirPath == null) {
			return ("The jar directory is not set"
					+ "via the workspace server's '-dir' argument. No bean files can be removed.");
		}
		serFile = BeanFactory.getFileForFormat(serDirPath, modelName);
		if (!isInsideDirectory(new File(serDirPath), serFile)) {
			return "Invalid model name: " + modelName;
		}
		if (serFile.exists()) {
			boolean status = serFile.delete();
			if (status == false) {
				rstring = "Error deleting physical file '" + serFile.getName();
			}
		} else {
			rstring = "File does not exist: " + serFile.getName();
		}
		removeSerFileMapEntry(componentName, modelName);
		BeanManagerEvent e = new BeanManagerEvent(this, modelName,
				componentName);
		beanModelRemoved(e);
		return rstring;
	}

	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			return false;
		}
	}

	public void addSerFileMapEntry(String beanName, String modelName) {
		if (serfiles.containsKey(beanName)) {
			Set<String> results = serfiles.get(beanName);
			results.add(modelName);
		} else {
			Set<String> results = new TreeSet<String>();
			results.add(modelName);
			serfiles.put(beanName, results);
		}
	}

	public void removeSerFileMapEntry(String beanName, String modelName) {
		if (serfiles.containsKey(beanName)) {
			Set results = (Set) serfiles.get(beanName);
			results.remove(modelName);
			if (results.isEmpty()) {
				serfiles.remove(beanName);
			}
		}
	}

	public Accessor getAccessor() {
		if (managerListenerAccessor == null) {
			try {
				managerListenerAccessor = new BeanManagerListenerAccessorImpl(
						this);
				managerListenerAccessor.setResourceID(getWorkspace()
						.getWorkspaceID());
			} catch (RemoteException e) {
			}
		}
		return managerListenerAccessor;
	}

	public void addBeanManagerListener(BeanManagerListener l) {
		listenerList.add(BeanManagerListener.class, l);
	}

	public void removeBeanManagerListener(BeanManagerListener l) {
		listenerList.remove(BeanManagerListener.class, l);
	}

	public void beanModelAdded(BeanManagerEvent e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Process each listener in the list.
			if (listeners[i] == BeanManagerListener.class) {
				try {
					((BeanManagerListener) listeners[i + 1]).beanAdded(e);
				} catch (RemoteException e1) {
				}
			}
		}
	}

	public void beanModelRemoved(BeanManagerEvent e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Process each listener in the list.
			if (listeners[i] == BeanManagerListener.class) {
				try {
					((BeanManagerListener) listeners[i + 1]).beanRemoved(e);
				} catch (RemoteException e1) {
				}
			} 
		}
	}

	public void dump() {
		MessageHandler.debug("Bean Manager Internals:");
		MessageHandler.debug("Event listeners:");
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i++) {
			MessageHandler.debug("  " + listeners[i]);
		}

		MessageHandler.debug("jarDirPath=" + jarDirPath);
		MessageHandler.debug("serDirPath=" + serDirPath);

		MessageHandler.debug("JarFile map (jarname -> jarfile):");
		Iterator itr = jarfiles.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String jarname = (String) entry.getKey();
			JarFile jarfile = (JarFile) entry.getValue();
			MessageHandler.debug("  " + jarname + " -> " + jarfile.toString());
		}

		MessageHandler.debug("JarInfo map (jarname -> jarinfo):");
		Iterator itr1 = jarinfos.entrySet().iterator();
		while (itr1.hasNext()) {
			Map.Entry entry = (Map.Entry) itr1.next();
			String jarname = (String) entry.getKey();
			AllianceJarInfo jarinfo = (AllianceJarInfo) entry.getValue();
			MessageHandler
					.debug("  " + jarname + " -> " + jarinfo.toString());
		}

		MessageHandler.debug("JarEntry map (jarentryName -> jarname):");
		Iterator itr2 = jarentries.entrySet().iterator();
		while (itr2.hasNext()) {
			Map.Entry entry = (Map.Entry) itr2.next();
			String jarentryName = (String) entry.getKey();
			String jarname = (String) entry.getValue();
			MessageHandler.debug("  " + jarentryName + " -> " + jarname);
		}

		MessageHandler
				.debug("SER UM map (beanName -> set of model names):");
		Iterator itr3 = serfiles.entrySet().iterator();
		while (itr3.hasNext()) {
			Map.Entry entry = (Map.Entry) itr3.next();
			String beanName = (String) entry.getKey();
			Set nameSet = (Set) entry.getValue();
			MessageHandler.debug("  " + beanName + " -> ");
			Iterator nitr = nameSet.iterator();
			while (nitr.hasNext()) {
				String modelName = (String) nitr.next();
				MessageHandler.debug("    " + modelName);
			}
		}
		MessageHandler.debug("class loader="+loader);
	}
}
