/*
 * Remote contract for an object whose identity, workspace, accessors and properties are reached
 * through an OID. Properties and AlliancePropertyDescriptors can be read, set, tested and removed
 * either directly or under a context object, and each member that takes a context has a shorter
 * overload without one. The setters come in two families, setProperties and setAllProperties, and
 * each family accepts a map, a context with a map, or a source OID. Every member declares
 * RemoteException, and ManagedImpl narrows these declarations to ObjectNotFoundException and
 * related exceptions.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

/**
 * Extends EventListener as well as Remote, so a managed object is also typed as an event listener.
 */
public interface Managed extends EventListener, java.rmi.Remote {

  /**
   * In ManagedImpl this drops the OID and then removes the object from its workspace's
   * ObjectManager.
   */
  public void clear ()
    throws RemoteException;

  /**
   * The generic T is chosen by the caller's assignment, not checked against the stored OID.
   */
  public <T> OID<T> getOID ()
    throws RemoteException;

  public Workspace getWorkspace ()
    throws RemoteException;

  public ServiceID getWorkspaceID ()
    throws RemoteException;

  public void markModified ()
    throws RemoteException;

  /**
   * Declares ClassNotFoundException because the accessor class is named by a string;
   * getExistingAccessor below does not declare it.
   */
  public Accessor getAccessor (String accessorClassName)
    throws RemoteException, ClassNotFoundException;

  public PropertyChangeListenerAccessor getPropertyAccessor ()
    throws RemoteException;

  public Accessor getExistingAccessor (String accessorClassName)
    throws RemoteException;

  public Object getProperty (Object key)
    throws RemoteException;

  /**
   * The context overloads here and below scope a key to a context object, and the shorter forms
   * use a context chosen by the implementation.
   */
  public Object getProperty (Object context, Object key)
    throws RemoteException;

  public Map<?, ?> getProperties ()
    throws RemoteException;

  public Map<?, ?> getProperties (Object context)
    throws RemoteException;

  public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors ()
    throws RemoteException;;

  public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors (Object
    context)
      throws RemoteException;

  public AlliancePropertyDescriptor getAlliancePropertyDescriptor (Object key)
    throws RemoteException;

  public AlliancePropertyDescriptor getAlliancePropertyDescriptor (Object context,
    Object key)
      throws RemoteException;

  public Object setProperty (Object key, Object value)
    throws RemoteException;

  /**
   * Same as setProperty but carries a type name string next to the value.
   */
  public Object setPropertyWithType (Object key, String type, Object value)
    throws RemoteException;

  public Object setProperty (Object context, Object key, Object value)
    throws RemoteException;

  public Object setPropertyWithType (Object context, Object key, String type,
    Object value)
      throws RemoteException;

  public AlliancePropertyDescriptor setAlliancePropertyDescriptor
    (AlliancePropertyDescriptor apd)
      throws RemoteException;;

  public AlliancePropertyDescriptor setAlliancePropertyDescriptor (Object context,
    AlliancePropertyDescriptor apd)
      throws RemoteException;


  /**
   * Each setProperties form has a setAllProperties counterpart below with the same argument
   * shapes.
   */
  public void setProperties (Map<?, ?> properties)
    throws RemoteException;

  public void setProperties (Object context, Map<?, ?> properties)
    throws RemoteException;

  /**
   * Takes the source as an OID instead of a map.
   */
  public void setProperties (OID sourceOID)
    throws RemoteException;

  public void setAlliancePropertyDescriptors (Object context,
    Map<?, AlliancePropertyDescriptor> apdMap)
      throws RemoteException;

  public void setAlliancePropertyDescriptors (Map<?, AlliancePropertyDescriptor>
    apdMap)
      throws RemoteException;

  public void setAllProperties (OID<?> sourceOID)
    throws RemoteException;

  public void setAllProperties (Map<?, ?> properties)
    throws RemoteException;

  public void setAllProperties (Object context, Map<?, ?> properties)
    throws RemoteException;

  public void setAllAlliancePropertyDescriptors (Object context,
    Map<?, AlliancePropertyDescriptor> apdMap)
      throws RemoteException;

  public void setAllAlliancePropertyDescriptors (Map<?, AlliancePropertyDescriptor>
    apdMap)
      throws RemoteException;

  /**
   * Answers per context, like the other property queries.
   */
  public boolean hasProperties ()
    throws RemoteException;

  public boolean hasProperties (Object context)
    throws RemoteException;

  public boolean hasProperty (Object key)
    throws RemoteException;

  public boolean hasProperty (Object context, Object key)
    throws RemoteException;

  public Object removeProperty (Object key)
    throws RemoteException;

  public Object removeProperty (Object context, Object key)
    throws RemoteException;

  public void clearProperties ()
    throws RemoteException;

  public void clearProperties (Object context)
    throws RemoteException;

}
