/*
 * A remote callback interface: extending java.rmi.Remote lets a listener be exported and called
 * from another JVM.
 */
package com.valranix.alliance.component.workflow.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Notified when a workflow interpreter's cursor moves.
 */
public interface WorkflowInterpreterCursorChangeListener extends EventListener, java.rmi.Remote
{
	/**
	 * RemoteException reports a failed remote delivery.
	 */
	public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent evt)
		throws RemoteException;
}
