/*
 * Handles a GET that starts or resumes a workflow run. It reads workspace, workflow, instance and
 * interpreter specifiers, each from the request first and then from the servlet init parameters,
 * and checks the combination with validateFlags. It then resolves existing objects or creates a
 * paused instance and interpreter, attaches properties, resumes, and blocks until the session
 * completes. isOIDOfType and isName decide whether a specifier is an identifier or a plain name.
 * Afterwards the workflow's own output stands, or outputDefaultPage redirects or writes a status
 * page; isLocalURL limits redirect targets taken from the request.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterSession;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.service.object.MalformedOIDException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.OIDImpl;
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
 * <code>WorkflowInstanceServlet</code> processes requests to instantiate or resume workflows.  During the process this
 * servlet configures parameters, resumes the workflow interpreter and then waits until the interpreter session completes.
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
 * <td>If present and no output has been produced, the response is redirected to this URL when the workflow instance
 * has not aborted.</td>
 * </tr>
 * <tr>
 * <td>errorURL</td>
 * <td>No</td>
 * <td></td>
 * <td>If present and no output has been produced, the response is redirected to this URL when the workflow instance
 * has aborted.</td>
 * </tr>
 * <tr>
 * <td>templateFileName</td>
 * <td>No</td>
 * <td></td>
 * <td>If present then this file will be used as the template for the default status page.</td>
 * </tr>
 * <tr>
 * <td>removeWorkflowInstance</td>
 * <td>No</td>
 * <td>false</td>
 * <td>If a value of true is supplied for this parameter then an inactive workflow instance will be removed unless any
 * of its interpreters are in an aborted state.</td>
 * </tr>
 * </table>
 * </dd>
 * </dl>
 *
 */
public class WorkflowInstanceServlet extends WorkflowServlet {

    public WorkflowInstanceServlet() {
    }

    public void outputHTMLContent(PrintStream ps, String message) {
        ps.println(message);
    }

    /**
     * Appends the external form of each interpreter's exception reason, with no separator, and
     * skips interpreters that have none. It returns an empty string when no interpreter has a
     * reason, and a fixed error text instead of throwing when the instance is null.
     */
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

    public void init(ServletConfig servletConfig) throws ServletException {
        // Let the WorkflowServlet initialize the servlet configuration by wrapping it.
        super.init(new WorkflowServletConfigWrapper(servletConfig));
    }

    /**
     * Returns quietly for these shapes only. An interpreter OID alone is enough. With no
     * workspace, a workflow OID may come with nothing, an instance name, or an instance and
     * interpreter name. With no workspace or workflow, an instance OID may come with an optional
     * interpreter name. With a workspace, a workflow name takes the same three choices. For
     * example, a workspace and workflow name plus only an interpreter name is rejected.
     */
    public void validateFlags(String workspaceName, String workflowName, String workflowInstanceName, String workflowInterpreterName) throws IllegalArgumentException {
        if (isOIDOfType(workflowInterpreterName, WorkflowInterpreter.class) != null) {
            // Good, a workflow interpreter has been specified directly.
            return;
        }

        if (workspaceName == null && isOIDOfType(workflowName, Workflow.class) != null) {
            // Workspace name is left out and workflow name is provided in OID format.
            if (isName(workflowInstanceName, WorkflowInstance.class) && workflowInterpreterName == null) {
                // Good, workflow instance is specified without workflow interpreter.
                return;
            }
            if (isName(workflowInstanceName, WorkflowInstance.class) && isName(workflowInterpreterName, WorkflowInterpreter.class)) {
                // Good, workflow instance and interpreter specified.
                return;
            }
            if (workflowInstanceName == null && workflowInterpreterName == null) {
                // Good, no workflow instance or workflow interpreter specified.
                return;
            }
        }

        if (workspaceName == null && workflowName == null && isOIDOfType(workflowInstanceName, WorkflowInstance.class) != null && ((workflowInterpreterName == null) || isName(workflowInterpreterName, WorkflowInterpreter.class))) {
            // Good, workspace/workflow are left out.
            return;
        }

        if (workspaceName != null && isName(workflowName, Workflow.class)) {
            // Workspace name is specified and workflow name is provided.
            if (isName(workflowInstanceName, WorkflowInstance.class) && isName(workflowInterpreterName, WorkflowInterpreter.class)) {
                // Good, workflow instance and interpreter specified but workspace/workflow are used.
                return;
            }
            if (isName(workflowInstanceName, WorkflowInstance.class) && workflowInterpreterName == null) {
                // Good, workflow instance specified without workflow interpreter, and workspace/workflow are used.
                return;
            }
            if (workflowInstanceName == null && workflowInterpreterName == null) {
                // Good, no workflow instance or workflow interpreter specified.
                return;
            }
        }

        throw new IllegalArgumentException("Invalid combination of workflow-related specifiers.");
    }

    /**
     * True only for a non-null string that does not resolve to an object of objectClass. A
     * malformed OID, or a valid OID of another type, still counts as a name.
     */
    public boolean isName(String objectName, Class objectClass) {
        boolean status = false;
        if (objectName == null) {
            return status;
        }

        if (isOIDOfType(objectName, objectClass) == null) {
            status = true;
        }
        return status;
    }

    /**
     * Parses the string as an OID and fetches the object. A null input, a malformed OID, a
     * RemoteException during lookup, or an object of another class all yield null, so callers
     * cannot tell these cases apart.
     */
    public Object isOIDOfType(String objectName, Class objectClass) {
        OID objectOID = null;

        Object rObject = null;
        if (objectName == null) {
            return rObject;
        }

        try {
            objectOID = new OIDImpl(objectName);
            rObject = objectOID.getObject();
            // isInstance is false for a null object, so an OID that resolves to nothing also
            // returns null.
            if (!objectClass.isInstance(rObject)) {
                rObject = null;
            }
        } catch (MalformedOIDException moe) {
        } catch (RemoteException re) {
        }

        return rObject;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        WorkflowHttpServletRequestWrapper requestWrapper = new WorkflowHttpServletRequestWrapper(request);
        // The session is created later, inside the try; a one-element array gives the anonymous
        // wrapper a final reference whose slot can be filled afterwards.
        final WorkflowInterpreterSession[] session = new WorkflowInterpreterSession[1];
        WorkflowHttpServletResponseWrapper responseWrapper = new WorkflowHttpServletResponseWrapper(response) {
            // Finishing the response also waits on the session, with false, after the wrapped
            // response is finished. If the request failed before a session existed, the slot is
            // null and nothing is waited on.
            public void finishResponse() throws IOException {
                super.finishResponse();
                if (session[0] != null) {
                    session[0].waitForCompletion(false);
                }
            }
        };
        ServletConfig servletConfig = getServletConfig();

        // Get the initialization parameters (parameters from the servlet configuration file)
        int responseBufSize = 500000;
        // The default is 500000, and an init parameter overrides it. A non-numeric value throws
        // NumberFormatException here, outside the try below. The buffer is only grown, never
        // shrunk below the wrapper's current size.
        String responseBufProp = servletConfig.getInitParameter("responseBufferSize");
        if (responseBufProp != null) {
            responseBufSize = Integer.parseInt(responseBufProp);
        }
        if (responseWrapper.getBufferSize() < responseBufSize) {
            responseWrapper.setBufferSize(responseBufSize);
        }

        String workspaceName = null;
        String workflowName = null;
        String workflowInstanceName = null;
        String workflowInterpreterName = null;

        // Each specifier falls back to the init parameter of the same name, so a deployment can
        // fix, say, the workflow while callers choose the instance.
        workspaceName = requestWrapper.getParameter("workspaceName");
        if (workspaceName == null) {
            workspaceName = servletConfig.getInitParameter("workspaceName");
        }
        workflowName = requestWrapper.getParameter("workflowName");
        if (workflowName == null) {
            workflowName = servletConfig.getInitParameter("workflowName");
        }
        workflowInstanceName = requestWrapper.getParameter("workflowInstanceName");
        if (workflowInstanceName == null) {
            workflowInstanceName = servletConfig.getInitParameter("workflowInstanceName");
        }
        workflowInterpreterName = requestWrapper.getParameter("workflowInterpreterName");
        if (workflowInterpreterName == null) {
            workflowInterpreterName = servletConfig.getInitParameter("workflowInterpreterName");
        }

        Workspace workspace = null;
        Workflow workflow = null;
        WorkflowInstance workflowInstance = null;
        WorkflowInterpreter workflowInterpreter = null;

        try {
            // Validation comes before any lookup, so a bad combination goes straight to the
            // failure handling below.
            validateFlags(workspaceName, workflowName, workflowInstanceName, workflowInterpreterName);

            workspace = getWorkspaceByName(workspaceName);
            workflow = getWorkflowByName(workspace, workflowName);
            workflowInstance = getWorkflowInstanceByName(workflow, workflowInstanceName);
            // The interpreter is tried as an OID first. Only if that fails is the value looked up
            // as a name within the resolved instance.
            workflowInterpreter = (WorkflowInterpreter) isOIDOfType(workflowInterpreterName, WorkflowInterpreter.class);
            if (workflowInterpreter == null) {
                workflowInterpreter = getWorkflowInterpreterByName(workflowInstance, workflowInterpreterName);
            }

            // A found interpreter wins: its workspace, current workflow and instance replace
            // whatever the other specifiers resolved to. This is what lets an interpreter OID
            // stand alone.
            if (workflowInterpreter != null) {
                workspace = workflowInterpreter.getWorkspace();
                workflow = workflowInterpreter.getCurrentWorkflow();
                workflowInstance = workflowInterpreter.getWorkflowInstance();
            } else {
                // No workflow interpreter is involved, get another one.
                if (workflowInstance != null) {
                    workflow = workflowInstance.getWorkflow();
                    WorkflowManager workflowManager = workflow.getWorkflowManager();
                    // A new interpreter for the existing instance is initialised and paused at
                    // once, so it does not run before properties are attached below.
                    workflowInterpreter = workflowManager.newWorkflowInterpreter(workflowInterpreterName, workflowInstance);
                    workflowInterpreter.init();
                    workflowInterpreter.pause();
                } else {
                    // Neither an interpreter nor an instance was resolved, so a workflow is
                    // required; the message tells whether the name was missing or not found.
                    if (workflow == null) {
                        String message = null;
                        if (workflowName == null) {
                            message = "A workflow name must be specified.";
                        } else {
                            message = "The workflow '" + workflowName + "' does not exist.";
                        }
                        throw new IllegalArgumentException(message);
                    }
                    WorkflowManager workflowManager = workflow.getWorkflowManager();
                    // A new instance is created under the requested instance name, which may be
                    // null, and gets its own paused interpreter.
                    workflowInstance = workflowManager.newWorkflowInstanceForWorkflow(workflowInstanceName, workflow);
                    workflowInterpreter = workflowManager.newWorkflowInterpreter(workflowInterpreterName, workflowInstance);
                    workflowInterpreter.init();
                    workflowInterpreter.pause();
                }
            }

            addServletInfo(workflowInterpreter, requestWrapper, responseWrapper);
            String loadProperties = requestWrapper.getParameter("loadProperties");
            if (loadProperties == null) {
                loadProperties = servletConfig.getInitParameter("loadProperties");
            }
            // loadProperties, matched ignoring case, chooses the targets. INSTANCE puts init
            // parameters, then request parameters, on the instance. SPLIT puts init parameters on
            // the instance and request parameters on the interpreter. INTERPRETER puts both on the
            // interpreter, init parameters first. Any other value, or none, loads nothing.
            if ("INSTANCE".equalsIgnoreCase(loadProperties) || "SPLIT".equalsIgnoreCase(loadProperties)) {
                Map servletConfigMap = ServletUtil.loadInitParameters(servletConfig);
                workflowInstance.setProperties(servletConfigMap);
                if ("INSTANCE".equalsIgnoreCase(loadProperties)) {
                    workflowInstance.setProperties(requestWrapper.getParameters());
                }
            }
            if ("INTERPRETER".equalsIgnoreCase(loadProperties) || "SPLIT".equalsIgnoreCase(loadProperties)) {
                if ("INTERPRETER".equalsIgnoreCase(loadProperties)) {
                    Map servletConfigMap = ServletUtil.loadInitParameters(servletConfig);
                    workflowInterpreter.setProperties(servletConfigMap);
                }
                workflowInterpreter.setProperties(requestWrapper.getParameters());
            }

            // The session goes into the shared slot before resuming, so the response wrapper's
            // finishing step can wait on it.
            session[0] = new WorkflowInterpreterSession(workflowInterpreter);

            String debugServlet = requestWrapper.getParameter("debugServlet");
            if (debugServlet == null) {
                debugServlet = servletConfig.getInitParameter("debugServlet");
            }

            // Only the exact string "true" keeps the interpreter paused; "TRUE" or "yes" still
            // resume it.
            if (debugServlet == null || !"true".equals(debugServlet)) {
                workflowInterpreter.resume();
            }

            session[0].waitForCompletion();

            // If the workflow wrote nothing into the response, a redirect or status page is
            // produced instead.
            if (!responseWrapper.hasOutput()) {
                outputDefaultPage(requestWrapper, responseWrapper, servletConfig, session[0], null);
            }

            String removeWorkflowInstanceParam = requestWrapper.getParameter("removeWorkflowInstance");
            if (removeWorkflowInstanceParam == null) {
                removeWorkflowInstanceParam = servletConfig.getInitParameter("removeWorkflowInstance");
            }
            // Removal needs the exact value "true", an instance state of "Inactive", and no
            // interpreter in the instance's interpreter map in state "Aborted". A single aborted
            // interpreter keeps the instance.
            boolean removeWorkflowInstance = "true".equals(removeWorkflowInstanceParam);
            if (removeWorkflowInstance && workflowInstance.getState().equals("Inactive")) {
                for (OID<WorkflowInterpreter> interpOID : workflowInstance.getInterpreterMap().values()) {
                    WorkflowInterpreter interp = interpOID.getObject();
                    if (interp.getState().equals("Aborted")) {
                        removeWorkflowInstance = false;
                        break;
                    }
                }
                if (removeWorkflowInstance) {
                    workflowInstance.getOID().removeObject();
                }
            }

        } catch (Exception ex) {
            // With no output yet, the failure goes to outputDefaultPage, which then picks
            // errorURL. Once output exists, a 503 carrying ex.toString() is sent instead.
            if (!responseWrapper.hasOutput()) {
                outputDefaultPage(requestWrapper, responseWrapper, servletConfig, session[0], ex);
            } else {
                String message = ex.toString();
                responseWrapper.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, message);
            }
        }

        try {
            // Closing runs after both the success path and the handled failure path, and so
            // triggers the session wait in finishResponse; an IOException from closing is
            // discarded.
            responseWrapper.close();
        } catch (IOException ie) {
        }
    }

    /**
     * Builds the fallback response: a redirect when a returnURL or errorURL is available,
     * otherwise an HTML status table. Names come from the session's instance when there is one,
     * and otherwise from the request or init parameters.
     */
    private void outputDefaultPage(WorkflowHttpServletRequestWrapper requestWrapper, WorkflowHttpServletResponseWrapper responseWrapper, ServletConfig servletConfig, WorkflowInterpreterSession session, Exception failure) throws IOException, RemoteException {
        // The session is missing if the request failed before an interpreter session was created.
        WorkflowInstance workflowInstance = (session != null) ? session.getWorkflowInstance() : null;
        String workflowInstanceName = (workflowInstance != null) ? workflowInstance.getName() : getSpecifiedName(requestWrapper, servletConfig, "workflowInstanceName");
        String workflowName = (workflowInstance != null) ? workflowInstance.getWorkflow().getName() : getSpecifiedName(requestWrapper, servletConfig, "workflowName");
        String workspaceName = (workflowInstance != null) ? workflowInstance.getWorkspace().getWorkspaceName() : getSpecifiedName(requestWrapper, servletConfig, "workspaceName");
        // If the workflow was completed and the request did not fail use the returnURL else use the errorURL.
        String redirectParam = ((failure == null) && (workflowInstance != null) && !workflowInstance.isAborted()) ? "returnURL" : "errorURL";
        // A URL from the request is kept only if isLocalURL accepts it. If it is rejected or
        // absent, the init parameter of the same name is used without that check.
        String redirectURL = requestWrapper.getParameter(redirectParam);
        if (redirectURL != null && !isLocalURL(redirectURL)) {
            redirectURL = null;
        }
        if (redirectURL == null) {
            redirectURL = servletConfig.getInitParameter(redirectParam);
        }
        if (redirectURL != null) {
            responseWrapper.sendRedirect(responseWrapper.encodeRedirectURL(redirectURL));
        } else {
            String returnMessage = "<h2>Workflow Servlet Status</h2>";
            returnMessage += "<h3>Workflow Instance</h3>";
            returnMessage += "<table cellspacing=6 border=1>\n";
            returnMessage += "<tr><td>Workspace:</td><td>" + WorkflowListServlet.escapeHtml(workspaceName) + "</td></tr>\n";
            returnMessage += "<tr><td>Workflow:</td><td>" + WorkflowListServlet.escapeHtml(workflowName) + "</td></tr>\n";
            returnMessage += "<tr><td>Workflow Instance:</td><td>" + WorkflowListServlet.escapeHtml(workflowInstanceName) + "</td></tr>\n";
            // The failure layout is used when an exception occurred, no instance is known, or the
            // instance aborted. Only a finished, non-aborted run gets the Completed row.
            if ((failure != null) || (workflowInstance == null) || workflowInstance.isAborted()) {
                if (workflowInstance == null) {
                    // If the request failed before the workflow instance could be determined
                    // we attempt to get it based on the specified name, in order to fill in
                    // the table with helpful information.
                    try {
                        // Lookup errors are ignored here; a missing instance simply shows "---" as
                        // the status.
                        Workflow workflow = getWorkflowByName(getWorkspaceByName(workspaceName), workflowName);
                        workflowInstance = getWorkflowInstanceByName(workflow, workflowInstanceName);
                    } catch (Exception ex) {
                    }
                    if (workflowInstance != null) {
                        returnMessage += "<tr><td>Status:</td><td>" + workflowInstance.getState() + "</td></tr>\n";
                    } else {
                        returnMessage += "<tr><td>Status:</td><td>---</td></tr>\n";
                    }
                } else {
                    returnMessage += "<tr><td>Status:</td><td>" + workflowInstance.getState() + "</td></tr>\n";
                }
                returnMessage += "</table>\n";
                if (failure != null) {
                    returnMessage += "<p>" + WorkflowListServlet.escapeHtml(failure.toString()) + "</p>\n";
                }
                returnMessage += "<h3>Workflow Interpreters</h3>";
                returnMessage += "<table cellspacing=6 border=1>\n";
                returnMessage += "<th>Interpreter Name</th><th>State</th><th>Reason</th>\n";
                // Without a session, the interpreter table has only its header. Each inactive
                // interpreter gets a row, with stock reason text when its reason is absent or has
                // no messages.
                if (session != null) {
                    Iterator itr = session.getInactiveWorkflowInterpreters().iterator();
                    while (itr.hasNext()) {
                        WorkflowInterpreter interp = (WorkflowInterpreter) itr.next();
                        WorkflowExceptionReason reason = interp.getExceptionReason();
                        String reasonMessage = "No reason available for aborting.";
                        if (reason != null && reason.hasMessages()) {
                            reasonMessage = reason.toExternalForm();
                        }
                        returnMessage += "<tr><td>" + interp.getName() + "</td><td>" + interp.getState() + "</td><td>" + reasonMessage + "</td></tr>\n";
                    }
                }
                returnMessage += "</table>\n";
                returnMessage += "<p>Note: An alternative page to this one can be specified by the 'errorURL' property in the servlet's configuration file.</p>";
            } else {
                returnMessage += "<tr><td>Status:</td><td>Completed</td></tr>\n";
                returnMessage += "</table>\n";
                returnMessage += "<p>Note: An alternative page to this one can be specified by the 'returnURL' property in the servlet's configuration file.</p>";
            }

            // The template comes only from the init parameter, never from the request; with none,
            // outputPage receives a null file.
            String templateFileName = servletConfig.getInitParameter("templateFileName");
            File template = null;
            if (templateFileName != null) {
                template = new File(templateFileName);
            }

            outputPage(responseWrapper, template, returnMessage);
        }
    }

    /**
     * Request parameter first and init parameter as the fallback, the same order doGet uses for
     * specifiers.
     */
    private static String getSpecifiedName(WorkflowHttpServletRequestWrapper requestWrapper, ServletConfig servletConfig, String name) {
        String value = requestWrapper.getParameter(name);
        return (value != null) ? value : servletConfig.getInitParameter(name);
    }

    /**
     * Treats a URL as local when, after trimming and turning backslashes into slashes, it neither
     * starts with "//" nor has a colon before its first '/', '?' or '#'. For example, "\\host"
     * becomes "//host" and is refused, while an empty string is accepted.
     */
    static boolean isLocalURL(String url) {
        String normalized = url.trim().replace('\\', '/');
        if (normalized.startsWith("//")) {
            return false;
        }
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if (c == ':') {
                return false;
            }
            if (c == '/' || c == '?' || c == '#') {
                break;
            }
        }
        return true;
    }

}
