package com.valranix.alliance.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.junit.Assume;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

/**
 * A temporary install root for tests: the repo's install/src/root copied to a temporary folder, with
 * lib/JINI/reggie.jar taken from the test class path. Runs the product's programs on it in child JVMs
 * (this JVM's options and class path, -Dcom.valranix.alliance.rootdir, working folder = the root).
 * The programs need the host name to resolve to an address that is not loopback; where it does not,
 * the children get a hosts file that maps it to this machine's first other address.
 */
public class TemporaryRoot implements AutoCloseable
{
   private final File dir;
   private final List<Process> processes = new ArrayList<>();
   private final List<String> jvm = new ArrayList<>();
   private final int jiniPort = freePort();
   private String output = "";
   private String host;

   public TemporaryRoot() throws IOException
   {
      dir = Files.createTempDirectory("alliance").toFile();
      Path src = Paths.get("../install/src/root");
      try (Stream<Path> s = Files.walk(src))
      {
         for (Path p : (Iterable<Path>) s::iterator)
            if (!Files.isDirectory(p)) copy(p.toFile(), new File(dir, src.relativize(p).toString()));
      }
      for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
         if (new File(e).getName().startsWith("reggie")) copy(new File(e), new File(dir, "lib/JINI/reggie.jar"));
      try
      {
         new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "alliance",
               "-dname", "CN=localhost", "-validity", "3650", "-storetype", "JKS", "-keystore", new File(dir, "etc/keyfile").getPath(),
               "-storepass", "passphrase", "-keypass", "passphrase").inheritIO().start().waitFor();
      }
      catch (InterruptedException ex)
      {
         throw new IOException(ex);
      }
      // The server runs through AllianceBoot (the product must be loaded by an AllianceClassLoader):
      // a boot jar from the compiled classes, the class path's jars in lib/cp
      String classes = null;
      for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
         if (e.endsWith(".jar")) copy(new File(e), new File(dir, "lib/cp/" + new File(e).getName()));
         else if (new File(e, "com/valranix/alliance/util/AllianceBoot.class").isFile()) classes = e;
      new File(dir, "lib/Nouveau").mkdirs();
      try (JarOutputStream j = new JarOutputStream(new FileOutputStream(new File(dir, "lib/Nouveau/alliance_boot.jar"))))
      {
         for (String n : new String[] {"util/AllianceBoot", "service/language/AllianceClassLoader", "service/language/ResourceProfile"})
         {
            j.putNextEntry(new ZipEntry("com/valranix/alliance/" + n + ".class"));
            j.write(Files.readAllBytes(new File(classes, "com/valranix/alliance/" + n + ".class").toPath()));
         }
      }
      jvm.add("-Dcom.valranix.alliance.boot=" + classes);
      jvm.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
      jvm.add("-Djava.awt.headless=true");
      jvm.add("-Dcom.valranix.alliance.rootdir=" + dir);
      jvm.add("-Djava.security.policy=" + new File(dir, "etc/policy.all"));
      InetAddress local = InetAddress.getLocalHost();
      host = local.getHostAddress();
      if (local.isLoopbackAddress())
      {
         InetAddress other = null;
         for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(n.getInetAddresses()))
               if (other == null && n.isUp() && !a.isLoopbackAddress() && a instanceof Inet4Address) other = a;
         Assume.assumeTrue("no address but loopback on this machine", other != null);
         File hosts = new File(dir, "hosts");
         Files.write(hosts.toPath(), Arrays.asList(other.getHostAddress() + " " + local.getHostName(), "127.0.0.1 localhost"));
         jvm.add("-Djdk.net.hosts.file=" + hosts);
         host = other.getHostAddress();
      }
   }

   public File dir()
   {
      return dir;
   }

   /** The Jini port for the servers of this root (give it as -jiniPort to the server and the administrator). */
   public int jiniPort()
   {
      return jiniPort;
   }

   /** The address the servers of this root listen on: the children's address for the host name. */
   public String host()
   {
      return host;
   }

   /** What the last program run by run() printed. */
   public String output()
   {
      return output;
   }

   public static int freePort() throws IOException
   {
      try (ServerSocket s = new ServerSocket(0))
      {
         return s.getLocalPort();
      }
   }

   /** Starts a child JVM running mainClass with args; its output goes to log. */
   public Process start(File log, String mainClass, String... args) throws IOException
   {
      List<String> cmd = new ArrayList<>();
      cmd.add(System.getProperty("java.home") + "/bin/java");
      cmd.addAll(jvm);
      cmd.add("-cp");
      cmd.add(System.getProperty("java.class.path"));
      cmd.add(mainClass);
      cmd.addAll(Arrays.asList(args));
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
      processes.add(p);
      return p;
   }

   /** Runs mainClass with args to its end (at most 3 minutes); returns its exit code, its output in output(). */
   public int run(String mainClass, String... args) throws Exception
   {
      File log = File.createTempFile("run", ".txt", dir);
      Process p = start(log, mainClass, args);
      if (!p.waitFor(3, TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
      output = new String(Files.readAllBytes(log.toPath()));
      return p.exitValue();
   }

   /**
    * Starts the workspace server on port (Jini port jiniPort()) with args and waits until
    * http://host():port/server.lck answers; fails with the server's log if it ends before.
    */
   public Process startServer(int port, String... args) throws Exception
   {
      File log = new File(dir, "server-" + port + ".txt");
      List<String> a = new ArrayList<>(Arrays.asList("-port", "" + port, "-jiniPort", "" + jiniPort));
      a.addAll(Arrays.asList(args));
      a.add(0, "com.valranix.alliance.service.workspace.WorkspaceServerImpl");
      Process p = start(log, "com.valranix.alliance.util.AllianceBoot", a.toArray(new String[0]));
      long end = System.currentTimeMillis() + 120000;
      while (p.isAlive() && System.currentTimeMillis() < end)
      {
         try
         {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/server.lck").openConnection();
            if (c.getResponseCode() == 200) return p;
         }
         catch (IOException notYet)
         {
         }
         Thread.sleep(500);
      }
      throw new AssertionError("server did not start:\n" + new String(Files.readAllBytes(log.toPath())));
   }

   /** Starts the workspace server on port, as startServer does, and creates its workspace "w" from the FlowSpace Notebook template. */
   public Workspace startServerWithWorkspace(int port) throws Exception
   {
      startServer(port);
      return WorkspaceServerManager.getWorkspaceServerByHost(host, port)
            .createWorkspace("w", "FlowSpace", "FlowSpace Notebook", false, null, new HashMap<String, Object>());
   }

   /** Ends every child JVM still running (their shutdown hooks run). */
   public void stop() throws InterruptedException
   {
      for (Process p : processes)
      {
         p.destroy();
         if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
      }
      processes.clear();
   }

   @Override
   public void close() throws Exception
   {
      stop();
      try (Stream<Path> s = Files.walk(dir.toPath()))
      {
         s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
   }

   private static void copy(File from, File to) throws IOException
   {
      to.getParentFile().mkdirs();
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }
}
