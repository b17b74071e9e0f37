package com.valranix.alliance.component.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.component.client.AllianceClient;
import com.valranix.alliance.component.client.WorkflowDeveloperClient;
import com.valranix.alliance.component.client.workflow.WorkflowActivityPanel;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow jobs of the FlowSpace client (design, activities, run, debug, browse, export and
 * import) against a server started from a temporary install root, workspace "w"; the client's
 * command port (AllianceClient's web server, with WorkflowDeveloperClient's commands) runs in
 * this JVM.
 */
public class WorkflowJobsTest
{
   static final String NODE = "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", A = "com.valranix.alliance.component.workflow.activity.";
   static TemporaryRoot r;
   static Workspace w;
   static WorkflowManager wm;
   static int port, webPort;

   @BeforeClass
   public static void server() throws Exception
   {
      r = new TemporaryRoot();
      port = TemporaryRoot.freePort();
      w = r.startServerWithWorkspace(port);
      WorkspaceServerManager.setWorkspaceByID(w); // as a client that opens it
      wm = w.getWorkflowManager();
   }

   @AfterClass
   public static void stop() throws Exception
   {
      if (r != null) r.close();
   }

   static WorkflowNodeReference node(Workflow f, String label, String... activities) throws Exception
   {
      WorkflowNodeReference n = (WorkflowNodeReference) f.addNode(NODE, Collections.singletonMap("label", label));
      for (String a : activities)
         n.addActivity(A + a + "ActivityImpl");
      return n;
   }

   /** Start -> work (SingleEnter, the activity given, SingleExit) -> Finish; the activity's properties are name, value pairs. */
   static Workflow flow(String name, String activity, String... properties) throws Exception
   {
      Workflow f = wm.newWorkflow(name, null);
      WorkflowNodeReference start = node(f, "Start", "Start", "SingleExit"), work = node(f, "work", "SingleEnter"), finish = node(f, "Finish", "Enter", "Finish");
      int i = work.addActivity(activity);
      for (int p = 0; p < properties.length; p += 2)
         work.setProperty(i, properties[p], properties[p + 1]);
      work.addActivity(A + "SingleExitActivityImpl");
      assertNotNull(f.addLink(start, work));
      assertNotNull(f.addLink(work, finish));
      return f;
   }

   static Workflow setX(String name) throws Exception
   {
      return flow(name, A + "SetPropertyActivityImpl", "propertyName", "INSTANCE.x", "propertyValue", "$(2+3)");
   }

   static WorkflowInstance run(Workflow f) throws Exception
   {
      WorkflowInstance i = wm.newWorkflowInstanceForWorkflow(f);
      i.start();
      i.waitForCompletion();
      return i;
   }

   /** Sends GET /flowspace/command to the client's command port (started on first use, needs a display); returns its answer. */
   static String command(String command) throws Exception
   {
      Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
      if (webPort == 0)
      {
         Class.forName(WorkflowDeveloperClient.class.getName());
         for (String f : new String[] { "webport", "clientClass" })
         {
            Field field = AllianceClient.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, f.equals("webport") ? (Object) (webPort = TemporaryRoot.freePort()) : WorkflowDeveloperClient.class);
         }
         Method web = AllianceClient.class.getDeclaredMethod("initClientWebServer");
         web.setAccessible(true);
         web.invoke(null);
      }
      try (Socket s = new Socket("localhost", webPort))
      {
         s.getOutputStream().write(("GET /flowspace/" + command + "&workspaceName=w&hostName=" + r.host() + "&port=" + port + " HTTP/1.0\r\n\r\n").getBytes());
         String answer = new String(s.getInputStream().readAllBytes());
         return answer.substring(answer.indexOf("\r\n\r\n") + 4).trim();
      }
   }

   static void await(WorkflowInterpreter i, String state) throws Exception
   {
      for (int t = 0; t < 600 && !state.equals(i.getState()); t++)
         Thread.sleep(100);
      assertEquals(state, i.getState());
   }

   /** The topology check reports a second, unconnected Finish node; the connected workflow passes. */
   @Test
   public void topologyCheckReportsAnUnconnectedNode() throws Exception
   {
      Workflow f = setX("topology");
      f.setStrictMode(true);
      assertFalse(f.checkTopology(null, true).hasMessages());
      node(f, "Finish", "Enter", "Finish");
      WorkflowExceptionReason reason = f.checkTopology(null, true);
      assertTrue(reason.hasErrorMessages());
      assertEquals("[ERROR - Must have a single, zero-fan-out 'finish' node. (2) nodes found.]", reason.getMessages("topology").toString());
   }

   /** A Java activity made from the template, changed and compiled into the activities loader, runs in a workflow. */
   @Test
   public void javaActivityIsCompiledAndRuns() throws Exception
   {
      String name = "alliance.SayHello";
      w.getActivityManager().createActivity("workflow", "Say Hello", name, "says hello", WorkflowActivityPanel.DEFAULT_EXTENDS_ACTIVITY_NAME,
            WorkflowActivityPanel.BODY_INTERFACE_ACTIVITY_NAME, "Java");
      LanguageManager lm = w.getLanguageManager();
      lm.updateSourceAndClass(name, lm.getSourceFileContents(name).replace("throws Exception\n\t{\n",
            "throws Exception\n\t{\n\t\tcom.valranix.alliance.component.workflow.PropertyUtil.setProperty(workflowInterpreter, \"INSTANCE.said\", \"hello\");\n"));
      lm.updateClassLoader("activities");
      assertEquals("hello", run(flow("hello", name)).getProperties().get("said"));
   }

   /** Compiling an activity whose class name begins another's leaves the other's class file. */
   @Test
   public void compilingAnActivityKeepsTheClassWhoseNameItBegins() throws Exception
   {
      for (String name : new String[] { "alliance.GreetAll", "alliance.Greet" })
         w.getActivityManager().createActivity("workflow", name, name, "greets", WorkflowActivityPanel.DEFAULT_EXTENDS_ACTIVITY_NAME,
               WorkflowActivityPanel.BODY_INTERFACE_ACTIVITY_NAME, "Java");
      assertTrue(w.getLanguageManager().hasClassFilePerFileSystem("alliance.GreetAll"));
   }

   /** The command port's runworkflow runs a new instance, its arguments the run properties, to completion. */
   @Test
   public void runWorkflowCommandRunsAnInstance() throws Exception
   {
      OID<Workflow> f = setX("run").getOID();
      assertEquals("FlowSpace: Run Workflow \"run\"", command("runworkflow?workflowName=run&colour=blue"));
      WorkflowInstance i = wm.getWorkflowInstanceOIDsForWorkflow(f).iterator().next().getObject();
      i.waitForCompletion();
      assertEquals("Completed", i.getCurrentWorkflowInterpreter().getState());
      assertEquals(5L, i.getProperties().get("x"));
      assertEquals("blue", i.getProperties().get("colour"));
   }

   /** Debugging stops before the activity with a breakpoint; step over runs it, resume runs to the end. */
   @Test
   public void debugStopsAtBreakPointStepsAndResumes() throws Exception
   {
      Workflow f = setX("debug");
      WorkflowNodeReference work = null;
      for (Object n : f.getNodes())
         if ("work".equals(((WorkflowNodeReference) n).getLabel())) work = (WorkflowNodeReference) n;
      assertTrue(wm.getBreakPointManager().enableBreakPoint(work, 1));
      WorkflowInstance i = wm.newWorkflowInstanceForWorkflow(f);
      i.setProcessingBreakPoints(true);
      i.debug();
      WorkflowInterpreter in = i.getCurrentWorkflowInterpreter();
      await(in, "Paused");
      in.resume();
      await(in, "Paused");
      assertEquals("work", in.getCurrentWorkflowNodeReference().getLabel());
      assertEquals(1, in.getCurrentActivityIndex());
      assertFalse(i.getProperties().containsKey("x"));
      in.stepOver();
      await(in, "Paused");
      assertEquals(5L, i.getProperties().get("x"));
      in.resume();
      await(in, "Completed");
   }

   /** Of two properties of one name, the one found from the index asked for is read. */
   @Test
   public void repeatedPropertyIsReadFromTheIndexAskedFor() throws Exception
   {
      WorkflowNodeReference n = node(wm.newWorkflow("repeated", null), "n", "SingleEnter");
      n.addProperty(0, "p", "first");
      n.addProperty(0, "p", "second");
      assertEquals("second", n.getProperty(0, n.getPropertyCount(0) - 1, "p"));
   }

   /** Stop on an interpreter that is ready but not yet run leaves it stopped. */
   @Test
   public void readyInterpreterStops() throws Exception
   {
      WorkflowInterpreter in = wm.newWorkflowInstanceForWorkflow(setX("ready")).getCurrentWorkflowInterpreter();
      in.init();
      in.stop();
      assertEquals("Stopped", in.getState());
   }

   /** The browser's tables list the workflow, its instance and interpreter; the instance can be deleted. */
   @Test
   public void browsedInstanceIsDeleted() throws Exception
   {
      Workflow b = setX("browsed");
      OID<Workflow> f = b.getOID();
      OID<WorkflowInstance> i = run(b).getOID();
      assertTrue(names(wm.getWorkflowDefinitionInfoMaps()).contains("browsed"));
      assertEquals(Collections.singletonList(wm.getWorkflowInstanceName(i)), names(wm.getWorkflowInstanceInfoMaps(f)));
      assertEquals(1, wm.getWorkflowInterpreterInfoMaps(i).size());
      assertTrue(wm.removeWorkflowInstance(i));
      assertTrue(wm.getWorkflowInstanceInfoMaps(f).isEmpty());
   }

   static java.util.List<Object> names(Collection<Map<String, ?>> infoMaps)
   {
      java.util.List<Object> names = new java.util.ArrayList<Object>();
      for (Map<String, ?> m : infoMaps)
         names.add(m.get("name"));
      return names;
   }

   /** A workflow saved as .zip and removed comes back through the command port's importworkflow with its nodes and links. */
   @Test
   public void savedWorkflowIsImportedWithItsNodesAndLinks() throws Exception
   {
      File zip = new File(r.dir(), "saved.zip");
      new WorkflowXMLExporter(setX("saved")).outDocument(zip);
      wm.removeWorkflow(wm.getWorkflowByName("saved"));
      assertEquals("FlowSpace: Open Workspace", command("importworkflow?pathName=" + zip));
      for (Thread t : Thread.getAllStackTraces().keySet())
         if (t.getName().startsWith("WorkflowDeveloperClient Import XML")) t.join();
      Workflow f = wm.getWorkflowByName("saved");
      assertEquals(3, f.getNodes().size());
      assertEquals(2, f.getLinks().size());
      assertEquals(5L, run(f).getProperties().get("x"));
   }

   /**
    * The Java source that WorkflowGenerator writes for a workflow compiles, a node label with quotes too, and
    * a subworkflow that runs the top workflow again.
    */
   @Test
   public void generatedSourceCompiles() throws Exception
   {
      WorkflowGenerator g = new WorkflowGenerator();
      Workflow f = setX("generated"), sub = wm.newWorkflow("generatedSub", null);
      node(f, "say \"hi\"");
      WorkflowNodeReference there = node(f, "sub"), back = node(sub, "back");
      there.setProperty(there.addActivity(A + "SubWorkflowActivityImpl"), "workflowOID", sub.getOID());
      back.setProperty(back.addActivity(A + "SubWorkflowActivityImpl"), "workflowOID", f.getOID());
      g.generateSource(f);
      File dir = Files.createTempDirectory(r.dir().toPath(), "gen").toFile(), src = new File(dir, "workflow/GeneratedWorkflow.java");
      src.getParentFile().mkdirs();
      g.outDocument(Files.newOutputStream(src.toPath()));
      // the subworkflow that runs the top workflow finds the new top workflow in OIDMap
      assertTrue(Files.readString(src.toPath()).contains("OIDMap.put(\"" + f.getOID() + "\", (OID) topWorkflow.getOID());"));
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d",
            dir.getPath(), src.getPath()));
   }
}
