/*
 * Declares the remote contract of a workflow instance: its name, the Workflow it runs, a set of
 * named WorkflowInterpreters with one current interpreter, lifecycle calls, a
 * breakpoint-processing flag, and callbacks for activity, cursor, state and property events. Every
 * method declares RemoteException, so any call may fail in transport and callers must handle it.
 * Shared constants supply two state names and the messages for topology-check failures.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;

import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

public interface WorkflowInstance extends ManagedObject
{
   /**
    * Interface fields are implicitly public static final, and these are compile-time constants, so
    * the text is inlined into callers when they are compiled; changing a value means recompiling
    * the code that uses it.
    */
   static String ACTIVE_STATE                             = "Active";
   static String INACTIVE_STATE                           = "Inactive";
   
   /**
    * TOPOLOGY_ERROR is a general heading. The remaining constants name individual checks on
    * predecessors, successors, link labels, GOTO targets and loops. Several end with a space, so
    * detail concatenated after them stays separated.
    */
   static String TOPOLOGY_ERROR                           = "Workflow Topology Error";
   static String TOPOLOGY_ERROR_HAS_PREDECESSOR           = "Workflow Topology Check - Node has predecessor";
   static String TOPOLOGY_ERROR_NO_PREDECESSOR            = "Workflow Topology Check - Node requires a predecessor";
   static String TOPOLOGY_ERROR_NO_SINGLE_PREDECESSOR     = "Workflow Topology Check - Node requires ONE predecessor";
   static String TOPOLOGY_ERROR_NO_MULTIPLE_PREDECESSOR  = "Workflow Topology Check - Node requires more than ONE predecessor";
   static String TOPOLOGY_ERROR_NO_SUCCESSOR              = "Workflow Topology Check - Node requires a successor";
   static String TOPOLOGY_ERROR_NO_SINGLE_SUCCESSOR       = "Workflow Topology Check - Node requires ONE successor";
   static String TOPOLOGY_ERROR_NO_UNIQUE_SUCCESSOR       = "Workflow Topology Check - Node requires uniquely-labeled successors";
   static String TOPOLOGY_ERROR_NO_MULTIPLE_SUCCESSOR     = "Workflow Topology Check - Node requires more than ONE successor";
   static String TOPOLOGY_ERROR_HAS_SUCCESSOR             = "Workflow Topology Check - Node has a successor";
   static String TOPOLOGY_ERROR_UNKNOWN_GOTO              = "Workflow Topology Check - Unknown GOTO node";
   static String TOPOLOGY_ERROR_NO_MATCH_LINK             = "Workflow Topology Check - No link label match ";
   static String TOPOLOGY_ERROR_NO_TYPE_MATCH_LINK        = "Workflow Topology Check - Illegal response type ";
   static String TOPOLOGY_ERROR_UNKNOWN_TOPOLOGY_STATE    = "Workflow Topology Check - Unknown topology state ";
   static String TOPOLOGY_ERROR_LOOP_FANOUT_NOT_TWO       = "Workflow Topology Check - Loop fan-out not two ";
   static String TOPOLOGY_ERROR_NO_SINGLE_LOOPBACK_AND_SINGLE_CONTINUE
                                                          = "Workflow Topology Check - One labeled and one unlabeled link required ";
   static String TOPOLOGY_ERROR_NO_SINGLE_LOOPBACK_LINK_LABEL  
                                                          = "Workflow Topology Check - No single loopback link labeled ";
   static String TOPOLOGY_ERROR_NO_LINK_LABEL             = "Workflow Topology Check - No links are labeled ";
   static String TOPOLOGY_ERROR_NO_LOOPBACK_LINK_LABEL    = "Workflow Topology Check - No loopback link labeled ";


	/**
	 * The getter and setter for the breakpoint-processing flag leave what the flag affects to
	 * implementations.
	 */
	public boolean isProcessingBreakPoints()
	throws RemoteException;

	public void setProcessingBreakPoints(boolean processingBreakPoints)
	throws RemoteException;

	public String getName()
		         throws RemoteException;

    public void setName(String name)
             throws RemoteException;

    public Workflow getWorkflow()
     throws RemoteException;

	public void setWorkflow(Workflow workflow)
	     throws RemoteException;
	
	public WorkflowInterpreter getCurrentWorkflowInterpreter()
	     throws RemoteException;
	
	/**
	 * Maps interpreter names, as String keys, to OID references rather than to interpreter
	 * objects; getWorkflowInterpreterName takes such an OID and returns a String.
	 */
	public Map<String, OID<WorkflowInterpreter>> getInterpreterMap()
	     throws RemoteException;
	
	public WorkflowInterpreter getWorkflowInterpreter(String workflowInterpreterName)
	     throws RemoteException;

	public String getWorkflowInterpreterName(OID<WorkflowInterpreter> interpreterOid)
	 throws RemoteException;
    
    public Collection<WorkflowInterpreter> getWorkflowInterpreters()
     throws RemoteException;
	
	public Collection<String> getInterpreterNames()
		 throws RemoteException;
	
	public String addWorkflowInterpreter(WorkflowInterpreter interpreter)
	     throws RemoteException;
	
	public void removeWorkflowInterpreter(String interpreterName)
	     throws RemoteException;
	
	public void removeCurrentWorkflowInterpreter()
	     throws RemoteException;
	
	/**
	 * start, debug and checkTopology are the only calls declared to throw WorkflowTopologyCheckException; the
	 * other calls here can fail only with RemoteException.
	 */
	public void start()
	     throws RemoteException,
	            WorkflowTopologyCheckException;
	
	public void debug()
	     throws RemoteException,
	            WorkflowTopologyCheckException;

	public void checkTopology()
	     throws RemoteException,
	            WorkflowTopologyCheckException;
	
    public void stop()
     throws RemoteException;

    /**
     * abort carries a cause string that stop lacks, and isAborted is a query separate from
     * isActive and getState.
     */
    public void abort(String cause)
     throws RemoteException;

	public void passivate()
	throws RemoteException;

	public void activate()
	throws RemoteException;

    /**
     * The four event callbacks take event objects from the workflow event package and, like the
     * rest, declare RemoteException, so they are callable across the remote boundary.
     */
    public void workflowActivityStarted(WorkflowActivityEvent  event)
     throws RemoteException;
        
    public void workflowActivityStopped(WorkflowActivityEvent  event)
     throws RemoteException;
        
    public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent  event)
     throws RemoteException;
    
    public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent  event)
     throws RemoteException;

    /**
     * Because it declares the checked RemoteException, this method cannot implement
     * java.beans.PropertyChangeListener.propertyChange, so property events reach an instance only
     * through this interface.
     */
    public void propertyChange(PropertyChangeEvent  event)
     throws RemoteException;

    public boolean isActive()
    throws RemoteException;
    
    /**
     * Returns the state as a String; ACTIVE_STATE and INACTIVE_STATE are the only state names the
     * interface itself defines.
     */
    public String getState()
    throws RemoteException;

    public WorkflowManager getWorkflowManager() throws RemoteException;
    
    /**
     * Takes no timeout argument, so how long it blocks is left to the implementation and the
     * remote call settings.
     */
    public void waitForCompletion()
    		throws RemoteException;
    
    public boolean isAborted()
    throws RemoteException;
}
