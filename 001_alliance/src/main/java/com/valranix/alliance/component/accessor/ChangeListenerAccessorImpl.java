/*
 * Passes each ChangeEvent from the accessed object on to this accessor's listeners. The event goes
 * out under the name "stateChanged", unmodified.
 */
package com.valranix.alliance.component.accessor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements ChangeListener as well, so setObject registers it on the object directly.
 */
public class ChangeListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ChangeListenerAccessor, ChangeListener
{
  /**
   * Fixed serialVersionUID, so serialized copies keep matching this class across compatible edits.
   */
  static final long serialVersionUID = -8512656965204415829L;
  public ChangeListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ChangeListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Only delegates to AccessorImpl, which is where the declared exceptions originate.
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
  public void stateChanged(ChangeEvent e)
  {
    // The same ChangeEvent object is handed on, so listeners see the original source.
    fireListenerMethod("stateChanged", e);
  }
}
