package com.valranix.alliance.util;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.Test;

import com.valranix.alliance.service.license.License;

/**
 * AllianceWebStartBoot in child JVMs. Outside Web Start it refuses. Under a Web Start host (a
 * ServiceManager answering a BasicService with the codebase given as property "codebase", put before
 * the stand-in) a Personal Edition client from another host is refused, and one from this host gets the
 * client arguments and clientJVM properties of etc/config.ini, then its own arguments, then -log.
 */
public class AllianceWebStartBootTest
{
   /** The class started: Personal Edition (a licence without fields), prints its arguments. */
   public static class Target
   {
      public static License getLicense()
      {
         return new License("test");
      }

      public static void main(String[] args)
      {
         System.out.println("args=" + Arrays.toString(args) + " web.test=" + System.getProperty("web.test"));
      }
   }

   @Test
   public void refusesOutsideWebStart() throws Exception
   {
      String out = run(null, null, Target.class.getName());
      assertTrue(out, out.startsWith("1:Use WebStart to start this client."));
   }

   @Test
   public void startsOnlyFromThisHostAndPassesConfiguredArguments() throws Exception
   {
      Path root = Files.createTempDirectory("webstart");
      Files.createDirectories(root.resolve("etc"));
      Files.write(root.resolve("etc/policy.all"), Arrays.asList("grant { permission java.security.AllPermission; };"));
      Files.write(root.resolve("etc/config.ini"), Arrays.asList("# test", "client -workspace \"My Work Space\"", "client -display :9",
            "launcher -jiniPort 4999", "launcher -javahome /x", "clientJVM -Dweb.test=yes"));
      Path host = compileWebStartHost(root);

      String out = run(host, "http://elsewhere.invalid/alliance/webstart/", Target.class.getName(), root.toString());
      assertTrue(out, out.startsWith("1:Remote start only available for department edition."));

      out = run(host, "http://" + InetAddress.getLocalHost().getHostName() + ":8081/webstart/", Target.class.getName(), root.toString(), "-x");
      assertTrue(out, out.startsWith("0:args=[-workspace, My Work Space, -jiniPort, 4999, -x, -log] web.test=yes"));
   }

   /** Compiles a javax.jnlp.ServiceManager whose BasicService gives the codebase property; returns its folder. */
   private static Path compileWebStartHost(Path root) throws Exception
   {
      Path src = root.resolve("host/javax/jnlp/ServiceManager.java");
      Files.createDirectories(src.getParent());
      Files.write(src, Arrays.asList("package javax.jnlp;", "public final class ServiceManager {",
            " public static Object lookup(String name) throws Exception {",
            "  java.net.URL u = new java.net.URL(System.getProperty(\"codebase\"));", "  return (BasicService) () -> u; } }"));
      Path out = root.resolve("host/classes");
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d",
            out.toString(), src.toString()));
      return out;
   }

   /** Runs AllianceWebStartBoot (under Web Start when host is given) with the root in args[1]; returns "exit code:output". */
   private static String run(Path host, String codebase, String... args) throws Exception
   {
      List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true"));
      cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
      String cp = System.getProperty("java.class.path");
      if (host != null)
      {
         cmd.addAll(Arrays.asList("-Djavawebstart.version=1.6", "-Dcodebase=" + codebase, "-Dcom.valranix.alliance.rootdir=" + args[1]));
         cp = host + File.pathSeparator + cp;
      }
      cmd.addAll(Arrays.asList("-cp", cp, AllianceWebStartBoot.class.getName(), args[0]));
      for (int i = 2; i < args.length; i++)
         cmd.add(args[i]);
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes()).replaceAll("(?m)^WARNING: .*\\R", "");
      assertTrue(p.waitFor(2, TimeUnit.MINUTES));
      return p.exitValue() + ":" + out;
   }
}
