/*
 * Serves naming and directory operations for one workspace, named by its ServiceID, by forwarding
 * each call to that workspace's name manager. Only the ID is held and serialized; getProvider
 * resolves the workspace through WorkspaceServerManager again on every call and keeps no
 * reference. When the entry found is not itself a Workspace, its workspace is fetched and
 * registered with the manager, and a veto is ignored. Names are parsed by a DefaultNameParser that
 * does not depend on the workspace.
 */
package com.valranix.alliance.component.naming.workspace;

import org.apache.avalon.excalibur.naming.DefaultNameParser;
import com.valranix.alliance.component.naming.directory.NamingDirProvider;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;

import java.io.Serializable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jini.core.lookup.ServiceID;

public class WorkspaceNamingDirProvider implements NamingDirProvider, Serializable
{
	static final long serialVersionUID = 7216038256826428406L;
	
	
	/**
	 * Final and checked non-null in the constructor, so getProvider can always put it in its error
	 * message.
	 */
	protected final ServiceID workspaceID;
	
	
	public WorkspaceNamingDirProvider (ServiceID workspaceID)
	{
		if (workspaceID == null)
		{
			throw new IllegalArgumentException("WorkspaceID cannot be null");
		}
		this.workspaceID = workspaceID;
	}
	
	/**
	 * Throws ServiceUnavailableException when the manager has no entry for the ID. Otherwise it
	 * returns the name manager of the entry, or of the workspace the entry gives.
	 */
	protected NamingDirProvider getProvider ()
		throws Exception, ServiceUnavailableException
	{
		WorkspaceEntry wse = WorkspaceServerManager.getWorkspaceEntryByID(workspaceID);
		if (wse != null)
		{
			Workspace ws;
			if (wse instanceof Workspace)
			{
				ws = (Workspace)wse;
			}
			else
			{
				ws = wse.getWorkspace();
				try
				{
					// A WorkspaceVetoException is swallowed, so the call goes on with this
					// workspace even when the manager refuses to register it.
					WorkspaceServerManager.setWorkspaceByID(ws);
                }
				catch (WorkspaceVetoException wve)
				{
				}
			}
			// The name manager is typed as NamingDirProvider, so each method below passes its
			// arguments to it unchanged.
			return ws.getNameManager();
		}
		else
		{
			throw new ServiceUnavailableException("Cannot access name service for workspaceID: " +
			                                       workspaceID.toString());
		}
	}
	
	
	//
	//  Methods required by the Naming interface
	//
	
	public NameParser getNameParser ()
	throws NamingException, Exception
	{
		// A new parser on each call; it does not touch the workspace, so it works even when the
		// workspace cannot be reached.
		return new DefaultNameParser();
	}
	
	//
	//  Methods required by the Dir interface
	//
	
    public void bind (Name name, String className, Object object)
	throws NamingException, Exception
	{
		// Each operation does its own lookup through getProvider, so a missing workspace shows up
		// as ServiceUnavailableException from any of them.
		getProvider().bind(name, className, object);
	}
	
	public void bind (Name name, String className, Object object,
	                  Attributes attrs)
	throws NamingException, Exception
	{
		getProvider().bind(name, className, object, attrs);
	}
	
	public void rebind (Name name, String className, Object object)
	throws NamingException, Exception
	{
		getProvider().rebind(name, className, object);
	}
	
	public void rebind (Name name, String className, Object object,
	                    Attributes attrs)
	throws NamingException, Exception
	{
		getProvider().rebind(name, className, object, attrs);
	}
	
	public void rename (Name oldName, Name newName)
	throws NamingException, Exception
	{
		getProvider().rename(oldName, newName);
	}
	
	public Context createSubcontext (Name name)
	throws NamingException, Exception
	{
		// Subcontexts come straight from the name manager and are not wrapped by this class.
		return getProvider().createSubcontext(name);
	}
	
	public DirContext createSubcontext (Name name, Attributes attrs)
	throws NamingException, Exception
	{
		return getProvider().createSubcontext(name, attrs);
	}
	
	public void destroySubcontext (Name name)
	throws NamingException, Exception
	{
		getProvider().destroySubcontext(name);
	}
	
	public NameClassPair[] list (Name name)
	throws NamingException, Exception
	{
		// Arrays from the name manager are returned as they are, with no filtering or copying
		// here.
		return getProvider().list(name);
	}
	
	public Binding[] listBindings (Name name)
	throws NamingException, Exception
	{
		return getProvider().listBindings(name);
	}
	
	public Object lookup (Name name)
	throws NamingException, Exception
	{
		return getProvider().lookup(name);
	}
	
	public void unbind (Name name)
	throws NamingException, Exception
	{
		getProvider().unbind(name);
	}
	
	
	public Attributes getAttributes (Name name,
	                                 String[] attrIds)
	throws NamingException, Exception
	{
		return getProvider().getAttributes(name, attrIds);
	}
	
	public void modifyAttributes (Name name,
	                              int mod_op, 
	                              Attributes attrs)
	throws NamingException, Exception
	{
		// mod_op is passed through unchecked; the name manager decides which codes it accepts.
		getProvider().modifyAttributes(name, mod_op, attrs);
	}

	public void modifyAttributes (Name name,
	                              ModificationItem[] mods)
	throws NamingException, Exception
	{
		getProvider().modifyAttributes(name, mods);
	}
	
	public DirContext getSchema (Name name)
	throws NamingException, Exception
	{
		return getProvider().getSchema(name);
	}
	
	
	/**
	* Retrieves a context containing the schema objects of 
	*  the named object's class definitions.
	*/
	public DirContext getSchemaClassDefinition (Name name)
	throws NamingException, Exception
	{
		return getProvider().getSchemaClassDefinition(name);
	}
	
	public SearchResult[] search (Name name, 
	                     Attributes matchingAttributes,
						 String[] attributesToReturn)
	throws NamingException, Exception
	{
		// Matching and the choice of returned attributes both happen in the name manager.
		return getProvider().search(name, matchingAttributes, attributesToReturn);
	}
	
	public SearchResult[] search (Name name,
	                     String filterExpr,
						 Object[] filterArgs,
						 SearchControls cons)
	throws NamingException, Exception
	{
		return getProvider().search(name, filterExpr, filterArgs, cons);
	}
	
}
