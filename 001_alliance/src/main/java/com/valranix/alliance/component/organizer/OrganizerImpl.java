package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.beans.beancontext.BeanContextSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <b>Organizer</b> manages a collection of ObjectReference objects (a set of
 * collections).
 * 
 */
public class OrganizerImpl extends ManagedObjectImpl implements Organizer,
        BeanContext {

    static final long serialVersionUID = 3290047488813100069L;

    /**
     * Version of the object. Increment this if you add or remove fields from
     * this class.
     */
    private int versionID = 1;

    /**
     * Holds the organizer's current references. Size, iteration and containment all read from
     * here, not from the backing store.
     */
    protected final BeanContextSupport bcs;

    /**
     * Mirrors the bean context on addObject and removeObject. addObjectToOrganizer and clear
     * change only the bean context.
     */
    protected Collection<ObjectReference> organizerBackingStore = null;

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Transient, so it is null after deserialization.
     */
    protected transient Accessor accessorListenerAccessor = null;

    /**
     * One listener shared by every organizer. writeObject detaches it before writing and
     * re-attaches it afterwards, and readObject adds it again, so it is never part of the written
     * state.
     */
    static final BeanContextMembershipListener bcml = new BeanContextMembershipListener() {
        public void childrenAdded(BeanContextMembershipEvent bcme) {
            // empty
        }

        public void childrenRemoved(BeanContextMembershipEvent bcme) {
            Object source = bcme.getSource();
            // The event source is the bean context that lost children, which is this organizer
            // because it is the BeanContextSupport peer. Callbacks are therefore flushed per
            // organizer, not per child.
            AsyncCallback.flushCallbacks(source);
        }
    };

    public OrganizerImpl() throws RemoteException {
        super();
        // The organizer passes itself as the peer, so membership events and child parentage name
        // this organizer.
        this.bcs = new BeanContextSupport(this);
        try {
            initializeBackingStore();
        } catch (RemoteException ex) {
            // rethrow
            throw ex;
        } catch (Exception ex) {
            // Other failures are wrapped so the constructor declares only RemoteException.
            throw new RemoteException("Error initializing backing store.", ex);
        }
    }

    /**
     * Deserialization method
     * 
     * @param in
     * @throws java.io.IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // default deserialization
        in.defaultReadObject();

        // version switch
        switch (this.versionID) {
        // Falls through on purpose, so a version 0 stream is upgraded and then passes through the
        // later cases. Raising versionID means the object is written as version 1 next time.
        case 0:
            this.versionID++;
            if (this.organizerBackingStore != null) {
                // Whatever Collection a version 0 stream held is copied into a HashSet, the same
                // type initializeBackingStore creates, so add returns false for a duplicate
                // reference.
                this.organizerBackingStore = new HashSet<ObjectReference>(
                        this.organizerBackingStore);
            }
        case 1:
            // No upgrade necessary
        default:
            // No upgrade
        }
        // nonstandard deserialization
        bcs.readChildren(in);
        // References whose OID is null after reading are only collected here. Removing them is put
        // off until the stream reports the read complete.
        Iterator<? extends ObjectReference> itr = (Iterator) bcs.iterator();
        java.util.List<ObjectReference> removeRefs = new ArrayList<ObjectReference>();
        while (itr.hasNext()) {
            ObjectReference ref = itr.next();
            OID<? extends ObjectReference> refOID = ref.getOID();
            if (refOID == null) {
                removeRefs.add(ref);
            }
        }
        // The removal happens only when the stream is an AllianceInput. With any other
        // ObjectInputStream, the null-OID references stay in the bean context.
        if (removeRefs.size() > 0 && in instanceof AllianceInput) {
            ((AllianceInput) in).getInputInfo()
                    .addAllianceInputListener(new AllianceInputListener() {
                        public void readObjectCompleted(AllianceInputEvent evt) {
                            removeAllObjects(removeRefs);
                            String message = "Removing "
                                    + removeRefs.size()
                                    + " extraneous items from bean context for organizer."
                                    + OrganizerImpl.this;
                            MessageHandler.information(message);
                        }
                    });
        }
        // add listeners
        bcs.addBeanContextMembershipListener(bcml);
    }

    /**
     * Serialization output method
     * 
     * @param out
     * @throws java.io.IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // remove listeners
        bcs.removeBeanContextMembershipListener(bcml);
        // default serialization
        out.defaultWriteObject();
        // non standard serialization
        bcs.writeChildren(out);
        // readd listeners
        bcs.addBeanContextMembershipListener(bcml);
    }

    protected void initializeBackingStore() throws Exception {
        String organizerStoreClassName = "java.util.HashSet";
        if (this.organizerBackingStore == null) {
            // Created only while still null, so a store restored by deserialization is kept. The
            // class is loaded by name, and any failure is wrapped by the constructor.
            this.organizerBackingStore = (Collection) Class.forName(
                    organizerStoreClassName).newInstance();
        }
    }

    /**
     * Returns false when the reference is already stored, which addObject treats as a failure.
     */
    protected boolean addObjectReferenceToBackingStore(ObjectReference ref) {
        return this.organizerBackingStore.add(ref);
    }

    protected void addObjectReferenceToBackingStore(Object locator,
            ObjectReference ref) {
        // Positional adds are not supported here; every locator overload throws.
        throw new IllegalArgumentException("Locator not supported");
    }

    protected boolean removeObjectReferenceFromBackingStore(ObjectReference ref) {
        return this.organizerBackingStore.remove(ref);
    }

    /**
     * Lookup by locator is not supported here; get always ends in IllegalArgumentException.
     */
    protected ObjectReference getObjectReferenceFromBackingStore(Object locator) {
        throw new IllegalArgumentException("Locator not supported.");
    }

    public int size() {
        return this.bcs.size();
    }

    public boolean isEmpty() {
        return this.bcs.isEmpty();
    }

    /**
     * Any RemoteException is reported as not contained.
     */
    public boolean contains(Object element) {
        try {
            return containsObject(element);
        } catch (RemoteException e) {
            // ignore exception
            return false;
        }
    }

    /**
     * An OID naming an ObjectReference is resolved and tested as that reference. Every other
     * value, including OIDs of plain objects, falls through to find, which matches by target OID.
     */
    public boolean containsObject(Object element) throws RemoteException {
        if (element instanceof ObjectReference) {
            return containsObjectReference((ObjectReference) local(element));
        } else if (element instanceof OID) {
            try {
                OID oid = (OID) element;
                if (getWorkspace().getObjectManager().isObjectInstanceOf(oid,
                        ObjectReference.class.getName())) {
                    return containsObject(oid.getObject());
                }
            } catch (ClassNotFoundException ex) {
                MessageHandler.error(ex, "Internal error");
                return false;
            }
        }
        Collection c = find(element);
        return !c.isEmpty();
    }

    /**
     * 
     * @param element
     *            the reference object with which to compare.
     * @return <code>true</code> if this member is the same as the obj
     *         argument; <code>false</code> otherwise.
     * @see #hashCode()
     * @see java.util.Hashtable
     */
    public boolean equals(Object element) {
        try {
            if (!(element instanceof Organizer)) {
                return false;
            }
            Organizer org = (Organizer) element;
            OID eOID = org.getOID();
            OID myOID = this.getOID();
            // Equality is by OID only, so an organizer with a null OID is unequal to everything,
            // itself included. Remote errors also count as unequal.
            if (myOID == null || eOID == null) {
                // can't determine equality if either of oids are null
                return false;
            }
            return myOID.equals(eOID);
        } catch (RemoteException e) {
            // ignore exception
            return false;
        }
    }

    /**
     * Returns a hash code value for the object.
     * 
     * @return a hash code value for this object.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Every failure, checked or unchecked, becomes false. An element already present still yields
     * true, because addObject returns the existing reference OID.
     */
    public boolean add(Object element) {
        OID refOID = null;
        try {
            refOID = addObject(element);
        } catch (Exception e) {
            // exception, return false
        }
        return refOID != null;
    }

    /**
     * RemoteException is an IOException, so remote failures also come back as false.
     */
    public boolean add(String className) {
        try {
            OID refOID = addObject(className);
            return refOID != null;
        } catch (ClassNotFoundException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    public OID addObject(Object element) throws RemoteException {
        OID refOID = null;
        // The resolved reference must be an ObjectReferenceImpl; any other implementation raises
        // ClassCastException.
        ObjectReferenceImpl ref = (ObjectReferenceImpl) getObjectReferenceFromObject(element);
        if (!containsObjectReference(ref)) {
            // The backing store is updated before the bean context. If the store refuses the add,
            // RemoteException aborts it, so the bean context never holds a reference the store
            // lacks. The duplicate check above looks only at the bean context.
            if (!addObjectReferenceToBackingStore(ref)) {
                throw new RemoteException(
                        "addObjectReferenceToBackingStore() failed.");
            }
            addObjectReferenceToOrganizer(ref);
        }
        // The OID is returned whether or not anything was added.
        refOID = (OID) ref.getOID();
        return refOID;
    }

    public OID addObject(Object locator, Object element) throws RemoteException {
        OID refOID = null;
        ObjectReferenceImpl ref = (ObjectReferenceImpl) getObjectReferenceFromObject(element);
        if (!containsObjectReference(ref)) {
            // This throws IllegalArgumentException in this class, so a new reference never reaches
            // the bean context. An element already present just returns its reference OID.
            addObjectReferenceToBackingStore(locator, ref);
            addObjectReferenceToOrganizer(ref);
        }
        refOID = (OID) ref.getOID();
        return refOID;
    }

    /**
     * Adds to the bean context only, bypassing the backing store. A null reference yields null.
     */
    protected OID addObjectToOrganizer(Object element) throws RemoteException {
        OID refOID = null;
        ObjectReference ref = getObjectReferenceFromObject(element);
        if (ref != null) {
            addObjectReferenceToOrganizer(ref);
            refOID = ref.getOID();
        }
        return refOID;
    }

    protected boolean addObjectReferenceToOrganizer(ObjectReference ref)
            throws RemoteException {
        // object reference is not in organizer, add it
        if (this.bcs.add(ref)) {
            OID refOID = ref.getOID();
            LinkManager lm = refOID.getObjectWorkspace()
                    .getLinkManager();
            if (lm.isLink(refOID)) {
                // If we're adding a link to the organizer, then we also need
                // to register it with the link manager.
                lm.addLink(refOID.getResolvedObjectOID());
            }
            if (lm.isAnnotation(refOID)) {
                // If we're adding an annotation to the organizer, then
                // we also need to add its source object.
                AnnotationModel annotation = (AnnotationModel) ref
                        .getResolvedObject();
                OID sourceReferenceOID = annotation.getSourceObjectOID();
                // The source goes through the full addObject path, so it also enters the backing
                // store and may run this method again.
                addObject(sourceReferenceOID);
            }
            markModified();
            return true;
        } else {
            // already in organizer
            return false;
        }
    }

    public ObjectReference get(Object locator)
            throws ArrayIndexOutOfBoundsException {
        return getObjectReferenceFromBackingStore(locator);
    }

    protected boolean containsObjectReference(ObjectReference ref) {
        return this.bcs.contains(ref);
    }

    public OID addObject(String objectClassName) throws ClassNotFoundException,
            IOException {
        return addObject(objectClassName, (Map) null);
    }

    public OID addObject(String objectClassName, Map modelProperties)
            throws ClassNotFoundException, IOException {
        ObjectReference objRef = getObjectReferenceFromObject(objectClassName,
                modelProperties);
        return addObject(objRef);
    }

    public OID addObject(Object locator, String objectClassName)
            throws IllegalArgumentException, ClassNotFoundException,
            IOException {
        return addObject(locator, objectClassName, null);
    }

    public OID addObject(Object locator, String objectClassName,
            Map modelProperties) throws IllegalArgumentException,
            ClassNotFoundException, IOException {
        throw new IllegalArgumentException("Locator not supported.");
    }

    public ObjectReference getObjectReferenceFromObject(String className)
            throws ClassNotFoundException, IOException {
        return getObjectReferenceFromObject(className, null);
    }

    /**
     * Creates the object in the object manager first, then wraps it in a new reference. The
     * reference is not yet in this organizer.
     */
    public ObjectReference getObjectReferenceFromObject(String className,
            Map modelProperties) throws ClassNotFoundException, IOException {
        ObjectReference ref = null;
        ObjectManagerImpl om = getWorkspace()
                .getObjectManager();
        OID objectOID = om.addObject(className, modelProperties);
        ref = getObjectReferenceFromObject(objectOID);
        return ref;
    }

    public ObjectReference getObjectReferenceFromObject(Object element)
            throws RemoteException {
        ObjectReference ref = null;
        WorkspaceImpl workspace = getWorkspace();
        // Everything below needs the workspace's object manager, so an organizer without a
        // workspace fails at once.
        if (workspace == null) {
            throw new IllegalStateException("Cannot add element to this"
                    + " organizer=" + this + " because this organizer"
                    + " cannot determined its workspace");
        }
        ObjectManagerImpl om = workspace.getObjectManager();
        // try as an ObjectReference
        if (element instanceof ObjectReference) {
            ref = (ObjectReference) element;
            OID<? extends ObjectReference> refOID = ref.getOID();
            // A storable reference without an OID is registered with the object manager and then
            // used as is.
            if (refOID == null && StorageManagerImpl.isStorable(ref)) {
                // the oid is null, add the object reference to the object
                // manager
                om.addObject(ref);
            } else {
                // ObjectReference with valid oid
                // check to see if object reference is valid
                if (om.objectExists(refOID)) {
                    // exists, check to see if the object reference
                    // points to this organizer, if it doesnt try to
                    // see if one in this organizer exists
                    if (ref.getOrganizerOID() == null
                            || ref.getOrganizerOID().equals(getOID())) {
                        ref = om.getObject(refOID);
                    } else {
                        // check for another ObjectReference in this
                        // organizer
                        OID<? extends ObjectReference> newRefOID = getObjectReferenceOIDFromOrganizer(ref
                                .getObjectOID());
                        ref = (ObjectReference) newRefOID.getObject();
                    }
                } else {
                    // does not exist, check to see if one in this organizer
                    // points to this object
                    OID<? extends ObjectReference> newRefOID = getObjectReferenceOIDFromOrganizer(ref
                            .getObjectOID());
                    ref = (ObjectReference) newRefOID.getObject();
                }
            }
        } else if (element instanceof OID) {
            // OID, ask it whether the object is an ObjectReference
            OID unknownOID = (OID) element;
            boolean isObjRef = false;
            try {
                // A failed type check is logged, and the OID is then treated as a plain object OID
                // and wrapped in a new reference.
                isObjRef = unknownOID.isObjectInstanceOf(ObjectReference.class
                        .getName());
            } catch (ClassNotFoundException ex) {
                MessageHandler.error(ex, "Internal error");
            }
            if (isObjRef) {
                // fetch the reference
                ObjectReference someRef = (ObjectReference) unknownOID
                        .getObject();
                // recursive call
                ref = getObjectReferenceFromObject(someRef);
            } else {
                // get a new object reference oid from the organizer,
                // create one if necessary
                OID<? extends ObjectReference> newRefOID = getObjectReferenceOIDFromOrganizer(unknownOID);
                ref = (ObjectReference) newRefOID.getObject();
            }
        } else {
            // object is something other then an OID or ObjectReference, add
            // it to the object manager
            OID objectOID = null;
            try {
                // If the object manager refuses the element, an existing match is looked up
                // instead. If there is no match, the original IllegalArgumentException propagates.
                objectOID = om.addObject(element);
            } catch (IllegalArgumentException ex) {
                // object could not be added, try to find an instance of
                // this object in the object manager
                java.util.Set objectOIDs = om.findObjects(element, 1);
                if (objectOIDs.isEmpty()) {
                    // no matching object found, rethrow
                    throw ex;
                }
                objectOID = (OID) objectOIDs.iterator().next();
            }
            // get a new object reference oid from the organizer, create one
            // if necessary
            OID<? extends ObjectReference> newRefOID = getObjectReferenceOIDFromOrganizer(objectOID);
            ref = (ObjectReference) newRefOID.getObject();
        }
        return ref;
    }

    protected OID<? extends ObjectReference> getObjectReferenceOIDFromOrganizer(
            OID objectOID, String refClassName) throws RemoteException,
            ClassNotFoundException, IOException {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            throw new IllegalStateException("Cannot get new Object Reference"
                    + " from this organizer=" + this + " because this organizer"
                    + " cannot determined its workspace");
        }
        ObjectManagerImpl om = (ObjectManagerImpl) workspace.getObjectManager();
        // The new reference takes its creator from this organizer's "creator" property, not from
        // the caller.
        Principal creator = (Principal) this.getOID().getObjectProperty(
                "creator");
        ObjectProps modelArgs = new ObjectProps(creator);
        // "objectOID" ties the new reference to its target.
        modelArgs.put("objectOID", objectOID);
        // Finally get the new object reference that we've added
        return om.addObject(refClassName, modelArgs);
    }

    public OID<? extends ObjectReference> getObjectReferenceOIDFromOrganizer(
            OID objectOID) throws RemoteException {
        OID<? extends ObjectReference> refOID = null;
        try {
            // Class-loading and I/O failures are logged, then rethrown as RemoteException.
            refOID = getObjectReferenceOIDFromOrganizer(
                    objectOID,
                    "com.valranix.alliance.component.organizer.ObjectReferenceImpl");
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex, "Internal error");
            throw new RemoteException("Internal error", ex);
        } catch (IOException ex) {
            MessageHandler.error(ex, "Internal error");
            throw new RemoteException("Internal error", ex);
        }
        return refOID;
    }

    /**
     * Returns true when no matching reference failed to be removed, which includes the case where
     * nothing matched at all.
     */
    public boolean remove(Object element) {
        Collection objectReferencesNotRemoved = removeObject(element);
        return objectReferencesNotRemoved.isEmpty();
    }

    public Collection<ObjectReference> removeObject(Object element) {
        Collection<ObjectReference> refs = getObjectReferencesFromObject(element);
        // Remove all object references from the backstore.
        Collection<ObjectReference> failedRefs = new HashSet<ObjectReference>();
        for (ObjectReference refObject : refs) {
            // A reference the backing store will not release is also left in the bean context,
            // keeping the two in step.
            if (!(removeObjectReferenceFromBackingStore(refObject))) {
                // backingstore removal failure, make sure to add to failed
                // collection so we don't try to remove
                failedRefs.add(refObject); // add to failed references set
                continue;
            }
            try {
                // Any exception here marks the reference as failed. A false return, meaning the
                // reference was not in the bean context, does not.
                removeObjectReferenceFromOrganizer(refObject);
            } catch (Exception ex) {
                failedRefs.add(refObject);
            }
        }
        // Marks the organizer modified even when nothing matched.
        markModified();
        return failedRefs;
    }

    public Collection<OID<? extends ObjectReference>> getObjectReferenceOIDsFromObject(
            Object element) {
        Collection<ObjectReference> refs = getObjectReferencesFromObject(element);
        Collection<OID<? extends ObjectReference>> refOIDs = new HashSet<OID<? extends ObjectReference>>(
                refs.size());
        try {
            for (ObjectReference ref : refs) {
                OID<ObjectReference> refOID = (OID) ref
                        .getOID();
                // A remote error stops the loop and returns the OIDs gathered so far.
                refOIDs.add(refOID);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
        return refOIDs;
    }

    /**
     * This method will get all the object references from the organizer
     * belonging to element.
     * <p>
     * These may or may not be the same object.
     * 
     * @param element
     * @return the matching object references, possibly empty
     */
    public Collection<ObjectReference> getObjectReferencesFromObject(
            Object element) {
        Collection<ObjectReference> refs = new HashSet<ObjectReference>();
        try {
            java.util.Set objectOIDs = Collections.emptySet();
            // we will search the collection for all refernces to the same
            // object return that
            // check to see if the passed object is already an object reference
            if (element instanceof ObjectReference) {
                // A reference argument is returned as is (a remote one as its local object), without
                // checking that this organizer holds it.
                refs.add((ObjectReference) local(element));
            } // check to see if the passed object is an OID
            else if (element instanceof OID) {
                OID oidObject = (OID) element;
                try {
                    if (oidObject.isObjectInstanceOf(ObjectReference.class
                            .getName())) {
                        ObjectReference refObject = (ObjectReference) oidObject
                                .getObject();
                        refs.add(refObject);
                    } else {
                        // find these objects OIDS
                        objectOIDs = Collections.singleton(oidObject);
                    }
                } catch (ClassNotFoundException ex) {
                    MessageHandler.error(ex, "Internal error");
                }
            } else {
                // Other values are matched through every OID the object manager finds for them,
                // which can yield several references to the same target.
                ObjectManager om = getOID().getObjectWorkspace()
                        .getObjectManager();
                objectOIDs = om.findObjects(element);
            }
            if (!(objectOIDs.isEmpty())) {
                // There is at least one OID for this object
                Iterator itr = iterator();
                while (itr.hasNext()) {
                    ObjectReference ref = (ObjectReference) itr.next();
                    for (Iterator oidItr = objectOIDs.iterator(); oidItr
                            .hasNext();) {
                        OID objectOID = (OID) oidItr.next();
                        try {
                            if (ref.getResolvedObjectOID().equals(objectOID)) {
                                refs.add(ref);
                            }
                        } catch (java.rmi.RemoteException e) {
                            // ignore
                        }
                    }
                }
            }
        } catch (RemoteException ex) {
            // ignore, return what was collected
        }
        return refs;
    }

    /**
     * This method will remove the passed object reference from the organizer
     * together with its views. If the reference is a link, the link is also
     * removed from the link manager; otherwise the links pointing to it are
     * removed from the organizer.
     * 
     * @param refObject
     * @return <code>false</code> if the organizer does not contain the
     *         reference, <code>true</code> otherwise
     * @throws RemoteException
     */
    protected boolean removeObjectReferenceFromOrganizer(ObjectReference refObject)
            throws RemoteException {
        try {
            // sanity check
            if (refObject == null) {
                // A null reference is rejected before anything is removed.
                throw new IllegalArgumentException(
                        "The object reference is null.");
            }
            // ensure that the organizer contains the passed object,
            // remove existing object references
            if (!containsObjectReference(refObject)) {
                // the object reference does not exist in this organizer
                // silently fail
                return false;
            }
            OID refOID = refObject.getOID();
            // A contained reference with a null OID is only removed from the bean context, and
            // true is returned.
            if (refOID == null) {
                // no OID, only the bean context holds the reference
                bcs.remove(refObject);
                return true;
            }
            // first special conditions, if the target object of the object
            // reference is a link, then it must be removed also
            LinkManager lm = refObject.getWorkspace()
                    .getLinkManager();
            ViewManager vm = (ViewManager) getWorkspace().getViewManager();
            if (refOID != null && lm.isLink(refOID)) {
                // a link is being removed
                // remove the views of the object to be removed
                vm.removeViews(refOID);
                // remove references to object from organizer
                bcs.remove(refObject);
                // remove the link data from the link toc
                lm.removeLink(refOID);
                // finally remove all data from the object manager
                refOID.removeObject();
            } else if (refOID != null) {
                // get all the links attached to the object
                java.util.Set linkOIDs = lm.getLinks(refOID);
                // remove the views of the object to be removed
                vm.removeViews(refOID);
                // remove reference to the object from the organizer
                bcs.remove(refObject);
                // remove the links from the organizer, recursively
                removeAllObjects(linkOIDs);
                // The object may already be gone from the object manager; that case is ignored.
                try {
                    // remove all data from the object manager
                    refOID.removeObject();
                } catch (ObjectNotFoundException ex) {
                    // already removed from the object manager, ignore
                }
            }
        } finally {
            // Runs even when the reference was absent or an exception was thrown.
            markModified();
        }
        return true;
    }

    public Collection values() {
        Collection values = new Vector();
        Iterator<? extends ObjectReference> itr = iterator();
        while (itr.hasNext()) {
            ObjectReference ref = itr.next();
            try {
                OID<? extends ObjectReference> refOID = ref.getOID();
                // A held reference without an OID is treated as broken state: it is logged, then
                // IllegalStateException is thrown. The result is a new Vector, not a view of the
                // organizer.
                if (refOID == null) {
                    IllegalStateException ex = new IllegalStateException(
                            "Encountered ObjectReference with null OID.");
                    MessageHandler.error(ex);
                    throw ex;
                }
                values.add(ref);
            } catch (RemoteException ex) {
                IllegalStateException ex2 = new IllegalStateException(
                        "Error accesing local ObjectReference.", ex);
                MessageHandler.error(ex);
                throw ex2;
            }
        }
        return values;
    }

    /**
     * Same checks as values, but returns the reference OIDs.
     */
    public Collection<OID<? extends ObjectReference>> valuesAsOIDs() {
        Collection<OID<? extends ObjectReference>> oids = new Vector<OID<? extends ObjectReference>>();
        Iterator<? extends ObjectReference> itr = iterator();
        while (itr.hasNext()) {
            ObjectReference ref = itr.next();
            try {
                OID<? extends ObjectReference> refOID = ref.getOID();
                if (refOID == null) {
                    IllegalStateException ex = new IllegalStateException(
                            "Encountered ObjectReference with null OID.");
                    MessageHandler.error(ex);
                    throw ex;
                }
                oids.add(refOID);
            } catch (RemoteException ex) {
                IllegalStateException ex2 = new IllegalStateException(
                        "Error accesing local ObjectReference.", ex);
                MessageHandler.error(ex);
                throw ex2;
            }
        }
        return oids;
    }

    public Iterator<? extends ObjectReference> iterator() {
        return (Iterator) this.bcs.iterator();
    }

    public int getCount(Object element) throws RemoteException {
        // A null element counts as zero.
        if (element == null) {
            return 0;
        }
        int count = 0;
        java.util.Set objectOIDs;
        // we will search the collection for all refernces to the same
        // object return that
        // check to see if the passed object is an IndirectObject
        if (element instanceof IndirectObject) {
            // For an IndirectObject, only its resolved target is matched; other values use every
            // OID the object manager finds.
            OID objectOID = ((IndirectObject) element).getResolvedObjectOID();
            objectOIDs = Collections.singleton(objectOID);
        } else {
            ObjectManager om = getOID().getObjectWorkspace().getObjectManager();
            objectOIDs = om.findObjects(element);
        }
        Iterator itr = iterator();
        while (itr.hasNext()) {
            ObjectReference ref = (ObjectReference) itr.next();
            // A reference is counted once for each OID it matches. Unlike find, remote errors
            // propagate from here.
            for (Iterator oidItr = objectOIDs.iterator(); oidItr.hasNext();) {
                OID objectOID = (OID) oidItr.next();
                if (ref.getResolvedObjectOID().equals(objectOID)) {
                    count++;
                }
            }
        }
        return count;
    }

    public java.util.Set uniqueSet() {
        // Duplicates are dropped by the references' own equals.
        return new HashSet(values());
    }

    public boolean containsAll(Collection c) {
        if (c == null) {
            return false;
        }
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            Object test = itr.next();
            // Any element that is not an ObjectReference makes the answer false, because OIDs and
            // plain objects are not resolved here. A null collection is false, and an empty one is
            // true.
            if (!(test instanceof ObjectReference)) {
                return false;
            }
        }
        return this.bcs.containsAll(c);
    }

    public boolean addAll(Collection c) {
        Collection objectNotAdded = addAllObjects(c);
        return objectNotAdded.isEmpty();
    }

    public Collection addAllObjects(Collection c) {
        // Starts as a copy of c, and each successful add removes one equal element, so duplicates
        // in c are cleared one at a time. Only RemoteException is absorbed; other runtime
        // exceptions end the loop and propagate.
        Collection objectsNotAdded = new Vector(c);
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            Object element = itr.next();
            try {
                addObject(element);
                // it was successfully added
                objectsNotAdded.remove(element);
            } catch (RemoteException e) {
                // ignore
            }
        }
        return objectsNotAdded;
    }

    public boolean removeAll(Collection c) {
        Collection objectsNotRemoved = removeAllObjects(c);
        return objectsNotRemoved.isEmpty();
    }

    public Collection removeAllObjects(Collection c) {
        // An element is dropped from the returned list only when removeObject reports no failed
        // references for it.
        Collection objectsNotRemoved = new Vector(c);
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            Object element = itr.next();
            if (removeObject(element).isEmpty()) {
                objectsNotRemoved.remove(element);
            }
        }
        return objectsNotRemoved;
    }

    public boolean retainAll(Collection c) {
        // Returns the outcome of the last removal, or false when nothing had to be removed, and
        // stops at the first failed removal.
        boolean status = false;
        Iterator itr = new ArrayList(this.bcs).iterator();
        while (itr.hasNext()) {
            Object member = itr.next();
            if (c.contains(member)) {
                continue;
            }
            status = remove(member);
            if (!status) {
                break;
            }
        }
        return status;
    }

    public void clear() {
        try {
            ObjectManager om = getWorkspace().getObjectManager();
            // Works on an array copy so references can be removed from the bean context inside the
            // loop. Unlike remove, this skips the backing store, views and links, and touches only
            // the bean context and the object manager.
            Object[] bcsObjRefs = this.bcs.toArray();
            for (int i = 0; i < bcsObjRefs.length; i++) {
                ObjectReference objRef = (ObjectReference) bcsObjRefs[i];

                this.bcs.remove(objRef);
                try {
                    OID refOID = objRef.getOID();
                    // A remote failure skips only this reference's object manager removal; the
                    // reference is already out of the bean context.
                    om.removeObject(refOID);
                } catch (RemoteException e) {
                    // ignore
                }
            }
            try {
                clearProperties();
            } catch (ObjectNotFoundException e) {
                // already removed from object manager
            }
            // Runs after the children and properties are gone. An ObjectNotFoundException from
            // here is also ignored, by the outer catch.
            super.clear();
        } catch (ObjectNotFoundException e) {
            // already removed from objectmanager
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Internal error");
        } finally {
            markModified();
        }
    }

    public Collection find(Object locator) {
        Collection references = new HashSet();
        try {
            // A null locator gives an empty set.
            if (locator == null) {
                return references;
            }
            // check to see if this is an object reference already
            if (locator instanceof OID) {
                OID oidObject = (OID) locator;
                try {
                    // An OID naming an ObjectReference is replaced by that reference, so the
                    // checks below handle it.
                    if (oidObject.isObjectInstanceOf(ObjectReference.class
                            .getName())) {
                        locator = (ObjectReference) oidObject.getObject();
                    }
                } catch (ClassNotFoundException ex) {
                    MessageHandler.error(ex, "Internal error");
                }
            }
            // A reference counts only if this organizer holds it. It is also matched by target
            // below when it is an IndirectObject.
            if (locator instanceof ObjectReference
                    && containsObjectReference((ObjectReference) locator)) {
                references.add(locator);
            }
            java.util.Set objectOIDs;
            // check to see if the passed object is an IndirectObject
            if (locator instanceof IndirectObject) {
                OID objectOID = ((IndirectObject) locator)
                        .getResolvedObjectOID();
                objectOIDs = Collections.singleton(objectOID);
            } else {
                ObjectManager om = getOID().getObjectWorkspace()
                        .getObjectManager();
                objectOIDs = om.findObjects(locator);
            }
            if (!(objectOIDs.isEmpty())) {
                // There is at least one OID for this object
                Iterator itr = this.bcs.iterator();
                while (itr.hasNext()) {
                    ObjectReference ref = (ObjectReference) itr.next();
                    for (Iterator oidItr = objectOIDs.iterator(); oidItr
                            .hasNext();) {
                        OID objectOID = (OID) oidItr.next();
                        try {
                            if (ref.getResolvedObjectOID().equals(objectOID)) {
                                references.add(ref);
                            }
                        } catch (java.rmi.RemoteException e) {
                            // ignore
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            // ignore
        }
        return references;
    }

    public Object[] toArray() {
        return this.bcs.toArray();
    }

    public Object[] toArray(Object[] a) {
        return this.bcs.toArray(a);
    }

    public InputStream getResourceAsStream(String name,
            BeanContextChild bcc) throws IllegalArgumentException {
        return this.bcs.getResourceAsStream(name, bcc);
    }

    public URL getResource(String name, BeanContextChild bcc)
            throws IllegalArgumentException {
        return this.bcs.getResource(name, bcc);
    }

    public void addBeanContextMembershipListener(
            BeanContextMembershipListener l) {
        // bcml is taken out and put back so it stays last among the membership listeners.
        // BeanContextSupport notifies listeners in registration order, so callbacks are flushed
        // only after every other listener has seen a removal.
        this.bcs.removeBeanContextMembershipListener(bcml);
        this.bcs.addBeanContextMembershipListener(l);
        this.bcs.addBeanContextMembershipListener(bcml);
        markModified();
    }

    public void removeBeanContextMembershipListener(
            BeanContextMembershipListener l) {
        this.bcs.removeBeanContextMembershipListener(l);
        markModified();
    }

    public Object instantiateChild(String beanName) throws IOException,
            ClassNotFoundException {
        // The bean name is used as a class name and created through addObject. The resolved object
        // is returned, not its reference.
        OID oid = addObject(beanName);
        if (oid == null) {
            // A null OID is reported as class not found.
            throw new ClassNotFoundException(beanName);
        }
        return oid.getResolvedObject();
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        super.addPropertyChangeListener(pcl);
        markModified();
    }

    public void addPropertyChangeListener(String name,
            PropertyChangeListener pcl) {
        super.addPropertyChangeListener(name, pcl);
        markModified();
    }

    public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
        this.bcs.addVetoableChangeListener(name, vcl);
        markModified();
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        super.firePropertyChange(name, oldValue, newValue);
        // no need to markModified, propertychange (event) just happen
    }

    public void fireVetoableChange(String name, Object oldValue, Object newValue)
            throws PropertyVetoException {
        this.bcs.fireVetoableChange(name, oldValue, newValue);
        // no need to markModified, vetochange just happen
    }

    public BeanContext getBeanContext() {
        return this.bcs.getBeanContext();
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        super.removePropertyChangeListener(pcl);
        markModified();
    }

    public void removePropertyChangeListener(String name,
            PropertyChangeListener pcl) {
        super.removePropertyChangeListener(name, pcl);
        markModified();
    }

    public void removeVetoableChangeListener(String name,
            VetoableChangeListener vcl) {
        this.bcs.removeVetoableChangeListener(name, vcl);
        markModified();
    }

    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        this.bcs.setBeanContext(bc);
        markModified();
    }

    public boolean isDesignTime() {
        return this.bcs.isDesignTime();
    }

    public void setDesignTime(boolean designTime) {
        this.bcs.setDesignTime(designTime);
        markModified();
    }

    public boolean avoidingGui() {
        return this.bcs.avoidingGui();
    }

    public void dontUseGui() {
        this.bcs.dontUseGui();
        markModified();
    }

    public boolean needsGui() {
        return this.bcs.needsGui();
    }

    public void okToUseGui() {
        this.bcs.okToUseGui();
        markModified();
    }

    public void addChangeListener(ChangeListener l) {
        // Null is rejected here; EventListenerList would otherwise ignore it silently.
        if (l == null) {
            throw new NullPointerException();
        }
        // fireStateChanged reads without this lock; because the array is replaced on each change,
        // a read sees either the old array or the new one.
        synchronized (this.listenerList) {
            this.listenerList.add(ChangeListener.class, l);
        }
        markModified();
    }

    public void removeChangeListener(ChangeListener l) {
        if (l == null) {
            throw new NullPointerException();
        }
        synchronized (this.listenerList) {
            this.listenerList.remove(ChangeListener.class, l);
        }
        markModified();
    }

    protected void fireStateChanged(ChangeEvent changeEvent) {
        Object[] listeners = this.listenerList.getListenerList();
        // Walks the (class, listener) pairs from the end, so the listener added last is notified
        // first. EventListenerList replaces its array on every add or remove, so changes made
        // during dispatch do not affect this pass.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    protected void fireLocationChanged(Object fromLocator, Object toLocator) {
        // Location changes reach ChangeListeners as an Organizer.LocationChangedEvent carrying
        // both locators.
        ChangeEvent lce = new Organizer.LocationChangedEvent(this, fromLocator,
                toLocator);
        fireStateChanged(lce);
    }

    public String organizerDump() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("Dump of OrganizerImpl\n");
            sb.append(" Contents (BeanContext):\n");
            // A remote error on any reference abandons the dump and returns "ERROR\n".
            if (this.bcs != null) {
                Iterator itr = this.bcs.iterator();
                while (itr.hasNext()) {
                    ObjectReference ref = (ObjectReference) itr.next();
                    OID refOID = ref.getOID();
                    Object obj = ref.getObject();
                    OID objOID = ref.getObjectOID();
                    sb.append("  object reference(" + refOID.getObjectID()
                            + ") -> " + obj.getClass().getName() + "("
                            + objOID.getObjectID() + ")\n");
                }
            }
            // The backing store is listed separately so that differences from the bean context
            // show up.
            if (this.organizerBackingStore != null) {
                sb.append(" Contents backing store ("
                        + this.organizerBackingStore.getClass().getName()
                        + "):\n");
                Iterator itr = this.organizerBackingStore.iterator();
                while (itr.hasNext()) {
                    sb.append("  " + itr.next() + "\n");
                }
            } else {
                sb.append(" Contents backing store: EMPTY!\n");
            }
            return sb.toString();
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
        return "ERROR\n";
    }
}
