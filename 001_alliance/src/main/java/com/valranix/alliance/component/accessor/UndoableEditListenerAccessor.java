package com.valranix.alliance.component.accessor;

import java.rmi.RemoteException;

import javax.swing.event.UndoableEditEvent;

/**
 * This class implements a Accessor interface that will allow Proxy
 * style access to the UndoableEditListener interface.
 *
 * @see com.valranix.alliance
 * @see javax.swing.event
 * @see java.rmi
 */
public interface UndoableEditListenerAccessor
  extends Accessor
{
  /**
   * Mirrors UndoableEditListener.undoableEditHappened but adds RemoteException. This interface
   * does not extend UndoableEditListener itself.
   */
  public void undoableEditHappened(UndoableEditEvent e)
    throws RemoteException;
}
