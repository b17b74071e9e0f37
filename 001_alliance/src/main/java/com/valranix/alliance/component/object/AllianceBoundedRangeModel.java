/*
 * A Swing bounded range model that can be serialized and cloned. Its clone gives the copy its own
 * empty listener list, so listeners registered on the original are neither carried over nor
 * shared.
 */
package com.valranix.alliance.component.object;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.EventListenerList;

public class AllianceBoundedRangeModel extends DefaultBoundedRangeModel
  implements Cloneable
{
  static final long serialVersionUID=4461725810674476895L;
  public AllianceBoundedRangeModel()
  {
    super();
  }

  public AllianceBoundedRangeModel(int value, int extent, int min, int max)
  {
    super(value, extent, min, max);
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
    // Object.clone copies fields shallowly, so the list is swapped for an empty one during the
    // copy. The original list is restored in finally, even when cloning fails.
    EventListenerList saveListenerList=listenerList;
    listenerList=new EventListenerList();

    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new CloneNotSupportedException(ex.getMessage());
    }
    finally
    {
      listenerList=saveListenerList;
    }
  }
}
