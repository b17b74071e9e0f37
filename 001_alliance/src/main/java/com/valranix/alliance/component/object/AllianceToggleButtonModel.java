package com.valranix.alliance.component.object;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

/**
 * Swing button model of the toggle button, radio button and check box tools, with the button text as a bound property. The clone
 * starts with no listeners of its own.
 */
public class AllianceToggleButtonModel extends JToggleButton.ToggleButtonModel
  implements Cloneable
{
  static final long serialVersionUID=2804736912617290542L;

  protected PropertyChangeSupport pcs = null;

  protected String text = null;

  public AllianceToggleButtonModel()
  {
    super();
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

  public void setText(String text)
  {
    firePropertyChange("text", this.text, text);
    this.text=text;
  }

  public String getText()
  {
    return(text);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (pcs == null) pcs = new PropertyChangeSupport(this);
    pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (pcs == null) pcs = new PropertyChangeSupport(this);
    pcs.removePropertyChangeListener(listener);
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if (pcs == null) pcs = new PropertyChangeSupport(this);
    pcs.firePropertyChange(propertyName, oldValue, newValue);
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // Detach both listener lists before the shallow copy; the finally block puts them back.
    EventListenerList saveListenerList=listenerList;
    PropertyChangeSupport savepcs=pcs;
    listenerList=new EventListenerList();
    pcs=null;
    try
    {
      AllianceToggleButtonModel copy=(AllianceToggleButtonModel)super.clone();
      copy.changeEvent=null;
      return copy;
    }
    finally
    {
      listenerList=saveListenerList;
      pcs=savepcs;
    }
  }
}
