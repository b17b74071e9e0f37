package com.valranix.alliance.component.naming;

import javax.naming.Context;
import javax.naming.Name;

/**
 * A context whose operations are carried out by a naming provider, possibly in another JVM. The
 * names given to it are relative to its base name in the provider's namespace.
 */
public interface RemoteContext extends Context {

  /**
   * Sets the name in the provider's namespace that this context stands for.
   *
   * @param baseName
   *          The new non-<tt>null</tt> base name.
   */
  void setBaseName(Name baseName);

} //RemoteContext
