package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.accessor.event.AccessorEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Relays every event fired by the other accessors of an object (the object manager hands them
 * here). The wrapped event is fired under its own method name, so an AccessorListener receives an
 * AccessorEvent naming the original method, not "accessorFired".
 */
public class AccessorListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements AccessorListenerAccessor
{
  static final long serialVersionUID = 3650731548316447095L;
  public AccessorListenerAccessorImpl()
    throws RemoteException
  {
  }
  public AccessorListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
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
  public void accessorFired(AccessorEvent accessorEvt)
  {
    fireAccessorFired(accessorEvt);
  }
}
