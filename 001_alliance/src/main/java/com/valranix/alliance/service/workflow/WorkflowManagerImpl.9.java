package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.WorkflowManagerListenerAccessorImpl;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.activity.ActivityManagerImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManagerImpl;
import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerListener;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import javax.swing.event.EventListenerList;

/**
 * Workspace manager for workflows and their instances. It also listens for instance state changes
 * to keep the set of active instances, and forwards workflow node and category changes to
 * registered WorkflowManagerListeners.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {

    protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;
    protected Map<String, Set<OID<Workflow>>> workflowClassificationNameToWorkflowOIDsMap;
    protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;
    protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;
    /**
     * Starts at 1. In this class it is only read by dump().
     */
    protected long workflowCount = 1;

    protected Map<OID, Integer> workflowOIDToWorkflowInstanceCount;

    protected Set<OID<WorkflowInstance>> activeWorkflowInstances; // those currently in the "Active" state

    protected Map<String, WorkflowActivityCategory> workflowActivityCategoryNameToWorkflowActivityCategoryMap;
    protected Map<WorkflowActivityCategory, List<ActivityInfo>> workflowActivityCategoryToWorkflowActivityInfoListMap;

    /**
     * Registered listeners are transient and are not serialized with the manager.
     */
    protected transient EventListenerList listenerList = new EventListenerList();

    private void fireWorkflowNodeCategoryAdded(WorkflowNodeCategory wnc) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wnc);
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList keeps a flat array of listener class and listener pairs, so even slots
        // hold the class and the next slot holds the listener. Walking back from the last pair
        // notifies the most recently added listener first. A RemoteException from one listener is
        // dropped so the others are still notified. Every fire method below uses the same loop.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryAdded(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeCategoryUpdated(String categoryName, String fullClassName, String previousCategoryName) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(categoryName, fullClassName, previousCategoryName);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeCategoryUpdated(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeCategoryRemoved(WorkflowNodeCategory wnc) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(wnc);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeAdded(String workflowNodeCategoryName, WorkflowNode node) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeAdded(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeRemoved(String workflowNodeCategoryName, WorkflowNode node) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeRemoved(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    private void fireWorkflowNodeChanged(String workflowNodeCategoryName, WorkflowNode node) {
        WorkflowManagerEvent gme = new WorkflowManagerEvent(workflowNodeCategoryName, node, null);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowManagerListener.class) {
                try {
                    ((WorkflowManagerListener) listeners[i + 1]).workflowNodeChanged(gme);
                } catch (RemoteException exception) {
                }
            }
        }
    }

    public void workflowNodePropertyChange(PropertyChangeEvent pce) {
        if (pce.getSource() instanceof WorkflowNode) {
            WorkflowNode node = (WorkflowNode) pce.getSource();
            try {
                OID nodeOID = node.getOID();
                WorkflowNodeCategory wc = getWorkflowNodeCategory(nodeOID);
                // A node that belongs to no category produces no event. A RemoteException while
                // resolving the category is dropped.
                if (wc != null) {
                    fireWorkflowNodeChanged(wc.getName(), node);
                }
            } catch (RemoteException ex) {
            }
        }
    }

    public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent gisce) {
        WorkflowInstance workflowInstance = null;
        if (gisce.getSource() instanceof WorkflowInstance) {
            workflowInstance = (WorkflowInstance) gisce.getSource();
            OID<WorkflowInstance> workflowInstanceOID = null;
            try {
                // If the OID cannot be read, the error is logged and the event is ignored before
                // anything is marked modified.
                workflowInstanceOID = workflowInstance.getOID();
            } catch (RemoteException ex) {
                MessageHandler.error(ex);
                return;
            }
            // Every state change from an instance marks the manager modified, even when the active
            // set ends up unchanged.
            markModified();
            // The set is created on the first state change, so it may still be null before then.
            // dump() reports that case.
            if (activeWorkflowInstances == null) {
                activeWorkflowInstances = new java.util.HashSet<OID<WorkflowInstance>>();
            }
            // Only the exact state name "Active" adds the instance, and any other state removes
            // it. The set therefore holds the instances whose last reported state was "Active".
            if (gisce.getState().equals("Active")) {
                if (!activeWorkflowInstances.contains(workflowInstanceOID)) {
                    activeWorkflowInstances.add(workflowInstanceOID);
                }
            } else {
                if (activeWorkflowInstances.contains(workflowInstanceOID)) {
                    activeWorkflowInstances.remove(workflowInstanceOID);
                }
            }
            return;
        }
    }

    @Override
    public Accessor getAccessor() {
        // The accessor is created once and cached. If getWorkspace() or setResourceID throws, the
        // exception is dropped and the accessor is kept without a resource ID, and later calls
        // return it as is.
        if (managerListenerAccessor == null) {
            try {
                managerListenerAccessor = new WorkflowManagerListenerAccessorImpl(this);
                managerListenerAccessor.setResourceID(getWorkspace().getWorkspaceID());
            } catch (RemoteException ex) {
            }
        }
        return managerListenerAccessor;
    }

    public void objectRemoved(ManagedEvent evt) {
        try {
            Object obj = evt.getSource();

            // Removal is dispatched by the type of the removed object. Any exception is only
            // written to the debug log, so a failure here does not reach the sender of the event.
            if (obj instanceof Workflow) {
                unregisterWorkflow(evt.getSourceOID());
            } else if (obj instanceof WorkflowInstance) {
                unregisterWorkflowInstance(evt.getSourceOID());
            } else {
                MessageHandler.debug("Unknown object of type " + ((obj == null) ? "<null>" : obj.getClass().getName()));
            }
        } catch (Exception ex) {
            MessageHandler.debug(ex);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        // Only WorkflowNode sources are handled, and other property changes are ignored.
        if (source instanceof WorkflowNode) {
            workflowNodePropertyChange(evt);
        }
    }

    @Override
    public WorkspaceManagerImpl getManager(String name) {
        // A null or empty name selects this manager itself and "BreakPointManager" selects the
        // break point manager. Any other name yields null.
        if ((name == null) || (name.equals(""))) {
            return this;
        } else if ("BreakPointManager".equals(name)) {
            return getBreakPointManager();
        }

        return null;
    }

    public BreakPointManagerImpl getBreakPointManager() {
        BreakPointManagerImpl breakPointManager = (BreakPointManagerImpl) workspace.getRegisteredManager("BreakPointManager", this);
        if (breakPointManager == null) {
            try {
                breakPointManager = new BreakPointManagerImpl(getWorkspace());
                // The new manager is registered with the workspace before initialize() runs, so a
                // lookup for "BreakPointManager" made during initialization finds this instance
                // instead of creating another. If the constructor throws, nothing is registered
                // and null is returned.
                workspace.registerManager("BreakPointManager", this, breakPointManager);
                breakPointManager.initialize();

            } catch (RemoteException ex) {
                MessageHandler.error(ex);
            }
        }

        return breakPointManager;
    }

    /**
     * Checks the workflow activity category map against the Activity Manager and,
     * when repair is set, removes null entries and re-registers dangling activities.
     */
    public void verifyAndRepair(boolean repair) {

        Iterator itr;

        MessageHandler.information("STARTING Workflow Manager Verification" + ((repair) ? " and Repair..." : "..."));

        // Without a category map there is nothing to check, so verification ends at once.
        if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
            MessageHandler.information("FINISHED Workflow Manager Verification.");
            return;
        }

        ActivityManagerImpl ami = null;
        try {
            // Verification needs the Activity Manager. If it cannot be reached, the run ends after
            // logging the error.
            ami = getWorkspace().getActivityManager();
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
            MessageHandler.information("FINISHED Workflow Manager Verification.");
            return;
        }

        Map.Entry entry;
        Iterator litr;
        itr = workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet().iterator();
        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            WorkflowActivityCategory wac = (WorkflowActivityCategory) entry.getKey();
            List infos = (List) entry.getValue();
            if (infos != null) {
                ActivityInfo ai;
                String name;
                String className;
                litr = infos.iterator();
                while (litr.hasNext()) {
                    ai = (ActivityInfo) litr.next();
                    if (ai == null) {
                        if (repair) {
                            MessageHandler.information("Detected null entry in category map (category=" + wac.getName() + ") REMOVED.");
                            // The entry is removed through the list iterator so the iteration
                            // stays valid. Removing from the list directly while iterating would
                            // make the standard collections throw ConcurrentModificationException.
                            litr.remove();
                        } else {
                            MessageHandler.information("Detected null entry in category map (category=" + wac.getName() + ").");
                        }
                        continue;
                    }
                    name = ai.getName();
                    className = ai.getClassName();

                    // A failed lookup or repair for one activity is logged, and the scan goes on
                    // with the next entry.
                    try {
                        boolean nameExists = ami.activityExistsByName(name);
                        boolean classNameExists = ami.activityExistsByClassName(className);

                        // An activity counts as dangling when either its name or its class name is
                        // unknown to the Activity Manager. Repair unmaps the name and class pair
                        // and registers the info again. The continue skips the report-only message
                        // below.
                        if (!nameExists || !classNameExists) {
                            if (repair) {
                                ami.unMapActivity(name, className);
                                MessageHandler.information("Detected dangling name entry in Activity Manager name map (name=" + name + ") REMOVED.");
                                ami.registerActivity(ai);
                                MessageHandler.information("Re-registered activity '" + name + "' with the Activity Manager.");
                                continue;
                            }
                            MessageHandler.information("Detected dangling name entry in Activity Manager name map (name=" + name + ").");
                        }
                    } catch (ClassNotFoundException ex) {
                        MessageHandler.error(ex);
                        continue;
                    } catch (RemoteException ex) {
                        MessageHandler.error(ex);
                        continue;
                    }
                }
            }
        }

        SortedSet<ActivityInfo> allActivityInfos = new TreeSet<ActivityInfo>(ActivityInfoNameComparator.getInstance());
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity"));
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity"));
        allActivityInfos.addAll(ami.getActivityInfos("com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity"));
        Set<String> interfaceClassNameSet = new HashSet<String>();
        Iterator allInfosItr = allActivityInfos.iterator();
        while (allInfosItr.hasNext()) {
            ActivityInfo ai = (ActivityInfo) allInfosItr.next();
            String activityInfoClassName = ai.getClassName();
            interfaceClassNameSet.add(activityInfoClassName);
        }

        MessageHandler.information("FINISHED Workflow Manager Verification.");
    }

    /**
     * Writes the internal maps of this manager to the debug log.
     */
    public void dump() throws RemoteException {

        Map.Entry entry;
        Map.Entry sentry;
        Iterator itr;
        Iterator sitr;
        String workflowInstanceName;
        String workflowName;
        String categoryName;
        String fullClassName;
        OID workflowOID;
        OID workflowInstanceOID;
        Workflow workflow;
        String name;
        WorkflowInstance activeWorkflowInstance;
        WorkflowActivityCategory wac;
        ActivityInfo ai;
        List activityInfos;
        Set workflowOIDs;
        Iterator aitr;

        // Resolving a stored OID to read a name can throw RemoteException out of this method. Only
        // the active instance section catches failures per entry.
        MessageHandler.debug("Workflow Manager Internals:");
        if (workflowNameToWorkflowOIDMap != null) {
            MessageHandler.debug("workflowNameToWorkflowOIDMap:");
            itr = workflowNameToWorkflowOIDMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowName = (String) entry.getKey();
                workflowOID = (OID) entry.getValue();
                // Object IDs are printed with a "ws/" prefix, and a null key or value prints as
                // "(null)".
                MessageHandler.debug(" " + ((workflowName == null) ? "(null)" : workflowName) + " <-> " + "(ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")");
            }
        } else {
            MessageHandler.debug("workflowNameToWorkflowOIDMap = null");
        }

        if (workflowClassificationNameToWorkflowOIDsMap != null) {
            MessageHandler.debug("workflowClassificationNameToWorkflowOIDsMap:");
            itr = workflowClassificationNameToWorkflowOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                categoryName = (String) entry.getKey();
                MessageHandler.debug(" " + ((categoryName == null) ? "(null)" : categoryName) + " -> ");
                workflowOIDs = (Set) entry.getValue();
                if (workflowOIDs != null) {
                    sitr = workflowOIDs.iterator();
                    while (sitr.hasNext()) {
                        workflowOID = (OID) sitr.next();
                        workflowName = ((Workflow) workflowOID.getObject()).getName();
                        MessageHandler.debug(" " + workflowName + " (ws/" + workflowOID.getObjectID() + ")");
                    }
                } else {
                    MessageHandler.debug(" (null)");
                }
            }
        } else {
            MessageHandler.debug("workflowClassificationNameToWorkflowOIDsMap = null");
        }

        if (workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap:");
            itr = workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> ");
                AllianceDoubleHashMap<String, OID<WorkflowInstance>> workflowInstanceNamesToWorkflowInstanceOIDsMap = (AllianceDoubleHashMap<String, OID<WorkflowInstance>>) entry.getValue();
                if (workflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
                    sitr = workflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet().iterator();
                    while (sitr.hasNext()) {
                        sentry = (Map.Entry) sitr.next();
                        workflowInstanceName = (String) sentry.getKey();
                        workflowInstanceOID = (OID) sentry.getValue();

                        MessageHandler.debug("  " + ((workflowInstanceName == null) ? "(null)" : workflowInstanceName) + " <-> " + "(ws/" + ((workflowInstanceOID == null) ? "(null)" : String.valueOf(workflowInstanceOID.getObjectID())) + ")");
                    }
                } else {
                    MessageHandler.debug("  workflowInstanceNamesToWorkflowInstanceOIDsMap is null");
                }
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = null");
        }

        if (workflowOIDToWorkflowInstanceOIDsMap != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceOIDsMap:");
            itr = workflowOIDToWorkflowInstanceOIDsMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> ");
                Set workflowInstanceOIDs = (Set) entry.getValue();
                if (workflowInstanceOIDs != null) {
                    sitr = workflowInstanceOIDs.iterator();
                    while (sitr.hasNext()) {
                        workflowInstanceOID = (OID) sitr.next();
                        workflowInstanceName = (workflowInstanceOID == null) ? "(null workflowInstanceOID)" : ((WorkflowInstance) workflowInstanceOID.getObject()).getName();

                        MessageHandler.debug("  " + ((workflowInstanceName == null) ? "(null name)" : workflowInstanceName) + " (ws/" + ((workflowInstanceOID == null) ? "(null)" : String.valueOf(workflowInstanceOID.getObjectID())) + ")");
                    }
                } else {
                    MessageHandler.debug("  workflowInstanceOIDs is null");
                }
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceOIDsMap = null");
        }

        MessageHandler.debug("workflowCount = " + workflowCount);


        if (workflowOIDToWorkflowInstanceCount != null) {
            MessageHandler.debug("workflowOIDToWorkflowInstanceCount:");
            itr = workflowOIDToWorkflowInstanceCount.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();

                workflowOID = (OID) entry.getKey();
                workflowName = (workflowOID == null) ? "(null workflowOID)" : ((Workflow) workflowOID.getObject()).getName();
                Integer count = (Integer) entry.getValue();

                MessageHandler.debug(" " + ((workflowName == null) ? "(null name)" : workflowName) + " (ws/" + ((workflowOID == null) ? "(null)" : String.valueOf(workflowOID.getObjectID())) + ")" + " -> " + count);
            }
        } else {
            MessageHandler.debug("workflowOIDToWorkflowInstanceCount = null");
        }

        if (activeWorkflowInstances != null) {
            MessageHandler.debug("activeWorkflowInstances:");
            itr = activeWorkflowInstances.iterator();
            while (itr.hasNext()) {
                workflowInstanceOID = (OID) itr.next();
                // Each active instance is resolved inside its own try. An instance that can no
                // longer be loaded is reported by its external form, and the dump carries on.
                try {
                    activeWorkflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
                    workflow = activeWorkflowInstance.getWorkflow();
                    name = (workflow == null) ? "(null workflow)" : workflow.getName();
                    workflowInstanceName = activeWorkflowInstance.getName();
                    MessageHandler.debug(" Workflow(" + ((name == null) ? "(null name)" : name) + ") - Instance(" + ((workflowInstanceName == null) ? "(null instance name)" : workflowInstanceName) + ")");

                } catch (Exception ex) {
                    MessageHandler.debug("Instance unavailable: " + workflowInstanceOID.toExternalForm());
                }
            }
        } else {
            MessageHandler.debug("activeWorkflowInstances = null");
        }

        // Categories are printed only when both category maps exist.
        if ((workflowActivityCategoryNameToWorkflowActivityCategoryMap != null) && (workflowActivityCategoryToWorkflowActivityInfoListMap != null)) {

            MessageHandler.debug("Workflow Activity Catgories:");
            itr = workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet().iterator();
            while (itr.hasNext()) {
                entry = (Map.Entry) itr.next();
                categoryName = (String) entry.getKey();
                wac = (WorkflowActivityCategory) entry.getValue();
                MessageHandler.debug("Activity Category: " + categoryName);
                // Info lists are keyed by the category object, so this lookup relies on category
                // equality matching the instance held in the name map. A category without a list
                // prints only its header.
                activityInfos = (List) workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
                if (activityInfos != null) {
                    aitr = activityInfos.iterator();
                    while (aitr.hasNext()) {
                        ai = (ActivityInfo) aitr.next();
                        fullClassName = ai.getClassName();
                        MessageHandler.debug("  " + fullClassName);
                    }
                }
            }
        } else {
            MessageHandler.debug("At least one Workflow Activity Category Map is null");
        }
    }
}
