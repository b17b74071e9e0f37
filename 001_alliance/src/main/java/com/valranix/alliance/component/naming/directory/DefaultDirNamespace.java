package com.valranix.alliance.component.naming.directory;

import com.valranix.alliance.component.naming.DefaultNamespace;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.spi.DirStateFactory;
import javax.naming.spi.DirectoryManager;

/**
 * The default directory namespace: objects and their attributes go through the factories that
 * <tt>javax.naming.spi.DirectoryManager</tt> finds in the environment (as they are, when there
 * are none).
 */
public class DefaultDirNamespace extends DefaultNamespace implements DirNamespace {

  /** The serializer ID code. */
  static final long serialVersionUID = 1L;

  public DefaultDirNamespace() {
  } //DefaultDirNamespace

  public DirStateFactory.Result getStateToBind(Object obj, Name name, Context nameCtx,
                                               Hashtable environment, Attributes inAttrs)
                                               throws NamingException {
    return DirectoryManager.getStateToBind(obj, name, nameCtx, environment, inAttrs);
  } //getStateToBind

  public Object getObjectInstance(Object obj, Name name, Context nameCtx,
                                  Hashtable environment, Attributes attrs) throws Exception {
    return DirectoryManager.getObjectInstance(obj, name, nameCtx, environment, attrs);
  } //getObjectInstance

} //DefaultDirNamespace
