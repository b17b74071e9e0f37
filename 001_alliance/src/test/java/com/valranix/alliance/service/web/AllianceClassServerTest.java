/*
 * Starts an AllianceClassServer on a free loopback port over a temporary install root and drives
 * it through HttpURLConnection. The tests cover plain files and directory listings under the root,
 * class bytes under /server/classes/, the workspace server stub at /server/interface/RMI, and
 * documents PUT into a workspace repository. Running reaches the static and protected state of
 * WorkspaceServerImpl, so a test can install a server and register workspaces. That static
 * outlives the test, so each test clears it in finally.
 */
package com.valranix.alliance.service.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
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
import java.security.Principal;
import java.util.Collections;
import java.util.Random;

import net.jini.core.lookup.ServiceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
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
      /**
       * Writes the inherited static workspaceServer; null leaves the class server with no server
       * to hand out, which is what the 503 check relies on.
       */
      static void set(WorkspaceServerImpl server) { workspaceServer = server; }
      /**
       * Puts the workspace into the inherited name map under its own name, so the /workspaces/w/
       * requests below can find it.
       */
      void add(WorkspaceImpl workspace) { workspaceNames.put(workspace.getWorkspaceName(), workspace); }
   }

   AllianceClassServer classServer;
   String base;

   @Before
   public void start() throws Exception
   {
      File root = tmp.getRoot();
      new File(root, "etc").mkdir();
      // servesFilesUnderTheRoot expects a 404 when this existing file is asked for through a '..'
      // segment, so that refusal comes from the path and not from a missing file.
      Files.write(new File(root, "etc/config.ini").toPath(), new byte[0]);
      System.setProperty("com.valranix.alliance.rootdir", root.getPath());
      // The root is cached once found; an earlier test in this JVM may have found another.
      System.clearProperty("com.valranix.alliance.rootpath");
      // Clears the private static allianceRootPath by reflection, so the root is looked up again
      // from the rootdir property just set.
      java.lang.reflect.Field cached = com.valranix.alliance.util.AllianceUtility.class.getDeclaredField("allianceRootPath");
      cached.setAccessible(true);
      cached.set(null, null);
      // RMI stubs exported from now on name localhost as their host, matching the loopback socket
      // and the base URL.
      System.setProperty("java.rmi.server.hostname", "localhost");
      // Port 0 lets the system pick a free port; a backlog of 0 selects the default queue length.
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
      // getInputStream throws for a status of 400 or more, so error bodies are read from
      // getErrorStream.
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
      // The served bytes must equal exactly what the test's own class loader finds for that
      // resource path.
      assertArrayEquals(expected, get(base + "/server/classes/" + resource, 200));
   }

   @Test
   public void servesTheWorkspaceServerStubAtTheRMIBootstrapURL() throws Exception
   {
      get(base + "/server/interface/RMI", 503);
      // Once a server is installed, the bootstrap URL, here with a javaSpecificationVersion query,
      // answers with a serialized MarshalledObject holding the stub.
      WorkspaceServerImpl server = new Running();
      Running.set(server);
      try {
         byte[] bytes = get(base + "/server/interface/RMI?javaSpecificationVersion=17", 200);
         MarshalledObject<?> mobj = (MarshalledObject<?>) new ObjectInputStream(
               new java.io.ByteArrayInputStream(bytes)).readObject();
         WorkspaceServer stub = (WorkspaceServer) mobj.get();
         // Calling the stub is a remote call back to the exported server, so equal names show the
         // stub really reaches it.
         assertEquals(server.getWorkspaceServerName(), stub.getWorkspaceServerName());
      } finally {
         // Resetting the static and force-unexporting the server keep it out of later tests even
         // if calls are still pending.
         Running.set(null);
         UnicastRemoteObject.unexportObject(server, true);
      }
   }

   /** A PUT of the body, under the given session if there is one; returns the status. */
   static int put(String url, byte[] body, String... sessionID) throws Exception
   {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      // The method is set before getOutputStream, which would otherwise turn the request into a
      // POST.
      c.setRequestMethod("PUT");
      if (sessionID.length > 0)
         c.setRequestProperty("SessionID", sessionID[0]);
      c.setDoOutput(true);
      c.getOutputStream().write(body);
      return c.getResponseCode();
   }

   /**
    * Documents PUT into a workspace's repository as RemoteFileObjectImpl sends them, whole and (over
    * 8 MiB) in segments, come back whole from GET; PUT again replaces one; PUT outside a repository,
    * to a workspace that does not exist, or leaving the repository is refused.
    */
   @Test
   public void storesDocumentsPutIntoAWorkspaceRepository() throws Exception
   {
      new File(tmp.getRoot(), "workspaces/w").mkdirs();
      Running server = new Running();
      Running.set(server);
      WorkspaceImpl w = new WorkspaceImpl("w", null, false, null);
      server.add(w);
      try {
         String repository = base + "/workspaces/w/repository/";
         byte[] page = "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8);
         // 8 MiB plus 5000 bytes, 8,393,608 in all, so putContents sends it in segments; the fixed
         // seed makes the content the same on every run.
         byte[] large = new byte[8 * 1024 * 1024 + 5000];
         new Random(27).nextBytes(large);
         assertTrue(new RemoteFileObjectImpl(new ByteArrayInputStream(page), "text/html", page.length).putContents(new URL(repository + "page.html")));
         assertTrue(new RemoteFileObjectImpl(new ByteArrayInputStream(large), "application/octet-stream").putContents(new URL(repository + "large.bin")));
         assertArrayEquals(page, get(repository + "page.html", 200));
         assertArrayEquals(large, get(repository + "large.bin", 200));
         byte[] edited = "edited".getBytes(StandardCharsets.UTF_8);
         assertEquals(200, put(repository + "page.html", edited));
         assertArrayEquals(edited, get(repository + "page.html", 200));
         // Refusals: a PUT outside any repository gets 405, one to an unknown workspace 404, and
         // one whose name decodes to ../page.html 404.
         assertEquals(405, put(base + "/doc/page.html", page));
         assertEquals(404, put(base + "/workspaces/none/repository/page.html", page));
         assertEquals(404, put(repository + "..%2Fpage.html", page));
         // Only page.html and large.bin exist: the replacing PUT made no new file and the refused
         // ones wrote nothing there.
         assertEquals(2, new File(tmp.getRoot(), "workspaces/w/repository").list().length);
         // a document with an access list takes a PUT from its owner's session alone
         ServiceID session = WorkspaceServerManager.newServiceID();
         UserID bob = new UserID("bob@local");
         // Logs the user in under a fresh session ID, then gives that user the entry owner +Read
         // +Write on page.html.
         w.getSecurityManager().login(session, bob, null);
         w.getSecurityManager().setAllAuthorizations("page.html", session, Collections.<Principal, String>singletonMap(bob, "owner +Read +Write"));
         // With an access list on the document, a PUT without a SessionID header gets 403, while
         // the owner's session is accepted.
         assertEquals(403, put(repository + "page.html", page));
         assertEquals(200, put(repository + "page.html", page, session.toString()));
      } finally {
         Running.set(null);
         UnicastRemoteObject.unexportObject(w, true);
         UnicastRemoteObject.unexportObject(server, true);
      }
   }
}
