/*
 * A remote callback for interpreter state changes, so a listener may be called across JVMs.
 */
package com.valranix.alliance.component.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Notified when a workflow interpreter changes state.
 */
public interface WorkflowInterpreterStateChangeListener extends EventListener, java.rmi.Remote
{
	/**
	 * Each call may fail with RemoteException when delivery crosses the network.
	 */
	public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent evt)
		throws RemoteException;
}
