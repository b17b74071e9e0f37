package com.valranix.alliance.service.security;

import javax.security.auth.login.LoginException;

/**
 * Exception indicating that a user is already logged in.
 */
public class AlreadyLoggedInException extends LoginException {
  /**
   * Login rethrows this directly, even with a retryable handler, so no re-prompt follows.
   */
  public AlreadyLoggedInException() {
    super();
  }

  public AlreadyLoggedInException(String s) {
    super(s);
  }
}
