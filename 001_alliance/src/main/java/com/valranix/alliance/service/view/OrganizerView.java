package com.valranix.alliance.service.view;

import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;
import java.util.Map;

/**
 An ObjectView with methods for handling children.
 */
public interface OrganizerView extends ObjectView {

    /**
     * Creates a view for the object under this view and returns its OID. The map-taking form
     * passes args on to the view manager as creation arguments.
     */
    public OID<? extends ObjectView> addChildView(OID<?> objectOID) throws RemoteException;

    public OID<? extends ObjectView> addChildView(OID<?> objectOID, Map<String, ?> args) throws RemoteException;

    /**
     * Attaches an existing view instead of creating one. The boolean is the view manager's result.
     */
    public boolean addChildView(OID<?> objectOID, OID<? extends ObjectView> viewOID) throws RemoteException;

    /**
     * Returns false if there is no current view, the new one is null or equal to the current one,
     * or removal fails. Selection and origin carry over to the new view.
     */
    public boolean replaceChildView(OID<?> objectOID, OID<? extends ObjectView> newViewOID) throws RemoteException;

    public boolean removeChildView(OID<?> objectOID) throws RemoteException;

    public OID<? extends ObjectView> getChildView(OID<?> objectOID) throws RemoteException;

    public Map<OID<?>, OID<? extends ObjectView>> getChildViews() throws RemoteException;

    // Adds the componentAdapter to handle changes for this child view.
    public boolean addComponentAdapterForChildView(OID<?> objectOID, ComponentAdapter ca) throws UnsupportedOperationException, RemoteException;

    /**
     * The adapter is located by itself, so no object OID is needed.
     */
    public boolean removeComponentAdapterForChildView(ComponentAdapter ca) throws RemoteException;

    /**
     * sourceCA is the adapter that started the change.
     */
    public void setChildViewSelected(OID<?> objectOID, boolean selected, ComponentAdapter sourceCA) throws RemoteException;

    public boolean isChildViewSelected(OID<?> objectOID) throws RemoteException;

    public void setChildViewOrigin(OID<?> objectOID, Object origin, ComponentAdapter sourceCA) throws RemoteException;

    /**
     Gets the origin of the view for the specified object reference. If the object reference does
     not exist, null will be returned.
     */
    public Object getChildViewOrigin(OID<?> objectOID) throws RemoteException;

    /**
     Gets a map of origins for all the children of this view.
     */
    public Map<OID<?>, ?> getChildViewOrigins() throws RemoteException;

    /**
     Gets the extent of the view for the specified object reference. If the object reference does
     not exist, null will be returned.
     */
    public Object getChildViewExtent(OID<?> objectOID) throws RemoteException;

    /**
     Gets a map of extents for all the children of this view.
     */
    public Map<OID<?>, ?> getChildViewExtents() throws RemoteException;
    
    /**
     * anchorPoint is handed unchanged to the child view's setExtent.
     */
    public void setChildViewOriginAndExtent(OID<?> objectOID, Object origin, Object extent, int anchorPoint, ComponentAdapter sourceCA) throws RemoteException;

    public void setChildViewOriginForExtent(OID<?> objectOID, Object origin, Object extent, ComponentAdapter sourceCA) throws RemoteException;

    /**
     * Adapters hear about the change only when the origin differs from the stored one.
     */
    public void setChildViewExtentForOrigin(OID<?> objectOID, Object origin, Object extent, int anchorPoint, ComponentAdapter sourceCA) throws RemoteException;
}
