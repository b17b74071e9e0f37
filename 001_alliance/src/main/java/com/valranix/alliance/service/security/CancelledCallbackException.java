/*
 * Signals a cancelled login prompt; login then fails or proceeds anonymously.
 */
package com.valranix.alliance.service.security;

import java.io.IOException;

public class CancelledCallbackException extends IOException {
  public CancelledCallbackException() {
    super();
  }

  public CancelledCallbackException(String s) {
    super(s);
  }
}
