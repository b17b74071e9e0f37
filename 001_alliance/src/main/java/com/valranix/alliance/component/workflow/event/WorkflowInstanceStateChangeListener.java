package com.valranix.alliance.component.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Notified when a workflow instance becomes active or inactive.
 */
public interface WorkflowInstanceStateChangeListener extends EventListener, java.rmi.Remote
{
	public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt)
		throws RemoteException;
}
