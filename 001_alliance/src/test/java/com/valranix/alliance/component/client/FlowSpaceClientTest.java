package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.valranix.alliance.component.client.swing.PageSectionPanel;
import com.valranix.alliance.component.link.policy.LinkLabelGUI;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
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
   static String name;

   @BeforeClass
   public static void start() throws Exception
   {
      r = new TemporaryRoot();
      int port = TemporaryRoot.freePort();
      wm = r.startServerWithWorkspace(port).getWorkflowManager();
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
      if (name == null) name = (String) wm.getWorkflowDefinitionInfoMaps().iterator().next().get("name");
      return wm.getWorkflowByName(name);
   }

   /** Start, a workflow node and Finish placed from the palette and linked with SHIFT+ALT drags, with no exception in the client. */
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
      assertEquals("shown", call("showLabel", "300"));
      String output = client.output();
      assertFalse(output, output.contains("Exception in thread")); // the page was drawn whole while the link's label joined it
   }

   /** The page's control bar runs a new instance of the page's workflow. */
   @Test
   public void b_controlBarRunsNewInstance() throws Exception
   {
      call("press", "RunNewWorkflowInstance");
      call("firstTab", ""); // the run selected the new instance's tab: back to the workflow's
      assertEquals(1, wm.getWorkflowInstanceInfoMaps(workflow().getOID()).size());
   }

   /** The page's Insert menu offers the XML page; the Java source page stays disabled under the Personal Edition. */
   @Test
   public void c_personalEditionDisablesSourcePage() throws Exception
   {
      assertEquals("XML page,Source code page(off),Notes page,Content page...,", call("insertMenu", ""));
   }

   /** Workflow > Browse Workflows... lists the workflow and its instance; Delete removes the instance on the server. */
   @Test
   public void d_browserDeletesInstance() throws Exception
   {
      assertEquals("1 instance(s), 0 left", call("browseDelete", ""));
      assertEquals(0, wm.getWorkflowInstanceInfoMaps(workflow().getOID()).size());
   }

   /** The node labelled label of the page's workflow. */
   static WorkflowNodeReference node(String label) throws Exception
   {
      for (Object n : workflow().getNodes())
         if (label.equals(((WorkflowNodeReference) n).getLabel())) return (WorkflowNodeReference) n;
      return null;
   }

   /** The node dialog adds a body activity to the new node (beside its default enter and exit activities) and sets that activity's properties. */
   @Test
   public void e_nodeDialogSetsActivitiesAndProperties() throws Exception
   {
      assertEquals("set", call("nodeDialog", "100|200"));
      WorkflowNodeReference n = node("Node");
      List<String> names = new ArrayList<>();
      for (Object a : n.getAllActivityInfos())
         names.add(((ActivityInfo) a).getClassName().replaceAll(".*\\.", ""));
      assertEquals("[EnterActivityImpl, SetPropertyActivityImpl, ExitActivityImpl]", names.toString());
      assertEquals("INSTANCE.x", n.getProperty(1, "propertyName"));
      assertEquals("$(2+3)", n.getProperty(1, "propertyValue"));
   }

   /** With Strict Topology Checking turned on in the node menu, Check Topology reports a new, unconnected Finish node. */
   @Test
   public void ez_topologyCheckReportsUnconnectedNode() throws Exception
   {
      call("place", "\"Finish\" node|320|200");
      String m = call("checkTopology", "320|200");
      assertTrue(workflow().getStrictMode());
      assertTrue(m, m.contains("ERROR - Must have a single, zero-fan-out 'finish' node. (2) nodes found."));
   }

   /** The tray's "Run Workflow..." (its chooser: the workflow, run properties) runs an instance to completion. */
   @Test
   public void f_trayRunsWorkflowWithRunProperties() throws Exception
   {
      assertEquals("run", call("trayRun", "y:7"));
      WorkflowInstance i = wm.getWorkflowInstanceOIDsForWorkflow(workflow().getOID()).iterator().next().getObject();
      i.waitForCompletion();
      assertEquals("Completed", i.getCurrentWorkflowInterpreter().getState());
      assertEquals(5L, i.getProperties().get("x"));
      assertEquals(7, i.getProperties().get("y"));
   }

   /** A node category added from the palette's category menu; the body node added to it from the node menu; the category renamed, then deleted. */
   @Test
   public void g_nodeAddedToNewLibraryCategory() throws Exception
   {
      assertEquals("added", call("addToLibrary", "100|200|Mine"));
      assertTrue(wm.getWorkflowNodeCategoryNames().contains("Mine"));
      assertEquals(1, wm.getWorkflowNodeOIDs("Mine").size());
      assertEquals("modified", call("categoryMenu", "Edit_CATEGORY|Mine|Ours"));
      assertFalse(wm.getWorkflowNodeCategoryNames().contains("Mine"));
      assertEquals(1, wm.getWorkflowNodeOIDs("Ours").size());
      assertEquals("deleted", call("categoryMenu", "DELETE_CATEGORY|Ours|"));
      assertFalse(wm.getWorkflowNodeCategoryNames().contains("Ours"));
   }

   /** The XML page shows the workflow; Save As writes it as .xml and .zip; the .zip imported again makes a renamed copy with its nodes and links. */
   @Test
   public void h_xmlPageSavedAndImported() throws Exception
   {
      File xml = new File(r.dir(), "flow.xml"), zip = new File(r.dir(), "flow.zip");
      assertEquals("xml shown", call("xmlPage", ""));
      call("saveAs", xml.getPath());
      call("saveAs", zip.getPath());
      assertTrue(new String(Files.readAllBytes(xml.toPath())).contains(name));
      try (ZipFile z = new ZipFile(zip))
      {
         assertTrue(z.stream().anyMatch(e -> e.getName().endsWith(".xml")));
      }
      assertEquals("imported", call("importFile", zip.getPath()));
      Workflow copy = null;
      for (int t = 0; t < 200 && copy == null; t++, Thread.sleep(300))
         for (Map<String, ?> m : wm.getWorkflowDefinitionInfoMaps())
            if (!name.equals(m.get("name"))) copy = wm.getWorkflowByName((String) m.get("name"));
      assertEquals(4, copy.getNodes().size()); // Start, Node, Finish, ez_'s unconnected Finish
      assertEquals(2, copy.getLinks().size());
   }

   /** The section menu's Create New Workflow > In Current Workflow Workspace makes a workflow and opens its page;
    *  Import New Workflow > In Current Workflow Workspace imports the saved .xml as a renamed copy and opens its page. */
   @Test
   public void j_sectionMenuCreatesAndImportsWorkflowPages() throws Exception
   {
      int before = wm.getWorkflowDefinitionInfoMaps().size();
      assertEquals("pages=2", call("sectionMenu", "CREATE_IN_WORKFLOW_WORKSPACE|"));
      assertEquals("pages=3", call("sectionMenu", "IMPORT_IN_WORKFLOW_WORKSPACE|" + new File(r.dir(), "flow.xml").getPath()));
      assertEquals(before + 2, wm.getWorkflowDefinitionInfoMaps().size());
   }

   /** A breakpoint on the body node's Set Property activity (node menu), Debug New Workflow Instance (tab menu); the session bar's
    *  Run/Resume stops at the breakpoint, Step Over runs the activity, Stop aborts the instance. */
   @Test
   public void i_debugStopsAtBreakPointStepsAndStops() throws Exception
   {
      call("debug", "100|200|Set Property Activity");
      WorkflowInstance i = null;
      for (int t = 0; t < 100 && i == null; t++, Thread.sleep(300))
         for (OID<WorkflowInstance> o : wm.getWorkflowInstanceOIDsForWorkflow(workflow().getOID()))
            if (!"Completed".equals(o.getObject().getCurrentWorkflowInterpreter().getState())) i = o.getObject();
      WorkflowInterpreter in = i.getCurrentWorkflowInterpreter();
      await(in, "Paused");
      call("press", "Run");
      await(in, "Paused");
      assertEquals("Node", in.getCurrentWorkflowNodeReference().getLabel());
      assertEquals(1, in.getCurrentActivityIndex());
      assertFalse(i.getProperties().containsKey("x"));
      call("press", "StepOver");
      await(in, "Paused");
      assertEquals(5L, i.getProperties().get("x"));
      call("press", "Stop");
      await(in, "Aborted");
   }

   static void await(WorkflowInterpreter i, String state) throws Exception
   {
      for (int t = 0; t < 300 && !state.equals(i.getState()); t++)
         Thread.sleep(100);
      assertEquals(state, i.getState());
   }

   // ---- steps, in the client's JVM ----

   static Component canvas() throws Exception
   {
      return (Component) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(), c -> c instanceof GFDrawingCanvas && c.isShowing()));
   }

   /** TOOL|X|Y: the palette button TOOL, then a click at X,Y on the canvas. */
   public static String place(String a) throws Exception
   {
      String[] w = a.split("\\|");
      AllianceClient c = (AllianceClient) ClientRun.frame().getRootPane();
      ClientRun.edt(() -> { // the viewer shows the buttons of the palette's current category only
         for (Object k : c.palette.getCategories())
            for (Object t : ((GFToolCategory) k).getTools())
               if (w[0].equals(((GFTool) t).getDescription())) c.palette.setCategory((GFToolCategory) k);
         return null;
      });
      ClientRun.click(ClientRun.frame(), w[0]);
      Thread.sleep(500);
      Robot robot = ClientRun.robot(canvas(), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(1500);
      return "placed";
   }

   /** N: the newest link's type label hidden and shown again N times off the event thread, as the link's creation shows it, while the page paints. */
   public static String showLabel(String a) throws Exception
   {
      GFDrawingCanvas c = (GFDrawingCanvas) canvas();
      LinkLabelGUI label = ClientRun.newestLink(c).getTypeLinkLabelGUI();
      Timer paint = new Timer(1, e -> c.paintImmediately(c.getVisibleRect()));
      paint.start();
      for (int i = 0; i < Integer.parseInt(a); i++)
      {
         label.setShowing(false);
         label.setShowing(true);
      }
      paint.stop();
      return "shown";
   }

   /** X1|Y1|X2|Y2: a drag with SHIFT+ALT held from one node to another. */
   public static String link(String a) throws Exception
   {
      String[] w = a.split("\\|");
      int x = Integer.parseInt(w[0]), y = Integer.parseInt(w[1]), dx = Integer.parseInt(w[2]) - x, dy = Integer.parseInt(w[3]) - y;
      Component c = canvas();
      Robot robot = ClientRun.robot(c, x, y, KeyEvent.VK_SHIFT, KeyEvent.VK_ALT);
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
      Robot robot = ClientRun.robot(t, tab.x + tab.width / 2, tab.y + tab.height / 2);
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
      Window d = ClientRun.dialog("Workflows for workspace");
      JTable defn = table(d, 1), inst = table(d, 2);
      ClientRun.waitFor(() -> ClientRun.edt(() -> defn.getRowCount() == 1 ? "" : null));
      ClientRun.edt(() -> { defn.setRowSelectionInterval(0, 0); return null; });
      ClientRun.waitFor(() -> ClientRun.edt(() -> inst.getRowCount() > 0 ? "" : null));
      int n = ClientRun.edt(() -> { inst.setRowSelectionInterval(0, 0); return inst.getRowCount(); });
      ClientRun.click(d, "Delete");
      ClientRun.click(ClientRun.dialog("Confirm Delete"), "Yes");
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

   /** X|Y|NAME: the node at X,Y selected (Select tool, click), then its context menu's item of name or text NAME (invoked later: it may open a modal dialog). */
   public static String nodeMenu(String a) throws Exception
   {
      String[] w = a.split("\\|");
      SwingUtilities.invokeLater(tip(ClientRun.frame(), "Select")::doClick);
      Thread.sleep(500);
      ClientRun.edt(() -> { ((GFDrawingCanvas) canvas()).getManager().unselectAll(); return null; });
      // a click inside the node (about 33x15 around X,Y), right of its links (which would take the click)
      Robot robot = ClientRun.robot(canvas(), Integer.parseInt(w[0]) + 12, Integer.parseInt(w[1]));
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(500);
      ClientRun.popup(canvas(), new Rectangle(Integer.parseInt(w[0]) + 12, Integer.parseInt(w[1]), 0, 0), w[2]);
      return "chosen";
   }


   static AbstractButton tip(Container c, String tip) throws Exception
   {
      return (AbstractButton) ClientRun.waitFor(() -> ClientRun.find(c, x -> x instanceof AbstractButton && tip.equals(((AbstractButton) x).getToolTipText())));
   }

   /** In the activity chooser that button (by tool tip) of the node dialog d opens, the activity ending in name, then OK. */
   static void chooseActivity(Window d, String tip, String title, String name) throws Exception
   {
      SwingUtilities.invokeLater(tip(d, tip)::doClick);
      Window c = ClientRun.dialog(title);
      JList<?> list = (JList<?>) ClientRun.waitFor(() -> ClientRun.find(c, x -> x instanceof JList));
      JComboBox<?> categories = (JComboBox<?>) ClientRun.find(c, x -> x instanceof JComboBox);
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (int k = 0; k < categories.getItemCount(); k++)
         {
            categories.setSelectedIndex(k);
            for (int i = 0; i < list.getModel().getSize(); i++)
               if (((ActivityInfo) list.getModel().getElementAt(i)).getClassName().endsWith("." + name))
               {
                  list.setSelectedIndex(i);
                  return "";
               }
         }
         return null;
      }));
      ClientRun.click(c, "OK");
      ClientRun.waitFor(() -> c.isShowing() ? null : "");
   }

   /** X|Y: the node dialog of the node at X,Y: body activity SetProperty added, its properties INSTANCE.x = $(2+3); then OK. */
   public static String nodeDialog(String a) throws Exception
   {
      nodeMenu(a + "|WORKFLOWNODE_ACTIVITIES_PROPERTIES");
      Window d = ClientRun.dialog("Properties / Activities");
      chooseActivity(d, "Adds an Activity to the end of the list.", "Add Body Activity", "SetPropertyActivityImpl");
      JTable t = (JTable) ClientRun.waitFor(() -> ClientRun.find(d, x -> x instanceof JTable));
      for (String[] p : new String[][] { { "propertyName", "INSTANCE.x" }, { "propertyValue", "$(2+3)" } })
      {
         int row = (Integer) ClientRun.waitFor(() -> ClientRun.edt(() -> {
            for (int i = 0; i < t.getRowCount(); i++)
               if (p[0].equals(t.getValueAt(i, 0))) return i;
            return null;
         }));
         ClientRun.edt(() -> {
            t.setRowSelectionInterval(row, row);
            t.editCellAt(row, 1);
            ((JTextField) ClientRun.find(t.getEditorComponent(), x -> x instanceof JTextField)).setText(p[1]);
            return t.getCellEditor().stopCellEditing();
         });
      }
      ClientRun.click(d, "OK");
      return "set";
   }

   /** PROPS: the tray menu's "Run Workflow..." item (as the tray would show it); in its chooser the page's workflow and PROPS, then Run Workflow. */
   public static String trayRun(String a) throws Exception
   {
      JPopupMenu tray = new JPopupMenu();
      WorkflowDeveloperClient.addTrayIconMenuItems(tray);
      SwingUtilities.invokeLater(((JMenuItem) ClientRun.find(tray, x -> "RUN_WORKFLOW".equals(x.getName())))::doClick);
      Window d = ClientRun.dialog("Run Workflow");
      select(d, 4);
      JTextField props = (JTextField) ClientRun.waitFor(() -> ClientRun.find(d, x -> x instanceof JTextField && x.isEnabled()));
      ClientRun.edt(() -> { props.setText(a); return null; });
      ClientRun.click(d, "Run Workflow");
      return "run";
   }

   /** X|Y|CATEGORY: the palette's category menu adds CATEGORY; then the node at X,Y is added to it (Add Node to Library). */
   public static String addToLibrary(String a) throws Exception
   {
      String[] w = a.split("\\|");
      WorkflowDeveloperClient c = (WorkflowDeveloperClient) ClientRun.frame().getRootPane();
      ClientRun.edt(() -> { c.categoryToolPaletteMenu.show(c.paletteToolBar, 5, 5); return null; });
      categoryMenuItem(c, "ADD_CATEGORY");
      ClientRun.nameInDialog("Create a New Workflow Node Category", w[2]);
      nodeMenu(w[0] + "|" + w[1] + "|WORKFLOWNODE_INSTALL");
      Window q = ClientRun.dialog("Workflow Node Category");
      JComboBox<?> box = (JComboBox<?>) ClientRun.waitFor(() -> ClientRun.find(q, x -> x instanceof JComboBox));
      ClientRun.edt(() -> { box.setSelectedItem(w[2]); return null; });
      ClientRun.click(q, "OK");
      ClientRun.waitFor(() -> q.isShowing() ? null : "");
      return "added";
   }

   /** ITEM|CATEGORY|NAME: CATEGORY chosen in the palette, its category menu's item ITEM; NAME in the dialog, OK (without NAME: Yes when it asks). */
   public static String categoryMenu(String a) throws Exception
   {
      String[] w = a.split("\\|", -1);
      WorkflowDeveloperClient c = (WorkflowDeveloperClient) ClientRun.frame().getRootPane();
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (Map.Entry<WorkflowNodeCategory, GFToolCategory> e : c.workflowNodeCategoryToGFToolCategoryMap.entrySet())
            if (e.getKey().getName().equals(w[1]))
            {
               c.paletteToolBar.setSelectedToolCategory(e.getValue());
               c.categoryToolPaletteMenu.show(c.paletteToolBar, 5, 5);
               return "";
            }
         return null;
      }));
      categoryMenuItem(c, w[0]);
      if (w[2].isEmpty())
      {
         Window q = ClientRun.dialog("Delete");
         ClientRun.click(q, "Yes");
         ClientRun.waitFor(() -> q.isShowing() ? null : "");
         return ClientRun.edt(() -> "deleted"); // after the item's action
      }
      ClientRun.nameInDialog("Modify a New Workflow Node Category", w[2]);
      return "modified";
   }

   /** The item named NAME of the palette's category menu (shown), clicked later (it opens a modal dialog). */
   static void categoryMenuItem(WorkflowDeveloperClient c, String name) throws Exception
   {
      JMenuItem item = (JMenuItem) ClientRun.waitFor(() -> ClientRun.find(c.categoryToolPaletteMenu, x -> name.equals(x.getName())));
      SwingUtilities.invokeLater(() -> { c.categoryToolPaletteMenu.setVisible(false); item.doClick(); });
   }

   /** ITEM|PATH: the section's page button menu, its item ITEM; PATH (if any) chosen in the file chooser, a name conflict renaming; waits for one more page. */
   public static String sectionMenu(String a) throws Exception
   {
      String[] w = a.split("\\|", -1);
      PageSectionPanel s = (PageSectionPanel) ClientRun.waitFor(() -> ClientRun.edt(() -> ClientRun.find(ClientRun.frame(), c -> c instanceof PageSectionPanel && c.isShowing())));
      int pages = ClientRun.edt(s::getPageCount);
      Component b = ClientRun.find(s, c -> c instanceof JToggleButton);
      ClientRun.popup(b, new Rectangle(b.getSize()), w[0]);
      if (!w[1].isEmpty())
      {
         JFileChooser fc = fileChooser();
         ClientRun.edt(() -> { fc.setSelectedFiles(new File[] { new File(w[1]) }); fc.approveSelection(); return null; });
         ClientRun.click(ClientRun.dialog("Workflow Name Conflict Detected"), "Rename Imported Workflow");
      }
      return (String) ClientRun.waitFor(() -> ClientRun.edt(() -> s.getPageCount() > pages ? "pages=" + s.getPageCount() : null));
   }

   static JTabbedPane tabs;

   /** The notebook's tabs around the workflow page (found while its canvas shows). */
   static JTabbedPane tabs() throws Exception
   {
      return tabs != null ? tabs : (tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, canvas()));
   }

   /** The index of the tab that shows the XML page (-1: none). */
   static int xmlTab() throws Exception
   {
      JTabbedPane t = tabs();
      return ClientRun.edt(() -> {
         for (int i = 0; i < t.getTabCount(); i++)
            if (ClientRun.find(t.getComponentAt(i), x -> x instanceof JTextComponent && ((JTextComponent) x).getText().startsWith("<?xml")) != null) return i;
         return -1;
      });
   }

   /** INDEX|NAME: the item NAME of the tab popup (right click on tab INDEX), invoked later. */
   static void tabMenu(int index, String name) throws Exception
   {
      JTabbedPane t = tabs();
      ClientRun.popup(t, ClientRun.edt(() -> t.getBoundsAt(index)), name);
   }

   /** Insert > XML page on the workflow page's tab; "xml shown" once a tab shows the workflow's XML. */
   public static String xmlPage(String a) throws Exception
   {
      tabMenu(0, "INSERT_XML_PAGE");
      ClientRun.waitFor(() -> xmlTab() >= 0 ? "" : null);
      return "xml shown";
   }

   static JFileChooser fileChooser() throws Exception
   {
      return (JFileChooser) ClientRun.waitFor(() -> {
         Window d = ClientRun.window(x -> x instanceof JDialog && ClientRun.find(x, c -> c instanceof JFileChooser) != null);
         return d == null ? null : ClientRun.find(d, c -> c instanceof JFileChooser);
      });
   }

   /** PATH: Save As... of the XML page's tab, the file chooser approving PATH; returns when the file is written. */
   public static String saveAs(String a) throws Exception
   {
      tabMenu(xmlTab(), "SAVE_AS");
      JFileChooser fc = fileChooser();
      ClientRun.edt(() -> { fc.setSelectedFile(new File(a)); fc.approveSelection(); return null; });
      ClientRun.waitFor(() -> new File(a).length() > 0 ? "" : null);
      Thread.sleep(1000);
      return "saved";
   }

   /** PATH: Import Workflow (WorkflowDeveloperClient.importWorkflow's chooser): PATH chosen with "...", the workspace, Import Workflow; a name conflict renames. */
   public static String importFile(String a) throws Exception
   {
      new Thread(() -> {
         try
         {
            WorkflowDeveloperClient.importWorkflow();
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }).start();
      Window d = ClientRun.dialog("Import Workflow");
      ClientRun.click(d, "...");
      JFileChooser fc = fileChooser();
      ClientRun.edt(() -> { fc.setSelectedFiles(new File[] { new File(a) }); fc.approveSelection(); return null; });
      select(d, 3);
      ClientRun.click(d, "Import Workflow");
      ClientRun.click(ClientRun.dialog("Workflow Name Conflict Detected"), "Rename Imported Workflow");
      firstTab(a);
      return "imported";
   }

   /** Selects the workflow's tab (the notebook's first). */
   public static String firstTab(String a) throws Exception
   {
      return ClientRun.edt(() -> { tabs().setSelectedIndex(0); return "first"; });
   }

   /** Selects the first path of count n in the chooser d's tree (expanding rows). */
   static void select(Window d, int n) throws Exception
   {
      JTree tree = (JTree) ClientRun.waitFor(() -> ClientRun.find(d, x -> x instanceof JTree));
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (int i = 0; i < tree.getRowCount(); i++)
         {
            TreePath p = tree.getPathForRow(i);
            tree.expandPath(p);
            if (p.getPathCount() == n)
            {
               tree.setSelectionPath(p);
               return "";
            }
         }
         return null;
      }));
   }

   /** X|Y|ACTIVITY: the node menu's Add/Remove Breakpoint > ACTIVITY, then the tab menu's Debug New Workflow Instance > In Current Workflow Workspace. */
   public static String debug(String a) throws Exception
   {
      nodeMenu(a);
      Thread.sleep(1000);
      tabMenu(0, "DEBUG_IN_WORKFLOW_WORKSPACE");
      return "debugging";
   }

   /** X|Y: Strict Topology Checking, then Check Topology from the menu of the node at X,Y; the message shown. */
   public static String checkTopology(String a) throws Exception
   {
      nodeMenu(a + "|WORKFLOW_TOGGLE_STRICT");
      Thread.sleep(1000);
      nodeMenu(a + "|WORKFLOW_CHECK_TOPOLOGY");
      Window d = ClientRun.dialog("Exception Information");
      String m = ClientRun.edt(() -> "" + ((JOptionPane) ClientRun.find(d, x -> x instanceof JOptionPane)).getMessage());
      ClientRun.click(d, "OK");
      return m.replace('\n', ' ');
   }

   static JTable table(Window d, int columns) throws Exception
   {
      return (JTable) ClientRun.waitFor(() -> ClientRun.find(d, c -> c instanceof JTable && ((JTable) c).getColumnCount() == columns));
   }
}
