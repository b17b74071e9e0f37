package com.valranix.alliance.service.workspace.event;

/**
 * WorkspaceServiceException for workspace service failures.
 * 
 */
public class WorkspaceServiceException extends WorkspaceException {
	static final long serialVersionUID = 6484683541941111321L;

	/**
	 * Constructs a WorkspaceServiceException with no specified detail message.
	 */
	public WorkspaceServiceException() {
		super();
	}

	/**
	 * Constructs a WorkspaceServiceException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public WorkspaceServiceException(String s) {
		super(s);
	}
	
	public WorkspaceServiceException(String s, Throwable ex) {
		super(s, ex);
	}
}
