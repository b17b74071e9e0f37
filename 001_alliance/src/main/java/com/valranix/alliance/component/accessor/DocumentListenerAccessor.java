package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.DocumentEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the DocumentListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see javax.swing.text
 * @see java.rmi
 */
public interface DocumentListenerAccessor
  extends Accessor
{
  /**
   * Mirrors the three DocumentListener callbacks, each adding RemoteException. This interface does
   * not extend DocumentListener itself.
   */
  public void insertUpdate(DocumentEvent e)
    throws RemoteException;
  public void removeUpdate(DocumentEvent e)
    throws RemoteException;
  public void changedUpdate(DocumentEvent e)
    throws RemoteException;
}
