package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.ViewManagerImpl;
import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workflow.event.WorkflowManagerListener;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

/**
 * Keeps two maps in step. One maps a category name to its category; the other maps that category
 * object to the OIDs of its workflow nodes. Every method that renames or removes a category
 * touches both maps.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable,
        WorkflowInstanceStateChangeListener {

    /**
     * OID of a property-change listener that removeWorkflowNodeFromCategory detaches from a node
     * before the node is removed. When null, that detach step is skipped.
     */
    protected OID workflowManagerNodePropertyChangeProxyOID;

    protected Map<String, WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;

    /**
     * The category objects themselves are the keys here, so a key must be taken out before any
     * change that could alter its equals or hashCode, and put back afterwards.
     */
    protected Map<WorkflowNodeCategory, List<OID<WorkflowNode>>> workflowNodeCategoryToWorkflowNodeOIDListMap;

    /**
     * Being transient, these listeners are not serialized. The initializer runs when the object is
     * constructed, not when it is deserialized.
     */
    protected transient EventListenerList listenerList = new EventListenerList();

    /**
     * A null icon, null description or null deletable flag leaves that attribute unchanged, so
     * this method cannot clear them. Both names must be non-empty even when only other attributes
     * change.
     */
    public WorkflowNodeCategory updateWorkflowNodeCategory(String oldCategoryName, String newCategoryName,
            Icon newPaletteIcon, String newDescription, Boolean newDeletable) throws WorkflowManagerException {
        if (oldCategoryName == null || oldCategoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (newCategoryName == null || newCategoryName.equals("")) {
            String message = "A non-null new category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "A category name to category Map is null.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            String message = "A node category to node Map is null.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(oldCategoryName)) {
            String message = "A category named '" + oldCategoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(oldCategoryName);
        if (wnc == null) {
            String message = "A category named '" + oldCategoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        boolean gotChanges = false;
        // name
        if (newCategoryName != null && !newCategoryName.equals(oldCategoryName)) {
            // The node list is lifted out and re-added around setName. This keeps the
            // category-keyed map consistent if the category's equality or hash depends on its
            // name.
            workflowNodeCategoryNameToWorkflowNodeCategoryMap.remove(oldCategoryName);
            List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
            workflowNodeCategoryToWorkflowNodeOIDListMap.remove(wnc);
            wnc.setName(newCategoryName);
            // There is no check that newCategoryName is free, so put replaces any category already
            // stored under that name.
            workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(newCategoryName, wnc);
            workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, nodeOIDList);
            gotChanges = true;
        }
        // paletteIcon
        Icon oldPaletteIcon = wnc.getPaletteIcon();
        // The old icon is only compared when both icons are non-null. A non-null new icon always
        // replaces a null old one.
        if (oldPaletteIcon != null && newPaletteIcon != null) {
            if (!newPaletteIcon.equals(oldPaletteIcon)) {
                wnc.setPaletteIcon(newPaletteIcon);
                gotChanges = true;
            }
        } else if (newPaletteIcon != null) {
            wnc.setPaletteIcon(newPaletteIcon);
            gotChanges = true;
        }
        // description
        String oldDescription = wnc.getDescription();
        if (oldDescription != null && newDescription != null) {
            if (!newDescription.equals(oldDescription)) {
                wnc.setDescription(newDescription);
                gotChanges = true;
            }
        } else if (newDescription != null) {
            wnc.setDescription(newDescription);
            gotChanges = true;
        }
        // deletable
        boolean oldDeletable = wnc.isDeletable();
        if (newDeletable == null) {
            // do nothing if newDeletable is null
        } else {
            if (oldDeletable != newDeletable.booleanValue()) {
                wnc.setDeletable(newDeletable);
                gotChanges = true;
            }
        }
        // The manager is marked modified even when nothing changed. The update event fires only on
        // a real change and carries the new name, a null class name and the old name.
        markModified();
        if (gotChanges) {
            this.fireWorkflowNodeCategoryUpdated(newCategoryName, null, oldCategoryName);
        }
        return wnc;
    }

    /**
     * Nothing is changed unless the name exists and the category is deletable. Those checks throw
     * before either map is touched.
     */
    public void removeWorkflowNodeCategory(String categoryName) throws WorkflowManagerException, RemoteException {

        if (categoryName == null || categoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "Thre are no categories present.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryExists(categoryName)) {
            String message = "The category '" + categoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }
        WorkflowNodeCategory wnc = getWorkflowNodeCategory(categoryName);
        // check if category is deletable
        if (!wnc.isDeletable()) {
            String message = "The category '" + categoryName + "' is not deletable.";
            throw new WorkflowManagerException(message);
        }
        // The category leaves both maps before its nodes are inspected. Each method exit fires
        // exactly one removal event after markModified.
        wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.remove(categoryName);
        if (!workflowNodeCategoryToWorkflowNodeOIDListMap.containsKey(wnc)) {
            markModified();
            this.fireWorkflowNodeCategoryRemoved(wnc);
            return;
        }
        List gnOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        workflowNodeCategoryToWorkflowNodeOIDListMap.remove(wnc);
        if (gnOIDList == null || gnOIDList.isEmpty()) {
            markModified();
            this.fireWorkflowNodeCategoryRemoved(wnc);
            return;
        }
        // only remove nodes that don't belong to any other
        // WorkflowNodeCategory
        ViewManagerImpl vm = getWorkspace().getViewManager();
        // The category is already out of both maps, so workflowNodeExists is evaluated without it.
        // A node's views are removed before the node object itself.
        Iterator itr = gnOIDList.iterator();
        while (itr.hasNext()) {
            OID workflowNodeOID = (OID) itr.next();
            if (!workflowNodeExists(workflowNodeOID)) {
                // remove views
                vm.removeViews(workflowNodeOID);
                workflowNodeOID.removeObject();
            }
        }

        markModified();
        this.fireWorkflowNodeCategoryRemoved(wnc);
    }

    /**
     * A category that is not deletable makes removeWorkflowNodeCategory throw. That ends the loop
     * early, leaves earlier categories removed and keeps both maps non-null.
     */
    public void removeAllWorkflowNodeCategories() throws WorkflowManagerException, RemoteException {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return;
        }
        // The entries are copied because each removeWorkflowNodeCategory call removes from the
        // live name map. Iterating its entrySet directly would fail with
        // ConcurrentModificationException.
        Set<Map.Entry<String, WorkflowNodeCategory>> copyForRemove = new HashSet(workflowNodeCategoryNameToWorkflowNodeCategoryMap.entrySet());
        Iterator itr = copyForRemove.iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String categoryName = (String) entry.getKey();
            // removes category, cleans up nodes
            removeWorkflowNodeCategory(categoryName);
        }
        // Both maps end up null, which the getters treat the same as "no categories".
        workflowNodeCategoryNameToWorkflowNodeCategoryMap = null;
        workflowNodeCategoryToWorkflowNodeOIDListMap = null;
        markModified();
    }

    /**
     * An unknown name returns null rather than throwing. An empty name is accepted here, unlike in
     * the update and remove methods.
     */
    public WorkflowNodeCategory getWorkflowNodeCategory(String categoryName) throws WorkflowManagerException {
        if (categoryName == null) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        return workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
    }

    /**
     * Returns the first category whose list contains the OID. If several do, which one is returned
     * depends on the map's iteration order. Null means no match or no map.
     */
    public WorkflowNodeCategory getWorkflowNodeCategory(OID workflowNodeOID) {
        WorkflowNodeCategory category = null;
        if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            return category;
        }
        Iterator wcItr = workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();
        while (wcItr.hasNext()) {
            Map.Entry wcEntry = (Map.Entry) wcItr.next();
            List nodeOIDList = (List) wcEntry.getValue();
            if (nodeOIDList != null) {
                if (nodeOIDList.contains(workflowNodeOID)) {
                    category = (WorkflowNodeCategory) wcEntry.getKey();
                    break;
                }
            }
        }
        return category;
    }

    /**
     * Built-in categories come first, in BUILT_IN_NODE_CATEGORY_NAMES order. The rest follow in
     * HashSet order, which is unspecified. The key set is copied so removing names does not touch
     * the map.
     */
    public List<WorkflowNodeCategory> getWorkflowNodeCategories() {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return Collections.emptyList();
        }
        Set<String> categoryNameSet = new HashSet(workflowNodeCategoryNameToWorkflowNodeCategoryMap.keySet());
        if (categoryNameSet == null) {
            return Collections.emptyList();
        }
        // puts built-ins first
        List<WorkflowNodeCategory> categoryList = new Vector(categoryNameSet.size());
        for (int i = 0; i < BUILT_IN_NODE_CATEGORY_NAMES.length; i++) {
            if (categoryNameSet.contains(BUILT_IN_NODE_CATEGORY_NAMES[i])) {
                WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(BUILT_IN_NODE_CATEGORY_NAMES[i]);
                categoryList.add(wnc);
                categoryNameSet.remove(BUILT_IN_NODE_CATEGORY_NAMES[i]);
            }
        }
        // then the remaining categories
        Iterator itr = categoryNameSet.iterator();
        while (itr.hasNext()) {
            String categoryName = (String) itr.next();
            WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
            categoryList.add(wnc);
        }
        return categoryList;
    }

    /**
     * Returns a sorted copy, so changes to it do not reach the map. Sorting uses String ordering,
     * which is case-sensitive, e.g. "Zeta" sorts before "alpha".
     */
    public Set<String> getWorkflowNodeCategoryNames() {
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            return Collections.emptySet();
        }
        Set<String> keySet = workflowNodeCategoryNameToWorkflowNodeCategoryMap.keySet();
        // sorts category names alphabetically
        return new TreeSet(keySet);
    }

    /**
     * Collects every category listing this OID, unlike getWorkflowNodeCategory(OID), which stops
     * at the first.
     */
    public Set<WorkflowNodeCategory> getWorkflowNodeCategories(OID workflowNodeOID) {
        if (workflowNodeOID == null) {
            return Collections.emptySet();
        }
        if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
            return Collections.emptySet();
        }
        // A TreeSet needs WorkflowNodeCategory to be Comparable, and its order follows compareTo.
        // Categories that compare equal collapse to one element.
        Set<WorkflowNodeCategory> rset = new TreeSet();
        Iterator itr = workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            WorkflowNodeCategory wnc = (WorkflowNodeCategory) entry.getKey();
            List gnOIDList = (List) entry.getValue();
            if (gnOIDList != null) {
                if (gnOIDList.contains(workflowNodeOID)) {
                    rset.add(wnc);
                }
            }
        }
        return rset;
    }

    /**
     * The node must already be in the named category's list. Otherwise this throws before any
     * listener, list or view is changed.
     */
    public void removeWorkflowNodeFromCategory(String categoryName, OID workflowNodeOID) throws WorkflowManagerException,
            RemoteException {
        if (categoryName == null || categoryName.equals("")) {
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        } else if (workflowNodeOID == null) {
            String message = "A non-null workflow node OID must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)) {
            String message = "The specified category '" + categoryName + "' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        List nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList == null) {
            String message = "There is not a List of workflow nodes for the specifie       d category.";
            throw new WorkflowManagerException(message);
        } else if (!nodeOIDList.contains(workflowNodeOID)) {
            String message = "The given workflow node OID is not in the specified category.";
            throw new WorkflowManagerException(message);
        }

        // remove listeners from workflow node
        if (workflowManagerNodePropertyChangeProxyOID != null) {
            // ac may be null, in which case there is nothing to detach.
            Accessor ac = workflowNodeOID.getExistingObjectAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(workflowManagerNodePropertyChangeProxyOID);
            }
        }
        // remove this
        Accessor ac = workflowNodeOID.getExistingObjectAccessor("com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
        if (ac != null) {
            ac.removeListener(this);
        }
        // remove node from list
        nodeOIDList.remove(workflowNodeOID);
        // remove views
        getWorkspace().getViewManager().removeViews(workflowNodeOID);
        // fire event
        WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
        // The node object is fetched before removeObject so that the event can still carry it.
        // Listeners are told before the object is removed.
        fireWorkflowNodeRemoved(categoryName, workflowNode);
        workflowNodeOID.removeObject();
    }

    /**
     * Returns the category's live list, not a copy, so changes by the caller change the category.
     * Error cases are reported and give an immutable empty list instead of throwing.
     */
    public List<OID<WorkflowNode>> getWorkflowNodeOIDs(String categoryName) {
        if (categoryName == null) {
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyList();
        } else if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
            MessageHandler.error("There are no categories present.");
            return Collections.emptyList();
        } else if (!workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)) {
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");
            return Collections.emptyList();
        }
        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList == null) {
            return Collections.emptyList();
        }
        return nodeOIDList;
    }

    /**
     * Keys are "oid", "label", "description" and "icon". A RemoteException is reported and yields
     * an immutable empty map.
     */
    public Map<String, Object> getWorkflowNodeInfoMap(OID workflowNodeOID) {
        try {
            if (workflowNodeOID == null) {
                MessageHandler.error("A non-null workflow node OID must be specified.");
                return Collections.emptyMap();
            }
            WorkflowNode workflowNode = (WorkflowNode) workflowNodeOID.getObject();
            Map<String, Object> workflowNodeInfoMap = new HashMap();
            workflowNodeInfoMap.put("oid", workflowNode.getOID());
            workflowNodeInfoMap.put("label", workflowNode.getLabel());
            workflowNodeInfoMap.put("description", workflowNode.getDescription());
            workflowNodeInfoMap.put("icon", workflowNode.getIcon());
            return workflowNodeInfoMap;
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
            return Collections.emptyMap();
        }
    }

    public void addListener(WorkflowInstance workflowInstance, EventListener el) {
        if (el == null) {
            return;
        }
        if (workflowInstance == null) {
            return;
        }
        try {
            // Adding goes through getAccessor, while removing uses getExistingAccessor and skips a
            // null result. Failures are reported, not rethrown.
            Accessor ac = workflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            ac.addListener(el);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }

    }

    public void addListener(WorkflowInstance workflowInstance, OID oid) {
        try {
            if (oid == null) {
                return;
            }
            // An OID whose object is not an EventListener is ignored completely.
            if (!oid.isObjectInstanceOf(EventListener.class.getName())) {
                return;
            }
            // A WorkflowManagerListener is registered with this manager first, so it stays
            // registered even when workflowInstance is null.
            if (oid.isObjectInstanceOf(WorkflowManagerListener.class.getName())) {
                getAccessor().addListener(oid);
            }

            if (workflowInstance == null) {
                return;
            }
            Accessor ac = workflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            ac.addListener(oid);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
    }

    public void removeListener(WorkflowInstance workflowInstance, EventListener el) {
        if (el == null) {
            return;
        }
        if (workflowInstance == null) {
            return;
        }
        try {
            Accessor ac = workflowInstance.getExistingAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(el);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * Unlike the add method, there is no EventListener check here. A WorkflowManagerListener is
     * detached from this manager even when workflowInstance is null.
     */
    public void removeListener(WorkflowInstance workflowInstance, OID oid) {
        try {
            if (oid == null) {
                return;
            }
            if (oid.isObjectInstanceOf(WorkflowManagerListener.class.getName())) {
                getAccessor().removeListener(oid);
            }
            if (workflowInstance == null) {
                return;
            }
            Accessor ac = workflowInstance.getExistingAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
            if (ac != null) {
                ac.removeListener(oid);
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        }
    }

    public void addWorkflowManagerListener(WorkflowManagerListener gml) {
        listenerList.add(WorkflowManagerListener.class, gml);
    }

    public void removeWorkflowManagerListener(WorkflowManagerListener gml) {
        listenerList.remove(WorkflowManagerListener.class, gml);
    }

    /**
     * EventListenerList stores pairs of listener class and listener. Walking from the end by twos
     * visits the most recently added listener first. A RemoteException from one listener is
     * dropped so the rest are still notified. The fire methods below follow the same pattern.
     */
    private void fireWorkflowAdded(Workflow workflow) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflow);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowRemoved(Workflow workflow) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflow);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowInstanceAdded(WorkflowInstance instance) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(instance);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowInstanceAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowInstanceRemoved(WorkflowInstance instance) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(instance);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowInstanceRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryAdded(WorkflowActivityCategory wac) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wac);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryAdded(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryRemoved(WorkflowActivityCategory wac) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wac);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    /**
     * The event carries names rather than a category object. previousCategoryName is the name
     * before the update.
     */
    private void fireWorkflowActivityCategoryUpdated(String categoryName, String fullClassName,
            String previousCategoryName) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName, previousCategoryName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowActivityCategoryUpdated(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

    private void fireWorkflowActivityCategoryRemoved(String categoryName, String fullClassName) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowActivityCategoryRemoved(gme);
                } catch (RemoteException ex) {
                }
            }
        }
    }

}
