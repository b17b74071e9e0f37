package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.ChangeEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the ChangeListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see java.rmi
 */
public interface ChangeListenerAccessor
  extends Accessor
{
  /**
   * Mirrors ChangeListener.stateChanged but adds RemoteException. This interface does not extend
   * ChangeListener itself.
   */
  public void stateChanged(ChangeEvent e)
    throws RemoteException;
}
