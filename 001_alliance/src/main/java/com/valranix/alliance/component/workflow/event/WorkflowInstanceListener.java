package com.valranix.alliance.component.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Notified when interpreters are added to or removed from a workflow instance.
 */
public interface WorkflowInstanceListener extends EventListener, java.rmi.Remote
{
	public void workflowInterpreterAdded(WorkflowInstanceEvent evt)
		throws RemoteException;

	public void workflowInterpreterRemoved(WorkflowInstanceEvent evt)
		throws RemoteException;
}
