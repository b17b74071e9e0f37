/*
 * A remote interface through which a client pushes property changes, selection, reshaping,
 * translation and resource identity to a model component's adapter. Because it extends
 * java.rmi.Remote, each method declares RemoteException, so every caller must handle a failed
 * remote call. Geometry arguments are typed Object so that any serializable point or extent type
 * can cross the wire.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.workspace.RemoteResource;

import java.beans.PropertyChangeEvent;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.EventListener;

/**
 * The interface <code>ComponentAdapter</code> defines a client remote interface
 * of the model component adapter.
 */
public interface ComponentAdapter extends Remote, EventListener, RemoteResource
{
// Getters and Setters
    public String getClassName() throws RemoteException;
    public void propertyChange(PropertyChangeEvent evt)
        throws RemoteException;
    public boolean setComponentProperty(PropertyChangeEvent evt)
        throws RemoteException;
    public void selected(boolean selected) throws RemoteException;
    /**
     * The anchorPoint says which point of the component stays fixed while the extent changes.
     */
    public void reshaped(Object extent, int anchorPoint)
        throws RemoteException;
    public void reshapedAndTranslated(Object origin, Object extent)
        throws RemoteException;
    public void translated (Object origin)
        throws RemoteException;
    public Object getResourceID() throws RemoteException;
    public Principal getModelPrincipal() throws RemoteException;
    public Principal getViewPrincipal() throws RemoteException;
}
