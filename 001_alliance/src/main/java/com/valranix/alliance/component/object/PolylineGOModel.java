/*
 * A graphic object model for a polyline kept as a polygon, with a closed flag and a fill color.
 * The constructor seeds a one-point polygon at the origin, so the polygon field is set from the
 * start.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PolylineGOModel
  extends AbstractPathGOModel
{
  static final long serialVersionUID=-8186645228261019565L;
  protected boolean closed = false;
  protected Color fillColor = null;
  protected GF2DPolygon polygon;

  public PolylineGOModel()
  {
    GF2DPoint[] points={new GF2DPoint(0.0F, 0.0F)};
    polygon=new GF2DPolygon(points);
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

  public void setClosed(boolean closed)
  {
    // Events here fire before the field changes, so listeners that read it see the old value.
    firePropertyChange("closed", this.closed, closed);
    this.closed=closed;
  }

  public boolean isClosed()
  {
    return(closed);
  }

  public void setFillColor(Color fillColor)
  {
    firePropertyChange("fillColor", this.fillColor, fillColor);
    this.fillColor=fillColor;
  }

  public Color getFillColor()
  {
    return(fillColor);
  }

  public void setPolygon(GF2DPolygon polygon)
  {
    // Locks the incoming polygon rather than the one being replaced, so a null argument throws
    // NullPointerException.
    synchronized(polygon)
    {
      GF2DPolygon oldPolygon=this.polygon;
      this.polygon=polygon;
      firePropertyChange("polygon", oldPolygon, polygon);
    }
  }

  public GF2DPolygon getPolygon()
  {
    synchronized(polygon)
    {
      return(polygon);
    }
  }
}
