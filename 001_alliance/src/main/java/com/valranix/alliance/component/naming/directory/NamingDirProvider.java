/*
 * Declares the calls that a directory context forwards to a naming service, which may run on
 * another machine. Each call takes an absolute Name and returns plain values, arrays or contexts
 * rather than live enumerations. Because the interface extends java.rmi.Remote, every method
 * declares Exception as well as NamingException, so a caller must catch both and turn transport
 * failures into naming errors, as RemoteDirContextImpl does through handleException.
 */
package com.valranix.alliance.component.naming.directory;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.avalon.excalibur.naming.NamingProvider;

/**
 * A naming provider that also serves directory operations. Names are absolute in the provider's
 * namespace. Every method may throw, besides <tt>NamingException</tt>, any exception of the
 * transport (such as a <tt>RemoteException</tt>).
 */
public interface NamingDirProvider extends NamingProvider, java.rmi.Remote {

  // NamingProvider's methods, declared again here so a remote reference may call them.
  NameParser getNameParser() throws NamingException, Exception;

  void bind(Name name, String className, Object object) throws NamingException, Exception;

  void rebind(Name name, String className, Object object) throws NamingException, Exception;

  void destroySubcontext(Name name) throws NamingException, Exception;

  NameClassPair[] list(Name name) throws NamingException, Exception;

  Binding[] listBindings(Name name) throws NamingException, Exception;

  Object lookup(Name name) throws NamingException, Exception;

  void unbind(Name name) throws NamingException, Exception;

  /**
   * RemoteDirContextImpl passes the class name of the caller's object (null for a null object),
   * and as the object it passes the state produced for binding, so the two may differ.
   */
  void bind(Name name, String className, Object object, Attributes attrs)
    throws NamingException, Exception;

  void rebind(Name name, String className, Object object, Attributes attrs)
    throws NamingException, Exception;

  void rename(Name oldName, Name newName) throws NamingException, Exception;

  Context createSubcontext(Name name) throws NamingException, Exception;

  DirContext createSubcontext(Name name, Attributes attrs) throws NamingException, Exception;

  Attributes getAttributes(Name name, String[] attrIds) throws NamingException, Exception;

  /**
   * mod_op is one of DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE, and it is
   * applied to every attribute in attrs.
   */
  void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException, Exception;

  void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException, Exception;

  DirContext getSchema(Name name) throws NamingException, Exception;

  DirContext getSchemaClassDefinition(Name name) throws NamingException, Exception;

  /**
   * Results come back as a finished array, which RemoteDirContextImpl wraps in an enumeration; a
   * null attributesToReturn asks for all attributes.
   */
  SearchResult[] search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
    throws NamingException, Exception;

  SearchResult[] search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
    throws NamingException, Exception;

} //NamingDirProvider
