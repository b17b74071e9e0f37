/*
 * Runs AllianceAdministrator operations against a fresh temporary install root per test and checks
 * their exit values, messages and effects on disk. admin adds the leading -admin and the Jini port
 * to every command; ok requires exit value 0, while refused requires 255 and a message. item lays
 * out a workspace or template with known plaintext, so assertEncrypted can tell encryption from
 * the bytes and confirm it with SecurityUtilities.hasDocumentKey. server runs the workspace server
 * through AllianceBoot to see whether it starts under a password.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.service.security.SecurityUtilities;
import com.valranix.alliance.service.workspace.WorkspaceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The administrator command (alliance -admin ...), each operation run in its own JVM on a temporary install root. */
public class AllianceAdministratorTest
{
   static final String PW = "password1", PW2 = "password2", APP = WorkspaceServer.TEMPLATES_WORKSPACE_DIRECTORY_NAME + "/TestApp";
   /**
    * Known plaintexts of the repository document and the workspace file; once encrypted, the files
    * must differ from them.
    */
   static final byte[] DOC = "a document of the repository".getBytes(), WS = "the stored workspace".getBytes();

   TemporaryRoot r;
   String root;

   @Before
   public void root() throws Exception
   {
      r = new TemporaryRoot();
      root = r.dir().getPath();
   }

   @After
   public void clean() throws Exception
   {
      r.close();
   }

   int admin(String... args) throws Exception
   {
      List<String> a = new ArrayList<>(Arrays.asList("-admin"));
      a.addAll(Arrays.asList(args));
      // Commands get the same Jini port as the servers that server and startServer start on this
      // root.
      a.addAll(Arrays.asList("-jiniPort", "" + r.jiniPort()));
      return r.run("com.valranix.alliance.util.AllianceAdministrator", a.toArray(new String[0]));
   }

   void ok(String... args) throws Exception
   {
      int code = admin(args);
      assertEquals(r.output(), 0, code);
   }

   void refused(String message, String... args) throws Exception
   {
      // A refused operation ends with exit value 255, and its output must name the reason.
      assertEquals(255, admin(args));
      assertTrue(r.output(), r.output().contains(message));
   }

   /** A stored workspace or template: its workspace file and one document in its repository. */
   File item(String typeDirectory, String name) throws Exception
   {
      File d = new File(root, typeDirectory + "/" + name);
      new File(d, "repository").mkdirs();
      Files.write(new File(d, "workspace.ser").toPath(), WS);
      Files.write(new File(d, "repository/doc.txt").toPath(), DOC);
      return d;
   }

   void assertEncrypted(boolean encrypted, File d) throws Exception
   {
      byte[] doc = Files.readAllBytes(new File(d, "repository/doc.txt").toPath());
      byte[] ws = Files.readAllBytes(new File(d, "workspace.ser").toPath());
      // Encrypted means the bytes differ from the plaintext, so each comparison must be false
      // exactly when encrypted is true.
      assertEquals(d.getName(), !encrypted, Arrays.equals(DOC, doc));
      assertEquals(d.getName(), !encrypted, Arrays.equals(WS, ws));
      // The type directory is the parent's path after the root and its separator: for root /tmp/a
      // and d /tmp/a/workspaces/w it is workspaces, and for a template it is APP.
      assertEquals(d.getName(), encrypted, SecurityUtilities.hasDocumentKey(d.getParent().substring(root.length() + 1), d.getName(), root));
   }

   /** Workspace w, encrypted under the server password PW. */
   File encrypted() throws Exception
   {
      // The server password is set directly, and the encrypt command is then given the same one.
      assertTrue(SecurityUtilities.setServerPassword(root, PW));
      File w = item("workspaces", "w");
      ok("encrypt", "-workspace", "w", "-password", PW);
      assertEncrypted(true, w);
      return w;
   }

   int server(String... args) throws Exception
   {
      // Each call gets a free HTTP port and the Jini port; extra arguments such as -password
      // follow them.
      List<String> a = new ArrayList<>(Arrays.asList("com.valranix.alliance.service.workspace.WorkspaceServerImpl",
            "-port", "" + TemporaryRoot.freePort(), "-jiniPort", "" + r.jiniPort()));
      a.addAll(Arrays.asList(args));
      return r.run("com.valranix.alliance.util.AllianceBoot", a.toArray(new String[0]));
   }

   @Test
   public void setPasswordMakesTheServerRequireIt() throws Exception
   {
      ok("setPassword", "-newPassword", PW, "-verifyPassword", PW);
      assertTrue(SecurityUtilities.isServerPassword(root, PW));
      // Once a password is set, a server started without it, or with the wrong one, exits with 255
      // and says why; with PW it starts.
      assertEquals(255, server());
      assertTrue(r.output(), r.output().contains("requires a password"));
      assertEquals(255, server("-password", PW2));
      assertTrue(r.output(), r.output().contains("incorrect server password"));
      r.startServer(TemporaryRoot.freePort(), "-password", PW);
   }

   @Test
   public void changePasswordRewrapsTheDocumentKeys() throws Exception
   {
      File w = encrypted();
      ok("changePassword", "-oldPassword", PW, "-newPassword", PW2, "-verifyPassword", PW2);
      assertTrue(SecurityUtilities.isServerPassword(root, PW2));
      assertFalse(SecurityUtilities.isServerPassword(root, PW));
      // Decrypting with the new password works only if changePassword rewrapped the document key
      // under it.
      ok("decrypt", "-workspace", "w", "-password", PW2);
      assertEncrypted(false, w);
   }

   @Test
   public void removePasswordLeavesTheDocumentKeysOpen() throws Exception
   {
      encrypted();
      ok("removePassword", "-password", PW);
      assertFalse(SecurityUtilities.hasServerPassword(root));
      // After removePassword the workspace's document key is stored open rather than protected.
      assertTrue(SecurityUtilities.hasOpenDocumentKey("workspaces", "w", root));
   }

   @Test
   public void removePasswordWithAWrongPasswordKeepsTheDocumentKey() throws Exception
   {
      File w = encrypted();
      // The exit value is not checked. PW is then set again, and decrypting with it still works,
      // so the key stayed protected by PW.
      admin("removePassword", "-password", PW2);
      assertTrue(SecurityUtilities.setServerPassword(root, PW));
      ok("decrypt", "-workspace", "w", "-password", PW);
      assertEncrypted(false, w);
   }

   @Test
   public void stopServerByNameOrByHostAndPort() throws Exception
   {
      Process p = r.startServer(TemporaryRoot.freePort(), "-serverName", "adm");
      ok("stopServer", "-serverName", "adm");
      // Waits up to 60 seconds for the stopped server to exit; it must exit with 0 and leave no
      // server.lck in the root.
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
      assertFalse(new File(root, "server.lck").exists());
      int port = TemporaryRoot.freePort();
      p = r.startServer(port);
      // The second server is stopped by host and port instead of by name.
      ok("stopServer", "-host", r.host(), "-port", "" + port);
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
   }

   @Test
   public void createWorkspaceOnlyOneUnderThePersonalEdition() throws Exception
   {
      // the Personal server is in no Jini group but its own, so it is selected by host and port;
      // no -application: its names are aliases of client classes in config.ini, the default is FlowSpace
      int port = TemporaryRoot.freePort();
      r.startServer(port);
      String h = r.host(), p = "" + port;
      ok("createWorkspace", "-workspace", "w1", "-template", "FlowSpace Notebook", "-host", h, "-port", p);
      assertTrue(new File(root, "workspaces/w1/etc/startup.config").exists());
      // The first workspace is created with its startup.config; a second one on the same server is
      // refused for capacity.
      refused("licensed server capacity reached", "createWorkspace", "-workspace", "w2", "-template", "FlowSpace Notebook", "-host", h, "-port", p);
   }

   @Test
   public void exportOpensTheDocumentKey() throws Exception
   {
      File w = encrypted();
      ok("export", "-workspace", "w", "-password", PW);
      assertTrue(SecurityUtilities.hasOpenDocumentKey("workspaces", "w", root));
      // After export the key is open, so decrypt succeeds whatever password is given.
      ok("decrypt", "-workspace", "w", "-password", "any other password");
      assertEncrypted(false, w);
   }

   @Test
   public void importProtectsTheOpenKeyWithThePassword() throws Exception
   {
      File w = encrypted();
      // With the key exported under PW, import under PW2 must protect the open key again, and
      // decrypt then works with PW2 although the server password is still PW.
      assertTrue(SecurityUtilities.exportWorkspace("workspaces", "w", root, PW));
      ok("import", "-workspace", "w", "-password", PW2);
      assertFalse(SecurityUtilities.hasOpenDocumentKey("workspaces", "w", root));
      ok("decrypt", "-workspace", "w", "-password", PW2);
      assertEncrypted(false, w);
   }

   @Test
   public void encryptAndDecryptOneWorkspaceOneTemplateOrAll() throws Exception
   {
      assertTrue(SecurityUtilities.setServerPassword(root, PW));
      File w = item("workspaces", "w"), t = item(APP, "T");
      ok("encrypt", "-workspace", "w", "-password", PW);
      ok("encrypt", "-template", "T", "-application", "TestApp", "-password", PW);
      assertEncrypted(true, w);
      assertEncrypted(true, t);
      // Without -workspace or -template, decrypt and encrypt act on every workspace and template,
      // as the pair of checks after each shows.
      ok("decrypt", "-password", PW);
      assertEncrypted(false, w);
      assertEncrypted(false, t);
      ok("encrypt", "-password", PW);
      assertEncrypted(true, w);
      assertEncrypted(true, t);
      ok("decrypt", "-workspace", "w", "-password", PW);
      ok("decrypt", "-template", "T", "-application", "TestApp", "-password", PW);
      assertEncrypted(false, w);
      assertEncrypted(false, t);
   }

   @Test
   public void refusals() throws Exception
   {
      refused("at least 8 characters", "setPassword", "-newPassword", "short", "-verifyPassword", "short");
      refused("does not match", "setPassword", "-newPassword", PW, "-verifyPassword", PW2);
      r.startServer(TemporaryRoot.freePort());
      // the server joins its lookup service only after its HTTP port answers
      ServiceTemplate server = new ServiceTemplate(null, new Class[] {WorkspaceServer.class}, null);
      // Polls the lookup service up to 120 times, 500 ms apart, until a WorkspaceServer is
      // registered; each getRegistrar call waits at most 30 seconds.
      for (int i = 0; i < 120 && new LookupLocator("jini://localhost:" + r.jiniPort()).getRegistrar(30000).lookup(server, 0).totalMatches == 0; i++)
         Thread.sleep(500);
      // While a server runs, setPassword is refused and no password gets stored.
      refused("still running", "setPassword", "-newPassword", PW, "-verifyPassword", PW);
      assertFalse(SecurityUtilities.hasServerPassword(root));
   }
}
