package com.valranix.alliance.service.workspace;

import java.util.List;

import net.jini.core.lookup.ServiceID;

/**
 * An ordered list of references to <code>Workspaces</code>
 * that implements the <code>java.util.List</code> interface.  This
 * extending interface is used as a common interface for other, more
 * specialized implementations of <code>WorkspaceList</code>.
 *
 */
public interface WorkspaceList extends List<ServiceID>
{
}
