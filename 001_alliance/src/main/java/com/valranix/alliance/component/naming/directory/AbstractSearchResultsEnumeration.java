package com.valranix.alliance.component.naming.directory;

import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Base of the search result enumerations: a subclass supplies <tt>next</tt>,
 * <tt>hasMoreElements</tt> and <tt>close</tt>, and the other enumeration methods follow from
 * them.
 */
public abstract class AbstractSearchResultsEnumeration implements NamingEnumeration {

  public boolean hasMore() throws NamingException {
    return hasMoreElements();
  } //hasMore

  /**
   * @exception NoSuchElementException If there are no more elements, or reading the next one
   *            fails.
   */
  public Object nextElement() {
    try {
      return next();
    } catch (NamingException ex) {
      NoSuchElementException nse = new NoSuchElementException(ex.toString());
      nse.initCause(ex);
      throw nse;
    }
  } //nextElement

  public abstract Object next() throws NamingException;

  public abstract boolean hasMoreElements();

} //AbstractSearchResultsEnumeration
