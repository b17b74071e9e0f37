/*
 * A graphic object model whose shape is an ellipse, starting as a zero-size ellipse at the origin.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.base.geometry.GF2DEllipse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EllipseGOModel
  extends ClosedPathGOModel
{
  static final long serialVersionUID=-6789920605472474537L;
  protected GF2DEllipse ellipse = new GF2DEllipse(0.0F,0.0F,0.0F,0.0F);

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
  public void setEllipse(GF2DEllipse ellipse)
  {
    // The event fires before the assignment, so listeners that read the field during it still see
    // the old ellipse.
    firePropertyChange("ellipse", this.ellipse, ellipse);
    this.ellipse=ellipse;
  }

  public GF2DEllipse getEllipse()
  {
    return(ellipse);
  }
}
