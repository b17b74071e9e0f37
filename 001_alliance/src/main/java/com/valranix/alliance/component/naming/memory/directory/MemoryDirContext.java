package com.valranix.alliance.component.naming.memory.directory;

import org.apache.avalon.excalibur.naming.Namespace;
import com.valranix.alliance.component.naming.directory.AbstractLocalDirContext;
import com.valranix.alliance.component.naming.directory.DirContexts;
import com.valranix.alliance.component.naming.memory.MemoryNamingEnumeration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A JNDI directory context that resides in memory.
 * <p>
 * A <tt>MemoryDirContext</tt> keeps its name bindings and their
 * attributes in memory and supports directory operations.
 *
 * @see MemoryNamingEnumeration
 */
public class MemoryDirContext extends AbstractLocalDirContext {

  //--------------------------------------------------------------------------
  // Static fields
  //--------------------------------------------------------------------------

  /** The serializer ID code. */
  static final long serialVersionUID = 8664159811961670292L;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------

  /**
   * Constructs a new <tt>MemoryDirContext</tt>.
   * <p>
   * If <tt>bindings</tt> is <tt>null</tt> then an empty
   * <tt>Hashtable</tt> of size 11 will be used as the bindings table
   * for this context.  If <tt>attribs</tt> is <tt>null</tt> then an
   * empty <tt>Hashtable</tt> of size 11 will be used as the attributes
   * table for this context.
   * <p>
   * This constructor provides an opportunity for sub-classes to
   * specialize or override a number of instantiation details.
   *
   * @param bindings
   *          The bindings (name-value pairs) for which this context has
   *          name bindings.
   * @param attribs
   *          The attributes (name-attribute pairs) for which this
   *          context has name attributes.
   * @param namespace
   *          The namespace in which this context was instantiated.
   * @param nameParser
   *          The name parser for parsing names used with this context.
   * @param environment
   *          The environment that is used to create this context.
   * @param parent
   *          The parent context of this context.
   */
  protected MemoryDirContext(Namespace namespace,
                             NameParser nameParser,
                             Hashtable environment,
                             Context parent,
                             Hashtable bindings,
                             Hashtable attribs) {
    super(namespace, nameParser, environment, parent);
    // Tables passed in are used as they are, not copied, so a caller that keeps a reference shares
    // them with this context.
    m_bindings   = bindings == null ? new Hashtable(11) : bindings;
    m_attribs    = attribs  == null ? new Hashtable(11) : attribs;

    // The transient set is rebuilt from the attributes themselves, so a context built on existing
    // tables picks up their "_TRANSIENT" marks. Every value in the attributes table must be an
    // Attributes, or the cast fails.
    m_transients = new HashSet(11);
    for (Iterator itr = m_attribs.entrySet().iterator(); itr.hasNext(); ) {
      Map.Entry   entry = (Map.Entry) itr.next();
      Attributes attrs = (Attributes) entry.getValue();
      if (attrs.get("_TRANSIENT") != null) m_transients.add(entry.getKey());
    } //for
  } //MemoryDirContext

  /**
   * Constructs a new <tt>MemoryDirContext</tt>.
   * <p>
   * This constructor provides an opportunity for sub-classes to
   * control a number of instantiation details.
   *
   * @param namespace
   *          The namespace in which this context was instantiated.
   * @param nameParser
   *          The name parser for parsing names used with this context.
   * @param environment
   *          The environment that is used to create this context.
   */
  public MemoryDirContext(Namespace namespace,
                          NameParser nameParser,
                          Hashtable environment,
                          Context parent) {
    // A context built this way starts with no bindings and no attributes.
    this(namespace, nameParser, environment, parent, null, null);
  } //MemoryDirContext

  //--------------------------------------------------------------------------
  // Protected instance fields
  //--------------------------------------------------------------------------

  /** The name bindings for this context. */
  protected transient Hashtable m_bindings;

  /** The name attributes for this context. */
  protected transient Hashtable m_attribs;

  /** The transient attribute names */
  protected transient Set       m_transients;

  //--------------------------------------------------------------------------
  // Protected methods
  //--------------------------------------------------------------------------

  /**
   * Create a new <tt>MemoryDirContext</tt>.
   *
   * @return A new <tt>MemoryDirContext</tt>.
   * @exception NamingException If the operation fails.
   */
  protected DirContext newContext() throws NamingException {
    // The child shares this context's namespace, parser and environment, starts with empty tables
    // and has this context as its parent.
    return new MemoryDirContext(m_namespace,
                                m_nameParser,
                                m_environment,
                                this);
  } //newContext

  /**
   * Clone a <tt>MemoryDirContext</tt>.
   *
   * @return A clone of this <tt>MemoryDirContext</tt>.
   * @exception NamingException If the operation fails.
   */
  protected DirContext cloneContext() throws NamingException {
    // The clone has the same parent and shares both tables. A bind, unbind or attribute change
    // made through either context is seen by both. Only the transient set is separate.
    return new MemoryDirContext(m_namespace,
                                m_nameParser,
                                m_environment,
                                m_parent,
                                m_bindings,
                                m_attribs);
  } //cloneContext

  /**
   * Binds <tt>name</tt> to the specified <tt>object</tt>.
   * <p>
   * The object is bound to the name within this context.  No
   * resolution of the supplied name is done.  The supplied name must
   * be non-empty.  Sub-classes should never pass <tt>null</tt> or an
   * empty name to this method.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object to be bound.
   * @param object
   *          The non-<tt>null</tt> object to be bound to
   *          <tt>name</tt>
   * @param attribs
   *          The attributes (name-attribute pairs) to be associated
   *          with the object (otherwise <tt>null</tt>).
   * @exception InvalidNameException If the supplied name is invalid.
   * @exception NamingException If any other naming exception occurs.
   */
  protected void doLocalBind(Name           name,
                             Object         object,
                             Attributes     attribs) throws NamingException {
    // Only the first component is used, and an empty name maps to the empty-string key that holds
    // this context's own attributes.
    String atom = getName(name);
    // The null check runs before anything is stored, so a rejected bind leaves all three tables
    // unchanged.
    if (object == null) throw new NamingException("null object");
    // Rebinding an existing name replaces the object. With null attributes, any attributes and
    // transient mark already stored for that name stay in place.
    m_bindings.put(atom, object);
    if (attribs != null) {
      m_attribs.put(atom, attribs);
      // Once an entry carries a "_TRANSIENT" attribute, writeObject leaves it out of the
      // serialized tables.
      if (attribs.get("_TRANSIENT") != null) m_transients.add(atom);
    } //if
  } //doLocalBind

  /**
   * Returns a naming enumeration for the names bound in this context.
   * <p>
   * The objects bound to these names are not returned by the
   * enumeration.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @return The naming enumeration for this context.
   * @exception NamingException If this context does not support the
   *            names in this context.
   */
  protected NamingEnumeration doLocalList() throws NamingException {
    // The two listing methods differ only in the last flag. Here it is false, for the names-only
    // listing.
    return new MemoryNamingEnumeration(this, m_namespace, m_bindings, false);
  } //doLocalList

  /**
   * Returns a binding enumeration for the names bound in this
   * context.
   * <p>
   * The objects bound to these names are returned by the
   * enumeration.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @return The binding enumeration for this context.
   * @exception NamingException If this context does not support the
   *            names in this context.
   */
  protected NamingEnumeration doLocalListBindings() throws NamingException {
    // Here the flag is true, for the listing that also returns the bound objects.
    return new MemoryNamingEnumeration(this, m_namespace, m_bindings, true);
  } //doLocalListBindings

  /**
   * Looks up <tt>name</tt> in this context and returns the object
   * bound to it.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object to be looked up.
   * @return The object bound to this name.
   * @exception NameNotFoundException If this name is not bound to
   *            an object.
   * @exception NamingException If any other naming exception occurs.
   */
  protected Object doLocalLookup(Name name) throws NamingException {
    String atom = getName(name);
    Object object   = m_bindings.get(atom);
    // A Hashtable cannot hold null values, so null here always means the name is not bound.
    if (object == null) throw new NameNotFoundException(atom);
    return object;
  } //doLocalLookup

  /**
   * Unbinds <tt>name</tt> from the specified <tt>object</tt>.
   * <p>
   * The object is unbound from the name within this context.  No
   * resolution of the supplied name is done.  The supplied name must
   * be non-empty.  Sub-classes should never pass <tt>null</tt> or an
   * empty name to this method.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object to be unbound.
   * @exception NamingException If any other naming exception occurs.
   */
  protected void doLocalUnbind(Name name) throws NamingException {
    // Unlike the other operations, this call does not go through getName, so the name must have at
    // least one component. Unbinding an absent name changes nothing.
    String atom = name.get(0);
    m_bindings.remove(atom);
    // Removing the name from all three tables keeps the attributes and transient marks in step
    // with the bindings.
    m_attribs.remove(atom);
    m_transients.remove(atom);
  } //doLocalUnbind

  /**
   * Renames a binding.
   * <p>
   * The object bound to <tt>oldName</tt> is bound, together with its
   * attributes, to <tt>newName</tt> and then unbound from
   * <tt>oldName</tt>.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param oldName
   *          The old non-<tt>null</tt> name of the object to be renamed.
   * @param newName
   *          The new non-<tt>null</tt> name to rename the object to.
   * @exception NamingException If any naming exception occurs
   *            whilst renaming the object.
   */
  protected void doLocalRename(Name oldName, Name newName)
                               throws NamingException {
    // This goes through the public lookup, getAttributes, bind and unbind. Because the bind comes
    // before the unbind, a failed bind leaves the old binding in place.
    Object     obj   = lookup(oldName);
    Attributes attrs = getAttributes(oldName);
    bind(newName, obj, attrs);
    unbind(oldName);
  } //doLocalRename

  /**
   * Retrieves selected attributes associated with a named object in
   * the specified directory context.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object whose
   *          attributes are to be retrieved.
   * @param attrIds
   *          The names of the attributes to retrieve. <tt>null</tt>
   *          indicates that all attributes should be returned.
   * @exception NamingException If any naming exception occurs.
   * @return The non-<tt>null</tt> attribute set associated with the
   *         named object. If <tt>attrIds</tt> is <tt>null</tt>, the
   *         resulting attribute set contains all of the object
   *         attributes. Otherwise, the resulting attribute set
   *         contains only attributes in <tt>attrIds</tt>; attributes
   *         in <tt>attrIds</tt> for which the object has no attributes
   *         are ignored.
   */
  protected Attributes doLocalGetAttributes(Name name, String[] attrIds)
                                            throws NamingException {
    String atom = getName(name);
    // The context's own empty name is accepted without a binding, since its attributes are kept
    // under the empty-string key.
    if (!isSelf(name) && !m_bindings.containsKey(atom))
      throw new NamingException("Not bound: " + atom);

    Attributes attrs = (Attributes) m_attribs.get(atom);

    // An object with no attributes gets a fresh empty set, never null.
    if (attrs == null) return new BasicAttributes();
    // The stored set itself is returned, so changes made by the caller change the stored
    // attributes.
    if (attrIds == null) return attrs;
    // The copy keeps the stored set's case handling. Requested ids the object lacks are skipped.
    Attributes newAttrs = new BasicAttributes(attrs.isCaseIgnored());
    for (int i = 0; i < attrIds.length; i++) {
      Attribute attr = attrs.get(attrIds[i]);
      if (attr != null) newAttrs.put(attr);
    } //for
    return newAttrs;
  } //doLocalGetAttributes

  /**
   * Modifies the attributes associated with a named object in the
   * specified directory context.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object to be updated.
   * @param mod_op
   *          The modification operator to be applied to the
   *          attributes. It is one of:
   *          <ul>
   *          <li>DirContext.ADD_ATTRIBUTE
   *          <li>DirContext.REPLACE_ATTRIBUTE
   *          <li>DirContext.REMOVE_ATTRIBUTE
   *          </ul>
   * @param attrs
   *          The attributes to be modified. It cannot be
   *          <tt>null</tt>.
   * @exception NamingException If any naming exception occurs.
   */
  protected void doLocalModifyAttributes(Name name,
                                         int  mod_op,
                                         Attributes attrs)
                                         throws NamingException {
    String atom = getName(name);
    boolean isSelf = isSelf(name);
    if (!isSelf && !m_bindings.containsKey(atom))
      throw new NamingException("Not bound: " + atom);

    // The checks for an existing entry and for whether it already has attributes are made once,
    // before any change.
    Attributes boundAttrs = (Attributes) m_attribs.get(atom);

    switch (mod_op) {

      case DirContext.ADD_ATTRIBUTE:
        // If the object has no attributes yet, the caller's set is stored directly.
        if (boundAttrs == null) {
          m_attribs.put(atom, attrs);
          if (!isSelf && attrs.get("_TRANSIENT") != null) m_transients.add(atom);
        } else {
          // All ids are checked before any is added, so one clash leaves the stored set unchanged.
          NamingEnumeration myenum = attrs.getIDs();
          String id;
          while (myenum.hasMoreElements()) {
            id = (String) myenum.nextElement();
            if (boundAttrs.get(id) != null)
              throw new AttributeModificationException(
                "Object already has attribute: " + atom + " : " + id);
          } //while
          myenum = attrs.getAll();
          while (myenum.hasMoreElements()) {
            Attribute attr = (Attribute) myenum.nextElement();
            boundAttrs.put(attr);
          } //while
          // The context itself is never added to the transient set. writeObject asks DirContexts
          // whether the context itself is transient.
          if (!isSelf && attrs.get("_TRANSIENT") != null) {
            m_transients.add(atom);
          } //if
        } //if
        break;

      case DirContext.REPLACE_ATTRIBUTE:
        if (boundAttrs == null) {
          throw new AttributeModificationException(
            "Object has no attributes: " + atom);
        } //if
        // As with add, every id is checked first. A replace can only overwrite attributes that
        // already exist.
        NamingEnumeration myenum = attrs.getIDs();
        String id;
        while (myenum.hasMoreElements()) {
          id = (String) myenum.nextElement();
          if (boundAttrs.get(id) == null)
            throw new AttributeModificationException(
              "Object does not have attribute: " + atom + " : "  + id);
        } //while
        myenum = attrs.getAll();
        while (myenum.hasMoreElements()) {
          Attribute attr = (Attribute) myenum.nextElement();
          boundAttrs.put(attr);
        } //while
        break;

      case DirContext.REMOVE_ATTRIBUTE:
        // Removing from an object with no attributes, or removing ids it lacks, is silently
        // ignored.
        if (boundAttrs != null) {
          myenum = attrs.getIDs();
          while (myenum.hasMoreElements()) {
            id = (String) myenum.nextElement();
            boundAttrs.remove(id);
          } //while
          if (!isSelf && attrs.get("_TRANSIENT") != null) {
            m_transients.remove(atom);
          } //if
        } //if
        break;

      default:
        throw new NamingException("Invalid mod_op: " + mod_op);

    } //switch
  } //doLocalModifyAttributes

  /**
   * Modifies the attributes associated with a named object in the
   * specified directory context.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param name
   *          The non-<tt>null</tt> name of the object to be updated.
   * @param mods
   *          An ordered sequence of modifications to be performed. It
   *          cannot be <tt>null</tt>.
   * @exception NamingException If any naming exception occurs.
   */
  protected void doLocalModifyAttributes(Name name,
                                         ModificationItem[] mods)
                                         throws NamingException {
    String atom = getName(name);
    boolean isSelf = isSelf(name);
    if (!isSelf && !m_bindings.containsKey(atom))
      throw new NamingException("Not bound: " + atom);

    // Items are applied in order against this one set. An exception partway through leaves the
    // earlier items applied.
    Attributes boundAttrs = (Attributes) m_attribs.get(atom);

    for (int i = 0; i < mods.length; i++) {
      Attribute attr   = mods[i].getAttribute();
      String    id     = attr.getID();
      int       mod_op = mods[i].getModificationOp();

      switch (mod_op) {
        case DirContext.ADD_ATTRIBUTE:
          if (boundAttrs == null) {
            // A set created here does not ignore case.
            boundAttrs = new BasicAttributes(false);
            m_attribs.put(atom, boundAttrs);
          } else if (boundAttrs.get(id) != null) {
            throw new AttributeModificationException(
              "Object already has attribute: " + atom + " : " + id);
          } //if
          boundAttrs.put(attr);
          // Only the context's children are tracked as transient, never the context itself.
          if (!isSelf && "_TRANSIENT".equals(id)) m_transients.add(atom);
          break;

        case DirContext.REPLACE_ATTRIBUTE:
          if (boundAttrs == null) {
            throw new AttributeModificationException(
              "Object has no attributes: " + atom);
          } //if
          if (boundAttrs.get(id) == null) {
            throw new AttributeModificationException(
              "Object does not have attribute: " + atom + " : "  + id);
          } //if
          boundAttrs.put(attr);
          break;

        case DirContext.REMOVE_ATTRIBUTE:
          if (boundAttrs != null) {
            boundAttrs.remove(id);
            if (!isSelf && "_TRANSIENT".equals(id)) m_transients.remove(atom);
          } //if
          break;

        default:
          throw new NamingException("Invalid mod_op: " + mod_op);
      } //switch
    } //for
  } //doLocalModifyAttributes

  /**
   * Searches in a single context for objects that contain a specified
   * set of attributes, and retrieves selected attributes.  The search
   * filter is specified using a conjunction of attributes; a matching
   * attribute without values only requires the attribute to be
   * present.  The context's own attributes are not searched.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @param matchingAttributes
   *          The non-<tt>null</tt> attributes to search for.  If empty,
   *          all objects in the target context are returned.
   * @param attributesToReturn
   *          The attributes to return.  <tt>null</tt> indicates that
   *          all attributes are to be returned; an empty array
   *          indicates that no attributes are to be returned.
   * @exception NamingException If any naming exception occurs.
   */
  protected NamingEnumeration doLocalSearch(Attributes matchingAttributes,
                                            String[]   attributesToReturn)
                                            throws NamingException {
    List resultsList = new ArrayList();

    // Iteration runs over a copy, and the context's own "" entry is dropped so it never matches.
    Hashtable localAttribs = new Hashtable(m_attribs);
    for (Iterator bindingsItr = m_bindings.keySet().iterator(); bindingsItr.hasNext(); ) {
      Object key = bindingsItr.next();
      if (!localAttribs.containsKey(key)) localAttribs.put(key, new BasicAttributes());
    } //for
    localAttribs.remove(""); // Shouldn't be included in search

    NamingEnumeration attrsEnum;

    for (Iterator attribsItr = localAttribs.entrySet().iterator();
         attribsItr.hasNext(); ) {

      Map.Entry  attribsEntry = (Map.Entry) attribsItr.next();
      Attributes entryAttrs   = (Attributes) attribsEntry.getValue();

      // An entry with fewer attributes than the filter cannot contain every filter id. For
      // example, an entry with 2 attributes is skipped for a 3-attribute filter.
      if (entryAttrs.size() >= matchingAttributes.size()) {
        boolean match = true;
        attrsEnum = matchingAttributes.getAll();
        while (attrsEnum.hasMore()) {
          Attribute matchingAttr = (Attribute) attrsEnum.next();
          String matchingID = matchingAttr.getID();
          Attribute entryAttr = entryAttrs.get(matchingID);
          if (entryAttr == null) {
            match = false;
            break;
          } else if (matchingAttr.size() > 0) {
            if (!matchingAttr.equals(entryAttr)) {
              match = false;
              break;
            } //if
          } //if
        } //while
        if (match) {
          Attributes resultAttrs;
          // A null list returns the stored set itself. An empty array gives an empty set.
          if (attributesToReturn != null) {
            resultAttrs = new BasicAttributes(entryAttrs.isCaseIgnored());
            for (int i = 0; i < attributesToReturn.length; i++) {
              Attribute resultAttr = entryAttrs.get(attributesToReturn[i]);
              if (resultAttr != null) resultAttrs.put(resultAttr);
            } //for
          } else {
            resultAttrs = entryAttrs;
          } //if
          String atom = (String) attribsEntry.getKey();
          // Attributes kept for a name that has no binding produce no result.
          if (m_bindings.containsKey(atom)) {
            Object value = m_bindings.get(atom);
            SearchResult result = new SearchResult(atom, value, resultAttrs);
            resultsList.add(result);
          } //if
        } //if
      } //if
    } //for

    // The results are fixed in an array here, so later changes to the context do not alter an open
    // enumeration.
    SearchResult[] results = (SearchResult[])
      resultsList.toArray(new SearchResult[resultsList.size()]);
    MemorySearchResultsEnumeration resultsEnum =
      new MemorySearchResultsEnumeration(results);
    return (resultsEnum);
  } //doLocalSearch

  /**
   * Searches in a single context using a filter expression.
   * <p>
   * Filter searches are not supported by this context.
   * <p>
   * This interface can be overridden by sub-classes.
   *
   * @exception NamingException Always.  Request not yet implemented.
   */
  protected NamingEnumeration doLocalSearch(String        filterExpr,
                                            Object[]      filterArgs,
                                            SearchControls cons)
                                            throws NamingException {
    // Filter searches always fail here, whatever the arguments.
    throw new OperationNotSupportedException("Under construction");
  } //doLocalSearch

  /**
   * Get the first component of the supplied name.
   *
   * @param name
   *           A JNDI name or <tt>null</tt>
   * @return The non-<tt>null</tt> first component, or an empty string
   *         for an empty name.
   * @exception InvalidNameException If the name is <tt>null</tt>.
   */
  protected String getName(Name name) throws InvalidNameException {
    if (name == null) throw new InvalidNameException("Name cannot be null");
    // An empty name becomes "", the key under which this context stores its own attributes.
    return name.size() == 0 ? "" : name.get(0);
  } //getName

  /**
   * Read a serialized <tt>MemoryDirContext</tt>.
   * <p>
   * Transient bindings and their attibutes are not read.
   */
  private void readObject(java.io.ObjectInputStream in)
                          throws java.io.IOException,
                                 ClassNotFoundException {
    // The two tables are read in the same order writeObject writes them: bindings, then
    // attributes.
    in.defaultReadObject();
    m_bindings   = (Hashtable) in.readObject();
    m_attribs    = (Hashtable) in.readObject();
    // Transient entries were left out when written, so the set starts empty.
    m_transients = new HashSet(11);
  } //readObject

 /**
  * Write a serialized <tt>MemoryDirContext</tt>.
  * <p>
  * Transient bindings and their attibutes are not written.
  */
  private void writeObject(java.io.ObjectOutputStream out)
                           throws java.io.IOException {
    // The tables are transient fields, so they are written by hand after the default fields.
    // readObject expects bindings first.
    out.defaultWriteObject();
    // Must always serialize the self-containing context name
    if (DirContexts.isTransient(this, "")) {
      // A transient context writes no bindings and keeps only its own attributes, so it still
      // reads back as transient.
      Hashtable ht = new Hashtable(11);
      out.writeObject(ht);
      Hashtable selfAttribs = new Hashtable(11);
      selfAttribs.put("", m_attribs.get(""));
      out.writeObject(selfAttribs);
    } else if (m_transients.isEmpty()) {
      // With no transient entries, the live tables are written directly.
      out.writeObject(m_bindings);
      out.writeObject(m_attribs);
    } else {
      // Copies are filtered so the live tables keep their transient entries. Removing keys from
      // keySet removes the whole entry.
      Hashtable bindings = new Hashtable(m_bindings);
      bindings.keySet().removeAll(m_transients);
      out.writeObject(bindings);
      Hashtable attribs = new Hashtable(m_attribs);
      attribs.keySet().removeAll(m_transients);
      out.writeObject(attribs);
    } //if
  } //writeObject
  
} //MemoryDirContext
