package com.valranix.alliance.service.view;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.Workspace;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

public class ViewUtil {
    /**
     * Complète la map avec le view OID de chaque OID dont la vue est nulle.
     * Si un OID n'a pas de vues, aucune vue n'est ajoutée. Si un OID a une
     * seule vue, celle-ci est ajoutée. S'il en a plusieurs, la vue créée par
     * le même créateur que l'objet est ajoutée, si disponible.
     * @param ref2viewMap - les OIDs de vues sont ajoutés à cette carte
     * @return ref2viewMap
     * @throws RemoteException
     */
    public static Map<OID, OID<? extends ObjectView>> getViewOIDsForRefOIDs(Map<OID, OID<? extends ObjectView>> ref2viewMap)
            throws RemoteException {
        // The map is both the input and the output, so null cannot be filled in.
        if (ref2viewMap == null) {
            throw new IllegalArgumentException("A non-null Map must be specified.");
        }

        Principal oprincipal;
        Principal vprincipal;

        // Only values for keys already in the map are replaced, which is not a structural change,
        // so iterating entrySet stays valid.
        for (Map.Entry<OID, OID<? extends ObjectView>> entry : ref2viewMap.entrySet()) {

            OID<?> objectOID = entry.getKey();
            OID<? extends ObjectView> viewOID = entry.getValue();
            // Entries that already have a view are kept as given.
            if (viewOID != null) {
                continue;
            }

            // The view manager of the object's own workspace is asked.
            Workspace workspace = objectOID.getResolvedObjectWorkspace();

            ViewManager vm = workspace.getViewManager();
            Set<OID<? extends ObjectView>> views = vm.getViewsForResolvedObject(objectOID);
            if (views.isEmpty()) {
                // la vue reste nulle
                continue;
            }
            if (views.size() == 1) {
                // retourne cet view
                ref2viewMap.put(objectOID, views.iterator().next());
                continue;
            }
            // Comme il y a plus d'une vue, essayez de trouver une vue
            // d'objet créée par le même utilisateur que l'objet. Si
            // aucune ne correspond, la vue reste nulle.
            for (OID<? extends ObjectView> aViewOID : views) {
                // Obtenir le créateur de la vue
                vprincipal = (Principal) aViewOID.getResolvedObjectProperty("creator");
                if (vprincipal == null) {
                    continue;
                }
                oprincipal = (Principal) objectOID.getResolvedObjectProperty("creator");
                if (oprincipal == null) {
                    continue;
                }
                if (!vprincipal.equals(oprincipal)) {
                    continue;
                }
                // met l'view et revenir de la boucle.
                ref2viewMap.put(objectOID, aViewOID);
                break;
            }
        }
        return ref2viewMap;
    }
}
