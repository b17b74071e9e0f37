package com.valranix.alliance.service.workflow;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterImpl;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps per-workflow indexes of workflow instances by name and by OID. Most lookups first find the
 * WorkflowManager of the workspace that owns the workflow and forward the call when that manager
 * is not this one.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {
  // Active Workflow Instance Management:
  protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;
  /**
   * Each inner map runs from instance name to instance OID. Inner maps are created as
   * AllianceDoubleHashMap so the reverse lookup in getWorkflowInstanceName works.
   */
  protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;
  protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;

  /**
   * These are the instances passivated by passivateWorkflowInstances.
   */
  protected Set<OID<WorkflowInstance>> activeWorkflowInstances;

  protected java.util.Map<WorkflowNodeCategory, java.util.List<OID<WorkflowNode>>> workflowNodeCategoryToWorkflowNodeOIDListMap;

  /**
   * Does nothing when no active set exists. An instance that fails to passivate is logged and
   * skipped, so the rest are still processed. Each success marks the manager modified.
   */
  public void passivateWorkflowInstances() {
    if (activeWorkflowInstances == null) {
      return;
    }

    Iterator itr = activeWorkflowInstances.iterator();

    while (itr.hasNext()) {
      OID workflowInstanceOID = (OID) itr.next();
      try {
        WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();
        workflowInstance.passivate();
        this.markModified();
      }
      catch (Exception ex) {
        MessageHandler.information("Cannot passivate instance: " + workflowInstanceOID.toExternalForm());
      }
    }
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceInfoMaps(java.lang.Object)
   */
  public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps(Object workflowObjectSpecifier) throws RemoteException {
    // Returns an empty list unless all three indexes exist, even though
    // workflowNameToWorkflowOIDMap is not otherwise read here.
    if ((this.workflowOIDToWorkflowInstanceOIDsMap == null) || (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null) ||
        (this.workflowNameToWorkflowOIDMap == null)) {
      return Collections.emptyList();
    }

    Collection<Map<String, ?>> records = null;

    if (workflowObjectSpecifier != null) {
      OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

      if (workflowOID == null) {
        MessageHandler.error("Cannot locate workflow via specifier '" + workflowObjectSpecifier + "'.");
        
        return Collections.emptyList();
      }
      
      // Each workflow's instances are indexed only by the manager of the workspace that owns the
      // workflow. The call is forwarded there with the already-resolved OID, so the other manager
      // does not resolve the specifier again.
      WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
      
      if (this.equals(workflowMgr) == false) {
        return workflowMgr.getWorkflowInstanceInfoMaps(workflowOID);
      }

      String workflowName = getWorkflowName(workflowOID);

      Map<String, OID<WorkflowInstance>> workflowMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      if (workflowMap == null) {
        return Collections.emptyList();
      }

      records = new Vector<Map<String, ?>>(workflowMap.size());

      Iterator<Map.Entry<String, OID<WorkflowInstance>>> itr = workflowMap.entrySet().iterator();

      while (itr.hasNext()) {
        Map.Entry<String, OID<WorkflowInstance>> entry = itr.next();
        String name = entry.getKey();
        OID<WorkflowInstance> oid = entry.getValue();
        
        WorkflowInstance workflowInstance = null;

        // An instance that fails to load, or loads as null, is dropped from the name index through
        // the iterator. Reading info maps for one workflow can therefore shrink
        // workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.
        try {
          workflowInstance = oid.getObject();
        }
        catch (RemoteException ex) { 
          MessageHandler.debug("Detected/Ignored: " + ex.toString());
        }
        
        if (workflowInstance == null) {
          MessageHandler.debug("Removing a null workflow instance from workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap");
          itr.remove();
          continue;
        }
        
        String state = workflowInstance.getState();

        // Both branches build records with the same five keys, and callers read them by these
        // names.
        Map<String, Object> instanceMap = new HashMap<String, Object>(5);
        instanceMap.put("name", name);
        instanceMap.put("oid", oid);
        instanceMap.put("state", state);
        instanceMap.put("workflowOid", workflowOID);
        instanceMap.put("workflowName", workflowName);

        records.add(instanceMap);
      }

      return records;
    }

    // A null specifier covers only the workflows indexed by this manager, with no delegation to
    // other workspaces. Unlike the single-workflow path, a RemoteException from getObject
    // propagates here and nothing is pruned.
    records = new Vector<Map<String, ?>>();

    for (Map.Entry<OID<Workflow>, Map<String, OID<WorkflowInstance>>> entry : this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.entrySet()) {
      OID<Workflow> workflowOID = entry.getKey();
      String workflowName = getWorkflowName(workflowOID);

      for (Map.Entry<String, OID<WorkflowInstance>> instanceEntry : entry.getValue().entrySet()) {
        String name = instanceEntry.getKey();
        OID<WorkflowInstance> oid = instanceEntry.getValue();
        WorkflowInstance workflowInstance = oid.getObject();
        String state = workflowInstance.getState();

        Map<String, Object> instanceMap = new HashMap<String, Object>(5);
        instanceMap.put("name", name);
        instanceMap.put("oid", oid);
        instanceMap.put("state", state);
        instanceMap.put("workflowOid", workflowOID);
        instanceMap.put("workflowName", workflowName);

        records.add(instanceMap);
      }
    }

    return records;
  }

  /**
   * A null specifier lists instances of all workflows indexed by this manager.
   */
  public Collection<Map<String, ?>> getWorkflowInstanceInfoMaps() throws RemoteException {
    return getWorkflowInstanceInfoMaps(null);
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDByName(java.lang.Object, java.lang.String)
   */
  public OID<WorkflowInstance> getWorkflowInstanceOIDByName(Object workflowObjectSpecifier, String workflowInstanceName) throws RemoteException {
    // Null arguments are logged and answered with null rather than an exception.
    if (workflowObjectSpecifier == null) {
      MessageHandler.error("A null Workflow specifier has been given.");
      return null;
    }

    if (workflowInstanceName == null) {
      MessageHandler.error("A null Workflow Instance name has been given.");
      return null;
    }

    OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

    if (workflowOID == null) {
      return null;
    }

    WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
    
    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceOIDByName(workflowOID, workflowInstanceName);
    }
          
    Map<String, OID<WorkflowInstance>> workflowInstanceNameToWorkflowInstanceOIDMap = null;
    OID<WorkflowInstance> workflowInstanceOID = null;

    if ((workflowOID != null) && (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null)) {
      workflowInstanceNameToWorkflowInstanceOIDMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      if (workflowInstanceNameToWorkflowInstanceOIDMap != null) {
        workflowInstanceOID = workflowInstanceNameToWorkflowInstanceOIDMap.get(workflowInstanceName);
      }
    }

    return workflowInstanceOID;
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDsForWorkflow(java.lang.Object)
   */
  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForWorkflow(Object workflowObjectSpecifier) throws RemoteException {
    if (workflowObjectSpecifier == null) {
      MessageHandler.error("A null workflow organizer specifier has been specified.");
      return Collections.emptySet();
    }
    
    OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);
    WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceOIDsForWorkflow(workflowOID);
    }

    Collection<OID<WorkflowInstance>> workflowInstanceOIDs = null;

    if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
      workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get(workflowOID);
    }

    if (workflowInstanceOIDs == null) {
      workflowInstanceOIDs = Collections.emptySet();
    }

    // The set held in workflowOIDToWorkflowInstanceOIDsMap is returned directly, so callers see
    // later changes to it. The empty-set fallback is immutable.
    return workflowInstanceOIDs;
  }
  
  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceOIDsForState(java.lang.Object, java.lang.String)
   */
  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(Object workflowObjectSpecifier, String state) throws RemoteException {
    Collection<OID<WorkflowInstance>> unfilteredWorkflowInstanceOIDs = null;

    // The result comes from one of three sources. A given specifier gives that workflow's set,
    // delegated if another manager owns it. A null specifier gives the union over every workflow
    // here, and the HashSet drops any OID listed under two workflows. A missing index gives an
    // empty set.
    if (workflowObjectSpecifier != null) {
      OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier(workflowObjectSpecifier);

      WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

      if (this.equals(workflowMgr) == false) {
        return workflowMgr.getWorkflowInstanceOIDsForState(workflowOID, state);
      }

      if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
        unfilteredWorkflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get(workflowOID);
      }

      if (unfilteredWorkflowInstanceOIDs == null) {
        unfilteredWorkflowInstanceOIDs = Collections.emptySet();
      }
    }
    else if (this.workflowOIDToWorkflowInstanceOIDsMap != null) {
      Collection<Set<OID<WorkflowInstance>>> workflowInstanceOIDSets = this.workflowOIDToWorkflowInstanceOIDsMap.values();

      unfilteredWorkflowInstanceOIDs = new HashSet<OID<WorkflowInstance>>();

      for (Set<OID<WorkflowInstance>> workflowInstanceOIDs : workflowInstanceOIDSets) {
        unfilteredWorkflowInstanceOIDs.addAll(workflowInstanceOIDs);
      }
    }
    else {
      unfilteredWorkflowInstanceOIDs = Collections.emptySet();
    }     

    Collection<OID<WorkflowInstance>> workflowInstanceOIDs = null;
    
    if (state != null) {
      workflowInstanceOIDs = new HashSet<OID<WorkflowInstance>>();

      for (OID<WorkflowInstance> workflowInstanceOID : unfilteredWorkflowInstanceOIDs) {
        WorkflowInstance workflowInstance = workflowInstanceOID.getObject();

        // Every candidate instance is loaded to compare its state, so a large unfiltered set costs
        // one getObject per OID.
        if (workflowInstance.getState().equals(state)) {
          workflowInstanceOIDs.add(workflowInstanceOID);
        }
      }
    }
    else {
      // With no state filter, the unfiltered collection is returned as is. For a single workflow
      // this is the internal set itself.
      workflowInstanceOIDs = unfilteredWorkflowInstanceOIDs;
    }
    
    return workflowInstanceOIDs;
  }

  /**
   * A null specifier searches all workflows indexed by this manager.
   */
  public Collection<OID<WorkflowInstance>> getWorkflowInstanceOIDsForState(String state) throws RemoteException {
    return getWorkflowInstanceOIDsForState(null, state);
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#getWorkflowInstanceName(com.valranix.alliance.service.object.OID)
   */
  public String getWorkflowInstanceName(OID<WorkflowInstance> workflowInstanceOID) throws RemoteException {
    // Ownership here is decided by the instance's own workflow rather than a specifier. The name
    // is found by reverse lookup from OID to key in the workflow's name map.
    String workflowInstanceName = null;
    
    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance OID has been given.");
      return workflowInstanceName;
    }
    
    WorkflowInstance workflowInstance = workflowInstanceOID.getObject();
    Workflow workflow = workflowInstance.getWorkflow();

    WorkflowManager workflowMgr = workflow.getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.getWorkflowInstanceName(workflowInstanceOID);
    }

    OID workflowOID = workflow.getOID();
    
    if (workflowOID == null) {
      MessageHandler.error("Could not get a workflow organizer OID for the workflow instance.");
      return workflowInstanceName;
    }
    
    if (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null) {
      // The cast only holds because setWorkflowInstanceName creates every inner name map as an
      // AllianceDoubleHashMap. Any other code that puts a plain Map into this index will make this
      // line throw ClassCastException.
      AllianceDoubleHashMap<String, OID<WorkflowInstance>> instanceNameToOIDMap = (AllianceDoubleHashMap<String, OID<WorkflowInstance>>) this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);
    
      if (instanceNameToOIDMap != null) {
        workflowInstanceName = instanceNameToOIDMap.getKeyForValue(workflowInstanceOID);
      }
    }
    
    return workflowInstanceName;
  }

  /* (non-Javadoc)
   * @see com.valranix.alliance.service.workflow.WorkflowManager#setWorkflowInstanceName(java.lang.String, com.valranix.alliance.service.object.OID)
   */
  public void setWorkflowInstanceName(String workflowInstanceName, OID<WorkflowInstance> workflowInstanceOID) throws RemoteException {
    if (workflowInstanceName == null) {
      MessageHandler.error("A null Workflow Instance Name has been given.");
      return;
    }

    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance OID has been given.");
      return;
    }
    
    WorkflowInstance workflowInstance = workflowInstanceOID.getObject();
    Workflow workflow = workflowInstance.getWorkflow();

    WorkflowManager workflowMgr = workflow.getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      workflowMgr.setWorkflowInstanceName(workflowInstanceName, workflowInstanceOID);
      return;
    }

    // The manager is marked modified before the OID check, so it stays marked even when the method
    // returns early below.
    this.markModified();
    
    OID<Workflow> workflowOID = workflow.getOID();
    
    if (workflowOID == null) {
      MessageHandler.error("Could not get a workflow organizer OID for the workflow instance.");
      return;
    }

    Map<String, OID<WorkflowInstance>> instanceNameToOIDMap = null;

    if (this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null) {
      this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = new HashMap<OID<Workflow>, Map<String, OID<WorkflowInstance>>>();
      instanceNameToOIDMap = new AllianceDoubleHashMap<String, OID<WorkflowInstance>>();
      this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put(workflowOID, instanceNameToOIDMap);
    }
    else {
      instanceNameToOIDMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get(workflowOID);

      if (instanceNameToOIDMap == null) {
        instanceNameToOIDMap = new AllianceDoubleHashMap<String, OID<WorkflowInstance>>();
        this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put(workflowOID, instanceNameToOIDMap);
      }
    }

    // Only the name index is updated here. workflowOIDToWorkflowInstanceOIDsMap is not touched by
    // a rename.
    instanceNameToOIDMap.put(workflowInstanceName, workflowInstanceOID);

    // The old value is always passed as null, even when the instance already had a name.
    PropertyChangeEvent evt = new ManagedPropertyChangeEvent(workflowInstance, "name", null, workflowInstanceName);
    workflowInstance.propertyChange(evt);
  }

  /**
   * The license is checked against the source interpreter's OID before the copy is built. The new
   * interpreter is registered with the object manager together with that OID.
   */
  public WorkflowInterpreter newWorkflowInterpreter(String name, WorkflowInterpreter existingInterpreter) throws RemoteException {
    OID<WorkflowInterpreter> existingInterpreterOID = existingInterpreter.getOID();
    
    checkLicense(existingInterpreterOID);
    
    WorkflowInterpreter interpreter = new WorkflowInterpreterImpl(existingInterpreter, name);

    this.getWorkspace().getObjectManager().addObject(interpreter, existingInterpreterOID);

    return interpreter;
  }

  /**
   * The license is checked against the instance OID before the instance is loaded.
   */
  public WorkflowInterpreter newWorkflowInterpreter(String name, Object workflowInstanceObjectSpecifier) throws RemoteException {    
    OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier(workflowInstanceObjectSpecifier);
    checkLicense(workflowInstanceOID);
    WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();

    WorkflowInterpreter interpreter = new WorkflowInterpreterImpl(workflowInstance, name);

    this.getWorkspace().getObjectManager().addObject(interpreter);

    return interpreter;    
  }

  /**
   * An IndirectObject stands for the object it resolves to. Any other specifier is looked up
   * through this workspace's object manager. A null specifier gives null.
   */
  private OID getWorkflowInterpreterOIDFromWorkflowInterpreterSpecifier(Object workflowInterpreterObjectSpecifier) throws RemoteException {
    if (workflowInterpreterObjectSpecifier == null) {
      MessageHandler.error("A null Workflow Interpreter object specifier was provided.");
      return null;
    }
    
    OID workflowInterpreterOID = null;

    if (workflowInterpreterObjectSpecifier instanceof IndirectObject) {
      workflowInterpreterOID = ((IndirectObject) workflowInterpreterObjectSpecifier).getResolvedObjectOID();
    }
    else {
      ObjectManagerImpl om = getWorkspace().getObjectManager();
      workflowInterpreterOID = om.getOID(workflowInterpreterObjectSpecifier);
    }

    return workflowInterpreterOID;
  }

  /**
   * A null specifier throws instead of returning false. When handled locally, this method only
   * ever returns true or throws.
   */
  public boolean removeWorkflowInterpreter(Object workflowInterpreterObjectSpecifier) throws WorkflowManagerException, RemoteException {
    if (workflowInterpreterObjectSpecifier == null) {
      String message = "a null Workflow Interpreter Specifier was detected.";
      throw new WorkflowManagerException(message);
    }

    OID workflowInterpreterOID = getWorkflowInterpreterOIDFromWorkflowInterpreterSpecifier(workflowInterpreterObjectSpecifier);
    WorkflowInterpreter workflowInterpreter = (WorkflowInterpreter) workflowInterpreterOID.getObject();

    WorkflowManager workflowMgr = workflowInterpreter.getWorkflowInstance().getWorkflow().getWorkflowManager();

    if (this.equals(workflowMgr) == false) {
      return workflowMgr.removeWorkflowInterpreter(workflowInterpreterOID);
    }

    // This is marked before the running check, so a refused removal still leaves the manager
    // marked modified.
    this.markModified();
    
    if (workflowInterpreter.isRunning()) {
      String message = "Cannot remove workflow interpreter '" + workflowInterpreter.getName() + "' because it is running.";
      throw new WorkflowManagerException(message, workflowInterpreterOID);
    }

    WorkflowInstance workflowInstance = workflowInterpreter.getWorkflowInstance();
    String interpreterName = workflowInterpreter.getName();

    // The interpreter is detached from its instance by name before its object is removed. The
    // reverse order would leave the instance holding a name for a removed object.
    workflowInstance.removeWorkflowInterpreter(interpreterName);

    workflowInterpreterOID.removeObject();

    return true;
  }
  
  public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(Object workflowInstanceObjectSpecifier) throws RemoteException {
    if (workflowInstanceObjectSpecifier == null) {
      MessageHandler.error("A null Workflow Instance specifier was specified.");
      return Collections.emptyList();
    }
    
    OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier(workflowInstanceObjectSpecifier);
    
    if (workflowInstanceOID == null) {
      MessageHandler.error("A null Workflow Instance specifier was specified.");
      return Collections.emptyList();
    }

    WorkflowInstance workflowInstance = (WorkflowInstance) workflowInstanceOID.getObject();

    Collection<OID<WorkflowInterpreter>> interpreterOIDs = workflowInstance.getInterpreterMap().values();
    Collection<Map<String, ?>> records = new Vector<Map<String, ?>>(interpreterOIDs.size());
  
    for (OID<WorkflowInterpreter> interpreterOID : interpreterOIDs) {
      WorkflowInterpreter interpreter = interpreterOID.getObject();
      
      // These placeholders remain when the interpreter throws IllegalStateException because it is
      // not running.
      String name = "<not running>";
      String state = "???";
      
      try {
        name = interpreter.getName();
        state = interpreter.getState();
      }
      catch (IllegalStateException e) {
        // Could not get interpreter name or state because the interpreter is not running
      }

      // An interpreter with no current node reports an empty node name. Null name, node or state
      // values are shown as "(null)".
      WorkflowNodeReference currentNode = interpreter.getCurrentWorkflowNodeReference();
      String workflowNodeName = (currentNode == null) ? "" : currentNode.getLabel();

      Map<String, Object> interpreterMap = new HashMap<String, Object>(3);
 
      interpreterMap.put("name", (name == null) ? "(null)" : name);
      interpreterMap.put("oid", interpreterOID);
      interpreterMap.put("nodeName", (workflowNodeName == null) ? "(null)" : workflowNodeName);
      interpreterMap.put("state", (state == null) ? "(null)" : state);

      records.add(interpreterMap);
    }
      
    return records;
  }
  
  /**
   * Delegation to the owning manager happens inside getWorkflowInstanceOIDByName. The resolved OID
   * is then used directly as the instance specifier.
   */
  public Collection<Map<String, ?>> getWorkflowInterpreterInfoMaps(String workflowInstanceName, Object workflowObjectSpecifier) throws RemoteException {
    OID workflowInstanceOID = getWorkflowInstanceOIDByName(workflowObjectSpecifier, workflowInstanceName);
    
    if (workflowInstanceOID == null) {
      MessageHandler.error("Cannot find instance '" + workflowInstanceName + "' for the given Workflow.");
      return Collections.emptyList();
    }
    
    return getWorkflowInterpreterInfoMaps(workflowInstanceOID);
  }

  /**
   * This is a linear scan over every category's list, matching by the OID's equals. It returns
   * false when no categories have been recorded.
   */
  public boolean workflowNodeExists(OID workflowNodeOID) {
    if (this.workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
      return false;
    }

    Iterator itr = this.workflowNodeCategoryToWorkflowNodeOIDListMap.entrySet().iterator();

    while (itr.hasNext()) {
      Map.Entry entry = (Map.Entry) itr.next();
      java.util.List gnOIDList = (java.util.List) entry.getValue();

      if ((gnOIDList != null) && (gnOIDList.contains(workflowNodeOID) == true)) {
        return true;
      }
    }

    return false;
  }

}
