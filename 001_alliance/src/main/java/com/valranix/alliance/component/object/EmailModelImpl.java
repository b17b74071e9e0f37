/*
 * Holds eight text fields of a mail message, each a bound property whose setter notifies
 * PropertyChangeListeners with the old and new values before storing the new one. The listener
 * support is created on first use by any of the listener methods. clone gives a deep copy with no
 * listeners by serializing the model through a MarshalledObject.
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
 * The model of a mail message dropped on a page from a mail program's summary line: the summary
 * fields as text, and the local user as receiver.
 */
public class EmailModelImpl implements Serializable, Cloneable
{
  static final long serialVersionUID=-3180572410873226351L;

  /**
   * Not transient, so Serializable listeners are written along with the model; clone sets it to
   * null first to avoid that.
   */
  protected PropertyChangeSupport pcs = null;

  /**
   * All eight are plain strings and stay null until set; no field is parsed, so a date or size is
   * kept exactly as supplied.
   */
  protected String sender, receiver, subject, date, status, priority, attachment, size;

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

  public void setSender(String sender)
  {
    // PropertyChangeSupport only skips equal non-null values, so setting null over a null sender
    // still sends an event, whereas "x" over "x" does not.
    firePropertyChange("sender", this.sender, sender);
    this.sender=sender;
  }

  public String getSender()
  {
    return(sender);
  }

  public void setReceiver(String receiver)
  {
    firePropertyChange("receiver", this.receiver, receiver);
    this.receiver=receiver;
  }

  public String getReceiver()
  {
    return(receiver);
  }

  public void setSubject(String subject)
  {
    firePropertyChange("subject", this.subject, subject);
    this.subject=subject;
  }

  public String getSubject()
  {
    return(subject);
  }

  public void setDate(String date)
  {
    firePropertyChange("date", this.date, date);
    this.date=date;
  }

  public String getDate()
  {
    return(date);
  }

  public void setStatus(String status)
  {
    firePropertyChange("status", this.status, status);
    this.status=status;
  }

  public String getStatus()
  {
    return(status);
  }

  public void setPriority(String priority)
  {
    firePropertyChange("priority", this.priority, priority);
    this.priority=priority;
  }

  public String getPriority()
  {
    return(priority);
  }

  public void setAttachment(String attachment)
  {
    firePropertyChange("attachment", this.attachment, attachment);
    this.attachment=attachment;
  }

  public String getAttachment()
  {
    return(attachment);
  }

  public void setSize(String size)
  {
    // Size is compared as a string like the rest, so "10" replacing "10" is suppressed, but "10
    // KB" replacing "10" fires.
    firePropertyChange("size", this.size, size);
    this.size=size;
  }

  public String getSize()
  {
    return(size);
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

  /**
   * Deep copy made by serializing this model, without its listeners.
   */
  public Object clone() throws CloneNotSupportedException
  {
    PropertyChangeSupport savepcs = pcs;
    // With pcs null, the serialized copy holds no listeners, and the copy creates its own support
    // on first use.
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
