/*
 * One test runs two workflows on a workspace inside this process and checks the properties they
 * leave. It copies the class files of AllianceClassLoader and ResourceProfile into a boot folder
 * and builds a URLClassLoader over that folder whose parent is the platform loader. Through it, it
 * creates an AllianceClassLoader over the class path's folders. It then loads Flow by name through
 * that container and calls its static run reflectively. Flow.run creates the root folder, system
 * properties and workspace, builds both workflows, runs them to completion and returns a map of
 * instance properties plus interpreter states. The context class loader points at the container
 * only during that call.
 */
package com.valranix.alliance.component.workflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

import org.junit.Test;

/**
 * Runs a workflow on a workspace of this process. The workspace's language manager must run
 * inside the product's container class loader (see AllianceBoot), so the workflow is built and
 * run by Flow, loaded through such a loader.
 */
public class BuiltInActivitiesTest
{
   /**
    * Start, set and compare properties (one a system property, one ending in a backslash), a DB insert and
    * query, a branch, a fork and join, Stop; then a second workflow whose failing SQL statement goes on at its
    * node labelled SQLException.
    */
   @Test
   public void workflowRunsToCompletion() throws Exception
   {
      // The platform loader cannot see class-path classes, so the base loader can only get these
      // two classes from the copies placed in this folder.
      File boot = Files.createTempDirectory("boot").toFile();
      File pkg = new File(boot, "com/valranix/alliance/service/language");
      pkg.mkdirs();
      for (String name : new String[] { "AllianceClassLoader", "ResourceProfile" })
         Files.copy(getClass().getResourceAsStream("/com/valranix/alliance/service/language/" + name + ".class"), new File(pkg, name + ".class").toPath());
      ClassLoader base = new URLClassLoader(new URL[] { boot.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
      List<String> roots = new ArrayList<String>();
      // A folder entry is kept as it is and a jar entry is replaced by the folder holding it, so
      // the container is only given folders.
      for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
         roots.add(new File(entry).isDirectory() ? entry : new File(entry).getParent());
      // The constructor is found by reflection because this AllianceClassLoader class is defined
      // by the base loader, not by the test's own loader.
      Constructor<?> loader = base.loadClass("com.valranix.alliance.service.language.AllianceClassLoader")
         .getConstructor(Collection.class, ClassLoader.class, String.class, boolean.class);
      ClassLoader container = (ClassLoader)loader.newInstance(roots, base, "<server>", false);
      // Code inside run that asks for the context class loader resolves through the container.
      Thread.currentThread().setContextClassLoader(container);
      Map<?, ?> result;
      try
      {
         // Flow is loaded by name through the container and run statically; the result is typed
         // only as Map, a platform class both loaders share.
         result = (Map<?, ?>)container.loadClass(Flow.class.getName()).getMethod("run").invoke(null);
      }
      finally
      {
         Thread.currentThread().setContextClassLoader(getClass().getClassLoader()); // later tests unmarshal with it
      }
      // The first instance must report exactly two interpreters, both in state Completed.
      assertEquals("[Completed, Completed]", result.get("states").toString());
      // The expression $(2+3) is stored as a Long, 5.
      assertEquals(5L, result.get("x"));
      assertEquals(Boolean.TRUE, result.get("big"));
      // The colour comes from the system property set in run, and dir keeps its trailing
      // backslash.
      assertEquals("blue dir\\", result.get("colour") + " " + result.get("dir"));
      // Because x is 5 and the second Compare tests it against 7, the SetProperty of seven is
      // skipped.
      assertFalse(result.containsKey("seven"));
      // updateCountProperty stores the insert's row count, 1.
      assertEquals(1, result.get("inserted"));
      assertEquals("five", result.get("word"));
      assertEquals("yes", result.get("branch"));
      // The value of joined being 1 shows the join's SetProperty ran once, although both a and b
      // link to the join.
      assertEquals("1 2 1", result.get("fa") + " " + result.get("fb") + " " + result.get("joined"));
      // The second workflow's failing statement must lead to the unlinked SQLException node, whose
      // SetProperty sets caught.
      assertEquals("yes", result.get("caught"));
   }

   /**
    * Flow is public and static so that a class loaded by name through the container can be run
    * without an enclosing instance.
    */
   public static class Flow
   {
      static final String P = "com.valranix.alliance.component.workflow.activity.";
      /**
       * node adds to whichever workflow this field holds, so run sets it before each workflow is
       * built.
       */
      static Workflow workflow;

      /**
       * The constructor stores itself in workspaceServer; run builds one before creating the
       * workspace.
       */
      static class Running extends WorkspaceServerImpl
      {
         Running() throws Exception { workspaceServer = this; }
      }

      /**
       * Short activity names are expanded with the package and suffix, for example "Start" becomes
       * P + "StartActivityImpl".
       */
      static WorkflowNodeReference node(String label, String... activities) throws Exception
      {
         WorkflowNodeReference node = (WorkflowNodeReference)workflow.addNode("com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", Collections.singletonMap("label", label));
         for (String activity : activities)
            node.addActivity(P + activity + "ActivityImpl");
         return node;
      }

      /**
       * The arguments after activity are name, value pairs. For example, "propertyName",
       * "INSTANCE.x", "propertyValue", "$(2+3)" sets two properties on the new activity's index.
       * An odd count fails at properties[i + 1].
       */
      static int add(WorkflowNodeReference node, String activity, Object... properties) throws Exception
      {
         int index = node.addActivity(P + activity + "ActivityImpl");
         for (int i = 0; i < properties.length; i += 2)
            node.setProperty(index, (String)properties[i], properties[i + 1]);
         return index;
      }

      public static Map<Object, Object> run() throws Exception
      {
         // The root folder holds an empty etc/config.ini, and the rootdir property points to that
         // folder.
         File root = Files.createTempDirectory("root").toFile();
         new File(root, "etc").mkdir();
         Files.write(new File(root, "etc/config.ini").toPath(), new byte[0]);
         System.setProperty("com.valranix.alliance.rootdir", root.getPath());
         System.setProperty("java.rmi.server.hostname", "localhost");
         System.setProperty("java.awt.headless", "true");
         // This value is read back by the SetProperty that uses $SYSTEM.properties.colour.
         System.setProperty("colour", "blue");
         new Running();
         WorkspaceImpl workspace = new WorkspaceImpl("activities", null, false, null);
         ServiceID id = new ServiceID(1, 2);
         workspace.setWorkspaceID(id);
         // The workspace is registered under ID (1, 2) so lookups by that ID find it.
         WorkspaceServerManager.setWorkspaceByID(id, workspace);
         WorkflowManager wm = workspace.getWorkflowManager();
         workflow = wm.newWorkflow("flow", null);

         WorkflowNodeReference start = node("Start", "Start", "SingleExit");
         WorkflowNodeReference work = node("work");
         add(work, "SetProperty", "propertyName", "INSTANCE.x", "propertyValue", "$(2+3)");
         // 5 > 3 holds: the next activity runs; 5 = 7 fails: the next one is skipped
         add(work, "Compare", "value1", "$INSTANCE.x", "comparison", 4, "value2", "3");
         add(work, "SetProperty", "propertyName", "INSTANCE.big", "propertyValue", "true");
         add(work, "SetProperty", "propertyName", "INSTANCE.colour", "propertyValue", "$SYSTEM.properties.colour");
         add(work, "SetProperty", "propertyName", "INSTANCE.dir", "propertyValue", "dir\\");
         add(work, "Compare", "value1", "$INSTANCE.x", "value2", "7");
         add(work, "SetProperty", "propertyName", "INSTANCE.seven", "propertyValue", "yes");
         // This is an in-memory Derby database created on first connect; the second workflow
         // connects to the same URL.
         add(work, "DBConnect", "connectionURL", "jdbc:derby:memory:activities;create=true");
         add(work, "DBExecute", "executeString", "CREATE TABLE t (n INT, word VARCHAR(20))");
         // The insert's parameters are added afterwards as the properties n and word, and the test
         // expects word to be read back as five.
         int insert = add(work, "DBExecute", "executeString", "INSERT INTO t VALUES (?, ?)", "updateCountProperty", "INSTANCE.inserted");
         work.addProperty(insert, "n", "$INSTANCE.x");
         work.addProperty(insert, "word", "'five'");
         int query = add(work, "DBExecuteQuery", "executeString", "SELECT word FROM t WHERE n = ?");
         work.addProperty(query, "n", "$INSTANCE.x");
         // The query's result column is stored into INSTANCE.word.
         add(work, "DBResultSet", "resultSetPropertyNames", "INSTANCE.word");
         add(work, "DBClose");
         // CompareExit on word against "five" chooses between the links labelled "true" and
         // "false" added below.
         add(work, "CompareExit", "value1", "$INSTANCE.word", "value2", "five");
         WorkflowNodeReference yes = node("yes", "SingleEnter", "SingleExit");
         add(yes, "SetProperty", "propertyName", "INSTANCE.branch", "propertyValue", "yes");
         WorkflowNodeReference no = node("no", "SingleEnter", "SingleExit");
         add(no, "SetProperty", "propertyName", "INSTANCE.branch", "propertyValue", "no");
         // The fork sends control on to both a and b, and both later reach the join.
         WorkflowNodeReference fork = node("fork", "Enter", "Fork");
         WorkflowNodeReference a = node("a", "SingleEnter", "SingleExit");
         add(a, "SetProperty", "propertyName", "INSTANCE.fa", "propertyValue", "1");
         WorkflowNodeReference b = node("b", "SingleEnter", "SingleExit");
         add(b, "SetProperty", "propertyName", "INSTANCE.fb", "propertyValue", "2");
         // only the last track to arrive passes the join
         WorkflowNodeReference join = node("join", "Join", "SingleExit");
         add(join, "SetProperty", "propertyName", "INSTANCE.joined", "propertyValue", "$(1+0$?INSTANCE.joined)");
         WorkflowNodeReference stop = node("Stop", "Enter", "Finish");
         add(stop, "Stop");
         workflow.addLink(start, work);
         workflow.addLink(work, "true", yes, null);
         workflow.addLink(work, "false", no, null);
         workflow.addLink(yes, fork);
         workflow.addLink(no, fork);
         workflow.addLink(fork, a);
         workflow.addLink(fork, b);
         workflow.addLink(a, join);
         workflow.addLink(b, join);
         workflow.addLink(join, stop);

         WorkflowInstance instance = wm.newWorkflowInstanceForWorkflow(workflow);
         instance.start();
         instance.waitForCompletion();
         // The properties are copied into a new map so that "states" can be added without changing
         // the instance's map.
         Map<Object, Object> result = new HashMap<Object, Object>(instance.getProperties());
         List<String> states = new ArrayList<String>();
         for (WorkflowInterpreter interpreter : instance.getWorkflowInterpreters())
            states.add(interpreter.getState());
         result.put("states", states);

         // Reassigning the static field makes node build the second workflow.
         workflow = wm.newWorkflow("sqlerror", null);
         start = node("Start", "Start", "SingleExit");
         work = node("work");
         add(work, "DBConnect", "connectionURL", "jdbc:derby:memory:activities;create=true");
         // No table named none exists, so this statement fails.
         add(work, "DBExecute", "executeString", "DROP TABLE none");
         add(work, "SingleExit");
         // Nothing links to this node; it is reached through its label, SQLException.
         WorkflowNodeReference caught = node("SQLException", "Enter", "SingleExit");
         add(caught, "SetProperty", "propertyName", "INSTANCE.caught", "propertyValue", "yes");
         stop = node("Stop", "Enter", "Finish");
         add(stop, "Stop");
         workflow.addLink(start, work);
         workflow.addLink(work, stop);
         workflow.addLink(caught, stop);
         instance = wm.newWorkflowInstanceForWorkflow(workflow);
         instance.start();
         instance.waitForCompletion();
         result.put("caught", instance.getProperties().get("caught"));
         return result;
      }
   }
}
