package com.valranix.alliance.service.object.event;

import com.valranix.alliance.service.workspace.event.WorkspaceException;

/**
 * Exception raised by an object manager.
 *
 */
public class ObjectManagerException extends WorkspaceException {
  static final long serialVersionUID = 6484683541941111321L;

  /**
   * Creates a new instance of ObjectManagerException.
   */
  public ObjectManagerException() {
    super();
  }

  public ObjectManagerException(String s) {
    super(s);
  }

  /**
   * Keeps the cause attached so the underlying failure is reported with this exception.
   */
  public ObjectManagerException(String s, Throwable ex) {
    super(s, ex);
  }
}
