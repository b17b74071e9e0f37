package com.valranix.alliance.service.workspace;

import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Date;

import net.jini.core.lookup.ServiceID;

/**
 * WorkspaceEntry is a JAVA bean used to describe a workspace.
 *
 * @see Workspace
 */

public interface WorkspaceEntry extends java.rmi.Remote {

	/**
	 * Declared with RemoteException because this interface extends java.rmi.Remote and calls may
	 * go through a stub.
	 */
	String getCodeBase() throws RemoteException;


	/**
	 * Returns the principal that created THIS workspace
	 *
	 * @return the workspace creator
	 * @throws java.rmi.RemoteException if RMI errors occurred
	 */
	Principal getCreator() throws java.rmi.RemoteException;


	String getCreatedByHost() throws RemoteException;

	/**
	 * Across RMI the Date arrives as a serialized copy, so changing it does not affect the
	 * workspace.
	 */
	Date getCreationDate() throws RemoteException;

	/**
	 * Workspace extends this interface, so every entry can lead to the full workspace.
	 */
	Workspace getWorkspace() throws RemoteException;


	/**
	 * @return the workspaceID of THIS object or service.
	 * @throws RemoteException RMI errors
	 */
	ServiceID getWorkspaceID() throws RemoteException;

	WorkspaceServer getWorkspaceServer() throws RemoteException;

	// Human readable
	String getWorkspaceName() throws RemoteException;


	void setWorkspaceName(String s) throws java.rmi.RemoteException;


	String getWorkspaceDescription() throws RemoteException;

	URL getWorkspaceDescriptionURL() throws RemoteException;

	boolean isEncrypted() throws RemoteException;

	/**
	 * Check the modification state of this UI associated with the workspace.  This
	 * state may may not apply to all implementation, but may be used as a convenience
	 * by the UI for workspace closing, saving,.. etc.
	 *
	 * @return the UI's modified state
	 * @throws java.rmi.RemoteException if RMI errors occurred
	 * @see Workspace#setModified
	 */
	boolean isModified() throws java.rmi.RemoteException;

	void setWorkspaceDescription(String s) throws java.rmi.RemoteException;

}
