package com.valranix.alliance.component.accessor;

import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the PropertyChangeListener interface.
 *
 * @see com.valranix.alliance
 * @see java.beans
 * @see java.rmi
 */
public interface PropertyChangeListenerAccessor
  extends PropertyAccessor
{
  /**
   * This method is called when a subscribed component has
   * an event to cause the listener to report a change.
   *
   * @param pce is the PropertyChangeEvent.
   * @exception RemoteException if we have problems invoking the method
   */
  public void propertyChange (PropertyChangeEvent pce)
    throws RemoteException;
}
