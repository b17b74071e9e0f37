package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.ListDataEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the ListDataListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see java.rmi
 */
public interface ListDataListenerAccessor
  extends Accessor
{
  /**
   * Mirrors ListDataListener with RemoteException added. This interface does not extend
   * ListDataListener itself.
   */
  public void intervalAdded(ListDataEvent e)
    throws RemoteException;
  public void intervalRemoved(ListDataEvent e)
    throws RemoteException;
  public void contentsChanged(ListDataEvent e)
    throws RemoteException;
}
