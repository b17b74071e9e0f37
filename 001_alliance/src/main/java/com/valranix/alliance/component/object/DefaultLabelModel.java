/*
 * Keeps a label's text and notifies PropertyChangeListeners before each change, creating the
 * listener support only when it is first needed; clone returns a deep copy made by serialization
 * that carries no listener.
 */
package com.valranix.alliance.component.object;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;

/**
 * The model of a label: its text, as a bound property.
 */
public class DefaultLabelModel implements Serializable, Cloneable
{
  static final long serialVersionUID=-4034761339587926734L;

  protected PropertyChangeSupport pcs = null;

  protected String text = null;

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
    // Firing first means listeners still read the old text through getText; setting "a" over "a"
    // fires nothing, while null over null does fire.
    firePropertyChange("text", this.text, text);
    this.text=text;
  }

  public String getText()
  {
    return(text);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    // Adding or removing a listener creates the support if it is missing, so pcs is never null
    // after either call.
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

  /**
   * Deep copy made by serializing this model, without its listeners.
   */
  public Object clone() throws CloneNotSupportedException
  {
    PropertyChangeSupport savepcs = pcs;
    // Clearing pcs keeps the listeners out of the serialized copy, and the finally block restores
    // them on success and on failure alike.
    pcs = null;
    try
    {
      return new MarshalledObject(this).get();
    }
    catch (Exception ex)
    {
      throw new CloneNotSupportedException(ex.getMessage());
    }
    finally
    {
      pcs = savepcs;
    }
  }
}
