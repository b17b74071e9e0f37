package com.valranix.alliance.component.accessor;

import java.awt.event.ItemEvent;
import java.rmi.RemoteException;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the ItemListener interface.
 *
 * @see com.valranix.alliance
 * @see java.awt.event
 * @see java.rmi
 */
public interface ItemListenerAccessor
  extends Accessor
{
  /**
   * Declares RemoteException, which ItemListener does not. ItemListenerAccessorImpl declares no
   * checked exception for this method.
   */
  public void itemStateChanged(ItemEvent evt)
    throws RemoteException;
}
