/*
 * Abstract base for events whose source is a WorkspaceManager. Because EventObject's source is
 * transient, writeObject sends the manager's workspace ServiceID after the default fields.
 * readObject resolves the workspace by that ID and asks the subclass's getWorkspaceManager for the
 * matching manager, so both methods must agree on that one extra object.
 */
package com.valranix.alliance.service.workspace.event;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceManager;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;

import net.jini.core.lookup.ServiceID;

public abstract class WorkspaceManagerEvent extends EventObject {

  /**
   * constructor
   * @param source the manager invoked
   */
  public WorkspaceManagerEvent(WorkspaceManager source) {
    super(source);
  }
  /**
   * get WorkspaceManager associated with the event
   */
  protected abstract WorkspaceManager getWorkspaceManager(Workspace workspace);

  private void readObject(ObjectInputStream in) 
  		throws IOException, ClassNotFoundException {
  	in.defaultReadObject();
  	try {
  		ServiceID workspaceID = (ServiceID) in.readObject();
		Workspace workspace = WorkspaceServerManager.getWorkspaceByID(workspaceID);
		// This runs before any subclass fields are deserialized, so getWorkspaceManager cannot
		// rely on them.
		source = getWorkspaceManager(workspace);
		
  	} catch (Exception ex) {
		// Failures are only logged here, unlike in WorkspaceEvent, so the event deserializes with
		// a null source.
		MessageHandler.debug(ex, "getting WorkspaceManager from workspaceID");
  	}
  }

  private void writeObject(ObjectOutputStream out)
  		throws IOException {
  	out.defaultWriteObject();
  	ServiceID workspaceID = ((WorkspaceManager) source).getWorkspaceID();
  	out.writeObject(workspaceID);
  }
}
