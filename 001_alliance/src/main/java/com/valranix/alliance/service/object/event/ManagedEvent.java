package com.valranix.alliance.service.object.event;

import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.EventObject;

/**
 * A management event that is fired as a result of a change in the internal or
 * visible state of the event source.
 *
 */
public class ManagedEvent extends EventObject {
  static final long serialVersionUID = 5622028890059190375L;

  // The OID representing the source of the event.  The superclass's source
  //   object is not serializable, so this field is used to cache the source
  //   only when *this* class is serialized. 
  protected OID sourceOID;

  /**
   * Creates a new instance of ManagedEvent.
   */
  public ManagedEvent() {
    // EventObject rejects a null source, so a placeholder is passed. sourceOID stays null, so
    // getSource() returns null for events built this way.
    super(new Integer(0));
  }

  public ManagedEvent(OID sourceOID) {
    super(sourceOID);
    this.sourceOID = sourceOID;
  }

  public ManagedEvent(Managed source) {
    super(source);

    try {
      // If getOID() fails remotely, sourceOID stays null and the source cannot be recovered after
      // serialization.
      this.sourceOID = (source == null ? null : source.getOID());
    } catch (RemoteException e) {
      /* Ignore.  Can't really do anything with it here anyway. */
    }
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

  /**
   * Returns the inherited source field when it holds a managed object; otherwise resolves the
   * source through the OID. Returns null when there is no OID or the lookup fails.
   */
  @Override
  public Object getSource() {
    Object result = null;

    if (source instanceof Managed) {
      return source;
    }

    if (sourceOID != null) {
      try {
        result = sourceOID.getObject();
      } catch (RemoteException e) {
        /* Ignore.  Can't really do anything with it here anyway. */
      }
    }

    return result;
  }

  /**
   * Retrieves the OID of the source of the event.
   *
   * @return The OID of the source of the event.
   */
  public OID getSourceOID() {
    return (sourceOID);
  }
}
