/*
 * Adds to the rectangle model the size of the corner ellipse, which is null until set, and reports
 * each change as a "cornerEllipse" property change; this field goes through default serialization.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.base.geometry.GF2DDimension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A rectangle model with the size of the ellipse that rounds its corners.
 */
public class RoundedRectangleGOModel
  extends RectangleGOModel
{
  static final long serialVersionUID=6095431127826675581L;

  protected GF2DDimension cornerEllipse = null;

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

  public void setCornerEllipse(GF2DDimension cornerEllipse)
  {
    // The old value is kept so the event can still report it after the field has taken the new
    // one.
    GF2DDimension oldCornerEllipse=this.cornerEllipse;
    this.cornerEllipse=cornerEllipse;
    firePropertyChange("cornerEllipse", oldCornerEllipse, cornerEllipse);
  }

  public GF2DDimension getCornerEllipse()
  {
    return(cornerEllipse);
  }
}
