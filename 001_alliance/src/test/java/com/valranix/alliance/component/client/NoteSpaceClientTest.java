package com.valranix.alliance.component.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.valranix.alliance.component.client.swing.DocumentReference;
import com.valranix.alliance.component.client.swing.PageSectionPanel;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.component.organizer.TabbedNotebook;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

import net.jini.core.lookup.ServiceID;

/**
 * The NoteSpace client (WorkspaceClient's main, in a child JVM with a display) against a server from a
 * temporary install root, Personal Edition: it creates a workspace from its template through the
 * command port and edits it; each result is checked on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoteSpaceClientTest
{
   static TemporaryRoot r;
   static ClientRun client;
   static WorkspaceServer server;
   static int port, webPort;

   @BeforeClass
   public static void start() throws Exception
   {
      r = new TemporaryRoot();
      port = TemporaryRoot.freePort();
      r.startServer(port);
      server = WorkspaceServerManager.getWorkspaceServerByHost(r.host(), port);
      webPort = TemporaryRoot.freePort();
      client = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + webPort, WorkspaceClient.class.getName(),
            "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
      Assume.assumeTrue("no display", client != null);
   }

   @AfterClass
   public static void stop() throws Exception
   {
      if (r != null) r.close();
   }

   static TabbedNotebook notebook() throws Exception
   {
      return (TabbedNotebook) server.getWorkspaceByName("notes").getRootReferenceOID().getResolvedObject();
   }

   @Test
   public void a_createsWorkspaceFromTemplateAndShowsIt() throws Exception
   {
      client.ask("cancel");
      assertEquals("NoteSpace: New Workspace \"notes\"", command("newworkspace?workspaceName=notes&typeName=NoteSpace%20Notebook&hostName=" + r.host() + "&port=" + port));
      client.ask("workspace notes");
      assertEquals("tabs=1 selected=0", call("tabs", "1")); // the first section, made by the client for the empty notebook
      String shown = client.ask("workspace notes");
      Workspace w = server.getWorkspaceByName("notes");
      WorkspaceServerManager.setWorkspaceByID(w);
      assertEquals(1, notebook().size());
      assertTrue(new String(Files.readAllBytes(Paths.get(r.dir().getPath(), "workspaces", "notes", "etc", "startup.config"))).contains("NoteSpace Notebook"));
      assertTrue(shown, shown.startsWith("TabbedNotebookPanel tabs=1 ") && shown.contains(" Drawing="));
   }

   @Test
   public void b_personalEditionDisablesItsMenuItems() throws Exception
   {
      String off = client.ask("disabled");
      assertTrue(off, off.startsWith("[New Workspace..., Open Workspace..., Save As Template..."));
   }

   /** Insert New Section from a tab's popup: the notebook on the server gets it, and the window selects and shows it with its page. */
   @Test
   public void c_insertsSection() throws Exception
   {
      assertEquals("inserted", call("insertSection", ""));
      assertEquals("tabs=2 selected=1", call("tabs", "2"));
      assertEquals(2, notebook().size());
   }

   /** Insert New Page from the page controls' popup: the shown (second) section gets a second page, shown in the window. */
   @Test
   public void d_insertsPage() throws Exception
   {
      assertEquals("pages=2 shown=1", call("insertPage", ""));
      assertEquals("[1, 2]", pages());
   }

   /** Workspace Info shows the workspace's description from the server; Edit, Save and View store a new one there. */
   @Test
   public void e_showsAndEditsWorkspaceInfo() throws Exception
   {
      String shown = call("info", "Notes of the test");
      assertTrue(shown, shown.startsWith("Info for notes: Workspace notes Workspace ID " + server.getWorkspaceByName("notes").getWorkspaceID() + " "));
      assertEquals("Notes of the test", server.getWorkspaceByName("notes").getWorkspaceDescription());
   }

   /** A second client opens the existing workspace from its Open/Create dialog and shows the notebook the server holds. */
   @Test
   public void f_secondClientOpensWorkspaceFromDialog() throws Exception
   {
      ClientRun second = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + TemporaryRoot.freePort(), WorkspaceClient.class.getName(),
            "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
      assertEquals("opened", second.ask("call " + NoteSpaceClientTest.class.getName() + " open notes"));
      String shown = second.ask("call " + NoteSpaceClientTest.class.getName() + " tabs 2");
      assertTrue(shown, shown.startsWith("tabs=2 selected="));
      assertEquals(2, notebook().size());
   }

   /**
    * Insert Special, Content Page... with an HTML file: the file goes into the workspace's repository (PUT to the
    * server's port), the new page shows the document's reference, and its repository URL gives the file back.
    */
   @Test
   public void g_insertsContentPage() throws Exception
   {
      File page = new File(r.dir(), "x/page.html");
      page.getParentFile().mkdirs();
      byte[] html = "<html><body><h1>A content page</h1></body></html>".getBytes();
      Files.write(page.toPath(), html);
      String shown = call("contentPage", page.toURI().toString());
      assertTrue(shown, shown.startsWith("2 http://" + r.host() + ":" + port + "/workspaces/notes/repository/page.html ") && shown.endsWith("A content page"));
      assertArrayEquals(html, Files.readAllBytes(Paths.get(r.dir().getPath(), "workspaces", "notes", "repository", "page.html")));
      try (InputStream in = new URL(shown.split(" ")[1]).openStream())
      {
         assertArrayEquals(html, in.readAllBytes());
      }
   }

   /** openworkspace with a workspace's name (local server): a window on it opens beside the first. */
   @Test
   public void w_openWorkspaceCommandOpensWindowOnIt() throws Exception
   {
      assertEquals("NoteSpace: Open Workspace \"notes\"", command("openworkspace?workspaceName=notes"));
      assertEquals("2", call("windows", " - notes on "));
   }

   /** newworkspace without a type: under the Personal Edition, with a workspace active, no dialog comes and the server makes none. */
   @Test
   public void x_newWorkspaceCommandRefusedAtPersonalLimit() throws Exception
   {
      assertEquals("NoteSpace: New Workspace", command("newworkspace"));
      assertEquals("0", call("windows", "Open or Create Workspace"));
      assertEquals("[notes]", server.getWorkspaceNames().toString());
   }

   /** Rename Workspace... gives the workspace a new name on the server; the window's title follows. */
   @Test
   public void y_renamesWorkspace() throws Exception
   {
      ServiceID id = server.getWorkspaceByName("notes").getWorkspaceID();
      assertEquals("renamed", call("rename", "renamed"));
      assertEquals(id, server.getWorkspaceByName("renamed").getWorkspaceID());
      assertFalse(server.isWorkspace("notes"));
   }

   /** The page counts of the notebook's sections on the server. */
   static String pages() throws Exception
   {
      List<Integer> n = new ArrayList<>();
      for (OID<?> k : notebook().valuesAsOIDs())
         n.add(((Organizer) k.getResolvedObject()).size());
      return n.toString();
   }

   static String call(String step, String arg) throws Exception
   {
      return client.ask("call " + NoteSpaceClientTest.class.getName() + " " + step + " " + arg);
   }

   // ---- steps, in the client's JVM ----

   static JTabbedPane tabs(int n) throws Exception
   {
      JFrame f = ClientRun.frame();
      return (JTabbedPane) ClientRun.waitFor(() -> ClientRun.edt(() -> ClientRun.find(f,
            c -> c instanceof JTabbedPane && c.isShowing() && ((JTabbedPane) c).getTabCount() == n)));
   }

   /** N: waits until the notebook shows N sections, the selected one with a page canvas on screen. */
   public static String tabs(String n) throws Exception
   {
      JTabbedPane t = tabs(Integer.parseInt(n));
      return "tabs=" + n + " selected=" + ClientRun.waitFor(() -> ClientRun.edt(() -> t.getSelectedComponent() != null
            && ClientRun.find(t.getSelectedComponent(), c -> c instanceof GFDrawingCanvas && c.isShowing()) != null ? t.getSelectedIndex() : null));
   }

   /** TEXT: the number of windows on screen whose title holds TEXT. */
   public static String windows(String text) throws Exception
   {
      return "" + ClientRun.edt(() -> Arrays.stream(Window.getWindows()).filter(x -> x.isShowing()
            && (x instanceof JFrame ? ((JFrame) x).getTitle() : x instanceof JDialog ? ((JDialog) x).getTitle() : "").contains(text)).count());
   }

   /** The first section tab's popup, then its item Insert New Section. */
   public static String insertSection(String a) throws Exception
   {
      JTabbedPane t = tabs(1);
      ClientRun.popup(t, ClientRun.edt(() -> t.getBoundsAt(0)), "Insert New Section");
      return "inserted";
   }

   /** The shown page section's popup (on its page button), then its item ITEM; the section. */
   static PageSectionPanel pagePopup(String item) throws Exception
   {
      JFrame f = ClientRun.frame();
      PageSectionPanel s = (PageSectionPanel) ClientRun.waitFor(() -> ClientRun.edt(() -> ClientRun.find(f, c -> c instanceof PageSectionPanel && c.isShowing())));
      Component b = ClientRun.find(s, c -> c instanceof JToggleButton);
      ClientRun.popup(b, new Rectangle(b.getSize()), item);
      return s;
   }

   /** The shown page section's popup (on its page button), then Insert New Page; waits for the new page on screen. */
   public static String insertPage(String a) throws Exception
   {
      PageSectionPanel s = pagePopup("Insert New Page");
      return (String) ClientRun.waitFor(() -> ClientRun.edt(() -> s.getPageCount() == 2 && s.getPageComponent() != null && s.getPageComponent().isShowing()
            && ClientRun.find(s.getPageComponent(), c -> c instanceof GFDrawingCanvas) != null ? "pages=2 shown=" + s.getPageIndex() : null));
   }

   /**
    * URL: the page popup's Insert Special, Content Page..., URL in its dialog, OK; then the next page (the new, third one)
    * by the page scroll bar's arrow; waits for it to show the document: its index, the reference's URL, the text shown.
    */
   public static String contentPage(String url) throws Exception
   {
      PageSectionPanel s = pagePopup("Content Page...");
      ClientRun.nameInDialog("Select File to Import", url);
      ClientRun.waitFor(() -> ClientRun.edt(() -> s.getPageCount() == 3 ? s : null));
      JScrollBar bar = (JScrollBar) ClientRun.find(s, c -> c instanceof JScrollBar);
      Robot robot = ClientRun.robot(bar, bar.getWidth() - 4, bar.getHeight() / 2);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      return (String) ClientRun.waitFor(() -> ClientRun.edt(() -> {
         Component p = s.getPageComponent();
         JEditorPane e = p instanceof DocumentReference && p.isShowing() ? (JEditorPane) ClientRun.find(p, c -> c instanceof JEditorPane) : null;
         String text = e == null ? "" : e.getDocument().getText(0, e.getDocument().getLength()).trim();
         return text.isEmpty() ? null : s.getPageIndex() + " " + ((DocumentReference) p).getUrl() + " " + text;
      }));
   }

   /** File menu item TEXT, clicked. */
   static void menu(String text) throws Exception
   {
      JMenuItem m = (JMenuItem) ClientRun.find(ClientRun.frame().getJMenuBar(), c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()));
      SwingUtilities.invokeLater(m::doClick);
   }

   /** TEXT: Workspace Info..., its page, then Edit, TEXT as the description, Save and View, Close. */
   public static String info(String a) throws Exception
   {
      menu("Workspace Info...");
      JDialog d = ClientRun.dialog("Info for ");
      String shown = (String) ClientRun.waitFor(() -> ClientRun.edt(() -> {
         Document page = ((JEditorPane) ClientRun.find(d, c -> c instanceof JEditorPane)).getDocument();
         return page.getLength() == 0 ? null : d.getTitle() + ": " + page.getText(0, page.getLength()).trim().replaceAll("\\s+", " ");
      }));
      ClientRun.click(d, "Edit");
      JTextArea t = (JTextArea) ClientRun.waitFor(() -> ClientRun.find(d, c -> c instanceof JTextArea && c.isShowing()));
      ClientRun.edt(() -> {
         t.setText(a);
         return null;
      });
      ClientRun.click(d, "Save and View");
      ClientRun.click(d, "Close");
      ClientRun.waitFor(() -> d.isShowing() ? null : d);
      return shown;
   }

   /** NAME: in the Open/Create dialog, the workspace NAME of the first server, then Open Workspace; waits for its window. */
   public static String open(String name) throws Exception
   {
      JDialog d = ClientRun.dialog("Open or Create Workspace");
      JTree tree = (JTree) ClientRun.find(d, c -> c instanceof JTree && c.isShowing());
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (int i = 0; i < tree.getRowCount(); i++)
         {
            tree.expandRow(i);
            TreePath p = tree.getPathForRow(i);
            if (p.getPathCount() == 3 && name.equals(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject()))
            {
               tree.setSelectionPath(p);
               return p;
            }
         }
         return null;
      }));
      ClientRun.click(d, "Open Workspace");
      ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JFrame && ((JFrame) x).getTitle().contains(" - " + name + " on ")));
      return "opened";
   }

   /** NAME: Rename Workspace..., NAME in its dialog, OK; waits for the window's title to name it. */
   public static String rename(String name) throws Exception
   {
      menu("Rename Workspace...");
      ClientRun.nameInDialog("Enter Workspace Name", name);
      ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JFrame && ((JFrame) x).getTitle().contains(" - " + name + " on ")));
      return name;
   }

   static String command(String cmd) throws Exception
   {
      try (Socket s = new Socket("localhost", webPort))
      {
         s.setSoTimeout(60000); // a command that waits on a modal dialog fails instead of hanging
         OutputStream out = s.getOutputStream();
         out.write(("GET /notespace/" + cmd + " HTTP/1.0\r\n\r\n").getBytes());
         out.flush();
         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
         while (!in.readLine().isEmpty()) ; // the status line and headers
         return in.readLine();
      }
   }

   @Test
   public void z_commandPortAnswersShowsAboutAndExits() throws Exception
   {
      assertEquals("NoteSpace", command(""));
      assertEquals("Unknown command \"nothing\"", command("nothing"));
      assertEquals("NoteSpace: About", command("about"));
      client.ask("close About");
      assertEquals("NoteSpace: Exit", command("exit"));
      assertTrue(client.process().waitFor(2, TimeUnit.MINUTES));
   }
}
