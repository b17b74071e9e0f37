/*
 * Forwards bean manager add and remove notifications through fireListenerMethod. The name of the
 * receiving method travels with the untouched event.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.beans.BeanManagerEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Forwards bean manager notifications; each event is passed on unchanged.
 */
public class BeanManagerListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements BeanManagerListenerAccessor
{
  /**
   * Kept constant so that serialized accessors of this class stay compatible across compatible
   * edits.
   */
  static final long serialVersionUID = 2258238331454859854L;
  public BeanManagerListenerAccessorImpl()
    throws RemoteException
  {
  }
  public BeanManagerListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // The accessed object goes straight to AccessorImpl, which is the source of any exception this
    // constructor declares.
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
  public void beanAdded(BeanManagerEvent event)
  {
    // "beanAdded" and "beanRemoved" are the only two names this class fires.
    fireListenerMethod("beanAdded", event);
  }
  public void beanRemoved(BeanManagerEvent event)
  {
    // Mirrors beanAdded, and the same BeanManagerEvent type is used for both.
    fireListenerMethod("beanRemoved", event);
  }
}
