/*
 * Combines an organizer adapter with every listener role needed to follow a running workflow
 * instance: activity start and stop, interpreter add and remove, instance state changes,
 * interpreter cursor and state changes, and breakpoint events. Each callback here declares
 * RemoteException, so code calling through this interface must handle remote failures. No ordering
 * among the callbacks is imposed by this interface.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;
import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointListener;

import java.rmi.RemoteException;

public interface WorkflowInstanceSessionAdapter extends OrganizerAdapter,
        WorkflowActivityListener,
        WorkflowInstanceListener,
        WorkflowInstanceStateChangeListener,
        WorkflowInterpreterCursorChangeListener,
        WorkflowInterpreterStateChangeListener,
        BreakPointListener {

    // Listener Methods

    void workflowActivityStarted(WorkflowActivityEvent event) throws RemoteException;

    /**
     * Receives the same event type as workflowActivityStarted, pairing start and stop of one
     * activity.
     */
    void workflowActivityStopped(WorkflowActivityEvent event) throws RemoteException;

    /**
     * Interpreter additions and removals arrive as instance events, not interpreter events.
     */
    void workflowInterpreterAdded(WorkflowInstanceEvent event) throws RemoteException;

    void workflowInterpreterRemoved(WorkflowInstanceEvent event) throws RemoteException;

    void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent event) throws RemoteException;

    void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent event) throws RemoteException;

    void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent event) throws RemoteException;
}
