package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

/**
 * The FlowSpace client's window (WorkflowDeveloperClient's main in a child JVM with a display, through
 * ClientRun) on a FlowSpace workspace "w" of a server from a temporary install root, Personal Edition:
 * a workflow designed from the node palette, run from the page's control bar; results checked on the server.
 * The static String methods taking a String are the steps run in the client's JVM ("call").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowSpaceClientTest
{
   static TemporaryRoot r;
   static ClientRun client;
   static WorkflowManager wm;

   @BeforeClass
   public static void start() throws Exception
   {
      r = new TemporaryRoot();
      int port = TemporaryRoot.freePort();
      r.startServer(port);
      wm = WorkspaceServerManager.getWorkspaceServerByHost(r.host(), port)
            .createWorkspace("w", "FlowSpace", "FlowSpace Notebook", false, null, new HashMap<String, Object>()).getWorkflowManager();
      client = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + TemporaryRoot.freePort(), WorkflowDeveloperClient.class.getName(),
            "-workspace", InetAddress.getLocalHost().getHostName() + ":" + port + "/w", "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
      Assume.assumeTrue("no display", client != null);
   }

   @AfterClass
   public static void stop() throws Exception
   {
      if (r != null) r.close();
   }

   static String call(String step, String arg) throws Exception
   {
      return client.ask("call " + FlowSpaceClientTest.class.getName() + " " + step + " " + arg);
   }

   /** The workflow of the section's page (the template's only one). */
   static Workflow workflow() throws Exception
   {
      return wm.getWorkflowByName((String) wm.getWorkflowDefinitionInfoMaps().iterator().next().get("name"));
   }

   /** J25: Start, a workflow node and Finish placed from the palette and linked with SHIFT+ALT drags. */
   @Test
   public void a_designsWorkflowFromPalette() throws Exception
   {
      assertEquals("placed", call("place", "\"Start\" node|100|60"));
      call("place", "Workflow Node|100|200");
      call("place", "\"Finish\" node|100|340");
      assertEquals("linked", call("link", "100|60|100|200"));
      call("link", "100|200|100|340");
      List<String> labels = new ArrayList<>();
      for (Object n : workflow().getNodes())
         labels.add(((WorkflowNodeReference) n).getLabel());
      labels.sort(null);
      assertEquals("[Finish, Node, Start]", labels.toString());
      assertEquals(2, workflow().getLinks().size());
   }

   /** J28: the page's control bar runs a new instance of the page's workflow. */
   @Test
   public void b_controlBarRunsNewInstance() throws Exception
   {
      call("press", "RunNewWorkflowInstance");
      assertEquals(1, wm.getWorkflowInstanceInfoMaps(workflow().getOID()).size());
   }

   /** J31/J56: the page's Insert menu offers the XML page; the Java source page stays disabled under the Personal Edition. */
   @Test
   public void c_personalEditionDisablesSourcePage() throws Exception
   {
      assertEquals("XML page,Source code page(off),Notes page,Content page...,", call("insertMenu", ""));
   }

   /** J29: Workflow > Browse Workflows... lists the workflow and its instance; Delete removes the instance on the server. */
   @Test
   public void d_browserDeletesInstance() throws Exception
   {
      assertEquals("1 instance(s), 0 left", call("browseDelete", ""));
      assertEquals(0, wm.getWorkflowInstanceInfoMaps(workflow().getOID()).size());
   }

   // ---- steps, in the client's JVM ----

   static Component canvas() throws Exception
   {
      return (Component) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(), c -> c instanceof GFDrawingCanvas && c.isShowing()));
   }

   static Robot robot(Component c, int x, int y, int... keys) throws Exception
   {
      Point p = c.getLocationOnScreen();
      Robot robot = new Robot();
      robot.setAutoDelay(60);
      for (int k : keys)
         robot.keyPress(k);
      robot.mouseMove(p.x + x, p.y + y);
      return robot;
   }

   /** TOOL|X|Y: the palette button TOOL, then a click at X,Y on the canvas. */
   public static String place(String a) throws Exception
   {
      String[] w = a.split("\\|");
      ClientRun.click(ClientRun.frame(), w[0]);
      Thread.sleep(500);
      Robot robot = robot(canvas(), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(1500);
      return "placed";
   }

   /** X1|Y1|X2|Y2: a drag with SHIFT+ALT held from one node to another. */
   public static String link(String a) throws Exception
   {
      String[] w = a.split("\\|");
      int x = Integer.parseInt(w[0]), y = Integer.parseInt(w[1]), dx = Integer.parseInt(w[2]) - x, dy = Integer.parseInt(w[3]) - y;
      Component c = canvas();
      Robot robot = robot(c, x, y, KeyEvent.VK_SHIFT, KeyEvent.VK_ALT);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      Point p = c.getLocationOnScreen();
      for (int i = 1; i <= 10; i++)
         robot.mouseMove(p.x + x + dx * i / 10, p.y + y + dy * i / 10);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.keyRelease(KeyEvent.VK_ALT);
      robot.keyRelease(KeyEvent.VK_SHIFT);
      robot.waitForIdle();
      Thread.sleep(1500);
      return "linked";
   }

   /** The control bar's button of action command a. */
   public static String press(String a) throws Exception
   {
      AbstractButton b = (AbstractButton) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(),
            x -> x instanceof AbstractButton && x.isShowing() && a.equals(((AbstractButton) x).getActionCommand())));
      SwingUtilities.invokeAndWait(b::doClick);
      Thread.sleep(2000);
      return "pressed";
   }

   /** The items of the Insert menu of the workflow page's tab popup (right click on the page's tab). */
   public static String insertMenu(String a) throws Exception
   {
      JTabbedPane t = (JTabbedPane) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(),
            c -> c instanceof JTabbedPane && c.isShowing() && ((JTabbedPane) c).getTabCount() == 2));
      Rectangle tab = ClientRun.edt(() -> t.getBoundsAt(0));
      Robot robot = robot(t, tab.x + tab.width / 2, tab.y + tab.height / 2);
      robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
      JMenu insert = (JMenu) ClientRun.waitFor(() -> {
         for (Window x : Window.getWindows())
         {
            Component m = ClientRun.find(x, c -> c instanceof JPopupMenu && c.isShowing());
            if (m != null) return ClientRun.find(m, c -> c instanceof JMenu && "Insert".equals(((JMenu) c).getText()));
         }
         return null;
      });
      StringBuilder b = new StringBuilder();
      for (Component k : insert.getMenuComponents())
         b.append(((JMenuItem) k).getText()).append(k.isEnabled() ? "" : "(off)").append(",");
      robot.keyPress(KeyEvent.VK_ESCAPE);
      robot.keyRelease(KeyEvent.VK_ESCAPE);
      return b.toString();
   }
   /** The menu bar's item named BROWSE_WORKFLOWS; in its dialog the workflow, then its instance, selected and deleted (answering Yes). */
   public static String browseDelete(String a) throws Exception
   {
      List<JMenuItem> items = new ArrayList<>();
      ClientRun.edt(() -> {
         for (MenuElement m : ClientRun.frame().getJMenuBar().getSubElements())
            for (Component e : ((JMenu) m).getMenuComponents())
               if ("BROWSE_WORKFLOWS".equals(e.getName())) items.add((JMenuItem) e);
         return null;
      });
      SwingUtilities.invokeLater(items.get(0)::doClick);
      Window d = (Window) ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JDialog && ((JDialog) x).getTitle().startsWith("Workflows for workspace")));
      JTable defn = table(d, 1), inst = table(d, 2);
      ClientRun.waitFor(() -> ClientRun.edt(() -> defn.getRowCount() == 1 ? "" : null));
      ClientRun.edt(() -> { defn.setRowSelectionInterval(0, 0); return null; });
      ClientRun.waitFor(() -> ClientRun.edt(() -> inst.getRowCount() > 0 ? "" : null));
      int n = ClientRun.edt(() -> { inst.setRowSelectionInterval(0, 0); return inst.getRowCount(); });
      ClientRun.click(d, "Delete");
      ClientRun.click((Window) ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JDialog && "Confirm Delete".equals(((JDialog) x).getTitle()))), "Yes");
      // the instance of b_ still runs: its force delete (abort, then remove) is answered Yes too
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         Window f = ClientRun.window(x -> x instanceof JDialog && "Confirm Force Delete".equals(((JDialog) x).getTitle()));
         if (f != null) ClientRun.click(f, "Yes");
         return inst.getRowCount() < n ? "" : null;
      }));
      String r = n + " instance(s), " + ClientRun.edt(() -> inst.getRowCount()) + " left";
      ClientRun.click(d, "Close");
      return r;
   }

   static JTable table(Window d, int columns) throws Exception
   {
      return (JTable) ClientRun.waitFor(() -> ClientRun.find(d, c -> c instanceof JTable && ((JTable) c).getColumnCount() == columns));
   }
}
