package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Stack;

/**
 * Remote view of a workflow interpreter. Every method declares RemoteException, so callers must
 * handle it even on plain getters and setters. The lifecycle methods with a state suffix, such as
 * pauseReady, stopRunning, restartAborted and stopPaused, are by their own documentation the
 * transitions that start from that named state. The unsuffixed forms (pause, stop, restart, abort)
 * carry no such qualifier.
 */
public interface WorkflowInterpreter
extends ManagedObject
{
    /**
     * Shared default name constant; anything that looks up or compares against this name depends
     * on the exact text staying the same.
     */
    public static final String DEFAULT_THREAD_NAME = "InitialWorkflowInterpreter";
    /**
     * Stepping granularity codes taken by setSteppingGranularity and returned by
     * getSteppingGranularity. They run from coarsest to finest: a workflow holds nodes, and a node
     * holds activities indexed by the cursor. The getter's documentation quotes these numbers, so
     * renumbering would make it wrong.
     */
    public static final int STEP_BY_WORKFLOW = 0;
    /**
     * Stepping by node is finer than by workflow but coarser than by activity.
     */
    public static final int STEP_BY_NODE = 1;
    /**
     * Stepping by activity moves through the activity indices within a node. The int setter does
     * not restrict its argument, so any value outside 0 to 2 is outside the documented choices.
     */
    public static final int STEP_BY_ACTIVITY = 2;

    /**
     *  Creates a new workflow interpreter for use in the supplied workspace, bound there under the specified name.
     *
     *  @param targetWorkspace the <CODE>Workspace</CODE> to be used for the <CODE>WorkflowInterpreter</CODE>
     *  @param name the name with which the created <CODE>WorkflowInterpreter</CODE> is bound in the supplied workspace.
     */
     public WorkflowInterpreter newWorkflowInterpreterForWorkspace(Workspace targetWorkspace, String name)
    throws RemoteException;
    
    /**
     * Sets the current workflow instance to be run by this workflow interpreter.
     *
     *  @see WorkflowInstance
     *  @param workflowInstance the <CODE>WorkflowInstance</CODE> this <CODE>WorkflowInterpreter</CODE> is to execute
     */
    public void setWorkflowInstance(WorkflowInstance workflowInstance)
    throws RemoteException;

    /**
     *  Retrieves the OID of the current workflow instance being interpreted.
     *
     *  @return the current <CODE>WorkflowInstance</CODE> of the <CODE>WorkflowInterpreter</CODE> in the form of an <CODE>OID</CODE>
     */
    public OID<WorkflowInstance> getWorkflowInstanceOID()
    throws RemoteException;

    /**
     *  Retrieves the current <CODE>WorkflowInstance</CODE> of this <CODE>WorkflowInterpreter</CODE>.
     *
     *  @return the current <CODE>WorkflowInstance</CODE> of this <CODE>WorkflowInterpreter</CODE>
     */
    public WorkflowInstance getWorkflowInstance()
    throws RemoteException;
    
    /**
     *  Retrieves the current stepping granularity. Possible values are: 
     *  WorkflowInterpreter.STEP_BY_WORKFLOW(0),WorkflowInterpreter.STEP_BY_NODE(1),WorkflowInterpreter.STEP_BY_ACTIVITY(2). 
     *
     *  @return the current stepping granularity of this <CODE>WorkflowInterpreter</CODE>
     */
    public int getSteppingGranularity()
    throws RemoteException;
    
    /**
     *  Sets the current stepping granularity, choices of which are: 
     *   WorkflowInterpreter.STEP_BY_WORKFLOW
     *   WorkflowInterpreter.STEP_BY_NODE
     *   WorkflowInterpreter.STEP_BY_ACTIVITY
     *  @param steppingGranularity an int as "encoded" above
     */
    public void setSteppingGranularity(int steppingGranularity)
    throws RemoteException;
    
    /**
     *  Retrieves the current workflow of this <CODE>WorkflowInterpreter</CODE>.
     *
     *  @return workflow of this <CODE>WorkflowInterpreter</CODE> current cursor
     */
    public Workflow getCurrentWorkflow()
    throws RemoteException;
    
    /**
     *  Retrieves the next workflow to be executed by this <CODE>WorkflowInterpreter</CODE>.
     *
     *  @return workflow to be executed next by this <CODE>WorkflowInterpreter</CODE>
     */
    public Workflow getNextWorkflow()
    throws RemoteException;
    
    /**
     *  Initializes this workflow interpreter.
     */
    public void init()
    throws RemoteException;
            
    /**
     *  Starts this workflow interpreter.
     */
    public void start()
    throws RemoteException;
    
    /**
     *  Sets the current state of this <CODE>WorkflowInterpreter</CODE> to "running".
     */
    public void startRunning()
    throws RemoteException;
    
    /**
     *  Starts this workflow interpreter for debugging, so that the step methods can be used to walk through the workflow.
     */
    public void debug()
    throws RemoteException;
    
    /**
     *  Moves this <CODE>WorkflowInterpreter</CODE> from the ready state to the paused state.
     */
    public void pauseReady()
    throws RemoteException;
            
    /**
     *  Is the current state of this <CODE>WorkflowInterpreter</CODE> "running"?
     *
     *  @return the result as a boolean
     */
    public boolean isRunning()
    throws RemoteException;
    
    /**
     *  Steps back one node.
     */
    public void stepBackNode()
    throws RemoteException;

    /**
     *  Steps back one activity.
     */
    public void stepBackActivity()
    throws RemoteException;

    /**
     *  Steps to the next activity.
     */
    public void stepActivity()
    throws RemoteException;
    
    /**
     *  Steps to the next node.
     */
    public void stepNode()
    throws RemoteException;
     
    /**
     *  @return whether stepping goes into the current node
     */
    public boolean isStepInto()
    throws RemoteException;
    
    /**
     *  Steps into the current node of this workflow interpreter.
     */
    public void stepIn()
    throws RemoteException;
    
    /**
     *  Steps out to the enclosing context.
     */
    public void stepOut()
    throws RemoteException;
    
    /**
     *  Steps up to the enclosing context level.
     */
    public void stepUp()
    throws RemoteException;
    
    /**
     *  Steps over the current node.
     */
    public void stepOver()
    throws RemoteException;
    
    /**
     *  Resumes a <CODE>WorkflowInterpreter</CODE> currently in a paused state.
     */
    public void resume()
    throws RemoteException;
    
    /**
     *  Sets the current state of the workflow interpreter to "paused".
     */
    public void pause()
    throws RemoteException;
    
    /**
     *  Pauses this running <CODE>WorkflowInterpreter</CODE>.
     */
    public void pauseRunning()
    throws RemoteException;
    
    /**
     *  Passivates this <CODE>WorkflowInterpreter</CODE>.
     */
    public void passivate()
    throws RemoteException;
    
    /**
     *  Activates this <CODE>WorkflowInterpreter</CODE>.
     */
    public void activate()
    throws RemoteException;
    
    /**
     *  Interrupts this <CODE>WorkflowInterpreter</CODE>.
     */
    public void interrupt()
    throws RemoteException;
    
    /**
     * Called when the interpreter has run into a problem during execution.
     */
    public void exception(Exception exception)
    throws Exception, RemoteException;
    
    /**
     *  Stops this <CODE>WorkflowInterpreter</CODE>.
     */
    public void stop()
    throws RemoteException;

    /**
     *  Stops this <CODE>WorkflowInterpreter</CODE> from the ready state.
     */
    public void stopReady()
    throws RemoteException;

    /**
     *  Stops this <CODE>WorkflowInterpreter</CODE> from the running state.
     */
    public void stopRunning()
    throws RemoteException;
    
    /**
     *  Tells this workflow interpreter to complete its workflow instance.
     */
    public void complete()
    throws RemoteException;
    
    /**
     *  Completes a stopped workflow interpreter.
     */
    public void completeStopped()
    throws RemoteException;
    
    /**
     *  Tells this workflow interpreter to restart its workflow instance.
     */
    public void restart()
    throws RemoteException;
    
    /**
     *  Restarts a completed workflow interpreter.
     */
    public void restartCompleted()
    throws RemoteException;
    
    /**
     *  Restarts an aborted workflow interpreter.
     */
    public void restartAborted()
    throws RemoteException;

    /**
     *  Aborts this interpreter with a message.
     *
     *  @param message the message supplied by whoever called this method
     */
    public void abort(String message)
    throws RemoteException;
        
    /**
     *  abort
     */
    public void abort()
    throws RemoteException;
    
    /**
     *  abort with a throwable
     */
    public void abort(Throwable cause)
    throws RemoteException;
    
    /**
     *  abort with a message and a throwable
     */
    public void abort(String message, Throwable cause)
    throws RemoteException;
    
    /**
     *  abort with a workflow exception reason
     */
    public void abort(WorkflowExceptionReason reason)
    throws RemoteException;
    
    /**
     *  abort (ready)
     */
    public void abortReady()
    throws RemoteException;
    
    /**
     *  abort (stopped)
     */
    public void abortStopped()
    throws RemoteException;
    
    /**
     *  Restarts a stopped workflow interpreter.
     */
    public void restartStopped()
    throws RemoteException;
    
    /**
     *  Resumes a stopped workflow interpreter.
     */
    public void resumeStopped()
    throws RemoteException;
    
    /**
     *  Pauses a stopped workflow interpreter.
     */
    public void pauseStopped()
    throws RemoteException;
    
    /**
     *  Revives a workflow interpreter to the stopped state.
     */
    public void reviveToStopped()
    throws RemoteException;
    
    /**
     *  On a paused wfI, signal for it to resume
     */
    public void resumePaused()
    throws RemoteException;
        
    /**
     *  Stops a paused workflow interpreter.
     */
    public void stopPaused()
    throws RemoteException;
    
    /**
     *  Stops an interpreter that's aborted
     */
    public void stopAborted()
    throws RemoteException;
    
    /**
     * Sets the next workflow node reference in the cursor of this wfI.
     *  
     *  @param nodeRef the <CODE>WorkflowNodeReference</CODE> identifying the node
     */    
    public void setNextWorkflowNodeReference(WorkflowNodeReference nodeRef)
    throws RemoteException;
    
    /**
     * Sets the next activity in the cursor of this wfI.
     *  
     *  @param activityHandle the handle of the next activity
     */
    public void setNextActivity(int activityHandle)
    throws RemoteException;
    
    /**
     *  Sets the current workflow of this wfI
     *  @param workflow the <CODE>Workflow</CODE> to be set as the current workflow
     */
    public void setCurrentWorkflow(Workflow workflow)
    throws RemoteException;
    
    /**
     *  Sets the next workflow of this wfI
     *  @param workflow the <CODE>Workflow</CODE> to be set as the next workflow
     */
    public void setNextWorkflow(Workflow workflow)
    throws RemoteException;
            
    /**
     * Sets the current workflow node reference of this wfI
     *  @param nodeRef the <CODE>WorkflowNodeReference</CODE> to be set as the current workflow node reference
     */
    public void setCurrentWorkflowNodeReference(WorkflowNodeReference nodeRef)
    throws RemoteException;

    /**
     * Sets the current activity index of this wfI
     *  @param index the index of the current activity
     */
    public void setCurrentActivityIndex(int index)
    throws RemoteException;
            
    /**
     * Get the workflow interpreter's current cursor
     */
    public WorkflowInterpreterCursor getCurrentCursor()
    throws RemoteException;
    
    /**
     * Set a workflow cursor as this wfi's current cursor
     */
    public void setCurrentCursor(WorkflowInterpreterCursor currentCursor)
    throws RemoteException;
    
    /**
     *  Gets the name pattern of this interpreter
     */
    public String getNamePattern()
    throws RemoteException;

    /**
     * Name of this interpreter, separate from the pattern returned by getNamePattern.
     */
    public String getName()
    throws RemoteException;
            
    public void setName(String name)
    throws RemoteException;

    /**
     *  Gets the last exception reason for this wfI
     *
     *  @see WorkflowExceptionReason
     *
     *  @return a <CODE>WorkflowExceptionReason</CODE> version of whatever failed
     */
    public WorkflowExceptionReason getExceptionReason()
    throws RemoteException;
    
    /**
     *  Sets the workflow exception reason to that specified.
     *
     *  @see WorkflowExceptionReason
     *
     *  @param workflowExceptionReason a WorkflowExceptionReason.
     */
    public void setWorkflowExceptionReason(WorkflowExceptionReason workflowExceptionReason)
    throws RemoteException;
            
    /**
     *  @return the previous cursor of this <CODE>WorkflowInterpreter</CODE> instance
     */
    public WorkflowInterpreterCursor getPreviousCursor()
    throws RemoteException;
    
    /**
     * @return the cursor history stack
     */
    public Stack<WorkflowInterpreterCursor> getCursorHistory()
    throws RemoteException;
    
    /**
     * @return whether the interpreter should save cursor history information
     */
    public boolean getSaveCursorHistory()
    throws RemoteException;
    
    /**
     * Set whether the interpreter should save cursor history information
     * @param saveCursorHistory
     */
    public void setSaveCursorHistory(boolean saveCursorHistory)
    throws RemoteException;
    
    /**
     * Retrieves the contexts stack
     */
    public Stack<OID> getContexts()
    throws RemoteException;
    
    /**
     * Retrieves the current workflow node reference.
     */
    public WorkflowNodeReference getCurrentWorkflowNodeReference()
    throws RemoteException;
        
    /**
     * Interrupts this interpreter with a message.
     */
    public void interrupt(String message)
    throws RemoteException;
    
    /**
     * Retrieves the current activity index of this interpreter's cursor.
     */
    public int getCurrentActivityIndex()
    throws RemoteException;
    
    /**
     * Retrieves the next workflow node reference of this interpreter's cursor
     */
    public WorkflowNodeReference getNextWorkflowNodeReference()
    throws RemoteException;
    
    /**
     * Retrieves the next activity index of this interpreter's cursor
     */
    public int getNextActivityIndex()
    throws RemoteException;
    
    /**
     * Retrieves the current state of this workflow interpreter.
     */
    public String getState()
    throws RemoteException;
    
    /**
     * returns the topology state stack
     */
    public Stack<WorkflowTopologyState> getTopologyStates()
    throws RemoteException;
    
    /**
     * checks if the wfi has a topology state
     */
    public boolean hasTopologyState()
    throws RemoteException;
    
    /**
     * gets the current wfi topology state
     */
    public WorkflowTopologyState getTopologyState()
    throws RemoteException;
    
     /**
     * pops the current wfi topology state
     */
     
    public WorkflowTopologyState popTopologyState()
    throws RemoteException;
    
    /**
     * pushes a wfi topology state
     */
    public void pushTopologyState(WorkflowTopologyState topologyState)
    throws RemoteException;
    
    /**
     * pushes the current wfi context
     */
    public void pushCurrentContext()
    throws RemoteException;
    
    /**
     * pops the current wfi context, returns true if popped an element else false
     */
     
    public boolean popCurrentContext()
    throws RemoteException;
    
    /**
     * pops the current wfi context up to n levels, returns true if popped an element else false
     */
    public boolean popContexts(int num)
    throws RemoteException;
    
    /**
     * checks if the wfi has a current context
     */
    public boolean hasCurrentContext()
    throws RemoteException;
    
    /**
     * gets the OID of the current wfi context
     */
     
    public OID getCurrentContext()
    throws RemoteException;
    
    /**
     * @return the workflow of the current context
     */    
    public Workflow getCurrentContextWorkflow()
    throws RemoteException;
    
    /**
     * The node property methods below form one group: values keyed by any Object, plus
     * AlliancePropertyDescriptor entries that describe them.
     */
    public void clearNodeProperties()
    throws RemoteException;
    
    /**
     * Stores a value under an arbitrary Object key and returns an Object.
     */
    public Object setNodeProperty(Object key, Object value)
    throws RemoteException;
    
    /**
     * Like setNodeProperty, but passes a type name as a String alongside the value.
     */
    public Object setNodePropertyWithType(Object key, String type, Object value)
    throws RemoteException;
    
    /**
     * Takes no separate key, so whatever key the entry is stored under has to come from the
     * descriptor itself.
     */
    public AlliancePropertyDescriptor setNodeAlliancePropertyDescriptor( AlliancePropertyDescriptor descriptor )
    throws RemoteException;
    
    /**
     * Descriptor keys here are Strings, while getNodeAlliancePropertyDescriptor and the other node
     * property methods accept any Object key.
     */
    public void setAllNodeAlliancePropertyDescriptors( Map<String, AlliancePropertyDescriptor> descriptors )
    throws RemoteException;
    
    public Object getNodeProperty(Object key)
    throws RemoteException;
    
    /**
     * Tests for a key directly rather than by inspecting the value returned from getNodeProperty.
     */
    public boolean hasNodeProperty(Object key)
    throws RemoteException;
    
    public Object removeNodeProperty(Object key)
    throws RemoteException;
    
    /**
     * The wildcard types mean the returned map can be read, but apart from null no entry can be
     * put through it; values are added through setNodeProperty.
     */
    public Map<?,?> getNodeProperties()
    throws RemoteException;
    
    public AlliancePropertyDescriptor getNodeAlliancePropertyDescriptor( Object key )
    throws RemoteException;
    
    /**
     * The key type is a wildcard, so descriptors cannot be added through the returned map except
     * under a null key; use setNodeAlliancePropertyDescriptor or
     * setAllNodeAlliancePropertyDescriptors.
     */
    public Map<?, AlliancePropertyDescriptor> getNodeAlliancePropertyDescriptors()
    throws RemoteException;

    /**
     * Callback taking a cursor change event. It can be invoked remotely like every other method
     * here, so a delivery failure reaches the sender as RemoteException.
     */
    public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent cursorChangeEvent)
    throws RemoteException;

    /**
     * Callback taking a state change event. The interpreter's state itself is exposed as a String
     * by getState.
     */
    public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent stateChangeEvent)
    throws RemoteException;
}
