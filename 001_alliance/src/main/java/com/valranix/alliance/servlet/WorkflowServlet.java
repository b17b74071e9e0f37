/*
 * Base servlet for workflow pages. It resolves a workflow, workflow instance or interpreter from a
 * request string that is either a parseable OID or a plain name looked up through the parent
 * object. The nested wrappers expose the request, a buffered response, the context and the config
 * through simple property reads, writes and print calls. addServletInfo publishes the request,
 * response and config to an interpreter under the SERVLET scope. doGet chains getWorkspaceByName
 * and getWorkflowByName from the workspaceName and workflowName parameters and renders
 * getWorkflowInformation, answering 409 with the exception message on any failure.
 */
package com.valranix.alliance.servlet;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.service.object.MalformedOIDException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.OIDImpl;
import com.valranix.alliance.service.object.TransientObjectWrapper;
import com.valranix.alliance.service.web.ServletConfigWrapper;
import com.valranix.alliance.service.web.ServletContextWrapper;
import com.valranix.alliance.service.web.http.BufferedHttpServletResponseWrapper;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowServlet extends WorkspaceServlet {

    public static class WorkflowHttpServletRequestWrapper extends ServletUtil.HttpServletRequestWrapper {

	public WorkflowHttpServletRequestWrapper( HttpServletRequest response ) {
	    super(response);
	}

	/**
	 * Returns the first cookie whose name matches exactly. It returns null when the request
	 * carries no cookies or none match.
	 */
	public Cookie getCookie( String cookieName ) {
	    Cookie[] cookies = getCookies();
	    if (cookies == null) {
		return null;
	    }
	    for (Cookie cookie : cookies) {
		if (cookie.getName().equals(cookieName)) {
		    return cookie;
		}
	    }

	    return null;
	}

	/**
	 * Properties on the request side are plain request parameters, so a missing parameter gives
	 * null.
	 */
	public Object getPropertyByName( String propertyName ) {

	    Object propVal = getParameter(propertyName);

	    return propVal;
	}
    }

    /**
     * Writes go through the buffered output stream of the superclass. String.valueOf turns a null
     * argument into the text null instead of throwing.
     */
    public static class WorkflowHttpServletResponseWrapper extends BufferedHttpServletResponseWrapper {

	public WorkflowHttpServletResponseWrapper( HttpServletResponse response ) {
	    super(response);
	}

	public void print( Object obj ) throws IOException {
	    getOutputStream().print(String.valueOf(obj));
	}

	public void println() throws IOException {
	    getOutputStream().println();
	}

	public void println( Object obj ) throws IOException {
	    getOutputStream().println(String.valueOf(obj));
	}
    }

    public static class WorkflowServletContextWrapper extends ServletContextWrapper {
	private static final long serialVersionUID = -668727687415967984L;

	ServletContext contextProxy;

        public WorkflowServletContextWrapper( ServletContext context ) {
            super(context);
        }

        /**
         * Copies every init parameter into a new HashMap. Adding or removing keys in the returned
         * map does not touch the context.
         */
        public Map getInitParameterMap() {
            Map initParamMap = new HashMap();

            Enumeration initParamEnum = getInitParameterNames();

            while (initParamEnum.hasMoreElements()) {
                String initParamName = (String) initParamEnum.nextElement();
                Object initParamValue = getInitParameter(initParamName);

                initParamMap.put(initParamName,initParamValue);
            }

            return initParamMap;
        }

        /**
         * Builds the same kind of snapshot for context attributes. Values are the attribute
         * objects themselves, not copies.
         */
        public Map getAttributeMap() {
            Map attributeMap = new HashMap();

            Enumeration attributeEnum = getAttributeNames();

            while (attributeEnum.hasMoreElements()) {
                String attributeName = (String) attributeEnum.nextElement();
                Object attributeValue = getAttribute(attributeName);

                attributeMap.put(attributeName,attributeValue);
            }

            return attributeMap;
        }

	/**
	 * Properties on the context side map onto its attributes, read with getAttribute and written
	 * by setPropertyByName with setAttribute.
	 */
	public Object getPropertyByName( String propertyName ) {

	    Object propVal = getAttribute(propertyName);

	    return propVal;
	}

	public void setPropertyByName( String propertyName , Object propertyValue ) {
	    setAttribute(propertyName,propertyValue);
	}
    }

    public static class WorkflowServletConfigWrapper extends ServletConfigWrapper {
	private static final long serialVersionUID = 3853975542242874091L;

	ServletContext contextWrapper;

	/**
	 * The context is wrapped once here, so every getServletContext call returns the same
	 * WorkflowServletContextWrapper instead of the raw context.
	 */
	public WorkflowServletConfigWrapper( ServletConfig config ) {
	    super(config);

	    contextWrapper = new WorkflowServletContextWrapper(config.getServletContext());
	}

	public ServletContext getServletContext() {
	    return contextWrapper;
	}

	public Map getInitParameterMap() {
	    Map initParamMap = new HashMap();

	    Enumeration initParamEnum = getInitParameterNames();

	    while (initParamEnum.hasMoreElements()) {
		String initParamName = (String) initParamEnum.nextElement();
		Object initParamValue = getInitParameter(initParamName);

		initParamMap.put(initParamName,initParamValue);
	    }

	    return initParamMap;
	}

	/**
	 * Properties on the config side are its init parameters, and there is no setter, so they are
	 * read-only through this wrapper.
	 */
	public Object getPropertyByName( String propertyName ) {

	    Object propVal = getInitParameter(propertyName);

	    return propVal;
	}
    }

    public WorkflowServlet() {
    }

    public void init( ServletConfig config ) throws ServletException {
	super.init(config);
    }

    /**
     * Request and response are always wrapped in TransientObjectWrapper. The config goes in
     * unwrapped only when it is Serializable; otherwise it is wrapped as well.
     */
    public void addServletInfo( WorkflowInterpreter interpreter , HttpServletRequest request , HttpServletResponse response ) throws RemoteException {
	interpreter.setProperty("SERVLET","request",new TransientObjectWrapper(request));
	interpreter.setProperty("SERVLET","response",new TransientObjectWrapper(response));

	ServletConfig config = getServletConfig();

	if (config instanceof Serializable) {
	    interpreter.setProperty("SERVLET","config",config);
	} else {
	    interpreter.setProperty("SERVLET","config",new TransientObjectWrapper(config));
	}
    }

    /**
     * A null name gives null. The name is first parsed as an OID, and only when that fails is it
     * looked up in the workspace's WorkflowManager. An OID string therefore works even with a null
     * workspace, while a plain name with no workspace throws IllegalArgumentException. A lookup
     * that finds no OID returns null rather than throwing.
     */
    public Workflow getWorkflowByName( Workspace workspace , String workflowName )
      throws RemoteException, IOException {
      if (workflowName == null) {
        return null;
      }

      OID workflowOID = null;

      try {
        workflowOID = new OIDImpl<>(workflowName);
      } catch (MalformedOIDException ex) {
        if (workspace == null) {
          throw new IllegalArgumentException("A workspace could not be determined.");
        }

        WorkflowManager wm = workspace.getWorkflowManager();
        workflowOID = wm.getWorkflowOIDByName(workflowName);
      }

      Workflow workflow = null;

      if (workflowOID != null) {
        workflow = (Workflow)workflowOID.getObject();
      }

      return workflow;
    }

    /**
     * Mirrors getWorkflowByName one level down: an OID string resolves directly, while a plain
     * name is looked up under the given workflow's manager. A plain name with a null workflow
     * throws IllegalArgumentException.
     */
    public WorkflowInstance getWorkflowInstanceByName( Workflow workflow , String workflowInstanceName )
      throws RemoteException, IOException {
      if (workflowInstanceName == null) {
        return null;
      }

      OID workflowInstanceOID = null;

      try {
        workflowInstanceOID = new OIDImpl<>(workflowInstanceName);
      } catch (MalformedOIDException ex) {
        if (workflow == null) {
          throw new IllegalArgumentException("A workflow could not be determined.");
        }

        WorkflowManager wm = workflow.getWorkflowManager();
        workflowInstanceOID = wm.getWorkflowInstanceOIDByName(workflow,workflowInstanceName);
      }

      WorkflowInstance workflowInstance = null;

      if (workflowInstanceOID != null) {
        workflowInstance = (WorkflowInstance)workflowInstanceOID.getObject();
      }

      return workflowInstance;
    }

    /**
     * Unlike the two methods above, a plain name with a null instance returns null instead of
     * throwing. Only MalformedOIDException falls back to the instance lookup; exceptions from
     * getObject propagate.
     */
    public WorkflowInterpreter getWorkflowInterpreterByName( WorkflowInstance workflowInstance ,
	String workflowInterpreterName ) throws RemoteException, IOException {

	if (workflowInterpreterName == null) {
	  return null;
	}

	WorkflowInterpreter workflowInterpreter = null;

	try {
	    OID workflowInterpreterOID = new OIDImpl<>(workflowInterpreterName);

	    workflowInterpreter = (WorkflowInterpreter)workflowInterpreterOID.getObject();
	} catch (MalformedOIDException ex) {
	    if (workflowInstance != null) {
		workflowInterpreter = workflowInstance.getWorkflowInterpreter(workflowInterpreterName);
	    }
	}

	return workflowInterpreter;
    }

    /**
     * A RemoteException from any getter stops the remaining lines and appends the exception text,
     * but the closing tags are still written. A null workflow makes the first call throw, and that
     * exception is not caught here.
     */
    public String getWorkflowInformation( Workflow workflow ) {
	StringBuffer sb = new StringBuffer();

	sb.append("<HTML><BODY>");

	try {
	  sb.append("<P>Name: " + workflow.getName() + "</P>");
	  sb.append("<P>Strict Topology Checking Mode: " + workflow.getStrictMode() + "</P>");
	  sb.append("<P>Runtime Topology Checking Mode: " + workflow.getRuntimeCheckingMode() + "</P>");
          sb.append("<P>Topology:\n" + workflow.dump() +"</P>");
	} catch (RemoteException ex) {
	    sb.append("<P>" + ex.toString() + "</P>");
	}

	sb.append("</BODY></HTML>");

	return sb.toString();
    }

    /**
     * A null workspaceName falls back to the configured workspace through getWorkspaceByName. Any
     * exception, including one from a null workflow, becomes an HTTP 409 with its message.
     */
    public synchronized void doGet( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException {

	Map propertyMap = ServletUtil.loadRequestParameters(request);

	try {
	    String workspaceName = (String)propertyMap.get("workspaceName");
	    Workspace workspace = getWorkspaceByName(workspaceName);

	    String workflowName = (String)propertyMap.get("workflowName");
	    Workflow workflow = getWorkflowByName(workspace,workflowName);

	    outputPage(response,getWorkflowInformation(workflow));
	} catch (Exception ex) {
	    response.sendError(HttpServletResponse.SC_CONFLICT,ex.getMessage());
	}
    }
}
