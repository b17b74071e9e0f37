package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

/**
 *  Position of a workflow interpreter: current and next workflow, workflow node reference and activity.
 */
public interface WorkflowInterpreterCursor
{
    /**
     * Sentinel for "no activity" in the current and next activity index. Real indices point into a
     * node's activities, so a node with three activities uses 0, 1 and 2, and -1 can never collide
     * with one of them. Changing the sentinel to zero or above would make it indistinguishable
     * from a real index.
     */
    public static final int NULL_ACTIVITY_INDEX = -1;
    
    /**
     *  Gets the OID of the workflow interpreter of this cursor.
     *
     *  @return the <CODE>OID</CODE> of the <CODE>WorkflowInterpreter</CODE> of this cursor.
     */
    public OID<WorkflowInterpreter> getWorkflowInterpreterOID();

    /**
     * Gets the workflow interpreter associated with this cursor.
     *
     *  @see #getWorkflowInterpreterOID()
     *
     *  @return the <CODE>WorkflowInterpreter</CODE> that is associated to this cursor
     */
    public WorkflowInterpreter getWorkflowInterpreter();

    /**
     * Sets the workflow interpreter on this cursor
     *  @param workflowInterpreter the <CODE>WorkflowInterpreter</CODE> that this cursor contains.
     */
    public void setWorkflowInterpreter( WorkflowInterpreter workflowInterpreter );

    /**
     *  Gets the OID of the current workflow to which this cursor points.
     *
     *  @return the <CODE>OID</CODE> of the current <CODE>Workflow</CODE> this cursor points to
     */
    public OID<Workflow> getCurrentWorkflowOID();

    /**
     *  Gets the current workflow to which this cursor points.
     *
     *  @see #getCurrentWorkflowOID()
     *
     *  @return the <CODE>Workflow</CODE> this cursor points to
     */
    public Workflow getCurrentWorkflow();

    /**
     *  Sets the current workflow of the cursor.
     *
     *  @param workflow the <CODE>Workflow</CODE> that this cursor is to point to.
     */
    public void setCurrentWorkflow( Workflow workflow );

    /**
     *  Gets the OID of the current workflow node reference to which this cursor points.
     *
     *  @return the <CODE>OID</CODE> of the current WNR this cursor points to
     */
    public OID<WorkflowNodeReference> getCurrentWorkflowNodeReferenceOID();

    /**
     *  Gets the current workflow node reference to which this cursor points.
     *
     *  @see #getCurrentWorkflowNodeReferenceOID()
     *
     *  @return the <CODE>WorkflowNodeReference</CODE> this cursor points to
     */
    public WorkflowNodeReference getCurrentWorkflowNodeReference();

    /**
     *  Gets the OID of the next workflow to which this cursor will point.
     *
     *  @return the <CODE>OID</CODE> of the next <CODE>Workflow</CODE>
     */
    public OID<Workflow> getNextWorkflowOID();

    /**
     *  Gets the next workflow to which this cursor will point.
     *
     *  @see #getNextWorkflowOID()
     *
     *  @return the next <CODE>Workflow</CODE>
     */
    public Workflow getNextWorkflow();

    /**
     *  Sets the next workflow of the cursor.
     *
     *  @param nextWorkflow the <CODE>Workflow</CODE> that this cursor is to point to next
     */
    public void setNextWorkflow(Workflow nextWorkflow);

    /**
     *  Gets the OID of the next workflow node reference to which this cursor will point.
     *
     *  @return the <CODE>OID</CODE> of the next WNR this cursor will point to
     */
    public OID<WorkflowNodeReference> getNextWorkflowNodeReferenceOID();

    /**
     *  Gets the next workflow node reference to which this cursor will point.
     *
     *  @see #getNextWorkflowNodeReferenceOID()
     *
     *  @return the next <CODE>WorkflowNodeReference</CODE>
     */
    public WorkflowNodeReference getNextWorkflowNodeReference();

    /**
     *  Sets the current workflow node reference of the cursor.
     *
     *  @param currentWorkflowNodeReference the <CODE>WorkflowNodeReference</CODE> that this cursor is to point to.
     */
    public void setWorkflowNodeReference(WorkflowNodeReference currentWorkflowNodeReference)
    throws RemoteException;

    /**
     *  Gets the index of the current activity of this cursor, an index into the current node's activities (NULL_ACTIVITY_INDEX if none).
     *
     *  @see #setCurrentActivityIndex(int)
     *
     *  @return the <CODE>int</CODE> representing the index of the current activity
     */
    public int getCurrentActivityIndex();

    /**
     *  set all the values from another cursor into this one
     */
    public void setCursor(WorkflowInterpreterCursor cursor);

    /**
     *  Sets the current activity index of this cursor, an index into the activities of the current node.
     *
     *  @see #getCurrentActivityIndex()
     *
     *  @param currentActivityIndex the <CODE>int</CODE> representing the index of the current activity
     */
    public void setCurrentActivityIndex(int currentActivityIndex);

    /**
     *  Gets the index of the next activity of this cursor, an index into the next node's activities (NULL_ACTIVITY_INDEX if none).
     *
     *  @see #setNextActivityIndex(int)
     *
     *  @return the <CODE>int</CODE> representing the index of the next activity to be executed
     */
    public int getNextActivityIndex();

    /**
     *  Sets the next activity index of this cursor, an index into the activities of the next node.
     *
     *  @see #getNextActivityIndex()
     *
     *  @param nextActivityIndex the <CODE>int</CODE> representing the index of the next activity to be executed
     */
    public void setNextActivityIndex(int nextActivityIndex);
    
    /**
     *  Sets the next workflow node reference of this WFI cursor
     *  @param nextWorkflowNodeReference the workflow node reference that will be set as the next one of this cursor
     */
    public void setNextWorkflowNodeReference(WorkflowNodeReference nextWorkflowNodeReference);
    
    /**
     *  Moves on to the next workflow node reference and returns it.
     */
    public WorkflowNodeReference nextWorkflowNodeReference()
    throws RemoteException;
    
    /**
     *  Does this cursor have a current workflow node reference?
     *
     *  @return boolean
     */
    public boolean hasCurrentWorkflowNodeReference();
    
    /**
     * Unlike hasCurrentWorkflowNodeReference, this declares RemoteException, so the check may go
     * beyond the cursor's own fields. It pairs with nextWorkflowNodeReference, which moves the
     * cursor.
     */
    public boolean hasNextWorkflowNodeReference()
    throws RemoteException;
    
    /**
     *  Get the next activity in the next node.
     */
    public ClassID nextActivity()
    throws RemoteException;
    
    /**
     * Declares RemoteException, unlike getCurrentActivityIndex, so the answer may depend on more
     * than the stored index.
     */
    public boolean hasCurrentActivity()
    throws RemoteException;
    
    /**
     * Pairs with nextActivity, which returns the next activity in the next node.
     */
    public boolean hasNextActivity()
    throws RemoteException;
    
    /**
     * The current activity is available in three forms: this ClassID, an ActivityInfo, and a class
     * name String. All three declare RemoteException.
     */
    public ClassID getCurrentActivity()
    throws RemoteException;
    
    /**
     * Same current activity as getCurrentActivity, returned as an ActivityInfo.
     */
    public ActivityInfo getCurrentActivityInfo()
    throws RemoteException;
    
    /**
     * Same current activity, returned only as its class name.
     */
    public String getCurrentActivityClassName()
    throws RemoteException;

    /**
     *  Returns an external string form of this cursor.
     */
    public String toExternalForm();
}
