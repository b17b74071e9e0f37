/*
 * Relays the bean context's membership notifications, for children added and children removed, to
 * this accessor's listeners. Each event goes through fireListenerMethod with the name of the
 * BeanContextMembershipListener method that received it.
 */
package com.valranix.alliance.component.accessor;

import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements BeanContextMembershipListener as well, so setObject registers it on the bean context
 * (an organizer) directly.
 */
public class BeanContextMembershipListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements BeanContextMembershipListenerAccessor, BeanContextMembershipListener
{
  /**
   * A fixed serialVersionUID lets streams written earlier still match this class after compatible
   * edits.
   */
  static final long serialVersionUID = -1219886633435026364L;
  public BeanContextMembershipListenerAccessorImpl()
    throws RemoteException
  {
  }
  public BeanContextMembershipListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // The body only calls super, so any RemoteException or UnsupportedOperationException thrown
    // here comes from AccessorImpl's constructor.
    super(anObject);
  }
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // The class declares no instance fields, so this hook adds nothing of its own. The superclass
    // state is read by that class's serialization.
    in.defaultReadObject();
  }
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }
  public void childrenAdded(BeanContextMembershipEvent bcme)
  {
    // Added and removed children stay distinguishable only by this method name, since both
    // callbacks carry the same event type.
    fireListenerMethod("childrenAdded", bcme);
  }
  public void childrenRemoved(BeanContextMembershipEvent bcme)
  {
    fireListenerMethod("childrenRemoved", bcme);
  }
}
