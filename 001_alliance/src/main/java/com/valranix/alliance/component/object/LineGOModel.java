/*
 * A graphic object model for a straight line stored as two points. setLine splits a vector into
 * the points, and getLine builds a new vector from them on each call.
 */
package com.valranix.alliance.component.object;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LineGOModel
  extends AbstractPathGOModel
{
  static final long serialVersionUID=5619114914840640160L;

  protected GF2DPoint startPoint = new GF2DPoint(0.0F,0.0F);
  protected GF2DPoint endPoint = new GF2DPoint(0.0F,0.0F);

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
  public void setLine(GF2DVector line)
  {
    // One setLine call fires three events in order (line, startPoint, endPoint), each sent before
    // its field changes.
    firePropertyChange("line", getLine(), line);
    setStartPoint(line.p1);
    setEndPoint(line.p2);
  }

  public GF2DVector getLine()
  {
    // A new vector is built on every call, so the old value in the line event comes from the
    // points as they were before the update.
    return(new GF2DVector(startPoint, endPoint));
  }

  public void setStartPoint(GF2DPoint startPoint)
  {
    firePropertyChange("startPoint", this.startPoint, startPoint);
    this.startPoint=startPoint;
  }

  public GF2DPoint getStartPoint()
  {
    return(startPoint);
  }

  public void setEndPoint(GF2DPoint endPoint)
  {
    firePropertyChange("endPoint", this.endPoint, endPoint);
    this.endPoint=endPoint;
  }

  public GF2DPoint getEndPoint()
  {
    return(endPoint);
  }
}
