/*
 * Holds the stroke settings of a path figure: its colour, dash pattern, width and the decorations
 * at its two ends. Each setting is changed through a setter that notifies PropertyChangeListeners
 * before it stores the new value. The listener support is created on first use, and clone makes a
 * detached deep copy by serializing the model with its listeners removed.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.go.lineend.GFLineEnd;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;

/**
 * Model of a path graphic object: the line properties that the path adapters map to their GO
 * (lineColor, lineDash, lineWidth and the two line ends), with bound-property support.
 */
public abstract class AbstractPathGOModel implements Serializable, Cloneable
{
  /**
   * Fixed so that streams written by other builds of this class can still be read, as long as the
   * fields stay compatible.
   */
  static final long serialVersionUID=-2618563493370145372L;

  /**
   * Created lazily by the three listener methods; a fresh clone starts with it set to null.
   */
  protected PropertyChangeSupport pcs = null;

  protected Color lineColor = Color.black;
  /**
   * Null draws a solid line.
   */
  protected float[] lineDash = null;
  protected float lineWidth = 1.0F;
  protected GFLineEnd startPointLineEnd = null;
  protected GFLineEnd endPointLineEnd = null;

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

  public void setLineColor(Color lineColor)
  {
    // The event fires before the field changes, so a listener that calls getLineColor during the
    // event still reads the old colour; an equal non-null colour fires nothing.
    firePropertyChange("lineColor", this.lineColor, lineColor);
    this.lineColor=lineColor;
  }

  public Color getLineColor()
  {
    return(lineColor);
  }

  public void setLineDash(float[] lineDash)
  {
    // Arrays compare by identity here, so passing a new array with the same dashes still fires an
    // event.
    firePropertyChange("lineDash", this.lineDash, lineDash);
    this.lineDash=lineDash;
  }

  public float[] getLineDash()
  {
    return(lineDash);
  }

  public void setLineWidth(float lineWidth)
  {
    // Boxing lets PropertyChangeSupport compare the widths, so setting 1.0 over 1.0 fires nothing.
    firePropertyChange("lineWidth", new Float(this.lineWidth), new Float(lineWidth));
    this.lineWidth=lineWidth;
  }

  public float getLineWidth()
  {
    return(lineWidth);
  }

  public void setStartPointLineEnd(GFLineEnd startPointLineEnd)
  {
    firePropertyChange("startPointLineEnd", this.startPointLineEnd, startPointLineEnd);
    this.startPointLineEnd=startPointLineEnd;
  }

  public GFLineEnd getStartPointLineEnd()
  {
    return(startPointLineEnd);
  }

  public void setEndPointLineEnd(GFLineEnd endPointLineEnd)
  {
    firePropertyChange("endPointLineEnd", this.endPointLineEnd, endPointLineEnd);
    this.endPointLineEnd=endPointLineEnd;
  }

  public GFLineEnd getEndPointLineEnd()
  {
    return(endPointLineEnd);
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
    pcs = null;
    try
    {
      // MarshalledObject serializes this model to bytes and get reads a new copy back, so nested
      // objects such as the dash array are copied too; because pcs is null, no listener goes
      // along.
      return new MarshalledObject(this).get();
    }
    catch (Exception ex)
    {
      throw new CloneNotSupportedException(ex.getMessage());
    }
    finally
    {
      // Restored even when serialization fails, so the original keeps its listeners.
      pcs = savepcs;
    }
  }
}
