/*
 * Relays only the object manager's removal notification for the accessed object. There is no
 * objectAdded counterpart here, and the ManagedEvent is passed on unchanged.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.object.event.ManagedEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Tells its listeners that the accessed object was removed from the object manager.
 */
public class ObjectManagerObjectListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ObjectManagerObjectListenerAccessor
{
  /**
   * An explicit value keeps earlier serialized instances compatible with this class.
   */
  static final long serialVersionUID = -6681716297402311116L;
  public ObjectManagerObjectListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ObjectManagerObjectListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Only calls AccessorImpl's constructor, which is where any declared exception arises.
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
  public void objectRemoved(ManagedEvent me)
  {
    // The single event name this accessor ever fires.
    fireListenerMethod("objectRemoved", me);
  }
}
