package com.valranix.alliance.service.workspace.event;

import java.util.EventListener;

/**
 * WorkspaceListener listener to scope add and remove call backs
 * 
 */
public interface WorkspaceListener extends EventListener {
  /** 
   * Fired when a new workspace is added
   * workspaceAdded
   */
  public void workspaceAdded(WorkspaceEvent wev) throws WorkspaceVetoException;
  
  /**
   * Fired when a new workspace is removed.
   * workspaceRemoved
   */
  public void workspaceRemoved(WorkspaceEvent wev);
}
