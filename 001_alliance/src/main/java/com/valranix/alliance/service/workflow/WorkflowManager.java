/*
 * Declares the remote operations of a service that keeps workflow definitions, their running
 * instances, interpreters, workflow nodes, activity classes, and the categories that group
 * activities and nodes. It also exposes a breakpoint manager and a verify and dump pair. The
 * interface extends WorkspaceManager, and every method declares RemoteException, so each call site
 * has to handle it. Most operations that create, remove or change state also declare
 * WorkflowManagerException. Lookups and flag checks mostly declare only RemoteException. Many
 * overloads type workflows, instances and categories as Object, so the compiler does not check
 * what the caller passes.
 */
package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Icon;

/**
 * Manages the collection of distinct workflow definitions, each an instance of the {@link Workflow} class, and the associated
 * instances of already running runtime workflows.
 */
public interface WorkflowManager
	extends WorkspaceManager
{
	/**
	 * Interface constants are implicitly public static final compile-time constants, so their
	 * values are inlined into calling classes; changing one means recompiling every class that
	 * reads it.
	 */
	public static final String ALL_ACTIVITY_CATEGORY_KEY = "<All>";

	public static final String NO_ACTIVITY_CATEGORY_KEY = "<No>";

	/**
	 * These four interface names are plain strings, not class literals, so renaming or moving the
	 * referenced types is not caught by the compiler.
	 */
	public static final String ENTER_TOPOLOGY_WORKFLOW_ACTIVITY_INTERFACE_NAME = "com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity";
	
	public static final String BODY_WORKFLOW_ACTIVITY_INTERFACE_NAME = "com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity";
	
	public static final String EXIT_TOPOLOGY_WORKFLOW_ACTIVITY_INTERFACE_NAME = "com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity";
	
	public static final String TOPOLOGY_WORKFLOW_ACTIVITY_INTERFACE_NAME = "com.valranix.alliance.component.workflow.activity.TopologyWorkflowActivity";
	
	public static final String ALL_WORKFLOW_ACTIVITY_INTERFACE_NAME = "placeholder - no actual interface tag hierarchy is implemented to support it";
	
	/**
	 * The array holds exactly three names, in the order "Control Flow", "Basic Processes",
	 * "Database"; final fixes only the reference, not the elements.
	 */
	public static final String[] BUILT_IN_NODE_CATEGORY_NAMES = { "Control Flow", "Basic Processes", "Database" };
	
	/**
	 * The three name keys below are each "name", and the three oid keys are each "oid". Equal
	 * strings cannot be told apart by value, so a map read with any one of them finds the same
	 * entry.
	 */
	public static final String workflowDefinitionInfo_name = "name";
	
	public static final String workflowDefinitionInfo_oid = "oid";

	public static final String workflowDefinitionInfo_category = "category";

	public static final String workflowInstanceInfo_name = "name";
	
	public static final String workflowInstanceInfo_oid = "oid";

	public static final String workflowInstanceInfo_state = "state";
	
	public static final String workflowInstanceInfo_workflowOid = "workflowOid";
	
	public static final String workflowInstanceInfo_workflowName = "workflowName";

	public static final String workflowInterpreterInfo_name = "name";

	public static final String workflowInterpreterInfo_oid = "oid";

	public static final String workflowInterpreterInfo_nodeName = "nodeName";
	
	public static final String workflowInterpreterInfo_state = "state";
	
	public static final String workflowNodeInfo_oid = "oid";

	public static final String workflowNodeInfo_label = "label";
	
	public static final String workflowNodeInfo_description = "description";

	public static final String workflowNodeInfo_icon = "icon";
	
	/**
	 * Both initializers take no arguments, return an int, and declare only RemoteException.
	 */
	public int initializeWorkflowActivities()
	    throws RemoteException;

	public int initializeWorkflowNodes()
	    throws RemoteException;

	/**
	 * The workflow is identified here by a typed OID<Workflow>, and the result is a List of
	 * strings.
	 */
	public List<String> findWorkflowCycles(OID<Workflow> wid)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * Uses raw OID in the map keys, the set elements and the root, so the compiler does not check
	 * which kind of object each OID identifies. The argument and the result share the same map
	 * type.
	 */
	public Map<OID, Set<OID>> traverseWorkflowHierarchy(Map<OID, Set<OID>> hierarchy, OID root)
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * Unlike the first overload, the second takes only a category typed as Object, with no name or
	 * workspace argument.
	 */
	public Workflow addWorkflow(String name, Object workspace, String category)
	    throws WorkflowManagerException, RemoteException;

	public Workflow addWorkflow(Object category)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * The first overload takes a home and a category as strings; the second takes no arguments.
	 */
	public Workflow newWorkflow(String home, String category)
	    throws WorkflowManagerException, RemoteException;
	
	public Workflow newWorkflow()
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * Takes the workflow as Object and reports its outcome as a boolean, as removeWorkflows does
	 * for a category name.
	 */
	public boolean removeWorkflow(Object workflow)
	    throws WorkflowManagerException, RemoteException;
	
	public boolean removeWorkflows(String category)
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * One existence check takes a name and the other a typed OID, and both return a boolean.
	 */
	public boolean workflowExistsByName(String name)
	    throws RemoteException;
	
	public boolean workflowExistsByOID(OID<Workflow> oid)
	    throws RemoteException;
	
	public Collection<Map<String, ?>> getWorkflowDefinitionInfoMaps()
	    throws RemoteException;
		
	public Workflow getWorkflowByName(String name)
	    throws RemoteException;
	
	/**
	 * Takes a home string and a long, and returns a String.
	 */
	public String generateWorkflowName(String home, long last)
	    throws RemoteException;
	
	/**
	 * Maps a workflow name to its corresponding OID
	 * 
	 * @param name is workflow name to perform the map
	 * @return The workflow oid
	 */
	public OID<Workflow> getWorkflowOIDByName(String name)
	    throws RemoteException;
	
	/**
	 * Returns a Collection of typed workflow OIDs for a category given as a String.
	 */
	public Collection<OID<Workflow>> getWorkflowOIDsForCategory(String category)
	    throws RemoteException;
	
	/**
	 * Gets the name of a given workflow
	 * 
	 * @param oid is the workflow OID
	 * @return the workflow name
	 */
	public String getWorkflowName(OID<Workflow> oid)
	    throws RemoteException;
	
	/**
	 * Sets the name of a given workflow
	 * 
	 * @param oid is the workflow OID
	 * @param name is the new name of the workflow
	 */
	public void setWorkflowName(String name, OID<Workflow> oid)
	    throws RemoteException;

	/**
	 * Both addWorkflowInstance overloads take the workflow and the category as Object; only the
	 * first also takes a name.
	 */
	public WorkflowInstance addWorkflowInstance(String name, Object workflow, Object category)
	    throws WorkflowManagerException, RemoteException;
	
	public WorkflowInstance addWorkflowInstance(Object workflow, Object category)
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * The first newWorkflowInstanceForWorkflow overload takes a path string along with the
	 * workflow.
	 */
	public WorkflowInstance newWorkflowInstanceForWorkflow(String path, Object workflow)
	    throws WorkflowManagerException, RemoteException;
	
	public WorkflowInstance newWorkflowInstanceForWorkflow(Object workflow)
	    throws WorkflowManagerException, RemoteException;
	
	public boolean removeWorkflowInstance(Object workflowInstance)
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * The workflow is passed as Object, while the state is a String.
	 */
	public boolean removeWorkflowInstancesByState(Object workflow, String state)
	    throws WorkflowManagerException, RemoteException;

	public boolean workflowInstanceNameExists(String name, Object workflow)
	    throws RemoteException;

	/**
	 * Activate and passivate take no arguments and return nothing, so callers learn of failure
	 * only through a thrown RemoteException.
	 */
	public void activateWorkflowInstances()
	    throws RemoteException;

	public void passivateWorkflowInstances()
	    throws RemoteException;
	
	/**
	 * One overload is limited to a workflow passed as Object, and the other takes no argument.
	 * Both return String-keyed maps.
	 */
	public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps(Object workflow)
	    throws RemoteException;
		
	public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps()
	    throws RemoteException;
		
	/**
	 * Maps a workflow instance name to its corresponding OID
	 * 
	 * @param wid is the workflow the instance belongs to
	 * @param name is workflow instance name to perform the map
	 * @return The workflow instance oid
	 */
	public OID<WorkflowInstance> getWorkflowInstanceOIDByName(Object wid, String name)
	    throws RemoteException;
	
	/**
	 * Each of these returns typed OID<WorkflowInstance> values; the state overloads differ only in
	 * whether a workflow is supplied.
	 */
	public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForWorkflow(Object wid)
	    throws RemoteException;
	
	public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(Object wid, String state)
	    throws RemoteException;
	
	public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(String state)
	    throws RemoteException;
	
	/**
	 * Gets the name of a given workflow instance
	 * 
	 * @param oid is the workflow instance OID
	 * @return the workflow instance name
	 */
	public String getWorkflowInstanceName(OID<WorkflowInstance> oid)
	    throws RemoteException;
	
	/**
	 * Sets the name of a given workflow instance
	 * 
	 * @param oid is the workflow instance OID
	 * @param name is the new name of the workflow instance
	 */
	public void setWorkflowInstanceName(String name, OID<WorkflowInstance> oid)
	    throws RemoteException;

	/**
	 * One overload takes the instance as Object, the other a parent WorkflowInterpreter. Neither
	 * declares WorkflowManagerException, unlike removeWorkflowInterpreter.
	 */
	public WorkflowInterpreter newWorkflowInterpreter(String name, Object wi)
	    throws RemoteException;
	
	public WorkflowInterpreter newWorkflowInterpreter(String name, WorkflowInterpreter parent)
	    throws RemoteException;
	
	public boolean removeWorkflowInterpreter(Object wi)
	    throws WorkflowManagerException, RemoteException;
	
	public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(Object wi)
	    throws RemoteException;

	/**
	 * This overload adds an address string before the instance, which is typed Object.
	 */
	public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(String address, Object wInstance)
	    throws RemoteException;

	public boolean workflowNodeExists(OID<WorkflowNode> wnid)
	    throws RemoteException;

	/**
	 * The first overload takes a class name and a typed node OID. The second takes the full
	 * description and also declares ClassNotFoundException, so callers must handle that checked
	 * exception too.
	 */
	public WorkflowNode addWorkflowNode(String className, OID<WorkflowNode> wnoid)
	    throws WorkflowManagerException, RemoteException;

	public WorkflowNode addWorkflowNode(String category, String className, String activityName, Icon icon,
		String description, String interpreterTag, List<String> inParams)
		throws ClassNotFoundException, WorkflowManagerException, RemoteException;

	public List<OID<WorkflowNode>> getWorkflowNodeOIDs(String category)
	    throws RemoteException;

	/**
	 * Node info maps are typed Map<String, Object>, unlike the Map<String, ?> used for definition,
	 * instance and interpreter info.
	 */
	public Map<String, Object> getWorkflowNodeInfoMap(OID<WorkflowNode> workflowNodeOid)
	    throws RemoteException;

	public Map<String, Object> getWorkflowNodeInfoMap(String category, OID<WorkflowNode> wnid)
	    throws RemoteException;

	public Collection<Map<String, Object>> getWorkflowNodeInfoMaps(String category)
	    throws RemoteException;

	public boolean isWorkflowActivity(String className)
	    throws WorkflowManagerException, RemoteException;
		
	/**
	 * Declares JavaCompilerException in addition to ClassNotFoundException and
	 * WorkflowManagerException. Here the icon is a String, whereas addWorkflowNode takes an Icon.
	 */
	public ActivityInfo createWorkflowActivity(String category, String activityName, String className, String description,
			String icon, String code)
		throws WorkflowManagerException, ClassNotFoundException, JavaCompilerException, RemoteException;
	
	/**
	 * Returns a String rather than a boolean and declares only RemoteException.
	 */
	public String deleteWorkflowActivity(String className)
	    throws RemoteException;
		
	public ActivityInfo importWorkflowActivity(String category, String activityName, String className, String serverCode)
		throws WorkflowManagerException, ClassNotFoundException, RemoteException;

	public SortedSet<ActivityInfo> getWorkflowActivities(String category)
	    throws RemoteException;
	
	/**
	 * IllegalArgumentException is unchecked, so its place in the throws clause adds nothing that
	 * callers are forced to catch.
	 */
	public String[][] queryWorkflowActivities(Map<String, Object> params)
	    throws IllegalArgumentException, RemoteException;

	public Map<String, ActivityInfo> getWorkflowActivityClassNameToActivityInfoMap(String category)
	    throws RemoteException;
	
	public ActivityInfo addWorkflowActivityToCategory(String activityName, ActivityInfo activityInfo)
	    throws WorkflowManagerException, RemoteException;

	public boolean isValidWorkflowActivityCategoryName(String workflowActivityCategoryName)
	    throws RemoteException;

	public String removeWorkflowActivityFromCategory(String category, String workflowActivityClazzName)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * Only the overload taking a category declares WorkflowManagerException; the no-argument
	 * overload declares RemoteException alone.
	 */
	public Map<String, List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap(String category)
	    throws WorkflowManagerException, RemoteException;

	public Map<String, List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap()
	    throws RemoteException;

	public boolean workflowActivityCategoryExists(String activityName)
	    throws RemoteException;

	public boolean isWorkflowActivityCategoryDeletable(String category)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * Adding takes a primitive boolean canDelete, while updating takes a boxed Boolean, so null
	 * can be passed to update.
	 */
	public WorkflowActivityCategory addWorkflowActivityCategory(String category, String description, boolean canDelete)
	    throws WorkflowManagerException, RemoteException;

	public WorkflowActivityCategory updateWorkflowActivityCategory(String currentName, String activeName, String description, Boolean canDelete)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * Removing an activity category returns a WorkflowActivityCategory, whereas
	 * removeWorkflowNodeCategory returns void.
	 */
	public WorkflowActivityCategory removeWorkflowActivityCategory(String categoryName)
	    throws WorkflowManagerException, RemoteException;

	public void removeAllWorkflowActivityCategories()
	    throws WorkflowManagerException, RemoteException;

	public WorkflowActivityCategory getWorkflowActivityCategory(String categoryName)
	    throws WorkflowManagerException, RemoteException;

	public Set<WorkflowActivityCategory> getWorkflowActivityCategories()
	    throws RemoteException;

	public Set<String> getWorkflowActivityCategoryNames()
	    throws RemoteException;

	public Set<String> getWorkflowActivityCategoryNames(String className)
	    throws RemoteException;

	public void setWorkflowActivityCategories(String className, Set<WorkflowActivityCategory> wacs)
	    throws WorkflowManagerException, RemoteException;

	public Set<WorkflowActivityCategory> getWorkflowActivityCategories(String className)
	    throws WorkflowManagerException, RemoteException;

	public boolean workflowNodeCategoryExists(String name)
	    throws RemoteException;

	public boolean isWorkflowNodeCategoryDeletable(String category)
	    throws RemoteException;

	public WorkflowNodeCategory addWorkflowNodeCategory(String label, Icon icon, String description, boolean canDelete)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * As with activity categories, canDelete is boxed here while addWorkflowNodeCategory takes a
	 * primitive boolean.
	 */
	public WorkflowNodeCategory updateWorkflowNodeCategory(String currentName, String activeName, Icon icon, String description, Boolean canDelete)
	    throws WorkflowManagerException, RemoteException;

	public void removeWorkflowNodeCategory(String name)
	    throws WorkflowManagerException, RemoteException;

	public void removeAllWorkflowNodeCategories()
	    throws WorkflowManagerException, RemoteException;
	
	public WorkflowNodeCategory getWorkflowNodeCategory(String name)
	    throws WorkflowManagerException, RemoteException;

	/**
	 * Looking up by node OID has two forms: this one returns a single WorkflowNodeCategory, and
	 * the later one returns a Set.
	 */
	public WorkflowNodeCategory getWorkflowNodeCategory(OID<WorkflowNode> nodeClassOid)
	    throws RemoteException;
	    
	public List<WorkflowNodeCategory> getWorkflowNodeCategories()
	    throws RemoteException;

	public Set<String> getWorkflowNodeCategoryNames()
	    throws RemoteException;

	public Set<WorkflowNodeCategory> getWorkflowNodeCategories(OID<WorkflowNode> nodeClassOid)
	    throws RemoteException;

	public void removeWorkflowNodeFromCategory(String category, OID<WorkflowNode> className)
	    throws WorkflowManagerException, RemoteException;
	
	/**
	 * Returns a BreakPointManager and declares only RemoteException.
	 */
	public BreakPointManager getBreakPointManager()
		throws RemoteException;
	
	/**
	 * The boolean argument is the only input, and the method returns nothing, so its results are
	 * not passed back to the caller.
	 */
	public void verifyAndRepair(boolean repair)
	    throws RemoteException;
	    
	public void dump()
	    throws RemoteException;
}
