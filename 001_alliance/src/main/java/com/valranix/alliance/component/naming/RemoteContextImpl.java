package com.valranix.alliance.component.naming;

import com.valranix.alliance.component.naming.directory.NamingDirProvider;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.avalon.excalibur.naming.Namespace;
import org.apache.avalon.excalibur.naming.NamingProvider;

/**
 * A context that carries out every operation through the naming provider found in its
 * environment under {@link #NAMING_PROVIDER}, with names made absolute by prefixing its base
 * name. Objects pass through the namespace found under {@link #NAMESPACE} (a
 * <tt>DefaultNamespace</tt> when there is none) on their way in and out.
 * <p>
 * It is serializable together with its environment, so the provider and the namespace must be
 * too (or be remote objects).
 */
public class RemoteContextImpl implements RemoteContext, Serializable {

  //--------------------------------------------------------------------------
  // Class fields
  //--------------------------------------------------------------------------

  /** The serializer ID code. */
  static final long serialVersionUID = 1L;

  /** The environment key of the namespace. */
  public static final String NAMESPACE = "com.valranix.alliance.component.naming.Namespace";

  /** The environment key of the naming provider. */
  public static final String NAMING_PROVIDER = "com.valranix.alliance.component.naming.NamingProvider";

  //--------------------------------------------------------------------------
  // Protected instance fields
  //--------------------------------------------------------------------------

  /** The environment, holding the provider and the namespace. */
  protected Hashtable<String, Object> m_environment;

  /** The name of this context in the provider's namespace. */
  protected Name m_baseName;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------

  /**
   * Creates a <tt>RemoteContextImpl</tt>.
   *
   * @param environment
   *          The environment; it must hold a naming provider. It is copied.
   * @param baseName
   *          The name of this context in the provider's namespace.
   * @exception NamingException If the environment holds no naming provider.
   */
  public RemoteContextImpl(Hashtable<String, Object> environment, Name baseName)
                           throws NamingException {
    m_environment = new Hashtable<String, Object>(environment);
    m_baseName = baseName;
    getProvider();
  } //RemoteContextImpl

  //--------------------------------------------------------------------------
  // Protected instance methods
  //--------------------------------------------------------------------------

  protected NamingProvider getProvider() throws NamingException {
    Object provider = m_environment.get(NAMING_PROVIDER);
    if (!(provider instanceof NamingProvider))
      throw new ConfigurationException("No naming provider in the environment");
    return (NamingProvider) provider;
  } //getProvider

  protected Namespace getNamespace() {
    Object namespace = m_environment.get(NAMESPACE);
    return namespace instanceof Namespace ? (Namespace) namespace : new DefaultNamespace();
  } //getNamespace

  /**
   * A new context of this kind at the given base name; lookup of the empty name returns one.
   */
  protected Context newInstance(Name baseName) throws NamingException {
    return new RemoteContextImpl(m_environment, baseName);
  } //newInstance

  /**
   * The base name followed by the components of the given name.
   */
  protected Name getAbsoluteName(Name name) throws NamingException {
    Name absolute = (Name) m_baseName.clone();
    for (int i = 0; i < name.size(); i++) absolute.add(name.get(i));
    return absolute;
  } //getAbsoluteName

  protected Object resolve(Object value, Name name) throws NamingException {
    try {
      return getNamespace().getObjectInstance(value, name, this, m_environment);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //resolve

  protected Object stateToBind(Object object, Name name) throws NamingException {
    return getNamespace().getStateToBind(object, name, this, m_environment);
  } //stateToBind

  /**
   * A provider failure as a naming exception: as it is when it is one, a communication failure
   * when it is remote.
   */
  protected NamingException handleException(Exception ex) {
    if (ex instanceof NamingException) return (NamingException) ex;
    NamingException ne = (ex instanceof RemoteException)
      ? new CommunicationException(ex.getMessage()) : new NamingException(ex.getMessage());
    ne.setRootCause(ex);
    return ne;
  } //handleException

  //--------------------------------------------------------------------------
  // Public instance methods
  //--------------------------------------------------------------------------

  public void setBaseName(Name baseName) {
    m_baseName = baseName;
  } //setBaseName

  public Object lookup(Name name) throws NamingException {
    if (name.isEmpty()) return newInstance(m_baseName);
    try {
      return resolve(getProvider().lookup(getAbsoluteName(name)), name);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //lookup

  public Object lookup(String name) throws NamingException {
    return lookup(getNameParser().parse(name));
  } //lookup

  public void bind(Name name, Object obj) throws NamingException {
    try {
      Object state = stateToBind(obj, name);
      getProvider().bind(getAbsoluteName(name), obj == null ? null : obj.getClass().getName(), state);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //bind

  public void bind(String name, Object obj) throws NamingException {
    bind(getNameParser().parse(name), obj);
  } //bind

  public void rebind(Name name, Object obj) throws NamingException {
    try {
      Object state = stateToBind(obj, name);
      getProvider().rebind(getAbsoluteName(name), obj == null ? null : obj.getClass().getName(), state);
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //rebind

  public void rebind(String name, Object obj) throws NamingException {
    rebind(getNameParser().parse(name), obj);
  } //rebind

  public void unbind(Name name) throws NamingException {
    try {
      getProvider().unbind(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //unbind

  public void unbind(String name) throws NamingException {
    unbind(getNameParser().parse(name));
  } //unbind

  /**
   * A directory provider renames in one step; with any other provider the object is bound to
   * the new name and then unbound from the old one.
   */
  public void rename(Name oldName, Name newName) throws NamingException {
    NamingProvider provider = getProvider();
    if (provider instanceof NamingDirProvider) {
      try {
        ((NamingDirProvider) provider).rename(getAbsoluteName(oldName), getAbsoluteName(newName));
      } catch (Exception ex) {
        throw handleException(ex);
      }
    } else {
      bind(newName, lookup(oldName));
      unbind(oldName);
    }
  } //rename

  public void rename(String oldName, String newName) throws NamingException {
    rename(getNameParser().parse(oldName), getNameParser().parse(newName));
  } //rename

  public NamingEnumeration list(Name name) throws NamingException {
    try {
      return new ArrayEnumeration(getProvider().list(getAbsoluteName(name)));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //list

  public NamingEnumeration list(String name) throws NamingException {
    return list(getNameParser().parse(name));
  } //list

  public NamingEnumeration listBindings(Name name) throws NamingException {
    Binding[] bindings;
    try {
      bindings = getProvider().listBindings(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
    NameParser parser = getNameParser();
    for (int i = 0; i < bindings.length; i++) {
      bindings[i].setObject(resolve(bindings[i].getObject(), parser.parse(bindings[i].getName())));
    } //for
    return new ArrayEnumeration(bindings);
  } //listBindings

  public NamingEnumeration listBindings(String name) throws NamingException {
    return listBindings(getNameParser().parse(name));
  } //listBindings

  public void destroySubcontext(Name name) throws NamingException {
    try {
      getProvider().destroySubcontext(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //destroySubcontext

  public void destroySubcontext(String name) throws NamingException {
    destroySubcontext(getNameParser().parse(name));
  } //destroySubcontext

  public Context createSubcontext(Name name) throws NamingException {
    try {
      return getProvider().createSubcontext(getAbsoluteName(name));
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //createSubcontext

  public Context createSubcontext(String name) throws NamingException {
    return createSubcontext(getNameParser().parse(name));
  } //createSubcontext

  public Object lookupLink(Name name) throws NamingException {
    return lookup(name);
  } //lookupLink

  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  } //lookupLink

  public NameParser getNameParser(Name name) throws NamingException {
    return getNameParser();
  } //getNameParser

  public NameParser getNameParser(String name) throws NamingException {
    return getNameParser();
  } //getNameParser

  protected NameParser getNameParser() throws NamingException {
    try {
      return getProvider().getNameParser();
    } catch (Exception ex) {
      throw handleException(ex);
    }
  } //getNameParser

  public Name composeName(Name name, Name prefix) throws NamingException {
    Name result = (Name) prefix.clone();
    for (int i = 0; i < name.size(); i++) result.add(name.get(i));
    return result;
  } //composeName

  public String composeName(String name, String prefix) throws NamingException {
    NameParser parser = getNameParser();
    return composeName(parser.parse(name), parser.parse(prefix)).toString();
  } //composeName

  public Object addToEnvironment(String propName, Object propVal) throws NamingException {
    return m_environment.put(propName, propVal);
  } //addToEnvironment

  public Object removeFromEnvironment(String propName) throws NamingException {
    return m_environment.remove(propName);
  } //removeFromEnvironment

  public Hashtable getEnvironment() throws NamingException {
    return new Hashtable<String, Object>(m_environment);
  } //getEnvironment

  public void close() throws NamingException {
  } //close

  public String getNameInNamespace() throws NamingException {
    return m_baseName.toString();
  } //getNameInNamespace

  //--------------------------------------------------------------------------
  // Inner classes
  //--------------------------------------------------------------------------

  /**
   * Enumerates the elements of an array, such as a provider's list or search results.
   */
  protected static class ArrayEnumeration implements NamingEnumeration, Serializable {
    static final long serialVersionUID = 1L;

    protected Object[] m_items;
    protected int m_index = 0;

    public ArrayEnumeration(Object[] items) {
      m_items = items == null ? new Object[0] : items;
    } //ArrayEnumeration

    public boolean hasMoreElements() {
      return m_items != null && m_index < m_items.length;
    } //hasMoreElements

    public Object nextElement() {
      if (!hasMoreElements()) throw new NoSuchElementException();
      return m_items[m_index++];
    } //nextElement

    public boolean hasMore() throws NamingException {
      return hasMoreElements();
    } //hasMore

    public Object next() throws NamingException {
      return nextElement();
    } //next

    public void close() throws NamingException {
      m_items = null;
    } //close
  } //ArrayEnumeration

} //RemoteContextImpl
