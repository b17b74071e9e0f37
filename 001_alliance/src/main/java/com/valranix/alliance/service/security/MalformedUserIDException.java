package com.valranix.alliance.service.security;

/**
 * Exception indicating that a user name is malformed.
 */
public class MalformedUserIDException extends Exception {
  public MalformedUserIDException() {
    super();
  }

  /**
   * Caught around UserID construction during login and rethrown as a LoginException with the same
   * message.
   */
  public MalformedUserIDException(String reason) {
    super(reason);
  }
}
