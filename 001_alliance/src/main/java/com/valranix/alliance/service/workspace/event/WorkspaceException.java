package com.valranix.alliance.service.workspace.event;

import java.rmi.RemoteException;

/**
 * Workspace A subclass of RemoteException for workspace failures.
 * 
 */
public class WorkspaceException extends RemoteException {
	static final long serialVersionUID = 6484683541941111321L;

	/**
	 * Constructs a WorkspaceException with no specified detail message.
	 */
	public WorkspaceException() {
		super();
	}

	/**
	 * Constructs a WorkspaceException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public WorkspaceException(String s) {
		super(s);
	}
	
	public WorkspaceException(String s, Throwable ex) {
		super(s, ex);
	}
}
