package com.valranix.alliance.component.naming.memory.directory;

import com.valranix.alliance.component.naming.directory.AbstractSearchResultsEnumeration;

import java.io.Serializable;
import java.util.NoSuchElementException;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * An enumerated list of the search results in a single context.
 * <p>
 * The elements of this enumeration are of type
 * <tt>SearchResult</tt>.
 * 
 * @see SearchResult
 */
public final class MemorySearchResultsEnumeration
  extends AbstractSearchResultsEnumeration implements Serializable {
  
  //--------------------------------------------------------------------------
  // Static fields
  //--------------------------------------------------------------------------

  /** The serializer ID code. */
  static final long serialVersionUID = -2026179387380965027L;

  //--------------------------------------------------------------------------
  // Protected instance fields
  //--------------------------------------------------------------------------
  
  /** The search results. */
  protected SearchResult[] results;
  
  /** The current result index. */
  protected int index = 0;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------
  
  /**
   * Create a <tt>MemorySearchResultsEnumeration</tt>.
   *
   * @param results
   *          The search results to enumerate.
   */
  public MemorySearchResultsEnumeration(SearchResult[] results) {
    // A null array is treated as no results. A non-null array is used as given, not copied.
    this.results = results == null ? new SearchResult[0] : results;
  } //MemorySearchResultsEnumeration

  //--------------------------------------------------------------------------
  // Public instance methods
  //--------------------------------------------------------------------------
  
  /**
   * Retrieves the next element in the enumeration.
   *
   * @return The next element in this enumeration.
   * @exception NoSuchElementException If there are no more elements in
   *            this enumeration.
   */
  public Object next() throws NamingException {
    // Calling this past the end, or after close, throws instead of returning null.
    if (!hasMoreElements()) throw new NoSuchElementException();
    // The index moves forward only after the current element has been read.
    return results[index++];
  } //next

  /**
   * Determines whether there are any more elements in this
   * enumeration.
   *
   * @return <tt>true</tt> if there are any more elements;
   *         <tt>false</tt> otherwise.
   */
  public boolean hasMoreElements() {
    // After close the results are null, so this returns false from then on.
    if (results == null || index >= results.length) return false;
    else return true;
  } //hasMoreElements

  /**
   * Closes this enumeration and releases its results.
   */
  public void close() throws NamingException {
    // The array is released and the index set to -1, so later calls to hasMoreElements and next
    // see no elements.
    results = null;
    index = -1;
  } //close

} //MemorySearchResultsEnumeration
