/*
 * Starts one workspace server for the whole class from a temporary install root. Before that it
 * adds a page for SearchServlet to find and appends a baseDir setting for it. It then builds
 * workflow f through the workflow manager. Tests call servlets over HTTP by class name through
 * get, which folds the status and the redirect target or body into one string; assertAnswer then
 * checks its prefix and a substring. The last test drives WorkflowAdmin against the same server
 * and reads the instance it made back through the manager.
 */
package com.valranix.alliance.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.TemporaryRoot;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets and WorkflowAdmin against a server started from a temporary install root, with a
 * workspace "w" holding a workflow "f" (a Start node linked to a Stop node). The server listens on this
 * machine's address for its host name.
 */
public class ServletsTest
{
   static TemporaryRoot r;
   static String host;
   static int port;
   static WorkflowManager wm;

   @BeforeClass
   public static void server() throws Exception
   {
      r = new TemporaryRoot();
      File doc = new File(r.dir(), "doc");
      // The expected search result quotes the title and the paragraph holding the word; the other
      // paragraph must not appear.
      Files.write(new File(doc, "needle.html").toPath(),
            "<html><head><title>Hay</title></head><body><p>hay hay</p><p>a needle here</p></body></html>".getBytes());
      // APPEND without CREATE makes Files.write fail unless the properties file already exists in
      // the root; the canonical path of doc becomes baseDir.
      Files.write(new File(r.dir(), "etc/servlets/" + SearchServlet.class.getName() + ".properties").toPath(),
            ("baseDir=" + doc.getCanonicalPath() + "\n").getBytes(), StandardOpenOption.APPEND);
      host = r.host();
      port = TemporaryRoot.freePort();
      Workspace w = r.startServerWithWorkspace(port);
      wm = w.getWorkflowManager();
      Workflow f = wm.newWorkflow("f", null);
      // Node and activity classes are given by name; a is the package prefix that the two activity
      // class names are appended to.
      String node = "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", a = "com.valranix.alliance.component.workflow.activity.";
      WorkflowNodeReference start = (WorkflowNodeReference) f.addNode(node, Collections.singletonMap("label", "Start"));
      WorkflowNodeReference stop = (WorkflowNodeReference) f.addNode(node, Collections.singletonMap("label", "Stop"));
      start.addActivity(a + "StartActivityImpl");
      stop.addActivity(a + "StopActivityImpl");
      assertNotNull(f.addLink(start, null, stop, null));
   }

   @AfterClass
   public static void stop() throws Exception
   {
      if (r != null) r.close();
   }

   /** A connection to /servlet/com.valranix.alliance.servlet.<servletAndQuery>. */
   static HttpURLConnection open(String servletAndQuery) throws Exception
   {
      return (HttpURLConnection) new URL("http://" + host + ":" + port + "/servlet/com.valranix.alliance.servlet." + servletAndQuery)
            .openConnection();
   }

   /** GET /servlet/com.valranix.alliance.servlet.<servletAndQuery>: the status, a blank line, then the Location or the body. */
   static String get(String servletAndQuery) throws Exception
   {
      HttpURLConnection c = open(servletAndQuery);
      // Redirects are not followed, so a 302 yields "302", a blank line, then the absolute
      // Location, as the instantiate tests compare.
      c.setInstanceFollowRedirects(false);
      int status = c.getResponseCode();
      if (status == 302) return "302\n\n" + c.getHeaderField("Location");
      try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
      {
         return status + "\n\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   static void assertAnswer(String expectedStart, String contained, String answer)
   {
      // The whole answer is the failure message; an empty contained string makes only the status
      // prefix count.
      assertTrue(answer, answer.startsWith(expectedStart) && answer.contains(contained));
   }

   @Test
   public void workspaceServletShowsTheWorkspace() throws Exception
   {
      assertAnswer("200", "<TD>Workspace Name</TD><TD>w</TD>", get("WorkspaceServlet?workspaceName=w"));
      // An unknown workspace gets 409 with its name in the page.
      assertAnswer("409", "nope", get("WorkspaceServlet?workspaceName=nope"));
   }

   @Test
   public void workflowServletShowsTheWorkflow() throws Exception
   {
      assertAnswer("200", "<P>Name: f</P>", get("WorkflowServlet?workspaceName=w&workflowName=f"));
      assertAnswer("409", "", get("WorkflowServlet?workspaceName=w"));
   }

   @Test
   public void workflowListServletListsWorkflowsWithXMLAndRunButtons() throws Exception
   {
      String page = get("WorkflowListServlet");
      // Each workflow gets XML and Run buttons that call doXML and doRun with the workspace and
      // workflow names, and the page refers to WorkflowInstantiateServlet.
      assertAnswer("200", "doXML('w','f')", page);
      assertTrue(page, page.contains("doRun('w','f')") && page.contains("WorkflowInstantiateServlet"));
      page = get("WorkflowListServlet?workspaceName=nope");
      // An unknown workspace still yields 200, with the exception text in the page and no Run
      // buttons.
      assertAnswer("200", "Exception", page);
      assertFalse(page, page.contains("doRun("));
   }

   @Test
   public void workflowExportServletWritesTheWorkflowAsXML() throws Exception
   {
      assertAnswer("200", "Name=\"f\"", get("WorkflowExportServlet?workspaceName=w&workflowName=f"));
      assertAnswer("409", "", get("WorkflowExportServlet?workspaceName=w&workflowName=nope"));
   }

   @Test
   public void workflowInstantiateServletRunsTheWorkflowThenAnswers() throws Exception
   {
      // returnMessage comes back as the body plus a newline; a relative returnURL becomes an
      // absolute redirect on the server's host and port.
      assertEquals("200\n\nfinished\n", get("WorkflowInstantiateServlet?workspaceName=w&workflowName=f&returnMessage=finished"));
      assertEquals("302\n\nhttp://" + host + ":" + port + "/doc/done.html",
            get("WorkflowInstantiateServlet?workspaceName=w&workflowName=f&returnURL=/doc/done.html"));
      assertAnswer("200", "<pre>", get("WorkflowInstantiateServlet?workspaceName=w"));
   }

   @Test
   public void workflowInstanceServletCreatesAnInstanceAndRunsIt() throws Exception
   {
      // The instance named by workflowInstanceName is created and shown as Completed within the
      // same request, and the manager then finds it by name.
      assertAnswer("200", "<td>Workflow Instance:</td><td>web</td></tr>\n<tr><td>Status:</td><td>Completed",
            get("WorkflowInstanceServlet?workspaceName=w&workflowName=f&workflowInstanceName=web"));
      assertNotNull(wm.getWorkflowInstanceOIDByName(wm.getWorkflowOIDByName("f"), "web"));
      // With no workflow named, the answer redirects to errorURL. Without an errorURL, an unknown
      // workflow gets a 200 page naming workspace and workflow, with the quotes in its message
      // written as &#39;.
      assertEquals("302\n\nhttp://" + host + ":" + port + "/doc/error.html",
            get("WorkflowInstanceServlet?workspaceName=w&errorURL=/doc/error.html"));
      String page = get("WorkflowInstanceServlet?workspaceName=w&workflowName=nope");
      assertAnswer("200", "<td>Workspace:</td><td>w</td></tr>\n<tr><td>Workflow:</td><td>nope</td></tr>", page);
      assertTrue(page, page.contains("The workflow &#39;nope&#39; does not exist."));
   }

   @Test
   public void searchServletFindsWordsWithinBaseDir() throws Exception
   {
      // %2B is a literal '+' and '+' is a space, so the search is "+needle -thread": needle
      // required, thread excluded.
      String page = get("SearchServlet?searchFor=%2Bneedle+-thread");
      // A hit links the file under /doc, shows its title followed by ": ", and quotes only the
      // paragraph holding the word, with the word in <B>.
      assertAnswer("200", "<li><a href=\"/doc/needle.html\">Hay: </a>\n<p>a <B>needle</B> here</p></li>", page);
      assertFalse(page, page.contains("hay hay"));
      // A templateFile outside baseDir and an includeFiles pattern "[" (%5B), which is no valid
      // regular expression, are both reported in a 200 page.
      assertAnswer("200", "is not within 'baseDir'", get("SearchServlet?searchFor=needle&templateFile=../etc/config.ini"));
      assertAnswer("200", "'[' is not a valid regular expression", get("SearchServlet?searchFor=needle&includeFiles=%5B"));
      // A form cut off before its closing boundary is no empty form
      HttpURLConnection c = open("SearchServlet");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
      // The body opens a part but never closes it with --b--, and the servlet must answer 500
      // rather than treat it as an empty form.
      c.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"searchFor\"\r\n\r\nneedle".getBytes());
      assertEquals(500, c.getResponseCode());
   }

   @Test
   public void wirelessServletAnswersItsXMLCommands() throws Exception
   {
      // The expected workspace list names w both as display name and as object id; an unknown Cmd
      // gets the same list.
      String list = "<WsListResponse><Workspace><WsDisplayName>w</WsDisplayName><WsObjectId>w</WsObjectId></Workspace></WsListResponse>";
      assertAnswer("200", list, get("WirelessServlet?Cmd=WsList"));
      assertAnswer("200", "<LoginValid>OK</LoginValid>",
            get("WirelessServlet?Cmd=LoginRequest&WsObjectId=w&UserName=u&Domain=--default--&Password=&Anon=Y"));
      assertAnswer("200", "<DomainName>--default--</DomainName>", get("WirelessServlet?Cmd=DomainRequest&WsObjectId=w"));
      assertAnswer("200", "Document is external.", get("WirelessServlet?Cmd=DocDetail&WsObjectId=w&DocObjectId=http://localhost/x"));
      assertAnswer("200", list, get("WirelessServlet?Cmd=NoSuchCommand"));
      // a login without a domain or a password is an anonymous one in the default domain
      assertAnswer("200", "<LoginValid>OK</LoginValid>", get("WirelessServlet?Cmd=LoginRequest&WsObjectId=w&UserName=v&Anon=Y"));
      // A file name with '&' shows that the document list escapes it as &amp; in the XML.
      File doc = new File(r.dir(), "fish&chips.txt");
      Files.write(doc.toPath(), "text".getBytes());
      wm.getWorkspace().getStorageManager().getDocumentManager().storeDocument(new RemoteFileObjectImpl(doc.toURI().toURL()));
      assertAnswer("200", "<DocDisplayName>fish&amp;chips.txt</DocDisplayName>", get("WirelessServlet?Cmd=Doclist&WsObjectId=w"));
   }

   @Test
   public void workflowAdminStartsAWorkflowThroughTheInstanceServlet() throws Exception
   {
      String admin = "com.valranix.alliance.component.workflow.WorkflowAdmin";
      // Arguments after the options, here colour=blue, become properties of the first interpreter
      // of instance byAdmin; the expected exit value is 0.
      assertEquals(r.output(), 0, r.run(admin, "start", "-host", host, "-port", "" + port, "-workspace", "w", "-workflow", "f",
            "-workflowInstance", "byAdmin", "colour=blue"));
      WorkflowInstance i = wm.getWorkflowInstanceOIDByName(wm.getWorkflowOIDByName("f"), "byAdmin").getObject();
      assertEquals("blue", i.getWorkflowInterpreters().iterator().next().getProperty("colour"));
      // An unknown subcommand gives 2 and prints the usage; a start aimed at another free port,
      // without -workspace, gives 1.
      assertEquals(2, r.run(admin, "stop"));
      assertTrue(r.output(), r.output().contains("Usage:"));
      assertEquals(1, r.run(admin, "start", "-host", host, "-port", "" + TemporaryRoot.freePort(), "-workflow", "f"));
   }
}
