package com.valranix.alliance.component.object;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The source object of a typed annotation: its text names the annotation type. A
 * TypedAnnotationModel listens to the text, and this model listens to the annotation's
 * "typeName", so both hold the same name.
 */
public class AnnotationTypeModel extends DefaultLabelModel
  implements PropertyChangeListener
{
  static final long serialVersionUID=5207937346180950373L;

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

  public void propertyChange(PropertyChangeEvent pce)
  {
    // An equal name fires no event, so the two models do not echo each other.
    if ("typeName".equals(pce.getPropertyName()) && pce.getNewValue() instanceof String)
    {
      setText((String)pce.getNewValue());
    }
  }
}
