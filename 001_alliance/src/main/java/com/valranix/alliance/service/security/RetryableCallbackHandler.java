package com.valranix.alliance.service.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * login loops and re-prompts on failure only while the handler implements this interface.
 */
public interface RetryableCallbackHandler extends CallbackHandler {

  /**
   * Retrieve and handle the callbacks using interaction with
   * the user.
   */
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException;

  /**
   * Returns true when the prompting has been cancelled by the user.
   */
  public boolean isCancelled();

  /**
   * Resets the last user response; called in preparation
   * for re-prompting the user.
   */
  public void reset();
}
