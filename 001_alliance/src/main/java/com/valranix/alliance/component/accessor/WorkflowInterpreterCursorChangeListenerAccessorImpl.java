/*
 * Relays workflow interpreter cursor changes to this accessor's listeners. Each
 * WorkflowInterpreterCursorChangeEvent is passed to fireListenerMethod unchanged, named after the
 * method it arrived in.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Forwards interpreter cursor changes unchanged.
 */
public class WorkflowInterpreterCursorChangeListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements WorkflowInterpreterCursorChangeListenerAccessor
{
  /**
   * The explicit serialVersionUID keeps older serialized streams of this class deserializable.
   */
  static final long serialVersionUID = 8281556988029627681L;
  public WorkflowInterpreterCursorChangeListenerAccessorImpl()
    throws RemoteException
  {
  }
  public WorkflowInterpreterCursorChangeListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Delegates to AccessorImpl, which is the only possible source of the declared exceptions.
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
  public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent evt)
  {
    // Cursor changes are forwarded as they come, with no filtering or copying of the event.
    fireListenerMethod("workflowInterpreterCursorChanged", evt);
  }
}
