/*
 * Gives a directory view of a provider-backed context: each DirContext call makes its name
 * absolute, forwards it to the NamingDirProvider taken from the environment and converts whatever
 * the provider throws into a NamingException. The String overloads parse the name with this
 * context's name parser and call the Name overloads. The shorter search and getAttributes forms
 * fill in null for the arguments they omit. Search results arrive as arrays and are wrapped in an
 * ArrayEnumeration for the caller. The provider is checked at construction and again on every
 * call, so a context whose environment holds only a plain naming provider cannot be built.
 */
package com.valranix.alliance.component.naming.directory;

import com.valranix.alliance.component.naming.RemoteContextImpl;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * A directory context that carries out every operation through the <tt>NamingDirProvider</tt>
 * found in its environment, with names made absolute by prefixing its base name.
 */
public class RemoteDirContextImpl extends RemoteContextImpl implements DirContext {

  /** The serializer ID code. */
  static final long serialVersionUID = 1L;

  /**
   * Creates a <tt>RemoteDirContextImpl</tt>.
   *
   * @param environment
   *          The environment; it must hold a naming directory provider. It is copied.
   * @param baseName
   *          The name of this context in the provider's namespace.
   * @exception NamingException If the environment holds no naming directory provider.
   */
  public RemoteDirContextImpl(Hashtable<String, Object> environment, Name baseName)
                              throws NamingException {
    super(environment, baseName);
    // Called only for its check: it throws ConfigurationException at once when the provider is not
    // a directory provider, rather than on the first directory call, and its return value is
    // dropped.
    getDirProvider();
  } //RemoteDirContextImpl

  /**
   * Every forwarding method goes through here, so a provider of the wrong type surfaces as a
   * ConfigurationException, never as a ClassCastException.
   */
  protected NamingDirProvider getDirProvider() throws NamingException {
    if (!(getProvider() instanceof NamingDirProvider))
      throw new ConfigurationException("No naming directory provider in the environment");
    return (NamingDirProvider) getProvider();
  } //getDirProvider

  /**
   * Contexts built through this method share this context's environment, and so its provider, and
   * they stay RemoteDirContextImpl instances that keep the directory operations.
   */
  protected Context newInstance(Name baseName) throws NamingException {
    return new RemoteDirContextImpl(m_environment, baseName);
  } //newInstance

  public Attributes getAttributes(Name name) throws NamingException {
    // A null attrIds asks the provider for all attributes of the object.
    return getAttributes(name, null);
  } //getAttributes

  public Attributes getAttributes(String name) throws NamingException {
    // The name is parsed with this context's own parser before it is made absolute; a parse
    // failure is thrown as it is, outside the try block and without handleException.
    return getAttributes(getNameParser().parse(name), null);
  } //getAttributes

  public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
    try {
      // Every exception, including a RemoteException from the transport, goes through
      // handleException and its result is thrown, so callers only ever see a NamingException.
      return getDirProvider().getAttributes(getAbsoluteName(name), attrIds);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //getAttributes

  public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
    return getAttributes(getNameParser().parse(name), attrIds);
  } //getAttributes

  public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException {
    try {
      getDirProvider().modifyAttributes(getAbsoluteName(name), mod_op, attrs);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //modifyAttributes

  public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException {
    modifyAttributes(getNameParser().parse(name), mod_op, attrs);
  } //modifyAttributes

  public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
    try {
      getDirProvider().modifyAttributes(getAbsoluteName(name), mods);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //modifyAttributes

  public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
    modifyAttributes(getNameParser().parse(name), mods);
  } //modifyAttributes

  public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
    try {
      // The class name is taken from the caller's object itself, before stateToBind converts it,
      // and it is null for a null object.
      getDirProvider().bind(getAbsoluteName(name), obj == null ? null : obj.getClass().getName(),
                            stateToBind(obj, name), attrs);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //bind

  public void bind(String name, Object obj, Attributes attrs) throws NamingException {
    bind(getNameParser().parse(name), obj, attrs);
  } //bind

  public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
    try {
      // Works the same as bind, except that the provider call is rebind, which replaces an
      // existing binding instead of failing on it.
      getDirProvider().rebind(getAbsoluteName(name), obj == null ? null : obj.getClass().getName(),
                              stateToBind(obj, name), attrs);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //rebind

  public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
    rebind(getNameParser().parse(name), obj, attrs);
  } //rebind

  public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
    try {
      // The DirContext that the provider returns is handed back as it is, without being wrapped in
      // a context of this class.
      return getDirProvider().createSubcontext(getAbsoluteName(name), attrs);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //createSubcontext

  public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
    return createSubcontext(getNameParser().parse(name), attrs);
  } //createSubcontext

  public DirContext getSchema(Name name) throws NamingException {
    try {
      return getDirProvider().getSchema(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //getSchema

  public DirContext getSchema(String name) throws NamingException {
    return getSchema(getNameParser().parse(name));
  } //getSchema

  public DirContext getSchemaClassDefinition(Name name) throws NamingException {
    try {
      return getDirProvider().getSchemaClassDefinition(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //getSchemaClassDefinition

  public DirContext getSchemaClassDefinition(String name) throws NamingException {
    return getSchemaClassDefinition(getNameParser().parse(name));
  } //getSchemaClassDefinition

  public NamingEnumeration search(Name name, Attributes matchingAttributes,
                                  String[] attributesToReturn) throws NamingException {
    try {
      // The provider answers with a complete array of SearchResult, and the caller gets an
      // ArrayEnumeration built over that array.
      return new ArrayEnumeration(getDirProvider().search(getAbsoluteName(name), matchingAttributes,
                                                          attributesToReturn));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //search

  public NamingEnumeration search(String name, Attributes matchingAttributes,
                                  String[] attributesToReturn) throws NamingException {
    return search(getNameParser().parse(name), matchingAttributes, attributesToReturn);
  } //search

  public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
    // A null attributesToReturn asks for every attribute of each match.
    return search(name, matchingAttributes, null);
  } //search

  public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
    return search(getNameParser().parse(name), matchingAttributes, null);
  } //search

  public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons) throws NamingException {
    try {
      return new ArrayEnumeration(getDirProvider().search(getAbsoluteName(name), filterExpr,
                                                          filterArgs, cons));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //search

  public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs,
                                  SearchControls cons) throws NamingException {
    return search(getNameParser().parse(name), filterExpr, filterArgs, cons);
  } //search

  public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
    // Passes no filter arguments, so filter must not refer to any {i} placeholder.
    return search(name, filter, null, cons);
  } //search

  public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
    return search(getNameParser().parse(name), filter, null, cons);
  } //search

} //RemoteDirContextImpl
