/*
 * Forwards list data events to a wrapped object: intervalAdded, intervalRemoved and
 * contentsChanged each pass their own method name and the ListDataEvent, unchanged, to the
 * inherited fireListenerMethod. Unlike the document and item accessors, this class makes no copy
 * of the event.
 */
package com.valranix.alliance.component.accessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListDataListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ListDataListenerAccessor, ListDataListener
{
  static final long serialVersionUID = 7689311026822119423L;
  public ListDataListenerAccessorImpl()
    throws RemoteException
  {
  }
  /**
   * The given object goes straight to the AccessorImpl constructor, and this class adds nothing to
   * its setup.
   */
  public ListDataListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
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
  public void intervalAdded(ListDataEvent e)
  {
    fireListenerMethod("intervalAdded", e);
  }
  public void intervalRemoved(ListDataEvent e)
  {
    fireListenerMethod("intervalRemoved", e);
  }
  public void contentsChanged(ListDataEvent e)
  {
    fireListenerMethod("contentsChanged", e);
  }
}
