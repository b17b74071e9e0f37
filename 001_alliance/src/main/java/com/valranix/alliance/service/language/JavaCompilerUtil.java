/*
 * Compiles one class at a time by running javac in a separate process, then puts the new class
 * files back where the class loader gets that class: a loose directory, a jar or a zip. compile
 * finds the containing file from the loader's registered ResourceProfile or from its first
 * non-null root path. compileExternally writes the source from getSourceContents into a fresh temp
 * directory, runs executeCompile and then picks a writer by the containing file's extension. The
 * jar and zip writers read the loader's latest archive version and write a new version file that
 * the loader names. The static javaCompilerPath is the only state shared between calls.
 */
package com.valranix.alliance.service.language;

import com.valranix.alliance.service.language.event.JavaCompilerException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Java class compiling utility functions.  Public utility functions perform a
 * compile in an operating system process.
 */
public class JavaCompilerUtil {
    /**
     * Once this is non-null, getJavaCompilerPath returns it without any lookup, so assigning it
     * before the first compile overrides discovery.
     */
    public static String javaCompilerPath = null;

    public static String javaCompilerClassPath = null;

    /**
     * Return the path to the Java compiler.  We try to intelligently find it.  If we can't find
     * it, it's up to the developer to place in the PATH a link to javac, probably from $JAVA_HOME/bin, for example:
     * set PATH="%JAVA_HOME%\bin";%PATH%
     *
     * @return the compiler path, or the bare compiler name if none was found
     */
    public static String getJavaCompilerPath() {
        // A value found through a system property or the bare-name fallback is stored here, so
        // those lookups run only once.
        if (javaCompilerPath != null) {
            return javaCompilerPath;
        }
        // Find the compiler executable and use the earliest "out" we can find. Check com.valranix.alliance.java.compiler first.
        String[] properties = {"com.valranix.alliance.java.compiler", "java.compiler"};
        // Properties are tried in array order and the first one naming an existing file wins; a
        // property pointing at a missing path is skipped rather than rejected.
        for (int i = 0; i < properties.length; i++) {
            String property = System.getProperty(properties[i]);
            if ((property != null) && (new File(property).exists())) {
                javaCompilerPath = property;
                return javaCompilerPath;
            }
        }
        // The .exe suffix on Windows is needed so that the File.exists check below can match the
        // real executable.
        String compilerName = System.getProperty("os.name").startsWith("Windows") ? "javac.exe" : "javac";
        String javahome = com.valranix.alliance.util.SystemUtil.getJavaHome();
        if (javahome != null) {
            File jreFile = new File(javahome);
            // For example, a Java home of /opt/jdk gives /opt/jdk/bin/javac.
            File testJavac = new File(jreFile, "bin" + File.separator + compilerName);
            if (testJavac.exists()) {
                // This path is returned without being stored in javaCompilerPath, so later calls
                // repeat the property and Java home checks.
                return testJavac.getAbsolutePath();
            }
        }

        // Use "javac" and hope $JAVA_HOME/bin is in the PATH.
        javaCompilerPath = compilerName;
        // A bare name is resolved through the operating system PATH when ProcessBuilder starts the
        // process.
        return javaCompilerPath;
    }

    /**
     * Each call creates a new directory under java.io.tmpdir with the prefix "compile", so the
     * outputs of separate compiles never mix; compileExternally deletes it when done.
     */
    private static File getCompileDirectory() {
        String compileRootDirPath = System.getProperty("java.io.tmpdir");
        File compileRootDir = new File(compileRootDirPath);
        return com.valranix.alliance.util.AllianceIOUtil.createTempDir("compile", compileRootDir);
    }

    /**
     * Compile the Java class specified.  The class may be in the class path.
     * A JavaCompilerException is thrown if compilation fails.
     *
     * @param fullClassName
     * @param loader
     */
    public static void compile(String fullClassName, AllianceClassLoader loader) throws IllegalStateException,
            JavaCompilerException {
        // A null or empty name is rejected before the loader is checked, so that is the error
        // reported when both are bad.
        if ((fullClassName == null) || ("".equals(fullClassName))) {
            throw new IllegalStateException("Need to supply a valid class name.");
        }
        String containingFileName = null;
        if (loader == null) {
            throw new IllegalStateException("No class loader specified.");
        }
        // Find the containing file.
        String resourceName = fullClassName.replace('.', '/') + ".class";
        // The lookup key uses '/' separators and the .class suffix, so a.b.C is looked up as
        // a/b/C.class.
        ResourceProfile profile = loader.getRegisteredResourceProfile(resourceName);
        if (profile == null) {
            // If it's in the file system.
            Collection<String> paths = loader.getRootDirPaths();
            // An unregistered class is placed under the first non-null root path without checking
            // that the file exists; root /work and a.b.C give /work/a/b/C.class, which later
            // selects the loose-file writer.
            for (String path : paths) {
                if (path != null) {
                    containingFileName = path + File.separator + fullClassName.replace('.', File.separatorChar) + ".class";
                    break;
                }
            }
        } else {
            // A registered class uses the file recorded in its profile, which may be a jar, a zip
            // or a class file.
            containingFileName = profile.getFullContainingFileName();
        }
        compileExternally(fullClassName, containingFileName, loader);
    }

    /**
     * Steps run in a fixed order: create the temp tree, write the source, compile, then write the
     * classes back. A compile error therefore throws before any containing file is touched.
     */
    private static void compileExternally(String fullClassName, String containingFileName, AllianceClassLoader loader) throws IllegalStateException,
            JavaCompilerException {
        File compileDirectory = null;
        try {
            // Create a directory for the compilation process.
            compileDirectory = getCompileDirectory();
            String packageName = "";
            String className = fullClassName;
            // The name is split at the last dot. A name with no dot is in the default package, so
            // packageName stays empty and the source goes straight into the temp directory.
            int lastDot = fullClassName.lastIndexOf('.');
            if (lastDot != -1) {
                packageName = fullClassName.substring(0, lastDot);
                className = fullClassName.substring(lastDot + 1);
            }
            // The temp tree mirrors the package, for example tmp/compileX/a/b. javac is given no
            // -d option, so it writes class files next to the source, and the writers below read
            // them from this directory.
            String fullPackagePath = compileDirectory.getPath() + File.separator + packageName.replace('.',
                    File.separatorChar);
            (new File(fullPackagePath)).mkdirs();
            // Create the full source file name.
            String sourceFilePathName = fullPackagePath + File.separator + className + ".java";
            File sourceFile = new File(sourceFilePathName);
            // Get the symbols to be compiled and write to disk.
            String sourceFileContents = getSourceContents(loader, fullClassName, "java");
            // Write the source file contents to a file.
            FileWriter fw = new FileWriter(sourceFile);
            fw.write(sourceFileContents);
            fw.close();

            // Execute the compile.
            executeCompile(sourceFilePathName, loader);

            // Write the compiled classes to the containing file.
            if (containingFileName.toLowerCase().endsWith(".class")) {
                writeClassesToClassFileLocation(packageName, className, fullPackagePath, containingFileName);
            } else if (containingFileName.toLowerCase().endsWith(".jar")) {
                writeClassesToJarFile(packageName, className, fullPackagePath, containingFileName, loader);
            } else if (containingFileName.toLowerCase().endsWith(".zip")) {
                writeClassesToZipFile(packageName, className, fullPackagePath, containingFileName, loader);
            } else {
                // Reached after a successful compile; the temp directory is still removed by the
                // finally block.
                throw new IllegalStateException("Cannot write generated classes to unknown "
                        + "archive file '" + containingFileName + "'.");
            }
        } catch (JavaCompilerException ex) {
            throw ex;
        } catch (IOException ex) {
            // IO failures become IllegalStateException, keeping only the exception's toString as
            // the message.
            throw new IllegalStateException(ex.toString());
        } finally {
            // Runs on success and on every failure, so temp directories do not pile up.
            if (compileDirectory != null) {
                // Remove the temp directory.
                com.valranix.alliance.util.AllianceIOUtil.deleteDirectory(compileDirectory);
            }
        }
    }

    private static void executeCompile(String sourceFilePathName, AllianceClassLoader loader) throws IllegalStateException,
            JavaCompilerException {
        try {
            // The command is javac -classpath <alliance class path> <source>, with the class path
            // built from this loader so the source can refer to classes it already knows.
            String[] command = new String[]{
                getJavaCompilerPath(), 
                "-classpath", com.valranix.alliance.util.AllianceUtility.getAllianceClassPath(loader),
                sourceFilePathName};
            String rootDirPath = com.valranix.alliance.util.AllianceUtility.getAllianceRootDirectory();
            File rootDir = new File(rootDirPath);
            ProcessBuilder pb = new ProcessBuilder(command);
            // The working directory is the alliance root, so any relative paths in the class path
            // resolve against it.
            pb.directory(rootDir);
            // Execute the compile.
            Process process = pb.start();
            // Get the errors...strip the absolute path so that javascript errors can still be found.
            String compilerErrors = com.valranix.alliance.util.AllianceIOUtil.getText(
                    new InputStreamReader(
                    process.getErrorStream()));
            // Wait for it to finish.
            process.waitFor();

            // ...replace errors for providing class name.
            StringBuffer sb = new StringBuffer(compilerErrors);
            String fullSourceFileName = sourceFilePathName + ':';
            int fullSourceFileNameLength = fullSourceFileName.length();
            int fullSourceFileNamePos = sb.indexOf(fullSourceFileName);
            // The search restarts from the start after each replacement. This ends because "Line "
            // never contains the search string.
            while (fullSourceFileNamePos != -1) {
                sb.replace(fullSourceFileNamePos, fullSourceFileNamePos + fullSourceFileNameLength, "Line ");
                fullSourceFileNamePos = sb.indexOf(fullSourceFileName);
            }
            compilerErrors = sb.toString();

            // Check the errors.
            if (process.exitValue() != 0) {
                throw new JavaCompilerException(compilerErrors);
            }
        } catch (JavaCompilerException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new IllegalStateException(ex.toString());
        } catch (InterruptedException ex) {
            // Interruption while waiting is reported as IllegalStateException, like an IO failure.
            throw new IllegalStateException(ex.toString());
        }
    }

    private static void writeClassesToClassFileLocation(String packageName, String className, String fullPackagePath,
            String containingFileName) throws IllegalStateException {
        // These are all in the root directory.
        try {
            // For className C this regex matches C.class and the class files of its nested or
            // anonymous classes, such as C$1.class.
            String classExpression = Pattern.quote(className) + "(\\$.*)?\\.class";
            // Pattern.quote keeps characters in the class name literal. For class C, C.class and
            // C$1.class match, but Cx.class does not, because a suffix needs the '$'.
            Pattern p = Pattern.compile(classExpression);
            File fromPackageDir = new File(fullPackagePath);
            if (!fromPackageDir.exists()) {
                throw new IllegalStateException("The from class directory '" + fullPackagePath + "' does not exist.");
            }
            // Get the containing directory for the compiled classes.
            int lastFileSeparator = containingFileName.lastIndexOf(File.separatorChar);
            String toPackageDirName = containingFileName.substring(0, lastFileSeparator);
            File targetDirectory = new File(toPackageDirName);
            // Old files for this class and its nested classes are deleted first, so a nested class
            // removed from the source does not linger. Unrelated classes in the directory are left
            // alone.
            if (targetDirectory.exists()) {
                File[] oldFiles = targetDirectory.listFiles();
                for (int i = 0; i < oldFiles.length; i++) {
                    String name = oldFiles[i].getName();
                    if (name.toLowerCase().endsWith(".class")) {
                        Matcher m = p.matcher(name);
                        if (m.matches()) {
                            oldFiles[i].delete();
                        }
                    }
                }
            }
            // Copy the files to the containing class location.
            File[] allFiles = fromPackageDir.listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                String name = allFiles[i].getName();
                if (name.toLowerCase().endsWith(".class")) {
                    Matcher m = p.matcher(name);
                    if (m.matches()) {
                        com.valranix.alliance.util.AllianceIOUtil.copyFile(allFiles[i], targetDirectory);
                    }
                }
            }
        } catch (java.io.FileNotFoundException ex) {
            throw new IllegalStateException(ex.toString());
        } catch (IOException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * The old archive is never rewritten in place. Every entry except the old versions of this
     * class is copied into a new version file from the loader, and then the fresh class files are
     * added.
     */
    private static void writeClassesToJarFile(String packageName, String className, String fullPackagePath,
            String containingFileName, AllianceClassLoader loader) throws IllegalStateException {
        // These are all in the root directory.
        JarFile oldJarFile = null;
        JarOutputStream jos = null;
        try {
            // The loader supplies the newest archive version, so repeated compiles build on each
            // other's output.
            File latestFile = findLatestContainingFileVersion(containingFileName, loader);
            oldJarFile = new JarFile(latestFile);
            // Get all of the contained classes.
            String entryPrefix = packageName.length() == 0 ? "" : packageName.replace('.', '/') + "/";
            String classExpression = Pattern.quote(entryPrefix + className) + "(\\$.*)?\\.class";
            Pattern p = Pattern.compile(classExpression);

            // Create the new containing file.
            File tempFile = createNewContainingFileVersion(containingFileName, loader);
            jos = new JarOutputStream(new FileOutputStream(tempFile));
            // Add the old jar file contents.
            Enumeration<JarEntry> jarEntries = oldJarFile.entries();
            while (jarEntries.hasMoreElements()) {
                final JarEntry jarEntry = jarEntries.nextElement();
                String entryName = jarEntry.getName();
                // Don't add previous versions of classes.
                Matcher m = p.matcher(entryName);
                if (!m.matches()) {
                    // A copied compressed size may not match what this stream produces when it
                    // compresses again. Setting it to -1 makes ZipOutputStream compute the size
                    // rather than fail on a mismatch.
                    jarEntry.setCompressedSize(-1);
                    // The entry object is reused, so its name, time, method, size and CRC carry
                    // over from the old archive.
                    jos.putNextEntry(jarEntry);
                    BufferedInputStream is = new BufferedInputStream(oldJarFile.getInputStream(jarEntry));
                    int buf = -1;
                    while ((buf = is.read()) != -1) {
                        jos.write(buf);
                        jos.flush();
                    }
                    is.close();
                    jos.closeEntry();
                }
            }
            // The source archive is closed once its entries are copied; the finally block also
            // closes it on error paths.
            oldJarFile.close();

            // Add the new classes to the jar file.
            File packageDir = new File(fullPackagePath);
            if (!packageDir.exists()) {
                throw new IllegalStateException("The class directory '" + fullPackagePath + "' does not exist.");
            }
            File[] allFiles = packageDir.listFiles();
            // Every .class file in the temp package directory is added. In that fresh directory,
            // these are this compile's outputs for the package.
            for (int i = 0; i < allFiles.length; i++) {
                String fileName = allFiles[i].getName();
                if (fileName.toLowerCase().endsWith(".class")) {
                    String entryName = entryPrefix + fileName;
                    // New entries use the stream's default method and get their size and CRC
                    // computed when each entry is closed.
                    final JarEntry jarEntry = new JarEntry(entryName);
                    jos.putNextEntry(jarEntry);
                    FileInputStream fis = new FileInputStream(allFiles[i]);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    int buf = -1;
                    while ((buf = bis.read()) != -1) {
                        jos.write(buf);
                        jos.flush();
                    }
                    bis.close();
                    jos.closeEntry();
                }
            }
            // Closing writes the archive's central directory; the new version file is complete
            // only after this.
            jos.close();
        } catch (java.io.FileNotFoundException ex) {
            throw new IllegalStateException(ex.toString());
        } catch (IOException ex) {
            throw new IllegalStateException(ex.toString());
        } finally {
            // These close both streams on every path, including exceptions thrown before the
            // explicit closes.
            closeQuietly(jos);
            closeQuietly(oldJarFile);
        }
    }

    /**
     * Works the same way as writeClassesToJarFile, but through ZipFile and ZipOutputStream, so no
     * jar-specific stream type is used.
     */
    private static void writeClassesToZipFile(String packageName, String className, String fullPackagePath,
            String containingFileName, AllianceClassLoader loader) throws IllegalStateException {
        // These are all in the root directory.
        ZipFile oldZipFile = null;
        ZipOutputStream zos = null;
        try {
            File latestFile = findLatestContainingFileVersion(containingFileName, loader);
            oldZipFile = new ZipFile(latestFile);
            // Get all of the contained classes.
            String entryPrefix = packageName.length() == 0 ? "" : packageName.replace('.', '/') + "/";
            String classExpression = Pattern.quote(entryPrefix + className) + "(\\$.*)?\\.class";
            Pattern p = Pattern.compile(classExpression);

            // Create the new containing file.
            File tempFile = createNewContainingFileVersion(containingFileName, loader);
            zos = new ZipOutputStream(new FileOutputStream(tempFile));
            // Add the old zip file contents.
            Enumeration<? extends ZipEntry> zipEntries = oldZipFile.entries();
            while (zipEntries.hasMoreElements()) {
                final ZipEntry zipEntry = zipEntries.nextElement();
                String entryName = zipEntry.getName();
                // Don't add previous versions of classes.
                Matcher m = p.matcher(entryName);
                if (!m.matches()) {
                    // As in the jar writer, -1 lets the stream compute the compressed size after
                    // it recompresses the entry.
                    zipEntry.setCompressedSize(-1);
                    zos.putNextEntry(zipEntry);
                    BufferedInputStream is = new BufferedInputStream(oldZipFile.getInputStream(zipEntry));
                    int buf = -1;
                    while ((buf = is.read()) != -1) {
                        zos.write(buf);
                        zos.flush();
                    }
                    is.close();
                    zos.closeEntry();
                }
            }
            oldZipFile.close();

            // Add the new classes to the zip file.
            File packageDir = new File(fullPackagePath);
            if (!packageDir.exists()) {
                throw new IllegalStateException("The class directory '" + fullPackagePath + "' does not exist.");
            }
            File[] allFiles = packageDir.listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                String fileName = allFiles[i].getName();
                if (fileName.toLowerCase().endsWith(".class")) {
                    String entryName = entryPrefix + fileName;
                    final ZipEntry zipEntry = new ZipEntry(entryName);
                    zos.putNextEntry(zipEntry);
                    FileInputStream fis = new FileInputStream(allFiles[i]);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    int buf = -1;
                    while ((buf = bis.read()) != -1) {
                        zos.write(buf);
                        zos.flush();
                    }
                    bis.close();
                    zos.closeEntry();
                }
            }
            zos.close();
        } catch (java.io.FileNotFoundException ex) {
            throw new IllegalStateException(ex.toString());
        } catch (IOException ex) {
            throw new IllegalStateException(ex.toString());
        } finally {
            closeQuietly(zos);
            closeQuietly(oldZipFile);
        }
    }

    /**
     * Close errors are swallowed so that cleanup in a finally block cannot replace an exception
     * already being thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                // Nothing more can be done here.
            }
        }
    }

    /**
     * Find the latest version of a file that contains class definitions.
     *
     * @param containingFileName
     * @param loader             needed to get the latest file name.
     * @return the java.io.File
     * @throws IllegalStateException
     */
    public static File findLatestContainingFileVersion(String containingFileName, AllianceClassLoader loader)
            throws IllegalStateException {
        // The same validation as createNewContainingFileVersion. Existence of the returned file is
        // not checked here; opening it as an archive fails later if it is missing.
        if ((containingFileName == null) || (containingFileName.equals(""))) {
            throw new IllegalStateException("A non-null containing file must be specified.");
        }
        if (loader == null) {
            throw new IllegalStateException("A class loader must be specified.");
        }
        // It's in the file system.
        String latestContainingFileName = loader.getLatestContainerFileName(containingFileName);
        // The loader alone decides which name counts as the latest version of the containing file.
        return new File(latestContainingFileName);
    }

    /**
     * Returns a File object pointing to the next contained class file version.
     *
     * @param containingFileName
     * @param loader             needed to create the next file name.
     * @return the java.io.File representing the new file.
     * @throws IllegalStateException
     */
    public static File createNewContainingFileVersion(String containingFileName, AllianceClassLoader loader)
            throws IllegalStateException {
        // No file is created here; the FileOutputStream opened by the caller creates it.
        if ((containingFileName == null) || (containingFileName.equals(""))) {
            throw new IllegalStateException("A non-null containing file must be specified.");
        }
        if (loader == null) {
            throw new IllegalStateException("A class loader must be specified.");
        }
        // It's in the file system.
        String latestContainingFileName = loader.createLatestContainerFileName(containingFileName);
        // The loader produces the name of the next version, which the archive writers fill.
        return new File(latestContainingFileName);
    }

    public static String getSourceContents(
            AllianceClassLoader allianceClassLoader,
            String fullClassName,
            String languageExtension) throws IllegalStateException {

        try {

            if ((fullClassName == null) || ("".equals(fullClassName))) {
                throw new IllegalStateException("Need to supply a valid class name.");
            }

            // The extension is appended after a dot, so a.b.C with "java" becomes a/b/C.java.
            String resourceName = fullClassName.replace('.', '/') + "." + languageExtension;
            if (allianceClassLoader != null) {
                // A null stream means the loader holds no source for this class, which is reported
                // as a class registered without source.
                InputStream is = allianceClassLoader.getResourceAsStream(resourceName);
                if (is == null) {
                    throw new IllegalStateException("Class " + fullClassName + " is registered without source.");
                }
                // InputStreamReader without a charset decodes with the platform default charset.
                String sourceFileContents = com.valranix.alliance.util.AllianceIOUtil.getText(
                        new InputStreamReader(is));
                is.close();
                return sourceFileContents;
            } else {
                Collection<String> rootPaths = allianceClassLoader.getRootDirPaths();
                for (String path : rootPaths) {
                    if (path != null) {
                        String sourceFileName = path + File.separator + resourceName;
                        File sourceFile = new File(sourceFileName);
                        if (sourceFile.exists()) {
                            InputStream is = new FileInputStream(sourceFile);
                            String sourceFileContents = com.valranix.alliance.util.AllianceIOUtil.getText(
                                    new InputStreamReader(is));
                            is.close();
                            return sourceFileContents;
                        }
                    }
                }
            }
            // No file found for the fully-qualified class name.
            throw new IllegalStateException("Cannot find source file for " + fullClassName);

        } catch (IOException ex) {
            // Read failures are rethrown as IllegalStateException with the IO exception's text as
            // the message.
            throw new IllegalStateException(ex.toString());
        }

    }

}
