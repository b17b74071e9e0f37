/*
 * Turns AWT action events from the accessed component into notifications of this accessor. Each
 * event is passed on unchanged, tagged with the name of the listener method that received it.
 */
package com.valranix.alliance.component.accessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * Implements ActionListener as well, so setObject registers it on the component directly.
 */
public class ActionListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements ActionListenerAccessor, ActionListener
{
  /**
   * An explicit serialVersionUID keeps serialized instances readable as long as this value stays
   * the same. Changing it makes older streams fail to deserialize.
   */
  static final long serialVersionUID = -9076519094784729519L;
  public ActionListenerAccessorImpl()
    throws RemoteException
  {
  }
  public ActionListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    // Hands the accessed object to AccessorImpl. The declared UnsupportedOperationException can
    // only come from that superclass constructor.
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
  public void actionPerformed(ActionEvent actionEvt)
  {
    // The string matches the ActionListener method it arrives in, so the name and the event stay
    // in step.
    fireListenerMethod("actionPerformed", actionEvt);
  }
}
