package com.valranix.alliance.service.object.event;

import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.object.OID;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

/**
 * A change in the internal or visible state of a Managed object.
 *
 */
public class ManagedPropertyChangeEvent extends PropertyChangeEvent {
  static final long serialVersionUID = -4501831800298815490L;

  // The OID representing the source of the event.  The superclass's source
  //   object is not serializable, so this field is used to cache the source
  //   only when *this* class is serialized. 
  protected OID sourceOID;

  public ManagedPropertyChangeEvent(Managed source, String propertyName,
    Object oldValue, Object newValue)
  {
    // The inherited source field is transient, so only sourceOID carries the source across
    // serialization.
    super(source, propertyName, oldValue, newValue);

    try {
      // A remote failure here leaves sourceOID null, so a deserialized copy has no way back to its
      // source.
      this.sourceOID = (source == null ? null : source.getOID());
    } catch (RemoteException e) {
      /* Ignore.  Can't really do anything with it here anyway. */
    }
  }

  public ManagedPropertyChangeEvent(OID sourceOID, String propertyName,
    Object oldValue, Object newValue)
  {
    super(sourceOID, propertyName, oldValue, newValue);
    this.sourceOID = sourceOID;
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

  @Override
  public Object getSource() {
    // After deserialization the transient source is null. It is looked up once from the OID and
    // cached in the inherited field. A failed lookup leaves it null and is retried on the next
    // call.
    if (source == null && sourceOID != null) {
      try {
        source = sourceOID.getObject();
      } catch (RemoteException e) {
        /* Ignore.  Can't really do anything with it here anyway. */
      }
    }

    return source;
  }

  public OID getSourceOID() {
    return (sourceOID);
  }
}
