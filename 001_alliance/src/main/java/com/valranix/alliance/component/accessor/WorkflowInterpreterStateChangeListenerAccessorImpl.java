/*
 * Relays workflow interpreter state changes to this accessor's listeners. Each
 * WorkflowInterpreterStateChangeEvent is forwarded unchanged, under the name
 * "workflowInterpreterStateChanged".
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Forwards interpreter state changes unchanged. Made on a workflow instance it registers itself
 * there; made on another accessor it listens to that one.
 */
public class WorkflowInterpreterStateChangeListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements WorkflowInterpreterStateChangeListenerAccessor
{
  /**
   * A fixed value, so copies serialized earlier still match this class.
   */
  static final long serialVersionUID = -9177944915428151577L;
  public WorkflowInterpreterStateChangeListenerAccessorImpl()
    throws RemoteException
  {
  }
  public WorkflowInterpreterStateChangeListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // All the work, including any choice of what to register on, happens in AccessorImpl's
    // constructor, which is also where declared exceptions come from.
    super(anObject);
  }
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // No instance fields are declared here, so default reading restores nothing for this class
    // itself.
    in.defaultReadObject();
  }
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }
  public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent evt)
  {
    // Sends the same event object on, so listeners can still reach its original source.
    fireListenerMethod("workflowInterpreterStateChanged", evt);
  }
}
