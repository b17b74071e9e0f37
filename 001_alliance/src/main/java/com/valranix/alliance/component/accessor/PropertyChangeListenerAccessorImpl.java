package com.valranix.alliance.component.accessor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements PropertyChangeListener as well, so setObject registers it on the object directly.
 * Each property change is forwarded with this accessor as its propagation id, which tells the
 * adapters where it came from.
 */
public class PropertyChangeListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.PropertyAccessorImpl
  implements PropertyChangeListenerAccessor, PropertyChangeListener
{
  static final long serialVersionUID = -1180513047814921282L;
  public PropertyChangeListenerAccessorImpl()
    throws RemoteException
  {
  }
  public PropertyChangeListenerAccessorImpl(Object anObject)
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
  public void propertyChange(PropertyChangeEvent pce)
  {
    pce.setPropagationId(this);
    fireListenerMethod("propertyChange", pce);
  }
}
