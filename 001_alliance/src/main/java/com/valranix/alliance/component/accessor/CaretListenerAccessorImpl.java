/*
 * Passes each caret movement of the accessed text component on to this accessor's listeners. The
 * CaretEvent is forwarded under the name "caretUpdate".
 */
package com.valranix.alliance.component.accessor;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements CaretListener as well, so setObject registers it on the text component directly.
 */
public class CaretListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements CaretListenerAccessor, CaretListener
{
  /**
   * Constant serialVersionUID, so older serialized copies still deserialize after compatible
   * changes.
   */
  static final long serialVersionUID = -5558085578163048325L;
  public CaretListenerAccessorImpl()
    throws RemoteException
  {
  }
  public CaretListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Any exception this constructor declares can only come from AccessorImpl's constructor.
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
  public void caretUpdate(CaretEvent e)
  {
    // The method name given must be that of the CaretListener method, because it is the only tag
    // that goes with the event.
    fireListenerMethod("caretUpdate", e);
  }
}
