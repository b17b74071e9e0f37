/*
 * Declares what a workspace read carries alongside the stream: the target workspace, a replacement
 * service ID and name, a mapping flag, a class loader, and listeners told when reading completes.
 */
package com.valranix.alliance.service.storage;

import com.valranix.alliance.service.storage.event.AllianceInputListener;
import com.valranix.alliance.service.workspace.Workspace;

import net.jini.core.lookup.ServiceID;

/**
 * This interface defines the additional information needed for unmarshalling a workspace.
 * 
 * 
 */
public interface AllianceInputInfo 
{
	public void addAllianceInputListener(AllianceInputListener iaListener);

	/**
	 * AllianceInputUtil rejects negative priorities, notifies lower numbers first, and drops every
	 * listener after firing, so a repeated fire notifies no one.
	 */
	abstract void addAllianceInputListener(int iPriority, AllianceInputListener iaListener);

	public abstract void fireAllianceInputCompleted();

	public abstract void setNewWorkspaceID(ServiceID siNewID);

	public abstract ServiceID getNewWorkspaceID();

	public abstract Workspace getWorkspace();

	public abstract void setWorkspace(Workspace ws);
	
	public abstract void setMappingWorkspace(boolean bIsMapping);
	
	public abstract boolean isMappingWorkspace();

	public abstract String getNewWorkspaceName();

	public abstract void setNewWorkspaceName(String sName);

	public abstract ClassLoader getLoader();
}
