/*
 * Base implementation of Managed that keeps no properties itself: workspace, accessor and property
 * calls first pass through checkOID, which throws ObjectNotFoundException when no OID is set, and
 * then delegate to that OID. In most of them a RemoteException from the OID is logged through
 * MessageHandler and replaced by a default result (null, false or an empty map), while
 * ObjectNotFoundException and ObjectNotStorableException reach the caller. Most overloads without
 * a context pass OID.DEFAULT_CONTEXT. Property change listeners live in a lazily created
 * PropertyChangeSupport whose events use proxyFor as their source, and clone() resets this state
 * and stores the clone through the workspace's ObjectManager.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.PropertyChangeListenerAccessor;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.object.event.ObjectNotStorableException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

public class ManagedImpl implements Managed, Serializable {

  /**
   * Fixed id so the serialized form keeps the same version across compilations.
   */
  static final long serialVersionUID = 6583973198095809025L;

  /**
   * Stays null until the first addPropertyChangeListener call or until the package-private
   * constructor shares one; while it is null, every fire and remove method does nothing.
   */
  protected PropertyChangeSupport propertyChangeSupport = null;

  /**
   * Every delegating call goes through this handle; it is null for a new object, after clear(),
   * and in a fresh clone, and in those cases checkOID throws.
   */
  private OID oid = null;

  /*
   * support for inheritance with proxies . . .
   */
  private Managed proxyFor = this;

  /**
   * Leaves the OID null, so property calls throw ObjectNotFoundException until setOID is called.
   */
  public ManagedImpl () {
  }

  public ManagedImpl (ManagedImpl sourceObject) {
  }

  /**
   * Resolves the OID to its object and casts it to ManagedImpl, so a source of another type fails
   * with ClassCastException before the copy constructor runs.
   */
  public ManagedImpl (OID sourceObjectOID) throws RemoteException {
    this ((ManagedImpl) sourceObjectOID.getObject());
  }

  /*
   * Use an existing OID and share the given propertyChangeSupport.
   */
  ManagedImpl (OID oid, PropertyChangeSupport propertyChangeSupport) {
    // Because the PropertyChangeSupport instance is shared, listeners added through either object
    // receive events fired by both, and its event source stays whatever it was created with.
    this.oid = oid;
    this.propertyChangeSupport = propertyChangeSupport;
  }

  /**
   * Uses default field serialization and adds no custom state.
   */
  private void readObject (ObjectInputStream in) throws IOException,
    ClassNotFoundException
  { in.defaultReadObject (); }

  private void writeObject (ObjectOutputStream out) throws IOException { out.defaultWriteObject (); }

  /**
   * The object used as the event source; it is this object unless a subclass or proxy sets
   * another.
   */
  public Managed getProxyFor () {
    return proxyFor;
  }

  /**
   * The PropertyChangeSupport captures proxyFor once, when it is created, so only a call made
   * before the first listener is added changes its source; later calls affect just the events
   * built in firePropertyChange(String, Object, Object) and whether clone() stores the clone.
   */
  public void setProxyFor (Managed proxyFor) {
    this.proxyFor = proxyFor;
  }

  /**
   * May return null; the generic type is unchecked.
   */
  public <T> OID<T> getOID () {
    return oid;
  }

  /**
   * Passing null detaches this object, so later delegating calls throw ObjectNotFoundException.
   */
  public void setOID (OID oid) {
    this.oid = oid;
  }

  /**
   * This is the single guard that the delegating methods share; the raw stored OID is cast to
   * OID<T> without a check.
   */
  @SuppressWarnings("unchecked")
  protected <T> OID<T> checkOID () throws ObjectNotFoundException {

    OID<T> oid = getOID();
    if (oid == null) {
      throw new ObjectNotFoundException("Missing OID");
    }
    return oid;

  }

  /**
   * Returns null after a RemoteException, which is only logged. clone() uses the result
   * directly.
   */
  public Workspace getWorkspace () throws ObjectNotFoundException {

    Workspace workspace = null;

    // The separate ObjectNotFoundException branch lets a missing OID reach the caller, while any
    // other RemoteException is only logged.
    try {
      workspace = checkOID().getObjectWorkspace();
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
    return workspace;

  }

  /**
   * Has no RemoteException branch, so unlike getWorkspace it never logs a failure and returns null
   * here.
   */
  public ServiceID getWorkspaceID () throws ObjectNotFoundException {

    ServiceID workspaceID = null;

    try {
      workspaceID = checkOID().getObjectWorkspaceID();
    } catch (ObjectNotFoundException ex) {
      throw ex;
    }

    return workspaceID;

  }

  /**
   * Returns null when the remote lookup fails, after logging it.
   */
  public PropertyChangeListenerAccessor getPropertyAccessor () throws
    ObjectNotFoundException {

    PropertyChangeListenerAccessor accessor = null;

    try {
      accessor = checkOID().getObjectPropertyAccessor();
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    return accessor;

  }

  /**
   * ClassNotFoundException is not caught here and passes straight to the caller.
   */
  public Accessor getAccessor (String accessorClassName) throws
    ObjectNotFoundException, ClassNotFoundException {

    Accessor accessor = null;

    try {
      accessor = checkOID().getObjectAccessor(accessorClassName);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    return accessor;

  }

  /**
   * Calls getExistingObjectAccessor rather than getObjectAccessor and gives null on a logged
   * remote failure.
   */
  public Accessor getExistingAccessor (String accessorClassName) throws
    ObjectNotFoundException {

    Accessor accessor = null;

    try {
      accessor = checkOID().getExistingObjectAccessor(accessorClassName);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    return accessor;

  }

  /**
   * Order matters here. The workspace is looked up while the OID is still set, because
   * the lookup needs it. The OID is cleared before removal so nothing points at the removed
   * object. If the object was already removed, clearing is a no-op.
   */
  public void clear () throws RemoteException {

    OID oid = getOID();
    if (oid != null) {
      // If this lookup throws, the exception propagates and the OID is still set, because it is
      // cleared only after the lookup.
      ObjectManager om = oid.getObjectWorkspace().getObjectManager();
      setOID(null); // No objects will be dangling . . .
      // Any other exception from removeObject still propagates, but by then the OID is already
      // null, so this object stays detached.
      try { om.removeObject(oid); } catch (ObjectNotFoundException ex) {}
    }

  }

  /**
   * Does nothing without an OID; a RemoteException is swallowed silently, not logged as the
   * property methods do.
   */
  public void markModified () {

    OID oid = this.getOID();
    if (oid != null) {
      try {
        oid.markObjectModified();
      } catch (RemoteException ex) { ; }
    }

  }

  /**
   * Creates the support on first use with the current proxyFor as source; adding the same listener
   * twice registers it twice, so it is notified twice.
   */
  public void addPropertyChangeListener (PropertyChangeListener pcl) {

    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyChangeSupport(proxyFor);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);

  }

  /**
   * Same lazy creation, but the listener is notified only for events on propName.
   */
  public void addPropertyChangeListener (String propName,
    PropertyChangeListener pcl) {

    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyChangeSupport(proxyFor);
    }
    propertyChangeSupport.addPropertyChangeListener(propName, pcl);

  }

  /**
   * Does nothing when no listener was ever added.
   */
  public void removePropertyChangeListener (PropertyChangeListener pcl) {

    if (propertyChangeSupport != null) {
      propertyChangeSupport.removePropertyChangeListener(pcl);
    }

  }

  public void removePropertyChangeListener (String propertyName,
    PropertyChangeListener pcl) {

    if (propertyChangeSupport != null) {
      propertyChangeSupport.removePropertyChangeListener(propertyName, pcl);
    }

  }

  /**
   * Events fired before any listener is added are dropped, because the support does not exist yet.
   */
  public void firePropertyChange (PropertyChangeEvent pce) {

    if (propertyChangeSupport != null) {
      propertyChangeSupport.firePropertyChange(pce);
    }

  }

  /**
   * Builds a ManagedPropertyChangeEvent with the current proxyFor as source; PropertyChangeSupport
   * skips events whose old and new values are equal and non-null, so ("name", "a", "a") notifies
   * nobody.
   */
  public void firePropertyChange (String propertyName, Object oldValue, Object newValue) {

    if (propertyChangeSupport != null) {
      PropertyChangeEvent pce = new ManagedPropertyChangeEvent(proxyFor, propertyName,
        oldValue, newValue);
      propertyChangeSupport.firePropertyChange(pce);
    }

  }

  /**
   * The null check avoids boxing when nobody listens; for example ("size", 3, 3) boxes two equal
   * Integers, so no event is sent.
   */
  public void firePropertyChange (String propertyName, int oldValue, int newValue) {

    if (propertyChangeSupport != null) {
      firePropertyChange(propertyName, new Integer (oldValue), new
      Integer (newValue));
    }

  }

  /**
   * Boxes to Boolean and delegates, so (x, true, true) sends no event.
   */
  public void firePropertyChange (String propertyName, boolean oldValue, boolean newValue) {

    if (propertyChangeSupport != null) {
      firePropertyChange(propertyName, new Boolean (oldValue), new
      Boolean (newValue));
    }

  }

  /**
   * The clone starts with no OID, no listeners and itself as proxyFor, so it shares no state with
   * the original.
   */
  @Override
  protected Object clone () throws CloneNotSupportedException {

    ManagedImpl aClone = null;
    try {
      aClone = (ManagedImpl) super .clone();
      // Without this line the clone would share the original's PropertyChangeSupport, whose source
      // is the original.
      aClone.propertyChangeSupport = null;
      aClone.oid = null;

      /*
       * If this clone happens to be part of a proxy hierarchy (most likely a
       * sub class), having cloned this object (the base class 'this' object),
       * all of the subclass variables will be mis-cloned, since the clone of
       * those objects will refer to the same base object. The fix for this is
       * simple - have the subclass set the proxyFor appropriately as part of
       * its clone.
       */
      aClone.proxyFor = aClone;

      /*
       * If this object is being cloned, it must be stored in the ObjectManager.
       * Most likely, the OID object sharing this object is not being updated,
       * so proactively store this object.
       */
      if ((oid != null) && (proxyFor == this)) {
        // Reached only when the original has an OID and proxyFor is this object; getWorkspace can
        // return null, and the resulting exception is caught below and rethrown as
        // CloneNotSupportedException.
        ObjectManager om = getWorkspace().getObjectManager();
        // addObject returns the OID under which the clone is stored.
        OID cloneOID = om.addObject(aClone);
        // Passes the original's OID as the source for the clone's properties.
        cloneOID.setAllObjectProperties(oid);
      }
    } catch (CloneNotSupportedException ex) {
      // CloneNotSupportedException passes through unchanged; any other exception, including remote
      // and runtime ones, is replaced by a new CloneNotSupportedException that carries only its
      // message.
      throw ex;
    } catch (Exception ex) {
      throw new CloneNotSupportedException(ex.getMessage());
    }

    return aClone;

  }

  /**
   * Get the property value.
   * 
   * @param key
   *          the property key.
   * @return Object the property value.
   */
  public Object getPropertyByName (String key) throws ObjectNotFoundException {
    // A string-keyed form that reads from the default context.
    return getProperty(key);
  }

  public Object getProperty (Object key) throws ObjectNotFoundException {
    // All single-key overloads in this class route to the context form with OID.DEFAULT_CONTEXT.
    return getProperty(OID.DEFAULT_CONTEXT, key);
  }

  public Object getProperty (Object context, Object key) throws
    ObjectNotFoundException {

    try {
      // Returns null after a logged remote failure, which a caller cannot tell apart from a
      // missing or null-valued property.
      return checkOID().getObjectProperty(context, key);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    return null;

  }

  public Map<?, ?> getProperties () throws ObjectNotFoundException {
    return getProperties(OID.DEFAULT_CONTEXT);
  }

  public Map<?, ?> getProperties (Object context) throws ObjectNotFoundException {

    try {
      return checkOID().getObjectProperties(context);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    // A raw immutable empty map, so callers cannot add to the result after a failure.
    return Collections.EMPTY_MAP;

  }

  public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors ()
    throws ObjectNotFoundException {
    return getAlliancePropertyDescriptors(OID.DEFAULT_CONTEXT);
  }

  public Map<?, AlliancePropertyDescriptor> getAlliancePropertyDescriptors (Object
    context) throws ObjectNotFoundException {

    try {
      return checkOID().getObjectAlliancePropertyDescriptors(context);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }

    // A typed immutable empty map on remote failure.
    return Collections.emptyMap();

  }

  public AlliancePropertyDescriptor getAlliancePropertyDescriptor (Object key)
    throws ObjectNotFoundException {
    return getAlliancePropertyDescriptor(OID.DEFAULT_CONTEXT, key);
  }

  public AlliancePropertyDescriptor getAlliancePropertyDescriptor (Object context,
    Object key)
      throws ObjectNotFoundException {

    try {
      return checkOID().getObjectAlliancePropertyDescriptor(context, key);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    }
    // Null here also covers a logged remote failure.
    return null;
  }

  /**
   * Takes a raw Map, as the other map setters in this class do.
   */
  public void setProperties (Map properties) throws ObjectNotFoundException,
    ObjectNotStorableException {
    setProperties(OID.DEFAULT_CONTEXT, properties);
  }

  public void setProperties (Object context, Map properties) throws
    ObjectNotFoundException,
      ObjectNotStorableException {

    try {
      // Both checked exceptions are passed on; only other RemoteExceptions are logged, so a failed
      // remote store returns normally.
      checkOID().setObjectProperties(context, properties);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (ObjectNotStorableException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  /**
   * Takes the source as an OID, and unlike the map form it does not declare
   * ObjectNotStorableException.
   */
  public void setProperties (OID sourceOID) throws
    ObjectNotFoundException {

    try {
      checkOID().setObjectProperties(sourceOID);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  public void setAlliancePropertyDescriptors (Object context,
    Map<?, AlliancePropertyDescriptor> apdMap)
      throws ObjectNotFoundException {

    try {
      checkOID().setObjectAlliancePropertyDescriptors(context, apdMap);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  /**
   * Calls the OID without any context argument, rather than with OID.DEFAULT_CONTEXT.
   */
  public void setAlliancePropertyDescriptors (Map<?, AlliancePropertyDescriptor>
    apdMap)
      throws ObjectNotFoundException {

    try {
      checkOID().setObjectAlliancePropertyDescriptors(apdMap);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  /**
   * Delegates to the OID with the source OID; a remote failure is only logged.
   */
  public void setAllProperties (OID sourceOID) throws
    ObjectNotFoundException {

    try {
      checkOID().setAllObjectProperties(sourceOID);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  public void setAllProperties (Map properties) throws
    ObjectNotFoundException {
    // Uses the default context like setProperties(Map).
    setAllProperties(OID.DEFAULT_CONTEXT, properties);
  }

  public void setAllProperties (Object context, Map properties) throws
    ObjectNotFoundException {

    try {
      checkOID().setAllObjectProperties(context, properties);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  public void setAllAlliancePropertyDescriptors (Object context, Map apdMap)
    throws ObjectNotFoundException {

    try {
      checkOID().setAllObjectAlliancePropertyDescriptors(context, apdMap);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  /**
   * Like setAlliancePropertyDescriptors(Map), this forwards no context to the OID.
   */
  public void setAllAlliancePropertyDescriptors (Map apdMap) throws
    ObjectNotFoundException {

    try {
      checkOID().setAllObjectAlliancePropertyDescriptors(apdMap);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  /**
   * A string-keyed form of setProperty for the default context.
   */
  public Object setPropertyByName (String key, Object value) throws
    ObjectNotFoundException, ObjectNotStorableException {
    return setProperty(key, value);
  }

  public Object setProperty (Object key, Object value) throws
    ObjectNotFoundException, ObjectNotStorableException {
    return setProperty(OID.DEFAULT_CONTEXT, key, value);
  }

  public Object setPropertyWithType (Object key, String type, Object value)
    throws ObjectNotFoundException, ObjectNotStorableException {
    return setPropertyWithType(OID.DEFAULT_CONTEXT, key, type, value);
  }

  public Object setProperty (Object context, Object key, Object value) throws
    ObjectNotFoundException, ObjectNotStorableException {

    try {
      // Returns whatever the OID's setter returns; on a logged remote failure the method returns
      // null.
      return checkOID().setObjectProperty(context, key, value);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (ObjectNotStorableException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    return null;

  }

  public Object setPropertyWithType (Object context, Object key, String type,
    Object value)
      throws ObjectNotFoundException, ObjectNotStorableException {

    try {
      // Passes the type name through unchanged to the OID.
      return checkOID().setObjectPropertyWithType(context, key, type, value);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (ObjectNotStorableException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    return null;

  }

  public AlliancePropertyDescriptor setAlliancePropertyDescriptor
    (AlliancePropertyDescriptor apd)
      throws ObjectNotFoundException {
    return setAlliancePropertyDescriptor(OID.DEFAULT_CONTEXT, apd);
  }

  public AlliancePropertyDescriptor setAlliancePropertyDescriptor (Object context,
    AlliancePropertyDescriptor apd)
      throws ObjectNotFoundException {
    try {
      // Returns the OID's result, or null after a logged remote failure.
      return checkOID().setObjectAlliancePropertyDescriptor(context, apd);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    return null;

  }

  /**
   * Declares RemoteException where its sibling methods declare ObjectNotFoundException.
   */
  public boolean hasProperties () throws RemoteException {
    return hasProperties(OID.DEFAULT_CONTEXT);
  }

  public boolean hasProperties (Object context) throws RemoteException {

    try {
      return checkOID().hasObjectProperties(context);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    // False after a logged remote failure, which looks the same as having no properties.
    return false;

  }

  public boolean hasProperty (Object key) throws  ObjectNotFoundException {
    return hasProperty(OID.DEFAULT_CONTEXT, key);
  }

  public boolean hasProperty (Object context, Object key)
    throws  ObjectNotFoundException {

    try {
      return checkOID().hasObjectProperty(context, key);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    // False here likewise also covers a logged remote failure.
    return false;

  }

  public Object removeProperty (Object key) throws ObjectNotFoundException {
    return removeProperty(OID.DEFAULT_CONTEXT, key);
  }

  public Object removeProperty (Object context, Object key) throws
    ObjectNotFoundException {

    try {
      // Returns the OID's result, or null on a logged remote failure.
      return checkOID().removeObjectProperty(context, key);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }
    return null;

  }

  /**
   * Calls the OID's no-context clear, not the DEFAULT_CONTEXT form that most other no-context
   * overloads use.
   */
  public void clearProperties () throws ObjectNotFoundException {

    try {
      checkOID().clearObjectProperties();
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

  public void clearProperties (Object context) throws ObjectNotFoundException {

    try {
      // Clears only the given context; a remote failure is logged and the method returns normally.
      checkOID().clearObjectProperties(context);
    } catch (ObjectNotFoundException ex) {
      throw ex;
    } catch (RemoteException re) {
      MessageHandler.error(re);
    }

  }

}
