package com.valranix.alliance.service.language;

import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MessageHandler;

import java.beans.AppletInitializer;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.beancontext.BeanContext;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

/**
 * This class is used to maintain the state of the language manager which includes the consistent class loader set.
 */
public class LanguageManagerImpl extends WorkspaceManagerImpl implements LanguageManager, Serializable
{
   // Declare a version id to allow serialization/deserialization without having been previously persisted.
   static final long serialVersionUID = -1382540797473626342l;
   
   // Persist all data using an explicit version id to accommodate future changes.
   private int versionID = 2;
   
   // ########## Persisted Member Declarations ##########
   // Make all data persisted non-final.

   // This is a holdover from an earlier implementation that used WorkspaceManagerImpl to hold a map of
   // LanguageManagerImpl objects.
   Map languageManagerMap = null;
   
   // This maps a fully qualified class name to a language extension.  Only non-Java languages are maintained here.
   protected Map<String, String> scriptExtensionMap = new HashMap<String, String>();
   
   // ########## Non-Persisted Member Declarations ##########
   
   // Make all unpersisted data transient.
   
   // This is a map of class loaders, wherein each class loader is stored with a key that contains a short name for
   // the loader.
   protected transient AllianceDoubleHashMap<String, AllianceClassLoader> loaderMap = null;
   
   // The script engine manager, created on first use.
   protected transient ScriptEngineManager sem;

   /////////////////////////////////////////////////////////////////////////////
   // ##### LanguageManagerImpl Methods #####
   /////////////////////////////////////////////////////////////////////////////

   
   // ########## Constructor ##########
   public LanguageManagerImpl(WorkspaceImpl workspace) throws RemoteException
   {
      // loaderMap stays null until initialize runs. findAllianceClassLoaderForResourceName,
      // getClassLoader, queryResources and getFileFromClassLoaderPaths use it without a null
      // check, so initialize must run before any of them.
      super (workspace);
   }
   
   // After serialization is complete, initialize the transient data.
   @Override
   public void initialize()
   {
      // Initialize the loader map, which is always set to new.
      loaderMap = new AllianceDoubleHashMap<String, AllianceClassLoader>();
      
      // The class loader for the server is always contained in the loader map. 
      AllianceClassLoader serverClassLoader = (AllianceClassLoader)LanguageManagerImpl.class.getClassLoader();
      // The cast above requires this class to have been loaded by an AllianceClassLoader, or
      // initialize throws ClassCastException. Building a fresh map drops any library loaders, so
      // initializeClassLoader must run again after each initialize, including the one done by
      // readObject.
      loaderMap.put("<server>", serverClassLoader);
   }
   
   // Create a class loader based on the given library subdirectory.
   public void initializeClassLoader(File libSubDir)
   {
      // mkdir creates only the last level, so the parent must already exist. A failed mkdir is not
      // reported, and the loader is still built over the missing path.
      if (!libSubDir.exists())
      {
         // Create a subdirectory in the current workspace for user libraries.
         libSubDir.mkdir();
      }
      
      // Set the root directory of the library subdirectory in the redirector.
      Collection<String> rootDirPaths = (Collection<String>) Collections.singleton(libSubDir.getAbsolutePath());
      
      // Define the server class loader as the parent of the current class loader.
      ClassLoader serverClassLoader = loaderMap.get("<server>");
      
      // Setup a custom class loader for the library subdirectory to allow selective class loader updates.
      String directoryName = libSubDir.getName();
      // The loader is keyed by the directory's simple name. Two library subdirectories with the
      // same name share one key, and the later call replaces the earlier loader. "<server>" must
      // already be in the map, or the parent is null.
      AllianceClassLoader classLoader = new AllianceClassLoader(rootDirPaths, serverClassLoader, directoryName, true);
      // Writers lock on the map itself, as updateClassLoader and getNewClassLoader also do.
      synchronized(loaderMap)
      {
         loaderMap.put (directoryName, classLoader);
      }
   }
   
   /////////////////////////////////////////////////////////////////////////////
   // ##### Serialization Methods #####
   /////////////////////////////////////////////////////////////////////////////

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // defaultReadObject does not run field initializers. A stream written before versionID
      // existed leaves it at 0, and one written before scriptExtensionMap existed leaves that map
      // null.
      in.defaultReadObject();
      
      // Cascade through the version numbers to migrate the data.
      switch (versionID)
      {
         // Version 0 streams carry their managers in languageManagerMap. Each one is re-registered
         // with the workspace under its old key, and then the map is dropped.
         case 0:
         {
            // This case has no break. After this increment control falls into case 1, and the
            // increment after the switch finishes the move. For a version 0 stream, 0 becomes 1
            // here and 2 below.
            versionID++;
            
            // Register each language manager held by the older map with the workspace.
            if (languageManagerMap != null)
            {
               Iterator itr = languageManagerMap.entrySet().iterator();
               while (itr.hasNext())
               {
                  Map.Entry entry = (Map.Entry)itr.next();
                  String name = (String)entry.getKey();
                  LanguageManagerImpl languageManager = (LanguageManagerImpl)entry.getValue();
                  workspace.registerManager(name, this, languageManager);
               }
            }
            
            // Clearing the map means the migrated managers are not also held here, and the next
            // write stores a null map.
            languageManagerMap = null;
         }
         case 1:
         {
            // This leaves the switch for the shared tail, which raises version 1 to 2 and fills in
            // fields the stream lacked.
            break;
         }
         // Version 2 and any higher value take this path. Nothing is migrated, and versionID keeps
         // the value that was read.
         default:
         {
            // The data is current; only the transient data needs initializing.
            initialize();
            // Returning here skips the tail, so a current stream is never incremented past its own
            // version.
            return;
         }
      } // End of switch statement.
      
      // Increment the version ID to the next number.
      versionID++;
      
      // Streams older than the map need this, because getLanguageExtension dereferences the map
      // without a null check.
      if (scriptExtensionMap == null) scriptExtensionMap = new HashMap<String, String>();
      
      // Initialize all transient data upon recreation of this class.
      initialize();
      
   } // End of method readObject().
   
   /**
    * loaderMap and sem are transient and are not written. readObject rebuilds loaderMap through
    * initialize, and getScriptEngineManager recreates sem on first use.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      // Simply write out the default serialization data.
      out.defaultWriteObject();
      
   } // End of method writeObject().

   /////////////////////////////////////////////////////////////////////////////
   // ##### Source File Methods #####
   /////////////////////////////////////////////////////////////////////////////
   
   /** This method tests the given object to determine if the source file is modifiable.  This, of course, relies upon
    * the ability to test the containing file in order to determine if it is writable.
    * @param fullClassName
    * @return boolean indicating whether the given source file is modifiable
    */
   public boolean isSourceFileModifiable(String fullClassName) throws IllegalStateException
   {
      boolean isModifiable = false;
      JarEntry srcJarEntry = null;
      JarEntry classJarEntry = null;
      
      try
      {
         // Test for a non-null input argument.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Determine if the loader is versionable.
         String languageExtension = getLanguageExtension(fullClassName);
         // The loader is looked up through the .class resource. A class registered only as source
         // therefore throws here, even though getContainingFileName would accept it.
         AllianceClassLoader loader = findAllianceClassLoader(fullClassName);
         if (loader == null)
         {
            throw new IllegalStateException("Cannot find a class loader for '" + fullClassName + "'.");
         }
         // A loader that is not versionable reports nothing as modifiable, whatever the file
         // permissions are.
         if (! loader.isVersionable())
         {
            isModifiable = false;
            return isModifiable;
         }
         
         // Get the file name that contains the resource.  Validate it and get the latest version.
         String containingFileName = getContainingFileName(fullClassName);
         if (containingFileName == null)
         {
            throw new IllegalStateException("Cannot locate the containing file for '" + fullClassName + "'.");
         }
         
         // Test writability according to the kind of containing file.
         if (containingFileName.endsWith(".class"))
         {
            // For unpacked classes the source is searched on every loader's root paths, not beside
            // the containing file. If no source file is found, the result is false.
            File srcFile = getFileFromClassLoaderPaths(fullClassName, languageExtension);
            if (srcFile != null)
            {
               // Indicate that the given source file is modifiable.
               isModifiable = srcFile.canWrite();
            }
         } else if (containingFileName.endsWith(".jar"))
         {
            // Only the newest version of the archive is checked, since writes go to a new version
            // based on it.
            File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
            if (latestFile != null && latestFile.canWrite())
            {
               srcJarEntry = getJarEntryFromJarFile(latestFile, fullClassName, languageExtension);
               classJarEntry = getJarEntryFromJarFile(latestFile, fullClassName, "class");
               // The jar counts as modifiable only when both the source and class entries exist
               // and neither reports certificates.
               if (srcJarEntry != null && classJarEntry != null)
               {
                  Certificate[] srcCerts = srcJarEntry.getCertificates();
                  Certificate[] classCerts = classJarEntry.getCertificates();
                  if (srcCerts == null && classCerts == null)
                  {
                     isModifiable = true;
                  }
               }
            }
         } else if (containingFileName.endsWith(".zip"))
         {
            File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
            if (latestFile != null && latestFile.canWrite())
            {
               // Zip entries are not inspected; a writable latest version is enough.
               isModifiable = true;
            }
         }

      } catch (IOException ex)
      {
         // IOException is rethrown as IllegalStateException carrying only the message, so the
         // original stack trace does not reach callers.
         throw new IllegalStateException(ex.getMessage());
      }
      return isModifiable;
      
   } // End of method isSourceFileModifiable()

   // ########## Source File Knowledge Support Methods ##########

   /** This method returns the File object for the known good file directory.
    */
   public File getKnownGoodFilesDirectory() throws IllegalStateException
   {
      // Get the Alliance root directory for the given workspace.
      String rootDir = AllianceUtility.getAllianceRootDirectory();
      // The resulting path is <root>/workspaces/<workspace>/good, giving one good directory per
      // workspace.
      String workspaceName = workspace.getWorkspaceName();
      
      // Construct the known good directory path name.
      String goodDirPath = rootDir + File.separator + "workspaces" + File.separator +
                           workspaceName + File.separator + "good";
      
      // Get a reference to the known good directory.
      File goodDirectory = new File(goodDirPath);
      
      // Create a known good directory if one does not yet exist.
      if (! goodDirectory.exists())
      {
         // mkdir creates only the last level, so <root>/workspaces/<workspace> must already exist,
         // or this throws.
         if (! goodDirectory.mkdir())
         {
            throw new IllegalStateException ("Cannot find or create a known good directory.");
         }
      }

      // Return the known good files directory.
      return (goodDirectory);
      
   } // End of getKnownGoodFilesDirectory().

   /** This method returns a boolean indicating whether a known good source file exists for the given class name.
    * @param fullClassName
    * @return boolean indicating whether a known good source file exists
    */
   public boolean hasKnownGoodSourceFile(String fullClassName) throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }

      // Get the language extension for this source code.
      String languageExtension = getLanguageExtension (fullClassName);
      
      // Get the known good directory.
      File goodDirectory = getKnownGoodFilesDirectory();
      
      // Construct the known good source file name and see if it exists.
      String sourceFileName = goodDirectory.getPath() + File.separator
         + fullClassName.replace('.', File.separatorChar)
         + "." + languageExtension;
      // For com.acme.Foo with extension java, the path is <good>/com/acme/Foo.java. Calling this
      // method also creates the good directory if it is missing.
      File sourceFile = new File(sourceFileName);
      if (! sourceFile.exists()) return false;
      else return true;
      
   } // End of hasKnownGoodSourceFile()

   /** This method stores the source file for the given class name in the known good directory.
    * @param fullClassName
    */
   public void storeSourceToKnownGood(String fullClassName) throws IllegalStateException
   {
      // This overwrites any existing snapshot for the class. The text copied is what the class
      // loader currently serves, not a file read from disk.
      try
      {
         // Test for non-null and non-empty input values.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Determine the file that contains the source file.
         File knownGoodDirectory = getKnownGoodFilesDirectory();
         
         // Copy the known good source file to the appropriate directory.
         copySourceFileToDirectory(fullClassName, knownGoodDirectory);
         
      } catch (IOException ex)
      {
         throw new IllegalStateException(ex.getMessage());
      }
      
   } // End of storeSourceToKnownGood().

   /** This method reverts a known good source code file back to the affected file
    * @param fullClassName
    */
   public void revertToKnownGoodSourceFile(String fullClassName) throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // If a known good source file exists, revert.
      if (hasKnownGoodSourceFile(fullClassName))
      {
         // The snapshot is restored through setSourceFileContents, so jar and zip containers
         // receive a new version rather than an in-place edit.
         retrieveSourceFromKnownGood (fullClassName);
         // The snapshot is removed only after the restore returns. If the restore throws, the
         // snapshot stays for another attempt.
         removeSourceFromKnownGood (fullClassName);
      }
      
   } // End of revertToKnownGoodSourceFile().

   /** This method retrieves the source file for the given class name from the known good directory.
    * @param fullClassName
    */
   private String retrieveSourceFromKnownGood(String fullClassName) throws IllegalStateException
   {
      // Returns null when no snapshot exists, and nothing is written back in that case.
      String sourceFileContents = null;
      try
      {
         // Test for non-null and non-empty input values.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Get the language extension for this source code.
         String languageExtension = getLanguageExtension(fullClassName);
         
         if (hasKnownGoodSourceFile(fullClassName))
         {
            // Determine the file that contains the source file.
            File knownGoodFilesDirectory = getKnownGoodFilesDirectory();
            
            // Construct the known good source file name.
            String sourceFileName = knownGoodFilesDirectory.getPath() + File.separator
                  + fullClassName.replace('.', File.separatorChar)
                  + "." + languageExtension;
            File sourceFile = new File(sourceFileName);
            // hasKnownGoodSourceFile has just checked this same path, so this fires only if the
            // file disappears between the two checks.
            if (! sourceFile.exists())
            {
               throw new IllegalStateException ("Cannot locate known good source file '"
                     + sourceFileName + "'.");
            }
            
            // Read in the contents of the known good source file.
            BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
            try
            {
               sourceFileContents = AllianceIOUtil.getText(reader);
            } finally
            {
               // Close the reader.
               reader.close();
            }
            
            // Load in the source file contents.
            setSourceFileContents(fullClassName, sourceFileContents);
            
         }
   
      } catch (FileNotFoundException ex)
      {
         throw new IllegalStateException (ex.getMessage());
      } catch (IOException ex)
      {
         throw new IllegalStateException (ex.getMessage());
      }
      
      return (sourceFileContents);

   } // End of retrieveSourceFromKnownGood().

   /** This method removes the source file for the given fully qualified class name from the known good
    * directory.
    * @param fullClassName
    */
   public void removeSourceFromKnownGood(String fullClassName) throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the language extension for this source code.
      String languageExtension = getLanguageExtension(fullClassName);
      
      // If a known good source file exists, delete it.
      if (hasKnownGoodSourceFile(fullClassName))
      {
         // Determine the file that contains the source file.
         File knownGoodFilesDirectory = getKnownGoodFilesDirectory();
         
         // Construct the known good source file name.
         String sourceFileName = knownGoodFilesDirectory.getPath() + File.separator
               + fullClassName.replace('.', File.separatorChar)
               + "." + languageExtension;
         
         // Delete the known good source file if it exists.
         File sourceFile = new File(sourceFileName);
         if (sourceFile.exists())
         {
            // Package folders left empty above the file are removed as well.
            AllianceIOUtil.deleteTargetAndResultingEmptyDirectories(sourceFile);
         }
      }
      
   } // End of removeSourceFromKnownGood().

   // ########## Source File Manipulation Methods ##########

   /** This method indicates whether a source file for the given class exists.  It tests for source files associated
    * with either the class loader knowledge of source or direct reference to the class loading directory.
    * @param fullClassName
    * @return boolean indicating whether a source file exists
    */
   public boolean hasSourceFile(String fullClassName)
   {
      // Logically OR in whether a source file exists for the given class.
      boolean found = false;
      // The registry is consulted first. The file system search runs only when no loader has
      // registered the source resource.
      if (hasSourceFilePerClassLoader(fullClassName))
      {
         found = true;
      } else if (hasSourceFilePerFileSystem(fullClassName))
      {
         found = true;
      }
      return found;
      
   } // End of hasSourceFile().

   /** This method indicates whether the given class has a corresponding source file located on the file system.
    * @param fullClassName
    * @return boolean true indicating whether a corresponding source file was found, false otherwise.
    */
   public boolean hasSourceFilePerFileSystem(String fullClassName)
   {
      boolean found = false;
      
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the language extension.
      String languageExtension = getLanguageExtension(fullClassName);
      
      // Test for the existance of a corresponding source file.
      File srcFile = getFileFromClassLoaderPaths(fullClassName, languageExtension);
      if (srcFile != null) found = true;
      
      return found;
      
   } // End of method hasSourceFilePerFileSystem().

   /** This method determines if the associated class loader has knowledge of a source file for this category
    * or activity object.
    * @param fullClassName
    */
   public boolean hasSourceFilePerClassLoader(String fullClassName) 
   {
      boolean found = false;
      
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the language extension.
      String languageExtension = getLanguageExtension (fullClassName);
      
      // Obtain the source file information.
      String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;
      // Registration alone decides the answer, and the file need not exist. getSourceFileContents
      // handles the case where a name is registered but its stream cannot be opened.
      AllianceClassLoader loader = findAllianceClassLoaderForResourceName (resourceName);
      if (loader != null) found = true;
      
      return found;
      
   } // End of method hasSourceFilePerClassLoader().

   /** This method obtains the contents of the source file for the given class.
    * @param fullClassName
    * @return String containing the contents of the source file
    */
   public String getSourceFileContents(String fullClassName)
   throws IllegalStateException, RemoteException
   {
      String sourceFileContents = null;
         
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the language extension.
      String languageExtension = getLanguageExtension(fullClassName);
      
      // Determine the resource name.
      String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;
      
      // Initialize a loader variable to test for registration of the given resource name.
      AllianceClassLoader loader = findAllianceClassLoaderForResourceName(resourceName);
      if (loader != null)
      {
         // Obtain an input stream for the given resource.
         try
         {
            // The text is read through InputStreamReader, which uses the platform default charset.
            InputStream is = loader.getResourceAsStream(resourceName);
            if (is == null)
            {
               throw new IllegalStateException ("Class " + fullClassName + " is registered without source.");
            }
            
            // Read in the text of the source file, close the stream, and return the text.
            sourceFileContents = AllianceIOUtil.getText(new InputStreamReader(is));
            is.close();
            
         } catch (IOException ex)
         {
            throw new IllegalStateException(ex.toString());
         }
      } else
      {
         throw new IllegalStateException("The given resource '" + resourceName + "' is not registered.");
      }
      
      // Return the source file contents.
      return (sourceFileContents);
      
   } // End of getSourceFileContents().
   
   /** This method sets the contents of the source file for the given class.
    * @param fullClassName
    * @param sourceContents
    */
   public void setSourceFileContents(String fullClassName, String sourceContents)
   throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the manifest language extension for this resource.
      String languageExtension = getLanguageExtension(fullClassName);

      // Determine the source file name.
      String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;
      
      // Test for the correct class loader.
      AllianceClassLoader loader = findAllianceClassLoaderForResourceName(resourceName);
      if (loader == null)
      {
         throw new IllegalStateException("Cannot find a class loader for '" + fullClassName + "'.");
      }
      
      // Get the file name that contains the resource.  Validate it and get the latest version.
      String containingFileName = getContainingFileName(fullClassName);
      if (containingFileName == null)
      {
         throw new IllegalStateException("Cannot locate the containing file for '" + fullClassName + "'.");
      }
      
      // Write the source according to the kind of containing file.
      if (containingFileName.toLowerCase().endsWith(".class"))
      {
         writeSourceToClassFileLocation(fullClassName, sourceContents, containingFileName, languageExtension);
      
      } else if (containingFileName.toLowerCase().endsWith(".jar"))
      {
         writeSourceToJarFile(fullClassName, sourceContents, containingFileName, loader, languageExtension);
         
      } else if (containingFileName.toLowerCase().endsWith(".zip"))
      {
         writeSourceToZipFile(fullClassName, sourceContents, containingFileName, loader, languageExtension);
         
      } else
      {
         throw new IllegalStateException("Invalid containing file '" + containingFileName + "'.");
      }
   
   } // End of method setSourceFileContents().

   // Writes out the source code to a class file directory.
   private void writeSourceToClassFileLocation(String fullClassName, String sourceFileContents,
         String containingFileName, String languageExtension)
   throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      //Determine the path to the source file.
      String sourceFileName = containingFileName.substring(0, containingFileName.length() - 5) + languageExtension;
      
      // Create a file object for the source file.
      File sourceFile = new File (sourceFileName);
      
      // If the parent of the source file does not exist, create a directory.
      String parentPath = sourceFile.getParent();
      // Dropping five characters keeps the dot of ".class". For example, /lib/com/acme/Foo.class
      // becomes /lib/com/acme/Foo. plus java, which places Foo.java beside the class file.
      File dir = new File(parentPath);
      if (!dir.exists()) dir.mkdirs();
      
      // Create a file writer and write out the text contents of the file.
      try
      {
         // FileWriter replaces any existing file and encodes with the platform default charset.
         FileWriter fw = new FileWriter(sourceFile);
         fw.write(sourceFileContents);
         fw.close();
         
      } catch (IOException ex)
      {
         throw new IllegalStateException (ex.toString());
      }

   } // End of method writeSourceToClassFileLocation().
   
   // Writes out the source code into a new version of an existing jar file.
   private void writeSourceToJarFile(String fullClassName, String sourceFileContents,
         String containingFileName, AllianceClassLoader loader, String languageExtension)
   throws IllegalStateException
   {
      // The existing archive is never edited. Every entry is copied into a new version file, and
      // only the entry named after the class and extension receives the new text. If no such entry
      // exists, the new version is a plain copy and the source is not added.
      JarFile jarFile = null;
      FileOutputStream fos = null;
      JarOutputStream jos = null;
      try
      {
         // Test for non-null and non-empty input values.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Find the latest version of the containing file.
         File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
         
         // Open the jar file up.
         jarFile = new JarFile(latestFile);
         
         // Construct the jar entry name to obtain.
         String sourceEntryName = fullClassName.replace('.', '/') + "." + languageExtension;
         
         // Create an instance of the new version file that will be written to.
         File tempFile = JavaCompilerUtil.createNewContainingFileVersion(containingFileName, loader);
         
         // Setup the jar output stream.
         fos = new FileOutputStream(tempFile);
         // The latest version was resolved before createNewContainingFileVersion ran, so the copy
         // reads from the archive that was newest when this call began.
         jos = new JarOutputStream(fos);
         
         // Step through the contents of the jarFile and set the contents.
         Enumeration jarEntries = jarFile.entries();
         while (jarEntries.hasMoreElements())
         {
            // Obtain the jar entry name.  Note, getName also includes any directory structure 
            // as a part of the name.
            JarEntry jarEntry = (JarEntry) jarEntries.nextElement();
            String entryName = jarEntry.getName();
            if (sourceEntryName.equals(entryName))
            {
               // Write out the new entry.
               JarEntry newJarEntry = new JarEntry (entryName);
               // A fresh JarEntry has no modification time, so the output stream stamps it with
               // the current time. isClassFileLaterThanSourceFile then sees the source as newer
               // than the class until the class is recompiled.
               jos.putNextEntry(newJarEntry);
               
               // Setup a reader to stream in the source file contents.
               StringReader sr = new StringReader(sourceFileContents);
               BufferedReader rb = new BufferedReader(sr);
               
               // Write out the source text encoded with the platform default charset, as it is read back.
               jos.write(sourceFileContents.getBytes());
               jos.flush();
               rb.close();
               sr.close();
            } else
            {
               // Every other entry is copied byte for byte from the latest version.
               jos.putNextEntry(jarEntry);
               InputStream is = jarFile.getInputStream(jarEntry);
               BufferedInputStream bis = new BufferedInputStream(is);
               
               // Write out one character at a time, flushing after every character.
               int buf = -1;
               while ((buf = bis.read()) != -1)
               {
                  jos.write(buf);
                  jos.flush();
               }
               bis.close();
               is.close();
            }
            
            // Tell the jar output stream that the entry is now finished writing.
            jos.closeEntry();
         }
         
         // Close the jar output stream.
         jos.close();
         fos.close();
         
         // Close the jar file.
         jarFile.close();
         
      } catch (FileNotFoundException ex)
      {
         throw new IllegalStateException (ex.toString());
      } catch (IOException ex)
      {
         throw new IllegalStateException (ex.toString());
      } finally
      {
         // Release the archive and output streams on every path; closing again is harmless.
         try { if (jos != null) jos.close(); } catch (IOException ex) { }
         try { if (fos != null) fos.close(); } catch (IOException ex) { }
         try { if (jarFile != null) jarFile.close(); } catch (IOException ex) { }
      }
      
   } // End of method writeSourceToJarFile().

   // Writes out the source code into a new version of an existing zip file.
   private void writeSourceToZipFile(String fullClassName, String sourceFileContents,
         String containingFileName, AllianceClassLoader loader, String languageExtension)
   throws IllegalStateException
   {
      // This follows the same scheme as writeSourceToJarFile for .zip containers. The matching
      // entry gets the new text and the current time, all other entries are copied, and a missing
      // entry is not added.
      ZipFile zipFile = null;
      FileOutputStream fos = null;
      ZipOutputStream zos = null;
      try
      {
         // Test for non-null and non-empty input values.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Find the latest version of the containing file.
         File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
         
         // Open the zip file up.
         zipFile = new ZipFile(latestFile);
         
         // Construct the zip entry name to obtain.
         String sourceEntryName = fullClassName.replace('.', '/') + "." + languageExtension;
         
         // Create an instance of the new version file that will be written to.
         File tempFile = JavaCompilerUtil.createNewContainingFileVersion(containingFileName, loader);
         
         // Setup the zip output stream.
         fos = new FileOutputStream(tempFile);
         zos = new ZipOutputStream(fos);
         
         // Step through the contents of the zipFile and set the contents.
         Enumeration zipEntries = zipFile.entries();
         while (zipEntries.hasMoreElements())
         {
            // Obtain the zip entry name.  Note, getName also includes any directory structure 
            // as a part of the name.
            ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
            String entryName = zipEntry.getName();
            if (sourceEntryName.equals(entryName))
            {
               // Write out the new entry.
               zipEntry = new ZipEntry (entryName);
               zos.putNextEntry(zipEntry);
               
               // Setup a reader to stream in the source file contents.
               StringReader sr = new StringReader(sourceFileContents);
               BufferedReader rb = new BufferedReader(sr);
               
               // Write out the source text encoded with the platform default charset, as it is read back.
               zos.write(sourceFileContents.getBytes());
               zos.flush();
               rb.close();
            } else
            {
               zos.putNextEntry(zipEntry);
               BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
               
               // Write out one character at a time, flushing after every character.
               int buf = -1;
               while ((buf = is.read()) != -1)
               {
                  zos.write(buf);
                  zos.flush();
               }
               is.close();
            }
            
            // Tell the zip output stream that the entry is now finished writing.
            zos.closeEntry();
         }
         
         // Close the zip output stream.
         zos.close();
         
         // Close the zip file.
         zipFile.close();
         
      } catch (FileNotFoundException ex)
      {
         throw new IllegalStateException (ex.toString());
      } catch (IOException ex)
      {
         throw new IllegalStateException (ex.toString());
      } finally
      {
         // Release the archive and output streams on every path; closing again is harmless.
         try { if (zos != null) zos.close(); } catch (IOException ex) { }
         try { if (fos != null) fos.close(); } catch (IOException ex) { }
         try { if (zipFile != null) zipFile.close(); } catch (IOException ex) { }
      }
      
   } // End of method writeSourceToZipFile().
   
   /** This method causes the source code for the given class name to be deleted from the class loading directory.
    * @param fullClassName
    */
   public void deleteSource(String fullClassName)
   throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the manifest language extension for this resource.
      String languageExtension = getLanguageExtension(fullClassName);
      
      // Get the file name that contains the resource.  Validate it.
      String containingFileName = getContainingFileName(fullClassName);
      // Only unpacked classes are accepted. Source inside a .jar or .zip container is rejected
      // here.
      if (containingFileName == null || ! containingFileName.toLowerCase().endsWith(".class"))
      {
         throw new IllegalStateException("Invalid containing file '" + containingFileName + "'.");
      }

      // getContainingFileName reports Foo.class even for a source-only registration, so this path
      // also works for classes that were never compiled.
      deleteSourceDirectly(containingFileName, languageExtension);
      
   } // End of method deleteSource().

   // This method deletes source directly out of the file system.  It doesn't deal with the registry.
   private void deleteSourceDirectly(String containingFileName, String languageExtension)
   throws IllegalStateException
   {
      // Delete the source code file.
      String sourceFileName = containingFileName.substring(0, containingFileName.length() - 6) + "." + languageExtension;
      // Six characters drop ".class" entirely, and then the dot is added back. For example,
      // /lib/com/acme/Foo.class becomes /lib/com/acme/Foo.java. The loader registry is left
      // unchanged.
      File sourceFile = new File(sourceFileName);

      // Delete the source file and recursively delete empty directories in the entire tree.
      AllianceIOUtil.deleteTargetAndResultingEmptyDirectories(sourceFile);

   } // End of deleteSourceDirectly().

   /** This method updates a source code file only.
    * @param fullClassName
    * @param sourceFileContents
    * @throws IllegalStateException
    */
   public void updateSource(String fullClassName, String sourceFileContents)
   throws IllegalStateException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      setSourceFileContents(fullClassName, sourceFileContents);
      
      // Only the source changes here; the class is neither recompiled nor re-registered.
      markModified();

   } // End of method updateSource()
   
   /** This method updates a source code file compiles it, registers the class, and marks the language manager
    * modified.
    * @param fullClassName
    * @param sourceFileContents
    * @throws JavaCompilerException
    */
   public void updateSourceAndClass(String fullClassName, String sourceFileContents)
   throws IllegalStateException, JavaCompilerException, RemoteException
   {
      // A snapshot is taken only when none exists. A snapshot left behind by an earlier failed
      // compile therefore keeps the older known-good text and is not overwritten by the current
      // source.
      if (! hasKnownGoodSourceFile(fullClassName))
      {
         storeSourceToKnownGood(fullClassName);
      }
      
      // updateSource writes the new text before compiling. If compilation fails, the registered
      // source already holds the new text, and only the known-good snapshot still holds the
      // previous version.
      updateSource(fullClassName, sourceFileContents);
      
      compileAndRegister(fullClassName);
      
      // This runs only when compileAndRegister returns normally. If it throws, the snapshot stays
      // in the good directory, so revertToKnownGoodSourceFile can still restore it.
      removeSourceFromKnownGood(fullClassName);
      
      markModified();

   } // End of method updateSourceAndClass().
   
   // ########## Source File Utility Methods ##########

   /** This method copies the source file for the given class (assuming there is one) to
    * the specified directory.
    * @param fullClassName
    * @param directory
    */
   private void copySourceFileToDirectory(String fullClassName, File directory)
   throws IOException
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }
      
      // Get the language extension.
      String languageExtension = getLanguageExtension(fullClassName);
      
      // Extract the package and class names.
      String packageName = "";
      String className = fullClassName;
      int lastDot = fullClassName.lastIndexOf('.');
      // A name without a dot is in the default package: packageName stays empty and className is
      // the whole name.
      if (lastDot != -1)
      {
         packageName = fullClassName.substring(0, lastDot);
         className = fullClassName.substring(lastDot + 1);
      }
      
      // Construct the source file location based upon the package name, and create the directory
      // structure if none yet exists.
      String fullPackagePath = directory.getPath() + File.separator
      + packageName.replace('.', File.separatorChar);
      // With an empty package, the path is the directory plus a trailing separator. File drops the
      // extra separator, so Foo lands directly in the directory. A failed mkdirs is not checked,
      // and FileWriter then throws.
      new File(fullPackagePath).mkdirs();
      
      // Get a reference to the actual source file.
      String sourceFilePathName = fullPackagePath + File.separator
      + className + "." + languageExtension;
      File sourceFile = new File (sourceFilePathName);
      
      // Retrieve the source file contents.
      String sourceFileContents = getSourceFileContents(fullClassName); 

      // Write out the file contents.
      FileWriter fw = new FileWriter(sourceFile);
      fw.write (sourceFileContents);
      fw.close();
 
   } // End of copySourceFileToDirectory().

   /** This method registers a source file for the given fully qualified class name in the given class loader.
    * @param fullClassName
    * @param languageExtension
    * @param classLoaderName
    * @throws IllegalStateException
    */
   public void registerSource(String fullClassName, String languageExtension, String classLoaderName)
   throws IllegalStateException
   {
      try
      {
         // Test for non-null and non-empty input values.
         if (fullClassName == null || fullClassName.equals(""))
         {
            throw new IllegalArgumentException("A non-null, non-empty class name is required.");
         }
         
         // Obtain a reference to the indicated class loader.
         AllianceClassLoader loader = getClassLoader(classLoaderName);
         if (loader == null)
         {
            throw new IllegalStateException("Cannot get a class loader named '" + classLoaderName + "'.");
         }

         // Determine whether the resource name is already registered.
         String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;
         // A name that is already registered returns without touching the language extension map.
         if (! loader.isResourceRegistered(resourceName))
         {
            // Use the first root directory of the class loader.
            Collection rootPathDirs = loader.getRootDirPaths();
            String rootDir = "";
            Iterator itr = rootPathDirs.iterator();
            // If the loader has no root paths, rootDir stays empty and the registered path begins
            // with the separator.
            if (itr.hasNext()) rootDir = (String) itr.next();
         
            // Register the source file in the class loader.
            String fullClassPathName = rootDir + File.separator
            + fullClassName.replace('.', File.separatorChar)
            + "." + languageExtension;
            // The extension is recorded only after registration succeeds. A "java" extension is
            // never stored, because it is the default.
            loader.registerResource(resourceName, fullClassPathName, new File(rootDir));
            
            // Remember the language extension used for the given fully qualified class name.
            setLanguageExtension(fullClassName, languageExtension);
         }

      } catch (Exception ex)
      {
         throw new IllegalStateException(ex.toString());
      }
      
   } // End of registerSource().

   // ########## Class Manipulation Methods ##########

   /** This method returns a set of all class names registered in all class loaders.
    * @return Set of class names
    */
   public Set<String> getClassNames()
   {
      return getClassNames(null);
      
   } // End of getClassNames().

   /** This method returns a set of all class names registered in the given class loader.
    * @param loaderName
    * @return Set of class names
    */
   public Set<String> getClassNames(String loaderName)
   {
      // Always return a non-null set of class names.
      Set<String> classNames = new TreeSet<String>();
      
      // Determine whether to search one or all of the class loaders.
      if (loaderMap != null)
      {
         // Obtain a set of class loaders to search.
         Collection<AllianceClassLoader> loaders;
         // A null name means all loaders; getClassNames() passes null for this reason.
         if (loaderName == null)
         {
            loaders = loaderMap.values();
         } else
         {
            // An unknown loader name yields an empty set rather than an exception.
            AllianceClassLoader loader = loaderMap.get(loaderName);
            if (loader != null)
            {
               loaders = (Collection<AllianceClassLoader>)Collections.singleton(loader);
            } else
            {
               loaders = new HashSet<AllianceClassLoader>();
            }
         }
         
         // Traverse the given set of class loaders.
         for (AllianceClassLoader classLoader : loaders)
         {
            // Obtain a registry map from the given loader.
            Map<String, List<ResourceProfile>> registryMap = classLoader.getResourceRegistryMap();
            
            // Traverse the registry map and gather the names of class-extension classes.
            for (String resourceName : registryMap.keySet())
            {
               if (resourceName.toLowerCase().endsWith(".class"))
               {
                  // com/acme/Foo.class loses its six-character suffix and becomes com.acme.Foo.
                  // Only .class resources are counted, so source-only classes do not appear.
                  String className = resourceName.substring(0, resourceName.length() - 6).replace('/', '.');
                  classNames.add(className);
               }
            }
         }
      }
      
      return classNames;
      
   } // End of getClassNames().

   /** This method loads the activity class and returns the name of its superclass.
    * @return the name of the superclass
    * @throws ClassNotFoundException
    */
   public String getExtendsClassName(String fullClassName)
   throws ClassNotFoundException
   {
      // Find the associated java class and extract extends information.
      Class activityClass = loadClass(fullClassName);
      Class extendsClass = activityClass.getSuperclass();
      
      // getSuperclass returns null for java.lang.Object and for interfaces, so getName fails for
      // those.
      return (extendsClass.getName());
      
   } // End of method getExtendsClassName().
   
   /** This method loads the activity class and returns the names of all interfaces it implements.
    * @return the names of interfaces implemented by the activity class.
    * @throws ClassNotFoundException
    */
   public List<String> getImplementsClassNames(String fullClassName)
   throws ClassNotFoundException
   {
      List<String> interfaceClassNames = new Vector<String>();
      
      // Find the associated java class and extract implements information.
      Class activityClass = loadClass(fullClassName);
      // Only interfaces declared directly on the class are listed, in declaration order.
      // Interfaces inherited from superclasses are not included.
      Class [] activityInterfaces = activityClass.getInterfaces();
      for (int i = 0; i < activityInterfaces.length; i++)
      {
         String activityInterfaceClassName = activityInterfaces[i].getName();
         interfaceClassNames.add(activityInterfaceClassName);
      }
      
      return interfaceClassNames;
      
   } // End of method getImplementsClassNames().

   /** This method determines if the class file is later than the java source file.  This indicates
    * that the class is current.
    * @param fullClassName
    * @return boolean true if the class file is later than the java source, false otherwise
    */
   public boolean isClassFileLaterThanSourceFile(String fullClassName)
   throws IllegalStateException, IOException
   {
      boolean isLater = false;
      JarEntry srcJarEntry = null;
      JarEntry classJarEntry = null;
      ZipEntry srcZipEntry = null;
      ZipEntry classZipEntry = null;
      File classFile = null;
      
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty class name is required.");
      }

      // Find the class loader for the class.
      String languageExtension = getLanguageExtension(fullClassName);
      // As in isSourceFileModifiable, a source-only registration has no class loader here and
      // throws.
      AllianceClassLoader loader = findAllianceClassLoader(fullClassName);
      if (loader == null)
      {
         throw new IllegalStateException("Cannot find a class loader for '" + fullClassName + "'.");
      }
      
      // Get the file name that contains the resource.  Validate it and get the latest version.
      String containingFileName = getContainingFileName(fullClassName);
      if (containingFileName == null)
      {
         throw new IllegalStateException("Cannot locate the containing file for '" + fullClassName + "'.");
      }
      
      // Compare the time stamps according to the kind of containing file.
      if (containingFileName.endsWith(".class"))
      {
         File srcFile = getFileFromClassLoaderPaths(fullClassName, languageExtension);
         classFile = getFileFromClassLoaderPaths(fullClassName, "class");
         // For unpacked classes both files are found by searching every loader root, not through
         // the containing file. If either one is missing, the result is false.
         if (classFile != null && srcFile != null)
         {
            // Indicate that the class file is newer than the source file.
            if (classFile.lastModified() >= srcFile.lastModified())
            {
               // Equal times count as current, so a compile finishing in the same clock tick as
               // the save still passes.
               isLater = true;
            }
         }
      } else if (containingFileName.endsWith(".jar"))
      {
         File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
         srcJarEntry = getJarEntryFromJarFile(latestFile, fullClassName, languageExtension);
         classJarEntry = getJarEntryFromJarFile(latestFile, fullClassName, "class");
         // Entries are compared by their stored entry times inside the latest version, not by the
         // archive's own file time.
         if (classJarEntry != null && srcJarEntry != null)
         {
            // Indicate whether the time stamp on jar entry class file is later than that of the jar entry source file.
            if (classJarEntry.getTime() >= srcJarEntry.getTime())
            {
               isLater = true;
            }
         }
      } else if (containingFileName.endsWith(".zip"))
      {
         File latestFile = JavaCompilerUtil.findLatestContainingFileVersion(containingFileName, loader);
         srcZipEntry = getZipEntryFromZipFile(latestFile, fullClassName, languageExtension);
         classZipEntry = getZipEntryFromZipFile(latestFile, fullClassName, "class");
         if (classZipEntry != null && srcZipEntry != null)
         {
            // Indicate whether the time stamp on zip entry class file is later than that of the zip entry source file.
            if (classZipEntry.getTime() >= srcZipEntry.getTime())
            {
               isLater = true;
            }
         }
      }

      return (isLater);
      
   } // End of isClassFileLaterThanSourceFile().
   
   /** Indicates whether a class exists in any registered class loader.
    * @return boolean indicating whether the given class name is registered in any class loader.
    */
   public boolean isClassRegistered (String fullClassName)
   {
      boolean found = false;
      if (loaderMap != null)
      {
         Iterator itr = loaderMap.values().iterator();
         while (itr.hasNext())
         {
            ClassLoader cls = (ClassLoader) itr.next();
            if (cls instanceof AllianceClassLoader)
            {
               if (((AllianceClassLoader)cls).isClassRegistered(fullClassName))
               {
                  // Once the class name has been encountered this return this as the result.
                  found = true;
                  break;
               }
            }
         }
      }
      
      return found;
      
   } // End of method isClassRegistered().
   
   /** This method indicates whether a class file for the given fully qualified class name exists.
    * If there is a corresponding class file, return true.
    * @param fullClassName
    * @return boolean indicating whether a class file exists
    */
   public boolean hasClassFile (String fullClassName)
   {
      // Logically OR in whether a class file exists for the given class.
      boolean found = false;
      if (hasClassFilePerClassLoader(fullClassName))
      {
         found = true;
      } else if (hasClassFilePerFileSystem(fullClassName))
      {
         found = true;
      }
      return found;
      
   } // End of hasClassFile().
   
   /** This method indicates whether the given class has a corresponding class file located on the file system.
    * @param fullClassName
    * @return boolean true indicating whether a corresponding class file was found, false otherwise.
    */
   public boolean hasClassFilePerFileSystem(String fullClassName)
   {
      // Test for the existance of a corresponding class file.
      File classFile = getFileFromClassLoaderPaths(fullClassName, "class");
      if (classFile != null)
      {
         return true;
      }
      return false;
      
   } // End of method hasClassFilePerFileSystem().

   /** This method indicates whether the given class has a corresponding class file located with the class loader.
    * @param fullClassName
    * @return boolean true indicating whether a corresponding class file was found, false otherwise.
    */
   public boolean hasClassFilePerClassLoader(String fullClassName)
   {
      boolean found = false;
      
      // Find the class loader that registered the class.
      AllianceClassLoader loader = findAllianceClassLoader(fullClassName);
      if (loader != null)
      {
         String resourceName = fullClassName.replace('.', '/') + ".class";
         // Here the loader must both have the name registered and resolve it through getResource,
         // unlike hasSourceFilePerClassLoader.
         found = loader.getResource(resourceName) != null;
      }
      
      return found;

   } // End of method hasClassFilePerClassLoader().

   // ########## Internal Methods ##########

   /**
    * This method determines for given fully qualified class name the name of the file that
    * contains the class, typically always either a class, jar, or zip file.
    * @param fullClassName
    */
   private String getContainingFileName(String fullClassName)
   throws IllegalStateException
   {
      ResourceProfile profile = null;
      String containingFileName = null;
      
      // Test for non-null and non-empty input values.
      if (fullClassName == null || "".equals(fullClassName))
      {
         // Unlike the other methods, an empty name raises IllegalStateException here, not
         // IllegalArgumentException.
         throw new IllegalStateException("Need to supply a valid class name.");
      }
      
      // Determine the class resource name.
      String classResourceName = fullClassName.replace('.', '/') + ".class";
      
      // Determine the source resource name.
      String languageExtension = getLanguageExtension(fullClassName);
      String sourceResourceName = fullClassName.replace('.', '/') + "." + languageExtension;

      // Determine the class loader
      AllianceClassLoader loader = findAllianceClassLoaderForResourceName(classResourceName);
      if (loader == null)
      {
         // The class resource wins when both are registered. The source registration is the
         // fallback for classes that have not been compiled yet.
         loader = findAllianceClassLoaderForResourceName(sourceResourceName);
         if (loader == null)
         {
            // Because this throws, a caller's null check on the result sees null only when a
            // loader is found but returns no profile.
            throw new IllegalStateException ("Could not determine the class loader.");
         } else
         {
            profile = loader.getRegisteredResourceProfile(sourceResourceName);
         }
      } else
      {
         profile = loader.getRegisteredResourceProfile(classResourceName);
      }
      if (profile != null)
      {
         containingFileName = profile.getFullContainingFileName();
         
         // If the containing file is the source file itself, report the corresponding class file instead.
         if (containingFileName.toLowerCase().endsWith(languageExtension))
         {
            // Strip off the source extension from the containing file name and replace it with the class extension.
            containingFileName = AllianceIOUtil.replaceSuffix(containingFileName, "class");
         }
      }
      // For a source-only registration such as /lib/com/acme/Foo.java, the result is
      // /lib/com/acme/Foo.class, whether or not that file exists yet.
      return containingFileName;
      
   } // End of getContainingFileName().

   /** This method registers a class for the given fully qualified class name.
    * @param fullClassName
    * @param loader
    * @throws IllegalStateException
    */
   public void registerClass(String fullClassName, AllianceClassLoader loader)
   throws IllegalStateException
   {
      try
      {
         if (loader == null)
         {
            throw new IllegalStateException ("No class loader is specified");
         }
         
         // Only register the class name if it has not already been registered.
         String resourceName = fullClassName.replace('.', '/') + ".class";
         if (! loader.isResourceRegistered(resourceName))
         {
            // Use the first root directory of the class loader.
            Collection rootPathDirs = loader.getRootDirPaths();
            String rootDir = "";
            Iterator itr = rootPathDirs.iterator();
            if (itr.hasNext()) rootDir = (String) itr.next();
         
            // Register the class in the class loader as well.
            String fullClassPathName = rootDir + File.separator
            + fullClassName.replace('.', File.separatorChar)
            + ".class";
            loader.registerResource(resourceName, fullClassPathName, new File(rootDir));
            
         } else
         {
            // An already registered class goes to updateClass instead. That moves the loader to a
            // new version in loaderMap, so the loader passed in is no longer the mapped one.
            updateClass(fullClassName, loader);
         }

      } catch (Exception ex)
      {
         // Every failure, including the null-loader check above, leaves as IllegalStateException
         // whose message is the wrapped exception's toString.
         throw new IllegalStateException(ex.toString());
      }
      
   } // End of registerClass().

   /** This method updates the version of the fully qualified class name.
    * @param fullClassName
    * @param currentLoader
    */
   public void updateClass (String fullClassName, AllianceClassLoader currentLoader)
   throws IllegalStateException
   {
      // Obtain a new class loader based on the old one.
      AllianceClassLoader newLoader = getNewClassLoader (currentLoader);

      // Determine the class resource name.
      String resourceName = fullClassName.replace('.', '/') + ".class";
      
      // Obtain the resource profile associated with this class resource.
      ResourceProfile profile = newLoader.getRegisteredResourceProfile(resourceName);
      if (profile != null)
      {
         String containingFileName = profile.getFullContainingFileName();
         String latestContainerFileName = newLoader.getLatestContainerFileName(containingFileName);
         File latestContainingFile = new File(latestContainerFileName);
         if (latestContainingFile.exists())
         {
            // The date comes from the newest container version when that file exists, and is the
            // current time otherwise. queryResources compares this date with the container's time
            // to flag updates.
            profile.setModificationDate(new Date(latestContainingFile.lastModified()));
         } else
         {
            profile.setModificationDate(new Date());
         }
         profile.setLoaded(false);
      }

   } // End of updateClass().

   /** This method loads the class given by the given fully qualified class name from the appropriate class loader
    * which is determined from this method.
    * @param fullClassName
    * @return The loaded class
    * @throws ClassNotFoundException
    */
   public Class loadClass(String fullClassName)
   throws ClassNotFoundException
   {
      // Determine the correct class loader.
      AllianceClassLoader loader = findAllianceClassLoader(fullClassName);
      
      // Load the requested class via the AllianceClassUtil class.
      Class aClass = AllianceClassUtil.forName(fullClassName, loader);
      
      return aClass;
      
   } // End of loadClass().

   /** This method determines the customizer class that is associated with the bean class name.
    * This is accomplished by obtaining a BeanInfo object for the underlying class, then obtaining
    * the class from that object.  If that fails, Customizer is appended to the bean class name.
    * @param beanClassName
    * @return customizerClass
    */
   public Class getCustomizerClass(String beanClassName)
   throws ClassNotFoundException
   {
      Class customizerClass = null;
      
      // Attempt to access the BeanInfo class to determine the customizer.
      String biClassName = beanClassName + "BeanInfo";
      try
      {
         BeanInfo bi = (BeanInfo) instantiate(biClassName);
         if (bi != null)
         {
            BeanDescriptor bd = bi.getBeanDescriptor();
            if (bd != null)
            {
               // Obtain the customizer class from the BeanDescriptor if the BeanDescriptor is non-null.
               customizerClass = bd.getCustomizerClass();
               // A BeanInfo with a descriptor ends the search even when it names no customizer.
               // Null can then be returned without the Customizer name ever being tried.
               return customizerClass;
            }
         }
         
      } catch (Exception e)
      {
         // Ignore exceptions since the Customizer class name is tried next.
      }
      
      // Attempt to load the Customizer class only if the above attempt failed.
      String custClassName = beanClassName + "Customizer";
      try
      {
         // This is reached when the BeanInfo class is missing, fails to instantiate, or has no
         // bean descriptor.
         customizerClass = loadClass(custClassName);
      } catch (Exception e)
      {
         // Ignore exceptions; a null customizer class is returned.
      }
      
      return customizerClass;
      
   } // End of method getCustomizerClass().

   public static Map<String, Set<String>> extractInterfaceToClassesMap(
         Map<String, Set<String>> interfaceToClassesMap, Class aClass)
   {
      // Ensure the given map is non-null.
      if (interfaceToClassesMap == null)
      {
         // A null map is replaced by a new one, so callers must use the returned map.
         interfaceToClassesMap = new HashMap<String, Set<String>>();
      }
      
      try
      {
         // Discover the implemented interfaces in this class.
         Class[] interfaces = aClass.getInterfaces();
         
         // For each implemented interface, add the interface hierarchy to the interface map.
         for (int i = 0; i < interfaces.length; i++)
         {
            String interfaceName = interfaces[i].getName();
            // Class.forName resolves through this class's own loader, not the loader of aClass. An
            // interface visible only to a library loader throws here, is reported, and ends the
            // loop for the remaining interfaces. Only interfaces declared directly on aClass are
            // scanned.
            Class anInterface = Class.forName(interfaceName);
            interfaceToClassesMap = addInterfaceHierarchyToClassesMap(interfaceToClassesMap, aClass, anInterface);
         }
         
      } catch (ClassNotFoundException ex)
      {
         MessageHandler.error(ex);
      }
      return interfaceToClassesMap;
      
   } // End of method extractInterfaceToClassesMap().

   /**
    * This method updates the interface-class map by adding the interfaces discovered in the given class to an interface name
    * based map containing a set of class names that implement a given interface.
    * @param cumulativeMap
    * @param aClass
    * @param anInterface
    */
   public static Map<String, Set<String>> addInterfaceHierarchyToClassesMap(
         Map<String, Set<String>> cumulativeMap, Class aClass, Class anInterface)
   {
      // Extract the names of the class and interface to begin.
      String className = aClass.getName();
      String interfaceName = anInterface.getName();
      
      // Add the class name to the set of class names registered under the interface name.
      if (! cumulativeMap.containsKey(interfaceName))
      {
         // The sets are TreeSets, so the class names under each interface stay sorted and
         // duplicates are ignored.
         Set<String> classNameSet = new TreeSet<String>();
         cumulativeMap.put(interfaceName, classNameSet);
         classNameSet.add(className);
      } else
      {
         Set<String> classNameSet = cumulativeMap.get(interfaceName);
         // This covers a key mapped to null in a caller-supplied map.
         if (classNameSet == null)
         {
            classNameSet = new TreeSet<String>();
            cumulativeMap.put(interfaceName, classNameSet);
         }
         if (! classNameSet.contains(className))
         {
            classNameSet.add(className);
         }
      }
      Class[] superInterfaces = anInterface.getInterfaces();
      for (int i = 0; i < superInterfaces.length; i++)
      {
         addInterfaceHierarchyToClassesMap (cumulativeMap, aClass, superInterfaces[i]);
      }
      return cumulativeMap;
      
   } // End of method addInterfaceHierarchyToClassesMap().

   // ########## Class Loader Management Methods ##########

   /** This method returns a new set of all loader names currently in play in the workspace.
    * @return Set of loader names
    */
   public Set<String> getClassLoaderNames()
   {
      Set<String> loaderNames = new HashSet<String>();
      if (loaderMap != null)
      {
         // Simply add the loader names to the set of loader names obtained from the loaderMap
         // key set.
         Set<String> loaderMapKeys = loaderMap.keySet();
         // The set is a copy, so callers can change it without affecting loaderMap.
         loaderNames.addAll(loaderMapKeys);
      }
      return loaderNames;
      
   } // End of getClassLoaderNames().
      
   /** This method tests to see if the resourceRegistryMap for a given class loader is up to date.
    * @param classLoaderName
    * @return boolean indicating if the given class loader is up-to-date
    */
   public boolean isClassLoaderUpToDate(String classLoaderName)
   {
      // Test for non-null and non-empty input values.
      if (classLoaderName == null || classLoaderName.equals(""))
      {
         throw new IllegalStateException("A non-null class loader name must be specified.");
      }

      // Obtain a reference to the existing class loader.
      if (loaderMap != null && loaderMap.containsKey(classLoaderName))
      {
         // A class loader that is not versionable is always considered up to date.
         if (! isClassLoaderVersionable(classLoaderName)) return true;
         
         // Test the registry of the given class loader name.
         AllianceClassLoader classLoader = loaderMap.get(classLoaderName); 
         // Only versionable loaders reach this check; the others were answered true above.
         return classLoader.isResourceRegistryUpToDate();
      } else
      {
         throw new IllegalStateException("Cannot locate the specified class loader '" + classLoaderName + "'.");
      }
      
   } // End of isClassLoaderUpToDate().
   
   /** This method tests to see if the resources of a given class loader are versionable.
    * @param classLoaderName
    * @return boolean indicating if the given class loader is versionable
    */
   public boolean isClassLoaderVersionable(String classLoaderName)
   {
      // Test for non-null and non-empty input values.
      if (classLoaderName == null || classLoaderName.equals(""))
      {
         throw new IllegalStateException("A non-null class loader name must be specified.");
      }

      // Obtain a reference to the existing class loader.
      if (loaderMap != null && loaderMap.containsKey(classLoaderName))
      {
         // Test the registry of the given class loader name.
         AllianceClassLoader classLoader = loaderMap.get(classLoaderName); 
         return classLoader.isVersionable();
      } else
      {
         throw new IllegalStateException("Cannot locate the specified class loader '" + classLoaderName + "'.");
      }
      
   } // End of isClassLoaderVersionable().
   
   /** This method updates the version of the class loader indicated by the class loader name if necessary.
    * @param classLoaderName
    * @return boolean indicating if the class loader was updated
    */
   public boolean updateClassLoader (String classLoaderName)
   throws IllegalStateException, UnsupportedOperationException
   {
      boolean needsUpdate;
      
      // Test for non-null and non-empty input values.
      if (classLoaderName == null || classLoaderName.equals(""))
      {
         throw new IllegalStateException("A non-null class loader name must be specified.");
      }

      // Obtain a reference to the existing class loader.
      if (loaderMap != null && loaderMap.containsKey(classLoaderName))
      {
         // Test the registry of the given class loader name.
         synchronized (loaderMap)
         {
            // The check and the replacement run under one lock, so no other writer that locks
            // loaderMap can swap the loader between the check and the put.
            AllianceClassLoader oldClassLoader = loaderMap.get(classLoaderName);
            needsUpdate = ! oldClassLoader.isResourceRegistryUpToDate();
            if (needsUpdate)
            {
               // The new loader is built from the old one and stored under the same name.
               // References to the old loader held elsewhere still point at it.
               AllianceClassLoader classLoader = new AllianceClassLoader(oldClassLoader, false);
               loaderMap.put (classLoaderName, classLoader);
            }
         }
      } else
      {
         throw new IllegalStateException("Cannot locate the specified class loader '" + classLoaderName + "'.");
      }
      // True means the loader was replaced.
      return needsUpdate;
      
   } // End of updateClassLoader ().
      
   /** Obtains the class loader identified by the given loader name.
    * @param loaderName
    * @return AllianceClassLoader identified by the given loader name
    */
   public AllianceClassLoader getClassLoader(String loaderName)
   {
      // Returns null for an unknown name. initialize must have run, because loaderMap is used
      // without a null check.
      return loaderMap.get(loaderName);
      
   } // End of method getClassLoader().
      
   // Replaces the given class loader in the loader map with a new version of it, under the same key.
   private AllianceClassLoader getNewClassLoader(AllianceClassLoader oldLoader)
   throws IllegalStateException
   {
      AllianceClassLoader newLoader = null;
      
      // Validate the given class loader.
      if (oldLoader == null)
      {
         throw new IllegalStateException ("The old loader must be non-null.");
      }
      
      synchronized (loaderMap)
      {
         // Create a new version of the old class loader.
         newLoader = oldLoader.newVersion();
         
         // Remove the old class loader and add the new version of it.
         final String key = loaderMap.getKeyForValue(oldLoader);
         // The key is read before removeValue, so it is taken while oldLoader is still mapped. The
         // new version then goes back under that same key.
         loaderMap.removeValue (oldLoader);
         loaderMap.put (key, newLoader);
      }
      return newLoader;

   } // End of method getNewClassLoader().

   /**
    * Finds the loader that registered the .class resource for the name. It returns null when
    * loaderMap is not built yet or no loader has that resource, and a class registered only as
    * source is not found.
    */
   public AllianceClassLoader findAllianceClassLoader(String fullClassName)
   {
      AllianceClassLoader loader = null;
      
      // Only search when the map of class loaders exists.
      if (loaderMap != null)
      {
         String resourceName = fullClassName.replace('.', '/') + ".class";
         loader = findAllianceClassLoaderForResourceName(resourceName);
      }
      return loader;
      
   } // End of findAllianceClassLoader().

   /**
    * Returns the first loader, in map iteration order, that registered the name, or null if none
    * did. When several loaders register the same name, that order decides which one wins.
    * loaderMap must be non-null.
    */
   public AllianceClassLoader findAllianceClassLoaderForResourceName(String resourceName)
   {
      AllianceClassLoader loader = null;
      
      // Return the first class loader that has registered the given resource name.
      Iterator itr = loaderMap.entrySet().iterator();
      while (itr.hasNext())
      {
         Map.Entry entry = (Map.Entry)itr.next();
         AllianceClassLoader acl = (AllianceClassLoader)entry.getValue();
         if (acl.isResourceRegistered(resourceName))
         {
            loader = acl;
            break;
         }
      }
      return loader;
      
   } // End of findAllianceClassLoaderForResourceName().

   /** This method returns a list of packages that are located in the given loader.
    * @return List of package names for the indicated loader name
    */
   public List<String> getPackageNames(String loaderName)
   throws IllegalArgumentException
   {
      List<String> packages = new Vector<String>();
      
      // Validate that the loader name is non-null and non-empty.
      if (loaderName == null || loaderName.equals(""))
      {
         throw new IllegalArgumentException("a non-null class loader name must be speciied.");
      }
      
      // Obtain a class loader based on the given loader name.
      AllianceClassLoader loader = getClassLoader(loaderName);
      if (loader == null)
      {
         throw new IllegalArgumentException("Cannot find a class loader named '" + loaderName + "'.");
      }
      
      // Obtain the root path.
      Collection<String> rootPathNames = loader.getRootDirPaths();
      for (String rootPath : rootPathNames)
      {
         File rootDir = new File(rootPath);
         // Results from all root paths go into one list, so a package present under two roots
         // appears twice.
         packages = getDirectoryNames(packages, rootDir, rootPath);
      }
      return packages;
      
   } // End of getPackageNames().

   // This method recursively explores from a given directory obtaining any directories located therein.
   private List<String> getDirectoryNames(List<String> directoryNameList, File entry, String rootPath)
   {
      // Obtain a list of files in this directory.
      File[] entries = entry.listFiles();
      // listFiles returns null for a missing or unreadable directory, and that branch then ends.
      if (entries != null)
      {
         for (int i = 0; i < entries.length; i++)
         {
            // If the entry is a directory, then add the directory name then recursively search within
            // the directory, to document all directories that exist in the tree.
            if (entries[i].isDirectory())
            {
               String directoryPath = entries[i].getPath();
               if (directoryPath.startsWith(rootPath))
               {
                  // The extra character is the separator after the root. For example, root /lib
                  // and directory /lib/com/acme give com/acme, which becomes com.acme.
                  directoryPath = directoryPath.substring(rootPath.length() + 1);
               }
               String packageName = directoryPath.replace (File.separatorChar, '.');
               // Every directory level is listed, so com and com.acme both appear, with parents
               // before children.
               directoryNameList.add(packageName);
               directoryNameList = getDirectoryNames(directoryNameList, entries[i], rootPath);
            }
         }
         
      }
      return directoryNameList;
      
   } // End of method getDirectoryNames().

   // ########## Instance Control Methods ##########

   public Object instantiate(String beanName)
   throws IOException, ClassNotFoundException
   {
      // This goes through the BeanContext overload, so every loader is tried.
      return instantiate(beanName, (BeanContext)null, (AppletInitializer) null);
   }

   /**
    * Any failure, including a null args array or an exception thrown by the constructor, is
    * reported as ClassNotFoundException with the cause attached.
    */
   public Object instantiate(String beanName, Object [] args)
   throws IOException, ClassNotFoundException
   {
      try
      {
         // Get the classes of the supplied arguments.
         Class[] argClasses = new Class[args.length];
         for (int i = 0; i < args.length; i++)
         {
            // A null argument contributes a null class, and
            // AllianceClassUtil.getMatchingConstructor is left to match it.
            argClasses[i] = (args[i] == null) ? null : args[i].getClass();
         }
         
         // Locate the class from the bean name.
         Class beanClass = loadClass(beanName);
         
         // Find the class constructor matching the supplied arguments.
         Constructor constructor = AllianceClassUtil.getMatchingConstructor (beanClass, argClasses);
         
         // Obtain a new instance of the bean using the given constructor and arguments.
         Object bean = constructor.newInstance(args);
         
         return bean;
         
      } catch (Exception ex)
      {
         throw new ClassNotFoundException ("cannot instantiate '" + beanName + "'.", ex);
      }
   }
   
   /** This method instantiates a bean in the given context without an applet initializer.
    */
   public Object instantiate(String beanName, BeanContext beanContext)
   throws IOException, ClassNotFoundException
   {
      return instantiate(beanName, beanContext, (AppletInitializer) null);
   }
   
   /** This method instantiates a bean according to the specification supplied.
    */
   public Object instantiate(String beanName, BeanContext beanContext, AppletInitializer initializer)
   throws IOException, ClassNotFoundException
   {
      Object bean = null;
      
      // Uses all class loaders to instantiate the bean.
      if (loaderMap != null)
      {
         Iterator itr = loaderMap.values().iterator();
         while (itr.hasNext())
         {
            ClassLoader cls = (ClassLoader) itr.next();
            try
            {
               // Only ClassNotFoundException moves on to the next loader. Any other exception from
               // BeanFactory stops the search and propagates.
               bean = BeanFactory.instantiate (cls, beanName, beanContext);
               // Loaders are tried in map iteration order, and the first non-null bean wins.
               if (bean != null) break;
            } catch (ClassNotFoundException e)
            {
               // Ignore and proceed to try the next class loader.
            }
         }
      }
      if (bean == null)
      {
         throw new ClassNotFoundException("cannot instantiate '" + beanName + "'.");
      }
      return bean;
      
   } // End of instantiate().

   /** This method obtains a URL for a given resource name from the first consistent class loader that contains
    * the given resource name.  This method uses all class loaders to test for the existence of a given resource.
    * @param resourceName
    * @return URL for the resource
    */
   public URL getResource(String resourceName)
   {
      URL url = null;
      
      // Uses all class loaders in the loaderMap to find a matching resource.
      if (loaderMap != null)
      {
         Iterator itr = loaderMap.values().iterator();
         while (itr.hasNext())
         {
            ClassLoader cls = (ClassLoader) itr.next();
            url = cls.getResource(resourceName);
            if (url != null) break;
         }
      }
      return url;
      
   } // End of getResource().

   /** This method obtains an input stream for a given resource name from the first consistent class loader that contains
    * the given resource name.  This method uses all class loaders to test for the existence of a given resource.
    * @param resourceName
    * @return InputStream for the resource
    */
   public InputStream getResourceAsStream(String resourceName)
   {
      InputStream is = null;
      try
      {
         // getResource returns null when no loader has the name. The resulting
         // NullPointerException is caught below, so a missing or unreadable resource yields null.
         return (getResource(resourceName).openStream());
         
      } catch (NullPointerException ex)
      {
         // Suppress reporting the exception and just return a null input stream.
      } catch (IOException ex)
      {
         // Suppress reporting the exception and just return a null input stream.
      }
      
      return is;
      
   } // End of getResourceAsStream().

   /** This method tests the existence of a given resource name in each of the given class loaders to determine
    * if the resource is registered in any class loader.  This is necessary in order to determine if a class
    * can be loaded.
    * @param resourceName
    * @return boolean indicating if the resource is registered in any class loader
    */
   public boolean isResourceRegistered (String resourceName)
   {
      boolean found = false;
      if (loaderMap != null)
      {
         Iterator itr = loaderMap.values().iterator();
         while (itr.hasNext())
         {
            ClassLoader cls = (ClassLoader) itr.next();
            if (cls instanceof AllianceClassLoader)
            {
               if (((AllianceClassLoader)cls).isResourceRegistered(resourceName))
               {
                  // Once the resource name has been encountered this return this as the result.
                  found = true;
                  break;
               }
            }
         }
      }
      
      return found;
      
   } // End of method isResourceRegistered().
   
   /**
    * This method obtains the contents of the resourceRegistryMap and returns which entries meet a set of
    * filtering criteria encapsulated by the variables defined in the Map object provided as input.  This means
    * isClassLike must be true, and various attributes must match their specification.
    * @param queryInputMap
    * @return String[][] containing the filtered rows requested.  This consists of:
    *         classLoaderName, fullContainingFileName, hasSource, isLoaded, needsUpdate, className
    */
   public String[][] queryResources(Map queryInputMap)
   throws IllegalArgumentException, RemoteException
   {
      // Validate that the queryInputMap is non-null.
      if (queryInputMap == null)
      {
         throw new IllegalArgumentException("The input Map must be non-null.");
      }
      
      // Extract all of the expected parameters, most notably loader, container, source, loaded, updated,
      // resourceExpression, and classNameFilterSet.
      String loader = (String) queryInputMap.get("loader");
      String container = (String) queryInputMap.get("container");
      String source = (String) queryInputMap.get("source");
      String loaded = (String) queryInputMap.get("loaded");
      String updated = (String) queryInputMap.get("updated");
      String resourceExpression = (String) queryInputMap.get("resourceExpression");
      Set classNameFilterSet = (Set) queryInputMap.get("classNameFilterSet");
      
      // Obtain the allianceRootDirPath, which is necessary to strip off in order to display only
      // that portion of the container file name from within the workspace path.
      String allianceRootDirPath = AllianceUtility.getAllianceRootDirectory();
      
      // Declare a Vector to contain the filtered resourceRows.
      Vector<String[]> resourceRecords = new Vector<String[]>();

      // Fill in the resourceRows variable by obtaining all of the resource rows from the class loader
      // registries in play.  Only class-like resources are collected here, all others are ignored.
      Iterator loaderItr = loaderMap.entrySet().iterator();
      while (loaderItr.hasNext())
      {
         Map.Entry loaderEntry = (Map.Entry) loaderItr.next();
         String loaderName = (String) loaderEntry.getKey();
         AllianceClassLoader classLoader = (AllianceClassLoader) loaderEntry.getValue();
         Map<String, List<ResourceProfile>> resourceProfileMap = classLoader.getResourceRegistryMap();
         for (Map.Entry<String, List<ResourceProfile>> profileEntry : resourceProfileMap.entrySet())
         {
            String fullResourceName = profileEntry.getKey();
            
            // Only display class-like things.  This is an easy initial filter to remove non-class-like entries.
            if ((classNameFilterSet.isEmpty() || classNameFilterSet.contains(fullResourceName)) && fullResourceName.toLowerCase().endsWith(".class"))
            {
               // Determine the other source resource name as expected for the given class resource name.
               String fullSourceResourceName = AllianceIOUtil.replaceSuffix(fullResourceName, "java");
               
               // If a source resourceProfile exists, then obtain it.
               List<ResourceProfile> sourceProfiles = resourceProfileMap.get(fullSourceResourceName);
               // Source is looked up only under the .java name, whatever extension the class is
               // registered with. With no such sibling the list is empty, and the loop below finds
               // nothing.
               if (sourceProfiles == null)
               {
                  sourceProfiles = Collections.emptyList();
               }
               
               List<ResourceProfile> profiles = profileEntry.getValue();
               // One row is produced per profile, so a class registered from several containers
               // yields several rows.
               for (ResourceProfile profile : profiles)
               {
                  // Create a new row for the record.
                  String[] record = new String[6];
                  
                  // Extract the loaderName.
                  record[0] = loaderName;
                  
                  // Extract the fullContainingFileName.
                  String containerFileName = profile.getFullContainingFileName();
                  
                  // Shorten the container file name from within the loop.
                  record[1] = containerFileName;
                  if (containerFileName.startsWith(allianceRootDirPath))
                  {
                     int prefixLength = allianceRootDirPath.length();
                     // The extra character drops the separator after the root. For example,
                     // <root>/workspaces/ws/lib/a.jar becomes workspaces/ws/lib/a.jar.
                     record[1] = containerFileName.substring(prefixLength + 1);
                  }
                  
                  // For unpacked class files, keep only the path of the container.
                  if (containerFileName.toLowerCase().endsWith(".class"))
                  {
                     record[1] = AllianceIOUtil.getPath(record[1]);
                  }
                  
                  record[2] = "N";
                  if (fullResourceName.toLowerCase().endsWith(".class"))
                  {
                     String containerPath = record[1];
                     
                     // Determine if the corresponding source container path matches that of the .class file.
                     for (ResourceProfile sourceProfile : sourceProfiles)
                     {
                        String sourceContainerFileName = sourceProfile.getFullContainingFileName();
                        String sourceContainerPath = sourceContainerFileName;
                        if (containerFileName.startsWith(allianceRootDirPath))
                        {
                           int prefixLength = allianceRootDirPath.length();
                           sourceContainerPath = sourceContainerPath.substring(prefixLength + 1);
                        }
                        if (containerFileName.toLowerCase().endsWith(".class"))
                        {
                           sourceContainerPath = AllianceIOUtil.getPath(sourceContainerPath);
                        }
                        
                        // Compare the container paths and indicate that source exists if they match.
                        if (sourceContainerPath.compareToIgnoreCase(containerPath) == 0)
                        {
                           record[2] = "Y";
                           break;
                        }
                     }
                  }
   
                  // Determine if the class is loaded.
                  record[3] = profile.isLoaded() ? "Y" : "N";
                  
                  // Compare the given modificationDate to the lastModified date of the containing
                  // file.
                  long containerModifiedTime = (new File(containerFileName)).lastModified();
                  // Y means the container file changed after the profile's recorded date.
                  // File.lastModified returns 0 for a missing file, so a missing container shows
                  // N.
                  record[4] = profile.getModificationDate().getTime() < containerModifiedTime ? "Y" : "N";
                  
                  // Parse the resource name in order to form the class name - dropping the .class extension and replacing
                  // the slashes with periods.
                  record[5] = AllianceIOUtil.stripSuffix(fullResourceName).replace ('/', '.');
                  
                  // Add this row to the table of contents.
                  resourceRecords.add(record);
               }
            }
         }
      }
      
      // Filter out the loader criterion.
      if (! loader.equals("any") && resourceRecords.size() != 0)
      {
         Iterator itr = resourceRecords.iterator();
         while (itr.hasNext())
         {
            String[] record = (String[])itr.next();
            if (! record[0].equals(loader))
            {
               itr.remove();
            }
         }
      }

      // Filter out the container criterion.  Here, packed/unpacked are shorthand for files in .zip/.jar containers
      // and unpacked files in subdirectory structures (the class loading directory and other workspace directories).
      if (! container.equals("any") && resourceRecords.size() != 0)
      {
         Iterator<String[]> itr = resourceRecords.iterator();
         while (itr.hasNext())
         {
            String[] record = itr.next();
            // Entries whose container ends in none of .jar, .zip or .class pass this filter
            // whatever its value.
            if (record[1].toLowerCase().endsWith(".jar") || record[1].toLowerCase().endsWith(".zip"))
            {
               if (! container.equals("packed"))
               {
                  itr.remove();
               }
            } else if (record[1].toLowerCase().endsWith(".class"))
            {
               if (! container.equals("unpacked"))
               {
                  itr.remove();
               }
            }  // Ignore any entries that are not .class, .zip, or .jar, as they must be non-class related.
         }
      }
      
      // Filter out the source criterion.  If the class resource name ends in .class and there is a corresponding .java
      // resource name loaded, then source is indicated accordingly.
      if (! source.equals("any") && resourceRecords.size() != 0)
      {
         Iterator<String[]> itr = resourceRecords.iterator();
         while (itr.hasNext())
         {
            String[] record = itr.next();
            // For the source, loaded and updated filters, "any" must be lowercase, while "yes" and
            // "no" may be in any case. Any other value removes every row.
            if (record[2].toLowerCase().equals("y") && ! source.toLowerCase().equals("yes"))
            {
               itr.remove();
            } else if (record[2].toLowerCase().equals("n") && ! source.toLowerCase().equals("no"))
            {
               itr.remove();
            }
         }
      }

      // Filter out the loaded criterion.  If this is unchecked show all of them.
      if (! loaded.equals("any") && resourceRecords.size() != 0)
      {
         Iterator<String[]> itr = resourceRecords.iterator();
         while (itr.hasNext())
         {
            String[] record = itr.next();
            if (record[3].toLowerCase().equals("y") && ! loaded.toLowerCase().equals("yes"))
            {
               itr.remove();
            } else if (record[3].toLowerCase().equals("n") && ! loaded.toLowerCase().equals("no"))
            {
               itr.remove();
            }
         }
      }

      // Filter out the updated criterion.  If this is unchecked show all of them.
      if (! updated.equals("any") && resourceRecords.size() != 0)
      {
         Iterator<String[]> itr = resourceRecords.iterator();
         while (itr.hasNext())
         {
            String[] record = itr.next();
            if (record[4].toLowerCase().equals("y") && ! updated.toLowerCase().equals("yes"))
            {
               itr.remove();
            } else if (record[4].toLowerCase().equals("n") && ! updated.toLowerCase().equals("no"))
            {
               itr.remove();
            }
         }
      }

      // Filter by the resource expression, a regular expression matched against the class name.
      if (resourceRecords.size() != 0)
      {
         try
         {
            // The expression must match the whole class name, as com\.acme\..* does. A syntax
            // error becomes IllegalArgumentException. The pattern is compiled only when rows
            // remain, so a null expression fails only in that case.
            Pattern p = Pattern.compile(resourceExpression);
            Iterator itr = resourceRecords.iterator();
            while (itr.hasNext())
            {
               String[] record = (String[])itr.next();
               Matcher m = p.matcher(record[5]);
               if (! m.matches())
               {
                  itr.remove();
               }
            }
            
         } catch (PatternSyntaxException ex)
         {
            throw new IllegalArgumentException("Resource Name pattern error: " + ex.getMessage());
         }
      }
      
      // Build the outputRows array.
      String[][] data = resourceRecords.toArray(new String[0][]);
        
      return data;
      
   } // End of queryResources().

   /** This method returns the current script engine manager, creating it on first use.
    */
   public ScriptEngineManager getScriptEngineManager()
   {
      if (sem == null)
      {
         // The manager is created lazily because sem is transient and is null after
         // deserialization.
         sem = new ScriptEngineManager();
      }
      return sem;
      
   } // End of getScriptEngineManager().

   /** This method returns the language extension registered for the given class name.  Note that if the class name
    * is not found in the map, it defaults to the extension "java".
    * @return String extension
    */
   public String getLanguageExtension(String fullClassName)
   {
      String languageExtension = "java";
      // Classes never given a non-Java extension fall back to java.
      if (scriptExtensionMap.containsKey(fullClassName))
      {
         languageExtension = scriptExtensionMap.get(fullClassName);
      }
      return languageExtension;
      
   } // End of getLanguageExtension().

   /** This method is used to set the language extension associated with a given class name.  Note, this should always be called in order to enter an entry in the
    * scriptExtensionMap for projects that are not Java projects.
    * @param fullClassName
    * @param languageExtension
    */
   public void setLanguageExtension(String fullClassName, String languageExtension)
   {
      // Test for non-null and non-empty input values.
      if (fullClassName == null || fullClassName.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty full class name is required.");
      }

      // Test for non-null and non-empty input values.
      if (languageExtension == null || languageExtension.equals(""))
      {
         throw new IllegalArgumentException("A non-null, non-empty extension is required.");
      }

      // Only non-Java extensions are stored; "java" is the default when no entry exists.
      if (! languageExtension.equals("java"))
      {
         // Passing java stores nothing and leaves any earlier entry for the class in place.
         scriptExtensionMap.put(fullClassName, languageExtension);
      }
      
   } // End of setLanguageExtension().

   /** This method returns the language name associated with the given language extension.  The extension "java"
    * maps to "Java"; other extensions are looked up through the script engine manager.
    * @param languageExtension
    * @return the language name
    */
   public String getLanguageName(String languageExtension)
   {
      String languageName = "Java";
      if (! languageExtension.equalsIgnoreCase("java"))
      {
         ScriptEngine eng = getScriptEngineManager().getEngineByExtension (languageExtension);
         // An extension that no engine claims falls back to "Java".
         if (eng != null)
         {
            languageName = eng.getFactory().getLanguageName();
         }
      }
      return languageName;
      
   } // End of getLanguageName().

   /** This method returns the sorted list of language extensions associated with the given language name.  The
    * language name "Java" maps to "java"; other names are looked up through the script engine factories.
    * @param languageName
    * @return List of extensions
    */
   public List<String> getLanguageExtensions(String languageName)
   {
      List<String> extensions = new Vector<String>();
      // "Java" is matched case-sensitively here, unlike the extension check in getLanguageName.
      if (! languageName.equals("Java"))
      {
         List<ScriptEngineFactory> facts = getScriptEngineManager().getEngineFactories();
         for (ScriptEngineFactory fact : facts)
         {
            if (languageName.equals(fact.getLanguageName()))
            {
               extensions.addAll(fact.getExtensions());
               // Only the first factory with a matching language name contributes. Names are
               // compared exactly, and an unknown name gives an empty list.
               break;
            }
         }
         Collections.sort(extensions);
      } else
      {
         extensions.add("java");
      }
      return extensions;
      
   } // End of getLanguageExtensions().

   /** This method returns a sorted list of language names, consisting of "Java" and the language names of
    * all script engine factories.
    * @return List of language names
    */
   public List<String> getLanguageNames()
   {
      List<String> names = new Vector<String>();
      List<ScriptEngineFactory> facts = getScriptEngineManager().getEngineFactories();
      for (ScriptEngineFactory fact : facts)
      {
         String name = fact.getLanguageName();
         names.add(name);
      }
      // Java is added after the factories, so it appears twice if a factory also reports that
      // name. Duplicate names among factories are kept as well.
      names.add("Java");
      Collections.sort(names);
      return names;
      
   } // End of getLanguageNames().

   /** This method returns all possible language extensions for the given class.  If a non-Java extension is
    * registered for the class, only that extension is returned.  Otherwise every known extension is tested for a
    * matching source resource; "java" is dropped when other extensions are found as well.
    * @param fullClassName
    * @return Set of language extensions
    */
   public Set getPossibleLanguageExtensions(String fullClassName)
   {
      Set<String> extensions = new HashSet<String>();
      
      // Determine the typical language extension.
      String extension = getLanguageExtension(fullClassName);
      
      // If the language extension suggests a Java file, then search the engine manager for
      // the extension.  Otherwise, just drop out and give back the given extension.
      if (extension.equals("java"))
      {
         // The candidates are a HashSet, so the order of the probes below is not fixed.
         Set<String> testExtensions = new HashSet<String>();
         testExtensions.add("java");
         List<ScriptEngineFactory> facts = getScriptEngineManager().getEngineFactories();
         for (ScriptEngineFactory fact : facts)
         {
            testExtensions.addAll(fact.getExtensions());
         }
         
         // Traverse the defined language extensions and form the resource name to see if the given
         // source code resource name corresponds to one of the registered class loaders.
         for (String languageExtension : testExtensions)
         {
            String sourceResourceName = fullClassName.replace('.', '/') + "." + languageExtension;
            URL resourceURL = getResource (sourceResourceName);
            if (resourceURL != null)
            {
               extensions.add(languageExtension);
            }
         }
         
         // If multiple extensions are identified and one of them happens to be java, drop
         // the java extension. 
         if (extensions.size() > 1 && extensions.contains("java"))
         {
            // For Foo with both Foo.java and Foo.js present, the result is {js}. With only
            // Foo.java it is {java}, and with no source at all it is empty.
            extensions.remove("java");
         }
      } else
      {
         extensions.add(extension);
      }
      
      return extensions;
      
   } // End of method getPossibleLanguageExtensions().

   /** This method compiles a java file under the specified class loader and registers the class.
    * @param fullClassName
    */
   public void compileAndRegister(String fullClassName)
   throws IllegalStateException, JavaCompilerException, RemoteException
   {
      // Get the language extension.
      String languageExtension = getLanguageExtension(fullClassName);

      // Determine the resource name.
      String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;

      // Obtain the AllianceClassLoader in which the resource resides.
      AllianceClassLoader loader = findAllianceClassLoaderForResourceName (resourceName);
      // The loader is found through the source resource, so the source must be registered before
      // compiling. If compilation throws, registration is skipped.
      if (loader == null)
      {
         throw new IllegalStateException("Cannot determine a class loader for '" + fullClassName + "'.");
      }
      
      // Invoke the java compiler with the appropriate class loader.
      JavaCompilerUtil.compile(fullClassName, loader);
      
      // Register the class.
      registerClass (fullClassName, loader);
      
   } // End of method compileAndRegister().

   // This method returns the file found on the file system by traversing the class loader paths
   // and searching for a match.  If either the class name or the language extension is not
   // correctly supplied, an error is reported and null is returned.
   private File getFileFromClassLoaderPaths(String fullClassName, String languageExtension)
   {
      if (fullClassName != null && ! fullClassName.equals(""))
      {
         if (languageExtension != null && ! languageExtension.equals(""))
         {
            // Obtain a list of all class loader paths from all consistent class loaders.
            List<String> rootPaths = new Vector<String>();
            // Root paths are gathered from every loader in map iteration order. When several roots
            // hold the file, the first one in that order wins.
            for (AllianceClassLoader loader : loaderMap.values())
            {
               rootPaths.addAll(loader.getRootDirPaths());
            }
            
            // Traverse each of the root paths to see if the file exists. Drop out after the first occurence.
            String relativeFileName = fullClassName.replace('.', File.separatorChar)
            + "." + languageExtension;
            for (Iterator itr = rootPaths.iterator(); itr.hasNext(); )
            {
               String rootPath = (String) itr.next();
               String fileName = rootPath + File.separator + relativeFileName;
               File file = new File(fileName);
               if (file.exists()) return file;
            }
         } else
         {
            MessageHandler.error("Must specify a non-null, non-empty values for 'language extension'.");
         }
      } else
      {
         // Bad arguments are reported through MessageHandler and give null rather than an
         // exception, so callers treat them like a missing file.
         MessageHandler.error("Must specify a non-null, non-empty values for 'fullClassName'.");
      }
      return null;
      
   } // End of method getFileFromClassLoaderPaths().

   private JarEntry getJarEntryFromJarFile(File archiveFile, String fullClassName, String suffix)
   throws IllegalStateException, IOException
   {
      if (archiveFile == null)
      {
         throw new IllegalStateException ("The specified archive file is null.");
      }
      
      // Open the jar file.
      JarFile jarFile = new JarFile(archiveFile);
      
      // Obtain the jar entry indicated by the given class name.
      String entryName = fullClassName.replace('.', '/') + "." + suffix;
      // Returns null when the archive has no entry with that name.
      JarEntry jarEntry = jarFile.getJarEntry(entryName);
      
      return jarEntry;
      
   } // End of method getJarEntryFromJarFile().

   private ZipEntry getZipEntryFromZipFile(File archiveFile, String fullClassName, String suffix)
   throws IllegalStateException, IOException
   {
      if (archiveFile == null)
      {
         throw new IllegalStateException ("The specified archive file is null.");
      }
      
      // Open the archive file.
      ZipFile zipFile = new JarFile(archiveFile);
      
      // Obtain the entry indicated by the given class name.
      String entryName = fullClassName.replace('.', '/') + "." + suffix;
      ZipEntry zipEntry = zipFile.getEntry(entryName);
      
      // Close the archive; the entry's stored time stays readable afterwards.
      zipFile.close();
      
      return zipEntry;
      
   } // End of method getZipEntryFromZipFile().
   
   /**
    * This method is used to dump the contents of this instance to the debug output.
    */
   @Override
   public void dump()
   throws RemoteException
   {
      MessageHandler.debug ("Language Manager Internals:");

      MessageHandler.debug("Language Manager Map:");
      // languageManagerMap is null on new instances and is cleared by the version 0 migration in
      // readObject.
      if (languageManagerMap != null)
      {
         Iterator itr = languageManagerMap.entrySet().iterator();
         while (itr.hasNext())
         {
            Map.Entry entry = (Map.Entry)itr.next();
            String label = (String) entry.getKey();
            LanguageManagerImpl languageManager = (LanguageManagerImpl) entry.getValue();
            MessageHandler.debug("    " + label + " -> " + languageManager.toString());
         }
      } else
      {
         MessageHandler.debug("    languageManagerMap = null");
      }

      MessageHandler.debug ("Language Extensions Map:");
      if (scriptExtensionMap != null)
      {
         Iterator itr = scriptExtensionMap.entrySet().iterator();
         while (itr.hasNext())
         {
            Map.Entry entry = (Map.Entry)itr.next();
            String fullClassName = (String) entry.getKey();
            String languageExtension = (String) entry.getValue();
            MessageHandler.debug("    " + fullClassName + " -> " + languageExtension);
         }
      } else
      {
         MessageHandler.debug("    scriptExtensionMap = null");
      }

      MessageHandler.debug("Class Loader Map:");
      if (loaderMap != null)
      {
         Iterator itr = loaderMap.entrySet().iterator();
         while (itr.hasNext())
         {
            Map.Entry entry = (Map.Entry)itr.next();
            String classLoaderName = (String) entry.getKey();
            AllianceClassLoader loader = (AllianceClassLoader) entry.getValue();
            MessageHandler.debug("    Class Loader Name: " + classLoaderName);
            loader.dump();
         }
      } else
      {
         MessageHandler.debug("    loaderMap = null");
      }
   }

} // End of class LanguageManagerImpl.
