/*
 * Keeps an interpreter's place in a workflow as OIDs for the current and next workflow and node
 * reference, plus current and next activity indexes, and resolves them to remote objects only on
 * demand. Each mutator that can fire first copies the old position, then updates the fields, then
 * calls fireWorkflowInterpreterCursorChange. That call builds an event with old and new copies and
 * passes it to the interpreter, but only if equals sees a difference. Equality looks only at the
 * current node OID, the current activity index and the interpreter OID, so changes limited to
 * next-position or workflow fields never notify. Workflow OIDs are derived from node references
 * and cached. Most remote failures are logged through MessageHandler and turned into null or no
 * change rather than thrown.
 */
package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

/**
 * Holds only OIDs and ints, so a copy can be serialized and sent in events; the listener support
 * is transient and rebuilt on demand.
 */
public class WorkflowInterpreterCursorImpl implements
                                  WorkflowInterpreterCursor,
                                  Serializable,
                                  Cloneable {

    /**
     * Fixed so streams written by earlier builds of this class still deserialize; changing it
     * makes those streams unreadable.
     */
    static final long serialVersionUID = 6522092639625440121L;

    /**
     * When null, fireWorkflowInterpreterCursorChange does nothing, so a cursor with no interpreter
     * never notifies anyone.
     */
    protected OID<WorkflowInterpreter> workflowInterpreterOID = null;

    /**
     * Cache for the workflow of the current node; null means getCurrentWorkflowOID will derive it
     * from the node reference on its next call.
     */
    protected OID<Workflow> workflowDefinitionOID = null;
    protected OID<Workflow> nextWorkflowDefinitionOID = null;
    protected OID<WorkflowNodeReference> workflowNodeReferenceOID = null;
    protected OID<WorkflowNodeReference> nextWorkflowNodeReferenceOID = null;
    /**
     * The next index normally stays one past the current one, as the constructors and
     * setCurrentActivityIndex keep it.
     */
    protected int workflowActivityIndex = 0;
    protected int nextWorkflowActivityIndex = 1;
    /**
     * Transient, so it is null after deserialization and after the no-arg constructor; every
     * listener method creates it first.
     */
    protected transient PropertyChangeSupport pcs;

    /**
     * Leaves every OID null, the current index 0 and the next index 1.
     */
    public WorkflowInterpreterCursorImpl() {
    }

    /**
     * Only resolves the interpreter's OID, which may throw RemoteException, and delegates the copy
     * to the OID constructor.
     */
    public WorkflowInterpreterCursorImpl(WorkflowInterpreter interpreter, WorkflowInterpreterCursor cursor) throws RemoteException {
        this(interpreter == null ? null : interpreter.getOID(), cursor);
    }

    /**
     * Copies node OIDs and indexes but not the workflow OIDs, which the copy re-derives lazily
     * from its node references. Given this, it yields a detached snapshot, which is how old and
     * new positions are captured for events.
     */
    public WorkflowInterpreterCursorImpl(OID interpreterOID, WorkflowInterpreterCursor cursor) {
        // We're cloning the interpreter's cursor for purpose of notification.
        workflowInterpreterOID = interpreterOID;
        if (cursor != null) {
            workflowNodeReferenceOID = cursor.getCurrentWorkflowNodeReferenceOID();
            nextWorkflowNodeReferenceOID = cursor.getNextWorkflowNodeReferenceOID();
            workflowActivityIndex = cursor.getCurrentActivityIndex();
            nextWorkflowActivityIndex = cursor.getNextActivityIndex();
        }
    }

    /**
     * The next index is derived as current plus one: starting at index 2 gives next index 3, with
     * no next node set.
     */
    public WorkflowInterpreterCursorImpl(WorkflowInterpreter interpreter, WorkflowNodeReference workflowNodeReference, int workflowActivityIndex) throws RemoteException {
        workflowInterpreterOID = interpreter == null ? null : interpreter.getOID();
        workflowNodeReferenceOID = workflowNodeReference == null ? null : workflowNodeReference.getOID();
        nextWorkflowNodeReferenceOID = null;
        this.workflowActivityIndex = workflowActivityIndex;
        this.nextWorkflowActivityIndex = workflowActivityIndex + 1;
    }

    public WorkflowInterpreterCursorImpl(OID<WorkflowInterpreter> interpreterOID, OID<WorkflowNodeReference> workflowNodeReferenceOID, int workflowActivityIndex) {
        workflowInterpreterOID = interpreterOID;
        this.workflowNodeReferenceOID = workflowNodeReferenceOID;
        nextWorkflowNodeReferenceOID = null;
        this.workflowActivityIndex = workflowActivityIndex;
        this.nextWorkflowActivityIndex = workflowActivityIndex + 1;
    }

    /**
     * Goes through setCurrentWorkflow, so with a non-null interpreter and a workflow whose start
     * node is non-null, the interpreter is already notified during construction. A null workflow
     * leaves the defaults.
     */
    public WorkflowInterpreterCursorImpl(WorkflowInterpreter interpreter, Workflow workflow) throws RemoteException {
        workflowInterpreterOID = interpreter == null ? null : interpreter.getOID();
        setCurrentWorkflow(workflow);
    }

    /**
     * workflowOID must be non-null, because it is resolved with getObject before
     * setCurrentWorkflow runs.
     */
    public WorkflowInterpreterCursorImpl(OID<WorkflowInterpreter> interpreterOID, OID<Workflow> workflowOID) throws RemoteException {
        workflowInterpreterOID = interpreterOID;
        setCurrentWorkflow(workflowOID.getObject());
    }

    /**
     * Starts at the start node of the workflow behind the interpreter's workflow instance; a null
     * interpreter or instance leaves every position field at its default.
     */
    public WorkflowInterpreterCursorImpl(WorkflowInterpreter interpreter) throws RemoteException {
        if (interpreter != null) {
            this.workflowInterpreterOID = interpreter.getOID();
            WorkflowInstance workflowInstance = interpreter.getWorkflowInstance();
            if (workflowInstance != null) {
                setCurrentWorkflow(workflowInstance.getWorkflow());
            }
        }
    }

    /**
     * Same as the interpreter constructor, but the interpreter is first resolved from its OID.
     */
    public WorkflowInterpreterCursorImpl(OID<WorkflowInterpreter> interpreterOID) throws RemoteException {
        if (interpreterOID != null) {
            this.workflowInterpreterOID = interpreterOID;
            WorkflowInstance workflowInstance = interpreterOID.getObject().getWorkflowInstance();
            if (workflowInstance != null) {
                setCurrentWorkflow(workflowInstance.getWorkflow());
            }
        }
    }

    /**
     * A NullPointerException from the default read is logged, not rethrown, so the object may come
     * back only partly filled; pcs stays null either way.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            in.defaultReadObject();
        } catch (NullPointerException ex) {
            // This is in case we have a class incompatibility problem. Set a breakpoint here
            // and check in and out streams for unreadability.
            MessageHandler.error(ex);
        }
    }

    /**
     * Default form; the transient listener support is not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public OID<WorkflowInterpreter> getWorkflowInterpreterOID() {
        return workflowInterpreterOID;
    }

    /**
     * Returns null both when no interpreter is set and when resolving it fails, so callers cannot
     * tell those cases apart.
     */
    public WorkflowInterpreter getWorkflowInterpreter() {
        try {
            return workflowInterpreterOID == null ? null : workflowInterpreterOID.getObject();
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
        return null;
    }

    /**
     * If getOID fails, the error is logged and the previous interpreter OID is kept.
     */
    public void setWorkflowInterpreter(WorkflowInterpreter interpreter) {
        try {
            workflowInterpreterOID = interpreter == null ? null : interpreter.getOID();
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Derives the workflow OID from the current node's workflow on first need and caches it until
     * a mutator overwrites it. Going through getCurrentWorkflowNodeReference means a deleted node
     * clears the position and aborts the interpreter here.
     */
    public OID<Workflow> getCurrentWorkflowOID() {
        if(workflowDefinitionOID == null) {
            try {
                WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
                if(wnr != null) {
                    Workflow workflow = wnr.getWorkflow();
                    if(workflow != null)
                        workflowDefinitionOID = workflow.getOID();
                }
            } catch(RemoteException ex) {
                MessageHandler.error(ex);
            }
        }
        return workflowDefinitionOID;
    }

    /**
     * Same lazy caching for the next workflow; if the next node was deleted, the getter clears the
     * next fields and this returns null.
     */
    public OID<Workflow> getNextWorkflowOID() {
        if(nextWorkflowDefinitionOID == null) {
            try {
                WorkflowNodeReference wnr = getNextWorkflowNodeReference();
                if(wnr != null) {
                    Workflow workflow = wnr.getWorkflow();
                    if(workflow != null)
                        nextWorkflowDefinitionOID = workflow.getOID();
                }
            } catch(RemoteException ex) {
                MessageHandler.error(ex);
            }
        }
        return nextWorkflowDefinitionOID;
    }

    /**
     * The local variable shadows the field, so the lazy getter's result is used.
     */
    public Workflow getCurrentWorkflow() {
        try {
            OID<Workflow> workflowDefinitionOID = getCurrentWorkflowOID();
            return workflowDefinitionOID == null ? null : workflowDefinitionOID.getObject();
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
            return null;
        }
    }

    public Workflow getNextWorkflow() {
        try {
            OID<Workflow> nextWorkflowDefinitionOID = getNextWorkflowOID();
            return nextWorkflowDefinitionOID == null ? null : nextWorkflowDefinitionOID.getObject();
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
            return null;
        }
    }

    /**
     * Copies all six position fields from the given cursor, including workflow OIDs, but keeps
     * this cursor's interpreter OID; a null cursor is ignored.
     */
    public void setCursor(WorkflowInterpreterCursor cursor) {
        if(cursor != null) {
            // Fire a workflowInterpreterCursorChange ONLY IF we really HAVE a change in value
            WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
            workflowDefinitionOID = cursor.getCurrentWorkflowOID();
            nextWorkflowDefinitionOID = cursor.getNextWorkflowOID();
            workflowNodeReferenceOID = cursor.getCurrentWorkflowNodeReferenceOID();
            nextWorkflowNodeReferenceOID = cursor.getNextWorkflowNodeReferenceOID();
            workflowActivityIndex = cursor.getCurrentActivityIndex();
            nextWorkflowActivityIndex = cursor.getNextActivityIndex();
            fireWorkflowInterpreterCursorChange(oldCursor);
        }
    }

    /**
     * Moves to the start of a workflow: its start node becomes current, the index becomes 0 with
     * next 1, and the next workflow and node are cleared. A null workflow is ignored.
     */
    public void setCurrentWorkflow(Workflow workflow) {
        try {
            if(workflow == null) return;

            // Fire a workflowInterpreterCursorChange ONLY IF we really HAVE a change in value
            WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
            workflowDefinitionOID = workflow.getOID();
            nextWorkflowDefinitionOID = null;
            WorkflowNodeReference startNode = workflow.getStartNodeReference();
            OID<WorkflowNodeReference> startNodeOID = startNode == null ? null : startNode.getOID();
            workflowNodeReferenceOID = startNodeOID;
            nextWorkflowNodeReferenceOID = null;
            workflowActivityIndex = 0;
            nextWorkflowActivityIndex = 1;
            fireWorkflowInterpreterCursorChange(oldCursor);
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Sets the next workflow and queues its start node at next index 0, leaving the current
     * position alone. Because equals ignores next fields, the fire call here returns without
     * notifying.
     */
    public void setNextWorkflow(Workflow workflow) {
        try {
            if(workflow == null) return;

            // Fire a workflowInterpreterCursorChange ONLY IF we really HAVE a change in value
            WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
            nextWorkflowDefinitionOID = workflow.getOID();
            WorkflowNodeReference startNode = workflow.getStartNodeReference();
            OID<WorkflowNodeReference> startNodeOID = startNode == null ? null : startNode.getOID();
            nextWorkflowNodeReferenceOID = startNodeOID;
            nextWorkflowActivityIndex = 0;
            fireWorkflowInterpreterCursorChange(oldCursor);
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    public OID<WorkflowNodeReference> getCurrentWorkflowNodeReferenceOID() {
        return workflowNodeReferenceOID;
    }

    /**
     * Resolving has side effects: if the stored node no longer exists, current and next nodes are
     * cleared, both indexes become 0, and the interpreter, if any, is aborted. No cursor-change
     * event is fired for that reset.
     */
    public WorkflowNodeReference getCurrentWorkflowNodeReference() {
        WorkflowNodeReference wnr = null;
	    try {
            if (workflowNodeReferenceOID != null) {
                if (workflowNodeReferenceOID.objectExists()) {
                    wnr = workflowNodeReferenceOID.getObject();
                } else {
                    workflowNodeReferenceOID = null;
                    workflowActivityIndex = 0;
                    nextWorkflowNodeReferenceOID = null;
                    nextWorkflowActivityIndex = 0;
                    WorkflowInterpreter workflowInterpreter = getWorkflowInterpreter();
                    if (workflowInterpreter != null)
                        workflowInterpreter.abort("Current workflow node deleted");
                }
            }
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
        return wnr;
    }

    /**
     * Unlike most setters, this throws RemoteException instead of logging it. Null or the same
     * node returns early. Otherwise the workflow OID is taken from the node's workflow, which must
     * be non-null, and the position resets to index 0, next 1.
     */
    public void setWorkflowNodeReference(WorkflowNodeReference workflowNodeReference) throws RemoteException {
        // Fire a workflowInterpreterCursorChange ONLY IF we really HAVE a change in value
        WorkflowNodeReference oldValue = getCurrentWorkflowNodeReference();
        if (workflowNodeReference == null || workflowNodeReference.equals(oldValue)) return;
        WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
        workflowNodeReferenceOID = workflowNodeReference.getOID();
        nextWorkflowNodeReferenceOID = null;
        workflowDefinitionOID = workflowNodeReference.getWorkflow().getOID();
        nextWorkflowDefinitionOID = null;
        workflowActivityIndex = 0;
        nextWorkflowActivityIndex = 1;
        fireWorkflowInterpreterCursorChange(oldCursor);
    }

    public OID<WorkflowNodeReference> getNextWorkflowNodeReferenceOID() {
        return nextWorkflowNodeReferenceOID;
    }

    /**
     * A deleted next node only clears the next node and next index; unlike the current-node
     * getter, it does not abort the interpreter.
     */
    public WorkflowNodeReference getNextWorkflowNodeReference() {
        WorkflowNodeReference wnr = null;
        try {
            if (nextWorkflowNodeReferenceOID != null) {
                if (nextWorkflowNodeReferenceOID.objectExists()) {
                    wnr = nextWorkflowNodeReferenceOID.getObject();
                } else {
                    nextWorkflowNodeReferenceOID = null;
                    nextWorkflowActivityIndex = 0;
                }
            }
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
        return wnr;
    }

    public int getCurrentActivityIndex() {
	    return workflowActivityIndex;
    }

    /**
     * Equal values return early. A value equal to NULL_ACTIVITY_INDEX, or one at or past the
     * node's activity count, is stored with next = value + 1 but fires no event. For example, with
     * 3 activities, setting 3 stores 3 and next 4 silently. With no current node, any other value
     * fires.
     */
    public void setCurrentActivityIndex(int workflowActivityIndex) {
	// Fire a workflowInterpreterCursorChange ONLY IF we really HAVE a change in value
        int oldValue = getCurrentActivityIndex();
        if(workflowActivityIndex == oldValue) return;
        try {
            WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
            if(workflowActivityIndex == NULL_ACTIVITY_INDEX || (wnr != null && workflowActivityIndex >= wnr.getAllActivitiesCount())) {
                this.workflowActivityIndex = workflowActivityIndex;
                // Do NOT fire an event!!! the index is not a valid index,so nils should be returned
                this.nextWorkflowActivityIndex = workflowActivityIndex + 1;
                return;
            }
        } catch(RemoteException ex) {
            MessageHandler.debug(ex, "Checking activity count");
            return;
        }
        WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
        this.workflowActivityIndex = workflowActivityIndex;
        this.nextWorkflowActivityIndex = workflowActivityIndex + 1;
        fireWorkflowInterpreterCursorChange(oldCursor);
    }

    public int getNextActivityIndex(){
        return nextWorkflowActivityIndex;
    }

    /**
     * Never fires an event. A failed count lookup leaves the next index unchanged.
     */
    public void setNextActivityIndex(int nextWorkflowActivityIndex) {
        // -1 means "past the last activity of the current node"
        if(nextWorkflowActivityIndex == -1){
            try {
                WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
                int numActivities = wnr == null ? 0 : wnr.getAllActivitiesCount();
                nextWorkflowActivityIndex = numActivities;
                MessageHandler.debug(100,"setting nextWorkflowActivityIndex to " + nextWorkflowActivityIndex);
            } catch(RemoteException ex) {
                MessageHandler.debug(ex, "Checking activity count");
                return;
            }
        }
        int oldValue = getNextActivityIndex();
        if(nextWorkflowActivityIndex == oldValue) return;
        this.nextWorkflowActivityIndex = nextWorkflowActivityIndex;
    }

    /**
     * Compares resolved objects, so a different OID for an equal node counts as unchanged.
     * Otherwise sets the next node with next index 0 and the next workflow from the node's
     * workflow, or clears both for null. No event fires.
     */
    public void setNextWorkflowNodeReference(WorkflowNodeReference nextWorkflowNodeReference) {
        try {
            WorkflowNodeReference oldValue = nextWorkflowNodeReferenceOID == null ? null : nextWorkflowNodeReferenceOID.getObject();
            if((nextWorkflowNodeReference == null && oldValue == null) ||
                    (nextWorkflowNodeReference != null && nextWorkflowNodeReference.equals(oldValue))){
                return;
            }
            nextWorkflowNodeReferenceOID = nextWorkflowNodeReference == null ? null : nextWorkflowNodeReference.getOID();
            nextWorkflowActivityIndex = 0;
            nextWorkflowDefinitionOID = nextWorkflowNodeReference == null ? null : nextWorkflowNodeReference.getWorkflow().getOID();
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Promotes the pending next node to current and restarts at index 0 with next 1, whatever the
     * next index was; the next fields are cleared. Returns the new current node, or null when no
     * next node was pending.
     */
    public WorkflowNodeReference nextWorkflowNodeReference() throws RemoteException {
        WorkflowInterpreterCursor oldCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);
        // If no next workflow OID was cached, the current one becomes null and is re-derived later
        // by getCurrentWorkflowOID.
        workflowDefinitionOID = nextWorkflowDefinitionOID;
        nextWorkflowDefinitionOID = null;
        workflowNodeReferenceOID = nextWorkflowNodeReferenceOID;
        nextWorkflowNodeReferenceOID = null;
        workflowActivityIndex = 0;
        nextWorkflowActivityIndex = 1;
        fireWorkflowInterpreterCursorChange(oldCursor);
	    return workflowNodeReferenceOID == null ? null : workflowNodeReferenceOID.getObject();
    }

    /**
     * Uses the existence-checking getter, so a deleted next node is cleared and reported as
     * absent.
     */
    public boolean hasNextWorkflowNodeReference() {
        if (getNextWorkflowNodeReference() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * May clear the position and abort the interpreter if the current node was deleted.
     */
    public boolean hasCurrentWorkflowNodeReference() {
        if (getCurrentWorkflowNodeReference() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps to the next activity of the current node and returns its class id, or null once past
     * the end. While a next node is pending, the current index jumps straight to the activity
     * count, with no event, and null is returned, which ends the node.
     */
    public ClassID nextActivity() throws RemoteException {
        WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
        if(nextWorkflowNodeReferenceOID != null) {
            workflowActivityIndex = wnr == null ? 0 : wnr.getAllActivitiesCount();
            return null;
        }
        ClassID nextWorkflowActivityClassID = null;
        List activityIDs = wnr == null ? Collections.EMPTY_LIST : wnr.getAllActivities();
        int nextIndex = getNextActivityIndex();
        // Clamps to one past the end: with 3 activities and next index 5, the index becomes 3.
        if(nextIndex > activityIDs.size()) nextIndex = activityIDs.size();
        // With current 0 and next 1, this moves to index 1, next 2, and fires; with 3 activities
        // and next 3, it stores 3 silently and null is returned below.
        setCurrentActivityIndex(nextIndex);
        if(activityIDs != null && nextIndex < activityIDs.size())
            nextWorkflowActivityClassID = (ClassID)activityIDs.get(nextIndex);
        return nextWorkflowActivityClassID;
    }

    /**
     * Always false while a next node is pending. Otherwise true when the next index is below the
     * activity count: with 3 activities, next 2 gives true and next 3 gives false. Without a node
     * the count is 0.
     */
    public boolean hasNextActivity() throws RemoteException {
        if(nextWorkflowNodeReferenceOID != null)
            return false;
        WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
        int numActivities = wnr == null ? 0 : wnr.getAllActivitiesCount();
        if(nextWorkflowActivityIndex <= numActivities-1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The getter may clear a deleted node, leaving a count of 0 and so false for any non-negative
     * index.
     */
    public boolean hasCurrentActivity() throws RemoteException {
        if(workflowNodeReferenceOID == null)
            return false;
        WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
        int numActivities = wnr == null ? 0 : wnr.getAllActivitiesCount();
        if(workflowActivityIndex <= numActivities-1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null without a node or with an index outside 0 to size-1, such as the past-end index set by
     * nextActivity.
     */
    public ClassID getCurrentActivity() throws RemoteException {
        ClassID currentActivity = null;
        int currentActivityIndex = getCurrentActivityIndex();
        WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
        if(wnr != null) {
            List activityIDs = wnr.getAllActivities();
            if(currentActivityIndex >= 0 && currentActivityIndex < activityIDs.size()) {
                currentActivity = (ClassID) activityIDs.get(workflowActivityIndex);
            }
        }
        return currentActivity;
    }

    /**
     * Same bounds as getCurrentActivity, returning the full class name of the activity's ClassID.
     */
    public String getCurrentActivityClassName() throws RemoteException {
        String currentActivityClassName = null;
        int currentActivityIndex = getCurrentActivityIndex();
        WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
        if(wnr != null) {
            List activityIDs = wnr.getAllActivities();
            if(currentActivityIndex >= 0 && currentActivityIndex < activityIDs.size()) {
                ClassID activityID = (ClassID)activityIDs.get(workflowActivityIndex);
                currentActivityClassName = activityID.getClassName();
            }
        }
        return currentActivityClassName;
    }

    /**
     * Guarded by hasCurrentActivity, then asks the current node for the info at the current index.
     */
    public ActivityInfo getCurrentActivityInfo() throws RemoteException {
        ActivityInfo currentActivityInfo = null;
        if(hasCurrentActivity()) {
            int currentActivityIndex = getCurrentActivityIndex();
            WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
            currentActivityInfo = wnr.getActivityInfo(currentActivityIndex);
        }
        return currentActivityInfo;
    }

    // Lowest-level property change notification methods (add, remove, fire)
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        // Created here because pcs is transient and starts null.
        if(pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.addPropertyChangeListener(pcl);
    }


    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        // Removing before any add just creates an empty support first.
        if(pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * These overloads go only to local listeners and do not reach the interpreter;
     * PropertyChangeSupport skips the call when old and new values are equal and non-null.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if(pcs == null)
            pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Equal booleans fire nothing.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        if(pcs == null)
            pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Equal ints fire nothing.
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        if(pcs == null)
            pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    // Another low-level method: Fires only if we're using the cursor in an interpreter
    protected void fireWorkflowInterpreterCursorChange(WorkflowInterpreterCursor oldCursor) {
        // Returns at once when the old copy equals this position, so only changes to the current
        // node, index or interpreter notify. Without an interpreter OID nothing happens. Remote
        // failures are logged, and the fields already changed stay changed.
        try {
            if (oldCursor.equals(this))
                return;

            if (workflowInterpreterOID != null) {
                // We have an interpreter: notify it of the cursor change
                WorkflowInterpreter interpreter = workflowInterpreterOID.getObject();
                // A fresh copy is passed so that later moves of this live cursor do not change the
                // event's new value.
                WorkflowInterpreterCursor newCursor = new WorkflowInterpreterCursorImpl(workflowInterpreterOID, this);

                // The resolved interpreter is both the event source and the receiver of
                // workflowInterpreterCursorChanged.
                WorkflowInterpreterCursorChangeEvent wicce = new WorkflowInterpreterCursorChangeEvent(interpreter, oldCursor, newCursor);
                interpreter.workflowInterpreterCursorChanged(wicce);
            }
        } catch(RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Mixes the node OID hash with the index and leaves out the interpreter OID, which keeps it
     * consistent with equals, since equal cursors share both parts. With a null node and index 2,
     * the hash is 2.
     */
    public int hashCode() {
        return (workflowNodeReferenceOID == null ? 0 : workflowNodeReferenceOID.hashCode()) ^
                workflowActivityIndex;
    }

    /**
     * Accepts any WorkflowInterpreterCursor and reads its getters; workflow OIDs, next node and
     * next index are not compared.
     */
    public boolean equals(Object anObject) {
	if (!(anObject instanceof WorkflowInterpreterCursor))
	    return false;

        WorkflowInterpreterCursor cursor = (WorkflowInterpreterCursor)anObject;

	OID<WorkflowNodeReference> cursorWorkflowNodeReferenceOID = cursor.getCurrentWorkflowNodeReferenceOID();
        // The reference test covers both null; otherwise this cursor's OID must be non-null and
        // equal to the other.
        if( workflowNodeReferenceOID != cursorWorkflowNodeReferenceOID &&
	    (workflowNodeReferenceOID == null || !workflowNodeReferenceOID.equals(cursorWorkflowNodeReferenceOID)))
	    return false;
	if( workflowActivityIndex != cursor.getCurrentActivityIndex())
	    return false;

	OID<WorkflowInterpreter> cursorWorkflowInterpreterOID = cursor.getWorkflowInterpreterOID();
        if( workflowInterpreterOID != cursorWorkflowInterpreterOID &&
	    (workflowInterpreterOID == null || !workflowInterpreterOID.equals(cursorWorkflowInterpreterOID)))
	    return false;
	return true;
    }

/**
 * Returns the part after the last dot; with no dot, lastIndexOf gives -1 and the whole string is
 * returned, so "a.b.C" gives "C" and "C" stays "C".
 */
public static String leafName(String fqname) {
	int lastDot = fqname.lastIndexOf(".");
	return fqname.substring(lastDot+1);
}
/**
 * Builds a one-line description, using "(null)" for any missing workflow, node, label or activity.
 * Any RemoteException makes the whole result null.
 */
public String toExternalForm() {
String output;
   try {
	Workflow workflow = getCurrentWorkflow();
	String workflowName = workflow == null ? "(null)" : workflow.getName();
	// Labels come from resolving the OIDs directly, without the existence check used by the node
	// getters.
	String nodeName = workflowNodeReferenceOID == null ? "(null)" : workflowNodeReferenceOID.getObject().getLabel();
	nodeName = nodeName == null ? "(null)" : nodeName;
	String nextNodeName = nextWorkflowNodeReferenceOID == null ? "(null)" : nextWorkflowNodeReferenceOID.getObject().getLabel();
	nextNodeName = nextNodeName == null ? "(null)" : nextNodeName;
	String activityName = "(null)";
	String nextActivityName = "(null)";
	// This getter does check existence, so a deleted current node is cleared and the interpreter
	// aborted while building the text.
	WorkflowNodeReference wnr = getCurrentWorkflowNodeReference();
	if(wnr != null) {
	    List activityIDs = wnr.getAllActivities();
            if(activityIDs != null) {
                // Past-end or negative indexes still print their number but show "(null)" as the
                // activity name, e.g. "Activity[3]=(null)" for a node with 3 activities.
                if(workflowActivityIndex >= 0 && workflowActivityIndex < activityIDs.size() )
                {
                    ClassID activityID = (ClassID)activityIDs.get(workflowActivityIndex);
                    activityName = leafName(activityID.getClassName());
                }
                if(nextWorkflowActivityIndex >= 0 && nextWorkflowActivityIndex < activityIDs.size() )
                {
                    ClassID activityID = (ClassID)activityIDs.get(nextWorkflowActivityIndex);
                    nextActivityName = leafName(activityID.getClassName());
                }
            }
	}
	// Produces text like "Workflow=W, Node=N, Next Node=(null), Activity[0]=X, Next
	// Activity[1]=Y".
	output = "Workflow=" + workflowName + ", Node=" + nodeName +
	    ", Next Node=" + nextNodeName +
	    ", Activity[" + workflowActivityIndex + "]=" + activityName +
	    ", Next Activity[" + nextWorkflowActivityIndex + "]=" + nextActivityName;
    } catch(RemoteException ex) {
        MessageHandler.error(ex);
        output = null;
    }
    return output;
}
}
