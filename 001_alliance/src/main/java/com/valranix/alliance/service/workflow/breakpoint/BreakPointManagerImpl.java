package com.valranix.alliance.service.workflow.breakpoint;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.BreakPointListenerAccessorImpl;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.object.ManagedImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManagerImpl;
import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointEvent;
import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointListener;
import com.valranix.alliance.service.workflow.event.WorkflowManagerEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerListenerAdapter;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class BreakPointManagerImpl extends WorkspaceManagerImpl
		implements BeanContextMembershipListener, BreakPointManager, PropertyChangeListener {
	static final long serialVersionUID = 1410344398727519162L;
	/**
	 * This is transient, so it is null after deserialization until getWorkflowManager fetches it
	 * again.
	 */
	protected transient WorkflowManagerImpl workflowManager;
	/**
	 * These are three indexes over the same breakpoints: by workflow, by workflow node, and by
	 * node reference. A reference is in workflowMap and nodeMap only while nodeRefMap holds a
	 * NodeBreakPoints for it. Each map is null rather than empty when it holds nothing, and every
	 * reader treats null as no breakpoints.
	 */
	protected Map<OID<Workflow>,                  Set<OID<? extends ObjectReference>>> workflowMap  = null; 
	protected Map<OID<WorkflowNode>,              Set<OID<? extends ObjectReference>>> nodeMap      = null;
	protected Map<OID<? extends ObjectReference>, NodeBreakPoints>                     nodeRefMap   = null;
	protected EventListenerList listenerList;
	protected OID workflowNodePropertyChangeProxyOID;
	
	public static class WorkflowNodePropertyChangeProxy extends ManagedImpl
			implements Managed, PropertyChangeListener {
		static final long serialVersionUID = -893224675954688408L;
		
	//--------------------------
	// PropertyChangeListener Interface
	//--------------------------
		public void propertyChange(PropertyChangeEvent evt) {
			try {
				// The manager is looked up on every event through the workspace rather than held
				// by this proxy. The workspace's breakpoint manager must be a
				// BreakPointManagerImpl or the cast fails.
				BreakPointManagerImpl bpm =  (BreakPointManagerImpl)getWorkspace().getWorkflowManager().getBreakPointManager();
				bpm.propertyChange(evt);
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		}
	};

    // When a Workflow is removed, remove its breakpoints and notify the listeners
    protected final WorkflowManagerListenerAdapter gml = new WorkflowManagerListenerAdapter() {
		static final long serialVersionUID = -9098097537717915022L;

    	@Override
		public void workflowRemoved(WorkflowManagerEvent gme) {
    		OID workflowOID = gme.getSourceOID();
    		boolean result = basicRemoveAllBreakPoints(workflowOID);
    		if (result) {
    			fireBreakPointsRemoved(workflowOID);
    		}
    	}
    };

	public BreakPointManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
		// Registered here so that deleting a workflow also removes its breakpoints and notifies
		// listeners.
		getWorkflowManager().addWorkflowManagerListener(gml);
	}

	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		workspace = getWorkspace();
	}

	protected WorkflowManagerImpl getWorkflowManager() {
		// The lookup is lazy because the field is transient. If it throws, the error is reported
		// and null is returned, and the next call tries again.
		if (workflowManager == null) {
			try {
				WorkspaceImpl workspace = getWorkspace();
				workflowManager = workspace.getWorkflowManager();
			} catch (RemoteException ex) {
				MessageHandler.error(ex, "Getting WorkflowManager for BreakPointManager");
			}
		}
		return workflowManager;
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	public void clear() {
		removeAllBreakPoints();
  	}
	
	//---------------------------
	//  Implement BreakPointContainer Interface
	//---------------------------
	  	// Returns the Workflow OIDs
	    public synchronized Set<OID<Workflow>> getWorkflowOIDs() {
	    	// This returns a read-only view of the current map, not a copy.
	    	return (workflowMap == null) ? Collections.EMPTY_SET : Collections.unmodifiableSet(workflowMap.keySet());
		}
	    
		// Returns the WorkflowNode OIDs
	    public synchronized Set<OID<WorkflowNode>> getWorkflowNodeOIDs() {
	    	return (nodeMap == null) ? Collections.EMPTY_SET : Collections.unmodifiableSet(nodeMap.keySet());
		}
	    
		// Returns the WorkflowNodeReference OIDs for all breakpoints
	    //   in the workspace
	    public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs() {
			return (nodeRefMap == null) 
						? Collections.EMPTY_SET : Collections.unmodifiableSet(nodeRefMap.keySet());
		}
	    
		// Returns the WorkflowNodeReference OIDs for the breakpoints of the
	    //  argument Workflow
	    public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs(Workflow workflow) throws RemoteException {
			Set<OID<? extends ObjectReference>> result = Collections.EMPTY_SET;
			if (workflowMap != null) {
				OID workflowOID = workflow.getOID();
				Set<OID<? extends ObjectReference>> nodeRefs = workflowMap.get(workflowOID);
				if(nodeRefs != null) {
					result = Collections.unmodifiableSet(nodeRefs);
				}
			}
			return result;
		}
	    
		// Returns the WorkflowNodeReference OIDs for the breakpoints of the
	    //  argument WorkflowNode
	    public Set<OID<? extends ObjectReference>> getWorkflowNodeReferenceOIDs(WorkflowNode node) throws RemoteException {
	    	Set<OID<? extends ObjectReference>> result = Collections.EMPTY_SET;
			if (nodeMap != null) {
				OID<WorkflowNode> nodeOID = node.getOID();
				Set<OID<? extends ObjectReference>> nodeRefs = nodeMap.get(nodeOID);
				if(nodeRefs != null) {
					result = Collections.unmodifiableSet(nodeRefs);
				}
			}
			return result;
		}

	//---------------------------
	//  Implement BreakPoint Interface
	//---------------------------
		// Removes all breakpoints of all Workflows and fires breakpointsRemoved(null)
		public synchronized boolean removeAllBreakPoints() {
			boolean result = false;
			if (workflowMap != null) {
				// The keys are copied because each removal can drop its workflow from workflowMap
				// and set the map to null. Later iterations then see workflowMap as null and
				// return false.
				for (OID workflowOID : new HashSet<OID>((Collection) workflowMap.keySet())) {
					result |= basicRemoveAllBreakPoints(workflowOID);
				}
			}
			if (result) fireBreakPointsRemoved(null);
			return result;
		}

	    // basicRemoveAllBreakPoints(...) is the basic action of removing all breakpoints from
		//   a Workflow without notifying the listeners.
		protected synchronized boolean basicRemoveAllBreakPoints(OID workflowOID) {			
			boolean result = false;
			if (workflowMap != null) {
				Set<OID<? extends ObjectReference>> nodeRefOIDs = workflowMap.get(workflowOID);
				if(nodeRefOIDs != null) {
					// Iterate over a copy. basicRemoveBreakPoint removes each reference from this
					// same set and may set workflowMap to null, which would break iteration over
					// the live set.
					for(OID<? extends ObjectReference> workflowNodeReferenceOID : new HashSet<OID<? extends ObjectReference>>(nodeRefOIDs) ) {
						try {
							result |= basicRemoveBreakPoint(workflowNodeReferenceOID, -1);
						}
						catch (RemoteException ex) {
							MessageHandler.error(ex, "Removing breakpoints for nodeRefOID: "+workflowNodeReferenceOID);
						}
					}
				}
			}
			return result;
		}
		
		// Removes all breakpoints associated with argument Workflow and
		//  fires breakpointsRemoved(Workflow)
		public synchronized boolean removeAllBreakPoints(final Workflow workflow) throws RemoteException {
			OID workflowOID = workflow.getOID();
			boolean result = basicRemoveAllBreakPoints(workflowOID);
			if (result) {
				fireBreakPointsRemoved(workflowOID);
			}
			return result;
		}
		
		// Removes all breakpoints for a node reference and fires breakpointsRemoved
		//   with its OID.
		// Returns true if a breakpoint existed and was removed.
		public synchronized boolean removeAllBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			OID<ObjectReference> workflowNodeReferenceOID = workflowNodeReference.getOID();
			// Index -1 removes every breakpoint of the reference.
			boolean result = basicRemoveBreakPoint(workflowNodeReferenceOID, -1);
			if (result) fireBreakPointsRemoved(workflowNodeReferenceOID);
			return result;
		}
		
		// basicRemoveBreakPoint(...) is the base method for the removeBreakPoint(...) and removeAllBreakPoints(...) methods.
		// Returns true if a breakpoint existed at the activityIndex (if it is -1, then all breakPoints on
		//   the node) and was removed.
		protected synchronized boolean basicRemoveBreakPoint(OID<? extends ObjectReference> workflowNodeReferenceOID, int index) throws RemoteException {
			boolean result = false;
			if (nodeRefMap != null) {
				// Remove the breakpoint from the nodeEntry
				if (index >= 0) {
					NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
					if(nbp != null) {
						result = nbp.removeActivity(index);
						// A reference with neither enabled nor disabled breakpoints left is
						// dropped from nodeRefMap. The cleanup below detects this through
						// containsKey.
						if (result) { // If it was the last breakpoint, remove from the nodeRefMap
							if (!nbp.hasActivities()) {
								nodeRefMap.remove(workflowNodeReferenceOID);
							}				
						}
					}

				} else {
					// Index -1 drops the whole entry, enabled and disabled alike. The result only
					// says whether the reference had an entry at all.
					NodeBreakPoints nbp = nodeRefMap.remove(workflowNodeReferenceOID);
					result = (nbp != null);
				}
				if (result) {
					// Remove from this table's nodeRefMap, and
					//  as a PropertyChangeListener, if no breakpoints remain
					//  for the current node reference
					if (!nodeRefMap.containsKey(workflowNodeReferenceOID)) {
						// This is the node the reference points to. The node listeners are removed
						// only when no reference to that node remains.
						OID workflowNodeOID = workflowNodeReferenceOID.getResolvedObjectOID();
						Set workflowNodeRefs = nodeMap.get(workflowNodeOID);
						workflowNodeRefs.remove(workflowNodeReferenceOID);
						if(workflowNodeRefs.isEmpty()) {
							// Remove from this table's nodeMap, and
							//  as a PropertyChangeListener for propertyChange of this nodeReference
							nodeMap.remove(workflowNodeOID);
							if (nodeMap.isEmpty()) {
								// The empty map is replaced by null, keeping the rule that an
								// empty index is null. hasBreakPoints depends on this for
								// nodeRefMap.
								nodeMap = null;
							}
							try {
								Accessor accessor = workflowNodeOID.getObjectPropertyAccessor();
								if (accessor != null) {
									// Both listener forms are removed, the proxy by its OID and
									// this manager directly.
									if (workflowNodePropertyChangeProxyOID != null) {
										accessor.removeListener(workflowNodePropertyChangeProxyOID);
									}
									accessor.removeListener(this);
								}
							} catch (RemoteException ex) {
								MessageHandler.error("Removing table as PropertyChangeListenerAccessor");
							}
						}
						// Remove as a BeanContextMemberListener of the Workflow, if no breakpoints remain
						OID workflowOID = workflowNodeReferenceOID.getObject().getOrganizerOID();
						Set workflowRefs = (Set)workflowMap.get(workflowOID);
						workflowRefs.remove(workflowNodeReferenceOID);
						if(workflowRefs.isEmpty()) {
							workflowMap.remove(workflowOID);
							if (workflowMap.isEmpty()) {
								workflowMap = null;
							}
							try {
								Accessor accessor = workflowOID.getObjectAccessor("com.valranix.alliance.component.accessor.BeanContextMembershipListenerAccessorImpl");
								if (accessor != null) accessor.removeListener(this);
							} catch (RemoteException ex) {
								MessageHandler.error("Removing table as BeanContextMembershipListenerAccessor");
							}  catch (ClassNotFoundException ex) {
								MessageHandler.error("Removing table as BeanContextMembershipListenerAccessor");
							}  
						}
						if (nodeRefMap.isEmpty()) {
							nodeRefMap = null;
						}
					// Remove this as a PropertyChangeListener of the node, if it
					//	has no more non-entry (index > 0) breakpoints.
					} else if (index != 0) {
						if (nodeMap != null) {
							OID workflowNodeOID = workflowNodeReferenceOID.getResolvedObjectOID();
							Set workflowNodeRefs = nodeMap.get(workflowNodeOID);
							boolean unregister = true;
							for(Iterator refItr = workflowNodeRefs.iterator(); refItr.hasNext();) {
								OID workflowRefOID = (OID) refItr.next();
								NodeBreakPoints nbp = nodeRefMap.get(workflowRefOID);
								// This is the same largest-element test as in
								// basicEnableBreakPoint, but it runs after the removal, so the
								// index just removed no longer counts. If any reference to this
								// node still has an index above 0, the node listener stays
								// registered.
								if (((nbp.enabledActivities != null) && (nbp.enabledActivities[nbp.enabledActivities.length-1] > 0)) 
										|| ((nbp.disabledActivities != null) && (nbp.disabledActivities[nbp.disabledActivities.length-1] > 0))) {
									unregister = false;
									break;
								}
							}
							// Unregister as a PropertyChangeListener of the node referenced
							//  by this workflowNodeReferenceOID.  If there are other
							//  references of the node that have such breakpoints
							//  then we still have a breakpoint, so don't unregister.
							if (unregister) {
								try {
									Accessor accessor = workflowNodeOID.getObjectPropertyAccessor();
									if (accessor != null) { if (workflowNodePropertyChangeProxyOID != null) accessor.removeListener(workflowNodePropertyChangeProxyOID); accessor.removeListener(this); }
								} catch (RemoteException ex) {
									MessageHandler.error(ex, "Unregistering as node PropertyChangeListener");
								}
							}
						} else {
							MessageHandler.error("Removing non-entry (0) activity, but the node map does not exist.");
						}
					}
				}
			}
			return result;
		}

		// Returns true if a breakpoint existed at the activityIndex and was
		//  removed.
		public synchronized boolean removeBreakPoint(final ObjectReference workflowNodeReference, final int activityIndex) throws RemoteException { 
			return removeBreakPoint(new BreakPoint(workflowNodeReference, activityIndex)); 
		}
		
		// Returns true if a breakpoint existed at the activityIndex and was
		//  removed.
		public synchronized boolean removeBreakPoint(final BreakPoint breakPoint) throws RemoteException { 
			OID<? extends ObjectReference> workflowNodeReferenceOID = breakPoint.workflowNodeRefOID;
			int activityIndex = breakPoint.activityIndex;
			boolean result = basicRemoveBreakPoint(workflowNodeReferenceOID, activityIndex);
			if (result) fireBreakPointsRemoved(Collections.singleton(breakPoint));
			return result;
		}
		
		// Returns true if any of the argument BreakPoints were removed
		public synchronized boolean removeBreakPoints(final Collection<BreakPoint> breakPoints) throws RemoteException {
			// Collections.EMPTY_SET is an identity marker for nothing removed yet. A HashSet is
			// created on the first success, so a single event carries every removed breakpoint.
			Set<BreakPoint> result = Collections.EMPTY_SET;
			for(Iterator itr = breakPoints.iterator(); itr.hasNext(); ) {
				BreakPoint bp = (BreakPoint)itr.next();
				OID<? extends ObjectReference> workflowNodeReferenceOID = bp.workflowNodeRefOID;
				int index = bp.activityIndex;
				if (basicRemoveBreakPoint(workflowNodeReferenceOID, index)) {
					if (result == Collections.EMPTY_SET) result = new HashSet<BreakPoint>();
					result.add(bp);
				}
			}
			// This fires once, and only if something was removed, with just the breakpoints that
			// were actually removed.
			if (result != Collections.EMPTY_SET) fireBreakPointsRemoved(result);
			return (result != Collections.EMPTY_SET);
		}
	
		// basicDisableAllBreakPoints(...) is the basic method for disabling all breakpoints
		//   for a Workflow without notifying the listeners.
		protected synchronized boolean basicDisableAllBreakPoints(OID workflowOID) {
			boolean result = false;
			if (workflowMap != null) { 
				Set workflowNodeReferences = workflowMap.get(workflowOID);
				if(workflowNodeReferences != null) {
					Iterator workflowNodeRefItr = workflowNodeReferences.iterator();
					while (workflowNodeRefItr.hasNext()) {
						OID workflowNodeReferenceOID = (OID) workflowNodeRefItr.next();
						result |= basicDisableBreakPoint(workflowNodeReferenceOID, -1);
					}
				}
			}
			return result;
		}

		// Disables all breakpoints associated with argument Workflow as well as inserting
		// these breakpoints into the disabled list.
		public synchronized boolean disableAllBreakPoints(final Workflow workflow) throws RemoteException {
			OID workflowOID = workflow.getOID();
			boolean result = basicDisableAllBreakPoints(workflowOID);
			if (result) fireBreakPointsDisabled(workflowOID);
			return result;
		}

		// Disables all breakpoints for a node reference and fires breakpointsDisabled
		//   with its OID.
		public synchronized boolean disableAllBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			OID<ObjectReference> workflowNodeReferenceOID = workflowNodeReference.getOID();
			// Index -1 disables every breakpoint of the reference. Listener registrations are
			// unchanged, because the entry stays in all three maps.
			boolean result = basicDisableBreakPoint(workflowNodeReferenceOID, -1);
			if (result) fireBreakPointsDisabled(workflowNodeReferenceOID);
			return result;
		}
		
		// Disables all breakpoints as well as inserting these breakpoints
		// into the disabled list.
		public synchronized boolean disableAllBreakPoints() {
			boolean result = false;
			if (workflowMap != null) {
				Set<OID<? extends ObjectReference>> nodeRefOIDs = nodeRefMap.keySet();
				for(OID<? extends ObjectReference> nodeRefOID : nodeRefOIDs) {
					result |= basicDisableBreakPoint(nodeRefOID, -1);
				}
			}
			if (result) fireBreakPointsDisabled(null);
			return result;
		}
		
		// basicDisableBreakPoint(...) is the basic method for disabling breakpoints for
		//   a WorkflowNodeReference without notifying the listeners.
		//   An index below 0 disables all breakpoints of the node reference.
		protected synchronized boolean basicDisableBreakPoint(OID workflowNodeReferenceOID, int index) {
			boolean result = false;
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
				if (nbp != null) {
					result = (index < 0) ? nbp.disableActivities() : nbp.disableActivity(index);
				}
			}
			return result;
		}
		
		// Returns true if a breakpoint existed at the activityIndex, and was
		//  disabled, and was inserted into the disabled list.
		public synchronized boolean disableBreakPoint(final ObjectReference workflowNodeReference, final int activityIndex) { 
			return disableBreakPoint(new BreakPoint(workflowNodeReference, activityIndex)); 
		}
		
		// Returns true if a breakpoint existed at the activityIndex, and was
		//  disabled, and was inserted into the disabled list.
		public synchronized boolean disableBreakPoint(final BreakPoint breakPoint) { 
			OID workflowNodeReferenceOID = breakPoint.workflowNodeRefOID;
			int activityIndex = breakPoint.activityIndex;
	
			boolean result = basicDisableBreakPoint(workflowNodeReferenceOID, activityIndex);
			if (result) fireBreakPointsDisabled(Collections.singleton(breakPoint));
			return result;
		}
		
		// Returns true if any of the argument breakpoints were disabled.
		public synchronized boolean disableBreakPoints(final Collection<BreakPoint> breakPoints) {
			// emptySet() returns the same instance as EMPTY_SET, so the identity checks below
			// work.
			Set<BreakPoint> result = Collections.emptySet();
			for(BreakPoint bp : breakPoints) {
				OID<? extends ObjectReference> workflowNodeReferenceOID = bp.workflowNodeRefOID;
				int index = bp.activityIndex;
				if (basicDisableBreakPoint(workflowNodeReferenceOID, index)) {
					if (result == Collections.EMPTY_SET) {
						result = new HashSet<BreakPoint>();
					}
					result.add(bp);
				}
			}
			if (result != Collections.EMPTY_SET) {
				fireBreakPointsDisabled(result);
			}
			return (result != Collections.EMPTY_SET);
		}
	
		//---------------------------
		//  Manage Enabled Breakpoint Collection
		//---------------------------
		// basicEnableAllBreakPoints(...) is the basic method for enabling all breakpoints
		//   of a Workflow without notifying the listeners.
		protected synchronized boolean basicEnableAllBreakPoints(OID<Workflow> workflowOID) throws RemoteException {
			boolean result = false;
			if (workflowMap != null) { 
				Set<OID<? extends ObjectReference>> workflowNodeReferences = workflowMap.get(workflowOID);
				if(workflowNodeReferences != null) {
					for (OID<? extends ObjectReference> workflowNodeReferenceOID : workflowNodeReferences) {
						result |= basicEnableBreakPoint(workflowNodeReferenceOID, -1);
					}
				}
			}
			return result;
		}

		// Enables all breakpoints associated with argument Workflow and
		//  fires breakpointsEnabled(Workflow)
		// Returns true if breakpoints were enabled.
		public synchronized boolean enableAllBreakPoints(final Workflow workflow) throws RemoteException {
			OID<Workflow> workflowOID = workflow.getOID();
			boolean result = basicEnableAllBreakPoints(workflowOID);
			if (result) fireBreakPointsEnabled(workflowOID);
			return result;
		}

		// Enables all breakpoints for a node reference and fires breakpointsEnabled
		//   with its OID.
		// Returns true if breakpoints on a node were enabled.
		public synchronized boolean enableAllBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			OID<ObjectReference> workflowNodeReferenceOID = workflowNodeReference.getOID();
			boolean result = basicEnableBreakPoint(workflowNodeReferenceOID, -1);
			if (result) fireBreakPointsEnabled(workflowNodeReferenceOID);
			return result;
		}
		
		// Enables all breakpoints
		public synchronized boolean enableAllBreakPoints() throws RemoteException {
			boolean result = false;
			if (nodeRefMap != null) {
				Set<OID<? extends ObjectReference>> nodeRefOIDs = nodeRefMap.keySet();
				for(OID<? extends ObjectReference> nodeRefOID : nodeRefOIDs) {
					result |= basicEnableBreakPoint(nodeRefOID, -1);
				}
			}
			if (result) fireBreakPointsEnabled(null);
			return result;
		}

		// basicEnableBreakPoint(...) is the basic method for enabling breakpoints
		//   without notifying the listeners.
		//   An index below 0 enables all breakpoints of the node reference.
		// Returns true if a breakpoint did not exist at the activityIndex and was
		//  created.
		protected synchronized boolean basicEnableBreakPoint(OID<? extends ObjectReference> workflowNodeReferenceOID, final int index) throws RemoteException {
			boolean result = false;
			NodeBreakPoints nbp = (nodeRefMap == null) ? null : nodeRefMap.get(workflowNodeReferenceOID);
			// A reference with no entry yet is added to all three indexes here. Nothing is
			// recorded when the reference's workflow is no longer known to the workflow manager.
			if (nbp == null) {
				// The nodeEntry does not exists for this nodeRef.
				//  If the workflow is not in the workflowManager (perhaps because it's been deleted)
				//   then return false.
				OID<Workflow> workflowOID = workflowNodeReferenceOID.getObject().getOrganizerOID();
				if (!getWorkflowManager().workflowExistsByOID(workflowOID)) { 
					return false;
				}
				// The nodeEntry is null for this nodeRef.  Create a new nodeEntry.
				nbp = new NodeBreakPoints();
				if (nodeRefMap == null) nodeRefMap = new HashMap<OID<? extends ObjectReference>, NodeBreakPoints>();
				nodeRefMap.put(workflowNodeReferenceOID, nbp);
				if (workflowMap == null) workflowMap = new HashMap<OID<Workflow>, Set<OID<? extends ObjectReference>>>();
				Set<OID<? extends ObjectReference>> nodeRefsForWorkflow = workflowMap.get(workflowOID);
				// The manager listens for member removals of a workflow only while that workflow
				// has breakpoints. basicRemoveBreakPoint removes this listener when the workflow's
				// last reference goes.
				if (nodeRefsForWorkflow == null) {
					// This is the first nodeRef for this workflow, so add this as 
					//  a BeanContextMembershipListener of the workflow
					nodeRefsForWorkflow = new HashSet<OID<? extends ObjectReference>>();
					workflowMap.put(workflowOID, nodeRefsForWorkflow);
					try {
						Accessor accessor = workflowOID.getObjectAccessor("com.valranix.alliance.component.accessor.BeanContextMembershipListenerAccessorImpl");
						if (accessor != null) accessor.addListener(this);
					} catch (RemoteException ex) {
						MessageHandler.error(ex, "Registering as BeanContextMembershipListener for a workflow");
					}  catch (ClassNotFoundException ex) {
						MessageHandler.error(ex, "Registering as BeanContextMembershipListener for a workflow");
					}
				}
				nodeRefsForWorkflow.add(workflowNodeReferenceOID);
				if (nodeMap == null) {
					nodeMap = new HashMap<OID<WorkflowNode>, Set<OID<? extends ObjectReference>>>();
				}
				OID<WorkflowNode> workflowNodeOID = workflowNodeReferenceOID.getResolvedObjectOID();
				Set<OID<? extends ObjectReference>> nodeRefsForNode = nodeMap.get(workflowNodeOID);
				if (nodeRefsForNode == null) {
					// This is the first nodeRef for this node
					nodeRefsForNode = new HashSet<OID<? extends ObjectReference>>();
					nodeMap.put(workflowNodeOID, nodeRefsForNode);
				} 
				nodeRefsForNode.add(workflowNodeReferenceOID);
			}

			// For a non-entry (index > 0) breakpoint, register as a PropertyChangeListener of the node
			//   unless one of the node references of this node already has such a breakpoint.
			if (index > 0) {
				OID workflowNodeOID = workflowNodeReferenceOID.getResolvedObjectOID();
				Set workflowNodeRefs = nodeMap.get(workflowNodeOID);
				boolean register = true;
				for(Iterator refItr = workflowNodeRefs.iterator(); refItr.hasNext();) {
					OID workflowNodeRefOID = (OID) refItr.next();
					NodeBreakPoints refNbp = nodeRefMap.get(workflowNodeRefOID);
					// The activity arrays are kept sorted, since the lookups binary-search them,
					// so the last element is the largest index. A last value above 0 means the
					// reference already has a non-entry breakpoint: {0, 4} counts, {0} does not.
					// This scan runs before the new index is inserted below, so only breakpoints
					// that already existed can stop registration; inserting first would make the
					// reference find itself and never register.
					if (((refNbp.enabledActivities != null) && (refNbp.enabledActivities[refNbp.enabledActivities.length-1] > 0)) 
							|| ((refNbp.disabledActivities != null) && (refNbp.disabledActivities[refNbp.disabledActivities.length-1] > 0))) {
						register = false;
						break;
					}
				}
				// If there is no such breakpoint on any of the node references of this node, then we register
				//   this table as a PropertyChangeListener for the node.
				if (register) {
					try {
						Accessor accessor = workflowNodeReferenceOID.getResolvedObjectPropertyAccessor();
						if (accessor != null) accessor.addListener(this);
					} catch (RemoteException ex) {
						MessageHandler.error(ex, "Registering as node PropertyChangeListener");
					}
				}
	
			}
			
			// Now insert the breakpoint into the nodeEntry.
			result = (index < 0) ? nbp.enableActivities() : nbp.enableActivity(index);
			return result;
		}
	
		// Returns true if a breakpoint did not exist at the activityIndex and was
		//  inserted into the enabled list.
		public synchronized boolean enableBreakPoint(final ObjectReference workflowNodeReference, final int activityIndex) throws RemoteException { 
			return enableBreakPoint(new BreakPoint(workflowNodeReference, activityIndex)); 
		}
	
		// Returns true if a breakpoint did not exist at the activityIndex and was
		//  inserted into the enabled list.
		public synchronized boolean enableBreakPoint(final BreakPoint breakPoint) throws RemoteException { 
			OID<? extends ObjectReference> workflowNodeReferenceOID = breakPoint.workflowNodeRefOID;
			int activityIndex = breakPoint.activityIndex;
	
			boolean result = basicEnableBreakPoint(workflowNodeReferenceOID, activityIndex);
			if (result) fireBreakPointsEnabled(Collections.singleton(breakPoint));
			return result;
		}

		
		public synchronized boolean enableBreakPoints(final Collection breakPoints) throws RemoteException { 
			Set result = Collections.EMPTY_SET;
			for (Iterator itr = breakPoints.iterator(); itr.hasNext(); ) {
				BreakPoint bp = (BreakPoint)itr.next();
				OID<? extends ObjectReference> workflowNodeReferenceOID = bp.workflowNodeRefOID;
				int index = bp.activityIndex;
	
				if (basicEnableBreakPoint(workflowNodeReferenceOID, index)) {
					if (result == Collections.EMPTY_SET) result = new HashSet<BreakPoint>();
					result.add(bp);
				}
			}
			if (result != Collections.EMPTY_SET) fireBreakPointsEnabled(result);
			return (result != Collections.EMPTY_SET);
		}
		
		public synchronized boolean isBreakPointEnabled(final BreakPoint breakPoint) { 
			return isBreakPointEnabled(breakPoint.workflowNodeRefOID, breakPoint.activityIndex); 
		}
	
		public boolean isBreakPointEnabled(final ObjectReference workflowNodeReference, final int activityIndex) throws RemoteException { 
			return isBreakPointEnabled(workflowNodeReference.getOID(), activityIndex); 
		}
		
		protected synchronized boolean isBreakPointEnabled(OID workflowNodeReferenceOID, final int activityIndex) {
			boolean result = false;
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
				if ((nbp != null) && (nbp.enabledActivities != null)) {
					// This relies on enabledActivities being sorted. A null array means the
					// reference has no enabled breakpoints.
					result = Arrays.binarySearch(nbp.enabledActivities, activityIndex) >= 0;
				}
			}
			return result;
		}
		
		/**
		 * nodeRefMap is null exactly when no reference has breakpoints, so no scan is needed.
		 */
		public synchronized boolean hasBreakPoints() {
			if (nodeRefMap != null) {
				return true;
			}
			return false;
		}

		public synchronized boolean hasEnabledBreakPoints() {
			if (nodeRefMap != null) {
				Collection nbps = nodeRefMap.values();
				for (Iterator nbpItr = nbps.iterator(); nbpItr.hasNext();) {
					NodeBreakPoints nbp = (NodeBreakPoints)nbpItr.next();
					// A non-null array is taken to hold at least one activity.
					if (nbp.enabledActivities != null) {
						return true;
					}
				}
			}
			return false;
		}

		public synchronized boolean hasEnabledBreakPoints(final Workflow workflow) throws RemoteException {
			if (workflowMap != null) {
				Set<OID<? extends ObjectReference>> workflowNodeReferences = workflowMap.get(workflow.getOID()); 
				if(workflowNodeReferences != null) {
					for (Iterator<OID<? extends ObjectReference>> workflowNodeRefItr = workflowNodeReferences.iterator(); workflowNodeRefItr.hasNext();) {
						OID workflowNodeReferenceOID = (OID) workflowNodeRefItr.next();
						NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
						if (nbp.enabledActivities != null) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		public synchronized boolean hasEnabledBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReference.getOID());
				if ((nbp != null) && (nbp.enabledActivities != null)) {
					return true;
				}
			}
			return false;
		}
	
		public synchronized Set<BreakPoint> getEnabledBreakPoints() {
			Set<BreakPoint> result = new HashSet<BreakPoint>();
			if (nodeRefMap != null) {
				Set<OID<? extends ObjectReference>> nodeRefOIDs = nodeRefMap.keySet();
				for(OID<? extends ObjectReference> nodeRefOID : nodeRefOIDs) {
					result.addAll(basicGetEnabledBreakPoints(nodeRefOID));
				}
			}
			return result;
		}
		
		public synchronized Set<BreakPoint> getEnabledBreakPoints(final Workflow workflow) throws RemoteException {
			Set<BreakPoint> result = new HashSet<BreakPoint>();
			if (workflowMap != null) {
				Set<OID<? extends ObjectReference>> workflowNodeReferences = workflowMap.get(workflow.getOID());
				if(workflowNodeReferences != null) {
					for (OID<? extends ObjectReference> workflowNodeReferenceOID : workflowNodeReferences) {
						result.addAll(basicGetEnabledBreakPoints(workflowNodeReferenceOID));
					}
				}
			}
			return result;
		}
	
		public synchronized int[] getEnabledBreakPointIndexes(final ObjectReference workflowNodeReference) throws RemoteException {
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReference.getOID());
				if ((nbp != null) && (nbp.enabledActivities != null)) {
					// This returns the stored array itself, not a copy. Callers must not modify
					// it, because later lookups binary-search it.
					return nbp.enabledActivities;
				}
			}
			return new int[0];
		}
	
		public synchronized Set<BreakPoint> getEnabledBreakPoints(ObjectReference workflowNodeReference) throws RemoteException {
			return basicGetEnabledBreakPoints(workflowNodeReference.getOID());
		}
		
		public synchronized Set<BreakPoint> basicGetEnabledBreakPoints(OID<? extends ObjectReference> workflowNodeReferenceOID) {
			Set<BreakPoint> result = new HashSet<BreakPoint>(); 
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
				if ((nbp != null) && (nbp.enabledActivities != null)) {
					for (int i = 0; 
						 i < nbp.enabledActivities.length; 
						 i++) {
						BreakPoint bp = new BreakPoint(workflowNodeReferenceOID, nbp.enabledActivities[i]);
						result.add(bp);
					}
				}
			}
			return result;
		}
		
		public int getBreakPoint(final ObjectReference workflowNodeReference, final int activityIndex) throws RemoteException { 
			return getBreakPoint(workflowNodeReference.getOID(), activityIndex);
		}
	
		public int getBreakPoint(final BreakPoint breakPoint) { 
			return getBreakPoint(breakPoint.workflowNodeRefOID, breakPoint.activityIndex);
		}
	
		// Returns 2 for an enabled, 1 for a disabled and 0 for no breakpoint
		protected int getBreakPoint(OID workflowNodeReferenceOID, final int activityIndex) {
			if (isBreakPointEnabled(workflowNodeReferenceOID, activityIndex)) {
				return 2;
			} else if (isBreakPointDisabled(workflowNodeReferenceOID, activityIndex)) {
				return 1;
			} else {
				return 0;
			}
		}
		
		//---------------------------
		//  Manage Disabled BreakPoint Collection
		//---------------------------
		public synchronized boolean isBreakPointDisabled(final BreakPoint breakPoint){ 
			return isBreakPointDisabled(breakPoint.workflowNodeRefOID, breakPoint.activityIndex);
		}
	
		public boolean isBreakPointDisabled(final ObjectReference workflowNodeReference, final int activityIndex) throws RemoteException {
			return isBreakPointDisabled(workflowNodeReference.getOID(), activityIndex);
		}
		
		protected boolean isBreakPointDisabled(OID workflowNodeReferenceOID, final int activityIndex) {
			boolean result = false;
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
				if ((nbp != null) && (nbp.disabledActivities != null)) {
					result = Arrays.binarySearch(nbp.disabledActivities, activityIndex) >= 0;
				}
			}
			return result;
		}
		
		public synchronized boolean hasDisabledBreakPoints() {
			if (nodeRefMap != null) {
				Collection nbps = nodeRefMap.values();
				for (Iterator nbpItr = nbps.iterator(); nbpItr.hasNext();) {
					NodeBreakPoints nbp = (NodeBreakPoints)nbpItr.next();
					if (nbp.disabledActivities != null) {
						return true;
					}
				}
			}
			return false;
		}

		public synchronized boolean hasDisabledBreakPoints(final Workflow workflow) throws RemoteException {
			if (workflowMap != null) {
				Set workflowNodeReferences = workflowMap.get(workflow.getOID());
				if(workflowNodeReferences != null) {
					for (Iterator workflowNodeRefItr = workflowNodeReferences.iterator(); workflowNodeRefItr.hasNext();) {
						OID workflowNodeReferenceOID = (OID) workflowNodeRefItr.next();
						NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
						if (nbp.disabledActivities != null) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		public synchronized boolean hasDisabledBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReference.getOID());
				if ((nbp != null) && (nbp.disabledActivities != null)) {
					return true;
				}
			}
			return false;
		}
		
		//---------------------------
		//  Breakpoint Retrieval Methods
		//---------------------------
		public synchronized Set<BreakPoint> getDisabledBreakPoints() {
			Set<BreakPoint> result = new HashSet<BreakPoint>();
			if (nodeRefMap != null) {
				for(Set<OID<? extends ObjectReference>> nodeRefOIDs : workflowMap.values() ) {
					for(OID<? extends ObjectReference> nodeRefOID : nodeRefOIDs) {
						result.addAll(basicGetDisabledBreakPoints(nodeRefOID));
					}
				}
			}
			return result;
		}
		
		public synchronized Set<BreakPoint> getDisabledBreakPoints(Workflow workflow) throws RemoteException {
			Set<BreakPoint> result = new HashSet<BreakPoint>();
			if (workflowMap != null) {
				Set<OID<? extends ObjectReference>> workflowNodeReferences = workflowMap.get(workflow.getOID());
				if(workflowNodeReferences != null) {
					for (OID<? extends ObjectReference> workflowNodeReferenceOID : workflowNodeReferences) {
						result.addAll(basicGetDisabledBreakPoints(workflowNodeReferenceOID));
					}
				}
			}
			return result;
		}
	
		public synchronized int[] getDisabledBreakPointIndexes(final ObjectReference workflowNodeReference) throws RemoteException {
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReference.getOID());
				if ((nbp != null) && (nbp.disabledActivities != null)) {
					return nbp.disabledActivities;
				}
			}
			return new int[0];
		}
	
		public synchronized Set<BreakPoint> getDisabledBreakPoints(final ObjectReference workflowNodeReference) throws RemoteException {
			return basicGetDisabledBreakPoints(workflowNodeReference.getOID());
		}
		
		protected synchronized Set<BreakPoint> basicGetDisabledBreakPoints(OID<? extends ObjectReference> workflowNodeReferenceOID) {
			Set<BreakPoint> result = new HashSet<BreakPoint>(); 
			if (nodeRefMap != null) {
				NodeBreakPoints nbp = nodeRefMap.get(workflowNodeReferenceOID);
				if ((nbp != null) && (nbp.disabledActivities != null)) {
					for (int i = 0; 
						 i < nbp.disabledActivities.length; 
						 i++) {
						BreakPoint bp = new BreakPoint(workflowNodeReferenceOID, nbp.disabledActivities[i]);
						result.add(bp);
					}
				}
			}
			return result;
		}
		
		@Override
		public Accessor getAccessor() {
			// The accessor is created once and cached. If the constructor throws, null is returned
			// and the next call tries again. If setResourceID throws, the accessor is kept without
			// a resource ID.
			if (managerListenerAccessor == null) {
				try {
					managerListenerAccessor =  new BreakPointListenerAccessorImpl(this);
					managerListenerAccessor.setResourceID(getWorkspace().getWorkspaceID());
				} catch (RemoteException ex) {}		
			}
			return managerListenerAccessor;
		}

		//----------------------
		// BreakPointManagerListener Interface
		//----------------------
		public void addBreakPointListener(BreakPointListener bpl) {
			 if (listenerList == null )
	                listenerList = new EventListenerList();
	            listenerList.add(BreakPointListener.class, bpl);
		}
		
		public void removeBreakPointListener(BreakPointListener bpl) {
			 if (listenerList != null )
	               listenerList.remove(BreakPointListener.class, bpl);
		}
		
		/**
		 * The event payload is null for all breakpoints, an OID for a whole workflow or node
		 * reference, a collection of BreakPoint, or a single BreakPoint. Listeners are called in
		 * reverse order of addition. A RemoteException from one listener is dropped so that the
		 * rest are still notified.
		 */
		protected void fireBreakPointsEnabled(Object enabled) {
			if (listenerList == null) return;
			BreakPointEvent bpe = new BreakPointEvent(this, enabled);
			Object[] listeners = listenerList.getListenerList();
			// EventListenerList stores (class, listener) pairs, so this steps by 2 from the last
			// pair. With three listeners the array has 6 entries and i runs 4, 2, 0.
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==BreakPointListener.class) {
					try {
						((BreakPointListener)listeners[i+1]).breakPointsEnabled(bpe);
					} catch (RemoteException ex) {}
				}
			}
		}
	 
		protected void fireBreakPointsDisabled(Object disabled) {
			if (listenerList == null) return;
			BreakPointEvent bpe = new BreakPointEvent(this, disabled);
			Object[] listeners = listenerList.getListenerList();
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==BreakPointListener.class) {
					try {
						((BreakPointListener)listeners[i+1]).breakPointsDisabled(bpe);
					} catch (RemoteException ex) {}
				}
			}
		}

		protected void fireBreakPointsRemoved(Object removed) {
			if (listenerList == null) return;
			BreakPointEvent bpe = new BreakPointEvent(this, removed);
			Object[] listeners = listenerList.getListenerList();
			for (int i=listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==BreakPointListener.class) {
					try {
						((BreakPointListener)listeners[i+1]).breakPointsRemoved(bpe);
					} catch (RemoteException ex) {}
				}
			}
		}

	
		//---------------------------
		//  Implement BeanContextMembershipListener Interface
		//---------------------------
		public void childrenAdded(BeanContextMembershipEvent bcme) {
	
		}

		// Children are automatically being removed from the
		//  workflow.  Since node workflowNodeReferences are
		//  "children" of the workflow, they are also being removed
		//  here.  The workflowNodeReferences trigger the removal.
		public synchronized void childrenRemoved(BeanContextMembershipEvent bcme) {
			 // Since a children has been removed, remove the nodeEntries associated with that children
			if (workflowMap != null) {
				// Each removed child that is an ObjectReference loses all its breakpoints, and
				// other children are ignored. A RemoteException for one child is reported and the
				// loop goes on.
				for (Iterator itr = bcme.iterator(); itr.hasNext();) {
					try {
						BeanContextChild bcc = (BeanContextChild)itr.next();
						if (bcc instanceof ObjectReference) {
							OID<ObjectReference> workflowNodeReferenceOID = ((ObjectReference) bcc).getOID();
							boolean result = basicRemoveBreakPoint(workflowNodeReferenceOID, -1);
							if (result) fireBreakPointsRemoved(workflowNodeReferenceOID);
						}
					} catch (RemoteException ex) {
						MessageHandler.error(ex, "Removing breakpoint for deleted workflow node.");
					}
				}
			} else { 
				MessageHandler.error("Child removed event but workflow map is empty");
			}
		}
		

		// If the activities change, then we need to remove breakpoints, reset the node references
		//  to an entry breakpoint and perhaps fire a breakpointDisabled event.
		@SuppressWarnings("unchecked")
		public synchronized void propertyChange(PropertyChangeEvent evt) {
			// A change to a node's activities makes the stored activity indexes of every reference
			// to that node meaningless, so each reference is reset to an entry breakpoint only. A
			// reference that had at least one enabled breakpoint ends with an enabled entry
			// breakpoint. One that had only disabled breakpoints ends with a disabled entry
			// breakpoint.
			if  (evt.getPropertyName().equals("activities")) {
				WorkflowNode node = (WorkflowNode)evt.getSource();
                if (nodeMap != null) {
					try {
						Set<OID<? extends ObjectReference>> nodeRefs = nodeMap.get(node.getOID());
						if (nodeRefs != null) {
							for (OID<? extends ObjectReference> nodeRefOID: nodeRefs) {
								NodeBreakPoints nbp = nodeRefMap.get(nodeRefOID);
								// This must be read before removeActivities clears the arrays.
								boolean hasEnabled = (nbp.enabledActivities != null);
								nbp.removeActivities();
		
								// Notify that the breakpoints of the node reference were removed
								fireBreakPointsRemoved(nodeRefOID);
		
								// Remove as PropertyChangeListener for the node
								try {
									// With only index 0 left, the node listener is no longer
									// needed, since it serves indexes above 0 only.
									Accessor accessor = nodeRefOID.getResolvedObjectPropertyAccessor();
									if (accessor != null) accessor.removeListener(this);
								} catch (RemoteException ex) {
									MessageHandler.error(ex, "Unregistering as node PropertyChangeListener");
								}
								// Now insert a enable breakpoint at index 0
								nbp.enableActivity(0);
								BreakPoint bp = new BreakPoint(nodeRefOID, 0);
								// This fires a single BreakPoint rather than a set, so listeners
								// must accept both forms.
								fireBreakPointsEnabled(bp);
								// And, if there was previously no enabled breakpoint, then disable
								//  the one at index 0
								if (!hasEnabled) {
									nbp.disableActivity(0);
									fireBreakPointsDisabled(bp);
								}
							}
						}
					} catch (RemoteException ex) {
						MessageHandler.error(ex, "Handling \"activities\" property change for a node");
					}
				}
			}
		}
	 
		/**
		 * This is a debug listing that marks enabled breakpoints with (+) and disabled ones with
		 * (-).
		 */
		public void dump()
		{
			MessageHandler.debug(" BreakPointTable:");
			if (hasBreakPoints()) {
				for (Iterator bpitr = getEnabledBreakPoints().iterator(); bpitr.hasNext();) {
		        	BreakPoint bp = (BreakPoint)bpitr.next();
		        	MessageHandler.debug("    (+)"+ bp.toString());
		        }
				for (Iterator bpitr = getDisabledBreakPoints().iterator(); bpitr.hasNext();) {
		        	BreakPoint bp = (BreakPoint)bpitr.next();
		        	MessageHandler.debug("    (-)"+ bp.toString());
		        }
			} else {
				MessageHandler.debug("    (no breakpoints)");
			}
		}

}
