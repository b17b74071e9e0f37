/*
 * Relays the object manager's object added and object removed callbacks to this accessor's
 * listeners. Each ManagedEvent is fired by the name of the method that received it.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.object.event.ManagedEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Forwards the object manager's object added and removed notifications unchanged.
 */
public class ObjectManagerListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ObjectManagerListenerAccessor
{
  /**
   * Stays fixed so that serialized copies of this accessor can still be read back.
   */
  static final long serialVersionUID = 7045345194978585956L;
  public ObjectManagerListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ObjectManagerListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Any failure to accept the object comes from AccessorImpl, because this body only calls
    // super.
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
  public void objectAdded(ManagedEvent me)
  {
    // "objectAdded" and "objectRemoved" share the ManagedEvent type, so the name is what tells
    // them apart.
    fireListenerMethod("objectAdded", me);
  }
  public void objectRemoved(ManagedEvent me)
  {
    fireListenerMethod("objectRemoved", me);
  }
}
