/*
 * Empty callbacks let subclasses override only the events they need.
 */
package com.valranix.alliance.service.workspace.event;

public class WorkspaceAdapter implements WorkspaceListener {
	public void workspaceAdded(WorkspaceEvent e){};
	public void workspaceRemoved(WorkspaceEvent e){};
}
