/*
 * Base servlet that binds to an optional workspace and renders workspace details as HTML. init
 * resolves the workspaceName init parameter into the workspace field. getWorkspaceServer,
 * getWorkspace and the null-name case of getWorkspaceByName reuse that field; without it, the
 * server comes from WorkspaceServerImpl. outputPage buffers the page, optionally merged into a
 * template file, so its length is known before writing. doGet and doPost render the requested or
 * configured workspace, answering 409 on failure.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.text.ParseException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jini.core.lookup.ServiceID;

public class WorkspaceServlet extends HttpServlet {
    static final String sessionIdTag = "sessionID";

    protected static final String sessionAttr = "sessionID";
    protected static final String workspaceServerAttr = "workspaceServer";

    /**
     * Set only by init, and only when a workspaceName init parameter is present; null otherwise.
     */
    protected Workspace workspace;

    public WorkspaceServlet() {
	workspace = null;
    }

    /**
     * Prefers the server that owns the configured workspace, and asks WorkspaceServerImpl only
     * when no workspace is configured.
     */
    public WorkspaceServer getWorkspaceServer() throws RemoteException {
	WorkspaceServer server = null;

	if (workspace != null) {
	    server = workspace.getWorkspaceServer();
	} else {
	    server = WorkspaceServerImpl.getWorkspaceServer();
	}

	return server;
    }

    public Workspace getWorkspace() {
	return workspace;
    }

    /**
     * Any exception, including the one a null workspace causes, ends the table early and appends
     * the exception text. The closing body tags are written either way.
     */
    public String getWorkspaceInformation( Workspace workspace ) {
	StringBuffer sb = new StringBuffer();

	sb.append("<HTML><BODY>");

	try {
	   sb.append("<table border=\"1\" cellpadding=\"2\" cellspacing=\"2\">");

	   sb.append("<TR><TD>Workspace ID</TD><TD>" + workspace.getWorkspaceID() + "</TD></TR>");
	   sb.append("<TR><TD>Workspace Name</TD><TD>" + workspace.getWorkspaceName() + "</TD></TR>");
	   sb.append("<TR><TD>Workspace Server</TD><TD>" + workspace.getWorkspaceServer().getHostName() + "</TD></TR>");
	   sb.append("<TR><TD>Created By Host</TD><TD>" + workspace.getCreatedByHost() + "</TD></TR>");
	   sb.append("<TR><TD>Creation Date</TD><TD>" + workspace.getCreationDate() + "</TD></TR>");

	   Principal creator = workspace.getCreator();
	   sb.append("<TR><TD>Creator</TD><TD>" + ((creator == null)?"(null)":creator.getName()) + "</TD></TR>");

	   sb.append("<TR><TD>Encrypted</TD><TD>" + workspace.isEncrypted() + "</TD></TR>");
           sb.append("<TR><TD>Modified</TD><TD>" + workspace.isModified() + "</TD></TR>");
           sb.append("<TR><TD>RootReferenceOID</TD><TD>" + workspace.getRootReferenceOID().getResolvedObject().getClass().getName() + "</TD></TR>");

	   sb.append("</table>");
	} catch (Exception ex) {
	   sb.append("<P>" + ex.toString() + "</P>");
	}

	sb.append("</BODY></HTML>");

	return sb.toString();
    }

    /**
     * The page is rendered into a byte buffer first, so Content-Length can be set to its exact
     * size before any byte is written.
     */
    public void outputPage( HttpServletResponse response , File template, String message )
      throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
	PrintStream ps = new PrintStream(bytes);
	outputPageContents(ps,template,message);

	response.setContentType("text/html");
	response.setContentLength(bytes.size());
	bytes.writeTo(response.getOutputStream());
    }

    public void outputPage( HttpServletResponse response , String message )
      throws IOException {
	outputPage(response,null,message);
    }

    /**
     * Copies the template line by line and replaces each line that starts with INSERT RESULTS HERE
     * with the message. With no template, only the message is written.
     */
    void outputPageContents( PrintStream ps , File template, String message )
      throws FileNotFoundException, IOException {
	if (template != null) {
	    BufferedReader in = new BufferedReader(new FileReader(template));
	    String aline;
	    while ((aline = in.readLine()) != null) {
		if (aline.startsWith("INSERT RESULTS HERE")) {
		    ps.println(message);
		} else {
		    ps.println(aline);
		}
	    }
	    in.close();
	} else {
	    ps.println(message);
	}
    }

    /**
     * A null name returns the configured workspace. Otherwise the name is first parsed as a
     * ServiceID and looked up by ID. Only a ParseException falls back to a name lookup on the
     * current server, and a null server leaves the result null.
     */
    public Workspace getWorkspaceByName( String workspaceName )
      throws RemoteException {

	if (workspaceName == null) {
	    return getWorkspace();
	}

	Workspace workspace = null;

	try {
	    ServiceID workspaceID = WorkspaceServerManager.parseServiceID(workspaceName);
	    workspace = WorkspaceServerManager.getWorkspaceByID(workspaceID);
	} catch (ParseException ex) {
	    WorkspaceServer workspaceServer = getWorkspaceServer();
	    if (workspaceServer != null) {
		workspace = workspaceServer.getWorkspaceByName(workspaceName);
	    }
	}

	return workspace;
    }

    /**
     * Any exception while resolving the configured workspace aborts initialization with a
     * ServletException naming it. A name that resolves to null is accepted and leaves the field
     * null.
     */
    public void init( ServletConfig config ) throws ServletException {
	super.init(config);

	String workspaceName = config.getInitParameter("workspaceName");
	if (workspaceName != null) {
	    try {
		workspace = getWorkspaceByName(workspaceName);
	    } catch (Exception ex) {
		throw new ServletException("Cannot initialize with workspace: " + workspaceName);
	    }
	}
    }

    /**
     * A workspaceName parameter overrides the configured workspace for this request only; the
     * field itself is not changed.
     */
    public synchronized void doGet( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException {

	try {
	    Map propertyMap = ServletUtil.loadRequestParameters(request);

	    String workspaceName = (String)propertyMap.get("workspaceName");
	    Workspace workspace = getWorkspace();

	    if (workspaceName != null) {
		workspace = getWorkspaceByName(workspaceName);
	    }

	    outputPage(response,getWorkspaceInformation(workspace));
        } catch (Exception ex) {
	    response.sendError(HttpServletResponse.SC_CONFLICT,ex.getMessage());
	}
    }

    /**
     * POST requests are handled exactly like GET.
     */
    public synchronized void doPost( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException {
	doGet(request,response);
    }
}
