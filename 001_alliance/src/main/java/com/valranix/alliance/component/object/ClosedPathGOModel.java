package com.valranix.alliance.component.object;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Model of a closed path graphic object: a path with a fill colour (null leaves it unfilled).
 */
public abstract class ClosedPathGOModel
  extends AbstractPathGOModel
{
  static final long serialVersionUID=3358049180377409742L;

  protected Color fillColor = null;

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

  public void setFillColor(Color fillColor)
  {
    firePropertyChange("fillColor", this.fillColor, fillColor);
    this.fillColor=fillColor;
  }

  public Color getFillColor()
  {
    return(fillColor);
  }
}
