/*
 * Runs AllianceInstaller with chosen lists of activity class names, waits until it reaches a given
 * step, and then checks the disk and the installer's message lists. The first test installs
 * alliance.zip from the built jar and checks every file against the archive, the uninstall journal
 * and etc/config.ini. It then uninstalls twice: a fake server.lck makes the first attempt abort,
 * and the second removes the journaled files and clears the remainder page through its checkbox.
 * The second test installs a tar.gz passed as an ArchiveEntry. The third test has
 * VerifyArchitecture write a .ser in a child JVM and checks that the installer then refuses to
 * run.
 */
package com.valranix.alliance.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs the install root from the built installer jar into a temporary folder through the
 * wizard's own activities (the pages that need no answer from a user, headless), checks the tree,
 * the configuration and the journal, and uninstalls it again.
 */
public class InstallerTest {

    /**
     * Package prefix of the installer activities; each step array lists full class names built
     * from it.
     */
    static final String A = "com.valranix.alliance.installer.activity.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the activities from step 0 until the wizard rests on step {@code step}. */
    static AllianceInstaller run(AllianceInstaller installer, int step) throws Exception {
        // Polls every 100 ms, up to 600 times, which is about one minute, for the step index; the
        // assertion below reports the step if it never arrives.
        for (int i = 0; i < 600 && installer.getInstallSequenceIndex() != step; i++)
            Thread.sleep(100);
        // Taking the installer's lock waits until any page build in progress has finished before
        // the index is read.
        synchronized (installer) { // runInterpreter holds this lock while a page is built
            assertEquals(step, installer.getInstallSequenceIndex());
        }
        // An empty task run with invokeAndWait returns only after every Swing event queued before
        // it, so the page's components exist when the caller looks at them.
        SwingUtilities.invokeAndWait(() -> { });
        return installer;
    }

    /**
     * The journal path is relative to installDirectory; the test later reads it as
     * dir/bin/uninstall.jnl.
     */
    static Properties props(File installDir) {
        Properties p = new Properties();
        p.put("productName", "Nouveau Alliance Collaboration Suite");
        p.put("installDirectory", installDir.getPath());
        p.put("uninstallJournalPath", "bin" + File.separator + "uninstall.jnl");
        return p;
    }

    /**
     * Depth-first search that returns the first component of the given type, or null when the tree
     * holds none.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return type.cast(k);
            if (k instanceof Container && find((Container)k, type) != null)
                return find((Container)k, type);
        }
        return null;
    }

    @Test
    public void installsConfiguresAndUninstalls() throws Exception {
        // An install folder with a space in its name also tests that paths with spaces are quoted,
        // as the config.ini checks below expect.
        File dir = new File(tmp.getRoot(), "Nouveau Alliance");
        JarFile jar = new JarFile(System.getProperty("installer.jar"));
        Properties p = props(dir);
        p.put("allianceServerName", "testserver");
        p.put("allianceServerGroup", "TestGroup");
        p.put("smtpHost", "localhost");
        p.put("allianceServerEncryption", "Always");
        p.put("socksProxyHost", "localhost");
        p.put("socksProxyPort", "1080");
        String[] install = { A + "StartInstall", A + "UnpackCompressedJARFiles", A + "ChmodDirs",
            A + "ChmodConfigFiles", A + "ChmodBinDirFiles", A + "ConfigureWebStart", A + "EditAllianceConfigFile",
            A + "WriteUninstallJournal", A + "ShowInstallSummaryPanel" };
        // Runs all nine activities; the wizard must reach index 8, the summary page.
        AllianceInstaller installer = run(new AllianceInstaller(install, p, jar, null, 1), install.length - 1);
        System.clearProperty("socksProxyHost"); // EditAllianceConfigFile sets it in this JVM too
        // An empty list prints as "[]", so any error message shows up in the failure text.
        assertEquals("[]", installer.getErrorMessages().toString());
        assertTrue(installer.getInformMessages().get(0).startsWith("Set a server password"));

        // every file of the archive is in place, those under bin/ executable
        List<String> journal = Files.readAllLines(new File(dir, "bin/uninstall.jnl").toPath());
        // Counts only file entries; folders are only checked to exist as folders.
        int files = 0;
        try (ZipInputStream zin = new ZipInputStream(jar.getInputStream(jar.getEntry("alliance.zip")))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                File f = new File(dir, e.getName());
                assertTrue(f.getPath(), e.isDirectory() ? f.isDirectory() : f.isFile());
                if (!e.isDirectory()) {
                    files++;
                    // The journal lists each installed file by absolute path, which is how the
                    // uninstaller later removes it.
                    assertTrue(f.getPath(), journal.contains(f.getAbsolutePath()));
                    // Only entries under bin/ must be executable; other files are not checked.
                    assertTrue(f.getPath(), !e.getName().startsWith("bin/") || f.canExecute());
                }
            }
        }
        // More than ten files, with the main jar present, guards against an archive that is nearly
        // empty yet still passes the loop.
        assertTrue(files > 10 && new File(dir, "lib/Nouveau/alliance.jar").isFile());
        assertTrue(journal.contains(dir.getAbsolutePath()));

        String config = new String(Files.readAllBytes(new File(dir, "etc/config.ini").toPath()), StandardCharsets.UTF_8);
        // The javahome value is the absolute jre path inside the install folder, quoted.
        assertTrue(config, config.contains("launcher       -javahome       \"" + new File(dir, "jre").getAbsolutePath() + "\"\n"));
        assertTrue(config.contains("server       -serverName      \"testserver\"\n"));
        assertTrue(config.contains("launcher       -jiniGroup      \"TestGroup\"\n"));
        assertTrue(config.contains("serverJVM      -Dmail.smtp.host=localhost\n"));
        // The property value "Always" appears in upper case as ALWAYS.
        assertTrue(config.contains("server       -encryption      ALWAYS\n"));
        assertTrue(config.contains("server       -authentication      NEVER\n"));
        assertTrue(config.contains("clientJVM      -DsocksProxyPort=1080\n"));

        // uninstall: refused while a server runs (server.lck), then done from the journal
        String[] uninstall = { A + "VerifyAllianceServerNotRunning", A + "StartUninstall",
            A + "ShowUninstallRemainderPanel", A + "ShowUninstallSummaryPanel" };
        File lock = new File(dir, "server.lck");
        // The lock file only has to exist; its content is not what is checked here.
        Files.write(lock.toPath(), "id\n".getBytes());
        // The wizard is driven to index 3, but the running-server check aborts the sequence with
        // an error.
        installer = run(new AllianceInstaller(uninstall, props(dir), null, null, 0), 3);
        assertTrue(installer.isAborted());
        assertTrue(installer.getErrorMessages().get(0).startsWith("The Nouveau Alliance server is still running"));
        // config.ini is still there, so the aborted run removed nothing.
        assertTrue(new File(dir, "etc/config.ini").isFile());
        lock.delete();

        // Runs to index 2, the remainder page, where the journaled files are already gone.
        installer = run(new AllianceInstaller(uninstall, props(dir), null, null, 0), 2);
        assertFalse(new File(dir, "etc/config.ini").exists());
        assertTrue(dir.isDirectory()); // the folders, not journaled, are offered on the remainder page
        final AllianceInstaller un = installer;
        // Swing components are clicked on the event thread: the first checkbox selects the
        // leftover folders, and NEXT moves to the summary.
        SwingUtilities.invokeAndWait(() -> {
            find(un.getWizardPanel(), JCheckBox.class).doClick();
            un.getWizardPanel().getButton("NEXT").doClick();
        });
        // Waiting for index 3 lets the removal of the ticked folders finish before the install
        // folder is checked.
        run(installer, 3);
        assertEquals("[]", installer.getErrorMessages().toString());
        assertFalse(dir.exists());
    }

    @Test
    public void installsGzippedTarGivenOnTheCommandLine() throws Exception {
        File src = tmp.newFolder("src"), dir = new File(tmp.getRoot(), "target"), tgz = new File(tmp.getRoot(), "extra.tar.gz");
        Files.write(new File(src, "a.txt").toPath(), "a\n".getBytes());
        // Builds the archive with the system tar, holding a.txt at its top level, so it should
        // land at dir/a.txt.
        assertEquals(0, new ProcessBuilder("tar", "czf", tgz.getPath(), "-C", src.getPath(), "a.txt").start().waitFor());
        String[] steps = { A + "StartInstall", A + "ShowInstallSummaryPanel" };
        // No installer jar is given; the only archive is the tar.gz passed as an ArchiveEntry, and
        // tgz.length() is the last constructor argument.
        AllianceInstaller installer = run(new AllianceInstaller(steps, props(dir), null,
            List.of(new AllianceInstaller.ArchiveEntry(tgz, null)), tgz.length()), 1);
        assertEquals("[]", installer.getErrorMessages().toString());
        assertTrue(new File(dir, "a.txt").isFile());
    }

    @Test
    public void refusesAnotherArchitecture() throws Exception {
        // VerifyArchitecture <arch> <dir> writes the .ser that Beans.instantiate then finds on the class path
        File classes = new File(InstallerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The .ser path mirrors the class name under the test classes folder, where the class path
        // finds it.
        File ser = new File(classes, A.replace('.', '/') + "VerifyArchitecture.ser");
        // A child JVM with the same class path writes the .ser for architecture "vax" into the
        // classes folder.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), A + "VerifyArchitecture", "vax", classes.getPath())
            .inheritIO().start();
        try {
            assertEquals(0, p.waitFor());
            assertTrue(ser.isFile());
            String[] steps = { A + "VerifyArchitecture", A + "ShowInstallWelcomePanel", A + "ShowInstallSummaryPanel" };
            // Runs to index 2, but VerifyArchitecture aborts the run before the welcome page
            // shows.
            AllianceInstaller installer = run(new AllianceInstaller(steps, props(tmp.getRoot()), null, null, 1), 2);
            assertTrue(installer.isAborted());
            assertEquals("[This installer is for the vax architecture only.]", installer.getErrorMessages().toString());
            assertEquals("2", installer.getProperty("firstVisibleIndex")); // the welcome page never showed
        } finally {
            // Deleting the .ser in finally keeps its "vax" setting away from any later use of
            // VerifyArchitecture on this class path.
            ser.delete();
        }
    }
}
