/*
 * Accessor for workflow activity start and stop events; both methods declare RemoteException, so
 * callers must handle it.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;

import java.rmi.RemoteException;

public interface WorkflowActivityListenerAccessor
  extends Accessor
{
  public void workflowActivityStarted(WorkflowActivityEvent gae)
    throws RemoteException;
  public void workflowActivityStopped(WorkflowActivityEvent gae)
    throws RemoteException;
}
