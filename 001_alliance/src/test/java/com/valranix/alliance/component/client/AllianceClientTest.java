/*
 * Runs the generic client in a child JVM against a server started in a temporary install root, and
 * skips the test when no client starts because there is no display. The test sends "call ...
 * create ws" to that JVM, which runs the static create step there to build workspace "ws" from the
 * "Example Alliance Notebook" template. Back in the test's JVM, the server's workspace, its
 * startup.config and the client's reported page are then checked.
 */
package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.Test;

import com.valranix.alliance.component.organizer.TabbedNotebook;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

/** The generic client (AllianceClient's own main, in a child JVM with a display) against a server from a temporary install root. */
public class AllianceClientTest
{
   /** Its Open/Create dialog creates a workspace from the client's template; the window shows it with no exception, the server holds it. */
   @Test
   public void createsWorkspaceFromItsTemplateInTheDialog() throws Exception
   {
      // The try block closes the root even when an assertion fails or the assumption skips the
      // test.
      try (TemporaryRoot r = new TemporaryRoot())
      {
         int port = TemporaryRoot.freePort();
         r.startServer(port);
         ClientRun client = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + TemporaryRoot.freePort(), AllianceClient.class.getName(),
               "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
         // A null client makes this a skipped test rather than a failure.
         Assume.assumeTrue("no display", client != null);
         assertEquals("created", client.ask("call " + AllianceClientTest.class.getName() + " create ws"));
         String shown = client.ask("workspace ws");
         Workspace w = WorkspaceServerManager.getWorkspaceServerByHost(r.host(), port).getWorkspaceByName("ws");
         WorkspaceServerManager.setWorkspaceByID(w);
         assertTrue(w.getRootReferenceOID().getResolvedObject() instanceof TabbedNotebook);
         assertTrue(new String(Files.readAllBytes(Paths.get(r.dir().getPath(), "workspaces", "ws", "etc", "startup.config"))).contains("Example Alliance Notebook"));
         assertTrue(shown, shown.startsWith("TabbedNotebookPanel tabs="));
         String output = client.output();
         assertFalse(output, output.contains("Exception in thread")); // the page opened whole (the client has no main toolbar)
      }
   }

   /** NAME: the dialog's template tab, the template of the first server, NAME, Create Workspace; waits for its window. */
   public static String create(String name) throws Exception
   {
      JDialog d = ClientRun.dialog("Open or Create Workspace");
      JTabbedPane tabs = (JTabbedPane) ClientRun.find(d, c -> c instanceof JTabbedPane);
      ClientRun.edt(() -> {
         // The template tab is taken to be the last tab of the dialog.
         tabs.setSelectedIndex(tabs.getTabCount() - 1);
         return null;
      });
      // Only a tree that is showing is accepted, so a tree in another tab of the dialog is passed
      // over.
      JTree tree = (JTree) ClientRun.waitFor(() -> ClientRun.find(d, c -> c instanceof JTree && c.isShowing()));
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (int i = 0; i < tree.getRowCount(); i++)
         {
            // Expanding each row as it is scanned adds its children as later rows, and getRowCount
            // is read again on each pass, so one scan reaches depth 3 (root, server, template).
            tree.expandRow(i);
            TreePath p = tree.getPathForRow(i);
            if (p.getPathCount() == 3 && "Example Alliance Notebook".equals(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject()))
            {
               tree.setSelectionPath(p);
               return p;
            }
         }
         // Null is returned until the template node appears, so the whole scan runs again.
         return null;
      }));
      // The name field must be showing and enabled.
      JTextField t = (JTextField) ClientRun.waitFor(() -> ClientRun.find(d, c -> c instanceof JTextField && c.isShowing() && c.isEnabled()));
      ClientRun.edt(() -> {
         t.setText(name);
         return null;
      });
      ClientRun.click(d, "Create Workspace");
      // For name ws this waits for a frame whose title contains " - ws on ".
      ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JFrame && ((JFrame) x).getTitle().contains(" - " + name + " on ")));
      return "created";
   }
}
