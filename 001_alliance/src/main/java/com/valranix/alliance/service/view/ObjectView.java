/*
 * Declares the remote contract for a view handle that links object OIDs, whose registration lives
 * in a ViewManager, to attached component adapters, locally stored properties, an extent and a
 * rotation. Callers register objects with addObject and removeObject, attach adapters whose class
 * name is fixed by the first one, and push property or extent changes that the implementation
 * relays to the other attached adapters. Delivery can be switched between deferred and
 * synchronous, and flushNotifications drains what is pending. Every method declares
 * RemoteException so the interface can be used across RMI.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.OID;

import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a smart-handle implementation that perform actions
 * defined and managed by an associated Component Adapter. It provides
 * methods to add, remove and manage locally stored properties.<p><p>
 *
 * For ObjectViews associated with component adapters, changes in
 * component adapter properties are reflected by local
 * property changes, and vice-versa.
 */
public interface ObjectView extends ManagedObject
{
    /**
     * Anchor codes 0 to 4 passed as the viewPoint argument of setExtent; ObjectViewImpl forwards
     * the value unchanged to each adapter's reshaped call and uses LEFTTOP when no anchor is
     * given.
     */
    public static final int CENTER=0;
    public static final int LEFTTOP=1;
    public static final int LEFTBOTTOM=2;
    public static final int RIGHTTOP=3;
    public static final int RIGHTBOTTOM=4;

    public boolean addObject(OID<?> objectOID) throws RemoteException;
    public boolean removeObject(OID<?> objectOID) throws RemoteException;

    public void reset() throws RemoteException;

    public boolean isSynchronousNotification() throws RemoteException;
    public void setSynchronousNotification(boolean synchronousNotification) throws RemoteException;
    public void flushNotifications() throws RemoteException;

    public Map<OID<?>, Set<OID<OrganizerView>>> getParentViews() throws RemoteException;
    public Set<OID<?>> getObjects() throws RemoteException;
    public Set<OID<?>> getResolvedObjects() throws RemoteException;

    public String getComponentAdapterClassName() throws RemoteException;
    /**
     * Throws UnsupportedOperationException when a different class name is already fixed for this
     * view.
     */
    public void setComponentAdapterClassName(String caClassName) throws UnsupportedOperationException, RemoteException;

    public boolean addComponentAdapter(ComponentAdapter ca) throws UnsupportedOperationException, RemoteException;
    public boolean removeComponentAdapter(ComponentAdapter ca) throws RemoteException;

    public Set<Principal> getUsers() throws RemoteException;
    public ViewManager getViewManager() throws RemoteException;

    /**
     * The event's propagation id names the adapter that sent the change, so the change is relayed
     * to every other attached adapter but not back to it.
     */
    public Object setViewProperty(PropertyChangeEvent evt) throws RemoteException;
    public void setExtent(Object extent, int viewPoint, ComponentAdapter sourceCA) throws RemoteException;
    public Object getExtent() throws RemoteException;
    public void setRotation(Object rotation, Object cameraCenter, ComponentAdapter sourceCA) throws RemoteException;
    public Object getRotationAngle() throws RemoteException;
    public Object getRotationAxis() throws RemoteException;
}
