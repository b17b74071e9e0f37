package com.valranix.alliance.service.view;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Several tables are kept in step here: objectViewMap holds object-to-view pairs, organizerViewMap
 * holds parent links, and viewNameSpaces maps a name space to its names and each name to an
 * ObjectReference that points at a view.
 */
public class ViewManagerImpl extends WorkspaceManagerImpl implements ViewManager, Serializable {

    /**
     * Keep this value fixed, or managers saved earlier will no longer deserialize.
     */
    static final long serialVersionUID = 3577886508540675772L;

    ObjectViewMap objectViewMap = new ObjectViewMap();

    OrganizerViewMap organizerViewMap = new OrganizerViewMap();

    Map<Object, Map<Object, OID<ObjectReference>>> viewNameSpaces = new HashMap<Object, Map<Object, OID<ObjectReference>>>();

    public ViewManagerImpl(WorkspaceImpl workspace) throws RemoteException {
        super(workspace);
    }

    // ===========================================================================
    // Serialization Properties
    // ===========================================================================
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The reset happens only when all three tables came back null, and then they are replaced
        // with empty ones so later calls do not hit null.
        if (viewNameSpaces == null && objectViewMap == null && organizerViewMap == null) {
            MessageHandler.error("The View Manager internals are unexpectedly null, resetting the View Manager to fresh state.");
            viewNameSpaces = new HashMap<Object, Map<Object, OID<ObjectReference>>>();
            objectViewMap = new ObjectViewMap();
            organizerViewMap = new OrganizerViewMap();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Met à jour une vue d'objet associée à un nom dans un espace de nom.
     * 
     * Retourne vrai si la vue est déjà associée au tuple (nameSpace, nom)
     * ou si l'association a été enregistrée, et renvoie faux lorsque
     * l'enregistrement a échoué.
     * 
     * @param nameSpace
     * @param name
     * @param objectViewOID
     * @return boolean
     */
    @Override
    public boolean setViewForName(Object nameSpace, Object name, OID<? extends ObjectView> objectViewOID) {
        if (objectViewOID == null) {
            throw new IllegalArgumentException();
        }
        // On vérifie si la vue était déjà associé à nameSpace/name.
        // si la vue existe déjà pour ce tuple, il n'y a rien faire.
        OID<? extends ObjectView> viewOID = getViewForName(nameSpace, name);
        // getViewForName returns null for an unknown name, so this succeeds only when the same
        // view is already bound; no second reference object is created for it.
        if (objectViewOID.equals(viewOID)) {
            return true; // pas de changement
        }
        // The name space map is created before the reference is made, and it stays in place even
        // if the step below fails.
        Map<Object, OID<ObjectReference>> nameToViewMap = viewNameSpaces.get(nameSpace);
        if (nameToViewMap == null) {
            nameToViewMap = new HashMap<Object, OID<ObjectReference>>();
            viewNameSpaces.put(nameSpace, nameToViewMap);
        }
        // crée une référence d'objet vers la vue.
        // celle-ci est enregistrée avec le nom dans l'espace de nom dans une map.
        try {
            ObjectManagerImpl om = getWorkspace().getObjectManager();
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("objectOID", objectViewOID);
            OID<ObjectReference> refOID = om.addObject("com.valranix.alliance.component.organizer.ObjectReferenceImpl", args);
            // The reference is recorded as an object of the view, so removeView(objectViewOID)
            // later finds it through hasObjectsForView and clears the name binding.
            addView(refOID, objectViewOID);
            // Any reference already bound to this name is replaced in the map and then removed.
            OID<ObjectReference> oldRefOID = nameToViewMap.put(name, refOID);
            if (oldRefOID != null) {
                removeNameReference(oldRefOID);
            }
            return true;
        }
        catch (IOException ex) {
            MessageHandler.error(ex);
        }
        catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
        // Reached only when creating the reference object failed; the error has already been
        // logged.
        return false;
    }// setViewForName

    @Override
    public OID<? extends ObjectView> getViewForName(Object nameSpace, Object name) {
        Map<Object, OID<ObjectReference>> nameToViewMap = viewNameSpaces.get(nameSpace);
        if (nameToViewMap != null) {
            OID<ObjectReference> refOID = nameToViewMap.get(name);
            if (refOID != null) {
                try {
                    return refOID.getResolvedObjectOID();
                }
                catch (RemoteException ex) {
                    // ignore
                }
            }// if (refOID != null)
        }
        // Null covers an unknown name space, an unknown name, and a reference that could not be
        // resolved remotely.
        return null;
    }// getViewForName

    @Override
    public void removeViewForName(Object nameSpace, Object name) {
        // Removals lock viewNameSpaces so a name space and its names are not changed by two
        // removals at once.
        synchronized (viewNameSpaces) {
            Map<Object, OID<ObjectReference>> nameToViewMap = viewNameSpaces.get(nameSpace);
            if (nameToViewMap == null) {
                return;
            }
            OID<ObjectReference> refOID = nameToViewMap.remove(name);
            // An emptied name space is dropped, so viewNameSpaces never keeps empty inner maps.
            if (nameToViewMap.isEmpty()) {
                viewNameSpaces.remove(nameSpace);
            }
            if (refOID != null) {
                removeNameReference(refOID);
            }// end if (refOID != null)
        }// end synchronized (viewNameSpaces)
    }// removeViewForName

    private void removeNameReference(OID<ObjectReference> refOID) {
        try {
            // The view is resolved through the reference before the reference object
            // itself is removed.
            removeView(refOID, refOID.getResolvedObjectOID());
            refOID.removeObject();
        }
        catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Supprime tous les noms associés à la vue d'objet spécifiée de l'espace de nom.
     * 
     * @param objectViewOID
     */
    protected void removeViewForNames(OID<? extends ObjectView> objectViewOID) {
        synchronized (viewNameSpaces) {
            // Explicit iterators are used so entries can be removed with Iterator.remove during
            // the scan without a ConcurrentModificationException.
            Iterator<Entry<Object, Map<Object, OID<ObjectReference>>>> spaceItr = viewNameSpaces.entrySet().iterator();
            while (spaceItr.hasNext()) {
                Entry<Object, Map<Object, OID<ObjectReference>>> spaceEntry = spaceItr.next();
                Map<Object, OID<ObjectReference>> spaceMap = spaceEntry.getValue();
                for (Iterator<Map.Entry<Object, OID<ObjectReference>>> i = spaceMap.entrySet().iterator(); i.hasNext();) {
                    Entry<Object, OID<ObjectReference>> entry = i.next();
                    OID<ObjectReference> objectRefOID = entry.getValue();
                    try {
                        // If one reference fails to resolve, the error is logged, the entry is
                        // kept, and the scan goes on.
                        if (objectRefOID.getResolvedObjectOID().equals(objectViewOID)) {
                            // Mets à jour les deux tables de hachage
                            removeView(objectRefOID, objectViewOID);
                            objectRefOID.removeObject();
                            // Supprime l'entrée qui fait le lien entre l'espace de nommage et la reférence d'objets.
                            i.remove();
                        }
                    }
                    catch (RemoteException e) {
                        MessageHandler.error(e);
                    }
                }// end for
                if (spaceMap.isEmpty()) {
                    spaceItr.remove();
                }
            }// end while
        }// end synchronized (viewNameSpaces)
    }// end removeViewForNames

    /**
     * Crée une nouvelle vue pour l'objet spécifié.
     * 
     * Si l'objet spécifié est un organizer, une vue d'organizer est crée.
     * L'OID résultant est retourné.
     * 
     * @param objectOID
     *            - l'objet qui doit être vu
     * @return l'OID de la vue créée
     */
    @Override
    public OID<? extends ObjectView> addView(OID<?> objectOID) {
        // The cast picks the Map overload; a bare null would be ambiguous with addView(OID, OID).
        return addView(objectOID, (Map<String, ?>) null);
    }

    /**
     * Crée une nouvelle vue pour l'objet spécifié.
     *
     * Si l'objet spécifié est un organizer, une vue d'organizer est crée.
     *
     * L'OID résultant est retourné.
     * @param objectOID - l'objet qui doit être vu
     * @param args - les arguments passé on constructeur
     * @return L'OID résultant
     */
    @Override
    public OID<? extends ObjectView> addView(OID<?> objectOID, Map<String, ?> args) {
        try {
            ObjectManagerImpl om = getWorkspace().getObjectManager();
            OID<? extends ObjectView> objectViewOID;
            // Organizers get an OrganizerViewImpl and everything else gets an ObjectViewImpl, each
            // built by the object manager with args, which may be null.
            if (objectOID.isResolvedObjectInstanceOf("com.valranix.alliance.component.organizer.OrganizerImpl")) {
                objectViewOID = om.addObject("com.valranix.alliance.service.view.OrganizerViewImpl", args);
            }
            else {
                objectViewOID = om.addObject("com.valranix.alliance.service.view.ObjectViewImpl", args);
            }// else
            // Get the view object.
            ObjectView objectView = objectViewOID.getObject();
            // Add the object to view.
            objectView.addObject(objectOID);
            return objectViewOID;
        }// end try
        catch (IOException ex) {
            MessageHandler.error(ex);
        }// end catch
        catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }// end catch
        // Null means the view could not be created; callers receive null rather than an exception.
        return null;
    }// end addView

    /**
     * Associe l'objet OID spécifié à la vue de l'objet spécifié.
     * 
     * True est retourné si la liaison n'existe pas déjà.
     * 
     * @param objectOID
     *            - l'objet qui doit être vu
     * @param objectViewOID
     *            - la vue
     * @return boolean
     */
    @Override
    public boolean addView(OID<?> objectOID, OID<? extends ObjectView> objectViewOID) {
        // True only when the pair was not already recorded.
        return objectViewMap.addView(objectOID, objectViewOID);
    }// addView

    /**
     * Supprime l'objet de vue spécifiée de toutes les vues.
     * 
     * Vrai est retourné si un OID est supprimé, sinon faux est retourné.
     * 
     * @param objectViewOID
     *            - la vue à supprimer
     * @return boolean
     */
    @Override
    public boolean removeView(OID<? extends ObjectView> objectViewOID) {
        boolean result = objectViewMap.removeView(objectViewOID);
        // Supprime la vue de tous les organizerviews parent.
        if (result) {
            // Parent links and name bindings are cleaned up only when the view was actually
            // removed from objectViewMap.
            organizerViewMap.removeViewFromParentViews(objectViewOID);
            // Suppression de la vue de tous les noms associés à la vue d'objet.
            if (objectViewMap.hasObjectsForView(objectViewOID)) {
                removeViewForNames(objectViewOID);
            }
        }// if (result)
        return result;
    }// end removeView

    /**
     * Supprime la vue de l'objet spécifiée de l'ObjectOID spécifié.
     * 
     * Vrai est retourné si un OIDView est supprimé, sinon faux est retourné.
     * 
     * @param objectOID
     *            - l'objet auquel la vue est associée
     * @param objectViewOID
     *            - la vue à supprimer
     * @return boolean
     */
    @Override
    public boolean removeView(OID<?> objectOID, OID<? extends ObjectView> objectViewOID) {
        boolean result = objectViewMap.removeView(objectOID, objectViewOID);
        if (result) {
            // Remove from all parent organizerviews.
            result = organizerViewMap.removeViewFromParentViews(objectOID, objectViewOID);
        }
        return result;
    }// end removeView

    /**
     * Retire toutes les vues associées à l'ObjectOID spécifié.
     * 
     * True est toujours renvoyé.
     * 
     * @param objectOID
     *            - l'objet pour lequel supprimer les vues
     * @return boolean
     */
    public boolean removeViews(OID<?> objectOID) throws RemoteException {
        Set<OID<? extends ObjectView>> touchedViewOIDs = objectViewMap.removeObjects(objectOID);
        organizerViewMap.removeViewsFromParentViews(objectOID, touchedViewOIDs);
        return true;
    }// end removeViews

    /**
     * Addes an OID to a parent view creating a new view for it.
     *
     * @param objectOID
     * @param parentViewOID
     * @return OID de la nouvelle vue d'objet ajoutée à la parentView
     * @throws RemoteException
     */
    public OID<? extends ObjectView> addViewToParentView(OID<?> objectOID, OID<OrganizerView> parentViewOID) throws RemoteException {
        // The cast picks the Map overload; with a bare null this call would also match the (OID,
        // OID, OID) overload.
        return addViewToParentView(objectOID, parentViewOID, (Map<String, ?>) null);
    }

    public OID<? extends ObjectView> addViewToParentView(OID<?> objectOID, OID<OrganizerView> parentViewOID, Map<String, ?> args) throws RemoteException {
        // addView returns null on failure, and that null is passed on to organizerViewMap and the
        // caller.
        OID<? extends ObjectView> objectViewOID = addView(objectOID, args);
        organizerViewMap.addViewToParentView(objectOID, objectViewOID, parentViewOID);
        markModified();
        return objectViewOID;
    }

    /**
     * Addes a relationship between the objectOID and the objectViewOID to the
     * parentViewOID. If the objectViewOID is already added with the specified OID,
     * false is returned.
     * 
     * @param objectOID
     * @param objectViewOID
     * @param parentViewOID
     * @return boolean
     * @throws RemoteException
     */
    @Override
    public boolean addViewToParentView(OID<?> objectOID, OID<? extends ObjectView> objectViewOID, OID<OrganizerView> parentViewOID) throws RemoteException {
        // The workspace is marked modified before the add, so it is flagged even when the link
        // already existed and false is returned.
        getWorkspace().setModified(true);
        return organizerViewMap.addViewToParentView(objectOID, objectViewOID, parentViewOID);
    }// addViewToParentView

    /**
     * Supprimes l'association entre l'ObjectOID et la parentView spécifiée.
     * 
     * Si une association a été supprimé, l'objetViewOID est retourné sinon null est retourné.
     * 
     * @param objectOID
     * @param parentViewOID
     * @return OID de l'objet spécifique supprimé de la parentView
     * @throws RemoteException
     */
    public OID<? extends ObjectView> removeViewFromParentView(OID<?> objectOID, OID<OrganizerView> parentViewOID) throws RemoteException {
        // The child view is read first, because after removal it can no longer be looked up for
        // the return value.
        OID<? extends ObjectView> objectViewOID = organizerViewMap.getChildView(objectOID, parentViewOID);
        if (objectViewOID == null) {
            return null;
        }
        boolean result = organizerViewMap.removeViewFromParentView(objectOID, parentViewOID);
        // Set whenever a child view existed, even if the removal below reports false.
        getWorkspace().setModified(true);
        return result ? objectViewOID : null;
    }// end removeViewFromParentView

    /**
     * Retourne un ensemble d'ObjectOIDs pour toutes les vues associées à la vue d'objet spécifié.
     *
     * L'ensemble résultant peut être vide mais ne sera jamais nul à moins qu'une exception ne soit levée.
     * 
     * @param objectViewOID
     * @return Set
     */
    @Override
    public Set<OID<?>> getObjectsForView(OID<? extends ObjectView> objectViewOID) {
        return objectViewMap.getObjectsForView(objectViewOID);
    }

    /**
     * Revoie les objets résolus sur view.
     * @param objectViewOID
     * @return les objets résolus sur ue view
     */
    public Set<OID<?>> getResolvedObjectsForView(OID<? extends ObjectView> objectViewOID) throws RemoteException {
        return objectViewMap.getResolvedObjectsForView(objectViewOID);
    }

    /**
     * Returns a set of ViewOIDs for the specified ObjectOID.
     * The returned set may be empty but will never be null.
     * 
     * @param objectOID
     * @return Set
     */
    @Override
    public Set<OID<? extends ObjectView>> getViews(OID<?> objectOID) {
        return objectViewMap.getViews(objectOID);
    }

    /**
     * Renvoyer les vues de l'objet résolu à partir de l'objectOID spécifié
     * 
     * @param objectOID
     * @return Set
     */
    public Set<OID<? extends ObjectView>> getViewsForResolvedObject(OID objectOID) {
        return objectViewMap.getViewsForResolvedObject(objectOID);
    }

    /**
     * Renvoyer un ensemble du parent qui contient l' objectViewOID spécifié de l'objectOID.
     * Le jeu résultant peut être vide, mais ne sera jamais nul.
     * 
     * @param objectOID
     * @param objectViewOID
     * @return Set
     */
    @Override
    public Set<OID<OrganizerView>> getParentViews(OID<?> objectOID, OID<? extends ObjectView> objectViewOID) {
        return organizerViewMap.getParentViews(objectOID, objectViewOID);
    }

    /**
     * Renvoyer la vue enfant de l'ObjectOID dans la vue d'organisateur parentViewOID.
     * 
     * @param objectOID
     * @param parentViewOID
     * @return OID de la vue d'enfant spécifique de l'ObjectOID
     */
    @Override
    public OID<? extends ObjectView> getChildView(OID<?> objectOID, OID<OrganizerView> parentViewOID) {
        return organizerViewMap.getChildView(objectOID, parentViewOID);
    }

    /**
     * Renvoyer une carte des ObjectOIDs et de leurs vues associés à une vue d'organisation.
     * 
     * @param parentViewOID
     * @return Map
     */
    public Map<OID<?>, OID<? extends ObjectView>> getChildrenForView(OID<OrganizerView> parentViewOID) {
        return organizerViewMap.getChildrenForView(parentViewOID);
    }

    /**
     * Renvoyer une carte de view parentView's pour la vue d'objet spécifiée et leur ObjectOID associé.
     * 
     * @param objectViewOID
     * @return Map
     */
    public Map<OID<?>, Set<OID<OrganizerView>>> getParentsForView(OID<? extends ObjectView> objectViewOID) {
        return organizerViewMap.getParentsForView(objectViewOID);
    }

    /**
     * For debugging purposes only.
     * 
     * @throws RemoteException
     */
    @Override
    public void dump() throws RemoteException {
        MessageHandler.debug("View Manager Internals:");
        MessageHandler.debug("Dumping the ObjectViewMap");
        objectViewMap.dump();
        MessageHandler.debug("");
        MessageHandler.debug("Dumping the OrganizerViewMap");
        organizerViewMap.dump();
        MessageHandler.debug("");
        MessageHandler.debug("Dumping the viewNameSpaces map");
        // A reference that fails to resolve is logged as an error and the dump goes on.
        for (Iterator spaceItr = viewNameSpaces.keySet().iterator(); spaceItr.hasNext();) {
            Object spaceName = spaceItr.next();
            MessageHandler.debug("    NameSpace= " + spaceName);
            for (Iterator i = viewNameSpaces.get(spaceName).entrySet().iterator(); i.hasNext();) {
                Entry entry = (Entry) i.next();
                Object key = entry.getKey();
                OID refOID = (OID) entry.getValue();
                try {
                    MessageHandler.debug("      Name= " + key + " Ref= " + refOID + " View= " + refOID.getResolvedObjectOID());
                }
                catch (RemoteException ex) {
                    MessageHandler.error("      Name= " + key + " Ref= " + refOID + " Error getting View");
                }
            }
        }
    }// dump

}// fin Class ViewManagerImpl
