/*
 * Bootstraps an installer that ships inside its own jar. main first finds the path of the jar
 * holding this class; when os.name starts with Mac it relaunches itself once under /bin/sh with a
 * dock name and installer.boot=true. It then reads the installer.zip entry of that jar and writes
 * each .jar, .jar.pack or .jar.pack.gz entry to a temporary jar, Pack200-unpacking the packed
 * ones. Those temp jars become the class path of a new URLClassLoader, through which the installer
 * main class is loaded and its main is called with -installerjar and the jar path. The process
 * exit status is 0 on success, 2 on a cancelled read and 1 on anything else.
 */
package com.valranix.alliance.installer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;

public class AllianceInstallerBoot {

    /**
     * Returns the local path of the jar that holds the given class, or null if the class was not
     * loaded from a jar, the jar URL is not a file URL, or any step throws. Example: for the
     * resource URL jar:file:/opt/app/boot.jar!/a/B.class, getFile() gives
     * file:/opt/app/boot.jar!/a/B.class, and stripping file: and everything from !/ onward leaves
     * /opt/app/boot.jar.
     */
    static public String getJarFileName(Class thisClass) {
        try {
            // Construct the correct jar resource name for our class
            String myClassName = thisClass.getName();
            String dosClassName = myClassName.replace('.', '/');
            dosClassName += ".class";

            // Get the full URL for our class file in JAR format
            URL urlJar = thisClass.getClassLoader().getResource(dosClassName);
            // If getResource found nothing, urlJar is null and this call throws; the catch below
            // turns that into a null result.
            String protocol = urlJar.getProtocol();

            if (!protocol.equals("jar"))
                return null;

            // Get the file portion of our class-resource URL
            String fileName = urlJar.getFile();

            if (!fileName.startsWith("file:"))
                return null;

            // Remove the "file:" protocol
            StringBuffer sbuf = new StringBuffer(fileName);

            // On Windows the slash after file: is also dropped, so file:/C:/x.jar becomes C:/x.jar
            // rather than /C:/x.jar.
            if (System.getProperty("os.name").startsWith("Windows"))
                sbuf.delete(0, "file:/".length());
            else
                sbuf.delete(0, "file:".length());

            // Remove the JAR-Entry portion of the file-name.
            sbuf.delete(sbuf.indexOf("!/"), sbuf.length());

            // URLDecoder turns + into a space, but + is literal in a URL path, so it is escaped to
            // %2B first: a+b%20c.jar decodes to a+b c.jar and not a b c.jar.
            return URLDecoder.decode(sbuf.toString().replace("+", "%2B"), "UTF8");
        } catch (Exception ex) {
        }

        return null;
    }

    public static void main(String args[]) {
        String jarFileName = getJarFileName(AllianceInstallerBoot.class);

        if (jarFileName == null) {
            System.err.println("AllianceInstallerBoot not in a local JAR file.");
            System.exit(1);
        }

        int status = -1;
        String osName = System.getProperty("os.name");
        // installer.boot is read before any relaunch so that the Mac child, started with
        // -Dinstaller.boot=true, skips this block instead of relaunching again.
        boolean isBooted =
            System.getProperty("installer.boot", "false").equalsIgnoreCase("true");

        if (!isBooted) {
            try {
                if (osName.startsWith("Mac")) {
                    // The jar path is passed as a positional argument so the shell never parses it
                    String appstr =
                        "/usr/bin/java -Xdock:name=\"Installation Wizard\" -Dinstaller.boot=true -jar \"$1\" &";
                    // The trailing & backgrounds the new JVM, so waitFor returns once the shell
                    // has started it, and this process exits with the shell's status while the
                    // child performs the install.
                    Process p =
                        Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", appstr, "sh", jarFileName });
                    status = p.waitFor();
                    System.exit(status);
                } else {
                    System.setProperty("installer.boot", "true");
                }
            } catch (Exception ex) {
                String msg = ex.getMessage();

                if (msg == null)
                    msg = ex.getClass().getName();

                JOptionPane.showMessageDialog(null, msg);
                System.exit(1);
            }
        }

        status = 1;

        try {
            JarFile jarFile = new JarFile(jarFileName);
            // If the jar has no installer.zip entry, jarEntry is null and getInputStream throws
            // NullPointerException, which ends in status 1.
            JarEntry jarEntry = jarFile.getJarEntry("installer.zip");
            List<URL> classPaths = new ArrayList<URL>();

            InputStream in = new BufferedInputStream(jarFile.getInputStream(jarEntry));
            in =
                new ProgressMonitorInputStream(null, "Preparing to install",
                    in);

            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry zipEntry;
            File tmpFile;

            while ((zipEntry = zin.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();

                if (zipEntryName.endsWith(".jar")) {
                    // This is a normal jar file
                    tmpFile = File.createTempFile("installer", ".jar");
                    BufferedOutputStream bout =
                        new BufferedOutputStream(new FileOutputStream(tmpFile));
                    int b;

                    // zin.read() returns -1 at the end of the current entry, not of the whole zip,
                    // so this loop copies exactly one entry.
                    while ((b = zin.read()) != -1) {
                        bout.write(b);
                    }

                    bout.close();
                } else if (zipEntryName.endsWith(".jar.pack")) {
                    // This is a pack-compressed jar file
                    tmpFile = File.createTempFile("installer", ".jar");
                    BufferedOutputStream bout =
                        new BufferedOutputStream(new FileOutputStream(tmpFile));
                    JarOutputStream jout = new JarOutputStream(bout);

                    // The Pack200 unpacker closes its input when it finishes, so close is
                    // redirected to closeEntry, which keeps the ZipInputStream open for the next
                    // getNextEntry.
                    FilterInputStream fin = new FilterInputStream(zin) {
                                public void close()
                                    throws IOException {
                                    ((ZipInputStream)in).closeEntry();
                                }
                            };

                    Pack200.newUnpacker().unpack(fin, jout);

                    jout.close();
                } else if (zipEntryName.endsWith(".jar.pack.gz")) {
                    // This is a pack-compressed gzipped jar file
                    tmpFile = File.createTempFile("installer", ".jar");
                    BufferedOutputStream bout =
                        new BufferedOutputStream(new FileOutputStream(tmpFile));
                    JarOutputStream jout = new JarOutputStream(bout);

                    GZIPInputStream gzin = new GZIPInputStream(zin) {
                                public void close()
                                    throws IOException {
                                    ((ZipInputStream)in).closeEntry();
                                }
                            };

                    Pack200.newUnpacker().unpack(gzin, jout);

                    jout.close();
                } else {
                    continue;
                }

                // Temp jars are removed when the JVM ends normally, which includes the System.exit
                // at the end of main.
                tmpFile.deleteOnExit();
                classPaths.add(tmpFile.toURI().toURL());
            }

            System.out.println();
            System.out.flush();

            zin.close();

            // Then add the classpaths to the existing class-loader
            // (since Java 9 the system class loader is no URLClassLoader: a loader of its own holds them)
            URLClassLoader containerClassLoader =
                new URLClassLoader(classPaths.toArray(new URL[0]));
            // The context loader is set so that installer code resolving classes or resources
            // through the thread's context class loader can see the temp jars.
            Thread.currentThread().setContextClassLoader(containerClassLoader);

            // And call the main class's main method
            Class c =
                Class.forName("com.valranix.alliance.installer.AllianceInstaller",
                    true, containerClassLoader);
            Method m = c.getMethod("main", new Class[] { String[].class });
            // A null receiver invokes the static main. An exception thrown inside it arrives
            // wrapped in InvocationTargetException, so even an InterruptedIOException from the
            // installer lands in the Throwable branch with status 1, not 2.
            m.invoke(null,
                new Object[] {
                    new String[] { "-installerjar", jarFileName }
                });
            status = 0;
        } catch (InterruptedIOException ex) {
            status = 2;
        } catch (Throwable ex) {
            status = 1;
            ex.printStackTrace();
        }

        System.exit(status);
    }

}
