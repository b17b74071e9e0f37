/*
 * Forwards undoable edits reported by the accessed object to this accessor's listeners. Each
 * UndoableEditEvent is passed on under the name "undoableEditHappened".
 */
package com.valranix.alliance.component.accessor;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements UndoableEditListener as well, so setObject registers it on the document directly.
 */
public class UndoableEditListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements UndoableEditListenerAccessor, UndoableEditListener
{
  /**
   * Constant so that serialized copies keep matching the class while it evolves compatibly.
   */
  static final long serialVersionUID = 1158686030173972932L;
  public UndoableEditListenerAccessorImpl()
    throws RemoteException
  {
  }
  public UndoableEditListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Passes the object to AccessorImpl. Both declared exceptions can only originate there.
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
  public void undoableEditHappened(UndoableEditEvent e)
  {
    // The event, and the UndoableEdit it carries, are handed on as the same objects, so listeners
    // work on the real edit.
    fireListenerMethod("undoableEditHappened", e);
  }
}
