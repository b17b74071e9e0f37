/*
 * Relays workflow instance state changes to this accessor's listeners. Each
 * WorkflowInstanceStateChangeEvent is sent, untouched, under the name of the method that received
 * it.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Forwards workflow instance state changes unchanged.
 */
public class WorkflowInstanceStateChangeListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements WorkflowInstanceStateChangeListenerAccessor
{
  /**
   * Kept fixed so that serialized instances of this accessor remain readable.
   */
  static final long serialVersionUID = 7359988318927831748L;
  public WorkflowInstanceStateChangeListenerAccessorImpl()
    throws RemoteException
  {
  }
  public WorkflowInstanceStateChangeListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Any RemoteException or UnsupportedOperationException comes from AccessorImpl's constructor,
    // since this body only calls super.
    super(anObject);
  }
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }
  public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt)
  {
    // The only event name this class fires. It matches the interface method so the name and the
    // event correspond.
    fireListenerMethod("workflowInstanceStateChanged", evt);
  }
}
