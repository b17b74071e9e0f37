package com.valranix.alliance.service.workspace.event;

/**
 * WorkspaceServerUnavailableException For when there is an internal failure.
 * 
 */
public class WorkspaceServerUnavailableException extends WorkspaceServiceException {

	static final long serialVersionUID = 6484683541941111321L;

	/**
	 * Constructs a WorkspaceServerUnavailableException with no specified detail
	 * message.
	 */
	public WorkspaceServerUnavailableException() {
		super();
	}

	/**
	 * Constructs a WorkspaceServerUnavailableException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public WorkspaceServerUnavailableException(String s) {
		super(s);
	}
	
	public WorkspaceServerUnavailableException(String s, Throwable ex) {
		super(s, ex);
	}
}
