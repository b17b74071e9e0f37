package com.valranix.alliance.servlet;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterSession;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>WorkflowInstantiateServlet</code> processes requests to instantiate workflows.  During the instantiation
 * process this servlet resumes the workflow interpreter and waits until the interpreter session completes.
 *
 * <dl>
 * <dt><b>Servlet Parameters:</b></dt>
 * <dd><table width="100%" border="1">
 * <tr>
 * <th>Parameter</th>
 * <th>Required</th>
 * <th>Default</th>
 * <th>Effect</th>
 * </tr>
 * <tr>
 * <td>returnURL</td>
 * <td>No</td>
 * <td></td>
 * <td>If present as a property of the workflow interpreter or instance then the response is redirected to this URL.</td>
 * </tr>
 * <tr>
 * <td>returnMessage</td>
 * <td>No</td>
 * <td></td>
 * <td>If present as a property of the workflow interpreter or instance and no 'returnURL' is present then this
 * message is output as the page.</td>
 * </tr>
 * <tr>
 * <td>templateFileName</td>
 * <td>No</td>
 * <td></td>
 * <td>If present then this file will be used as the template for the output.</td>
 * </tr>
 * </table>
 * </dd>
 * </dl>
 *
 */
public class WorkflowInstantiateServlet extends WorkflowServlet {

    public void outputHTMLContent(PrintStream ps, String message) {
        ps.println(message);
    }

    public String getWorkflowInstanceAbortMessage(WorkflowInstance workflowInstance) throws RemoteException {
        String returnMessage = "";
        if (workflowInstance == null) {
            returnMessage = "ERROR: NULL Workflow Instance detected.";
            return returnMessage;
        }

        Iterator itr = workflowInstance.getWorkflowInterpreters().iterator();
        while (itr.hasNext()) {
            WorkflowInterpreter workflowInterpreter = (WorkflowInterpreter) itr.next();
            WorkflowExceptionReason reasonException = workflowInterpreter.getExceptionReason();
            if (reasonException != null) {
                returnMessage += reasonException.toExternalForm();
            }
        }
        return returnMessage;

    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Initialize servlet specific parameters with the servlet configuration parameters.
        ServletConfig servletConfig = getServletConfig();
        // Retrieve the request properties
        Map requestPropertyMap = ServletUtil.loadRequestParameters(request);

        // The template file is taken from the servlet configuration.
        String templateFileName = servletConfig.getInitParameter("templateFileName");
        File template = null;
        if (templateFileName != null) {
            template = new File(templateFileName);
        }

        try {

            String workspaceName = (String) requestPropertyMap.get("workspaceName");
            Workspace workspace = getWorkspaceByName(workspaceName);
            String workflowName = (String) requestPropertyMap.get("workflowName");
            Workflow workflow = getWorkflowByName(workspace, workflowName);
            WorkflowManager workflowManager = workflow.getWorkflowManager();
            WorkflowInstance workflowInstance = workflowManager.newWorkflowInstanceForWorkflow(workflow);
            Map servletConfigMap = ServletUtil.loadInitParameters(servletConfig);
            workflowInstance.setProperties(servletConfigMap);
            workflowInstance.setProperties(requestPropertyMap);

            WorkflowInterpreter workflowInterpreter = workflowInstance.getCurrentWorkflowInterpreter();
            workflowInterpreter.init();
            workflowInterpreter.pause();
            WorkflowInterpreterSession session = new WorkflowInterpreterSession(workflowInterpreter);

            String debugServlet = (String) requestPropertyMap.get("debugServlet");
            if (debugServlet == null) {
                debugServlet = servletConfig.getInitParameter("debugServlet");
            }

            if (debugServlet == null || !("true".equals(debugServlet))) {
                workflowInterpreter.resume();
            }

            session.waitForCompletion();
            workflowInstance = workflowInterpreter.getWorkflowInstance();

            // Get return information from the workflow properties.
            String returnURL = (String) workflowInterpreter.getProperty("returnURL");
            if (returnURL == null) {
                returnURL = (String) workflowInstance.getProperty("returnURL");
            }
            String returnMessage = (String) workflowInterpreter.getProperty("returnMessage");
            if (returnMessage == null) {
                returnMessage = (String) workflowInstance.getProperty("returnMessage");
            }
            // Values taken directly from the request are limited to local redirects and plain text.
            if (returnURL != null && returnURL.equals(requestPropertyMap.get("returnURL")) && !WorkflowInstanceServlet.isLocalURL(returnURL)) {
                returnURL = null;
            }
            if (returnMessage != null && returnMessage.equals(requestPropertyMap.get("returnMessage"))) {
                returnMessage = WorkflowListServlet.escapeHtml(returnMessage);
            }

            if (returnURL != null) {
                // No need to supply any content if we redirect.
                response.setContentLength(0);
                response.sendRedirect(response.encodeRedirectURL(returnURL));
            } else {
                if (returnMessage != null) {
                    // The message is output as HTML.
                    outputPage(response, returnMessage);
                } else {
                    if (!(workflowInstance.isAborted())) {
                        returnMessage = "WorkflowInstanceSession completed.  Interpreter status:<br>";
                        Iterator itr = session.getInactiveWorkflowInterpreters().iterator();
                        while (itr.hasNext()) {
                            WorkflowInterpreter interp = (WorkflowInterpreter) itr.next();
                            returnMessage += interp.getName() + ": " + interp.getState() + "<br>";
                        }
                        outputPage(response, template, returnMessage);
                        return;
                    } else {
                        returnMessage = getWorkflowInstanceAbortMessage(workflowInstance);
                        outputPage(response, template, returnMessage);
                    }
                }
            }
        } catch (Exception ex) {
            outputPage(response, template, "<pre>" + ex.getMessage() + "</pre>");
        }

    }

}
