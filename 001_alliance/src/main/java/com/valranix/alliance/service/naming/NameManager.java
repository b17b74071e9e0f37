package com.valranix.alliance.service.naming;

import com.valranix.alliance.component.naming.directory.NamingDirProvider;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * A NameManager is responsible for providing a JNDI service for a workspace.
 */
public interface NameManager
    extends WorkspaceManager,
	NamingDirProvider
{
    /**
     * Get a reference to an initial DirContext for this namespace.
     * @return a DirContext object from which the JNDI tree is accessible
     * @throws NamingException if the naming service cannot be accessed
     */
    public DirContext getInitialDirContext()
	throws NamingException, RemoteException;
}
