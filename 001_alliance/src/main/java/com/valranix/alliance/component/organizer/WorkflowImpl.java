package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowTopologyState;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * WorkflowImpl is the primary implementation of the Workflow interface (which defines a Workflow network in Alliance). 
 *
 */

public class WorkflowImpl extends GraphImpl implements Workflow, PropertyChangeListener {

	static final long serialVersionUID = -6579358617803780095L;
	
	private int versionID = 1;
	
	/**
	 * Setting to track "strict" mode
	 */
	protected boolean strictMode = false;
	
	/**
	 * Setting to track "runtime checking" mode
	 */
	protected boolean runtimeCheckingMode = false;

	/**
	 * When true, workflow properties are copied to each new instance. When false,
	 * instances reference the workflow properties directly. By default false.
	 */
	protected boolean copyPropertiesToInstance = false;

	/**
	 * Setting to track whether the graph has had join validation performed
	 */
	protected boolean validated = false;
	
	public WorkflowImpl() throws RemoteException {
	}
	
	/**
	 * Reads ObjectWorkflow from an input stream. 
	 * For objects stored with an older version, registers this workflow as a property listener on its
	 * workflow links once reading has completed.
	 * @param in the input stream from which to load the ObjectWorkflow
	 * @throws IOException if the given stream contains I/O errors
	 * @throws ClassNotFoundException if a class intended to be deserialized cannot be found on this VM
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Field initializers do not run during deserialization, so a stream without versionID
		// leaves it at 0. Such objects are moved to version 1, and their links get this workflow
		// as listener.
		switch (versionID) {
			case 0:
				versionID++;
				if(in instanceof AllianceInput) {
					((AllianceInput)in).getInputInfo().addAllianceInputListener(3,
							new AllianceInputListener() {
						public void readObjectCompleted(AllianceInputEvent e) {
							try {
								for(Link link : getLinks()) {
									link.getPropertyAccessor().addListener(WorkflowImpl.this);
								}
							} catch(RemoteException ex) {
								MessageHandler.error(ex, "Adding property listeners to workflow links");
							}
						}
					});
				} else {
					MessageHandler.error("Could not add property listeners to workflow links");
				}
				break;
		}
	}
	
	/**
	 * Write this ObjectWorkflow to the given ObjectOutputStream.
	 * @param out OutputStream to write this ObjectWorkflow
	 * @throws IOException if problems occur writing the ObjectWorkflow to the given OutputStream
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	public String getName() throws RemoteException {
		WorkflowManager wm = getWorkflowManager();
		OID<Workflow> workflowOID = getOID();
		return wm.getWorkflowName(workflowOID);
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Workflow#setName(java.lang.String)
	 */
	public void setName(String name) throws RemoteException {
		// Avoid extraneous work if the workflow name doesn't change at all
		if (getName().equals(name)) {
			return;
		}
		WorkflowManager wm = getWorkflowManager();
		OID<Workflow> workflowOID = getOID();
		wm.setWorkflowName(name, workflowOID);
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Workflow#getTopologyArrivalCount(com.valranix.alliance.component.organizer.WorkflowNodeReference, int)
	 */
	public synchronized int getTopologyArrivalCount(WorkflowNodeReference nodeRef, int key) throws RemoteException {
		// If graph is currently not validated (join info set) perform setup once
		if(!validated) {
			// The flag is set before validating, so a failed validation is not retried until
			// markModified clears it.
			validated = true;
			validateGraph();
		}
		
		Object obj = nodeRef.getProperty("joinInfo", Integer.valueOf(key));
		// A node without join info for this key gives 0.
		return (obj instanceof Integer) ? ((Integer)obj).intValue() : 0;
	}
	
	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Workflow#hasTopologyArrivalCounts(com.valranix.alliance.component.organizer.WorkflowNodeReference)
	 */
	public synchronized boolean hasTopologyArrivalCounts(WorkflowNodeReference nodeRef) throws RemoteException {
		// If graph is currently not validated (join info set) perform setup once
		if(!validated) {
			validated = true;
			validateGraph();
		}
		return nodeRef.hasProperties("joinInfo");
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.GraphImpl#markModified()
	 */
	public synchronized void markModified() {
		// Any change to the graph invalidates the join info, which is then rebuilt on the next
		// arrival count query or dump.
		validated = false;
		super.markModified();
	}

	/**
	 * Method from {@link PropertyChangeListener} used to check if a link's properties changed. If so, the graph has been modified.
	 * @param pce the PropertyChangeEvent fired by the propertyAccessor on a link
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		Object pceSource = pce.getSource();
		// A change to a link's properties can change the topology, so it invalidates the join
		// info; other events are passed on to this workflow's own listeners.
		if(pceSource instanceof Link) { 
			markModified();
		} else {
			firePropertyChange(pce);
		}
	}
	
	/**
	 * Use getName() instead of OID when displaying this Workflow to a user.
	 * @return String textual representation for the ObjectWorkflow
	 */
	public String toString() {
		try {
			// If the name cannot be fetched, "Workflow(?)" is returned.
			return new StringBuilder("Workflow(").append(getName()).append(")").toString();
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
		return "Workflow(?)";
	}
	
	@Override
	protected boolean addObjectReferenceToBackingStore(ObjectReference ref) {
		try {
			boolean rstatus = true;
		    Object refObject = ref.getResolvedObject();
		    // Links are not put in the backing store through the superclass; only links of type
		    // "Workflow" get this workflow as property listener. A link still returns true.
		    if(!(refObject instanceof Link)) {
				rstatus = super.addObjectReferenceToBackingStore(ref);
		    } else {
		    	if(((Link)refObject).getTypeName().equals("Workflow")) {
		    		((Link)refObject).getPropertyAccessor().addListener(this);
		    	}
		    }
			return rstatus;
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
		return false;
	}

	@Override
	protected boolean removeObjectReferenceFromBackingStore(ObjectReference ref) {
		try {
			boolean rstatus = true;
			Object refObject = ref.getResolvedObject();
			// Links were never added to the backing store, so removing one is skipped and reported
			// as success.
			if(!(refObject instanceof Link)) {
				rstatus = super.removeObjectReferenceFromBackingStore(ref);
			}
			return rstatus;
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	    return false;
	}

	@Override
	public OID getObjectReferenceOIDFromOrganizer(OID objectOID) throws RemoteException {
		OID refOID = null;
		try {
			// Workflow nodes are looked up as WorkflowNodeReferenceImpl references; lookup errors
			// are logged, then rethrown as RemoteException.
			if(objectOID.isObjectInstanceOf("com.valranix.alliance.component.workflow.node.WorkflowNode")) {
				refOID = getObjectReferenceOIDFromOrganizer(objectOID, "com.valranix.alliance.component.organizer.WorkflowNodeReferenceImpl");
			} else {
				refOID = super.getObjectReferenceOIDFromOrganizer(objectOID);
			}
		} catch(ClassNotFoundException ex) {
			MessageHandler.error(ex);
			throw new RemoteException("Internal error", ex);
		} catch(IOException ex) {
			MessageHandler.error(ex);
			throw new RemoteException("Internal error", ex);
		}
		return refOID;
	}
	
	/**
	 * Sets the strictMode of this ObjectWorkflow.
	 * @param strictMode true for strict mode; false for non-strict mode
	 */
	public void setStrictMode(boolean strictMode) {
		boolean oldValue = getStrictMode();
		this.strictMode = strictMode;
		firePropertyChange("strictMode", oldValue, strictMode);
	}

	/**
	 * Returns true if this ObjectWorkflow is in "strict" mode.
	 * @return boolean value indicating whether this ObjectWorkflow is being run in strict mode
	 */
	public boolean getStrictMode() {
		return strictMode;
	}

	/**
	 * Sets the runtimeCheckingMode of this ObjectWorkflow.
	 * @param runtimeCheckingMode true for runtime checking mode; false for regular mode
	 */
	public void setRuntimeCheckingMode(boolean runtimeCheckingMode) {
		boolean oldValue = getRuntimeCheckingMode();
		this.runtimeCheckingMode = runtimeCheckingMode;
		firePropertyChange("runtimeCheckingMode", oldValue, runtimeCheckingMode);
	}
	
	/**
	 * Returns true if this ObjectWorkflow is being run in runtime checking mode.
	 * @return boolean value indicating whether this ObjectWorkflow is being run in runtime checking mode
	 */
	public boolean getRuntimeCheckingMode() {
		return runtimeCheckingMode;
	}

	/**
	 * Method used to determine if properties should be copied to each instance, or not. When
	 * workflow properties are not copied to the instance, then the instance references the
	 * same properties as the workflow itself. When properties are copied to the instance,
	 * then each instance of the workflow has its own set of properties.
	 * @return True if the workflow properties are to be copied to each instance, false if instances use same properties.
	 */
	public boolean getCopyPropertiesToInstance() {
		return copyPropertiesToInstance;
	}
	
	/**
	 * Used to change the property scope of the workflow; when properties are copied to instances, then each
	 * instance has its own set of properties. When properties are not copied to instances, then each instance
	 * refers to the same properties as the workflow itself.
	 * @param copyPropertiesToInstance True for copying properties to the instance, false for instance to refer directly to the properties.
	 */
	public void setCopyPropertiesToInstance(boolean copyPropertiesToInstance) {
		boolean oldValue = getCopyPropertiesToInstance();
		this.copyPropertiesToInstance = copyPropertiesToInstance;
		firePropertyChange("copyPropertiesToInstance", oldValue, copyPropertiesToInstance);
	}
	
	
	/**
	 * Returns the starting node label of this ObjectWorkflow.
	 * @return String the label of the start node for this ObjectWorkflow
	 */
	public String getStartNodeLabel() throws RemoteException {
		String startNodeLabel = super.getStartNodeLabel();
		// A label from the superclass is used as a property name, resolved through the workflow
		// interpreter; a value that is not a String gives null. With no label, "Start" is used.
		if(startNodeLabel != null) {
			WorkflowInterpreter wi = PropertyUtil.workflowInterpreterFor(this, null);
			Object value = PropertyUtil.getProperty(wi, startNodeLabel);
			if(value instanceof String) {
				return (String)value;
			} else {
				return null;
			}
		} else {
			return "Start";
		}
	}
	
	/**
	 * Returns the starting node reference of this ObjectWorkflow.
	 * @return WorkflowNodeReference reference to the starting workflow node of this ObjectWorkflow
	 */
	public WorkflowNodeReference getStartNodeReference() throws RemoteException  {
		return (WorkflowNodeReference)super.getStartNodeReference();
	}
	
	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Graph#getAdjacentNodes(com.valranix.alliance.component.organizer.ObjectReference)
	 */
	public Collection<OID<? extends ObjectReference>> getAdjacentNodes(ObjectReference nodeRef) throws RemoteException {
		java.util.List<OID<? extends ObjectReference>> nl = new Vector<OID<? extends ObjectReference>>();
		LinkManager lm = getWorkspace().getLinkManager();
		OID<WorkflowNodeReference> rootOID = ((WorkflowNodeReference)nodeRef).getOID();
		// Only links of type "Workflow" make nodes adjacent.
		java.util.Set<OID> sourceTargets = lm.getLinkSourceTargets(rootOID, "Workflow");
		for(OID t : sourceTargets) {
			nl.add(t);
		}
		return nl;
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Graph#getPreviousNodes(com.valranix.alliance.component.organizer.ObjectReference)
	 */
	public Collection<OID<? extends ObjectReference>> getPreviousNodes(ObjectReference nodeRef) throws RemoteException {
		java.util.List<OID<? extends ObjectReference>> nl = new Vector<OID<? extends ObjectReference>>();
		LinkManager lm = getWorkspace().getLinkManager();
		OID<OID> rootOID = ((WorkflowNodeReference)nodeRef).getOID();
		java.util.Set<OID> targetTargets = lm.getLinkTargetSources(rootOID, "Workflow");
		for(OID t : targetTargets) {
			nl.add(t);
		}
		return nl;
	}

	/**
	 * Returns all the workflow links that are attached to this node in the given direction.
	 * @param nodeRef WorkflowNodeReference whose links are desired
	 * @param direction integer indicating the FORWARD direction or BACKWARD direction to fetch the links
	 * @return Collection of the links
	 * @throws RemoteException 
	 */
	protected Collection<Link> findLinks(WorkflowNodeReference nodeRef, int direction) throws RemoteException {
		return findLinks(nodeRef, direction, "Workflow");
	}

	/**
	 * Returns a list of all links in the workflow.
	 * @return Vector of links in the workflow
	 * @throws RemoteException 
	 */
	public Collection<Link> getLinks() throws RemoteException {
		Collection<Link> allLinks = super.getLinks();
		// Only links of type "Workflow" are returned; other link types in the graph are left out.
		Collection<Link> workflowLinks = new Vector<Link>(allLinks.size());
		for(Link link : allLinks) {
			if(link.getTypeName().equals("Workflow")) {
				workflowLinks.add(link);
			}
		}
		return workflowLinks;
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Graph#addLink(com.valranix.alliance.component.organizer.ObjectReference, com.valranix.alliance.component.organizer.ObjectReference)
	 */
	public synchronized Link addLink(ObjectReference from, ObjectReference to) throws RemoteException {
		return addLink((WorkflowNodeReference)from, null, (WorkflowNodeReference)to, null);
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.Graph#addLink(com.valranix.alliance.component.organizer.ObjectReference, com.valranix.alliance.component.organizer.ObjectReference, java.lang.String)
	 */
	public synchronized Link addLink(ObjectReference from, ObjectReference to, String label) throws RemoteException {
		// The one label is used for both ends of the link.
		return addLink((WorkflowNodeReference)from, label, (WorkflowNodeReference)to, label);
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.organizer.ObjectOrganizer#addLink(com.valranix.alliance.component.organizer.ObjectReference, java.lang.String, com.valranix.alliance.component.organizer.ObjectReference, java.lang.String)
	 */
	public synchronized Link addLink(ObjectReference from, String fromLabel, ObjectReference to, String toLabel) throws RemoteException {
		// Both ends must be WorkflowNodeReference or the cast throws ClassCastException.
		return super.addLink((WorkflowNodeReference)from, fromLabel, (WorkflowNodeReference)to, toLabel);
	}

	/**
	 * Sets the OID of this ObjectWorkflow.  Also adds this Workflow to the WorkflowManager.
	 * @param oid OID to set for this Workflow
	 * @throws UnsupportedOperationException if the method is not supported by the object
	 */
	public void setOID(OID oid) throws UnsupportedOperationException {
		super.setOID(oid);
		try {
			// The OID stays set even if registration with the workflow manager fails; the failure
			// is only logged.
			WorkflowManager wm = oid.getObjectWorkspace().getWorkflowManager();
			wm.addWorkflow(oid);
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Returns the WorkflowManager service of the workspace of this ObjectWorkflow.  
	 * @return WorkflowManager instance
	 * @throws RemoteException 
	 */
	public WorkflowManager getWorkflowManager() throws RemoteException {
		return getWorkspace().getWorkflowManager();
	}
	
	/**
	 * Checks this workflow object instance's topology - performs some set of self-consistency checks and collects any unresolved problems.
	 * The returned WorkflowExceptionReason may contain messages of varying severity levels.
	 * @param history The topology check messages already generated within a given check; passed as a pass-through parameter for sub-workflow processing
	 * @param strictCheckingMode true if strict checking mode is enabled, false otherwise
	 * @return WorkflowExceptionReason containing any topology check messages
	 * @throws RemoteException 
	 */
	public WorkflowExceptionReason checkTopology(WorkflowExceptionReason history, boolean strictCheckingMode) throws RemoteException {
		// A null history starts a new one; otherwise messages collect into the one passed in, so
		// sub-workflow checks add to their caller's result.
		if(history == null) {
			history = new WorkflowExceptionReason();
		}
		
		String message;
		
		// Ensure there is at least one node in the workflow
		Collection<? extends ObjectReference> allNodeRefs = getNodes();
		int numberNodes = allNodeRefs.size();

		// An empty workflow is reported and the check stops, since the start and finish checks
		// below need nodes.
		if(numberNodes == 0) {
			message = "ERROR - A workflow must have at least one node.";
			history.addErrorMessage(getName(), message);
			return history;
		}
			
		if(strictCheckingMode) {
			// If running in strict mode, then there can be only one start and finish node, such that the start has
			// no fan-in and the finish has no fan-out.
			Collection<OID<? extends ObjectReference>> startNodeOIDs = getZeroFanInNodeReferenceOIDs("start");
			int numberStartNodes = startNodeOIDs.size();
			if(numberStartNodes != 1) {
				message = new StringBuilder("ERROR - Must have a single, zero-fan-in 'start' node. (")
						.append(numberStartNodes).append(") nodes found.").toString();
				history.addErrorMessage(getName(), message);
			}

			Collection<OID<? extends ObjectReference>> finishNodeOIDs = getZeroFanOutNodeReferenceOIDs("finish");
			int numberFinishNodes = finishNodeOIDs.size();
			if(numberFinishNodes != 1) {
				message = new StringBuilder("ERROR - Must have a single, zero-fan-out 'finish' node. (")
						.append(numberFinishNodes).append(") nodes found.").toString();
				history.addErrorMessage(getName(), message);
			}
		} else {
			// If running in non-strict mode, then number of nodes is more flexible; ambiguous start and finish
			// nodes only produce warnings.
			Collection<OID<? extends ObjectReference>> fanInNodeOIDs = getZeroFanInNodeReferenceOIDs(null);
			int numberFanInNodes = fanInNodeOIDs.size();
			Collection<OID<? extends ObjectReference>> startNodeOIDs = getZeroFanInNodeReferenceOIDs("start");
			int numberStartNodes = startNodeOIDs.size();
			
			// A workflow with exactly one node passes even with no zero fan-in node, because that
			// node can default to the start.
			if((numberFanInNodes == 0) && (numberNodes != 1)) {
				message = "ERROR - No nodes found with zero fan-in AND no single node to default to start.";
				history.addErrorMessage(getName(), message);
			} else if(numberFanInNodes != 1) {
				if(numberStartNodes == 0) {
					message = "WARNING - No nodes found with label 'start'. Will arbitrarily select a node as a starting point.";
					history.addWarningMessage(getName(), message);
				} else if(numberStartNodes > 1) {
					message = new StringBuilder("WARNING - Multiple zero fan-innodes found with label 'start' (")
							.append(numberFanInNodes).append("). Will arbitrarily select a 'start' node as a starting point.").toString();
					history.addWarningMessage(getName(), message);
				}				
			}

			Collection fanOutNodeOIDs = getZeroFanOutNodeReferenceOIDs(null);
			int numberFanOutNodes = fanOutNodeOIDs.size();
			Collection finishNodeOIDs = getZeroFanOutNodeReferenceOIDs("finish");
			int numberFinishNodes = finishNodeOIDs.size();
			
			if((numberFanOutNodes == 0) && (numberNodes != 1)) {
				message = "ERROR - No nodes found with zero fan-out AND no single node to default to finish.";
				history.addErrorMessage(getName(), message);
			}

			if((numberFanOutNodes == 1) && (numberFinishNodes == 0)) {
				message = "WARNING - No nodes labeled 'finish'. Selecting the only single zero-fan-out node as the 'finish' node for the workflow.";
				history.addWarningMessage(getName(), message);
			}
		}
		
		// Activity and sub-workflow checks run only in strict mode.
		if(strictCheckingMode) {
			// Check the strict mode topolgy for all activities.
			Iterator<? extends ObjectReference> itr = allNodeRefs.iterator();
			while(itr.hasNext()) {
				WorkflowNodeReference wnr = (WorkflowNodeReference)itr.next();
				java.util.List activityClassIDs = wnr.getAllActivities();
				int activityIndex = 0;
				Iterator aitr = activityClassIDs.iterator();
				while(aitr.hasNext()) {
					ClassID activityClassID = (ClassID)aitr.next();
					Class activityClass = null;
					try {
						activityClass = activityClassID.loadClass();
						Class[] parameterTypes = { WorkflowNodeReference.class };
						// The activity's checkTopology is called with a null receiver, so it must
						// be static, take a WorkflowNodeReference and return a List of messages.
						Method topoMethod = activityClass.getMethod("checkTopology", parameterTypes);
						Object[] args = { wnr };
						java.util.List nodeMessages = (java.util.List)topoMethod.invoke(null, args);
						history.addErrorMessages(getName(), nodeMessages);
					} catch(NoSuchMethodException e) {
						// Activities without a checkTopology method need no check
					} catch(ClassNotFoundException ex) {
						MessageHandler.error(ex);
					} catch(SecurityException ex) {
						MessageHandler.error(ex);
					} catch(IllegalAccessException ex) {
						MessageHandler.error(ex);
					} catch(IllegalArgumentException ex) {
						MessageHandler.error(ex);
					} catch(InvocationTargetException ex) {
						MessageHandler.error(ex);
					}
					// Sub-workflows are followed only when the activity class loaded; failures to
					// load are logged above.
					if((activityClass != null) && activityClass.getName().endsWith("SubWorkflowActivityImpl")) {
						// Recursively check sub-workflow, then propagate the messages up to the calling workflow.
						OID subWorkflowOID = (OID)wnr.getProperty(activityIndex, "workflowOID");
						if(subWorkflowOID != null) {
							String subWorkflowName = ((Workflow)subWorkflowOID.getObject()).getName();
							// If the sub-workflow was not already checked, recursively check it now.
							if(!history.hasWorkflow(subWorkflowName)) {
								Workflow subWorkflow = (Workflow)subWorkflowOID.getObject();
								history = subWorkflow.checkTopology(history, strictCheckingMode);
							}
						} else {
							message = new StringBuilder("ERROR - The specified sub-workflow for node [Node:")
									.append(wnr.getLabel()).append("] does not exist.").toString();
							history.addErrorMessage(getName(), message);
						}
					}
					// The index advances even when the activity failed to load, so it stays
					// aligned with the node's activity list.
					activityIndex++;
				}
			}
			return history;
		}
		return history;
	}

	/**
	 * Returns the name of the given workflow path Link, made of the labels and object IDs of its source and target nodes.
	 * @param link the workflow path Link
	 * @return String name of the workflow path Link; null if the link or one of its end nodes is missing
	 */
	public static String getPathName(Link link) {
		String pathName = null;
		try {
			if(link != null) {
				WorkflowNodeReference fromObject = (WorkflowNodeReference)link.getSourceObject();
				WorkflowNodeReference toObject = (WorkflowNodeReference)link.getTargetObject();
				if((fromObject != null) && (toObject != null)) {
					// Gives a form like "Approve(12) -> Ship(15)"; a null source label prints as
					// "null".
					pathName = new StringBuilder(String.valueOf(fromObject.getLabel())).append("(")
							.append(fromObject.getOID().getObjectID()).append(") -> ").append(toObject.getLabel())
							.append("(").append(toObject.getOID().getObjectID()).append(")").toString();
				}
			}
		} catch(RemoteException ex) {
			MessageHandler.error(ex);
		}
		return pathName;
	}

	/**
	 * Records join info on the join nodes to track arrival paths.  The run-time join logic will be able
	 * to find join pairs simply by checking for properties on the join node, rather than
	 * scanning potentially large topologies.
	 * @throws RemoteException 
	 */
	protected synchronized void validateGraph() throws RemoteException {
		Collection<ObjectReference> nodes = getNodes();

		// Clean out all previous join path info on nodes
		for(ObjectReference nodeRef : nodes) {
			nodeRef.clearProperties("joinInfo");
		}		

		for(ObjectReference nodeRef : getNodes()) {
			Collection<Link> fromLinks = findLinks(nodeRef, 1);
			// A node with at most one link in direction 1 cannot fork, so it gets no join info.
			if(fromLinks.size() <= 1) {
				continue;
			}
			
			// Set up map with transition labels that contain links that have those labels; this allows various
			// forks to be created and tracked for paths separate from each other
			Map<String,java.util.Set<Link>> linkNameMap = new HashMap<String,java.util.Set<Link>>();
			for(Link fromLink : fromLinks) {
				String linkName = fromLink.getName();
				// Unnamed links are grouped under the empty name, so all unnamed links leaving a
				// node form one fork.
				if(linkName == null) {
					linkName = "";
				}
				java.util.Set<Link> linksForName = linkNameMap.get(linkName);
				if(linksForName == null) {
					linksForName = new HashSet<Link>();
					linkNameMap.put(linkName, linksForName);
				}
				linksForName.add(fromLink);
			}
			
			// Separately process links that have the same names, looking for potential joins in this way
			for(java.util.Set<Link> forkLinks : linkNameMap.values()) {
				// A name used by only one link is not a fork.
				if(forkLinks.size() <= 1) {
					continue;
				}
				Map<Link,java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> pathsForLinks = getPathsForLinks(forkLinks);

				Link firstLink = forkLinks.iterator().next();
				// The key is taken from whichever link the set's iterator returns first.
				int forkKey = WorkflowTopologyState.workflowTopologyKey(firstLink);
				if(MessageHandler.getDebugLevel() >= 100) {
					String nodeName = ((GraphNode)(nodeRef.getResolvedObject())).getLabel();
					System.out.println("Node '" + nodeName + "'");
					printPathsForLinks(pathsForLinks);
					System.out.println();
				}

				java.util.List<java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> pathsList =
					new ArrayList<java.util.Set<java.util.List<OID<WorkflowNodeReference>>>>(pathsForLinks.values());

				// Joins are searched largest first, from all forked links down to 2, so the widest
				// join claims its node and truncates the paths before smaller joins are looked
				// for.
				for(int njoins = pathsList.size(); njoins >= 2; njoins--) {
					boolean first = true;
					OID<? extends ObjectReference> joinNodeOID;
					// Repeats at the same size until findJoinNode returns null; each hit truncates
					// the paths, so the loop ends. first only controls the debug message.
					do {
						joinNodeOID = findJoinNode(njoins, pathsList);
						if(joinNodeOID != null) {
							int count;
							// The sign tells a full join from a partial one: with 3 forked links,
							// a node reached by all 3 stores -3, and a node reached by 2 of them
							// stores 2.
							if(njoins == pathsList.size()) {
								// All forked paths join here.
								count = -njoins;
							} else {
								// Only some of the forked paths join here.
								count = njoins;
							}
							// The property is keyed by the fork key, so one node can hold join
							// info for several forks; getTopologyArrivalCount reads it back by
							// that key.
							joinNodeOID.setObjectProperty("joinInfo", Integer.valueOf(forkKey), Integer.valueOf(count));
							if(MessageHandler.getDebugLevel() >= 100) {
								System.out.println(new StringBuilder(String.valueOf(njoins)).append("-way join node: ")
										.append(((GraphNode)(joinNodeOID.getResolvedObject())).getLabel()).append(" oid=")
										.append(joinNodeOID).append(" id=").append(forkKey).toString());
								printPathsForLinks(pathsForLinks);
							}
						} else if(first) {
							if(MessageHandler.getDebugLevel() >= 100) {
								System.out.println(new StringBuilder("no ").append(njoins).append("-way join nodes found").toString());
							}
						}
						first = false;
					} while(joinNodeOID != null);
					if(MessageHandler.getDebugLevel() >= 100) {
						System.out.println();
					}
				}
			}
		}
	}
	
	/**
	 * Finds a join in the given list of paths (represented as lists of OIDs of the path). Returns the OID of the node
	 * that matches the criteria for being a join, even if it is mixed in with other paths.
	 * @param njoin int number of joins to process for a fan-out
	 * @param pathsList List of paths to process for joins
	 * @return OID the OID of the join node that was found for the join; null if no join of that size was found
	 * @throws RemoteException 
	 */
	protected OID<? extends ObjectReference> findJoinNode(int njoin, java.util.List<java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> pathsList) throws RemoteException {
		// Only first sets with at least njoin sets from it onward can start a join, so with 3 sets
		// and njoin 2 the first index runs 0 to 1.
		for(int firstIndex = 0; firstIndex <= (pathsList.size() - njoin); firstIndex++) {		
			for(java.util.List<OID<WorkflowNodeReference>> path : pathsList.get(firstIndex)) {
				// Index 0 is skipped because every path starts at the fork's source node, which
				// all paths share and which is never a join.
				for(int nodeIndex = 1; nodeIndex < path.size(); nodeIndex++) {
					OID<? extends ObjectReference> findNodeOID = path.get(nodeIndex);
					int foundNodeInSets = 1;
					// Stop once too few path sets remain to reach njoin matches
					for(int pathsIndex = firstIndex + 1; (pathsList.size() - pathsIndex + foundNodeInSets) >= njoin; pathsIndex++) {
						for(java.util.List<OID<WorkflowNodeReference>> nextList : pathsList.get(pathsIndex)) {
							int pos = nextList.indexOf(findNodeOID);
							// A node that ends the other path counts only if it also ends the
							// current path; this stops a node where a path stops, at a leaf or a
							// loop back, from matching a node that this path runs through.
							if((pos < 0) || ((nodeIndex != (path.size() - 1)) && (pos >= (nextList.size() - 1)))) {
								continue;
							}
							// The break below means each path set adds at most one match, so
							// foundNodeInSets counts distinct forked links, not paths.
							if(++foundNodeInSets >= njoin) {
								// Truncate this merge node and all nodes downstream from the set, including join sets
								for(int truncPathsIndex = firstIndex; truncPathsIndex < pathsList.size(); truncPathsIndex++) {
									for(java.util.List<OID<WorkflowNodeReference>> truncPath : pathsList.get(truncPathsIndex)) {
										int foundIndex = truncPath.indexOf(findNodeOID);
										if(foundIndex >= 0) {
											for(int i = truncPath.size() - 1; i >= foundIndex; i--) {
												truncPath.remove(i);
											}
										}
									}
								}
								return findNodeOID;
							}
							break;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Utility function to print the paths for a given link during validation
	 * @param pathsForLinks Map associating the paths (set of node OID lists) with each link
	 */
	protected void printPathsForLinks(Map<Link,java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> pathsForLinks) throws RemoteException {
		for(Map.Entry<Link, java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> entry : pathsForLinks.entrySet()) {
			OID<WorkflowNodeReference> nodeOID = entry.getKey().getTargetObjectOID();
			String nodeName = ((GraphNode)(nodeOID.getResolvedObject())).getLabel();
			System.out.print("'");
			System.out.print(nodeName);
			System.out.println("':");
			for(java.util.List<OID<WorkflowNodeReference>> pathForLink : entry.getValue()) {
				for(OID<? extends ObjectReference> pathNodeOID : pathForLink) {
					String pathNodeName = ((GraphNode)(pathNodeOID.getResolvedObject())).getLabel();
					System.out.print("'");
					System.out.print(pathNodeName);
					System.out.print("' ");
				}
				System.out.println();
			}
		}
	}
	
	/**
	 * @see GraphImpl#displayLink(Link)
	 */
	protected String displayLink(Link link) throws RemoteException {
		String linkLabel = link.getName();
		OID<WorkflowNodeReference> nodeRefOID = link.getTargetObjectOID();
		// Marks a target node that has join info with "|"; the check may run validation first. A
		// link named "yes" renders as "<td nowrap>-(yes)-&gt;|</td>".
		String joinsym = ((nodeRefOID != null) && hasTopologyArrivalCounts(nodeRefOID.getObject())) ? "|" : "";
		if(linkLabel != null && !linkLabel.equals("")) {
			linkLabel = new StringBuilder("<td nowrap>-(").append(linkLabel).append(")-&gt;").append(joinsym)
					.append("</td>").toString();
		} else {
			linkLabel = new StringBuilder("<td nowrap>--&gt;").append(joinsym).append("</td>").toString();
		}
		return linkLabel;
	}

	/**
	 * Utility function to display a workflow's graph semi-graphically in terms of text output and indentation.
	 * Used mostly for debugging purposes.
	 * @return String text form of the given graph
	 */
	public synchronized String dump() throws RemoteException {
		// If graph is currently not validated (join info set) perform setup once
		if(!validated) {
			// Validation runs first so the dump shows current join markers.
			validated = true;
			validateGraph();
		}
		return super.dump();
	}
	
	/**
	 * Returns a mapping of links to the sets of paths that follow from them for the given set of links.
	 * @param links Links whose paths are wanted
	 * @return Map associating the links to their paths
	 */
	protected Map<Link,java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> getPathsForLinks(Collection<Link> links) throws RemoteException {
		Map<Link,java.util.Set<java.util.List<OID<WorkflowNodeReference>>>> pathsForLinks = new HashMap<Link,java.util.Set<java.util.List<OID<WorkflowNodeReference>>>>();
		for(Link link : links) {
			java.util.Set<java.util.List<OID<WorkflowNodeReference>>> pathSet = getPathsForLink(link);
			pathsForLinks.put(link, pathSet);
		}
		return pathsForLinks;
	}

	/**
	 * Generates the paths (lists of node OIDs starting at the link's source and running through its target until
	 * a node without successors or a node already on the path) for a given link.
	 * This function is intended for use during workflow validation in order to determine the possible join points.
	 * @param link Link to follow to get the paths
	 * @return Set<List<OID>> set of paths for the given link
	 * @throws RemoteException 
	 */
	protected java.util.Set<java.util.List<OID<WorkflowNodeReference>>> getPathsForLink(Link link) throws RemoteException {
		java.util.Set<java.util.List<OID<WorkflowNodeReference>>> pathsForLink = new HashSet<java.util.List<OID<WorkflowNodeReference>>>();
		// The stack mixes node OIDs and pending links. The OIDs on it, bottom to top, are always
		// the current path, and popping an OID just backtracks; popped links are the only ones
		// followed.
		java.util.Stack traversalStack = new java.util.Stack();
		traversalStack.add(link.getSourceObjectOID());		// Starting source node
		traversalStack.add(link);
		while(!traversalStack.isEmpty()) {
			Object obj = traversalStack.pop();
			if(obj instanceof Link) {
				Link linkObj = (Link)obj;
				OID<WorkflowNodeReference> targetRefOID = linkObj.getTargetObjectOID();
				boolean atLeaf = false;
				// Only OIDs of the current path are on the stack, since pending siblings are
				// links, so a target already present closes a loop and the path ends there instead
				// of repeating nodes.
				if(traversalStack.contains(targetRefOID)) {
					atLeaf = true;	// The target is already on the current path
				} else {
					traversalStack.add(targetRefOID);
					// Direction 1 is the same direction validateGraph uses to find fork links.
					Collection<Link> successors = getAdjacentLinks(targetRefOID.getObject(), 1);
					atLeaf = successors.isEmpty();
					if(!atLeaf) {
						traversalStack.addAll(successors);
					}
				}
				if(atLeaf) {
					// We reached the end of a leaf node, so the path is complete
					java.util.List<OID<WorkflowNodeReference>> pathForLink = new ArrayList<OID<WorkflowNodeReference>>();
					// Building the path from the stack's OIDs keeps the order from the source node
					// down to the leaf.
					for(Object sobj : traversalStack) {
						if(sobj instanceof OID) {
							pathForLink.add((OID)sobj);
						}
					}
					// The result is a set, so identical paths reached twice count once.
					pathsForLink.add(pathForLink);	// add path to set of paths
				}
			}
		}
		return pathsForLink;
	}

}
