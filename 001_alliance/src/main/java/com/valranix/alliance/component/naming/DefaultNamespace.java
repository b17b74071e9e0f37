package com.valranix.alliance.component.naming;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;

import org.apache.avalon.excalibur.naming.DefaultNameParser;
import org.apache.avalon.excalibur.naming.Namespace;

/**
 * The default namespace: objects are stored and returned through the state and object factories
 * that <tt>javax.naming.spi.NamingManager</tt> finds in the environment (as they are, when there
 * are none), and names are parsed by a <tt>DefaultNameParser</tt>.
 * <p>
 * It is serializable, so that it can travel in the environment of a remote context.
 */
public class DefaultNamespace implements Namespace, Serializable {

  /** The serializer ID code. */
  static final long serialVersionUID = 1L;

  /**
   * Creates a <tt>DefaultNamespace</tt>.
   */
  public DefaultNamespace() {
  } //DefaultNamespace

  public NameParser getNameParser() throws NamingException {
    return new DefaultNameParser();
  } //getNameParser

  public Object getStateToBind(Object obj, Name name, Context nameCtx, Hashtable environment)
                               throws NamingException {
    return NamingManager.getStateToBind(obj, name, nameCtx, environment);
  } //getStateToBind

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
                                  throws Exception {
    return NamingManager.getObjectInstance(obj, name, nameCtx, environment);
  } //getObjectInstance

} //DefaultNamespace
