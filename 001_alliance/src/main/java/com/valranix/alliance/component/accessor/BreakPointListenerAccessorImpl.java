/*
 * Relays breakpoint events to a wrapped object: each of the three handlers passes its own method
 * name as a string, along with the unchanged BreakPointEvent, to the inherited fireListenerMethod.
 * The class declares no fields of its own apart from the serialization version, so default
 * serialization has nothing extra to write.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

public class BreakPointListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements BreakPointListenerAccessor
{
  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = -8740608506176355753L;
  public BreakPointListenerAccessorImpl()
    throws RemoteException
  {
  }
  public BreakPointListenerAccessorImpl(Object anObject)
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
  public void breakPointsEnabled(BreakPointEvent bpe)
  {
    fireListenerMethod("breakPointsEnabled", bpe);
  }
  public void breakPointsDisabled(BreakPointEvent bpe)
  {
    fireListenerMethod("breakPointsDisabled", bpe);
  }
  public void breakPointsRemoved(BreakPointEvent bpe)
  {
    fireListenerMethod("breakPointsRemoved", bpe);
  }
}
