/*
 * Relays workflow instance, interpreter and activity events to a wrapped object through one
 * accessor. Each of its seven handlers passes its own method name as a string, together with the
 * event it received unchanged, to the inherited fireListenerMethod. Renaming a handler does not
 * change the name it forwards unless the string is edited too.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class WorkflowInstanceComboListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements WorkflowInstanceComboListenerAccessor
{
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = 7949620577478150220L;
  public WorkflowInstanceComboListenerAccessorImpl()
    throws RemoteException
  {
  }
  /**
   * The given object goes to the AccessorImpl constructor, and its declared exceptions pass
   * through unchanged.
   */
  public WorkflowInstanceComboListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    super(anObject);
  }
  /**
   * Java serialization calls these private hooks, and they do only the default field handling.
   */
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
  /**
   * The interpreter added and removed handlers take the same WorkflowInstanceEvent type, so only
   * the forwarded name tells them apart.
   */
  public void workflowInterpreterAdded(WorkflowInstanceEvent wie)
  {
    fireListenerMethod("workflowInterpreterAdded", wie);
  }
  public void workflowInterpreterRemoved(WorkflowInstanceEvent wie)
  {
    fireListenerMethod("workflowInterpreterRemoved", wie);
  }
  public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt)
  {
    fireListenerMethod("workflowInstanceStateChanged", evt);
  }
  public void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent evt)
  {
    fireListenerMethod("workflowInterpreterCursorChanged", evt);
  }
  public void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent wisce)
  {
    fireListenerMethod("workflowInterpreterStateChanged", wisce);
  }
  public void workflowActivityStarted(WorkflowActivityEvent gae)
  {
    fireListenerMethod ("workflowActivityStarted", gae);
  }
  public void workflowActivityStopped(WorkflowActivityEvent gae)
  {
    fireListenerMethod ("workflowActivityStopped", gae);
  }
}
