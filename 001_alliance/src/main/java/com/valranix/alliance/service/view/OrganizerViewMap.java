/*
 * Keeps a two-way index between objects, the child views that show them and the organizer views
 * that hold those child views, so either side can be looked up directly. objectViewMap runs child
 * view, then object, then the set of parent organizer views. organizerViewMap runs parent view,
 * then object, then that parent's single child view for the object. Every public method works
 * under the instance's own monitor, and each mutator updates both maps together, removing any
 * inner map or set it leaves empty. Queries that return collections hand back fresh copies rather
 * than the live inner ones.
 */
package com.valranix.alliance.service.view;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bulk removal methods call other synchronized methods while already holding this monitor,
 * which works because Java monitors are reentrant.
 */
public class OrganizerViewMap implements Serializable
{
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field layout
     * stays compatible.
     */
    static final long serialVersionUID = 6407743616300848795L;

    /**
     * Mirror of organizerViewMap: parent P appears in objectViewMap[V][O] exactly when
     * organizerViewMap[P][O] is V, and every mutator keeps both sides in step.
     */
    Map<OID<? extends ObjectView>, Map<OID<?>, Set<OID<OrganizerView>>>> objectViewMap;
    /**
     * The inner map is keyed by object, so a parent can hold at most one child view per object;
     * adding a second one replaces the first.
     */
    Map<OID<OrganizerView>, Map<OID<?>, OID<? extends ObjectView>>> organizerViewMap;

    public OrganizerViewMap()
    {
        objectViewMap = new HashMap<OID<? extends ObjectView>, Map<OID<?>, Set<OID<OrganizerView>>>>();
        organizerViewMap = new HashMap<OID<OrganizerView>, Map<OID<?>, OID<? extends ObjectView>>>();
    }

    /**
     * Both maps are non-transient fields, so default serialization restores the whole index and
     * nothing derived needs rebuilding.
     */
    private void readObject(
        ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(
        ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
    }

    /**
     * Links the child view to the parent for this object in both maps, replacing any different
     * child view the parent already had for it; the result is always true.
     */
    public boolean addViewToParentView(
        OID<?> objectOID,
        OID<? extends ObjectView> objectViewOID,
        OID<OrganizerView> parentViewOID)
    {
        synchronized (this) {
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

            if (objectToParentViewMap == null) {
                objectToParentViewMap = new HashMap<OID<?>, Set<OID<OrganizerView>>>();
                objectViewMap.put(objectViewOID, objectToParentViewMap);
            }

            Set<OID<OrganizerView>> parentViewSet =
                objectToParentViewMap.get(objectOID);

            if (parentViewSet == null) {
                parentViewSet = new HashSet<OID<OrganizerView>>();
                objectToParentViewMap.put(objectOID, parentViewSet);
            }

            parentViewSet.add(parentViewOID);

            Map<OID<?>, OID<? extends ObjectView>> objectToViewMap =
                organizerViewMap.get(parentViewOID);

            if (objectToViewMap == null) {
                objectToViewMap = new HashMap<OID<?>, OID<? extends ObjectView>>();
                organizerViewMap.put(parentViewOID, objectToViewMap);
            }

            // put returns the previous child view. Example: P showed O through V1 and now gets V2,
            // so organizerViewMap[P][O] becomes V2 and P must also leave objectViewMap[V1][O], or
            // V1 would keep listing P as a parent.
            OID<? extends ObjectView> oldViewOID = objectToViewMap.put(objectOID, objectViewOID);

            if (oldViewOID != null && !oldViewOID.equals(objectViewOID)) {
                Map<OID<?>, Set<OID<OrganizerView>>> oldObjectToParentViewMap =
                    objectViewMap.get(oldViewOID);
                // The reverse entry for the old view may be missing, so this is null-guarded
                // rather than assumed.
                Set<OID<OrganizerView>> oldParentViewSet = (oldObjectToParentViewMap == null) ?
                    null : oldObjectToParentViewMap.get(objectOID);

                if (oldParentViewSet != null) {
                    oldParentViewSet.remove(parentViewOID);

                    // Prunes empty sets and maps so that hasChildView keeps answering false for a
                    // view with no links left.
                    if (oldParentViewSet.isEmpty()) {
                        oldObjectToParentViewMap.remove(objectOID);

                        if (oldObjectToParentViewMap.isEmpty()) {
                            objectViewMap.remove(oldViewOID);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Removes only the link in this one parent and returns false when the parent has no child view
     * for the object.
     */
    public boolean removeViewFromParentView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID)
    {
        synchronized (this) {
            Map<OID<?>, OID<? extends ObjectView>> objectToObjectViewMap =
                organizerViewMap.get(parentViewOID);

            if (objectToObjectViewMap == null) {
                return false;
            }

            OID<? extends ObjectView> objectViewOID =
                objectToObjectViewMap.remove(objectOID);

            if (objectViewOID == null) {
                return false;
            }

            if (objectToObjectViewMap.isEmpty()) {
                organizerViewMap.remove(parentViewOID);
            }

            // The forward entry has already been removed at this point, so a false from here on
            // only means the reverse index held no matching entry.
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

            if (objectToParentViewMap == null) {
                return false;
            }

            Set<OID<OrganizerView>> parentViewSet =
                objectToParentViewMap.get(objectOID);

            if (parentViewSet == null) {
                return false;
            }

            parentViewSet.remove(parentViewOID);

            if (parentViewSet.isEmpty()) {
                objectToParentViewMap.remove(objectOID);

                if (objectToParentViewMap.isEmpty()) {
                    objectViewMap.remove(objectViewOID);
                }
            }

            return true;
        }
    }

    /**
     * Uses the reverse set to find every parent holding this object through this view, and drops
     * the object from each of those parents.
     */
    public boolean removeViewFromParentViews(
        OID<?> objectOID,
        OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

if (objectToParentViewMap == null) {
    return false;
}

                Set<OID<OrganizerView>> parentViewSet =
                objectToParentViewMap.remove(objectOID);

            if (parentViewSet == null) {
                return false;
            }

            if (objectToParentViewMap.isEmpty()) {
                objectViewMap.remove(objectViewOID);
            }

            for (OID<OrganizerView> parentViewOID : parentViewSet) {
                Map<OID<?>, OID<? extends ObjectView>> objectToObjectViewMap =
                    organizerViewMap.get(parentViewOID);

                if (objectToObjectViewMap == null) {
                    continue;
                }

                // Removes the object's key without checking that it maps to objectViewOID, relying
                // on the two maps matching each other.
                objectToObjectViewMap.remove(objectOID);

                if (objectToObjectViewMap.isEmpty()) {
                    organizerViewMap.remove(parentViewOID);
                }
            }

            return true;
        }
    }

    public boolean removeViewsFromParentViews(
        OID<?> objectOID,
        Set<OID<? extends ObjectView>> objectViewOIDs)
    {
        synchronized (this) {
            boolean result = true;

            for (OID<? extends ObjectView> objectViewOID : objectViewOIDs) {
                // &= does not short-circuit, so every view is processed even after a failure; the
                // result is true only if each call succeeded, and true for an empty set.
                result &= this.removeViewFromParentViews(objectOID, objectViewOID);
            }

            return result;
        }
    }

    public boolean removeViewFromParentViews(
        OID<? extends ObjectView> objectViewOID)
    {
        boolean result = true;

        synchronized (this) {
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

            if (objectToParentViewMap == null) {
                return false;
            }

            // iterate over a copy, since removal modifies the key set
            for (OID<?> objectOID : new HashSet<OID<?>>(objectToParentViewMap.keySet())) {
                // Each call shrinks objectToParentViewMap and removes the view's outer key once
                // its last object is gone; the local reference stays usable throughout.
                result &= this.removeViewFromParentViews(objectOID, objectViewOID);
            }

            return result;
        }
    }

    /**
     * A null result means the view is unknown, while an empty set means the view is known but this
     * object has no parent under it.
     */
    public Set<OID<OrganizerView>> getParentViews(
        OID<?> objectOID,
        OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

            if (objectToParentViewMap == null) {
                return null;
            }

            Set<OID<OrganizerView>> parentViewSet =
                objectToParentViewMap.get(objectOID);

            if (parentViewSet == null) {
                return new HashSet<OID<OrganizerView>>();
            }

            return new HashSet<OID<OrganizerView>>(parentViewSet);
        }
    }

    /**
     * Returns null both when the parent is unknown and when it holds no child view for the object.
     */
    public OID<? extends ObjectView> getChildView(
        OID<?> objectOID,
        OID<OrganizerView> parentViewOID)
    {
        synchronized (this) {
            Map<OID<?>, OID<? extends ObjectView>> objectToObjectViewMap =
                organizerViewMap.get(parentViewOID);

                if (objectToObjectViewMap == null) {
                return null;
            }

            return objectToObjectViewMap.get(objectOID);
        }
    }

    /**
     * Unlike getParentsForView, an unknown parent yields an empty map rather than null.
     */
    public Map<OID<?>, OID<? extends ObjectView>> getChildrenForView(
        OID<OrganizerView> parentViewOID)
    {
        synchronized (this) {
            Map<OID<?>, OID<? extends ObjectView>> objectToObjectViewMap =
                organizerViewMap.get(parentViewOID);

            if (objectToObjectViewMap == null) {
                return new HashMap<OID<?>, OID<? extends ObjectView>>();
            }

            return new HashMap<OID<?>, OID<? extends ObjectView>>(objectToObjectViewMap);
        }
    }

    public Map<OID<?>, Set<OID<OrganizerView>>> getParentsForView(
        OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            Map<OID<?>, Set<OID<OrganizerView>>> objectToParentViewMap =
                objectViewMap.get(objectViewOID);

            if (objectToParentViewMap == null) {
                return null;
            }

            Map<OID<?>, Set<OID<OrganizerView>>> copyObjectToParentViewMap =
                new HashMap<OID<?>, Set<OID<OrganizerView>>>();

            // Each parent set is copied as well, so callers can change the result without touching
            // the index.
            for (Map.Entry<OID<?>, Set<OID<OrganizerView>>> entry :
                objectToParentViewMap.entrySet()) {
                copyObjectToParentViewMap.put(entry.getKey(),
                    new HashSet<OID<OrganizerView>>(entry.getValue()));
            }

            return copyObjectToParentViewMap;
        }
    }

    /**
     * Because emptied inner maps are removed, a non-null entry means the parent holds at least one
     * child view.
     */
    public boolean hasParentView(
        OID<? extends ObjectView> parentViewOID)
    {
        synchronized (this) {
            if (organizerViewMap.get(parentViewOID) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only while the view still shows at least one object in some parent.
     */
    public boolean hasChildView(
        OID<? extends ObjectView> objectViewOID)
    {
        synchronized (this) {
            if (objectViewMap.get(objectViewOID) != null) {
                return true;
            }
        }

        return false;
    }

    public void clear()
    {
        synchronized (this) {
            objectViewMap.clear();
            organizerViewMap.clear();
        }
    }

    /**
     * Writes both indexes to the debug log; getObject is resolved for each view OID, and a null
     * result is printed as a null ComponentAdapter instead of a class name.
     */
    public void dump()
        throws RemoteException
    {
        synchronized (this) {
             MessageHandler.debug("ObjectView->Object->ParentView(Set) Map:");
            for (Map.Entry<OID<? extends ObjectView>, Map<OID<?>, Set<OID<OrganizerView>>>> ovOREntry :
                objectViewMap.entrySet()) {
                OID<? extends ObjectView> objectViewOID = ovOREntry.getKey();
ObjectView objectView =  objectViewOID.getObject();

                if (objectView != null) {
                     MessageHandler.debug("  Object View: " +
                        objectViewOID + " (" + objectView.getComponentAdapterClassName() + ")");
                } else {
                     MessageHandler.debug("  Object View: " +
                        objectViewOID + " (null ComponentAdapter)");
                }

                Map<OID<?>, Set<OID<OrganizerView>>> orOrgVMap =
                    ovOREntry.getValue();

                for (Map.Entry<OID<?>, Set<OID<OrganizerView>>> orOrgVEntry :
                    orOrgVMap.entrySet()) {
                    OID<?> objectReferenceOID = orOrgVEntry.getKey();

                     MessageHandler.debug("    Object Reference: " +
                        objectReferenceOID + " (" +
                        objectReferenceOID.getResolvedObjectClassName() + ") maps to");

                    Set<OID<OrganizerView>> orgVSet = orOrgVEntry.getValue();

                    for (OID<OrganizerView> organizerViewOID : orgVSet) {
                        OrganizerView  organizerView = organizerViewOID.getObject();

                        if (organizerView != null) {
                             MessageHandler.debug("      Parent View: " + organizerViewOID + " (" + organizerView.getComponentAdapterClassName() + ")\n");
                        } else {
                             MessageHandler.debug("      Parent View: " + organizerViewOID + " (null ComponentAdapter)");
                        }
                    }
                 }
            }

             MessageHandler.debug("ParentView->Object->ObjectView Map:");
            for (Map.Entry<OID<OrganizerView>, Map<OID<?>, OID<? extends ObjectView>>> orgVOREntry :
                organizerViewMap.entrySet()) {
                OID<OrganizerView> organizerViewOID = orgVOREntry.getKey();

                 // Parent views are labelled with getResolvedObjectClassName rather than by
                 // resolving the organizer view itself.
                 MessageHandler.debug("  Parent View: " +
                    organizerViewOID + " (" +
                    organizerViewOID.getResolvedObjectClassName() + ")");

                Map<OID<?>, OID<? extends ObjectView>> orOVMap =
                    orgVOREntry.getValue();

                for (Map.Entry<OID<?>, OID<? extends ObjectView>> orOVEntry :
                    orOVMap.entrySet()) {
                    OID<?> objectReferenceOID = orOVEntry.getKey();

                    MessageHandler.debug("    Object: " +
                        objectReferenceOID + " (" +
                        objectReferenceOID.getResolvedObjectClassName() + ") maps to");

                    OID<? extends ObjectView> objectViewOID =
                        orOVEntry.getValue();
                        ObjectView objectView =  objectViewOID.getObject();

                    if (objectView != null) {
                         MessageHandler.debug("      Object View: " +
                            objectViewOID + " (" + objectView.getComponentAdapterClassName() +
                            ")\n");
                    } else {
                         MessageHandler.debug("      Object View: " + objectViewOID + " (null ComponentAdapter)");
                    }
                 }
            }
        }
    }
}
