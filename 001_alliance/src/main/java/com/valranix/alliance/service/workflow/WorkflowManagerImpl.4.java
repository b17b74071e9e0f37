package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.service.object.IndirectObject;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectManagerImpl;
import com.valranix.alliance.service.object.event.ManagedPropertyChangeEvent;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.AsyncCallback;
import com.valranix.alliance.service.workspace.Callback;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.AllianceDoubleHashMap;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the Workflow and Workflow Instance bookkeeping for one workspace. Most public methods
 * first find the Workflow Manager of the workspace that owns the Workflow and hand the call to it
 * when that is not this one, so each manager's maps only ever hold its own workspace's entries.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {

	/*
	 *	This is a Map that translates a Workflow name into the OID of
	 *	the Workflow with which it is associated.
	 */
	protected AllianceDoubleHashMap<String, OID<Workflow>> workflowNameToWorkflowOIDMap;
	
	/*
	 *	This is a Map that associates Workflow classification categories with a group
	 *	of Workflow OIDs. (<String, Set<OID<Workflow>>>)
	 */
	protected Map<String, Set<OID<Workflow>>> workflowClassificationNameToWorkflowOIDsMap;

	/*
	 *	This is a Map that associates a Workflow OID with a Map of Workflow Instance names
	 *	to Workflow Instance OIDs. (<String, OID<WorkflowInstance>>)
	 */
	protected Map<OID<Workflow>, Map<String, OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap;

	/*
	 *	This is a Map that associates a Workflow with a group
	 *	of Workflow Instance OIDs.
	 */
	protected Map<OID<Workflow>, Set<OID<WorkflowInstance>>> workflowOIDToWorkflowInstanceOIDsMap;
	
	/*
	 * 	This is a Map that will keep track of how many Workflow Instances
	 * 	have been created for a particular Workflow. Its primary purpose is to aid
	 * 	in the generation of unique instance names within the scope of a particular
	 * 	Workflow.
	 */
	protected Map<OID, Integer> workflowOIDToWorkflowInstanceCount;

	/*
	 * This is a set of the OIDs of the currently active WorkflowInstances.
	 */
	protected Set<OID<WorkflowInstance>> activeWorkflowInstances;
	
	/*
	 * The OID of the proxy used to listen for state changes on Workflow Instances.
	 */
	protected OID workflowManagerInstanceStateChangeProxyOID = null;
	
	/**
	 *	@return The Name of the Workflow that owns the supplied Workflow OID (<code>workflowOID</code>),
	 *	or <code>null</code> if the supplied OID does not pertain to a Workflow that is managed by this
	 *	Workflow Manager.
	 *	
	 *	@param workflowOID
	 *	@throws RemoteException
	 */
	public String getWorkflowName( OID<Workflow> workflowOID ) throws RemoteException
	{
		String workflowName = null;
		
		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return workflowName;
		}

		// The owning manager is taken from the OID's workspace, because this manager's map knows
		// nothing of Workflows that live elsewhere.
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		if ( ! this.equals( workflowMgr) ) {
			return workflowMgr.getWorkflowName( workflowOID );
		}
						
		if ( this.workflowNameToWorkflowOIDMap != null ) {
			// Reverse lookup from OID to name. Gives null when the Workflow was never named here.
			workflowName = ( String )this.workflowNameToWorkflowOIDMap.getKeyForValue( workflowOID );
		}

		return workflowName;
	}

	/**
	 *	Associates a Workflow Name (<code>workflowName</code>) with the OID of a Workflow (<code>workflowOID</code>).
	 * 
	 *	@param workflowName
	 *	@param workflowOID
	 *	@throws RemoteException
	 */
	public void setWorkflowName( String workflowName, OID<Workflow> workflowOID ) throws RemoteException 
	{
		if ( workflowName == null ) {
			MessageHandler.error( "A null Workflow Name was specified." );
			return;
		}

		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return;
		}

		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		if ( ! this.equals( workflowMgr) ) {
			workflowMgr.setWorkflowName( workflowName, workflowOID );
			return;
		}
		
		String oldWorkflowName = null;
		if ( this.workflowNameToWorkflowOIDMap == null ) {
			this.workflowNameToWorkflowOIDMap = new AllianceDoubleHashMap();
		} else {
			// Rules: a name held by another Workflow throws, and re-applying the same pair does
			// nothing. A Workflow that already had a name loses it, and the old name is kept for
			// the change event.
			boolean workflowNameExists = this.workflowNameToWorkflowOIDMap.containsKey( workflowName );
			boolean workflowExists = this.workflowNameToWorkflowOIDMap.containsValue( workflowOID );			
			if ( workflowNameExists ) {
				OID currentWorkflowOID = this.workflowNameToWorkflowOIDMap.get( workflowName );
				if ( currentWorkflowOID.equals( workflowOID ) ) {
					// we're already mapped together
					return;
				} else {
					throw new WorkflowManagerException( "A Workflow already exists with the name '" + workflowName + "'" );
				}
			} else if ( workflowExists ) {
				oldWorkflowName = ( String )this.workflowNameToWorkflowOIDMap.getKeyForValue( workflowOID );
				this.workflowNameToWorkflowOIDMap.removeValue( workflowOID );
			}
		}
		
		// Marked modified before the put, so the change is recorded even for a first-time name.
		this.markModified();
		this.workflowNameToWorkflowOIDMap.put( workflowName, workflowOID );

		Workflow workflow = ( Workflow )workflowOID.getObject();		
		// The old name is null when the Workflow had no earlier name.
		PropertyChangeEvent evt = new ManagedPropertyChangeEvent( workflow, "name", oldWorkflowName, workflowName );
		workflow.propertyChange( evt );
	}
	
	/**
	 *	@return The OIDs of the Workflows registered with the Workflow Organizer that reside under the specified
	 *	category <code>category</code>.
	 *
	 *	@param category
	 */
	public Collection<OID<Workflow>> getWorkflowOIDsForCategory( String category )
	{
		if ( category == null ) {
			MessageHandler.error( "A null category name has been specified." );
			return Collections.emptySet();
		}

		if ( this.workflowClassificationNameToWorkflowOIDsMap != null ) {
			Collection<OID<Workflow>> workflowOIDs = this.workflowClassificationNameToWorkflowOIDsMap.get( category );
			if ( workflowOIDs == null ) {
				return Collections.emptySet();
			}
			// Returns the set held in the map itself, not a copy.
			return workflowOIDs;
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 *	@return The WorkflowCategory name pertaining to the Workflow with the specified OID (<code>workflowOID</code>).
	 *
	 *	@param workflowOID
	 */
	public String getWorkflowCategoryName( OID<Workflow> workflowOID )
	{
		String workflowCategoryName = null;
		
		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return workflowCategoryName;
		}

		if ( this.workflowClassificationNameToWorkflowOIDsMap != null ) {
			// setWorkflowCategoryName adds a Workflow to a category without taking it out of
			// others. A Workflow in several categories gets whichever one HashMap iteration
			// reaches first.
			for ( Map.Entry<String, Set<OID<Workflow>>> entry : this.workflowClassificationNameToWorkflowOIDsMap.entrySet() ) {
				String potentialWorkflowCategoryName = entry.getKey();
				Set<OID<Workflow>> OIDset = entry.getValue();
				for ( OID<Workflow> possibleOID : OIDset ) {
					if ( workflowOID.equals( possibleOID ) ) {
						return potentialWorkflowCategoryName;
					}
				}
			}
		}

		return workflowCategoryName;
	}

	/**
	 *	Associates the specified Workflow (<code>workflowOID</code>) with the specified Workflow category (<code>workflowCategoryName</code>).
	 *
	 *	@param workflowCategoryName
	 *	@param workflowOID
	 */
	public void setWorkflowCategoryName( String workflowCategoryName, OID<Workflow> workflowOID )
	{
		if ( workflowCategoryName == null ) {
			MessageHandler.error( "A null Workflow category Name was specified." );
			return;
		}

		if ( workflowOID == null ) {
			MessageHandler.error( "A null Workflow Organizer OID was specified." );
			return;
		}

		if ( this.workflowClassificationNameToWorkflowOIDsMap == null ) {
			this.workflowClassificationNameToWorkflowOIDsMap = new HashMap();
		}

		Set<OID<Workflow>> OIDSet = this.workflowClassificationNameToWorkflowOIDsMap.get( workflowCategoryName );
		if ( OIDSet == null ) {
			OIDSet = new HashSet();
			this.workflowClassificationNameToWorkflowOIDsMap.put( workflowCategoryName, OIDSet );
		}

		// Adding an OID already in the set changes nothing, but the manager is still marked
		// modified.
		OIDSet.add( workflowOID );
		this.markModified();
	}

	/**
	*	The underlying logic which manages the addition of WorkflowInstances to a particular Workflow Organizer.
	*
	*	@param workflowInstanceName
	*	@param workflowInstanceSpecifier
	*	@param workflowObjectSpecifier
	*	@throws WorkflowManagerException
	*	@return The WorkflowInstance that was just added to the Workflow Organizer
	*/
	public WorkflowInstance addWorkflowInstance( String workflowInstanceName, Object workflowInstanceSpecifier, Object workflowObjectSpecifier )
	throws WorkflowManagerException, RemoteException
	{
		if ( workflowInstanceSpecifier == null ) {
			String message = "A null Workflow Instance specifier has been given.";
			throw new WorkflowManagerException( message );
		}
		
		if ( workflowObjectSpecifier == null ) {
			String message = "A null Workflow specifier has been given.";
			throw new WorkflowManagerException( message );
		}

		// The Workflow is resolved first, because both the license check and the choice of owning
		// manager depend on it.
		OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );

		this.checkLicense( workflowOID );
		
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();

		// if we were supplied a name for the instance, check for existence
		if ( workflowInstanceName != null && workflowMgr.workflowInstanceNameExists( workflowInstanceName, workflowObjectSpecifier ) ) {
			String message = "A Workflow Instance already is registered with the name '" + workflowInstanceName + "'"; 
			throw new WorkflowManagerException( message );
		}

		ObjectManager om = this.getWorkspace().getObjectManager();
		OID<WorkflowInstance> workflowInstanceOID = null;
		// resolve the instance OID according to the kind of specifier given; a String names the class to instantiate
		if ( workflowInstanceSpecifier instanceof IndirectObject ) {
			IndirectObject indirectObject = ( IndirectObject )workflowInstanceSpecifier;
			workflowInstanceOID = ( OID<WorkflowInstance> )indirectObject.getResolvedObjectOID();
		} else if ( workflowInstanceSpecifier instanceof String ) {

			Workflow workflow = ( Workflow )workflowOID.getObject();
			
			// build the property list and fill in what we know
			Map<String, Object> modelProperties = new HashMap();
			modelProperties.put( "workflow", workflow );
			
			try {
				workflowInstanceOID = om.addObject( ( String )workflowInstanceSpecifier, modelProperties );
			} catch ( RemoteException ex ) {
				// A RemoteException passes through unchanged. The class-loading and I/O failures
				// are wrapped so callers see a WorkflowManagerException.
				throw ex;
			} catch ( ClassNotFoundException ex ) {
				throw new WorkflowManagerException( ex.getMessage(), ex );
			} catch ( IOException ex ) {
				throw new WorkflowManagerException( ex.getMessage(), ex );
			}

		} else if ( workflowInstanceSpecifier instanceof WorkflowInstance ) {
			workflowInstanceOID = om.addObject( ( WorkflowInstance )workflowInstanceSpecifier );
		} else {
			String message = "specifier is not a WorkflowInstance";
			throw new WorkflowManagerException( message );
		}

		this.markModified();

		if ( ! this.equals( workflowMgr ) ) {
			// The instance object is created in this workspace's Object Manager, but registration
			// happens on the owning manager, which receives the resolved OIDs.
			return workflowMgr.addWorkflowInstance( workflowInstanceName, workflowInstanceOID, workflowOID );
		}

		// A second license check, this time against the new instance rather than the Workflow.
		checkLicense( workflowInstanceOID );

		// false here means no name could be generated, as registerWorkflowInstance fails in no
		// other way.
		if ( ! registerWorkflowInstance( workflowInstanceName, workflowInstanceOID, workflowOID ) ) {
			String message = "Cannot register the workflow instance with the workflow manager.";
			throw new WorkflowManagerException( message );
		}

		WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		return workflowInstance;
	}

	/**
	*	Attempts to add a WorkflowInstance to the Workflow Organizer.
	*
	*	@param workflowInstanceSpecifier
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance addWorkflowInstance( Object workflowInstanceSpecifier, Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		return this.addWorkflowInstance( null, workflowInstanceSpecifier, workflowObjectSpecifier );
	}

	/**
	*	Attempts to add a new WorkflowInstance to the Workflow Organizer.
	*
	*	@param workflowInstanceName
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance newWorkflowInstanceForWorkflow( String workflowInstanceName, Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		// Creating a new instance is the String-specifier path with the default instance class.
		return this.addWorkflowInstance( workflowInstanceName, "com.valranix.alliance.component.workflow.WorkflowInstanceImpl", workflowObjectSpecifier );

	}

	/**
	*	Attempts to add a new WorkflowInstance to the Workflow Organizer.
	* 
	*	@param workflowObjectSpecifier
	*	@throws RemoteException
	*/
	public WorkflowInstance newWorkflowInstanceForWorkflow( Object workflowObjectSpecifier ) throws WorkflowManagerException, RemoteException
	{
		return newWorkflowInstanceForWorkflow( null, workflowObjectSpecifier );
	}

	/**
	*	Removes a WorkflowInstance from the Workflow Organizer. An active WorkflowInstance
	*	cannot be removed and causes a WorkflowManagerException.
	*
	*	@param workflowInstanceObjectSpecifier Either an IndirectObject or an object the Object Manager
	*	can resolve to the WorkflowInstance's OID.
	*
	*	@throws WorkflowManagerException
	*	@throws RemoteException
	*	@return True if the WorkflowInstance specified by the <code>workflowInstanceObjectSpecifier</code> 
	*	has been removed from the Workflow Organizer.
	*/
	public boolean removeWorkflowInstance( Object workflowInstanceObjectSpecifier ) throws WorkflowManagerException, RemoteException {

		if ( workflowInstanceObjectSpecifier == null ) {
			String message = "a null Workflow Instance Specifier was detected.";
			throw new WorkflowManagerException( message );
		}
		
		OID workflowInstanceOID = getWorkflowInstanceOIDFromWorkflowInstanceSpecifier( workflowInstanceObjectSpecifier );
		WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		
		// The owning manager is found through the instance's Workflow, not through the instance's
		// own workspace.
		WorkflowManager workflowMgr = workflowInstance.getWorkflow().getWorkflowManager();
		
		if ( ! this.equals( workflowMgr ) ) {
			return workflowMgr.removeWorkflowInstance( workflowInstanceOID );
		}
		
		// Marked modified before the active check, so a refused removal still marks the manager.
		this.markModified();
		// Active instances are never removed here; the exception carries the instance OID.
		if ( workflowInstance.isActive() ) {
			String message = "Cannot remove workflow instance '" + workflowInstance.getName() + "' because it is active.";
			throw new WorkflowManagerException( message, workflowInstanceOID );
		} else { // legally remove the WorkflowInstance via the Object Manager
			workflowInstanceOID.removeObject();
		}
		
		return true;
	}

	/*
	 * Removes the WorkflowInstances held by this Workflow Manager. Refuses the
	 * running state specifier.
	 * 
	 *	@param workflowObjectSpecifier
	 *	@param stateSpecifier
	 */
	public boolean removeWorkflowInstancesByState( Object workflowObjectSpecifier, String stateSpecifier ) throws WorkflowManagerException, RemoteException
	{
		if ( workflowObjectSpecifier == null ) {
			String message = "A null Workflow Specifier was detected.";
			throw new WorkflowManagerException( message );
		}
		
		// Only this exact state string is refused; a null state passes.
		if ( "Activity_START".equals( stateSpecifier ) ) {
			String message = "You cannot choose to delete running workflows.";
			throw new WorkflowManagerException( message );
		}
		
		this.markModified();
		
		Collection workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.values();
		
		for ( Iterator itr = workflowInstanceOIDs.iterator(); itr.hasNext(); ) {
			OID workflowInstanceOID = ( OID )itr.next();
			if ( ! removeWorkflowInstance( workflowInstanceOID ) ) {
				String message = "Cannot remove a workflow instance from the organizer.";
				throw new WorkflowManagerException( message, workflowInstanceOID );
			}
		}
	
		return true;
	}

	/**
	 *	Registers the workflow instance identified by <code>workflowInstanceOID</code> under the 
	 *	specified Workflow identified by <code>workflowOID</code>.
	 *
	 *	@param workflowInstanceOID
	 *	@param workflowOID
	 *	@return this method will return <code>true</code> if all goes well, <code>false</code> otherwise. */
	private boolean registerWorkflowInstance( String workflowInstanceName, OID<WorkflowInstance> workflowInstanceOID, OID<Workflow> workflowOID )
	throws WorkflowManagerException, RemoteException
	{
		if ( workflowInstanceOID == null ) {
			String message = "A null workflow instance OID was provided.";
			throw new WorkflowManagerException( message );
		}
		
		Accessor wiclac = null;
		Accessor omolac = null;

		try {
			// Both accessors are fetched before any map is touched, so a missing accessor class
			// throws with nothing registered.
			wiclac = ( Accessor )workflowInstanceOID.getObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
		} catch ( ClassNotFoundException ex ) {
			WorkflowManagerException ex2 = new WorkflowManagerException( ex.getMessage(), ex );
			throw ex2;
		}

		try {
			omolac = ( Accessor )workflowInstanceOID.getObjectAccessor( "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl" );
		} catch ( ClassNotFoundException ex ) {
			WorkflowManagerException ex2 = new WorkflowManagerException( ex.getMessage(), ex );
			throw ex2;
		}

		WorkflowInstance workflowInstance = null;
		
		workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		
		// With no name given, one is generated from the per-Workflow counter. A null result
		// returns false with the maps unchanged.
		if ( workflowInstanceName == null ) {
			workflowInstanceName = this.generateWorkflowInstanceName( workflowOID );
			if ( workflowInstanceName == null ) {
				return false;
			}
		}

		// if this is the first instance in this organizer, init the map.
		Map<String, OID<WorkflowInstance>> workflowInstanceNamesToWorkflowInstanceOIDsMap = null;
		if ( this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap == null ) {
			this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap = new HashMap();
			// When the outer map is first created, the inner map for this Workflow is created
			// along with it.
			workflowInstanceNamesToWorkflowInstanceOIDsMap = new AllianceDoubleHashMap();
			this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceNamesToWorkflowInstanceOIDsMap );
		} else {
			workflowInstanceNamesToWorkflowInstanceOIDsMap = this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( workflowInstanceNamesToWorkflowInstanceOIDsMap == null ) {
				workflowInstanceNamesToWorkflowInstanceOIDsMap = new AllianceDoubleHashMap();
				this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceNamesToWorkflowInstanceOIDsMap );
			}
		}

		// The name and OID are stored in a double map so that unregistering can remove the entry
		// by its OID alone.
		workflowInstanceNamesToWorkflowInstanceOIDsMap.put( workflowInstanceName, workflowInstanceOID );

 		if ( this.workflowOIDToWorkflowInstanceOIDsMap == null ) {
			this.workflowOIDToWorkflowInstanceOIDsMap = new HashMap();
		}
		
		Set<OID<WorkflowInstance>> workflowInstanceOIDs = this.workflowOIDToWorkflowInstanceOIDsMap.get( workflowOID );
		
		if ( workflowInstanceOIDs == null ) {
			workflowInstanceOIDs = new HashSet();
			this.workflowOIDToWorkflowInstanceOIDsMap.put( workflowOID, workflowInstanceOIDs );
		}

		workflowInstanceOIDs.add( workflowInstanceOID );
		
		// Listeners are attached only after both maps hold the instance, and the added event fires
		// last.
		wiclac.addListener(this);
		omolac.addListener(this);

		this.fireWorkflowInstanceAdded( workflowInstance );

		return true;
	}

	/**
	 *	@param workflowInstanceOID
	 *	@return <code>true</code> if the operation completed successfully, <code>false</code> otherwise.
	 */
	private boolean unregisterWorkflowInstance( OID workflowInstanceOID )
	throws WorkflowManagerException, RemoteException
	{
		if ( workflowInstanceOID == null ) {
			String message = "A null workflow instance OID was provided.";
			throw new WorkflowManagerException( message );
		}

		WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
		OID workflowOID = ( OID )workflowInstance.getWorkflow().getOID();
		if ( workflowOID == null ) {
			throw new WorkflowManagerException( "A null workflowOID was provided." );
		}
		
		// The state-change proxy is detached only if one was ever set up.
		if ( this.workflowManagerInstanceStateChangeProxyOID != null ) {
			// getExistingObjectAccessor is used so that unregistering does not create accessors
			// that were never there. A null result means there is nothing to detach.
			Accessor ac = ( Accessor )workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
			if ( ac != null ) {
				ac.removeListener( this.workflowManagerInstanceStateChangeProxyOID );
			}
		}

		Accessor ac = ( Accessor )workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl" );
		if ( ac != null ) {
			ac.removeListener( this );
		}

		ac = ( Accessor )workflowInstanceOID.getExistingObjectAccessor( "com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl" );
		if ( ac != null ) {
			ac.removeListener( this );
		}
		
		
		if ( this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
			AllianceDoubleHashMap workflowInstanceNamesToWorkflowInstanceOIDsMap = ( AllianceDoubleHashMap )this.workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( workflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
				// Removed by value, because the caller has the OID, not the generated or given
				// name.
				workflowInstanceNamesToWorkflowInstanceOIDsMap.removeValue( workflowInstanceOID );
			}
		}
		
		if ( this.workflowOIDToWorkflowInstanceOIDsMap != null ) {
			Set WorkflowInstanceOIDsSet = ( Set )this.workflowOIDToWorkflowInstanceOIDsMap.get( workflowOID );
			if ( WorkflowInstanceOIDsSet.contains( workflowInstanceOID ) ) {
				WorkflowInstanceOIDsSet.remove( workflowInstanceOID );
			}

                }

		this.fireWorkflowInstanceRemoved( workflowInstance );

		return true;
	}
	
	/**
	 * 	Broker convenience method to determine if the instance reference <code>workflowObjectSpecifier</code>
	 *	has a workflow instance with the name that corresponds to <code>workflowInstanceName</code>.
	 * 
	 *	@param workflowInstanceName
	 * 	@param workflowObjectSpecifier
	 */
	public boolean workflowInstanceNameExists( String workflowInstanceName, Object workflowObjectSpecifier )
	throws RemoteException
	{
		if ( workflowInstanceName == null ) {
			MessageHandler.error( "A null Workflow Instance Name has been specified." );
			return false;
		}
		
		if ( workflowObjectSpecifier == null ) {
			MessageHandler.error( "A null Workflow Organizer specifier has been given." );
			return false;
		}
		
		OID<Workflow> workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );
		if ( workflowOID == null ) {
			MessageHandler.error( "An invalid workflow object specifier has been given." );
			return false;
		}
		
		WorkflowManager workflowMgr = workflowOID.getObjectWorkspace().getWorkflowManager();
		
		if ( ! this.equals( workflowMgr ) ) {
			// The resolved Workflow OID is passed on as the specifier, so the owning manager does
			// not resolve it again.
			return workflowMgr.workflowInstanceNameExists( workflowInstanceName, workflowOID );
		}

		if ( workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap != null ) {
			AllianceDoubleHashMap instanceNamesToOIDsMap = ( AllianceDoubleHashMap )workflowOIDToWorkflowInstanceNamesToWorkflowInstanceOIDsMap.get( workflowOID );
			// A Workflow with no instances yet has no inner map, and that counts as the name being
			// free.
			if ( instanceNamesToOIDsMap != null && instanceNamesToOIDsMap.containsKey( workflowInstanceName ) ) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 *	@param workflowObjectSpecifier
	 */
	private synchronized String generateWorkflowInstanceName( Object workflowObjectSpecifier ) throws RemoteException {
		
		// A missing counter map logs and returns null; a Workflow with no counter entry throws
		// instead. The entries are seeded where Workflows are registered, not here.
		if ( workflowOIDToWorkflowInstanceCount == null ) {
			MessageHandler.error( "The instance name broker Map has not been initialized. This is usually the result of not registering the Workflow with the Workflow Manager." );
			return null;
		}
		
		OID workflowOID = getWorkflowOIDFromWorkflowObjectSpecifier( workflowObjectSpecifier );
		
		Integer integerCount = workflowOIDToWorkflowInstanceCount.get( workflowOID );
		if ( integerCount == null ) {
			throw new IllegalStateException( "Workflow not in this object manager: " + workflowOID.toString() );
		}
		
		// The stored count is the next number to try, and taken names are skipped. For example,
		// with a stored 3 and "WorkflowInstance-3" taken but "WorkflowInstance-4" free, this
		// returns "WorkflowInstance-4" and stores 5.
		int workflowInstanceCount = integerCount.intValue();
		String testName = "WorkflowInstance-" + workflowInstanceCount++;
		while ( this.workflowInstanceNameExists( testName, workflowObjectSpecifier ) ) {
			testName = "WorkflowInstance-" + workflowInstanceCount++;
		}
		
		workflowOIDToWorkflowInstanceCount.put( workflowOID , new Integer( workflowInstanceCount ) );
		
		return testName;
	}

	/**
	 *	@param workflowInstanceObjectSpecifier
	 *	@throws RemoteException
	 */
	private OID getWorkflowInstanceOIDFromWorkflowInstanceSpecifier( Object workflowInstanceObjectSpecifier ) throws RemoteException
	{
		if ( workflowInstanceObjectSpecifier == null ) {
			MessageHandler.error( "A null Workflow Instance object specifier was provided." );
			return null;
		}
		
		OID workflowInstanceOID = null;
		
		// An IndirectObject carries its resolved OID. Any other object is looked up through this
		// workspace's Object Manager.
		if ( workflowInstanceObjectSpecifier instanceof IndirectObject ) {
			IndirectObject indirectObject = ( IndirectObject )workflowInstanceObjectSpecifier;
			workflowInstanceOID = indirectObject.getResolvedObjectOID();
		} else {
			ObjectManagerImpl om = this.getWorkspace().getObjectManager();
			workflowInstanceOID = om.getOID( workflowInstanceObjectSpecifier );
		}
		
		return workflowInstanceOID;
	}

	/*
	 * Asynchronously activates the Workflow Instances recorded as active.
	 */
	public void activateWorkflowInstances() {
		
		// Nothing was recorded as active, so nothing is activated.
		if ( activeWorkflowInstances == null ) {
			return;
		}
		
		// The callbacks run asynchronously over a snapshot, so changes to activeWorkflowInstances
		// while they run do not affect the iteration.
		Set<OID> copyActiveWorkflowInstances = new HashSet( activeWorkflowInstances );
				
		Callback cb = new Callback()
		{
			public void executeCallback( Object arg )
			{
				OID workflowInstanceOID = ( OID )arg;
				try {
					WorkflowInstance workflowInstance = ( WorkflowInstance )workflowInstanceOID.getObject();
					workflowInstance.activate();
					WorkflowManagerImpl.this.markModified();
				} catch ( RemoteException ex ) {
					MessageHandler.information( "Cannot activate instance: " + workflowInstanceOID.toExternalForm() );
				}
			}
		};
		
		AsyncCallback.doCallbacks( this, cb, copyActiveWorkflowInstances.iterator() );
	}

}
