/*
 * Declares the storage service as a workspace manager that also hands out its database and
 * document managers, each lookup able to fail remotely.
 */
package com.valranix.alliance.service.storage;

import com.valranix.alliance.service.storage.database.DatabaseManager;
import com.valranix.alliance.service.storage.document.DocumentManager;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;

/**
 * The interface for the storage service.
 */

public interface StorageManager extends WorkspaceManager
{
	public DatabaseManager getDatabaseManager() throws RemoteException; 
	public DocumentManager getDocumentManager() throws RemoteException; 
}
