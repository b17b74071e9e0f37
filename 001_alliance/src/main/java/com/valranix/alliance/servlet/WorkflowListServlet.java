/*
 * Builds an HTML page that lists the workflow definitions of one or more workspaces, with row
 * buttons that call browser scripts to export or run each workflow. doGet takes the workspace
 * names from the servlet's comma-separated workspaceName init parameter or, failing that, from the
 * request's workspaceName values, and hands them to getWorkflowList. That method collects sorted
 * workflow names per workspace, then emits the header, one writeTableRow per workflow and the
 * footer. The first row of each workspace carries a rowspan cell so the workspace name spans its
 * group. Names pass through escapeHtml or escapeJsString before they reach the markup.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowListServlet extends WorkflowServlet {

    public WorkflowListServlet() {
    }

    /**
     * Returns the two client-side functions that the row buttons call. Each builds a URL on the
     * page's own host and port under /servlet/ and navigates to it. doRun first prompts for extra
     * name=value pairs and escapes them, then restores the & and = separators so they still split
     * parameters.
     */
    public String writeScripts() {
	StringBuffer sb = new StringBuffer();

	sb.append("<script type=\"text/javascript\">\n" +
	  "function doXML( workspaceName , workflowName ) {\n" +
	  "    if ((workspaceName != null && workspaceName.length > 0) &&\n" +
	  "        (workflowName != null && workflowName.length > 0)) {\n" +
	  "        hostname = document.location.hostname;\n" +
	  "        port = document.location.port;\n" +
	  "        servletName = \"com.valranix.alliance.servlet.WorkflowExportServlet\";\n" +
	  "        options = \"workspaceName=\" + workspaceName + \"&workflowName=\" + workflowName;\n" +
	  "        window.location=\"http://\" + hostname + \":\" + port + \"/servlet/\" +\n" +
	  "            servletName + \"?\" + options;\n" +
	  "    } else {\n" +
	  "        alert(\"This operation reauires non-null workspace and workflow names.\");\n" +
	  "    }\n" +
	  "}\n" +
	  "function doRun( workspaceName , workflowName ) {\n" +
	  "    if ((workspaceName != null && workspaceName.length > 0) &&\n" +
	  "        (workflowName != null && workflowName.length > 0)) {\n" +
	  "        hostname = document.location.hostname;\n" +
	  "        port = document.location.port;\n" +
	  "        servletName = \"com.valranix.alliance.servlet.WorkflowInstantiateServlet\";\n" +
	  "        options = \"workspaceName=\" + workspaceName + \"&workflowName=\" + workflowName;\n" +
	  "        var poptions = prompt(\"Enter & separated list of parameter name=value pairs:\",\"\");\n" +
	  "        if (poptions != null && poptions.length > 0) {\n" +
	  "            options += \"&\" + escape(poptions).replace(/%26/g, \"&\").replace(/%3D/g, \"=\");\n" +
	  "        }\n" +
	  "        window.location=\"http://\" + hostname + \":\" + port + \"/servlet/\" +\n" +
	  "            servletName + \"?\" + options;\n" +
	  "    } else {\n" +
	  "        alert(\"This operation reauires non-null workspace and workflow names.\");\n" +
	  "    }\n" +
	  "}\n" +
	  "</script>");

	return sb.toString();
    }

    public String writeTableHeader() {
	StringBuffer sb = new StringBuffer();

	sb.append("<form>\n" +
	  "<table border=\"1\" cellpadding=\"2\" cellspacing=\"2\">\n" +
	  "<th>Workspace Name</th><th>Workflow Name</th><th colspan=\"2\">Action</th>\n");

	return sb.toString();
    }

    /**
     * A non-empty rowspan adds the leading workspace cell. Callers therefore pass the group size
     * only for a workspace's first workflow and an empty string for the rest; otherwise the
     * columns would shift. rowspan must not be null, because equals is called on it.
     */
    public String writeTableRow( String workspaceName , String workflowName , String rowspan ) {
	StringBuffer sb = new StringBuffer();

	sb.append("<tr>\n");

	if (!rowspan.equals("")) {
	  sb.append("<td align=\"left\" valign=\"top\" rowspan=\"" + escapeHtml(rowspan) + "\">" + escapeHtml(workspaceName) + "</td>\n");
	}

	// The names end up inside single-quoted JavaScript literals within an onclick attribute, so
	// they get the stricter JavaScript escaping rather than escapeHtml.
	String jsWorkspaceName = escapeJsString(workspaceName);
	String jsWorkflowName = escapeJsString(workflowName);

	sb.append("<td>" + escapeHtml(workflowName) + "</td>\n");
	sb.append("<td><input type=\"submit\" value=\"XML\" onclick=\"doXML('" + jsWorkspaceName + "','" + jsWorkflowName + "'); return false\" /></td>\n");
	sb.append("<td><input type=\"submit\" value=\"Run\" onclick=\"doRun('" + jsWorkspaceName + "','" + jsWorkflowName + "'); return false\" /></td>\n");
	sb.append("</tr>\n");

	return sb.toString();
    }

    /**
     * Replaces the five HTML-significant characters with entities, and null becomes the text null.
     * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    static String escapeHtml( String s ) {
	if (s == null) {
	    return "null";
	}
	StringBuilder out = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
		case '&': out.append("&amp;"); break;
		case '<': out.append("&lt;"); break;
		case '>': out.append("&gt;"); break;
		case '"': out.append("&quot;"); break;
		case '\'': out.append("&#39;"); break;
		default: out.append(c);
	    }
	}
	return out.toString();
    }

    private static String escapeJsString( String s ) {
	if (s == null) {
	    return "null";
	}
	StringBuilder out = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
		|| c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':' || c == '/') {
		out.append(c);
	    } else {
		out.append(String.format("\\u%04x", (int) c));
	    }
	}
	return out.toString();
    }

    public String writeTableFooter() {
	StringBuffer sb = new StringBuffer();

	sb.append("</table>\n" +
	  "</form>\n");

	return sb.toString();
    }

    /**
     * Maps each workspace name to the size of its workflow-name set, as a string; a set of three
     * names gives "3". A null map yields the shared immutable empty map. Every value must be a Set
     * or the cast fails.
     */
    public Map findRowspan( Map workspaceMap) {
	if (workspaceMap == null) {
	  return Collections.EMPTY_MAP;
	}

	Map rowspanMap = new HashMap();

	Iterator itr = workspaceMap.entrySet().iterator();
	while (itr.hasNext()) {
	    Map.Entry entry = (Map.Entry) itr.next();
	    String wsName = (String)entry.getKey();
	    Set wfNames = (Set) entry.getValue();

	    String rowspan = String.valueOf(wfNames.size());
	    rowspanMap.put(wsName,rowspan);
        }

	return rowspanMap;
    }

    /**
     * When workspaceNames is null, every name from getWorkspaceServer is listed. The server
     * argument is still used for each lookup and for the displayed server name. Any exception is
     * caught, and its escaped text is appended inside its own HTML body.
     */
    public String getWorkflowList(WorkspaceServer server, Collection workspaceNames) {
	StringBuffer sb = new StringBuffer();

	try {
	    if (workspaceNames == null) {
		workspaceNames = getWorkspaceServer().getWorkspaceNames();
	    }

	    // The TreeMap and the TreeSets below keep workspaces and their workflows in name order, so
	    // the table comes out sorted.
	    Map workspaceMap = new TreeMap();

	    Iterator itr = workspaceNames.iterator();
	    while (itr.hasNext()) {
		String workspaceName = (String) itr.next();

		Workspace ws = server.getWorkspaceByName(workspaceName);

		Collection workflowMaps = ws.getWorkflowManager()
		  .getWorkflowDefinitionInfoMaps();

		// Workspaces without workflow definitions are left out, so the table never has an empty
		// group, and an all-empty result takes the no-workflows message branch.
		if (!workflowMaps.isEmpty()) {
		    Set wfSet = new TreeSet();

		    Iterator wfItr = workflowMaps.iterator();
		    while (wfItr.hasNext()) {
			Map wfMap = (Map)wfItr.next();
			// Only the "name" entry of each definition info map is read. Duplicate names collapse
			// into one row because the set is used.
			String wfname = (String)wfMap.get("name");
			wfSet.add(wfname);
		    }

		    workspaceMap.put(workspaceName,wfSet);
		}
	    }

	    sb.append("<HTML><BODY>");

	    String serverName = server.getWorkspaceServerName();

	    if (!workspaceMap.isEmpty()) {
		sb.append(writeScripts());
	        sb.append("<P>Workflows defined in workspaces managed by the server named '" + escapeHtml(serverName) + "':</P>");
	        sb.append(writeTableHeader());

		itr = workspaceMap.entrySet().iterator();
		while (itr.hasNext()) {
		    Map.Entry entry = (Map.Entry) itr.next();
		    String wsName = (String)entry.getKey();
		    Set wfnameSet = (Set) entry.getValue();
		    // The set size equals the number of rows emitted for this workspace. With three
		    // workflows, the first row gets rowspan "3" and the next two get "", so the workspace
		    // cell covers all three.
		    String rowspan = String.valueOf(wfnameSet.size());
		    boolean firstWorkflowForWorkspace = true;
		    Iterator wfItr = wfnameSet.iterator();
		    while (wfItr.hasNext()) {
			String wfname = (String) wfItr.next();
		        if (firstWorkflowForWorkspace) {
		            sb.append(writeTableRow(wsName,wfname,rowspan));
		            firstWorkflowForWorkspace = false;
		        } else {
		            sb.append(writeTableRow(wsName,wfname,""));
		        }
		    }
		}

	        sb.append(writeTableFooter());
	    } else {
		sb.append("<p>There a no worflows defined in the scope of the server named '" + escapeHtml(serverName) + "'.</p>");
            }

	    sb.append("</BODY></HTML>");
        } catch (Exception ex) {
	    sb.append("<HTML><BODY>");
	    sb.append(escapeHtml(ex.toString()));
	    sb.append("</BODY></HTML>");
	}
	return sb.toString();
    }

    /**
     * The init parameter takes precedence. With workspaceName=a,b configured, request values are
     * ignored and the list is [a, b]; tokens are not trimmed. With neither source present, wsList
     * stays null and every workspace is listed. synchronized serializes requests on this servlet
     * instance.
     */
    public synchronized void doGet( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException {
	ServletConfig config = getServletConfig();

	String wsNames = config.getInitParameter("workspaceName");
	List wsList = null;

	if (wsNames != null) {
            wsList = Collections.list(new StringTokenizer(wsNames,","));
	} else {
	    Map paramMap = ServletUtil.loadRequestParameterValues(request);
	    String[] wsArray = (String[])paramMap.get("workspaceName");
	    if (wsArray != null) {
	        wsList = Arrays.asList(wsArray);
	    }
	}

	WorkspaceServer server = getWorkspaceServer();

        outputPage(response,getWorkflowList(server,wsList));
    }
}
