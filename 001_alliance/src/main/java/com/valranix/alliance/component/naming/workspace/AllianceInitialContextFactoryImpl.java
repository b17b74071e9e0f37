/*
 * Builds a remote directory context for a workspace or workspace server chosen from the JNDI
 * environment. getInitialContext copies the environment and asks newNamingProvider for a provider.
 * It stores that provider and a new DefaultDirNamespace in the copy under fixed keys. It then
 * gives the copy and a root name to RemoteDirContextImpl. newNamingProvider tries the provider URL
 * first, then the server ID, then the workspace ID. It caches the server and workspace it resolves
 * in WorkspaceServerManager.
 */
package com.valranix.alliance.component.naming.workspace;

import com.valranix.alliance.component.naming.directory.DefaultDirNamespace;
import com.valranix.alliance.component.naming.directory.DirNamespace;
import com.valranix.alliance.component.naming.directory.NamingDirProvider;
import com.valranix.alliance.component.naming.directory.RemoteDirContextImpl;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.spi.InitialContextFactory;

import net.jini.core.lookup.ServiceID;

public class AllianceInitialContextFactoryImpl implements InitialContextFactory, Serializable
{
	static final long serialVersionUID = 6079788722131272488L;
	
	
	public AllianceInitialContextFactoryImpl()
	{
	}
	
	
	public Context getInitialContext (Hashtable<?, ?> environment)
	throws NamingException
	{
		// Copying keeps the added provider and namespace entries out of the caller's table.
		Hashtable newenv = (environment == null) ? new Hashtable() : new Hashtable(environment);
		
		// create new naming provider
		NamingDirProvider provider = newNamingProvider(environment);
		newenv.put("com.valranix.alliance.component.naming.NamingProvider", provider);
		
		// create new namespace
		DirNamespace namespace = new DefaultDirNamespace();
		newenv.put("com.valranix.alliance.component.naming.Namespace", namespace);
		
		// create new DirContext
		try
		{
			// The empty name, parsed by the provider's own parser, becomes the root of the
			// returned context.
			return new RemoteDirContextImpl(newenv, provider.getNameParser().parse(""));
		}
		catch (Exception ex)
		{
			ServiceUnavailableException ex2 = new ServiceUnavailableException (ex.getMessage());
			ex2.initCause(ex);
			throw ex2;
		}
	}
	
	
	protected NamingDirProvider newNamingProvider (Hashtable environment)
  	throws NamingException
	{
		try
		{
			// With no environment there is no URL or ID to resolve.
			if (environment == null)
			{
				throw new ServiceUnavailableException("Workspace Server or Workspace not specified.");
			}
			
			// if this is a URL create provider from URL
			String urlStr = (String)environment.get(Context.PROVIDER_URL);
			if (urlStr != null)
			{
				if (urlStr.indexOf("/workspaces/") > 0)
				{
					// open Workspace via URL
					WorkspaceEntry workspaceEntry = WorkspaceServerManager.getWorkspaceEntryByURL(urlStr);
      			    if (workspaceEntry == null)
	       			{
						throw new ServiceUnavailableException("Cannot open specified Workspace Server: " + urlStr);
					}
					// The provider keeps only this ID and resolves the workspace again through
					// WorkspaceServerManager on each call.
					ServiceID workspaceID = workspaceEntry.getWorkspaceID();
					
					// cache the WorkspaceServer and the Workspace (if the entry is a Workspace)
					WorkspaceServerManager.setWorkspaceServerByID(
					  workspaceEntry.getWorkspaceServer());
					// The entry may not be a Workspace; only real Workspace instances are cached
					// by workspace ID.
					if (workspaceEntry instanceof Workspace)
					{
						WorkspaceServerManager.setWorkspaceByID(workspaceID, (Workspace)workspaceEntry);
					}
					
					// create and return provider
					return new WorkspaceNamingDirProvider(workspaceID);
				}
				else if (urlStr.endsWith("/server"))
				{
					// open WorkspaceServer via URL
					WorkspaceServer workspaceServer = WorkspaceServerManager.
										getWorkspaceServerByURL(urlStr);
					if (workspaceServer == null)
					{
						throw new ServiceUnavailableException("Cannot open specified Workspace Server: " + urlStr);
					}
					
					// cache the created WorkspaceServer
					WorkspaceServerManager.setWorkspaceServerByID(workspaceServer);
					ServiceID workspaceServerID = workspaceServer.getWorkspaceServerID();
					
					// create and return provider
					return new WorkspaceServerNamingDirProvider(workspaceServerID);
				}
				else
				{
					throw new ServiceUnavailableException("Unrecognized provider URL: " + urlStr);
				}
			}
			
			// get ServiceID of the WorkspaceServer
			Object id = environment.get(AllianceInitialContextFactory.SERVER_ID);
			// A server ID wins over a workspace ID when both are present.
			if (id != null)
			{
				ServiceID workspaceServerID = null;
				if (id instanceof ServiceID)
				{
					workspaceServerID = (ServiceID)id;
				}
				else if (id instanceof String)
				{
					workspaceServerID = WorkspaceServerManager.parseServiceID((String)id);
				}
				
				// Unlike the workspace branch, the server is looked up now, so an unknown ID fails
				// here and not on first use.
				WorkspaceServer workspaceServer = WorkspaceServerManager.getWorkspaceServerByID(workspaceServerID);
				if (workspaceServer == null)
				{
					throw new ServiceUnavailableException("Cannot open specified Workspace Server: " + workspaceServerID);
				}
				
				// create and return provider
				return new WorkspaceServerNamingDirProvider(workspaceServerID);
			}
			
			// get ServiceID of the Workspace
			id = environment.get(AllianceInitialContextFactory.WORKSPACE_ID);
			if (id != null)
			{
				ServiceID workspaceID = null;
				// A value that is neither a ServiceID nor a String leaves workspaceID null. The
				// provider constructor then throws IllegalArgumentException, which the catch below
				// converts.
				if (id instanceof ServiceID)
				{
					workspaceID = (ServiceID)id;
				}
				else if (id instanceof String)
				{
					workspaceID = WorkspaceServerManager.parseServiceID((String)id);
				}
				
				// create and return provider
				return new WorkspaceNamingDirProvider(workspaceID);
			}
			
			// Reached when the environment has none of the three keys.
			throw new ServiceUnavailableException("Workspace Server or Workspace not specified.");
		}
		catch (Exception e)
		{
			// This also rewraps the ServiceUnavailableExceptions thrown above, so the specific
			// message is kept in both the new exception and its root cause.
			ServiceUnavailableException sue = new ServiceUnavailableException
			    (e.getMessage());
			sue.setRootCause(e);    
			throw sue;
		}
	}
	
}
