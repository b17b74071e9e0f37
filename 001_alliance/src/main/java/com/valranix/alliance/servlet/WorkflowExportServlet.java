/*
 * Serves a GET that finds a workspace and workflow by the request's workspaceName and workflowName
 * and returns the workflow as XML. doGet resolves the objects and passes them to outputXML, which
 * renders the whole document in memory before writing it. Any failure becomes a 409 error.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowXMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>WorkflowExportServlet</code> processes requests to export workflows to XML output streams.
 *
 */

public class WorkflowExportServlet extends WorkflowServlet {

    public void outputXML(HttpServletResponse response, Workflow workflow) throws IOException {

        // Rendering into a buffer first lets the exact Content-Length be set, and any exporter
        // failure happens before the response is touched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
        WorkflowXMLExporter workflowXMLExporter = new WorkflowXMLExporter(workflow);
        workflowXMLExporter.outDocument(bytes);

        response.setContentType("text/xml");
        response.setContentLength(bytes.size());

        bytes.writeTo(response.getOutputStream());

    }

    /**
     * Synchronized, so requests run one at a time; the lookup below stores into the inherited
     * workspace field, which every request shares.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        Map properties = ServletUtil.loadRequestParameters(request);

        try {

            String workspaceName = (String) properties.get("workspaceName");
            workspace = getWorkspaceByName(workspaceName);
            String workflowName = (String) properties.get("workflowName");
            Workflow workflow = getWorkflowByName(workspace, workflowName);

            outputXML(response, workflow);

        } catch (Exception ex) {
            response.setContentType("text/xml");
            response.sendError(HttpServletResponse.SC_CONFLICT, ex.getMessage());
        }

    }

}
