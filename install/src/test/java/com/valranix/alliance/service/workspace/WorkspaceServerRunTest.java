/*
 * Boots the workspace server twice from one temporary copy of the install root and checks that the
 * second boot reports the ID and the workspace created by the first. start picks fresh ports and
 * stores the server port in the field port, which lockID and the stub lookup then read, so each
 * start must come before them. Readiness comes from polling /server.lck over HTTP. close ends the
 * server through its own stub and waits for the process to exit. The other test only checks
 * allianceboot's usage message when no class is given.
 */
package com.valranix.alliance.service.workspace;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The server started from a copy of the install root (bin/allianceboot) answers /server.lck and
 * /server/interface/RMI; its WorkspaceServer stub lists templates and creates a workspace from one; a
 * second run on the same root finds the saved server and workspace.
 */
public class WorkspaceServerRunTest {
    /** The host the server binds to: this machine's own name. */
    private final String host;

    public WorkspaceServerRunTest() throws Exception {
        // Read once per test instance and used for both the HTTP probe and the stub lookup.
        host = InetAddress.getLocalHost().getHostName();
    }

    @Test
    public void serverRunsFromInstallRootAndKeepsItsState() throws Exception {
        Path root = Files.createTempDirectory("alliance");
        // A copy keeps the server's state files, server.lck and saved workspaces, out of the
        // install root under test.
        copy(Paths.get(System.getProperty("alliance.root")), root);

        Process p = start(root);
        String id = null;
        try {
            id = lockID(p);
            // The ID served over HTTP must match the first line of the server.lck file the server
            // wrote in the copy.
            assertEquals(id, Files.readAllLines(root.resolve("server.lck")).get(0).trim());
            WorkspaceServer server = WorkspaceServerManager.getWorkspaceServerByHost(host, port);
            assertEquals(id, server.getWorkspaceServerID().toString());
            assertTrue(server.getWorkspaceTemplateNames("FlowSpace").contains("FlowSpace Notebook"));
            assertEquals("Personal Edition", server.getLicense().getLicenseType().toExternalForm());
            Workspace ws = server.createWorkspace("w1", "FlowSpace", "FlowSpace Notebook", false, null, new HashMap<String, Object>());
            assertEquals("w1", ws.getWorkspaceName());
            assertTrue(server.getWorkspaceNames().contains("w1"));
            // The first server is closed through its stub before the second start; the forced kill
            // in finally only matters if the test failed before reaching this line.
            close(server, p);
        } finally {
            p.destroyForcibly();
        }

        // Same root, new ports: whatever the first run left in the copy is all the second run has
        // to go on.
        p = start(root);
        try {
            // An identical ID shows it was kept in the copy rather than made anew on each boot.
            assertEquals(id, lockID(p));
            WorkspaceServer server = WorkspaceServerManager.getWorkspaceServerByHost(host, port);
            for (int i = 0; i < 60 && !server.getWorkspaceNames().contains("w1"); i++)
                Thread.sleep(1000); // the stored workspaces may still be loading
            assertTrue(server.getWorkspaceNames().contains("w1"));
            assertNotNull(server.getWorkspaceEntryByName("w1").getCreationDate()); // read back from its startup.config
            close(server, p);
        } finally {
            p.destroyForcibly();
            try (Stream<Path> files = Files.walk(root)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** AllianceBoot without a class to run prints its usage and exits 1. */
    @Test
    public void bootWithoutClassPrintsUsage() throws Exception {
        // No boot class argument, so the launcher must print usage and exit.
        Process p = new ProcessBuilder(System.getProperty("alliance.root") + "/bin/allianceboot").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertTrue(out, out.contains("Usage: bootClass [bootClass arguments]"));
    }

    /**
     * Rewritten by every start, so lockID and the lookup in the second run use the second run's
     * port.
     */
    private int port;

    private Process start(Path root) throws Exception {
        port = freePort();
        // Removes the first run's lock file so the check at the file's first line can only match
        // what the new run wrote.
        Files.deleteIfExists(root.resolve("server.lck"));
        File log = root.resolve("run.log").toFile();
        // appendTo keeps the first run's log when the second run writes to the same run.log.
        return new ProcessBuilder(root.resolve("bin/allianceboot").toString(),
                WorkspaceServerImpl.class.getName(), "-port", "" + port, "-jiniPort", "" + freePort())
                .directory(root.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
    }

    /** Waits up to a minute for GET /server.lck, which gives the server's ID. */
    private String lockID(Process p) throws Exception {
        for (int i = 0; i < 120; i++) {
            // Each attempt first checks that the process is still alive, so a crashed server fails
            // at once instead of after a minute.
            assertTrue("server exited", p.isAlive());
            try (InputStream in = new URL("http", host, port, "/server.lck").openStream()) {
                String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                // An empty body means the lock exists but its ID is not written yet, so polling
                // goes on.
                if (!s.isEmpty())
                    return s;
            } catch (java.io.IOException ex) {
                // not yet up
            }
            Thread.sleep(500);
        }
        // fail throws, so the return below is never reached; it only satisfies the compiler.
        fail("no /server.lck");
        return null;
    }

    private static void close(WorkspaceServer server, Process p) throws Exception {
        try {
            server.close();
        } catch (java.rmi.RemoteException ex) {
            // the server exits while answering
        }
        // Waits at most 60 s; a false result means the server did not exit after close and fails
        // the test.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Walk order puts each folder before its contents; the check skips folders that already exist,
     * such as the target root itself. COPY_ATTRIBUTES carries file attributes across, such as the
     * permissions of the bin scripts.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (!Files.isDirectory(f, LinkOption.NOFOLLOW_LINKS) || !Files.exists(t))
                    Files.copy(f, t, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
            }
        }
    }
}
