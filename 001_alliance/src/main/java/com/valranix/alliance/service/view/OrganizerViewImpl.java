/*
 * Keeps server-side state for an organizer view's children: which component adapters show each
 * child object reference, which children are selected, and each child's origin, while the view
 * manager holds which child view belongs to which object reference. Two transient maps index
 * adapters in both directions and must change together, as the add and remove adapter methods do.
 * Setters store the new state, call markModified, then notify the child's adapters through
 * AsyncCallback, either synchronously or with this view as target. A RemoteException from an
 * adapter is treated as a lost client and leads, through the remote resource manager, back to
 * removeRemoteResource, which drops that adapter. The copy methods rebuild children, selection and
 * origins from another organizer view.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.component.adapter.ComponentAdapter;
import com.valranix.alliance.component.adapter.OrganizerAdapter;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.service.workspace.RemoteResourceManagerImpl;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 Base class for implementing an organizer view.
 */
public class OrganizerViewImpl extends ObjectViewImpl implements OrganizerView {
    
    static final long serialVersionUID = 8850242762945329107L;
    
    /**
     * Maps each adapter to the single object reference it displays; used to find and prune the
     * reverse set when an adapter is removed.
     */
    transient Map<ComponentAdapter, OID<?>> childCAORMap = new HashMap<ComponentAdapter, OID<?>>();
    /**
     * Reverse index of childCAORMap: object reference to every adapter showing it; an entry is
     * removed once its set becomes empty.
     */
    transient Map<OID<?>, Set<ComponentAdapter>> childORCAMap = new HashMap<OID<?>, Set<ComponentAdapter>>();
    /**
     * Adapter maps and selection are transient, so they are not serialized and come back empty
     * after deserialization; only childViewOrigins persists.
     */
    transient Set<OID<?>> selectedChildViews = new HashSet<OID<?>>();
    Map<OID<?>, Object> childViewOrigins = new HashMap<OID<?>, Object>();
    
    public OrganizerViewImpl() throws RemoteException {
    }
    
    /**
     * Custom readObject is required because defaultReadObject leaves transient fields null, and
     * field initializers do not run on deserialization; without re-creating them every later map
     * access would throw NullPointerException.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // read in default deserialized fields
        in.defaultReadObject();
        // construct transient collections
        childORCAMap = new HashMap<OID<?>, Set<ComponentAdapter>>();
        childCAORMap = new HashMap<ComponentAdapter, OID<?>>();
        selectedChildViews = new HashSet<OID<?>>();
    }
    
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }
    
    public OID<? extends ObjectView> addChildView(OID<?> objectOID) throws RemoteException {
        // Delegates with no arguments; the cast to the raw Map picks the (OID, Map) overload
        // rather than the (OID, OID) one.
        return addChildView(objectOID, (Map)null);
    }

    public OID<? extends ObjectView> addChildView(OID<?> objectOID, Map<String, ?> args) throws RemoteException {
	// The view manager creates a new view for the object and attaches it under this view,
	// returning the new view's OID.
	return getViewManager().addViewToParentView(objectOID, getOID(), args);
    }
    
    public boolean addChildView(OID<?> objectOID, OID<? extends ObjectView> viewOID) throws RemoteException {
	// Attaches an existing view instead of creating one; the boolean result comes from the view
	// manager.
	return getViewManager().addViewToParentView(objectOID, viewOID, getOID());
    }
    
    /**
     * Called from notification callbacks when an adapter throws RemoteException. If the resource
     * manager knows the client behind the adapter, all that client's resources are removed;
     * otherwise only this adapter is dropped from this view.
     */
    private void connectionLost(RemoteException ex, ComponentAdapter ca) {
        MessageHandler.information("Connection lost to client, removing all client resources.");
        
        RemoteResourceManagerImpl rrm = RemoteResourceManagerImpl.getRemoteResourceManager();
        Object remoteID = rrm.getRemoteID(ca);
        if(remoteID != null) {
            rrm.removeRemoteResources(remoteID);
        }
        else {
            removeRemoteResource(ca);
        }
    }
    
    // Replaces the old object view for the object reference with the new view.
    public boolean replaceChildView(OID<?> objectOID, OID<? extends ObjectView> newViewOID) throws RemoteException {
	// Nothing is replaced when the object has no child view yet, the new view is null, or it is
	// already the current view.
	OID<? extends ObjectView> oldViewOID = getViewManager().getChildView(objectOID, getOID());
	if (oldViewOID == null || newViewOID == null || oldViewOID.equals(newViewOID)) {
            return false;
	}
        // The new view must name a component adapter class, since clients rebuild their adapter
        // from it after the replaceChild notification below.
        String caClassName = newViewOID.getObject().getComponentAdapterClassName();
        if(caClassName == null) {
            MessageHandler.debug(2, "newView.getComponentAdapterClassName() not set!");
            return false;
        }
        
        // Selection and origin are read before removeChildView because that call erases both from
        // this view's collections.
        boolean isSelected = isChildViewSelected(objectOID);
        Object origin = getChildViewOrigin(objectOID);
        
        if (!removeChildView(objectOID)) {
            return false;
        }
        
        // The return value of addChildView is ignored; selection and origin are restored with the
        // basic setters, so no per-adapter selected or translated callbacks are sent here.
        addChildView(objectOID, newViewOID);
        basicSetChildViewSelected(objectOID, isSelected);
        basicSetChildViewOrigin(objectOID, origin);
        
        try {
            // Only object references trigger a notification; each organizer adapter of this view
            // is told to rebuild the child.
            if(objectOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.ObjectReference")) {
                Callback cb = new Callback() {
                    public void executeCallback(Object arg) {
                        OrganizerAdapter orgca = (OrganizerAdapter)arg;
                        try {
                            orgca.replaceChild((OID) objectOID);
                        } catch (RemoteException ex) {
                            connectionLost(ex, orgca);
                        }
                    }
                };
                
                // SYNCHRONOUS runs callbacks on the calling thread; passing this appears to let
                // AsyncCallback run them asynchronously keyed on this view.
                Object target = (synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
                AsyncCallback.doCallbacks(target, cb, getComponentAdapters().iterator());
            }
        }
        catch (Exception ex) {
            MessageHandler.error(ex);
        }
	return true;
    }

    // Removes all the component adapters associated with the child view.
    public boolean removeChildView(OID<?> objectOID) throws RemoteException {
	// Result is true only if every adapter removal succeeded; a child with no adapters yields
	// true.
	boolean status = true;
	Set<ComponentAdapter> childCASet = childORCAMap.get(objectOID);
	if(childCASet != null) {
            // make a copy of childCASet because it will get modified by calling removeComponentAdapterForChildView
            for(ComponentAdapter childCA: new HashSet<ComponentAdapter>(childCASet)) {
                // Each call also unregisters this view as a resource listener for the adapter and
                // prunes both adapter maps.
                status &= removeComponentAdapterForChildView(childCA);
            }
        }
        
        childViewOrigins.remove(objectOID);
        selectedChildViews.remove(objectOID);
        
	ViewManagerImpl vm = getWorkspace().getViewManager();
        // Detaching from the view manager happens even if some adapter removals reported false.
        vm.removeViewFromParentView(objectOID, getOID());
        return status;
    }
    
    public OID<? extends ObjectView> getChildView(OID<?> objectOID) throws RemoteException {
	return getViewManager().getChildView(objectOID, getOID());
    }
    
    public Map<OID<?>, OID<? extends ObjectView>> getChildViews() throws RemoteException {
	return getViewManager().getChildrenForView(getOID());
    }
    
    /**
     * Fails with false when the object has no child view under this view, so adapters can only be
     * attached after addChildView.
     */
    public boolean addComponentAdapterForChildView(OID<?> objectOID, ComponentAdapter ca) throws UnsupportedOperationException, RemoteException {
	// first get the view for the objectOID
	OID<? extends ObjectView> childViewOID = getChildView(objectOID);
	if(childViewOID == null) {
	    MessageHandler.debug(2, "NO CHILD VIEW FOR objectOID=" + objectOID);
	    return false;
	}
	
	Set<ComponentAdapter> childCASet = childORCAMap.get(objectOID);
	if(childCASet == null) {
	    childCASet = new HashSet<ComponentAdapter>();
	    // Lazily creates the adapter set; adding an adapter already present leaves the set
	    // unchanged.
	    childORCAMap.put(objectOID, childCASet);
	}
	childCASet.add(ca);
	childCAORMap.put(ca, objectOID);
        
	// The adapter is registered on the child view itself as well, and this view listens for the
	// adapter's client going away so removeRemoteResource can clean up.
	childViewOID.getObject().addComponentAdapter(ca);
        RemoteResourceManagerImpl rrm = (RemoteResourceManagerImpl)getWorkspace().
                getWorkspaceServer().getRemoteResourceManager();
	rrm.addRemoteResourceListener(ca, this);
        
	return true;
    }
    
    public boolean removeComponentAdapterForChildView(ComponentAdapter ca) throws RemoteException {
        RemoteResourceManagerImpl rrm = (RemoteResourceManagerImpl)getWorkspace().
                getWorkspaceServer().getRemoteResourceManager();
	// The listener is removed first, before any check, so even an unknown adapter stops being
	// tracked by the resource manager.
	rrm.removeRemoteResourceListener(ca, this);
	
	OID<?> childReferenceOID = childCAORMap.get(ca);
	if(childReferenceOID == null) {
	    // Returns false for an adapter that was never added, or was already removed.
	    return false;
	}
	
	Set<ComponentAdapter> childCASet = childORCAMap.get(childReferenceOID);
	if(childCASet == null) {
	    MessageHandler.debug(2, "inconsistency detected: child referenceOID not in reverse map: " + childReferenceOID.toString());
	    return false;
	}
	OID<? extends ObjectView> childViewOID = getChildView(childReferenceOID);
	if(childViewOID == null){
	    return false;
        }
        
	// Detaches the adapter from the child view before pruning the local maps.
	childViewOID.getObject().removeComponentAdapter(ca);
	
	childCASet.remove(ca);
	childCAORMap.remove(ca);
	// Dropping empty sets keeps childORCAMap free of object references that have no adapters.
	if(childCASet.isEmpty()) {
	    childORCAMap.remove(childReferenceOID);
	}
	
	return true;
    }
    
    /**
     * Updates selection without notifying adapters; used when restoring or copying state.
     * markModified runs even if the set did not change.
     */
    public void basicSetChildViewSelected(OID<?> objectReferenceOID, boolean selected) {
        if(selected) {
            selectedChildViews.add(objectReferenceOID);
        }
        else {
            selectedChildViews.remove(objectReferenceOID);
        }
        markModified();
    }
    
    /**
     * Returns early when the state is unchanged, so repeated calls send no duplicate callbacks.
     * Unlike the origin setters, sourceCA is not excluded: every adapter of the child, including
     * the one that made the change, receives selected.
     */
    public void setChildViewSelected(final OID<?> objectOID, final boolean selected, ComponentAdapter sourceCA) {
        if(isChildViewSelected(objectOID) == selected) {
            return;
        }
        basicSetChildViewSelected(objectOID, selected);
        
        Set<ComponentAdapter> childCASet = childORCAMap.get(objectOID);
        if(childCASet != null) {
            // Iterates a copy because a RemoteException leads to connectionLost, which can remove
            // adapters from the live set during iteration.
            Set<ComponentAdapter> copySet = new HashSet<ComponentAdapter>(childCASet);
            
            Callback cb = new Callback() {
                public void executeCallback(Object arg) {
                    ComponentAdapter ca = (ComponentAdapter)arg;
                    try {
                        ca.selected(selected);
                    } catch (RemoteException ex) {
                        connectionLost(ex, ca);
                    }
                }
            };
            
            Object target = (synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
            AsyncCallback.doCallbacks(target, cb, copySet.iterator());
        }
    }
    
    public boolean isChildViewSelected(OID<?> objectOID) {
        return selectedChildViews.contains(objectOID);
    }

    public Set<?> getSelectedChildViews() {
        // Returns a copy so callers cannot change the selection without going through the setters.
        return new HashSet<OID<?>>(selectedChildViews);
    }
    
    /**
     Sets the origin of the child view for the object reference and notifies its component adapters.
     */
    public void setChildViewOrigin(OID<?> objectOID, Object origin, ComponentAdapter sourceCA) throws RemoteException {
        // A null extent means only the origin changes, so adapters receive translated rather than
        // reshapedAndTranslated.
        setChildViewOriginForExtent(objectOID, origin, null, sourceCA);
    }
    
    /**
     Stores the origin for the object reference without notifying component adapters.
     */
    public void basicSetChildViewOrigin(OID<?> objectReferenceOID, Object origin) {
        childViewOrigins.put(objectReferenceOID, origin);
        markModified();
    }
    
    public Object getChildViewOrigin(OID<?> objectOID) {
        return childViewOrigins.get(objectOID);
    }
    
    public Map<OID<?>, ?> getChildViewOrigins() {
        // Copy of the map; changes to it do not affect this view.
        return new HashMap<OID<?>, Object>(childViewOrigins);
    }
    
    /**
     Gets the extent of the view for the specified object reference. If the object reference does not exist, null will be returned.
     */
    public Object getChildViewExtent(OID<?> objectOID) throws RemoteException {
        // Returns null when the object has no child view; the extent itself comes from the
        // resolved child view.
        Object extent = null;
        Map<OID<?>, OID<? extends ObjectView>> childViews = getChildViews();
        OID<? extends ObjectView> childViewOID = childViews.get(objectOID);
        if(childViewOID != null) {
            ObjectView ov = (ObjectView)childViewOID.getResolvedObject();
            extent = ov.getExtent();
        }
        return extent;
    }
    
    /**
     Gets a map of extents for all the children of this view.
     */
    public Map<OID<?>, ?> getChildViewExtents() throws RemoteException {
        // One entry per child view, keyed by object reference; values may be null if a child view
        // has no extent.
        Map<OID<?>, OID<? extends ObjectView>> viewMap = getChildViews();
        Map<OID<?>, Object> extentMap = new HashMap<OID<?>, Object>(viewMap.size());
        for(Map.Entry<OID<?>, OID<? extends ObjectView>> entry : viewMap.entrySet()) {
            OID<? extends ObjectView> childViewOID = entry.getValue();
            ObjectView ov = (ObjectView)childViewOID.getResolvedObject();
            Object childExtent = ov.getExtent();
            extentMap.put(entry.getKey(), childExtent);
        }
        return extentMap;
    }
    
    public void setChildViewOriginAndExtent(OID<?> objectOID, Object origin, Object extent, int anchorPoint, ComponentAdapter sourceCA) throws RemoteException {
        // Origin is stored and adapters notified first, then the extent is applied to the child
        // view, which handles its own extent notification with anchorPoint.
        OID<? extends ObjectView> childViewOID = getChildView(objectOID);
        if(childViewOID == null) {
            return;
        }
        setChildViewOriginForExtent(objectOID, origin, extent, sourceCA);
        ObjectView childObjectView = childViewOID.getObject();
        childObjectView.setExtent(extent, anchorPoint, sourceCA);
    }
    
    public void setChildViewOriginForExtent(OID<?> objectOID, Object origin, Object extent, ComponentAdapter sourceCA) throws RemoteException {
        // A null origin or a missing child view makes this a no-op; an unchanged origin also
        // returns early, even if extent differs.
        if(origin == null) {
            return;
        }
        
        OID<? extends ObjectView> childViewOID = getChildView(objectOID);
        if(childViewOID == null) {
            return;
        }
        
        Object childOrigin = childViewOrigins.get(objectOID);
        if(childOrigin != null && childOrigin.equals(origin)) {
            return;
        }
        
	basicSetChildViewOrigin(objectOID, origin);
        ObjectView childObjectView = childViewOID.getObject();
        Object childExtent = childObjectView.getExtent();
        final Object final_extent;
        // An extent equal to the child's current one is dropped, so adapters receive only
        // translated. Example: stored origin (0,0), new origin (5,5), extent equal to the current
        // extent gives final_extent null and a translated((5,5)) call; a different extent gives
        // reshapedAndTranslated((5,5), extent).
        if(extent != null && childExtent != null && childExtent.equals(extent)) {
            final_extent = null;
        }
        else {
            final_extent = extent;
        }
        Set<ComponentAdapter> childCASet = childORCAMap.get(objectOID);
        if(childCASet != null) {
            Set<ComponentAdapter> copySet = new HashSet<ComponentAdapter>(childCASet);
            // The adapter that caused the change already shows it, so it is excluded from
            // notification.
            copySet.remove(sourceCA);
            
            Callback cb = new Callback() {
                public void executeCallback(Object arg) {
                    ComponentAdapter ca = (ComponentAdapter)arg;
                    try {
                        // A non-null final_extent sends reshapedAndTranslated; every other case
                        // sends translated with the new origin.
                        if(final_extent != null) {
                            ca.reshapedAndTranslated(origin, final_extent);
                        }
                        else if (final_extent != null) {
                            ca.reshapedAndTranslated(origin, final_extent);
                        }
                        else {
                            ca.translated(origin);
                        }
                    } catch (RemoteException ex) {
                        connectionLost(ex, ca);
                    }
                }
            };
            
            Object target = (synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
            AsyncCallback.doCallbacks(target, cb, copySet.iterator());
        }
    }
    
    /**
     Sets the extent of the child view.
     @param origin Can be null, in which case the component adapters are not notified.
     @param extent Can not be null for this method to have any effect.
     */
    public void setChildViewExtentForOrigin(OID<?> objectOID, Object origin, Object extent, int anchorPoint, ComponentAdapter sourceCA) throws RemoteException {
        // Null extent, missing child view, or an extent equal to the current one all return
        // without any change.
        if(extent == null) {
            return;
        }
        
        OID<? extends ObjectView> childViewOID = getChildView(objectOID);
        if(childViewOID == null) {
            return;
        }
        
        ObjectView childObjectView = childViewOID.getObject();
        Object childExtent = childObjectView.getExtent();
        if(childExtent != null && childExtent.equals(extent)) {
            return;
        }
        
        Object newOrigin = origin;
        // Adapters are notified here only when a non-null origin differs from the stored one;
        // otherwise notification is left to the child view's setExtent.
        if(origin != null) {
            Object childOrigin = childViewOrigins.get(objectOID);
            if(childOrigin != null && childOrigin.equals(origin)) {
                newOrigin = null;
            }
        }
        if(newOrigin != null) {
            Set<ComponentAdapter> childCASet = childORCAMap.get(objectOID);
            if(childCASet != null) {
                Set<ComponentAdapter> copySet = new HashSet<ComponentAdapter>(childCASet);
                copySet.remove(sourceCA);
                
                Callback cb = new Callback() {
                    public void executeCallback(Object arg) {
                        ComponentAdapter ca = (ComponentAdapter)arg;
                        try {
                            // Sends the origin and extent arguments as passed, excluding sourceCA;
                            // the origin is not written to childViewOrigins by this method.
                            ca.reshapedAndTranslated(origin, extent);
                        } catch (RemoteException ex) {
                            MessageHandler.error(ex);
                            connectionLost(ex, ca);
                        }
                    }
                };

                Object target = (synchronousNotification ? AsyncCallback.SYNCHRONOUS : this);
                AsyncCallback.doCallbacks(target, cb, copySet.iterator());
            }
        }
        
        // Applies the extent to the child view last, after any combined reshape notification.
        childObjectView.setExtent(extent, anchorPoint, sourceCA);
    }
    
    /**
     * Clears every child collection after the superclass reset, leaving the view with no adapters,
     * selection or origins.
     */
    public void reset() {
        super.reset();
        childCAORMap.clear();
        childORCAMap.clear();
        childViewOrigins.clear();
        selectedChildViews.clear();
    }
    
    public void setViewLikeView(OID<? extends ObjectView> objectViewOID) {
        super.setViewLikeView(objectViewOID);
        try {
            // Shares the other view's child view OIDs rather than creating new ones, then copies
            // its selection and origin for each child.
            OrganizerView organizerView = (OrganizerView)objectViewOID.getObject();
            Map<OID<?>, OID<? extends ObjectView>> children = organizerView.getChildViews();
            if(children != null) {
                for(Map.Entry<OID<?>, OID<? extends ObjectView>> child : children.entrySet()) {
                    OID<?> childOID = child.getKey();
                    OID<? extends ObjectView> childViewOID = child.getValue();
                    addChildView(childOID, childViewOID);
                    basicSetChildViewSelected(childOID, organizerView.isChildViewSelected(childOID));
                    basicSetChildViewOrigin(childOID, organizerView.getChildViewOrigin(childOID));
                }
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }
    
    public void setDeepViewLikeView(OID<? extends ObjectView> objectViewOID) {
        // Calls super.setViewLikeView rather than a deep variant; the depth comes from the loop,
        // which creates a fresh child view per child using the deepCopyOfView argument.
        super.setViewLikeView(objectViewOID);
        try {
            OrganizerView organizerView = (OrganizerView)objectViewOID.getObject();
            Map<OID<?>, OID<? extends ObjectView>> children = organizerView.getChildViews();
            if(children != null) {
                for(Map.Entry<OID<?>, OID<? extends ObjectView>> child : children.entrySet()) {
                    OID<?> childOID = child.getKey();
                    OID<? extends ObjectView> childViewOID = child.getValue();
                    // The new child views are created on behalf of the creator property of this
                    // view.
                    Principal creator = (Principal)getOID().getObjectProperty("creator");
                    ObjectProps args = new ObjectProps(creator);
                    args.put("deepCopyOfView", childViewOID);
                    addChildView(childOID, args);
                    basicSetChildViewSelected(childOID, organizerView.isChildViewSelected(childOID));
                    basicSetChildViewOrigin(childOID, organizerView.getChildViewOrigin(childOID));
                }
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }
    
    public void setCopyOfView(OID<? extends ObjectView> objectViewOID) throws RemoteException {
        // Unlike the view-like methods, a RemoteException here propagates to the caller instead of
        // being logged.
        super.setCopyOfView(objectViewOID);
        OrganizerView organizerView = (OrganizerView)objectViewOID.getObject();
        Map<OID<?>, OID<? extends ObjectView>> children = organizerView.getChildViews();
        if(children != null) {
            for(Map.Entry<OID<?>, OID<? extends ObjectView>> child : children.entrySet()) {
                OID<?> childOID = child.getKey();
                OID<? extends ObjectView> childViewOID = child.getValue();
                addChildView(childOID, childViewOID);
                basicSetChildViewSelected(childOID, organizerView.isChildViewSelected(childOID));
                basicSetChildViewOrigin(childOID, organizerView.getChildViewOrigin(childOID));
            }
        }
    }
    
    public void setDeepCopyOfView(OID<? extends ObjectView> objectViewOID) throws RemoteException {
        super.setDeepCopyOfView(objectViewOID);
        OrganizerView organizerView = (OrganizerView)objectViewOID.getObject();
        Map<OID<?>, OID<? extends ObjectView>> children = organizerView.getChildViews();
        if(children != null) {
            for(Map.Entry<OID<?>, OID<? extends ObjectView>> child : children.entrySet()) {
                OID<?> childOID = child.getKey();
                OID<? extends ObjectView> childViewOID = child.getValue();
                // Same per-child deep copy as setDeepViewLikeView, with the creator read once per
                // child.
                Principal creator = (Principal)getOID().getObjectProperty("creator");
                ObjectProps args = new ObjectProps(creator);
                args.put("deepCopyOfView", childViewOID);
                addChildView(childOID, args);
                basicSetChildViewSelected(childOID, organizerView.isChildViewSelected(childOID));
                basicSetChildViewOrigin(childOID, organizerView.getChildViewOrigin(childOID));
            }
        }
    }
    
    
    
    ///////////////////  RemoteResourceListener Interface  /////////////////////////
    protected void removeRemoteResource(Object resource) {
        // Invoked when the resource manager reports an adapter's client gone; the adapter is
        // removed from the child maps, and a RemoteException during removal is ignored.
        super.removeRemoteResource(resource);
	if(resource instanceof ComponentAdapter) {
            try {
                removeComponentAdapterForChildView((ComponentAdapter)resource);
            } catch (RemoteException e) {
            }
	}
	else {
	    MessageHandler.debug(2, "Unknown resource encountered resource=" + resource);
	}
    }

}
