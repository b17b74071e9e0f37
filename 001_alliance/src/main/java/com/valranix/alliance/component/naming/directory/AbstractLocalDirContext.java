/*
 * Implements every Context and DirContext operation on top of a small set of abstract single-name
 * operations, so a subclass only stores, finds, removes and renames entries of one component and
 * keeps their attributes. Most operations split a longer name with getPathName and getLeafName,
 * resolve the prefix through lookupSubContext, which recurses through lookup, and hand the leaf to
 * the context found there. Subclasses must report an unbound name with NameNotFoundException,
 * because isBound, rename and destroySubcontext read that exception as absence. Each String
 * overload only parses with the shared parser and calls the Name form.
 */
package com.valranix.alliance.component.naming.directory;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.spi.DirStateFactory;

import org.apache.avalon.excalibur.naming.Namespace;

/**
 * Base of the directory contexts that keep their bindings in this JVM.
 * <p>
 * A name of one component is handled by this context through the <tt>doLocal</tt> methods of
 * the subclass; a longer name is resolved to the context named by all but its last component,
 * which then handles the last one. The empty name stands for this context itself (its own
 * attributes, its bindings for list and search). Objects go through the namespace's state
 * factories when bound and its object factories when looked up or listed.
 */
public abstract class AbstractLocalDirContext implements DirContext, Serializable {

  //--------------------------------------------------------------------------
  // Protected instance fields
  //--------------------------------------------------------------------------

  /** The namespace in which this context was instantiated. */
  protected Namespace  m_namespace;

  /** The name parser for parsing names used with this context. */
  protected NameParser m_nameParser;

  /** The environment of this context (possibly <tt>null</tt>). */
  protected Hashtable  m_environment;

  /** The parent context (<tt>null</tt> for a root). */
  protected Context    m_parent;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------

  public AbstractLocalDirContext(Namespace  namespace,
                                 NameParser nameParser,
                                 Hashtable  environment,
                                 Context    parent) {
    // The arguments are stored as given, not copied; a null environment is allowed and is handled
    // by the environment methods below.
    m_namespace   = namespace;
    m_nameParser  = nameParser;
    m_environment = environment;
    m_parent      = parent;
  } //AbstractLocalDirContext

  //--------------------------------------------------------------------------
  // Operations of the subclass on single names
  //--------------------------------------------------------------------------

  protected abstract DirContext newContext() throws NamingException;

  /**
   * Its result is what lookup of the empty name returns, so callers of lookup("") get this object
   * rather than this context itself.
   */
  protected abstract DirContext cloneContext() throws NamingException;

  /**
   * Receives only single-component names; the object has already been turned into its state by the
   * namespace, except the new context from createSubcontext, which arrives as is. attribs may be
   * null.
   */
  protected abstract void doLocalBind(Name name, Object object, Attributes attribs)
    throws NamingException;

  protected abstract NamingEnumeration doLocalList() throws NamingException;

  protected abstract NamingEnumeration doLocalListBindings() throws NamingException;

  /**
   * Must throw NameNotFoundException when nothing is bound to the name; isBound and
   * destroySubcontext treat exactly that exception as absence.
   */
  protected abstract Object doLocalLookup(Name name) throws NamingException;

  protected abstract void doLocalUnbind(Name name) throws NamingException;

  /**
   * Receives both names exactly as they were passed to rename, without splitting them into path
   * and leaf.
   */
  protected abstract void doLocalRename(Name oldName, Name newName) throws NamingException;

  protected abstract Attributes doLocalGetAttributes(Name name, String[] attrIds)
    throws NamingException;

  protected abstract void doLocalModifyAttributes(Name name, int mod_op, Attributes attrs)
    throws NamingException;

  protected abstract void doLocalModifyAttributes(Name name, ModificationItem[] mods)
    throws NamingException;

  /**
   * Both search forms are only called for the empty name, that is, to search this context's own
   * bindings.
   */
  protected abstract NamingEnumeration doLocalSearch(Attributes matchingAttributes,
                                                     String[] attributesToReturn)
    throws NamingException;

  protected abstract NamingEnumeration doLocalSearch(String filterExpr, Object[] filterArgs,
                                                     SearchControls cons)
    throws NamingException;

  //--------------------------------------------------------------------------
  // Protected methods
  //--------------------------------------------------------------------------

  /**
   * @return <tt>true</tt> if the name stands for this context: empty, or the one empty
   *         component.
   */
  protected boolean isSelf(Name name) {
    // Both forms are accepted because parsing an empty string may yield either an empty name or
    // one empty component, depending on the parser.
    return name.size() == 0 || (name.size() == 1 && name.get(0).equals(""));
  } //isSelf

  protected Name parse(String name) throws NamingException {
    return m_nameParser.parse(name);
  } //parse

  /** All but the last component. */
  protected Name getPathName(Name name) {
    // Callers use this only for names of two or more components; for a, b, c it gives a, b. On an
    // empty name the prefix index would be -1.
    return name.getPrefix(name.size() - 1);
  } //getPathName

  /** The last component. */
  protected Name getLeafName(Name name) {
    // For a, b, c the suffix starting at index 2 is c, a name of one component that the
    // sub-context handles locally.
    return name.getSuffix(name.size() - 1);
  } //getLeafName

  /**
   * The directory context the name leads to.
   *
   * @exception NotContextException If the name is bound to anything else.
   */
  protected DirContext lookupSubContext(Name name) throws NamingException {
    // Goes through the full lookup, so the object factories have already run and the type test
    // applies to the resolved object.
    Object object = lookup(name);
    if (!(object instanceof DirContext))
      throw new NotContextException(name.toString());
    return (DirContext) object;
  } //lookupSubContext

  /**
   * The object bound to a single name, through the namespace's object factories.
   */
  protected Object localLookup(Name name) throws NamingException {
    Object object = doLocalLookup(name);
    try {
      // The raw stored state is turned back into an object here; passing this context and the
      // environment lets factories see where the name lives.
      return m_namespace.getObjectInstance(object, name, this, m_environment);
    } catch (NamingException ex) {
      // Rethrown unchanged so that NameNotFoundException and other naming failures keep their type
      // for callers.
      throw ex;
    } catch (Exception ex) {
      NamingException ne = new NamingException("Cannot resolve " + name);
      ne.setRootCause(ex);
      throw ne;
    }
  } //localLookup

  protected void bind(Name name, Object object, Attributes attrs, boolean rebind)
                      throws NamingException {
    if (isSelf(name)) throw new InvalidNameException("Cannot bind to the empty name");
    if (name.size() > 1) {
      // For a, b, c the context at a, b is found first and then binds c itself, repeating the
      // empty-name and duplicate checks there.
      DirContext ctx = lookupSubContext(getPathName(name));
      if (rebind) ctx.rebind(getLeafName(name), object, attrs);
      else ctx.bind(getLeafName(name), object, attrs);
      return;
    }
    // The duplicate check uses the raw doLocalLookup, so no object factory runs for it; a rebind
    // skips it and replaces.
    if (!rebind && isBound(name)) throw new NameAlreadyBoundException(name.toString());
    if (m_namespace instanceof DirNamespace) {
      // A directory namespace may change the attributes as well as the object, so its result
      // attributes replace the ones passed in.
      DirStateFactory.Result result =
        ((DirNamespace) m_namespace).getStateToBind(object, name, this, m_environment, attrs);
      doLocalBind(name, result.getObject(), result.getAttributes());
    } else {
      // A plain namespace converts only the object; the caller's attributes, possibly null, are
      // stored unchanged.
      doLocalBind(name, m_namespace.getStateToBind(object, name, this, m_environment), attrs);
    }
  } //bind

  protected boolean isBound(Name name) throws NamingException {
    // Any naming exception other than NameNotFoundException propagates instead of being read as
    // unbound.
    try {
      doLocalLookup(name);
      return true;
    } catch (NameNotFoundException ex) {
      return false;
    }
  } //isBound

  //--------------------------------------------------------------------------
  // Context methods
  //--------------------------------------------------------------------------

  public Object lookup(Name name) throws NamingException {
    if (isSelf(name)) return cloneContext();
    if (name.size() == 1) return localLookup(name);
    // For a, b, c this resolves a, b (itself by resolving a, then looking up b there) and asks
    // that context to look up c.
    return lookupSubContext(getPathName(name)).lookup(getLeafName(name));
  } //lookup

  public Object lookup(String name) throws NamingException {
    return lookup(parse(name));
  } //lookup

  public void bind(Name name, Object obj) throws NamingException {
    bind(name, obj, null, false);
  } //bind

  public void bind(String name, Object obj) throws NamingException {
    bind(parse(name), obj, null, false);
  } //bind

  public void rebind(Name name, Object obj) throws NamingException {
    bind(name, obj, null, true);
  } //rebind

  public void rebind(String name, Object obj) throws NamingException {
    bind(parse(name), obj, null, true);
  } //rebind

  public void unbind(Name name) throws NamingException {
    if (isSelf(name)) throw new InvalidNameException("Cannot unbind the empty name");
    // No existence check is made here; what happens for an unbound name is left to doLocalUnbind
    // or to the sub-context.
    if (name.size() > 1) lookupSubContext(getPathName(name)).unbind(getLeafName(name));
    else doLocalUnbind(name);
  } //unbind

  public void unbind(String name) throws NamingException {
    unbind(parse(name));
  } //unbind

  public void rename(Name oldName, Name newName) throws NamingException {
    if (isSelf(oldName) || isSelf(newName)) throw new InvalidNameException("Cannot rename the empty name");
    try {
      // Reaching the next line means newName resolved to something, so the rename is refused
      // before anything changes.
      lookup(newName);
      throw new NameAlreadyBoundException(newName.toString());
    } catch (NameNotFoundException ex) {
      // Free.
    }
    // Only a free new name reaches this point; oldName is not checked here, so an unbound old name
    // is left for the subclass to report.
    doLocalRename(oldName, newName);
  } //rename

  public void rename(String oldName, String newName) throws NamingException {
    rename(parse(oldName), parse(newName));
  } //rename

  public NamingEnumeration list(Name name) throws NamingException {
    if (isSelf(name)) return doLocalList();
    // The sub-context parses the empty string, which isSelf accepts in either form, so it lists
    // its own bindings.
    return lookupSubContext(name).list("");
  } //list

  public NamingEnumeration list(String name) throws NamingException {
    return list(parse(name));
  } //list

  public NamingEnumeration listBindings(Name name) throws NamingException {
    if (isSelf(name)) return doLocalListBindings();
    return lookupSubContext(name).listBindings("");
  } //listBindings

  public NamingEnumeration listBindings(String name) throws NamingException {
    return listBindings(parse(name));
  } //listBindings

  /**
   * Destroys an empty subcontext; a name bound to nothing is no error.
   */
  public void destroySubcontext(Name name) throws NamingException {
    if (isSelf(name)) throw new InvalidNameException("Cannot destroy the context itself");
    if (name.size() > 1) {
      lookupSubContext(getPathName(name)).destroySubcontext(getLeafName(name));
      return;
    }
    Object object;
    try {
      // An unbound name returns quietly here, as the method comment promises.
      object = doLocalLookup(name);
    } catch (NameNotFoundException ex) {
      return;
    }
    // The raw stored object is tested, without object factories, so only a Context stored as such
    // counts as a subcontext.
    if (!(object instanceof Context)) throw new NotContextException(name.toString());
    NamingEnumeration children = ((Context) object).list("");
    // Checking for any child before unbinding keeps a non-empty subcontext, and the bindings under
    // it, from being dropped.
    if (children.hasMore()) throw new ContextNotEmptyException(name.toString());
    doLocalUnbind(name);
  } //destroySubcontext

  public void destroySubcontext(String name) throws NamingException {
    destroySubcontext(parse(name));
  } //destroySubcontext

  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(name, null);
  } //createSubcontext

  public Context createSubcontext(String name) throws NamingException {
    return createSubcontext(parse(name), null);
  } //createSubcontext

  public Object lookupLink(Name name) throws NamingException {
    return lookup(name);
  } //lookupLink

  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  } //lookupLink

  public NameParser getNameParser(Name name) throws NamingException {
    return m_nameParser;
  } //getNameParser

  public NameParser getNameParser(String name) throws NamingException {
    return m_nameParser;
  } //getNameParser

  public Name composeName(Name name, Name prefix) throws NamingException {
    Name result = (Name) prefix.clone();
    for (int i = 0; i < name.size(); i++) result.add(name.get(i));
    return result;
  } //composeName

  public String composeName(String name, String prefix) throws NamingException {
    return composeName(parse(name), parse(prefix)).toString();
  } //composeName

  public Object addToEnvironment(String propName, Object propVal) throws NamingException {
    // The environment is created lazily because the constructor accepts null.
    if (m_environment == null) m_environment = new Hashtable();
    return m_environment.put(propName, propVal);
  } //addToEnvironment

  public Object removeFromEnvironment(String propName) throws NamingException {
    return m_environment == null ? null : m_environment.remove(propName);
  } //removeFromEnvironment

  public Hashtable getEnvironment() throws NamingException {
    // Hashtable.clone makes a new table, so changes to the returned map do not reach this context.
    return m_environment == null ? new Hashtable() : (Hashtable) m_environment.clone();
  } //getEnvironment

  public void close() throws NamingException {
  } //close

  /**
   * The path from the root: the parent's name and the name this context is bound to there.
   *
   * @exception OperationNotSupportedException If this context is not bound in its parent (a
   *            copy made by looking up the empty name).
   */
  public String getNameInNamespace() throws NamingException {
    // A root has the empty name, which is also what stops the recursion through parents.
    if (m_parent == null) return "";
    NamingEnumeration bindings = m_parent.listBindings("");
    while (bindings.hasMore()) {
      Binding binding = (Binding) bindings.next();
      // Identity, not equality, is compared, so only this very instance bound in the parent
      // matches.
      if (binding.getObject() == this) {
        String parentName = m_parent.getNameInNamespace();
        // Below a root the binding name is used as is; deeper down composeName appends it after
        // the parent's components, so a context bound as b under a context bound as a at the root
        // gets the name a followed by b.
        return parentName.length() == 0 ? binding.getName()
          : m_parent.composeName(binding.getName(), parentName);
      } //if
    } //while
    // Reached when no binding in the parent holds this instance, such as a context obtained by
    // looking up the empty name.
    throw new OperationNotSupportedException("Context is not bound in its parent");
  } //getNameInNamespace

  //--------------------------------------------------------------------------
  // DirContext methods
  //--------------------------------------------------------------------------

  public Attributes getAttributes(Name name) throws NamingException {
    return getAttributes(name, null);
  } //getAttributes

  public Attributes getAttributes(String name) throws NamingException {
    return getAttributes(parse(name), null);
  } //getAttributes

  public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
    // Unlike bind, there is no empty-name check, so an empty name reaches doLocalGetAttributes and
    // asks for this context's own attributes.
    if (name.size() > 1) return lookupSubContext(getPathName(name)).getAttributes(getLeafName(name), attrIds);
    return doLocalGetAttributes(name, attrIds);
  } //getAttributes

  public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
    return getAttributes(parse(name), attrIds);
  } //getAttributes

  public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
    // Names of zero or one component are modified locally; longer ones are forwarded with only
    // their last component.
    if (name.size() > 1) lookupSubContext(getPathName(name)).modifyAttributes(getLeafName(name), mod_op, attrs);
    else doLocalModifyAttributes(name, mod_op, attrs);
  } //modifyAttributes

  public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
    modifyAttributes(parse(name), mod_op, attrs);
  } //modifyAttributes

  public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
    if (name.size() > 1) lookupSubContext(getPathName(name)).modifyAttributes(getLeafName(name), mods);
    else doLocalModifyAttributes(name, mods);
  } //modifyAttributes

  public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
    modifyAttributes(parse(name), mods);
  } //modifyAttributes

  public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
    bind(name, obj, attrs, false);
  } //bind

  public void bind(String name, Object obj, Attributes attrs) throws NamingException {
    bind(parse(name), obj, attrs, false);
  } //bind

  public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
    bind(name, obj, attrs, true);
  } //rebind

  public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
    bind(parse(name), obj, attrs, true);
  } //rebind

  /**
   * Creates a new context of the subclass's kind and binds it, with the given attributes.
   */
  public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
    if (isSelf(name)) throw new InvalidNameException("Cannot create the context itself");
    if (name.size() > 1) return lookupSubContext(getPathName(name)).createSubcontext(getLeafName(name), attrs);
    // Checked before newContext so that no new context is created for a name that is already
    // taken.
    if (isBound(name)) throw new NameAlreadyBoundException(name.toString());
    DirContext ctx = newContext();
    // The new context is bound directly, without the namespace's state factories, and the same
    // instance that is stored is returned.
    doLocalBind(name, ctx, attrs);
    return ctx;
  } //createSubcontext

  public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
    return createSubcontext(parse(name), attrs);
  } //createSubcontext

  public DirContext getSchema(Name name) throws NamingException {
    throw new OperationNotSupportedException("No schema");
  } //getSchema

  public DirContext getSchema(String name) throws NamingException {
    throw new OperationNotSupportedException("No schema");
  } //getSchema

  public DirContext getSchemaClassDefinition(Name name) throws NamingException {
    throw new OperationNotSupportedException("No schema");
  } //getSchemaClassDefinition

  public DirContext getSchemaClassDefinition(String name) throws NamingException {
    throw new OperationNotSupportedException("No schema");
  } //getSchemaClassDefinition

  /**
   * Searches the bindings of the named context.
   */
  public NamingEnumeration search(Name name, Attributes matchingAttributes,
                                  String[] attributesToReturn) throws NamingException {
    if (isSelf(name)) return doLocalSearch(matchingAttributes, attributesToReturn);
    // A non-empty name must lead to a directory context, which then searches its own bindings
    // through the empty name.
    return lookupSubContext(name).search("", matchingAttributes, attributesToReturn);
  } //search

  public NamingEnumeration search(String name, Attributes matchingAttributes,
                                  String[] attributesToReturn) throws NamingException {
    return search(parse(name), matchingAttributes, attributesToReturn);
  } //search

  public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
    return search(name, matchingAttributes, null);
  } //search

  public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
    return search(parse(name), matchingAttributes, null);
  } //search

  public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons) throws NamingException {
    if (isSelf(name)) return doLocalSearch(filterExpr, filterArgs, cons);
    // The filter expression, arguments and controls are passed through unchanged; what they mean
    // is left to doLocalSearch.
    return lookupSubContext(name).search("", filterExpr, filterArgs, cons);
  } //search

  public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons) throws NamingException {
    return search(parse(name), filterExpr, filterArgs, cons);
  } //search

  public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
    return search(name, filter, null, cons);
  } //search

  public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
    return search(parse(name), filter, null, cons);
  } //search

} //AbstractLocalDirContext
