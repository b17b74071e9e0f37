/*
 * Relays workflow manager events to a wrapped object. Each of the thirteen handlers passes its own
 * method name as a string, and the WorkflowManagerEvent it received, to the inherited
 * fireListenerMethod. The handlers cover workflows, instances, nodes, and activity and node
 * categories. The class holds no fields of its own beyond the serialization version.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class WorkflowManagerListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements WorkflowManagerListenerAccessor
{
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = 2920530087999237004L;
  public WorkflowManagerListenerAccessorImpl()
    throws RemoteException
  {
  }
  /**
   * The given object goes to the AccessorImpl constructor, and its declared exceptions pass
   * through unchanged.
   */
  public WorkflowManagerListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    super(anObject);
  }
  /**
   * Java serialization calls this private hook, and reading is left entirely to the default
   * mechanism.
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
   * Every handler takes the same event type, so only the forwarded name string tells, for example,
   * workflowAdded apart from workflowRemoved.
   */
  public void workflowAdded(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowAdded", gme);
  }
  public void workflowRemoved(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowRemoved", gme);
  }
  public void workflowInstanceAdded(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowInstanceAdded", gme);
  }
  public void workflowInstanceRemoved(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowInstanceRemoved", gme);
  }
  /**
   * Nodes have a third case, workflowNodeChanged, which workflows and instances lack, while the
   * category handlers use an updated case instead.
   */
  public void workflowNodeAdded(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeAdded", gme);
  }
  public void workflowNodeRemoved(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeRemoved", gme);
  }
  public void workflowNodeChanged(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeChanged", gme);
  }
  public void workflowActivityCategoryAdded(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowActivityCategoryAdded", gme);
  }
  public void workflowActivityCategoryUpdated(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowActivityCategoryUpdated", gme);
  }
  public void workflowActivityCategoryRemoved(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowActivityCategoryRemoved", gme);
  }
  public void workflowNodeCategoryAdded(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeCategoryAdded", gme);
  }
  public void workflowNodeCategoryUpdated(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeCategoryUpdated", gme);
  }
  public void workflowNodeCategoryRemoved(WorkflowManagerEvent gme)
  {
    fireListenerMethod("workflowNodeCategoryRemoved", gme);
  }
}
