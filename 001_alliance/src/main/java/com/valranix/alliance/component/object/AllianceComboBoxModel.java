/*
 * A Swing combo box model that can be serialized and cloned. clone makes a deep copy by writing
 * the model into a MarshalledObject and reading it back, so every item must be serializable.
 */
package com.valranix.alliance.component.object;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.EventListenerList;

public class AllianceComboBoxModel extends DefaultComboBoxModel
  implements Cloneable
{
    static final long serialVersionUID=-7101919249222028564L;
    public AllianceComboBoxModel()
    {
        super();
    }

    public AllianceComboBoxModel(Object[] items)
    {
        super(items);
    }

    public AllianceComboBoxModel(Vector v)
    {
        super(v);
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

    public Object clone()
      throws CloneNotSupportedException
    {
      // Listeners are swapped out before serializing, so they are not written and the copy starts
      // with an empty list. The original list comes back in finally, and any failure, such as an
      // unserializable item, becomes a CloneNotSupportedException with the cause's message.
      EventListenerList savelistenerList=listenerList;
      listenerList=new EventListenerList();

      try
        {
          MarshalledObject mo=new MarshalledObject(this);
          Object aClone=mo.get();
          return(aClone);
        }
      catch(Exception ex)
        {
          throw new CloneNotSupportedException(ex.getMessage());
        }
      finally
        {
          listenerList=savelistenerList;
        }
    }
}
