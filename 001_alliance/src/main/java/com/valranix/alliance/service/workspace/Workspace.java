/*
 * Remote interface for one workspace that adds write access and service access to the descriptive
 * WorkspaceEntry. Through it a client sets the creator, finds the root reference OID, and obtains
 * each per-user service manager, either by class name or through a typed getter. It also saves a
 * view as a template and sets the modified flag. Every call can throw RemoteException.
 */
package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.beans.BeanManager;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.naming.NameManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.storage.StorageManager;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Map;

public interface Workspace extends WorkspaceEntry {

	/**
	 * The value set here is read back through getCreator, which this interface inherits from
	 * WorkspaceEntry.
	 */
	void setCreator(Principal user) throws RemoteException;

	/**
	 * The wildcard lets an implementation return an OID of any ObjectReference subtype.
	 */
	OID<? extends ObjectReference> getRootReferenceOID() throws RemoteException;

	/**
	 * Selects a manager by its class name given as a string, not by a type token.
	 */
	WorkspaceManager getManager(String managerClassName) throws RemoteException;

	// user flavored service managers

	LinkManager getLinkManager() throws RemoteException;

	NameManager getNameManager() throws RemoteException;

	/**
	 * The fully qualified name is needed because a bare SecurityManager would resolve to
	 * java.lang.SecurityManager, which every Java file imports implicitly.
	 */
	com.valranix.alliance.service.security.SecurityManager getSecurityManager() throws RemoteException; // For the user

	StorageManager getStorageManager() throws RemoteException;

	TypeManager getTypeManager() throws RemoteException;

	ObjectManager getObjectManager() throws RemoteException;

	ViewManager getViewManager() throws RemoteException;

	BeanManager getBeanManager() throws RemoteException;

	WorkflowManager getWorkflowManager() throws RemoteException;

	LanguageManager getLanguageManager() throws RemoteException;

	ActivityManager getActivityManager() throws RemoteException;

	/**
	 * Takes the OID of the view to save, a code base, a resource name and a property map whose
	 * values may be of any type.
	 */
	boolean saveAsTemplate(String codeBase, String resourceName,
						   OID<? extends ObjectView> objectviewOID,
						   Map<String, ?> resourceProperties) throws RemoteException;


	/**
	 * Sets the State of the convenience flag returned by {@link #isModified}
	 *
	 * @param state set the state of this flag to true or false as required by the caller
	 * @throws java.rmi.RemoteException if RMI errors occurred
	 * @see #isModified
	 */
	void setModified(boolean state) throws java.rmi.RemoteException;


}
