/*
 * Runs a generated Bash activity inside a real workflow on a freshly booted server and checks what
 * its script printed. greetOnServer holds the shared steps: copy the install root, boot it, and
 * wait until /server.lck answers. It then creates a workspace, hands that workspace to the Step to
 * make alliance.Greet, and builds and runs a two-node workflow that calls Greet. The caller's Step
 * must create alliance.Greet, because the Finish node names it. The finally block always kills the
 * process and deletes the copy, even when an assertion fails.
 */
package com.valranix.alliance.component.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * A Bash script activity made from the templates of the install root runs its script
 * through the Bash engine (lib/bash) of a server started from a copy of the root.
 */
public class ScriptActivityTest
{
   /**
    * Package prefix shared by every activity implementation class named below; node() appends a
    * short name and "ActivityImpl" to it.
    */
   static final String A = "com.valranix.alliance.component.workflow.activity.";

   @Test
   public void bashActivityRunsItsScript() throws Exception
   {
      greetOnServer(w -> {
         // Creates alliance.Greet in language "Bash" from the two implementation classes under A;
         // this is what greetOnServer's Finish node refers to.
         w.getActivityManager().createActivity("workflow", "Greet", "alliance.Greet", "greets", A + "WorkflowActivityImpl", A + "BodyWorkflowActivity", "Bash");
         // The source generated from the template must end with the echo that the workflow later
         // expects to read back as "Greet\n".
         assertTrue(w.getLanguageManager().getSourceFileContents("alliance.Greet").endsWith("echo Greet\n"));
      });
   }

   /**
    * A workspace callback that, unlike the standard functional interfaces, may throw checked
    * exceptions, so a lambda can call remote workspace methods directly.
    */
   interface Step
   {
      void run(Workspace w) throws Exception;
   }

   /**
    * On a server started from a copy of the install root: makes the FlowSpace workspace "w", runs
    * makeGreet there (it makes the activity alliance.Greet), then a workflow Start -> Finish whose Finish
    * runs it; its output must be "Greet". The server is stopped and the copy deleted.
    */
   static void greetOnServer(Step makeGreet) throws Exception
   {
      // Files.walk yields a directory before its contents, so copying each path in walk order
      // creates each parent folder before its children are copied into it; the root itself is
      // skipped because the temp folder already exists.
      Path root = Files.createTempDirectory("alliance"), from = Paths.get(System.getProperty("alliance.root"));
      try (Stream<Path> files = Files.walk(from))
      {
         for (Path f : (Iterable<Path>) files::iterator)
            if (!f.equals(from)) Files.copy(f, root.resolve(from.relativize(f).toString()), LinkOption.NOFOLLOW_LINKS);
      }
      // The server is addressed by this machine's host name, for both the readiness probe and the
      // stub lookup.
      String host = InetAddress.getLocalHost().getHostName();
      int port = freePort();
      Process p = new ProcessBuilder(root + "/bin/allianceboot", WorkspaceServerImpl.class.getName(), "-port", "" + port, "-jiniPort", "" + freePort())
            .directory(root.toFile()).redirectErrorStream(true).redirectOutput(root.resolve("run.log").toFile()).start();
      try
      {
         // Polls every 500 ms, up to 240 tries, which is about two minutes; it fails early if the
         // process has exited and shows run.log to explain why.
         for (int i = 0; !answers(host, port); i++)
         {
            if (i == 240 || !p.isAlive()) fail("no server: " + new String(Files.readAllBytes(root.resolve("run.log"))));
            Thread.sleep(500);
         }
         Workspace w = WorkspaceServerManager.getWorkspaceServerByHost(host, port)
               .createWorkspace("w", "FlowSpace", "FlowSpace Notebook", false, null, new HashMap<String, Object>());
         makeGreet.run(w);
         WorkflowManager wm = w.getWorkflowManager();
         Workflow f = wm.newWorkflow("f", null);
         // Start gets StartActivityImpl and SingleExitActivityImpl; Finish gets
         // SingleEnterActivityImpl and, next, the Greet and finish activities.
         WorkflowNodeReference start = node(f, "Start", "Start", "SingleExit"), finish = node(f, "Finish", "SingleEnter");
         // Maps Greet's stdout property to INSTANCE.said, the instance property that the assertion
         // below reads as "said".
         finish.setProperty(finish.addActivity("alliance.Greet"), "stdout", "INSTANCE.said");
         finish.addActivity(A + "FinishActivityImpl");
         f.addLink(start, finish);
         WorkflowInstance instance = wm.newWorkflowInstanceForWorkflow(f);
         instance.start();
         instance.waitForCompletion();
         // echo keeps its trailing newline, so the captured stdout is "Greet\n", not "Greet".
         assertEquals("Greet\n", instance.getProperties().get("said"));
      }
      finally
      {
         // waitFor after destroy lets the process release the copy before the reverse-order walk
         // deletes children ahead of their folders.
         p.destroy();
         p.waitFor();
         try (Stream<Path> files = Files.walk(root))
         {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
         }
      }
   }

   /**
    * Expands each short name, e.g. "SingleExit" to A + "SingleExitActivityImpl", and adds the
    * activities in the order given.
    */
   static WorkflowNodeReference node(Workflow f, String label, String... activities) throws Exception
   {
      WorkflowNodeReference n = (WorkflowNodeReference) f.addNode("com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", Collections.singletonMap("label", label));
      for (String a : activities)
         n.addActivity(A + a + "ActivityImpl");
      return n;
   }

   static boolean answers(String host, int port)
   {
      // Any IOException counts as not ready yet, such as a refused connection or an error status;
      // a body of at least one byte counts as ready.
      try (InputStream in = new URL("http", host, port, "/server.lck").openStream())
      {
         return in.read() != -1;
      }
      catch (IOException notYet)
      {
         return false;
      }
   }

   static int freePort() throws IOException
   {
      // Port 0 lets the OS choose a free port; the socket is closed so the server can bind that
      // number.
      try (ServerSocket s = new ServerSocket(0))
      {
         return s.getLocalPort();
      }
   }
}
