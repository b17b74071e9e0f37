package com.valranix.alliance.component.naming.directory;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Helpers for directory contexts.
 */
public final class DirContexts {

  /** The attribute that marks a binding (or, for the empty name, a context) as transient. */
  public static final String TRANSIENT = "_TRANSIENT";

  private DirContexts() {
  } //DirContexts

  /**
   * Tells whether the named binding of the context, or the context itself for the empty name,
   * carries the <tt>_TRANSIENT</tt> attribute and so is not to be persisted.
   *
   * @return <tt>true</tt> if it is transient; <tt>false</tt> if not, or if its attributes
   *         cannot be read.
   */
  public static boolean isTransient(DirContext ctx, String name) {
    try {
      Attributes attrs = ctx.getAttributes(name);
      return attrs != null && attrs.get(TRANSIENT) != null;
    } catch (NamingException ex) {
      return false;
    }
  } //isTransient

} //DirContexts
