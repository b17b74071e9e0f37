package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.CaretEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the CaretListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see java.rmi
 */
public interface CaretListenerAccessor
  extends Accessor
{
  /**
   * Mirrors CaretListener.caretUpdate but adds RemoteException. This interface does not extend
   * CaretListener itself.
   */
  public void caretUpdate(CaretEvent e)
    throws RemoteException;
}
