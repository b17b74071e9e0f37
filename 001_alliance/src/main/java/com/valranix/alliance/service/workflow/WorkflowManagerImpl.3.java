package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.WorkflowManagerListenerAccessorImpl;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowImpl;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.StorageManagerImpl;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManagerImpl;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.MessageHandler;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.event.EventListenerList;

/**
 * Workflow manager implementation. This class is used to manage the set of
 * installed workflows, their names and categories, and the workflow instances
 * associated with them.
 */
public class WorkflowManagerImpl
    extends WorkspaceManagerImpl
    implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener
{

    /** Default version id */
    private int versionID = 1;

    /** String table (two-way map) of workflow names to workflow object identifiers */
    protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;

    /** Map of workflow classification names to workflow OIDs (OID Collection) */
    protected Map<String, Set<OID<Workflow>>> workflowClassificationNameToWorkflowOIDsMap;

    /** Map of workflow OIDs to a map of workflow instance names and workflow instance OIDs */
    protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>>
        workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;

    /**
     * Map of workflow OIDs to workflow instance OIDs (OID Hash Set)
     * Each value set in the map is an active workflow instances registration
     * hash set.
     */
    protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;

    /** Workflow serial number used when generating workflow names */
    protected long workflowCount = 1;

    /**
     * Map of workflow OIDs to workflow instance count (OID to Integer) for each
     * workflow.
     */
    protected Map<OID, Integer> workflowOIDToWorkflowInstanceCount;

    /** Break point manager used during load operation to hold new break point manger */
    protected BreakPointManagerImpl breakPointManager = null;

    /** Hash set active workflow instances during load operation */
    protected Set<OID<WorkflowInstance>> activeWorkflowInstances;

    /** Listener accessor used during load operation to hold listener accessor */
    protected WorkflowManagerListenerAccessorImpl workflowManagerListenerAccessor;

    /** Map from category name to workflow activity category */
    protected Map<String, WorkflowActivityCategory> workflowActivityCategoryNameToWorkflowActivityCategoryMap;

    /** Map from category name to workflow node category */
    protected Map<String, WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;

    /** List of event handlers defined in this manager implementation. */
    protected transient EventListenerList listenerList = new EventListenerList();

    /**
     * Read Object Method
     * Restores the event handlers, upgrades older data and reinitializes
     * categories if required.
     *
     * @param in Object input stream
     * @throws IOException IO Exception trapped while reading and processing input data
     * @throws java.lang.ClassNotFoundException Class not found exception during deserialization
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Read normal objects
        in.defaultReadObject();

        // Read event handlers
        listenerList = new EventListenerList();
        Object listenerTypeOrNull;
        // The stream holds (type name, listener) pairs ended by a null, matching writeObject. The
        // name is read before the listener, so both methods must keep that order.
        while ((listenerTypeOrNull = in.readObject()) != null)
        {
            EventListener l = (EventListener) in.readObject();
            // Listener types are resolved by class name at load time. A type that no longer exists
            // raises ClassNotFoundException and fails the whole read.
            Class c = Class.forName((String) listenerTypeOrNull);
            listenerList.add(c, l);
        }

        // Migrate listener accessor
        managerListenerAccessor = workflowManagerListenerAccessor;
        // The accessor now lives in managerListenerAccessor. Clearing this field keeps it from
        // being carried forward under the old field on the next write.
        workflowManagerListenerAccessor = null;

        // Check for version upgrade
        switch (versionID)
        {
            // Version 0 data kept WorkflowInstance objects in the active set. They are converted
            // to OIDs, and versionID is raised so the next write records the new format. The case
            // falls through to default, which does nothing.
            case 0:
                versionID++;
                if (activeWorkflowInstances != null)
                {
                    // Update active instance set with workflow instance OID
                    Set newActiveWorkflowInstances = new HashSet();
                    Iterator itr = activeWorkflowInstances.iterator();
                    while (itr.hasNext())
                    {
                        // Each old entry is converted on its own. Any exception, such as a cast
                        // failure or a failing getOID, drops just that entry instead of failing
                        // the load.
                        try
                        {
                            WorkflowInstance wi = (WorkflowInstance) itr.next();
                            OID wiOID = wi.getOID();
                            if (wiOID != null)
                            {
                                newActiveWorkflowInstances.add(wiOID);
                            }
                        }
                        catch (Exception e)
                        {
                            // Exception reading old WI, is not included
                        }
                    }
                    // An empty converted set is stored as null, not as an empty set.
                    activeWorkflowInstances =
                        newActiveWorkflowInstances.size() > 0 ? newActiveWorkflowInstances : null;
                }

            default:
                break;
        }

        // Add completion listener
        if (in instanceof AllianceInput)
        {
            AllianceInput ain = (AllianceInput) in;
            // The completion listener is only registered when there is deferred work: a pending
            // break point manager or the activateOnLoad system property set to true.
            if (breakPointManager != null ||
                Boolean.getBoolean("com.valranix.alliance.workflow.activateOnLoad"))
            {
                ain.getInputInfo().addAllianceInputListener(
                    3, new AllianceInputListener()
                    {
                        // Registration and activation wait for the read-completed event because
                        // other objects in the stream may not be restored yet while readObject
                        // runs.
                        public void readObjectCompleted(AllianceInputEvent evt)
                        {
                            // Complete break point manager delay initialization
                            if (breakPointManager != null)
                            {
                                workspace.registerManager("BreakPointManager",
                                    WorkflowManagerImpl.this, breakPointManager);
                                // Cleared so the break point manager is registered once, and the
                                // field only holds a value during loading.
                                breakPointManager = null;
                            }
                            // Activate all workflow instances if required
                            if (Boolean.getBoolean("com.valranix.alliance.workflow.activateOnLoad"))
                            {
                                WorkflowManagerImpl.this.activateWorkflowInstances();
                            }
                        }
                    });
            }
        }

        // Check for reinitialize of activity and node categories
        if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null)
        {
            // These maps are null when loading data that never had them; defaults are rebuilt so
            // later lookups find categories.
            initializeWorkflowActivities();
        }
        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null)
        {
            initializeWorkflowNodes();
        }

        // Check for running in development mode
        int debugLevel = MessageHandler.getDebugLevel();
        // Levels 1 to 999 run verifyAndRepair(false), 1000 and above run verifyAndRepair(true),
        // and zero or negative levels skip verification.
        if (debugLevel > 0 && debugLevel < 1000)
        {
            verifyAndRepair(false);
        }
        else if (debugLevel >= 1000)
        {
            verifyAndRepair(true);
        }
    }

    /**
     * Write Object Method
     * Writes the normal fields followed by the storable event handlers.
     *
     * @param out Object output stream
     * @throws IOException IO Exception trapped while reading and processing output data
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Write normal objects
        out.defaultWriteObject();

        // Write event handlers
        Object[] lList = listenerList.getListenerList();
        // getListenerList returns alternating type and listener entries, hence the step of 2.
        for (int i = 0; i < lList.length; i += 2)
        {
            Class t = (Class) lList[i];
            EventListener l = (EventListener) lList[i + 1];
            // Null and non-storable listeners are dropped, so after a reload only storable
            // listeners are still attached.
            if (l != null && StorageManagerImpl.isStorable(l))
            {
                out.writeObject(t.getName());
                out.writeObject(l);
            }
        }
        // This null ends the listener sequence. Without it readObject would keep consuming later
        // stream objects as listener pairs.
        out.writeObject(null);
    }

    /**
     * Returns an error message for each workflow involved in a cycle of sub
     * workflow references reachable from the specified workflow. An empty list
     * is returned if no cycles exist.
     *
     * @param workflowOID Object identifier of the workflow to check
     * @return List of error messages describing the workflows involved in cycles
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *            should the OID be null or not represent a workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public List<String> findWorkflowCycles(OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        // We start by gathering our hash map of workflows which have sub workflows
        Map<OID, Set<OID>> hierMap = traverseWorkflowHierarchy(new HashMap<OID, Set<OID>>(), workflowOID);

        // Gather the union of the keys and values so we can number them
        Set<OID> workflowOIDs = new HashSet<OID>(hierMap.keySet());
        // Leaf workflows appear only as values, so the union is needed to give every workflow a
        // matrix index.
        for (Set<OID> subWorkflowSet : hierMap.values())
        {
            workflowOIDs.addAll(subWorkflowSet);
        }
        int numWorkflows = workflowOIDs.size();

        // Quick exit if no workflows
        if (numWorkflows == 0)
        {
            // No sub workflow activity anywhere in the hierarchy gives an empty, immutable list.
            return Collections.emptyList();
        }

        // We now populate our adjacency matrix with 'what workflow uses what other workflow'
        boolean[][] am = new boolean[numWorkflows][];
        for (int i = 0; i < numWorkflows; i++)
        {
            am[i] = new boolean[numWorkflows];
        }
        // This array fixes the mapping from matrix index to OID. The message loop below must use
        // the same array, since HashSet order is not stable.
        Object[] workflowOIDArray = workflowOIDs.toArray();
        for (int i = 0; i < numWorkflows; i++)
        {
            OID fromWorkflowOID = (OID) workflowOIDArray[i];
            // Workflows without an entry have no sub workflows, so their rows have no edges.
            if (hierMap.containsKey(fromWorkflowOID))
            {
                Set subworkflowOIDSet = hierMap.get(fromWorkflowOID);
                for (int j = 0; j < numWorkflows; j++)
                {
                    if (subworkflowOIDSet.contains(workflowOIDArray[j]))
                    {
                        am[i][j] = true;
                    }
                    else
                    {
                        am[i][j] = false;
                    }
                }
            }
            else
            {
                for (int j = 0; j < numWorkflows; j++)
                {
                    am[i][j] = false;
                }
            }
        }

        // Finally, we construct our error messages by checking for any cyclic ractions
        // and crreating error messages accordingly.
        List<Integer> cyclicMatrixColumns = findCyclic(am);
        List<String> errorStrings = new Vector<String>();
        // One message is produced per workflow involved, not one per cycle. A two-workflow loop
        // gives two messages.
        for (Integer fromInt : cyclicMatrixColumns)
        {
            OID fromWorkflowOID = (OID) workflowOIDArray[fromInt];
            Workflow fromWorkflow = (Workflow) fromWorkflowOID.getObject();
            String message =
                new StringBuilder().append("Cyclic Workflow detected involving worklow '").append(
                    fromWorkflow.getName()).append("'").toString();
            errorStrings.add(message);
        }
        return errorStrings;
    }

    /**
     * Traverse the workflow hierarchy and accumulate any workflows which use
     * other workflows in the specified map of workflow to sub workflow sets.
     *
     * @param inputMap Accumulating hash of workflow to sub workflow hash sets
     * @param workflowOID Object identifier of the workflow to check.
     * @return A map of workflow OID to sub workflow OID set
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *            should the OID be null or not represent a workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Map<OID, Set<OID>> traverseWorkflowHierarchy(Map<OID, Set<OID>> inputMap, OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        // Check workflow
        if (workflowOID == null)
        {
            String message = "The workflow OID must be non-null.";
            throw new WorkflowManagerException(message);
        }
        Object test = workflowOID.getObject();
        if (!(test instanceof Workflow))
        {
            String message = "The specified OID does not represent a workflow.";
            throw new WorkflowManagerException(message);
        }

        Workflow workflow = (Workflow) test;

        // For each workflow node, we look for any subWorkflowActivityImpl references and handle their hierarchy
        Iterator itr = workflow.getNodes().iterator();
        while (itr.hasNext())
        {
            WorkflowNodeReference nodeRef = (WorkflowNodeReference) itr.next();
            // activityIndex is the activity's position in getAllActivities and is passed to
            // getProperty. It must advance for every activity, not only sub workflow ones, or
            // properties would be read from the wrong activity.
            int activityIndex = 0;
            Iterator aitr = nodeRef.getAllActivities().iterator();
            while (aitr.hasNext())
            {
                ClassID activityClassID = (ClassID) (ClassID) aitr.next();
                String activityClassName = activityClassID.getClassName();
                // Matching is by exact class name, so subclasses of SubWorkflowActivityImpl are
                // not followed.
                if (activityClassName.equals(
                    "com.valranix.alliance.component.workflow.activity.SubWorkflowActivityImpl"))
                {
                    // We have a subworkflow activity reference, obtain the workflow OID, check for null and then check for loop
                    OID subworkflowOID = (OID) nodeRef.getProperty(activityIndex, "workflowOID");
                    if (subworkflowOID != null)
                    {
                        // A workflow gets a key only once it has at least one sub workflow. Its
                        // key is added before recursing, so a reference back to it stops the
                        // descent. For A→B→A, A gets {B}, B gets {A}, and A already has a key.
                        if (inputMap.containsKey(workflowOID))
                        {
                            Set<OID> subworkflowSet = inputMap.get(workflowOID);
                            subworkflowSet.add(subworkflowOID);
                        }
                        else
                        {
                            Set<OID> subworkflowSet = new HashSet<OID>();
                            inputMap.put(workflowOID, subworkflowSet);
                            subworkflowSet.add(subworkflowOID);
                        }

                        // Crawl this subworkflow so long as we are not in a loop (We do not continue if we have looped back to the start)
                        if (!inputMap.containsKey(subworkflowOID))
                        {
                            // The same map instance is returned, so the caller's map is filled in
                            // place.
                            inputMap = traverseWorkflowHierarchy(inputMap, subworkflowOID);
                        }
                    }
                }
                activityIndex++;
            }
        }
        return inputMap;
    }

    /**
     * This method finds loops within the specified adjacency matrix. If there are no loops,
     * an empty list is returned, otherwise the indexes of the columns involved in loops.
     *
     * Algorithm is:
     * <BR>1 - Calculate out-degree and in-degree vectors (wrow and wcol)
     * <BR>2 - Loop over matrix columns, checking for zero row out-degree (or column in-degree)
     * <BR>4 - If a zero in-degree (or out-degree is found) the column (or row) is removed and the degrees are updated
     * <BR>5 - Once an empty pass has been executed over the matrix, any columns remaining connected we have a loop
     *
     * @param am Adjacency matrix
     * @return List of integer column indexes which represent cyclic portions
     */
    private List<Integer> findCyclic(boolean[][] am)
    {
        // The matrix must be square: row i and column i stand for the same workflow.
        int n = am.length;
        int[] wrow = new int[n];
        int[] wcol = new int[n];

        // 1 - Calculate out-degree and in-degree vectors (wrow and wcol)
        for (int i = 0; i < n; i++)
        {
            boolean[] row = am[i];
            for (int j = 0; j < n; j++)
            {
                if (row[j])
                {
                    wrow[i]++;
                    wcol[j]++;
                }
            }
        }

        // 2 - Loop over matrix columns, checking for zero column (or row) in-degree (or out-degree)
        while (true)
        {
            boolean done = true;
            for (int i = 0; i < n; i++)
            {
                // A zero out-degree means nothing downstream of this node can close a cycle
                // through it. Removing it lowers the out-degree of every predecessor j with
                // am[j][i] set. A node with both degrees zero is only marked and does not count as
                // progress.
                if (wrow[i] == 0)
                {
                    if (wcol[i] > 0)
                    {
                        // 4 - If a zero out-degree found the row is removed and the degrees are updated
                        for (int j = 0; j < n; j++)
                        {
                            if (am[j][i])
                            {
                                wrow[j]--;
                            }
                        }
                        done = false;
                    }
                    // Marking both degrees -1 takes the node out of the graph: it never matches
                    // the zero tests again and is left out of the result. Later removals only
                    // decrement these entries, e.g. to -2, so they never climb back to zero.
                    wrow[i] = -1;
                    wcol[i] = -1;
                }
                else if (wcol[i] == 0)
                {
                    // 4 - If a zero in-degree found the column is removed and the degrees are updated
                    for (int j = 0; j < n; j++)
                    {
                        if (am[i][j])
                        {
                            wcol[j]--;
                        }
                    }
                    done = false;
                    wrow[i] = -1;
                    wcol[i] = -1;
                }
            }

            // When no zeros are left we are done
            if (done)
            {
                List<Integer> errorColumns = new Vector<Integer>();
                for (int col = 0; col < n; col++)
                {
                    // Surviving nodes keep positive in- and out-degrees. This covers nodes on a
                    // cycle, self-references (A→A), and nodes on a path between two cycles.
                    if (wcol[col] > 0)
                    {
                        errorColumns.add(col);
                    }
                }
                return errorColumns;
            }
        }
    }

    // Public Implementation

    /**
     * Adds a workflow to this workspace, the workflow name will be checked and
     * if it is null, it will be assigned. The specified workflow specifier may be
     * an IndirectObject referencing a workflow organizer, a string or a workflow.
     * If the provided specifier is a string, a new Java object with the given string name
     * will be created and it's OID returned. If the specifier is an organizer, the organizer
     * will be added to the workspace.
     *
     * @param workflowName Workflow semi-unique name
     * @param workflowSpecifier Workflow to add
     * @param workflowCategory Name of workflow category or null
     * @return Instance of workflow which was added
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow addWorkflow(String workflowName, Object workflowSpecifier,
        String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        if (workflowSpecifier == null)
        {
            String message = "A null workflow specification has been provided.";
            throw new WorkflowManagerException(message);
        }
        markModified();

        // Based on the type of workflowOrganizerSpecifier, process the addition of the worklow to the system
        OID<Workflow> workflowOID = null;
        ObjectManagerImpl om = getWorkspace().getObjectManager();
        if (workflowSpecifier instanceof IndirectObject)
        {
            // Equivalent to 'WorkflowOID'
            workflowOID = (OID<Workflow>) (OID<?>) ( (IndirectObject) workflowSpecifier).getResolvedObjectOID();
        }
        else if (workflowSpecifier instanceof String)
        {
            // Use class ID of specified String as the workflow instance to add
            try
            {
                workflowOID = om.addObject((String) workflowSpecifier);
            }
            catch (RemoteException ex)
            {
                throw ex;
            }
            catch (ClassNotFoundException ex)
            {
                throw new WorkflowManagerException(ex.getMessage(), ex);
            }
            catch (IOException ex)
            {
                throw new WorkflowManagerException(ex.getMessage(), ex);
            }
        }
        else if (workflowSpecifier instanceof WorkflowImpl &&
            ((OID) om.getOID(workflowSpecifier)) == null)
        {
            // Equivalent to 'Workflow' to add
            workflowOID = om.addObject((Workflow) workflowSpecifier);
        }
        else
        {
            String message =
                new StringBuilder().append("Unknown workflowSpecifier, type='").append(
                    workflowSpecifier).append("'").toString();
            throw new WorkflowManagerException(message);
        }

        // Check for toolkit installation license restrictions.
        checkLicense(workflowOID);

        // Obtain the workflow object
        Workflow workflow = (Workflow) workflowOID.getObject();

        // Register workflow with workflow manager
        if (!registerWorkflow(workflowName, workflowOID, workflowCategory))
        {
            String message = "Cannot register the workflow with the workflow manager.";
            throw new WorkflowManagerException(message);
        }
        return workflow;
    }

    /**
     * Adds a workflow to this workspace, an annonymous name will be assigned. The
     * specified workflow specifier may be an IndirectObject referencing a
     * workflow organizer, a string or a workflow. If the provided specifier is a string,
     * a new Java object with the given string name will be created and it's OID returned.
     * If the specifier is an organizer, the organizer will be added to the workspace.
     *
     * @param workflowSpecifier Workflow to add (IndirectObject, Organizer or Java String Name)
     * @return Instance of workflow which was added
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow addWorkflow(Object workflowSpecifier)
        throws WorkflowManagerException, RemoteException
    {
        return addWorkflow(null, workflowSpecifier, null);
    }

    /**
     * This convience method creates a new workflow object and registers it with
     * this workflow manager under the given name and category.
     *
     * @param workflowName Name to assign to workflow or null
     * @param workflowCategory Name of workflow category or null
     * @return New Workflow object
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the workflow not be created or registered.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow newWorkflow(String workflowName, String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        markModified();

        // Add a new organizer to the local object manager
        ObjectManager om = getWorkspace().getObjectManager();
        OID<Workflow> organizerOID;
        try
        {
            // Always a WorkflowImpl, created by class name through the object manager.
            organizerOID = om.addObject("com.valranix.alliance.component.organizer.WorkflowImpl");
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (ClassNotFoundException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }

        // Search for associated workflow organizer
        Workflow workflow = (Workflow) om.getObject(organizerOID);
        if (!registerWorkflow(workflowName, organizerOID, workflowCategory))
        {
            String message = "Cannot register the workflow with the workflow manager.";
            throw new WorkflowManagerException(message);
        }
        return workflow;
    }

    /**
     * This convience method creates a new workflow object with a generated name
     * and no category and registers it with this workflow manager.
     *
     * @return New Workflow object
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the workflow not be created or registered.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public Workflow newWorkflow()
        throws WorkflowManagerException, RemoteException
    {
        return newWorkflow(null, null);
    }

    /**
     * Remove the specified workflow from the workflow manager and if
     * successful return true otherwise false. The provided workflow organizer specifier
     * may be an IndirectObject referencing the workflow organizer to remove, a workflow
     * or it may be a string which will be interpreted as the name of the
     * workflow to be removed.
     *
     * All workflow instances of the workflow are removed first. If any one of them
     * cannot be removed, the workflow will not be removed and a
     * WorkflowManagerException will be thrown.
     *
     * @param workflowObjectSpecifier Specifier for the workflow organizer to remove
     * @return True if and only if the workflow was removed from the workflow manager
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow specifier describe an invalid workflow.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public boolean removeWorkflow(Object workflowObjectSpecifier)
        throws WorkflowManagerException, RemoteException
    {
        if (workflowObjectSpecifier == null)
        {
            String message = "A null workflow organizer spaecifier was provided";
            throw new WorkflowManagerException(message);
        }
        markModified();

        OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

        WorkflowManager workflowMgr =
            (WorkflowManager) workflowOID.getObjectWorkspace().getWorkflowManager();
        // A workflow owned by another workspace's manager is removed by that manager, so it is
        // taken out of that manager's maps.
        if (!equals(workflowMgr))
        {
            return workflowMgr.removeWorkflow(workflowOID);
        }

        // Remove all instances of the workflow before removing the workflow itself
        Collection<OID<WorkflowInstance>> workflowInstanceOIDs =
            getWorkflowInstanceOIDsForWorkflow(workflowOID);
        // Instances are removed from a copy so that removal cannot disturb this iteration.
        // Instances removed before a failure stay removed.
        Collection<OID> copyOfWorkflowInstanceOIDs = new HashSet<OID>(workflowInstanceOIDs);
        for (OID workflowInstanceOID : copyOfWorkflowInstanceOIDs)
        {
            // The instance is fetched before removal so its name is still available for the error
            // message.
            WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
            if (!removeWorkflowInstance(workflowInstanceOID))
            {
                String message =
                    new StringBuilder().append("Cannot remove workflow instance '").append(
                        workflowInstance.getName()).append("' terminating workflow removal.").toString();
                throw new WorkflowManagerException(message, workflowInstanceOID);
            }
        }
        workflowOID.removeObject();
        return true;
    }

    /**
     * This method removes all workflows found in the specified category.
     * If any one workflow cannot be removed, the removal terminates and a
     * WorkflowManagerException is thrown.
     *
     * @param workflowCategoryName Name of catgeory specifier for workflows to removal
     * @return True if and only if all workflows were removed
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the category name be null or a workflow not be removed.
     * @throws java.rmi.RemoteException should a remote access exception occur.
     */
    public boolean removeWorkflows(String workflowCategoryName)
        throws WorkflowManagerException, RemoteException
    {

        if (workflowCategoryName == null)
        {
            String message = "A null workflow category name was provided";
            throw new WorkflowManagerException(message);
        }
        markModified();

        // Remove each workflow of the category
        Collection<OID<Workflow>> workflowOIDs = getWorkflowOIDsForCategory(workflowCategoryName);
        // An empty category removes nothing and returns true. Otherwise the result is true or an
        // exception.
        for (OID workflowOID : workflowOIDs)
        {
            Workflow workflow = (Workflow) workflowOID.getObject();
            if (!removeWorkflow(workflowOID))
            {
                String message =
                    new StringBuilder().append("Cannot remove workflow organizer '").append(
                        workflow.getName()).append("' terminating workflow removal.").toString();
                throw new WorkflowManagerException(message, workflowOID);
            }
        }
        return true;
    }

    /**
     * Tests if a workflow with the specified name exists and returns true
     * if such a workflow exists, otherwise false.
     *
     * @param workflowName Name of workflow to test for
     * @return Returns true if and only if a workflow exists with this name.
     */
    public boolean workflowExistsByName(String workflowName)
    {
        if (workflowNameToWorkflowOIDMap == null)
        {
            return false;
        }
        return workflowNameToWorkflowOIDMap.containsKey(workflowName);
    }

    /**
     * Tests if a workflow with the specified OID exists and returns true
     * if such a workflow OID exists, otherwise false.
     *
     * @param workflowOID Workflow object identifier to test for
     * @return Returns true if and only if a workflow exists with this OID
     */
    public boolean workflowExistsByOID(OID workflowOID)
    {
        if (workflowNameToWorkflowOIDMap == null)
        {
            return false;
        }
        // containsValue searches the name map's OID side, so only named, registered workflows are
        // found.
        return workflowNameToWorkflowOIDMap.containsValue(workflowOID);
    }

    /**
     * Obtains access to the specified named workflow instance. If no such
     * instance exists, null is returned.
     *
     * @param workflowName the name of the workflow to obtain
     * @return The workflow instance named workflowName or null
     */
    public Workflow getWorkflowByName(String workflowName)
    {
        try
        {
            OID<Workflow> workflowOID = getWorkflowOIDByName(workflowName);
            return workflowOID == null ? null : (Workflow) workflowOID.getObject();
        }
        catch (RemoteException ex)
        {
            // A remote failure is reported the same way as a missing workflow, as null.
            return null;
        }
    }

    /**
     * Generates a unique workflow name, made of the specified prefix followed by a dash
     * and a number which starts at the specified seed and is increased until the name
     * is not yet in use.
     *
     * @param prefix Unique prefix base to use for names, "Workflow" if null
     * @param seed Current seed counter to use for sequential number
     * @return The unique name for this unique prefix base and seed counter
     */
    public synchronized String generateWorkflowName(String prefix, long seed)
    {
        // A null prefix defaults to "Workflow", giving names such as Workflow-2.
        if (prefix == null)
        {
            prefix = "Workflow";
        }
        String testName = new StringBuilder().append(prefix).append("-").append(seed).toString();
        while (workflowExistsByName(testName))
        {
            // seed++ yields the old value, so the first retry tests the same name again. With
            // Workflow-5 and Workflow-6 taken and seed 5, the names tested are -5, -5, -6, -7, and
            // Workflow-7 is returned.
            testName = new StringBuilder().append(prefix).append("-").append(seed++).toString();
        }
        return testName;
    }

    /**
     * Register a workflow organizer object with the workflow manager using the name
     * and category name specified. If the specified name is null, it is generated.
     * If the specified workflow category name is null, no category is assigned.
     *
     * @param workflowName User workflow name
     * @param workflowOID OID of workflow to register
     * @param workflowCategory Name of category to inrol workflow in or null
     * @return True iff successful
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow be null.
     * @throws java.rmi.RemoteException should a remote or IO access exception occur.
     */
    private boolean registerWorkflow(String workflowName, OID<Workflow> workflowOID,
        String workflowCategory)
        throws WorkflowManagerException, RemoteException
    {
        if (workflowName == null)
        {
            // The seed is workflowCount + 1, e.g. 2 with the initial count of 1.
            workflowName = generateWorkflowName(null, workflowCount + 1);
        }
        if (workflowOID == null)
        {
            String message = "A null workflow organizer OID was provided.";
            throw new WorkflowManagerException(message);
        }

        // Add listener
        Accessor omolac = null;
        try
        {
            // The accessor is obtained before any map is changed, so a ClassNotFoundException
            // leaves registration state untouched.
            omolac = workflowOID.getObjectAccessor(
                "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
        }
        catch (ClassNotFoundException ex)
        {
            throw new WorkflowManagerException(ex.getMessage(), ex);
        }

        // Add organizer
        Workflow workflow = (Workflow) workflowOID.getObject();
        setWorkflowName(workflowName, workflowOID);
        if (workflowCategory != null)
        {
            setWorkflowCategoryName(workflowCategory, workflowOID);
        }

        // Initialize instance count
        if (workflowOIDToWorkflowInstanceCount == null)
        {
            workflowOIDToWorkflowInstanceCount = new HashMap<OID, Integer>();
        }
        // The instance count starts at 1 and is reset to 1 if the workflow is registered again.
        workflowOIDToWorkflowInstanceCount.put(workflowOID, 1);

        // Add persistant listener
        omolac.addListener(this);
        fireWorkflowAdded(workflow);
        return true;
    }

    /**
     * Unregister a workflow organizer object with the workflow manager.
     *
     * @param workflowOID OID of workflow to unregister
     * @return True iff successful
     * @throws com.valranix.alliance.service.workflow.event.WorkflowManagerException
     *          should the specified workflow be null.
     * @throws java.rmi.RemoteException should a remote or IO access exception occur.
     */
    private boolean unregisterWorkflow(OID workflowOID)
        throws WorkflowManagerException, RemoteException
    {
        if (workflowOID == null)
        {
            String message = "A null workflow organizer OID was provided.";
            throw new WorkflowManagerException(message);
        }

        // Obtain workflow
        Workflow workflow = (Workflow) workflowOID.getObject();

        // Remove listener
        Accessor accessor = workflowOID.getExistingObjectAccessor(
            "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
        if (accessor != null)
        {
            accessor.removeListener(this);
        }

        // Remove workflow from maps
        if (workflowNameToWorkflowOIDMap != null)
        {
            workflowNameToWorkflowOIDMap.removeValue(workflowOID);
        }
        if (workflowClassificationNameToWorkflowOIDsMap != null)
        {
            Collection<Set<OID<Workflow>>> organizerOIDSets =
                workflowClassificationNameToWorkflowOIDsMap.values();
            for (Iterator iterator = organizerOIDSets.iterator(); iterator.hasNext();)
            {
                // The search stops at the first category holding the workflow, so a workflow is
                // expected to be in at most one category. An emptied category set stays in the
                // map.
                Set organizerOIDs = (Set) iterator.next();
                if (organizerOIDs.contains(workflowOID))
                {
                    organizerOIDs.remove(workflowOID);
                    break;
                }
            }
        }
        if (workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null)
        {
            workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.remove(workflowOID);
        }
        if (workflowOIDToWorkflowInstanceOIDsMap != null)
        {
            workflowOIDToWorkflowInstanceOIDsMap.remove(workflowOID);
        }
        if (workflowOIDToWorkflowInstanceCount != null)
        {
            workflowOIDToWorkflowInstanceCount.remove(workflowOID);
        }

        fireWorkflowRemoved(workflow);
        return true;
    }

    /**
     * Get OID from specifier.
     *
     * @param workflowObjectSpecifier Specifier for workflow
     * @throws java.rmi.RemoteException on remote access exception
     * @return Resolved workflow OID, or null if it cannot be resolved
     */
    private OID<Workflow> getWorkflowOIDFromWorkflowObjectSpecifier(Object workflowObjectSpecifier)
        throws RemoteException
    {
        // Obtain the workflow organizer OID based on the type of the specifier
        OID<Workflow> workflowOID = null;
        // Unknown names, unregistered workflow objects and other specifier types all resolve to
        // null.
        if (workflowObjectSpecifier instanceof IndirectObject)
        {
            // Equivalent to 'WorkflowOID'
            workflowOID = (OID<Workflow>) (OID<?>) ( (IndirectObject) workflowObjectSpecifier).getResolvedObjectOID();
        }
        else if (workflowObjectSpecifier instanceof String)
        {
            // Use specified String as the workflow name
            if (workflowNameToWorkflowOIDMap != null)
            {
                workflowOID = workflowNameToWorkflowOIDMap.get(workflowObjectSpecifier);
            }
        }
        else if (workflowObjectSpecifier instanceof Workflow)
        {
            // Look up the OID of the workflow object
            ObjectManagerImpl om = getWorkspace().getObjectManager();
            workflowOID = (OID<Workflow>) (OID<?>) om.getOID((Workflow) workflowObjectSpecifier);
        }
        return workflowOID;
    }

    /**
     * Get a list of workflow definition maps containing:
     * <UL>
     *  <LI>name - Workflow name</LI>
     *  <LI>oid - Workflow organizer object identifier (OID)</LI>
     *  <LI>category - Workflow category name</LI>
     * </UL>
     *
     * @return Collection of workflow definition info maps
     */
    public Collection<Map<String, ?>> getWorkflowDefinitionInfoMaps()
    {
        if (workflowNameToWorkflowOIDMap == null)
        {
            return Collections.emptyList();
        }
        else
        {
            List<Map<String, ?>> workflowRecords = new Vector<Map<String, ?>>(
                workflowNameToWorkflowOIDMap.size());
            for (Map.Entry<String, OID<Workflow>> entry : workflowNameToWorkflowOIDMap.entrySet())
            {
                String name = entry.getKey();
                OID<Workflow> oid = entry.getValue();
                // The category may be null when the workflow was registered without one.
                String category = getWorkflowCategoryName(oid);

                // Construct map for identifiers and values
                Map<String, Object> workflowMap = new HashMap<String, Object>(3);
                workflowMap.put("name", name);
                workflowMap.put("oid", oid);
                workflowMap.put("category", category);

                // Add to workflow identifier list
                workflowRecords.add(workflowMap);
            }
            return workflowRecords;
        }
    }

    /**
     * Returns the global OID for the workflow with the specified name.
     *
     * @param workflowName The name of the workflow definition
     * @return The global workflow OID if any else null
     */
    public OID<Workflow> getWorkflowOIDByName(String workflowName)
    {
        OID<Workflow> workflowOID = null;
        if (workflowNameToWorkflowOIDMap != null)
        {
            workflowOID = workflowNameToWorkflowOIDMap.get(workflowName);
        }
        return workflowOID;
    }
}
