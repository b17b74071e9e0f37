/*
 * Carries a Workspace as the event source across serialization by its ID. EventObject's source is
 * transient, so writeObject appends the workspace's ServiceID, and readObject looks the workspace
 * up again through WorkspaceServerManager.
 */
package com.valranix.alliance.service.workspace.event;

import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;

import net.jini.core.lookup.ServiceID;

public class WorkspaceEvent extends EventObject {
	
	public WorkspaceEvent(Workspace source) {
		super(source);
	}

	private void readObject(ObjectInputStream in)
	  throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A failed cast or lookup becomes an IOException that keeps the original cause, so
		// deserialization aborts.
		try {
			ServiceID workspaceID = (ServiceID) in.readObject();
			source = WorkspaceServerManager.getWorkspaceByID(workspaceID);

		} catch (Exception e) {
			IOException ioe = new IOException("Unable to restore workspace event source: " + e);
			ioe.initCause(e);
			throw ioe;
		}
	}

	private void writeObject(ObjectOutputStream out)
	  throws IOException {
	  	out.defaultWriteObject();
	  ServiceID workspaceID = ((Workspace) source).getWorkspaceID();
	  out.writeObject(workspaceID);
	}
}
