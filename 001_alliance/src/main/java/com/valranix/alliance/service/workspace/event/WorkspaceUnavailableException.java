package com.valranix.alliance.service.workspace.event;

/**
 * WorkspaceUnavailableException For when there is an internal failure.
 * 
 */
public class WorkspaceUnavailableException extends WorkspaceServiceException {

	static final long serialVersionUID = 6484683541941111321L;

	/**
	 * Constructs a WorkspaceUnavailableException with no specified detail
	 * message.
	 */
	public WorkspaceUnavailableException() {
		super();
	}

	/**
	 * Constructs a WorkspaceUnavailableException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public WorkspaceUnavailableException(String s) {
		super(s);
	}
	
	public WorkspaceUnavailableException(String s, Throwable ex) {
		super(s, ex);
	}
}
