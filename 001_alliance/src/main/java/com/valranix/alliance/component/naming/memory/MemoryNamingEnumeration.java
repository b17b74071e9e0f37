package com.valranix.alliance.component.naming.memory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingException;

import org.apache.avalon.excalibur.naming.AbstractNamingEnumeration;
import org.apache.avalon.excalibur.naming.Namespace;

/**
 * Enumerates the bindings of a memory context: as <tt>NameClassPair</tt>s, or as
 * <tt>Binding</tt>s whose objects went through the namespace's object factories. The names are
 * fixed when the enumeration is made; a name unbound meanwhile is skipped.
 */
public class MemoryNamingEnumeration extends AbstractNamingEnumeration {

  /** The bindings enumerated. */
  protected Hashtable m_bindings;

  /** The names still to come. */
  protected Iterator  m_names;

  /** Whether Bindings (else NameClassPairs) are returned. */
  protected boolean   m_returnBindings;

  /** The next name that is still bound, or <tt>null</tt>. */
  private String      m_next;

  public MemoryNamingEnumeration(Context owner, Namespace namespace, Hashtable bindings,
                                 boolean returnBindings) {
    super(owner, namespace);
    m_bindings       = bindings;
    m_names          = new ArrayList(bindings.keySet()).iterator();
    m_returnBindings = returnBindings;
  } //MemoryNamingEnumeration

  public boolean hasMoreElements() {
    while (m_next == null && m_names != null && m_names.hasNext()) {
      String name = (String) m_names.next();
      if (m_bindings.containsKey(name)) m_next = name;
    } //while
    return m_next != null;
  } //hasMoreElements

  public Object next() throws NamingException {
    if (!hasMoreElements()) throw new NoSuchElementException();
    String name = m_next;
    m_next = null;
    Object object = m_bindings.get(name);
    if (object == null) throw new NoSuchElementException(name);
    if (m_returnBindings) return new Binding(name, resolve(name, object));
    return new NameClassPair(name, object.getClass().getName());
  } //next

  public void close() {
    super.close();
    m_names = null;
    m_next  = null;
  } //close

} //MemoryNamingEnumeration
