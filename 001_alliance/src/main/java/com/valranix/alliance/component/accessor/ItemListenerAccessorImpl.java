/*
 * Forwards AWT item events to a wrapped object through the inherited fireListenerMethod,
 * rebuilding each event before passing it on under the handler's own name.
 */
package com.valranix.alliance.component.accessor;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class ItemListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ItemListenerAccessor, ItemListener
{
  static final long serialVersionUID = 8976578374531211761L;
  public ItemListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ItemListenerAccessorImpl(Object anObject)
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
  public void itemStateChanged(ItemEvent evt)
  {
    // The copy keeps the source, event id and state change but sets the item to null, so receivers
    // get null from getItem. The source must be an ItemSelectable or the cast throws
    // ClassCastException.
    ItemEvent newevt = new ItemEvent((ItemSelectable)evt.getSource(),
                                     evt.getID(),
                                     null,
                                     evt.getStateChange());
    fireListenerMethod("itemStateChanged", newevt);
  }
}
