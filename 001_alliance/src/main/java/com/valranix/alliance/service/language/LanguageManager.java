package com.valranix.alliance.service.language;

import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Interface for Language Managers, which use classloaders for runtime management
 * of application resources.
 */
public interface LanguageManager extends WorkspaceManager {

	/**
	 * Check if a source file is a file on the file system and is able to be be
	 * modified. For example, return true if it exists and the operating system
	 * indicates is modifiable.
	 * 
	 * @param sourceFileName
	 * @return boolean true if file is modifiable, false if not modifiable or
	 *         doesn't exist
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	boolean isSourceFileModifiable(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Check if there's a known good source file for the source file.
	 * 
	 * @param sourceFileName
	 * @return boolean true if a known good file exists, false if not
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	boolean hasKnownGoodSourceFile(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Get the directory for known good files.
	 * 
	 * @return the java.io.File represents the directory for known good source
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	File getKnownGoodFilesDirectory() throws IllegalStateException, RemoteException;

	/**
	 * Store the alliance project source file in the known good file directory.
	 * If there are subdirectories in the source file then those directories are
	 * created in the known good files directory.
	 * 
	 * @param sourceFileName
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void storeSourceToKnownGood(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Revert source to the last known good file save. No root directory version
	 * files are created.
	 * 
	 * @param sourceFileName
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void revertToKnownGoodSourceFile(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Remove the known good saved file from the directory.
	 * 
	 * @param sourceFileName
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void removeSourceFromKnownGood(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Determine if the source file exists either in a file system or in the web
	 * archive.
	 * 
	 * @param sourceFileName
	 * @return
	 * @throws RemoteException
	 */
	boolean hasSourceFile(String sourceFileName) throws RemoteException;

	/**
	 * Determine if the source file exists in the file system.
	 * 
	 * @param sourceFileName qualified source file name
	 * @return true if source file can be found in the classpath
	 * @throws RemoteException
	 */
	boolean hasSourceFilePerFileSystem(String sourceFileName) throws RemoteException;

	/**
	 * Determine if the source file exists in the client-side interaction space.
	 * 
	 * @param resourceName qualified source file name
	 * @return true if source file can be found in the classloader's resources
	 * @throws RemoteException
	 */
	boolean hasSourceFilePerClassLoader(String resourceName) throws RemoteException;

	/**
	 * Get the source file contents from the specified file.
	 * 
	 * @param sourceFileName qualified source file name
	 * @return contents of source file
	 * @throws IllegalStateException if file doesn't exist or can't be found
	 * @throws RemoteException
	 */
	String getSourceFileContents(String sourceFileName) throws IllegalStateException, RemoteException;

	/**
	 * Set the source file contents for the specified source file. Does not
	 * regenerate applicable bytecode.
	 * 
	 * @param sourceFileName
	 * @param contents
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void setSourceFileContents(String sourceFileName, String contents) throws IllegalStateException,
      RemoteException;

  /**
   * 
   * @param sourceFileName
   * @throws IllegalStateException
   * @throws RemoteException
   */
  void deleteSource(String sourceFileName) throws IllegalStateException,
      RemoteException;

	/**
	 * Update the contents of the specified source file. Does not regenerate
	 * applicable bytecode.
	 * 
	 * @param sourceFileName name and extension
	 * @param contents
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void updateSource(String sourceFileName, String contents) throws IllegalStateException, RemoteException;

	/**
	 * Update both source and bytecode.
	 * 
	 * @param sourceFileName name and extension
	 * @param contents
	 * @throws IllegalStateException
	 * @throws JavaCompilerException if a Java class will not compile
	 * @throws RemoteException
	 */
	void updateSourceAndClass(String sourceFileName, String contents) throws IllegalStateException,
			JavaCompilerException, RemoteException;

	/**
	 * Register the source file. This creates the classname or resource key for
	 * the classloader that prepends the package to the source file name and
	 * strips the extension. A ResourceProfile is created whether or not the
	 * source file can be found.
	 * 
	 * @param sourceFileName
	 * @param languageExtension
	 * @param classLoaderName
	 * @throws IllegalStateException
	 * @throws RemoteException
	 */
	void registerSource(String sourceFileName, String languageExtension, String classLoaderName)
			throws IllegalStateException, RemoteException;

    /**
     * This overload takes no loader name, unlike getClassNames(String). As with every method
     * here, RemoteException reports a failure of the remote call, not of the lookup.
     */
    Set<String> getClassNames() throws RemoteException;

    /**
	 * Get the names of the special classes belonging to a class
	 * loader.
	 * 
	 * @param loaderName
	 * @return Set<String> of classes if the loader is found,
	 *         empty otherwise
	 * @throws RemoteException
	 */
	Set<String> getClassNames(String loaderName) throws RemoteException;

    /**
     * Get the name of the superclass that the class extends.
     * 
     * @param className
     * @return Name of superclass or null of none, by and including
     *         java.lang.Object
     * @throws ClassNotFoundException
     *             if the class cannot be loaded
     * @throws RemoteException
     */
    String getExtendsClassName(String className) throws ClassNotFoundException, RemoteException;

    /**
     * Get the names of the classes that this class implements.
     * 
     * @param className
     * @return null if class does not implement a class, else the class names
     * @throws ClassNotFoundException
     *             if the class cannot be found
     * @throws RemoteException
     */
    List<String> getImplementsClassNames(String className) throws ClassNotFoundException, RemoteException;

    /**
     * Compare the source file with the class file. If the class file is later,
     * return true. If the file is registered, then its resource profile is used
     * for last modified date and the source can be found in the classloader
     * paths. If not registered, then the last modified date is summary import
     * files (if they exist) and the extension is inferred. If it's a java file,
     * it's ".java".
     * 
     * @param fullClassName
     * @return true if the class file (compiled) is later than the last source
     *         file, or there is no source file, false if the source file is
     *         later
     * @throws IllegalStateException
     *             if class was not previously registered or there's an IO error
     * @throws IOException
     * @throws RemoteException
     */
    boolean isClassFileLaterThanSourceFile(String fullClassName) throws IllegalStateException, IOException,
          RemoteException;

    /**
     * Update the classloader, usually after a change has been made to source
     * and the changes compiled.
     * 
     * @param classLoaderName
     * @return true if update is successful, false if not
     * @throws IllegalStateException
     * @throws UnsupportedOperationException
     *             if class loader is not updateable
     * @throws RemoteException
     */
    boolean updateClassLoader(String classLoaderName) throws IllegalStateException, UnsupportedOperationException,
          RemoteException;

    /**
     * 
     * @return all extensions for the specified language
     * @throws RemoteException
     */
    List<String> getLanguageExtensions(String languageName) throws RemoteException;

    /**
     * Get the package names for registered resources in this manager.
     * 
     * @return
     * @throws RemoteException
     */
    List<String> getPackageNames(String loaderReference) throws RemoteException;

    /**
     * Get the classloader with references to pre-loaded, dynamic java code for
     * the manager.
     * 
     * @return
     * @throws RemoteException
     */
    Set<String> getClassLoaderNames() throws RemoteException;

    /**
     * Check if the classloader is up to date with respect to other sources of
     * dynamic code changes, such as containing files (zip, jar, etc) or source
     * files.
     * 
     * @param classLoaderName the name of the classloader
     * @return true if up to date, false if not
     * @throws RemoteException if error on connection
     */
    boolean isClassLoaderUpToDate(String classLoaderName) throws RemoteException;

    /**
     * Check if the classloader is upversionable on the backing store, such as
     * the file system. That is, if a new containing file is written and the
     * classloader is still using the original, backing containing file, then
     * the classloader can be updated to reference the new version.
     * 
     * @param classLoaderName the name of the classloader
     * @return true if version will work, false if not
     * @throws RemoteException if error on connection
     */
    boolean isClassLoaderVersionable(String classLoaderName) throws RemoteException;

	/**
	 * Get the URL for a resource to within the classloader.
	 * 
	 * @param resourceName dynamic code package + source file name + language extension,
	 *            resource.js or org/me/mypackage/resource.js
	 * @return the java.net.URL of the classloader found resource, else null
	 * @throws RemoteException
	 */
	URL getResource(String resourceName) throws RemoteException;

	/**
	 * See if a javascript file is already registered. Check for presence of
	 * resource profile is sufficient.
	 * 
	 * @param resourceName
	 * @return
	 * @throws RemoteException
	 */
	boolean isResourceRegistered(String resourceName) throws RemoteException;

	/**
	 * See if a class is already registered. Check for presence of resource
	 * profile is sufficient.
	 * 
	 * @param className
	 * @return
	 * @throws RemoteException
	 */
	boolean isClassRegistered(String className) throws RemoteException;

	/**
	 * Check if a class file can be found.
	 * 
	 * @param className dynamic code package + file name
	 * @return true if source file can be found in the classpath
	 * @throws RemoteException
	 */
	boolean hasClassFile(String className) throws RemoteException;

	/**
	 * Determine if the class file exists in the file system.
	 * 
	 * @param className qualified source file name
	 * @return true if source file can be found in the classpath
	 * @throws RemoteException
	 */
	boolean hasClassFilePerFileSystem(String className) throws RemoteException;

	/**
	 * Determine if the class file exists in the client-side interaction space.
	 * 
	 * @param className qualified class file name
	 * @return true if source file can be found in the classloader's resources
	 * @throws RemoteException
	 */
	boolean hasClassFilePerClassLoader(String className) throws RemoteException;

	/**
	 * Query for source files/symbols that match the criteria. The returned map
	 * gives containing file+class file name pairs by package.
	 * 
	 * @param criteria map of String keys to Object
	 * { classLoaderName:Integer, languageName:String, packageName:String,
	 * customSearch:AllianceCustomSearch[],
	 * customWhereClause:Map<String,Object> }
	 * @return 2D array of matching file names, Source file name at [*][0],
	 *         class/resource name [*][1]
	 * @throws IllegalArgumentException if criteria or classLoaderName are null
	 * @throws RemoteException
	 */
	String[][] queryResources(Map<String, Object> criteria) throws IllegalArgumentException, RemoteException;

	/**
	 * Get the language extension of the class.
	 * 
	 * @param fullClassName
	 * @return
	 * @throws RemoteException
	 */
	String getLanguageExtension(String fullClassName) throws RemoteException;

	/**
	 * From the extension get the name of the language it belongs to.
	 * 
	 * @param languageExtension
	 * @return the language if the extension is known, else null
	 * @throws RemoteException
	 */
	String getLanguageName(String languageExtension) throws RemoteException;

	/**
	 * 
	 * @return the languages that the manager can handle
	 * @throws RemoteException
	 */
	List<String> getLanguageNames() throws RemoteException;

    /**
     * Get the list of extensions that the file may have, given the file name.
     * 
     * @param resourceName
     * @return
     * @throws RemoteException
     */
    Set getPossibleLanguageExtensions(String resourceName) throws RemoteException;

    /**
	 * Set the language extension of the class.
	 * 
	 * @param fullClassName fully qualified name of the class
	 * @param languageExtension language extension of the class
	 * @throws RemoteException
	 */
	void setLanguageExtension(String fullClassName, String languageExtension) throws RemoteException;

	/**
	 * Compile then register the source file. The specified source file or class
	 * name must exist in classpath and have a corresponding, registered
	 * resource profile.
	 * 
	 * @param sourceFileName qualified source file name
	 * @throws IllegalStateException
	 * @throws RemoteException
	 * @throws JavaCompilerException if build errors
	 */
	void compileAndRegister(String sourceFileName) throws IllegalStateException, JavaCompilerException,
			RemoteException;

	/**
	 * It has no arguments and no return value. RemoteException is the only checked failure a
	 * caller must handle.
	 */
	void dump() throws RemoteException;
}
