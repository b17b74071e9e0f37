package com.valranix.alliance.component.naming.memory.directory;

import org.apache.avalon.excalibur.naming.DefaultNameParser;
import com.valranix.alliance.component.naming.directory.DefaultDirNamespace;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Local (memory) directory context initial factory.
 * <p>
 * Implements a factory for creating memory directory contexts.
 * 
 * @see javax.naming.spi.InitialContextFactory
 */
public class MemoryInitialDirContextFactory
  implements InitialContextFactory, Serializable {

  //--------------------------------------------------------------------------
  // Class fields
  //--------------------------------------------------------------------------

  /** The serializer ID code. */
  static final long serialVersionUID = 2185936946885812618L;

  //--------------------------------------------------------------------------
  // Public instance methods
  //--------------------------------------------------------------------------

  /**
   * Create an initial local (memory) directory context.
   * <p>
   * A new root <tt>MemoryDirContext</tt> is created with a default
   * name parser and a default directory namespace.
   *
   * @param environment
   *          The possibly null environment specifying information to
   *          be used in the creation of the initial context.
   * @return A non-null initial context object that implements the
   *         <tt>Context</tt> interface.
   * @exception NamingException If cannot create an initial context.
   */
  public Context getInitialContext(Hashtable<?, ?> environment)
                                   throws NamingException {
    // Each call builds a new parser, namespace and parentless root with empty tables. Contexts
    // from separate calls share no bindings. A null environment is passed on unchanged.
    DefaultNameParser      parser = new DefaultNameParser();
    DefaultDirNamespace namespace = new DefaultDirNamespace();
    return new MemoryDirContext(namespace, parser, environment, null);
  } //getInitialContext
  
} //MemoryInitialDirContextFactory
