package com.valranix.alliance.service.workspace.event;

/**
 * WorkspaceVetoException For to signal user vetoed operation.
 * 
 */
public class WorkspaceVetoException extends WorkspaceServiceException {

	static final long serialVersionUID = -881658717198251343L;

	/**
	 * Constructs a WorkspaceVetoException with no specified detail
	 * message.
	 */
	public WorkspaceVetoException() {
		super();
	}

	/**
	 * Constructs a WorkspaceVetoException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public WorkspaceVetoException(String s) {
		super(s);
	}
	
	public WorkspaceVetoException(String s, Throwable ex) {
		super(s, ex);
	}
}
