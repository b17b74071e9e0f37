package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.TemporaryRoot;

/**
 * Through the FlowSpace client's window (WorkflowDeveloperClient in a child JVM, ClientRun): the
 * dialogs of Workflow > Activites create a Java activity, change its source and attributes, update the
 * registry, file it under a new category, import a class and query; each result checked on the server.
 * The static String methods taking a String are the steps run in the client's JVM ("call").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivitiesClientTest
{
   static final String A = "com.valranix.alliance.component.workflow.activity.";
   static TemporaryRoot r;
   static ClientRun client;
   static Workspace w;
   static ActivityManager am;
   static WorkflowManager wm;

   @BeforeClass
   public static void start() throws Exception
   {
      r = new TemporaryRoot();
      int port = TemporaryRoot.freePort();
      w = r.startServerWithWorkspace(port);
      am = w.getActivityManager();
      wm = w.getWorkflowManager();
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
      return client.ask("call " + ActivitiesClientTest.class.getName() + " " + step + " " + arg);
   }

   /** Start -> a node with the activity -> Finish, run to its end. */
   static WorkflowInstance run(String activity) throws Exception
   {
      Workflow f = wm.newWorkflow("f" + System.nanoTime(), null);
      WorkflowNodeReference start = node(f, "Start", A + "StartActivityImpl", A + "SingleExitActivityImpl"),
            work = node(f, "work", A + "SingleEnterActivityImpl", activity, A + "SingleExitActivityImpl"),
            finish = node(f, "Finish", A + "EnterActivityImpl", A + "FinishActivityImpl");
      f.addLink(start, work);
      f.addLink(work, finish);
      WorkflowInstance i = wm.newWorkflowInstanceForWorkflow(f);
      i.start();
      i.waitForCompletion();
      return i;
   }

   static WorkflowNodeReference node(Workflow f, String label, String... activities) throws Exception
   {
      WorkflowNodeReference n = (WorkflowNodeReference) f.addNode("com.valranix.alliance.component.workflow.node.WorkflowNodeImpl",
            Collections.singletonMap("label", label));
      for (String a : activities)
         n.addActivity(a);
      return n;
   }

   /** Create...: a Java activity from the template, compiled on the server; a workflow using it runs. */
   @Test
   public void a_createsJavaActivity() throws Exception
   {
      assertEquals("done", call("create", "Say Hello|alliance|SayHello|Java"));
      assertEquals("alliance.SayHello", am.getActivityInfoByName("Say Hello").getClassName());
      assertEquals("Completed", run("alliance.SayHello").getCurrentWorkflowInterpreter().getState());
   }

   /** Modify... > Modify Source...: the edited source compiled by Update; the menu's Update reloads the activities loader. */
   @Test
   public void b_modifiesSourceAndUpdatesRegistry() throws Exception
   {
      assertEquals("done", call("modifySource", "Say Hello"));
      assertEquals("The Registry of Activities has been updated.", call("updateRegistry", ""));
      assertEquals("hello", run("alliance.SayHello").getProperties().get("said"));
   }

   /** Modify... > Modify Attributes...: a new description. */
   @Test
   public void c_modifiesAttributes() throws Exception
   {
      assertEquals("done", call("modifyAttributes", "Say Hello|greets the instance"));
      assertEquals("greets the instance", am.getActivityInfoByName("Say Hello").getDescription());
   }

   /** Manage...: a new category, the activity added to it. */
   @Test
   public void d_managesCategories() throws Exception
   {
      assertEquals("done", call("manage", "Greeting|Say Hello"));
      List<String> names = new ArrayList<>();
      for (Object c : wm.getWorkflowActivityCategories("Say Hello"))
         names.add(((WorkflowActivityCategory) c).getName());
      assertTrue(names.toString(), names.contains("Greeting"));
   }

   /** Import...: a class of the activities loader that is not registered becomes an activity. */
   @Test
   public void e_importsActivityClass() throws Exception
   {
      am.unregisterActivity("alliance.SayHello");
      assertEquals("done", call("importClass", "Hello Again|alliance|SayHello"));
      assertEquals("alliance.SayHello", am.getActivityInfoByName("Hello Again").getClassName());
   }

   /** Query...: List finds the activity's class by a pattern. */
   @Test
   public void f_queriesActivities() throws Exception
   {
      assertTrue(call("query", ".*SayHello.*").contains("alliance.SayHello"));
   }

   /** Modify Source...: a source that does not compile is reported and kept apart; Revert brings back the compiled one. */
   @Test
   public void g_sourceWithErrorsIsRevertedToKnownGood() throws Exception
   {
      assertEquals("(Modified with errors) FAILED", call("breakAndRevert", "Hello Again"));
      String source = w.getLanguageManager().getSourceFileContents("alliance.SayHello");
      assertTrue(source, source.contains("INSTANCE.said") && !source.contains("broken"));
   }

   // ---- steps, in the client's JVM ----

   /** Workflow > Activites > ITEM, clicked later (the dialogs are modal). */
   static void menu(String item) throws Exception
   {
      JFrame f = ClientRun.frame();
      JMenuItem i = (JMenuItem) ClientRun.waitFor(() -> ClientRun.edt(() -> { // the menu bar may still be being filled
         Component m = f.getJMenuBar() == null ? null : ClientRun.find(f.getJMenuBar(), x -> x instanceof JMenu && "Activites".equals(((JMenu) x).getText()));
         return m == null ? null : ClientRun.find(m, x -> x instanceof JMenuItem && item.equals(((JMenuItem) x).getText()));
      }));
      SwingUtilities.invokeLater(i::doClick);
   }


   /** Modify..., the activity NAME, then the dialog's button BUTTON. */
   static void modify(String name, String button) throws Exception
   {
      menu("Modify...");
      JDialog d = ClientRun.dialog("Modify Selected Workflow Activity");
      select(d, name);
      ClientRun.click(d, button);
   }

   /** The components of type t under c, in tree order (a combo box's editor left out). */
   static <T> List<T> all(Container c, Class<T> t)
   {
      List<T> l = new ArrayList<>();
      ClientRun.find(c, x -> {
         if (t.isInstance(x) && !(x.getParent() instanceof JComboBox)) l.add(t.cast(x));
         return false;
      });
      return l;
   }

   /** Waits until d closes; a message shown meanwhile (an error) fails the step with its text. */
   static String closed(Window d) throws Exception
   {
      long end = System.currentTimeMillis() + 120000;
      while (d.isShowing() && System.currentTimeMillis() < end)
      {
         Window m = ClientRun.window(x -> x != d && x.getOwner() == d && x instanceof JDialog);
         if (m != null) throw new IllegalStateException(message(m));
         Thread.sleep(300);
      }
      return d.isShowing() ? "still open" : "done";
   }

   /** The message of a JOptionPane window. */
   static String message(Window m) throws Exception
   {
      return ClientRun.edt(() -> String.valueOf(((JOptionPane) ClientRun.find(m, x -> x instanceof JOptionPane)).getMessage()));
   }

   /** Selects the activity name in the list, going through the categories of the combo box above it until it is there. */
   static void select(Container c, String name) throws Exception
   {
      JList<?> list = (JList<?>) ClientRun.waitFor(() -> ClientRun.find(c, x -> x instanceof JList));
      JComboBox<?> box = all(c, JComboBox.class).get(0);
      ClientRun.waitFor(() -> ClientRun.edt(() -> {
         for (int k = 0; k < box.getItemCount(); k++)
         {
            box.setSelectedIndex(k);
            for (int i = 0; i < list.getModel().getSize(); i++)
               if (name.equals(((ActivityInfo) list.getModel().getElementAt(i)).getName()))
               {
                  list.setSelectedIndex(i);
                  return i;
               }
         }
         return null;
      }));
   }

   /** NAME|PACKAGE|CLASS|LANGUAGE: Create... with Advanced shown, OK. */
   public static String create(String a) throws Exception
   {
      String[] v = a.split("\\|");
      menu("Create...");
      JDialog d = ClientRun.dialog("Create a Workflow Activity");
      ClientRun.click(d, "Advanced");
      Thread.sleep(500);
      ClientRun.edt(() -> {
         List<JTextField> fields = all(d, JTextField.class);
         List<JComboBox> boxes = all(d, JComboBox.class);
         fields.get(0).setText(v[0]);
         fields.get(1).setText("says hello");
         boxes.get(1).setSelectedItem(v[1]);
         fields.get(2).setText(v[2]);
         boxes.get(0).setSelectedItem(v[3]);
         return null;
      });
      ClientRun.click(d, "OK");
      return closed(d);
   }

   /** NAME: Modify..., the activity, Modify Source...; a line that sets INSTANCE.said added; Update, Done. */
   public static String modifySource(String a) throws Exception
   {
      modify(a, "Modify Source...");
      JDialog s = ClientRun.dialog("Activity Source");
      ClientRun.edt(() -> {
         JTextPane p = all(s, JTextPane.class).get(0);
         p.setText(p.getText().replace("throws Exception\n\t{\n", "throws Exception\n\t{\n"
               + "\t\tcom.valranix.alliance.component.workflow.PropertyUtil.setProperty(workflowInterpreter, \"INSTANCE.said\", \"hello\");\n"));
         return null;
      });
      ClientRun.click(s, "Update");
      ClientRun.waitFor(() -> s.getTitle().contains("Modified") ? null : s.getTitle());
      ClientRun.click(s, "Done");
      return closed(s);
   }

   /** NAME: Modify Source... of the activity, a line that does not compile added, Update; the title's state and the status; Revert, Done. */
   public static String breakAndRevert(String a) throws Exception
   {
      modify(a, "Modify Source...");
      JDialog s = ClientRun.dialog("Activity Source");
      List<JTextPane> panes = ClientRun.edt(() -> all(s, JTextPane.class));
      ClientRun.edt(() -> {
         panes.get(0).setText(panes.get(0).getText() + "broken\n");
         return null;
      });
      ClientRun.click(s, "Update");
      String state = (String) ClientRun.waitFor(() -> s.getTitle().endsWith("errors)") ? s.getTitle().substring(s.getTitle().indexOf('(')) : null);
      state += panes.get(1).getText().contains("FAILED") ? " FAILED" : "";
      ClientRun.click(s, "Revert");
      ClientRun.waitFor(() -> s.getTitle().contains("(") ? null : s);
      ClientRun.click(s, "Done");
      closed(s);
      return state;
   }

   /** The menu's Update; its message, closed. */
   public static String updateRegistry(String a) throws Exception
   {
      menu("Update");
      Window m = (Window) ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JDialog && ClientRun.find(x, c -> c instanceof JOptionPane) != null));
      String text = message(m);
      ClientRun.click((Container) m, "OK");
      return text;
   }

   /** NAME|DESCRIPTION: Modify..., the activity, Modify Attributes..., the description, OK. */
   public static String modifyAttributes(String a) throws Exception
   {
      String[] v = a.split("\\|");
      modify(v[0], "Modify Attributes...");
      JDialog m = ClientRun.dialog("Modify a Workflow Activity");
      ClientRun.edt(() -> {
         all(m, JTextField.class).get(1).setText(v[1]);
         return null;
      });
      ClientRun.click(m, "OK");
      return closed(m);
   }

   /** CATEGORY|ACTIVITY: Manage..., New... category, Add the activity to it, OK. */
   public static String manage(String a) throws Exception
   {
      String[] v = a.split("\\|");
      menu("Manage...");
      JDialog d = ClientRun.dialog("Workflow Activity Categories");
      ClientRun.click(d, "New...");
      JDialog n = ClientRun.dialog("Create a New Workflow Activity Category");
      ClientRun.edt(() -> {
         all(n, JTextField.class).get(0).setText(v[0]);
         return null;
      });
      ClientRun.click(n, "OK");
      closed(n);
      ClientRun.click(d, "Add");
      JDialog add = ClientRun.dialog("Add Workflow Activity to");
      select(add, v[1]);
      ClientRun.click(add, "OK");
      closed(add);
      ClientRun.click(d, "OK");
      return closed(d);
   }

   /** NAME|PACKAGE|CLASS: Import..., the class picked, the name given, Import. */
   public static String importClass(String a) throws Exception
   {
      String[] v = a.split("\\|");
      menu("Import...");
      JDialog d = ClientRun.dialog("Import a Workflow Activity");
      ClientRun.edt(() -> {
         List<JComboBox> boxes = all(d, JComboBox.class);
         boxes.get(1).setSelectedItem(v[1]);
         boxes.get(2).setSelectedItem(v[2]);
         all(d, JTextField.class).get(0).setText(v[0]);
         return null;
      });
      ClientRun.click(d, "Import");
      return closed(d);
   }

   /** PATTERN: Query..., the pattern, List; the table's rows. */
   public static String query(String a) throws Exception
   {
      menu("Query...");
      JDialog d = ClientRun.dialog("Query Workflow Activities");
      ClientRun.edt(() -> {
         all(d, JTextField.class).get(0).setText(a);
         return null;
      });
      ClientRun.click(d, "List");
      JTable t = (JTable) ClientRun.find(d, x -> x instanceof JTable);
      String rows = (String) ClientRun.waitFor(() -> ClientRun.edt(() -> {
         StringBuilder b = new StringBuilder();
         for (int i = 0; i < t.getRowCount(); i++)
            for (int j = 0; j < t.getColumnCount(); j++)
               b.append(t.getValueAt(i, j)).append(j + 1 < t.getColumnCount() ? "," : ";");
         return b.length() == 0 ? null : b.toString();
      }));
      ClientRun.click(d, "Cancel");
      return rows;
   }
}
