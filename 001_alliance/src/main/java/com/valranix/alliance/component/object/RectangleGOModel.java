/*
 * Keeps the rectangle of a closed-path graphic object model, announces each replacement as a
 * "rectangle" property change, and saves its field through default Java serialization.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RectangleGOModel
  extends ClosedPathGOModel
{
  static final long serialVersionUID=-1772418957346014208L;
  /**
   * Starts as a zero-size rectangle at the origin, like the ellipse model.
   */
  protected GF2DRectangle rectangle = new GF2DRectangle(0.0F,0.0F,0.0F,0.0F);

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

  public void setRectangle(GF2DRectangle rectangle)
  {
    // The event is raised while the field still holds the old rectangle; the new one is stored
    // only afterwards.
    firePropertyChange("rectangle", this.rectangle, rectangle);
    this.rectangle=rectangle;
  }

  public GF2DRectangle getRectangle()
  {
    return(rectangle);
  }
}
