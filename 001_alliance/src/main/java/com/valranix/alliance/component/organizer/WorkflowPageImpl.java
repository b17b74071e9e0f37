package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ManagedEvent;
import com.valranix.alliance.service.object.event.ObjectManagerObjectListener;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.event.AllianceInputEvent;
import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** A <code>TabbedNotebook</code> implementation of a Workflow page. 
 */

public class WorkflowPageImpl extends TabbedNotebookImpl implements WorkflowPage,
     WorkflowInstanceStateChangeListener,
     PropertyChangeListener,
     BeanContextMembershipListener,
     ObjectManagerObjectListener
{
	/**
	 * Changing this breaks reading of previously serialized pages.
	 */
	static final long serialVersionUID = -2925913396961989168L;
	
	// Implementation version ID for serialization compatibility
	private int versionID = 1;
	
	/** A <code>OID</code> for the <code>Workflow</code> 
	 *  definition.
	 */
	 
	protected OID<Workflow> workflowDefinitionOID;
	
	/** Standard constructor.
	 * @throws RemoteException
	 */
	public WorkflowPageImpl() throws RemoteException 
	{
		// Because the constructor registers this page as its own membership listener,
		// childrenAdded attaches listeners to every tab added later.
		super();
		// Use Workflows as default child model
		defaultChildModel = "com.valranix.alliance.component.organizer.WorkflowImpl";
		// Add self as children listener
		addBeanContextMembershipListener(this);
	}
	
	/** Automate serialization tasks.
	 * 
	 * @param in an <code>ObjectInputStream</code>
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// Read the default fields
		in.defaultReadObject();
				
		// versionID comes from the stream. An older stream without this field leaves it at 0, so
		// case 0 upgrades it to 1. Cases fall through in ascending order so an old stream passes
		// every later step. A stream already at 1 skips the listener registration here.
		switch (versionID)
		{
			case 0:
				versionID++;
				// Restore to a new input stream
				if ((workflowDefinitionOID != null) && (in instanceof AllianceInput))
				{
					AllianceInput ain = (AllianceInput)in;
					
					// Add a listener for the root context
					ain.getInputInfo().addAllianceInputListener(new AllianceInputListener()
					{
						// Any classes that use server resources should
						// wait until stream communication open for 
						// I/O operations
						public void readObjectCompleted(AllianceInputEvent e)
						{
							try 
							{
								Accessor accessor = workflowDefinitionOID.getObjectAccessor(
									"com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");									
								accessor.addListener(WorkflowPageImpl.this);
							}
							catch (Exception ex)
							{
								// Failure is only reported. The page then has no definition
								// listener, so objectRemoved will not fire for it.
								MessageHandler.error(ex);
							}
						}
					});
				}
				// Fall through to next case for next version update
			default:
		}
	}
	
	/** Automate serialization tasks.
	 * 
	 * @param out an <code>ObjectOutputStream</code>
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// Write the default fields
		out.defaultWriteObject();
	}
	
	/** Clears all children and resources associated with this 
	 *  object.
	 * 
	 */
	public void clear()
	{
		// The definition listener is removed while the OID is still known. Any failure is only
		// reported, and the OID is cleared anyway.
		if (workflowDefinitionOID != null)
		{
			try 
			{
				Accessor workflowInstanceAC = workflowDefinitionOID.getObjectAccessor(
					"com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
				workflowInstanceAC.removeListener(this);
			}
			catch (ObjectNotFoundException ex)
			{
				MessageHandler.error(ex);
			}
			catch (RemoteException ex)
			{
				MessageHandler.error(ex);
			}
			catch (ClassNotFoundException ex)
			{
				MessageHandler.error(ex);
			}
		
			workflowDefinitionOID = null;
		}
		// Own listeners are dropped before super.clear(), so membership events fired while
		// children are cleared no longer reach childrenRemoved.
		removePropertyChangeListener(this);
		removeBeanContextMembershipListener(this);
		
		super.clear();
	}
	

	/** Gets the <code>OID</code> for this page's Workflow
	 *  definition.
	 * @return an <code>OID</code>
	 */
	public OID<Workflow> getWorkflowOID()
	{
		return workflowDefinitionOID;
	}
	
	/**
	 * When the Workflow definition is removed, this page removes its own object too.
	 */
	public void objectRemoved(ManagedEvent evt)
	{
		if (workflowDefinitionOID != null)
		{
			try
			{
				// Cleared before removeObject so a repeated or re-entrant removal event finds null
				// and does nothing.
				workflowDefinitionOID = null;
				
				getOID().removeObject();
			}
			catch (RemoteException ex)
			{
				MessageHandler.error(ex);
			}
		}
	}
	
	/** Sets the new Workflow definition for this page.
	 * 
	 * @param workflowDefinitionOID an <code>OID</code> for
	 * the new Workflow definition.
	 * @throws IllegalStateException if the Workflow definition
	 * is already set.
	 * @throws IllegalArgumentException if the <code>OID</code> 
	 * does not reference a Workflow definition object.
	 * @throws RemoteException
	 */
	public void setWorkflowOID(OID<Workflow> workflowDefinitionOID)
		throws RemoteException
	{
		// Make sure we don't have a Workflow already
		if (this.workflowDefinitionOID != null)
		{
			// Any non-null OID is rejected, including the same one. A null argument throws
			// NullPointerException in the type check below.
			if (workflowDefinitionOID != null)
			{
				throw new IllegalStateException("Workflow definition already set for this page");
			}
		}
		
		// Make sure the OID references a Workflow.
		try 
		{
			if (!workflowDefinitionOID.isObjectInstanceOf("com.valranix.alliance.component.organizer.Workflow"))
			{
				throw new IllegalArgumentException("Not a workflow definition");
			}
		}
		catch (ClassNotFoundException ex)
		{
			// If the Workflow class cannot be loaded, the check is skipped and the OID is still
			// accepted.
			MessageHandler.error(ex);
		}
		
		// Stored before the tab and listener are added. If those steps throw, the page still
		// counts as set, and a later call with another OID fails.
		this.workflowDefinitionOID = workflowDefinitionOID;
		
		// Determine the Section name
		String name = workflowDefinitionOID.getObject().getName();
		if (name == null)
		{
			name = "WorkflowDefinition: " + workflowDefinitionOID.toExternalForm();
		}
		
		// Create an Icon that represents the Workflow definition
		Icon icon = null;
		try 
		{
			URL imageURL = getClass().getClassLoader().getResource(
				"com/valranix/alliance/component/organizer/images/" +
				 "workflow_definition16x16.gif");
			icon = new ImageIcon(imageURL);
		}
		catch (Exception ex)
		{
			// A missing image makes getResource return null, which ImageIcon rejects. The tab is
			// then added without an icon.
			MessageHandler.debug(ex);
		}
		
		// Add the Section
		addTabSection(workflowDefinitionOID, name, icon);

		try
		{
			Accessor workflowInstanceAC = workflowDefinitionOID.getObjectAccessor(
				"com.valranix.alliance.component.accessor.ObjectManagerObjectListenerAccessorImpl");
			// Registers for objectRemoved, so deleting the definition also removes this page.
			workflowInstanceAC.addListener(this);
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
	}
	
	/** Adds a new Workflow instance session to this page.
	 * 
	 * @param workflowInstanceOID an <code>OID</code> for the 
	 * given Workflow instance.
	 * @return an <code>OID</code> for the
	 * session reference.
	 * @throws IllegalStateException if the Workflow definition
	 * is not already set.
	 * @throws IllegalArgumentException if the <code>OID</code> 
	 * does not reference a Workflow instance object.
	 * @throws IllegalStateException if the Workflow definition
	 * of the given Workflow instance does not match the 
	 * Workflow definition of this page.
	 * @throws RemoteException
	 */
	public OID addWorkflowInstanceSession(OID<WorkflowInstance> workflowInstanceOID)
		throws RemoteException
	{
		// Make sure we have a workflow definition
		if (workflowDefinitionOID == null)
		{
			throw new IllegalStateException("Workflow definition not set.");
		}
		
		// Make sure the OID references a Workflow Instance
		try 
		{
			if (!workflowInstanceOID.isObjectInstanceOf("com.valranix.alliance.component.workflow.WorkflowInstance"))
			{
				throw new IllegalArgumentException("Not a workflow instance");
			}
		}
		catch (ClassNotFoundException ex)
		{
			// If the class cannot be loaded, the instance check is skipped and only the cast below
			// remains.
			MessageHandler.error(ex);
		}
		
		// Resolve the object using local semantics
		WorkflowInstance workflowInstance = (WorkflowInstance)workflowInstanceOID.getResolvedObject();
		
		// Make sure the Workflow definition is the same
		OID workflowDefinitionOID = workflowInstance.getWorkflow().getOID();
		
		// Here workflowDefinitionOID is the local taken from the instance. The page's own value is
		// this.workflowDefinitionOID.
		if (!workflowDefinitionOID.equals(this.workflowDefinitionOID))
		{
			throw new IllegalStateException("Workflow instance not for current workflow definition");
		}
		
		// Add the session
		WorkflowInstanceSessionImpl workflowInstanceSession = new WorkflowInstanceSessionImpl();
		workflowInstanceSession.setWorkflowInstanceOID(workflowInstanceOID);
		
		// Determine the Section name
		String name = workflowInstance.getName();
		if (name == null)
		{
			name = "WorkflowInstance: " + workflowInstanceOID.toExternalForm();
		}
		
		// Create an Icon that represents the Workflow instance and its state
		Icon icon = null;
		// The icon reflects the state at add time. Later state changes arrive through
		// workflowInstanceStateChanged.
		String imageName = workflowInstance.isActive() ? 
			"com/valranix/alliance/component/organizer/images/workflow_instance_active16x16.gif" :
			"com/valranix/alliance/component/organizer/images/workflow_instance16x16.gif";  
			
		try 
		{
			icon = new ImageIcon(getClass().getClassLoader().getResource(imageName));
		}
		catch (Exception ex)
		{
			// Ignore any problem loading the icon
		}
		
		// Add the Section
		OID sectionRefOID = addTabSection(workflowInstanceSession, name, icon);

		// Return the section OID
		return sectionRefOID;
	}
	
	// Workflow definition or Workflow instance property change handler
	public void propertyChange(PropertyChangeEvent pce)
	{
		Object source = pce.getSource();
				
		if (source instanceof Workflow)
		{
			if ("name".equals(pce.getPropertyName()))
			{
				try 
				{
					// Update the TabbedNotebook title
					OID<Workflow> workflowOID = ((Workflow)source).getOID();
					
					// The tabTitles listener is detached around setWorkflowName so the title
					// change it makes is not delivered back to this page. It is added back
					// unconditionally afterwards.
					String newWorkflowName = (String)pce.getNewValue();
					

					// Temporarily disable this page's tab title listener
					removePropertyChangeListener("tabTitles", this);
					
					// Set the title
					setWorkflowName(workflowOID, newWorkflowName);
					
					// Re-enable this page's tab title listener
					addPropertyChangeListener("tabTitles", this);
				}
				catch (RemoteException ex)
				{
					MessageHandler.error(ex);
				}
			}
		}
		else if (source instanceof WorkflowInstance)
		{
			if ("name".equals(pce.getPropertyName()))
			{
				try 
				{
					// Update the TabbedNotebook title
					OID<WorkflowInstance> workflowInstanceOID = ((WorkflowInstance)source).getOID();
					
					// Same detach and re-add of the tabTitles listener as for Workflow names.
					String newWorkflowInstanceName = (String)pce.getNewValue();
					
					// Temporarily disable this page's tab title listener
					removePropertyChangeListener("tabTitles", this);
					
					setWorkflowInstanceName(workflowInstanceOID, newWorkflowInstanceName);
					
					// Re-enable this page's tab title listener
					addPropertyChangeListener("tabTitles", this);
				}
				catch (RemoteException ex)
				{
					MessageHandler.error(ex);
				}
			}
		}
		else if (source instanceof WorkflowInstanceSession)
		{
			// The session now points to another instance. Listeners move from the old instance to
			// the new one, and the tab title follows the new instance's name.
			if ("workflowInstanceOID".equals(pce.getPropertyName()))
			{
				try
				{
					// The Workflow instance for a session has changed
					
					// Get this session's object reference
					OID<WorkflowInstanceSession> workflowInstanceSessionOID = ((WorkflowInstanceSession)source).getOID(); 
					
					// Find the associated tab index
					for (int tabIndex = 0; tabIndex < size(); tabIndex++)
					{
						ObjectReference ref = get(tabIndex);
	
						OID<?> oid = ref.getResolvedObjectOID(); 
						
						// The loop continues after a match, so every tab showing this session is
						// updated.
						if (oid.equals(workflowInstanceSessionOID))
						{
							
							// Remove old OID and listeners
							OID<WorkflowInstance> oldSessionInstanceOID = (OID<WorkflowInstance>)pce.getOldValue();
							// The old instance may already be gone from this workspace without
							// notice, so ObjectNotFoundException is tolerated.
							try 
							{
								// The previous instance may have been removed from this workspace, and we
								// do not have proper notification.
								removeInstanceListeners(oldSessionInstanceOID);
							}
							catch (ObjectNotFoundException ex)
							{
								// Not found, which is ok, so continue
							}
							
							// Add new OID and listeners
							OID<WorkflowInstance> newSessionInstanceOID = (OID<WorkflowInstance>)pce.getNewValue();
							addInstanceListeners(newSessionInstanceOID);
							
	
							WorkflowInstance workflowInstance = newSessionInstanceOID.getObject();

							// Get the title of the tab						
							String tabTitle = workflowInstance.getName();
							
							// Set the title
							setTabTitleAt(tabIndex, tabTitle);
						}
					}
				}
				catch (RemoteException ex)
				{
					MessageHandler.error(ex);
				}
			}
		}
	}
	
	/**
	 * titles needs at least size() entries. A shorter array throws ArrayIndexOutOfBoundsException
	 * partway, after earlier tabs may already have been renamed.
	 */
	public void setTabTitles(String[] titles)
		throws IllegalArgumentException
	{
		// We must make a local copy because we may alter the array
		String titlesCopy[] = new String[titles.length];
		// Copied so failed entries can be replaced with the old name without touching the caller's
		// array.
		System.arraycopy(titles, 0, titlesCopy, 0, titles.length);
		
		// Copy all titles to their appropriate objects excluding those that fail
		for (int tabIndex = 0; tabIndex < size(); tabIndex++)
		{
			// Get the title of the tab
			String tabTitle = titlesCopy[tabIndex];
			// Stays null if the failure comes before the name is read, and that null then becomes
			// the tab title.
			String oldName = null;
			
			try 
			{
				ObjectReference ref = get(tabIndex);

				// Get the object of the tab
				OID oid = ref.getResolvedObjectOID();
	
				if (oid.isObjectInstanceOf(WorkflowInstanceSession.class.getName()))
				{
					WorkflowInstanceSession session = (WorkflowInstanceSession)oid.getObject();
					
					OID sessionInstanceOID = session.getWorkflowInstanceOID();
					WorkflowInstance workflowInstance = (WorkflowInstance)sessionInstanceOID.getObject();
												
					// Set the Workflow instance title 
					oldName = workflowInstance.getName();
					// A null title throws here and is caught, so the tab keeps its old name.
					if ( !tabTitle.equals(oldName) )
					{
						workflowInstance.setName( tabTitle );
					}
				}
				else if (oid.isObjectInstanceOf(Workflow.class.getName()))
				{
					Workflow workflow = (Workflow)oid.getObject();
					
					oldName = workflow.getName();
									
					// Set the Workflow title 
					if ( !tabTitle.equals(oldName) )
					{
						workflow.setName( tabTitle );
					}
				}
			}
			catch ( Exception ex )
			{
				// Any failure reverts this tab to its previous name. Tabs that are neither a
				// session nor a Workflow keep the given title.
				titlesCopy[ tabIndex ] = oldName;
			}
		}
		
		// Receives the given titles with failed entries reverted.
		super.setTabTitles( titlesCopy );
	}


	/**
	 * Two registrations: property changes drive the tab title and state changes drive the icon.
	 * removeInstanceListeners must undo both.
	 */
	protected void addInstanceListeners(OID<WorkflowInstance> workflowInstanceOID)
		throws RemoteException
	{
		Accessor accessor = workflowInstanceOID.getObjectPropertyAccessor();
		accessor.addListener(this);		
  
		try
		{
			accessor = workflowInstanceOID.getObjectAccessor(
				"com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl");
			accessor.addListener(this);
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
	}
	
	protected void removeInstanceListeners(OID<WorkflowInstance> workflowInstanceOID)
		throws RemoteException
	
	{
		Accessor accessor = workflowInstanceOID.getObjectPropertyAccessor();
		accessor.removeListener(this);
		
		try
		{
			accessor = workflowInstanceOID.getObjectAccessor(
				"com.valranix.alliance.component.accessor.WorkflowInstanceStateChangeListenerAccessorImpl");					
			accessor.removeListener(this);
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
	}
	
	/**
	 * Session tabs get a listener on the session itself, to follow instance swaps, plus the
	 * instance listeners. Definition tabs get only a property listener. childrenRemoved must stay
	 * symmetric with this.
	 */
	public void childrenAdded(BeanContextMembershipEvent bcme)
	{
		// Listen to all new children for the correct interface
		Iterator itr = bcme.iterator();
		while (itr.hasNext())
		{
			// Each child is handled on its own so one failure does not stop the rest. A child may
			// be left partly registered.
			try
			{
				ObjectReference ref = (ObjectReference)itr.next();

				// Add Workflow inspector listeners if possible
				OID oid = ref.getResolvedObjectOID();
				
				if (oid.isObjectInstanceOf(WorkflowInstanceSession.class.getName()))
				{
					// Listen to the session for changes to the workflow instance
					Accessor accessor = oid.getObjectPropertyAccessor();
					accessor.addListener(this);
	
					// Add property change and Workflow instance change listeners
					OID<WorkflowInstance> sessionInstanceOID = ((WorkflowInstanceSession)oid.getObject()).getWorkflowInstanceOID();
					
					addInstanceListeners(sessionInstanceOID);
				}
				else if (oid.isObjectInstanceOf(Workflow.class.getName()))
				{
					// Add property change listener
					Accessor accessor = oid.getObjectPropertyAccessor();
					accessor.addListener(this);
				}
			}
			catch (Exception ex)
			{
				// Ignore exceptions in loop
			}
		}		
	}
	
	/**
	 * Mirrors childrenAdded. A failure aborts only the current child.
	 */
	public void childrenRemoved(BeanContextMembershipEvent bcme)
	{
		// Stop listening to all removed children
		Iterator itr = bcme.iterator();
		while (itr.hasNext())
		{
			try
			{
				ObjectReference ref = (ObjectReference)itr.next();

				// Remove Workflow inspector listeners if present
				OID oid = ref.getResolvedObjectOID();
				
				if (oid.isObjectInstanceOf(WorkflowInstanceSession.class.getName()))
				{
					// Stop listening to the session for changes to the workflow instance
					Accessor accessor = oid.getObjectPropertyAccessor();
					accessor.removeListener(this);
					
					// Remove property change and Workflow instance change listeners
					OID<WorkflowInstance> sessionInstanceOID = ((WorkflowInstanceSession)oid.getObject()).getWorkflowInstanceOID();
					
					removeInstanceListeners(sessionInstanceOID);
				}
				else if (oid.isObjectInstanceOf(Workflow.class.getName()))
				{
					// Remove property change listener
					Accessor accessor = oid.getObjectPropertyAccessor();
					accessor.removeListener(this);
				}
			}
			catch (Exception ex)
			{
				// Ignore exceptions in loop
			}
		}		
	}
	
	public void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent wisce)
	{
		OID workflowInstanceOID = wisce.getSourceOID();
		String workflowInstanceState = wisce.getState();
		
		// Only the state string is used. Exactly "Active" selects the active icon.
		setWorkflowInstanceIcon(workflowInstanceOID, workflowInstanceState);
		
	}
	
	/**
	 * The name and icon setters share the page lock, so their tab scans do not interleave with
	 * each other.
	 */
	protected synchronized void setWorkflowName(OID<Workflow> workflowOID, String name)
	{
		// Update the TabbedNotebook title
		for (int tabIndex = 0; tabIndex < size(); tabIndex++)
		{
			try 
			{
				// Get the reference of the tab
				ObjectReference ref = get(tabIndex);
				
				OID resolvedObjectOID = ref.getResolvedObjectOID();
				
				if (resolvedObjectOID.equals(workflowOID))
				{
					setTabTitleAt(tabIndex, name);
				}
			}
			catch (Exception ex)
			{
				// Ignore exceptions in loop
			}
		}
	}
	
	/**
	 * Several sessions can show the same instance. Each matching tab is renamed.
	 */
	protected synchronized void setWorkflowInstanceName(OID<WorkflowInstance> workflowInstanceOID, String name)
	{
		// Update the TabbedNotebook title
		for (int tabIndex = 0; tabIndex < size(); tabIndex++)
		{
			try 
			{
				// Get the reference of the tab
				ObjectReference ref = get(tabIndex);
				
				OID oid = ref.getResolvedObjectOID();
				
				if (oid.isObjectInstanceOf(WorkflowInstanceSession.class.getName()))
				{
					// Get the instance OID
					OID<WorkflowInstance> sessionInstanceOID = ((WorkflowInstanceSession)oid.getObject()).getWorkflowInstanceOID();
					
					if (sessionInstanceOID.equals(workflowInstanceOID))
					{
						setTabTitleAt(tabIndex, name);
					}
				}
			}
			catch (Exception ex)
			{
				// Ignore exceptions in loop
			}
		}
	}
	
	protected synchronized void setWorkflowInstanceIcon(OID workflowInstanceOID, String state)
	{
		String imageName;
		// Case-sensitive. Any other state, including null, shows the inactive icon.
		if ("Active".equals(state))
		{
			imageName = "com/valranix/alliance/component/organizer/images/" +
			 	"workflow_instance_active16x16.gif";
		}
		else
		{
			imageName = "com/valranix/alliance/component/organizer/images/" +
			 	"workflow_instance16x16.gif";
		}
			
		URL imageURL = getClass().getClassLoader().getResource(imageName);

		// Without the image resource, existing icons are left unchanged.
		if (imageURL == null) return;
		
		// Find the session tabs showing the given Workflow instance
		for (int tabIndex = 0; tabIndex < size(); tabIndex++)
		{
			try 
			{
				// Get the reference of the tab
				ObjectReference ref = get(tabIndex);
				
				OID oid = ref.getResolvedObjectOID();
				
				if (oid.isObjectInstanceOf(WorkflowInstanceSession.class.getName()))
				{
					// Get the instance OID
					OID sessionInstanceOID = ((WorkflowInstanceSession)oid.getObject()).getWorkflowInstanceOID();
					
					if (sessionInstanceOID.equals(workflowInstanceOID))
					{
						setTabIconAt(tabIndex, new ImageIcon(imageURL));
					}
				}
			}
			catch (Exception ex)
			{
				// Ignore exceptions in loop
			}
		}
	}
}
