/*
 * Forwards list selection changes of the accessed object to this accessor's listeners. Each
 * ListSelectionEvent is passed, unchanged, to fireListenerMethod under the name "valueChanged".
 */
package com.valranix.alliance.component.accessor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements ListSelectionListener as well, so setObject registers it on the list directly.
 */
public class ListSelectionListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ListSelectionListenerAccessor, ListSelectionListener
{
  /**
   * The value is explicit so that serialized instances remain compatible while it is kept.
   */
  static final long serialVersionUID = -3701240320683534643L;
  public ListSelectionListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ListSelectionListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Delegates entirely to AccessorImpl. The no-argument constructor above calls AccessorImpl's
    // default constructor instead.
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
  public void valueChanged(ListSelectionEvent e)
  {
    // Forwards every event, including ones whose getValueIsAdjusting() is true, since nothing is
    // filtered here.
    fireListenerMethod("valueChanged", e);
  }
}
