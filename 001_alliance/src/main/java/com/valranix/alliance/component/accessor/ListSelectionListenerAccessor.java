package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.ListSelectionEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the ListSelectionListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see java.rmi
 */
public interface ListSelectionListenerAccessor
  extends Accessor
{
  /**
   * Mirrors ListSelectionListener.valueChanged but adds RemoteException. This interface does not
   * extend ListSelectionListener itself.
   */
  public void valueChanged(ListSelectionEvent e)
    throws RemoteException;
}
