package com.valranix.alliance.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import net.jini.core.discovery.LookupLocator;

/**
 * The bin/ scripts of a copy of the install root, in child processes. The launcher
 * needs the host name to resolve to an address of this machine that is not loopback; where it gives
 * loopback, the copy maps it to this machine's own other address through a hosts file (ALLIANCE_JVM,
 * serverJVM, clientJVM). Client starts need a display (DISPLAY, e.g. Xvfb).
 */
public class AllianceLauncherTest {
    private static Path root;
    /** This machine's address that the servers bind to. */
    private static String address;
    private static String jvm = "";

    @BeforeClass
    public static void copyRoot() throws Exception {
        root = Files.createTempDirectory("launcher");
        Path from = Paths.get(System.getProperty("alliance.root"));
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = root.resolve(from.relativize(f).toString());
                if (!Files.isDirectory(f, LinkOption.NOFOLLOW_LINKS) || !Files.exists(t))
                    Files.copy(f, t, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
            }
        }
        InetAddress local = InetAddress.getLocalHost();
        address = local.getHostAddress();
        if (local.isLoopbackAddress()) {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : Collections.list(n.getInetAddresses()))
                    if (n.isUp() && !a.isLoopbackAddress() && a instanceof Inet4Address)
                        address = a.getHostAddress();
            Assume.assumeFalse("no address but loopback on this machine", InetAddress.getByName(address).isLoopbackAddress());
            Path hosts = root.resolve("hosts");
            Files.write(hosts, Arrays.asList(address + " " + local.getHostName(), "127.0.0.1 localhost"));
            jvm = "-Djdk.net.hosts.file=" + hosts;
            Files.write(root.resolve("etc/config.ini"), Arrays.asList("serverJVM " + jvm, "clientJVM " + jvm), StandardOpenOption.APPEND);
        }
    }

    /** Ends every process still running from the copy (servers and clients outlive their launcher), then deletes it. */
    @AfterClass
    public static void removeRoot() throws Exception {
        if (root == null)
            return;
        ProcessHandle.allProcesses().filter(h -> h.info().commandLine().orElse("").contains(root.toString())).forEach(ProcessHandle::destroy);
        Thread.sleep(3000);
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /**
     * -version names server and client products; -help prints the usage of the mode; runworkflow -help its usage.
     * alliance and runworkflow run through links in another folder, as the installer makes them in /usr/bin.
     */
    @Test
    public void versionAndHelp() throws Exception {
        Path links = Files.createDirectories(root.resolve("usr/bin"));
        for (String script : new String[] {"alliance", "runworkflow"})
            Files.createSymbolicLink(links.resolve(script), root.resolve("bin/" + script));
        String out = run("", "../usr/bin/alliance", "-version");
        assertTrue(out, out.startsWith("0:") && out.contains("Nouveau Alliance Collaboration Server - Version 3.2"));
        if (System.getenv("DISPLAY") != null)
            assertTrue(out, out.contains("FlowSpace Workflow Developer - Version 3.2"));
        out = run("", "alliance", "-jini", "-help");
        assertTrue(out, out.startsWith("255:") && out.contains("-jini                           > start JINI ONLY"));
        out = run("", "../usr/bin/runworkflow", "-help");
        assertTrue(out, out.startsWith("2:") && out.contains("[-workflowName wfname]"));
    }

    /** The java home must hold bin/rmid beside bin/java, even when only a client is to start. */
    @Test
    public void javaHomeWithoutRmidIsRefused() throws Exception {
        Path bin = root.resolve("java-without-rmid/bin");
        Files.createDirectories(bin);
        Files.createSymbolicLink(bin.resolve("java"), Paths.get(System.getProperty("java.home"), "bin", "java"));
        String out = run("", "alliance", "-client", "-javahome", bin.getParent().toString());
        assertTrue(out, out.startsWith("255:") && out.contains("Cannot locate '" + bin.resolve("rmid") + "'"));
    }

    /** With -jini, the launcher starts the lookup service (group JINI.group, port com.valranix.alliance.server.jiniPort) and keeps running with it. */
    @Test
    public void jiniStartsLookupServiceAndKeepsItRunning() throws Exception {
        int port = freePort();
        String group = "launcher-test-" + port;
        File log = root.resolve("jini.txt").toFile();
        Process p = start("-DJINI.group=" + group + " -Dcom.valranix.alliance.server.jiniPort=" + port, log, "alliance", "-jini", "-jiniGroup", group);
        try {
            waitUntil(() -> read(log).contains("Launcher completed successfully."), 120);
            assertTrue(read(log), read(log).contains("JINI lookup service with group '" + group + "' Started"));
            assertEquals(group, new LookupLocator("jini://localhost:" + port).getRegistrar(30000).getGroups()[0]);
            assertTrue(p.isAlive());
        } finally {
            p.destroy();
        }
    }

    /** Through alliancesvc: start (alliance -server) starts the server and verifies it; stop (alliance -admin stopServer) ends it. */
    @Test
    public void serverIsStartedVerifiedAndStopped() throws Exception {
        int port = freePort();
        String out = run("", "alliancesvc", "start", "-port", "" + port, "-jiniPort", "" + freePort());
        assertTrue(out, out.startsWith("0:") && out.contains("' started on '" + address + "'."));
        assertEquals(Files.readAllLines(root.resolve("server.lck")).get(0), get(new URL("http", address, port, "/server.lck")).trim());
        out = run("", "alliancesvc", "stop", "-host", address, "-port", "" + port);
        assertTrue(out, out.startsWith("0:") && out.contains("was stopped."));
    }

    /** The launcher with -client FlowSpace starts the client; a second launcher hands its -clientMessage to that client's web port. */
    @Test
    public void clientStartsAndTakesMessagesOfALaterLauncher() throws Exception {
        Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
        int web = freePort();
        String webPort = "-Dcom.valranix.alliance.client.webPort=" + web;
        String out = run(webPort, "alliance", "-client", "FlowSpace", "-noWindow");
        assertTrue(out, out.startsWith("0:") && out.contains("Client Started"));
        waitUntil(() -> listening(web), 60);
        out = run(webPort, "alliance", "-client", "FlowSpace", "-clientMessage", "exit");
        assertTrue(out, out.startsWith("0:") && !out.contains("Starting an Alliance Client"));
        waitUntil(() -> !listening(web), 60);
    }

    /** With no mode the launcher starts the server (holding the lookup service) and a client. */
    @Test
    public void noModeStartsServerAndClient() throws Exception {
        Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
        int port = freePort();
        int web = freePort();
        String out = run("-Dcom.valranix.alliance.client.webPort=" + web, "alliance", "-port", "" + port, "-jiniPort", "" + freePort(), "-noWindow");
        assertTrue(out, out.startsWith("0:") && out.contains("' started on '") && out.contains("Client Started"));
        assertFalse(get(new URL("http", address, port, "/server.lck")).trim().isEmpty());
        waitUntil(() -> listening(web), 60);
        assertTrue(run("", "alliance", "-admin", "stopServer", "-host", address, "-port", "" + port).startsWith("0:"));
    }

    /** bin/allianceboot runs a class that only lib/ holds (its JVM class path is alliance_boot.jar) in the container class loader. */
    @Test
    public void bootRunsAClassFromLib() throws Exception {
        assertEquals("0:12.0", run("", "allianceboot", ExpressionEvaluator.class.getName(), "(1 + 2) * 4").trim());
    }

    /** Starts bin/script with args (ALLIANCE_JVM: the hosts file and extra), output to log. */
    private static Process start(String extra, File log, String script, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(root.resolve("bin/" + script).toString()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(root.toFile()).redirectErrorStream(true).redirectOutput(log);
        pb.environment().put("ALLIANCE_JVM", jvm + " " + extra);
        return pb.start();
    }

    /** Runs bin/script to its end (at most 5 minutes); returns "exit code:output" without the JVM's warnings. */
    private static String run(String extra, String script, String... args) throws Exception {
        File log = Files.createTempFile(root, "run", ".txt").toFile();
        Process p = start(extra, log, script, args);
        assertTrue(script + " did not end", p.waitFor(5, TimeUnit.MINUTES));
        return p.exitValue() + ":" + read(log).replaceAll("(?m)^WARNING: .*\\R", "");
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException ex) {
            return "";
        }
    }

    private static String get(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes());
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (java.io.IOException ex) {
            return false;
        }
    }

    private static void waitUntil(BooleanSupplier condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 2 && !condition.getAsBoolean(); i++)
            Thread.sleep(500);
        assertTrue(condition.getAsBoolean());
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
