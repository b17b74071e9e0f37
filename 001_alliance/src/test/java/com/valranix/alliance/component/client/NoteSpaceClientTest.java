package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.valranix.alliance.component.object.RectangleGOModel;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.component.organizer.TabbedNotebook;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

/**
 * The NoteSpace client (WorkspaceClient's main, in a child JVM with a display) against a server from a
 * temporary install root, Personal Edition: it creates a workspace from its template through the
 * command port (J6) and edits it; each result is checked on the server.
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
      assertEquals("tabs=1", call("tabs", "1")); // the first section, made by the client for the empty notebook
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

   @Test
   public void c_insertsSection() throws Exception
   {
      assertEquals("inserted", call("insertSection", ""));
      assertEquals("tabs=2", call("tabs", "2"));
      assertEquals(2, notebook().size());
   }

   /** A rectangle placed from the Drawing palette on the shown page is stored on the server. */
   @Test
   public void d_placesRectangle() throws Exception
   {
      assertEquals("placed", call("place", "Rectangle|40|40|80|60"));
      assertNotNull(rectangle(notebook()));
   }

   /** The bounds of the first rectangle in the organizers under o (sections, pages), or null. */
   static GF2DRectangle rectangle(Organizer o) throws Exception
   {
      for (OID<?> k : o.valuesAsOIDs())
      {
         if (RectangleGOModel.class.getName().equals(k.getResolvedObjectClassName())) return k.getResolvedObjectOID().invokeObjectMethod("getRectangle", new Object[0]);
         Object x = k.getResolvedObject();
         GF2DRectangle f = x instanceof Organizer ? rectangle((Organizer) x) : null;
         if (f != null) return f;
      }
      return null;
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

   /** N: waits until the notebook shows N sections. */
   public static String tabs(String n) throws Exception
   {
      tabs(Integer.parseInt(n));
      return "tabs=" + n;
   }

   /** The first section tab's popup, then its item Insert New Section. */
   public static String insertSection(String a) throws Exception
   {
      JTabbedPane t = tabs(1);
      Rectangle tab = ClientRun.edt(() -> t.getBoundsAt(0));
      Point p = t.getLocationOnScreen();
      Robot robot = new Robot();
      robot.mouseMove(p.x + tab.x + tab.width / 2, p.y + tab.y + tab.height / 2);
      robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
      JMenuItem item = (JMenuItem) ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (Window x : Window.getWindows())
         {
            Component m = ClientRun.find(x, b -> b instanceof JMenuItem && b.isShowing() && "Insert New Section".equals(((JMenuItem) b).getText()));
            if (m != null) return m;
         }
         return null;
      }));
      ClientRun.edt(() -> {
         MenuSelectionManager.defaultManager().clearSelectedPath();
         item.doClick();
         return null;
      });
      return "inserted";
   }

   static Component canvas() throws Exception
   {
      return (Component) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(), c -> c instanceof GFDrawingCanvas && c.isShowing()));
   }

   /** TOOL|X|Y|DX|DY: a click on the page's canvas, the palette's tool TOOL selected as its viewer does, then a drag on the canvas. */
   public static String place(String a) throws Exception
   {
      String[] w = a.split("\\|", 2);
      drag("5|5|0|0");
      GFToolPalette palette = ((AllianceClient) ClientRun.frame().getRootPane()).palette;
      ClientRun.edt(() -> {
         for (Object c : palette.getCategories())
            for (Object t : ((GFToolCategory) c).getTools())
               if (w[0].equals(((GFTool) t).getDescription()))
               {
                  palette.setCategory((GFToolCategory) c);
                  palette.setTool((GFTool) t);
               }
         return null;
      });
      drag(w[1]);
      return "placed";
   }

   /** X|Y|DX|DY: a left button drag on the canvas from X,Y by DX,DY (a click if 0,0). */
   public static String drag(String a) throws Exception
   {
      String[] w = a.split("\\|");
      int x = Integer.parseInt(w[0]), y = Integer.parseInt(w[1]), dx = Integer.parseInt(w[2]), dy = Integer.parseInt(w[3]);
      Point p = canvas().getLocationOnScreen();
      Robot robot = new Robot();
      robot.setAutoDelay(60);
      robot.mouseMove(p.x + x, p.y + y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      for (int i = 1; i <= 10; i++)
         robot.mouseMove(p.x + x + dx * i / 10, p.y + y + dy * i / 10);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(1500);
      return "moved";
   }

   static String command(String cmd) throws Exception
   {
      try (Socket s = new Socket("localhost", webPort))
      {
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
