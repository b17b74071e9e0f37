/*
 * Checked exception type, constructed with or without a message text.
 */
package com.valranix.alliance.service.object;

public class MalformedOIDException extends Exception {

  public MalformedOIDException () {
    super();
  }

  public MalformedOIDException (String msg) {
    super(msg);
  }

}
