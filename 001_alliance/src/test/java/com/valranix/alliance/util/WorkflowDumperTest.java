/*
 * Checks WorkflowDumper end to end by building a real workflow on a server, running the dumper in
 * a child JVM and reading what it prints. The test starts a server on port 8081 in a temporary
 * root and creates workspace gdn1 with workflow Workflow-1, holding two nodes joined by one link.
 * The dumper's merged output is then scanned line by line. Each node reference is remembered as it
 * appears, so the activity lines that follow tie it to the start or the finish node. The single
 * link must run from the first of those references to the second.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/** WorkflowDumper against a server on its fixed port 8081 holding workspace gdn1 with workflow Workflow-1. */
public class WorkflowDumperTest
{
   /**
    * Package prefix of the activity classes, used both when adding activities and when matching
    * the dumped "act=" lines, so the two full names agree.
    */
   static final String A = "com.valranix.alliance.component.workflow.activity.";

   @Test
   public void dumpsTheNodesActivitiesAndLinks() throws Exception
   {
      // Binding and at once closing the port only probes whether it is free, leaving it for the
      // server started below.
      try (ServerSocket s = new ServerSocket(8081))
      {
      }
      catch (IOException taken)
      {
         // A taken port makes the test skipped, not failed.
         Assume.assumeNoException("port 8081, fixed in WorkflowDumper, is taken", taken);
      }
      try (TemporaryRoot r = new TemporaryRoot())
      {
         r.startServer(8081);
         // The workspace and workflow names are the ones the dumper is expected to find.
         Workflow f = WorkspaceServerManager.getWorkspaceServerByHost(r.host(), 8081)
               .createWorkspace("gdn1", "FlowSpace", "FlowSpace Notebook", false, null, new HashMap<String, Object>())
               .getWorkflowManager().newWorkflow("Workflow-1", null);
         String node = "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl";
         // The cast is needed because addActivity and addLink are called on the node references.
         WorkflowNodeReference start = (WorkflowNodeReference) f.addNode(node, Collections.singletonMap("label", "Begin"));
         WorkflowNodeReference end = (WorkflowNodeReference) f.addNode(node, Collections.singletonMap("label", "End"));
         start.addActivity(A + "StartActivityImpl");
         end.addActivity(A + "FinishActivityImpl");
         // Exactly one link, so exactly one "link=" line is expected in the output.
         f.addLink(start, end);
         // as the README runs it, with debug output; the host name resolves as for the server
         List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dcom.valranix.alliance.debuglevel=1"));
         // The child gets this JVM's own arguments, so it runs with the same settings as the test.
         cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
         // A hosts file in the root, when present, is passed on so the child resolves the server's
         // host name the same way.
         if (new File(r.dir(), "hosts").isFile()) cmd.add("-Djdk.net.hosts.file=" + new File(r.dir(), "hosts"));
         cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), WorkflowDumper.class.getName()));
         // Error output is merged into the output so failures show up in the assertion messages.
         Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
         // The output is read to its end before waiting, so the child never blocks on a full pipe.
         String s = new String(p.getInputStream().readAllBytes());
         p.waitFor();
         // the references print as RMI proxies: each node by its reference, followed by its activities
         String first = null, last = null, ref = null, source = null, target = null;
         int links = 0;
         // The debug prefix is removed and the text is split on any line break. For example,
         // "WorkflowDumper.main(1): nodeRef=X" becomes "nodeRef=X", and ref is set to "X". The
         // substring offsets 8 and 15 are the lengths of "nodeRef=" and "source nodeRef=".
         for (String l : s.replace("WorkflowDumper.main(1): ", "").split("\\R"))
            if (l.startsWith("nodeRef=")) ref = l.substring(8);
            else if (l.equals("act=" + A + "StartActivityImpl")) first = ref;
            else if (l.equals("act=" + A + "FinishActivityImpl")) last = ref;
            else if (l.startsWith("link=")) links++;
            else if (l.startsWith("source nodeRef=")) source = l.substring(15);
            else if (l.startsWith("target nodeRef=")) target = l.substring(15);
         // Both activities must be found, and on different references.
         assertTrue(s, first != null && last != null && !first.equals(last));
         assertEquals(s, 1, links);
         assertEquals(s, first, source);
         assertEquals(s, last, target);
      }
   }
}
