/*
 * A managed object that records who signed it, when, and whether the signature still holds.
 * Setting the signer marks it valid and stamps the time, while accessorFired marks it invalid on
 * any accessor event except ones from itself or ones that add it as a child. Every change is
 * announced through firePropertyChange.
 */
package com.valranix.alliance.component.object;

import com.valranix.alliance.component.accessor.event.AccessorEvent;
import com.valranix.alliance.component.accessor.event.AccessorListener;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.EventObject;
import java.util.Iterator;

public class DigitalSignatureModel
  extends ManagedObjectImpl
  implements AccessorListener,Cloneable
{
  static final long serialVersionUID=-4086360848666217544L;
  /**
   * Stays null until setSigner is called; once non-null, the signer cannot be replaced, but a null
   * signer leaves the slot open for a later call.
   */
  Object signer=null;
  /**
   * Milliseconds from System.currentTimeMillis at the last switch to valid, and 0 until the first
   * switch.
   */
  long timeStamp=0;
  boolean isValid=false;

  public DigitalSignatureModel()
    throws RemoteException
  {
    super();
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

  public void setSigner(Object signer)
  {
    if(this.signer!=null)
      throw new UnsupportedOperationException("Cannot modify signer");

    this.signer=signer;
    firePropertyChange("signer",null,signer);
    setValid(true);
  }

  public Object getSigner()
  {
    return(signer);
  }

  public void setTimeStamp(long timeStamp)
  {
    // Always throws, because the time stamp changes only inside setValid(true).
    throw new UnsupportedOperationException("Use setValid() to modify timestamp.");
  }

  public long getTimeStamp()
  {
    return(timeStamp);
  }

  public void setValid(boolean isValid)
  {
    boolean oldIsValid=this.isValid;

    // A repeated call with the same value fires nothing and keeps the old time stamp. Turning
    // invalid also leaves the stamp as it was.
    if(oldIsValid==isValid)return;

    this.isValid=isValid;

    if(isValid)
    {
      long oldTimeStamp=timeStamp;
      timeStamp=System.currentTimeMillis();
      firePropertyChange("timeStamp",new Long(oldTimeStamp),new Long(timeStamp));
    }

    firePropertyChange("valid",oldIsValid,isValid);
  }

  public boolean isValid()
  {
    return(isValid);
  }

  public void accessorFired(AccessorEvent e)
  {
    // Any change invalidates the signature, except events coming from this
    // object itself or the addition of this object as a child.

    boolean ignoreEvent=false;

    Object evt=e.getEvent();

    if(evt instanceof EventObject)
    {
      EventObject evtObj=e.getEvent();
      ignoreEvent=this.equals(evtObj.getSource());
    }

    // For childrenAdded, the event is ignored only while every added child refers to this object's
    // OID. The loop stops at the first other child, and a RemoteException counts as a change. An
    // event with no children leaves ignoreEvent false, so it invalidates.
    if(!ignoreEvent)
      if(evt instanceof java.beans.beancontext.BeanContextMembershipEvent && "childrenAdded".equals(e.getMethodName()))
      {
        java.beans.beancontext.BeanContextMembershipEvent bce=(java.beans.beancontext.BeanContextMembershipEvent)evt;

        OID thisOID=getOID();
        Iterator i=bce.iterator();
        while(i.hasNext())
        {
          ObjectReference objRef=(ObjectReference)i.next();

          try
          {
            OID objOID=objRef.getObjectOID();
            ignoreEvent=objOID.equals(thisOID);

            if(!ignoreEvent)
              break;
          }
          catch(RemoteException ex)
          {
            ignoreEvent=false;
            break;
          }
        }
      }

    if(!ignoreEvent)
      setValid(false);
  }
}
