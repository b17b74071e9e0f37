package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.service.object.Invokable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.EventListener;

import net.jini.core.lookup.ServiceID;

/**
 * Used to reference a <code>WorkspaceManager</code> either within a local
 * or remote workspace.
 */
public class WorkspaceManagerID<T> extends WorkspaceResourceIDImpl<T>
  implements Invokable, EventListener
{
  //****************************************************************************
  // Object Constant Section
  //****************************************************************************
  static final long serialVersionUID = 5968000446418246822L;

  //****************************************************************************
  // Object Variable Section
  //****************************************************************************
  /**
   * The name of the <code>WorkspaceManager</code> being referenced.
   */
  protected final String workspaceManagerName;
  //****************************************************************************
  // Constructor Section
  //****************************************************************************
  /** Constructor */
  public WorkspaceManagerID(final ServiceID workspaceID,
                            final String workspaceManagerName)
  {
    // workspaceID is the inherited field, which the superclass's readObject may replace when
    // workspaces are being mapped. The manager name is final and is never remapped.
    this.workspaceID = workspaceID;
    this.workspaceManagerName = workspaceManagerName;
  }

  //**************************************************************************
  // Serialization Section
  //**************************************************************************

  /** readObject implementation. */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // This restores only the manager name. The superclass's own readObject has already read, and
    // possibly remapped, workspaceID.
    in.defaultReadObject();
  }

  /** writeObject implementation. */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }

  //**************************************************************************
  // Public API Section
  //**************************************************************************
  /**
   * Returns the <code>ServiceID</code> of the <code>Workspace</code> (or
   * <code>WorkspaceServer</code>) for this object.
   *
   * @return The <code>ServiceID</code> of the <code>Workspace</code> (or
   * <code>WorkspaceServer</code>) for this object.
   */
  @Override
  public ServiceID getObjectWorkspaceID()
  {
    return workspaceID;
  }

  /**
   * Returns the <code>Workspace</code> (or <code>WorkspaceServer</code>) for
   * this object.
   *
   * @return The <code>Workspace</code> for this object.
   */
  @Override
  public Workspace getObjectWorkspace() throws RemoteException
  {
    // The workspace is resolved on every call and never cached here.
    return (WorkspaceServerManager.getWorkspaceByID(workspaceID));
  }

  /**
   * Returns the manager referenced by this ID.
   *
   * @return The manager referenced by this ID.
   */
  public T getObject() throws RemoteException
  {
    // The cast is unchecked. If T does not match the manager, the ClassCastException appears where
    // the caller uses the result, not here.
    return (T) getObjectWorkspace().getManager(workspaceManagerName);
  }

  /**
   * @return The name of the manager.
   */
  @Override
  public String getObjectName()
  {
    return workspaceManagerName;
  }

  /**
   * @return The <code>Accessor</code> that manages the object.
   *
   * @throws UnsupportedOperationException if the manager has no
   * <code>Accessor</code>.
   */
  protected Accessor getManagerAccessor() throws RemoteException
  {
    // The cast is to WorkspaceManager whatever T is. A manager that does not implement it fails
    // here with ClassCastException.
    WorkspaceManager wsmgr = (WorkspaceManager)getObject();
    Accessor acc = wsmgr.getAccessor();
    // With no accessor, every method that goes through here throws UnsupportedOperationException
    // instead of returning a value.
    if (acc == null)
      throw new UnsupportedOperationException();
    return acc;
  }

  /**
   * Invokes the method of the specified name for the object
   * referenced by this <code>Invokable</code>.
   *
   * @param  methodName the name of the method to invoke.
   * @param  args the arguments to pass to the method.
   *
   * @return The return value of the invoked method.
   *
   * @throws NoSuchMethodException    If the method was not found.
   * @throws InvocationTargetException If the invoked method throws an
   *         exception.
   * @throws IllegalAccessException    If the method is not accessible.
   * @throws ClassNotFoundException    If one of the parameter types was
   *         not found.
   * @throws RemoteException         On RMI error.
   */
  public Object invokeObjectMethod(String methodName, Object[] args)
    throws NoSuchMethodException,
           InvocationTargetException,
           IllegalAccessException,
           ClassNotFoundException,
           RemoteException
  {
    // Each call resolves the workspace, the manager and the accessor again.
    Accessor acc = getManagerAccessor();
    return acc.invokeObjectMethod(methodName, args);
  }

  /**
   * Invokes the method of the specified name and parameter types for the
   * object referenced by this <code>Invokable</code>.
   *
   * @param  methodName the name of the method to invoke.
   * @param  paramTypeNames the class names of the method's parameter types.
   * @param  args the arguments to pass to the method.
   *
   * @return The return value of the invoked method.
   *
   * @throws NoSuchMethodException     If the method was not found.
   * @throws InvocationTargetException If the invoked method throws an
   *         exception.
   * @throws IllegalAccessException    If the method is not accessible.
   * @throws ClassNotFoundException    If one of the parameter types was
   *         not found.
   * @throws RemoteException         On RMI error.
   */
  public Object invokeObjectMethod(String methodName,
                                   String[] paramTypeNames,
                                   Object[] args)
    throws NoSuchMethodException,
           InvocationTargetException,
           IllegalAccessException,
           ClassNotFoundException,
           RemoteException
  {
    Accessor acc = getManagerAccessor();
    return acc.invokeObjectMethod(methodName, paramTypeNames, args);
  }

  /**
   * @return true if the object exists in the workspace or server;
   * false otherwise.
   *
   * @throws RemoteException On RMI error.
   */
  @Override
  public boolean objectExists() throws RemoteException
  {
    // A manager without an accessor makes this throw rather than return false.
    Accessor acc = getManagerAccessor();
    return acc.objectExists();
  }

  /**
   * @return true if the object exists in the workspace or server, whose
   *         class is a subclass or implementer of the specified name;
   * false otherwise.
   *
   * @throws RemoteException On RMI error.
   */
  public boolean isObjectInstanceOf(String className)
    throws ClassNotFoundException, RemoteException
  {
    Accessor acc = getManagerAccessor();
    return acc.isObjectInstanceOf(className);
  }

  /**
   * Returns the name of the class that the object is an instance of.
   */
  public String getObjectClassName()
    throws RemoteException
  {
    Accessor acc = getManagerAccessor();
    return acc.getObjectClassName();
  }
}
