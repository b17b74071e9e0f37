package com.valranix.alliance.service.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.StringComparator;

public class AllianceClassServerTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** Sets the running workspace server, which the class server hands out. */
   static class Running extends WorkspaceServerImpl
   {
      Running() throws Exception { }
      static void set(WorkspaceServerImpl server) { workspaceServer = server; }
   }

   AllianceClassServer classServer;
   String base;

   @Before
   public void start() throws Exception
   {
      File root = tmp.getRoot();
      new File(root, "etc").mkdir();
      Files.write(new File(root, "etc/config.ini").toPath(), new byte[0]);
      System.setProperty("com.valranix.alliance.rootdir", root.getPath());
      // The root is cached once found; an earlier test in this JVM may have found another.
      System.clearProperty("com.valranix.alliance.rootpath");
      java.lang.reflect.Field cached = com.valranix.alliance.util.AllianceUtility.class.getDeclaredField("allianceRootPath");
      cached.setAccessible(true);
      cached.set(null, null);
      System.setProperty("java.rmi.server.hostname", "localhost");
      ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
      classServer = new AllianceClassServer(socket, false, false);
      classServer.start();
      base = "http://localhost:" + socket.getLocalPort();
   }

   @After
   public void stop()
   {
      classServer.terminate();
      System.clearProperty("com.valranix.alliance.rootdir");
   }

   static byte[] get(String url, int expectedStatus) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      assertEquals(url, expectedStatus, c.getResponseCode());
      try (InputStream in = expectedStatus < 400 ? c.getInputStream() : c.getErrorStream()) {
         return in.readAllBytes();
      }
   }

   @Test
   public void servesFilesUnderTheRoot() throws Exception
   {
      new File(tmp.getRoot(), "doc").mkdir();
      Files.write(new File(tmp.getRoot(), "doc/hello.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

      assertEquals("hello", new String(get(base + "/doc/hello.txt", 200), StandardCharsets.UTF_8));
      assertTrue(new String(get(base + "/doc/", 200), StandardCharsets.UTF_8).contains("hello.txt"));
      get(base + "/doc/missing.txt", 404);
      get(base + "/../etc/config.ini", 404);
   }

   @Test
   public void servesClassBytesOfTheServerCodebase() throws Exception
   {
      String resource = StringComparator.class.getName().replace('.', '/') + ".class";
      byte[] expected;
      try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
         expected = in.readAllBytes();
      }
      assertArrayEquals(expected, get(base + "/server/classes/" + resource, 200));
   }

   @Test
   public void servesTheWorkspaceServerStubAtTheRMIBootstrapURL() throws Exception
   {
      get(base + "/server/interface/RMI", 503);
      WorkspaceServerImpl server = new Running();
      Running.set(server);
      try {
         byte[] bytes = get(base + "/server/interface/RMI?javaSpecificationVersion=17", 200);
         MarshalledObject<?> mobj = (MarshalledObject<?>) new ObjectInputStream(
               new java.io.ByteArrayInputStream(bytes)).readObject();
         WorkspaceServer stub = (WorkspaceServer) mobj.get();
         assertEquals(server.getWorkspaceServerName(), stub.getWorkspaceServerName());
      } finally {
         Running.set(null);
         UnicastRemoteObject.unexportObject(server, true);
      }
   }
}
