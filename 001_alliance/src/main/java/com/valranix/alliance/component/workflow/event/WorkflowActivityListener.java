/*
 * WorkflowActivityImpl calls both methods in each start(), stopped even on failure, newest
 * listener first; a RemoteException is logged, not rethrown.
 */
package com.valranix.alliance.component.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Notified when a workflow activity starts and stops.
 */
public interface WorkflowActivityListener extends EventListener, java.rmi.Remote
{
	public void workflowActivityStarted(WorkflowActivityEvent evt)
		throws RemoteException;

	public void workflowActivityStopped(WorkflowActivityEvent evt)
		throws RemoteException;
}
