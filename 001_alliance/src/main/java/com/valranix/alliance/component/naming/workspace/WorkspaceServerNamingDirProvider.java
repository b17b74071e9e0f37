/*
 * Presents a Workspace Server as the root of a naming directory: the first component of a name
 * picks a workspace by name, and the remaining components are passed to that workspace's own
 * NamingDirProvider. getWorkspaceServer resolves the server from the stored ServiceID on every
 * call. getWorkspaceProvider turns a workspace name into the provider that receives the delegated
 * operations. Names coming back from a delegate get the workspace component put back in front, and
 * Contexts from lookups, bindings, searches and subcontext creation are wrapped by
 * newRemoteContext so later calls through them route back into a provider. A single-component name
 * addresses a workspace itself: it can be created with attributes, destroyed, looked up and have
 * its entry attributes read, but binding, unbinding, moving between workspaces and attribute
 * modification are refused.
 */
package com.valranix.alliance.component.naming.workspace;

import org.apache.avalon.excalibur.naming.DefaultNameParser;
import com.valranix.alliance.component.naming.DefaultNamespace;
import org.apache.avalon.excalibur.naming.NamingProvider;
import com.valranix.alliance.component.naming.RemoteContext;
import com.valranix.alliance.component.naming.RemoteContextImpl;
import com.valranix.alliance.component.naming.directory.DefaultDirNamespace;
import com.valranix.alliance.component.naming.directory.NamingDirProvider;
import com.valranix.alliance.component.naming.directory.RemoteDirContextImpl;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceEntry;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.service.workspace.event.WorkspaceServerUnavailableException;
import com.valranix.alliance.service.workspace.event.WorkspaceVetoException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jini.core.lookup.ServiceID;

/**
 * This class implements the NamingDirProvider interface for Workspace Server instances.
 */
public class WorkspaceServerNamingDirProvider implements NamingDirProvider, Serializable
{
    /**
     * Fixed so that serialized providers stay compatible; workspaceServerID is the only serialized
     * state, because the parser field is transient.
     */
    static final long serialVersionUID = -6432840555600662486L;

    /**
     * The ServiceID of the Workspace Server.
     */
    protected final ServiceID workspaceServerID;

    /**
     * The default NameParser implementation.
     */
    private transient NameParser m_nameparser = null;

    /**
     * Creates a new WorkspaceServerNamingDirProvider.
     */
    public WorkspaceServerNamingDirProvider(ServiceID workspaceServerID)
    {
        // Every operation resolves the server from this ID, and getWorkspaceServer's error message
        // calls toString on it, so a null ID is rejected up front.
        if (workspaceServerID == null) {
            throw new IllegalArgumentException("workspaceServerID cannot be null");
        }
        this.workspaceServerID = workspaceServerID;
    }

    /**
     * Looks the server up on each call instead of holding a reference, so the provider carries
     * only the ID across serialization. WorkspaceServerUnavailableException is converted to JNDI's
     * ServiceUnavailableException, so callers see only NamingException types.
     */
    protected WorkspaceServer getWorkspaceServer() throws ServiceUnavailableException
    {
        try {
            return WorkspaceServerManager.getWorkspaceServerByID(workspaceServerID);
        }
        catch (WorkspaceServerUnavailableException ex) {
            throw new ServiceUnavailableException(
                    "Cannot get Workspace Server for workspaceServerID: " +
                    workspaceServerID.toString());
        }
     }

    /**
     * Resolves wsName to a live Workspace, registers it with WorkspaceServerManager, and returns
     * the workspace's name manager as the delegate for all deeper names. An unknown name becomes
     * NameNotFoundException, and a RemoteException becomes ServiceUnavailableException with the
     * original kept as its cause.
     */
    protected NamingDirProvider getWorkspaceProvider(String wsName)
            throws NameNotFoundException, ServiceUnavailableException
    {
        WorkspaceServer wss = getWorkspaceServer();
        try {
            Workspace ws = wss.getWorkspaceByName(wsName);
            if (ws == null) {
                throw new NameNotFoundException(wsName);
            }

            // A veto from the registration is ignored, so delegation still proceeds when the
            // manager refuses to record the workspace.
            try {
                WorkspaceServerManager.setWorkspaceByID(ws);
            }
            catch (WorkspaceVetoException ex) {
                // Do nothing.
            }
            return ws.getNameManager();
        }
        catch (RemoteException ex) {
            ServiceUnavailableException ex2 = new ServiceUnavailableException(ex.getMessage());
            ex2.initCause(ex);
            throw ex2;
        }
    }

    /**
     * Unlike getWorkspaceProvider, this only reads the WorkspaceEntry and builds a
     * WorkspaceNamingDirProvider from its workspace ID; it neither fetches nor registers the
     * Workspace. newRemoteContext uses it to give wrapped contexts their provider.
     */
    protected NamingDirProvider newWorkspaceProvider(String wsName)
            throws NameNotFoundException, ServiceUnavailableException
    {
        WorkspaceServer wss = getWorkspaceServer();
        try {
            WorkspaceEntry workspaceEntry = wss.getWorkspaceEntryByName(wsName);
            if (workspaceEntry == null) {
                throw new NameNotFoundException(wsName);
            }
            return new WorkspaceNamingDirProvider(workspaceEntry.getWorkspaceID());
        }
        catch (RemoteException ex) {
            ServiceUnavailableException ex2 = new ServiceUnavailableException(ex.getMessage());
            ex2.initCause(ex);
            throw ex2;
        }
    }

    /**
     * Get the NameParser used by this implementation.
     *
     * @return The instance of NameParser stored in this object.
     */
    public NameParser getNameParser() throws NamingException, Exception
    {
        // Created lazily because the field is transient: after deserialization it is null, and the
        // first call here rebuilds it.
        if( m_nameparser == null )
        {
            m_nameparser = new DefaultNameParser();
        }
        return m_nameparser;
    }

    /**
     * Binds within a workspace; throws OperationNotSupportedException for a workspace name itself.
     */
    public void bind(Name name, String className, Object object) throws NamingException, Exception
    {
        // An empty name is this root and a one-component name is a workspace, and neither can be
        // bound. For example, "ws1/a/b" becomes a bind of "a/b" in the workspace named ws1.
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to bind self");
        }
        if (name.size() == 1) {
            throw new OperationNotSupportedException("Cannot bind to WorkspaceServerContext");
        }

        // getSuffix(1) removes the workspace component, so the delegate sees a name relative to
        // its own workspace.
        getWorkspaceProvider(name.get(0)).bind(name.getSuffix(1), className, object);
    }

    /**
     * Binds within a workspace; throws OperationNotSupportedException for a workspace name itself.
     */
    public void bind(Name name, String className, Object object,
                     Attributes attrs) throws NamingException, Exception
    {
        // The same checks as the three-argument bind; the attributes are passed to the workspace's
        // provider unchanged.
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to bind self");
        }
        if (name.size() == 1) {
            throw new OperationNotSupportedException("Cannot bind to " + name.get(0));
        }

        getWorkspaceProvider(name.get(0)).bind(name.getSuffix(1), className, object, attrs);
    }

    /**
     * Rebinds within a workspace; throws OperationNotSupportedException for a workspace name itself.
     */
    public void rebind(Name name, String className, Object object) throws NamingException, Exception
    {
        // The same routing as bind: rebinding the root or a whole workspace is refused, and deeper
        // names go to the workspace's provider.
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to rebind self");
        }
        if (name.size() == 1) {
            throw new OperationNotSupportedException("Cannot rebind to " + name.get(0));
        }

        getWorkspaceProvider(name.get(0)).rebind(name.getSuffix(1), className, object);
    }

    /**
     * Rebinds within a workspace; throws OperationNotSupportedException for a workspace name itself.
     */
    public void rebind(Name name, String className, Object object, Attributes attrs) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to rebind self");
        }
        if (name.size() == 1) {
            throw new OperationNotSupportedException("Cannot rebind to " + name.get(0));
        }

        getWorkspaceProvider(name.get(0)).rebind(name.getSuffix(1), className, object, attrs);
    }

    /**
     * Renames within a workspace; throws OperationNotSupportedException when moving between workspaces.
     */
    public void rename(Name oldName, Name newName) throws NamingException, Exception
    {
        // Only the first component of oldName is checked for emptiness. In the branch after this
        // one, newName.get(0) is read directly, so newName needs at least one component there.
        if (oldName.size() == 0) {
            throw new InvalidNameException("Failed to rename self");
        }
        // When both names have one component, the workspace named by oldName receives an empty old
        // name and newName exactly as given, and that delegate decides the outcome.
        if (oldName.size() == 1 && newName.size() == 1) {
            getWorkspaceProvider(oldName.get(0)).rename(oldName.getSuffix(1), newName);
        }
        else if (oldName.get(0).equals(newName.get(0))) {
            getWorkspaceProvider(oldName.get(0)).rename(
                    oldName.getSuffix(1), newName.getSuffix(1));
        }
        else {
            throw new OperationNotSupportedException(
                    "Cannot move entries between workspace contexts");
        }
    }

    /**
     * Creates a subcontext within a workspace; a new workspace requires attributes.
     */
    public Context createSubcontext(Name name) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to create null subcontext");
        }
        // A bare workspace name cannot be created without applicationName and typeName, so callers
        // must use the overload that takes Attributes.
        if (name.size() == 1) {
            throw new OperationNotSupportedException(
                    "New workspace context requires attributes.");
        }

        Context ctx = getWorkspaceProvider(name.get(0)).createSubcontext(name.getSuffix(1));
        // The delegate's context is wrapped under the full name, so operations on it keep routing
        // through a provider.
        return newRemoteContext(ctx, name);
    }

    /**
     * Add another workspace for the given name:
     */
    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to create null subcontext");
        }
        // A one-component name creates a new workspace on the server. Deeper names fall through to
        // the delegation at the end of the method.
        if (name.size() == 1) {
            WorkspaceServer wss = getWorkspaceServer();
            String wsName = name.get(0);
            // The duplicate check runs before any attribute is read, so an existing name fails
            // with NameAlreadyBoundException even when the attributes are also invalid.
            if (wss.isWorkspace(wsName)) {
                throw new NameAlreadyBoundException(name.toString());
            }

            Attribute attr;
            String applicationName;
            // applicationName and typeName are required, and each value is cast to String.
            attr = attrs.get("applicationName");
            if (attr != null) {
                applicationName = (String) attr.get();
            }
            else {
                throw new InvalidAttributesException(
                        "applicationName must be specified");
            }

            String typeName;
            attr = attrs.get("typeName");
            if (attr != null) {
                typeName = (String) attr.get();
            }
            else {
                throw new InvalidAttributesException(
                            "typeName must be specified");
            }

            // encryptDocuments is optional and defaults to false; when present, its value must be
            // a Boolean.
            boolean encryptDocs = false;
            attr = attrs.get("encryptDocuments");
            if (attr != null) {
                if (attr.get() instanceof Boolean) {
                    encryptDocs = ((Boolean) attr.get()).booleanValue();
                }
                else {
                    throw new InvalidAttributesException(
                            "encryptDocuments must be boolean");
                }
            }

            // arguments is optional and stays null when absent; when present, its value must be a
            // Map.
            Map<String, Object> args = null;
            attr = attrs.get("arguments");
            if (attr != null) {
                if (attr.get() instanceof Map) {
                    args = (Map) attr.get();
                }
                else {
                    throw new InvalidAttributesException(
                            "arguments must be a Map");
                }
            }

            try {

                // The profile records the local host name and the local user's full name as the
                // creator of the workspace.
                Map<String, Object> profile = new HashMap<String, Object>();
                profile.put("CREATED_HOST",
                            WorkspaceServerManager.getLocalHostName());
                profile.put("CREATED_BY",
                            WorkspaceServerManager.getLocalUserFullName());

                Workspace workspace = wss.createWorkspace(
                        wsName, applicationName, typeName, encryptDocs, args, profile);
                ServiceID workspaceID = workspace.getWorkspaceID();

                // The new workspace is registered under its ID. As in getWorkspaceProvider, a veto
                // is ignored and the created workspace is still returned.
                try {
                    WorkspaceServerManager.setWorkspaceByID(workspaceID, workspace);
                }
                catch (WorkspaceVetoException ex) {
                    // Do nothing.
                }

                // A null ctx makes newRemoteContext build a RemoteDirContextImpl whose provider is
                // a WorkspaceNamingDirProvider for the new workspace.
                return (DirContext) newRemoteContext(null, name);
            }
            catch (Exception ex) {
                // Every failure in this block, including NamingExceptions from newRemoteContext
                // and runtime exceptions, reaches the caller as a plain NamingException whose
                // cause is the original.
                NamingException ex2 = new NamingException(ex.getMessage());
                ex2.initCause(ex);
                throw ex2;
            }
        }

        // A name below a workspace creates a subcontext through that workspace's provider, and the
        // result is wrapped under the full name.
        DirContext ctx = 
                getWorkspaceProvider(name.get(0)).createSubcontext(name.getSuffix(1), attrs);
        return (DirContext) newRemoteContext(ctx, name);
    }

    /**
     * Destroy the workspace or the workspace subcontext for the given name:
     */
    public void destroySubcontext(Name name) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to destroy self");
        }

        // The name is checked before destroyWorkspace is called, so a missing workspace is
        // reported as NameNotFoundException.
        if (name.size() == 1) {
            String wsName = name.get(0);
            WorkspaceServer wss = getWorkspaceServer();
            if (!wss.isWorkspace(wsName)) {
                throw new NameNotFoundException(name.get(0));
            }
            wss.destroyWorkspace(wsName);
        }
        else {
            // A deeper name destroys a subcontext inside its workspace. The workspace itself stays
            // in place.
            getWorkspaceProvider(name.get(0)).destroySubcontext(name.getSuffix(1));
        }
    }

    /**
     * Get a list of all the workspaces in the WorkspaceServer.
     */
    public NameClassPair[] list(Name name) throws NamingException, Exception
    {
        // At the root there is one pair per workspace name. Each pair carries the
        // RemoteDirContextImpl class name, because lookup of a workspace returns that type.
        if (name.size() == 0) {
            WorkspaceServer wss = getWorkspaceServer();
            Collection wsNames = wss.getWorkspaceNames();
            NameClassPair[] ncp = new NameClassPair[wsNames.size()];

            int i = 0;
            Iterator itr = wsNames.iterator();
            while (itr.hasNext()) {
                String wsName = (String) itr.next();
                ncp[i++] = new NameClassPair(wsName, RemoteDirContextImpl.class.getName());
            }
            return ncp;
        }

        // Now get the name classes from the provider:
        NamingProvider provider = getWorkspaceProvider(name.get(0));
        // The delegate's names are relative to its workspace and are parsed with the delegate's
        // own parser.
        NameClassPair[] ncps = provider.list(name.getSuffix(1));
        NameParser parser = provider.getNameParser();
        for (int i = 0; i < ncps.length; i++) {
            // getPrefix(1) keeps only the workspace component, so a delegate name "a" listed under
            // "ws1/docs" is returned as "ws1/a".
            Name ncpName = name.getPrefix(1).addAll(parser.parse(ncps[i].getName()));
            ncps[i] = new NameClassPair(ncpName.toString(), ncps[i].getClassName(),
                                        ncps[i].isRelative());
        }
        return ncps;
    }

    /**
     * Get a list of all the workspaces in the WorkspaceServer.
     */
    public Binding[] listBindings(Name name) throws NamingException, Exception
    {
        // Listing the root builds a live context object for each workspace. Each one goes through
        // newRemoteContext, which looks up that workspace's entry once.
        if (name.size() == 0) {
            WorkspaceServer wss = getWorkspaceServer();
            Collection wsNames = wss.getWorkspaceNames();
            Binding[] bindings = new Binding[wsNames.size()];

            int i = 0;
            NameParser parser = getNameParser();
            Iterator itr = wsNames.iterator();
            while (itr.hasNext()) {
                String wsName = (String) itr.next();
                // The binding name is parsed so that newRemoteContext receives a one-component
                // Name and builds a provider for that workspace.
                Context ctx = newRemoteContext(null, parser.parse(wsName));
                bindings[i++] = new Binding(wsName, RemoteDirContextImpl.class.getName(), ctx);
            }
            return bindings;
        }

        // Now get the bindings from the provider:
        NamingProvider provider = getWorkspaceProvider(name.get(0));
        // Bindings from the delegate are rewritten in place before the array is returned.
        Binding[] bindings = provider.listBindings(name.getSuffix(1));
        NameParser parser = provider.getNameParser();
        for (int i = 0; i < bindings.length; i++) {
            Name bname = name.getPrefix(1).addAll(parser.parse(bindings[i].getName()));
            Object bobj = bindings[i].getObject();
            if (bobj instanceof Context) {
                Context ctx = (Context) bobj;
                // A Context's name is rebuilt from its getNameInNamespace result rather than from
                // the binding name, and it is then prefixed with the workspace component.
                Name cname = name.getPrefix(1).addAll(parser.parse(ctx.getNameInNamespace()));
                bobj = newRemoteContext(ctx, cname);
            }
            bindings[i] = new Binding(bname.toString(), bindings[i].getClassName(),
                                  bobj, bindings[i].isRelative());
        }
        return bindings;
    }

    /**
     * A context that is already a RemoteContext is only rebased onto the full name and reused.
     * Otherwise a new remote context is built, and only the type of ctx is used. A null ctx or a
     * DirContext gives a RemoteDirContextImpl; any other Context gives a RemoteContextImpl.
     */
    protected Context newRemoteContext(Context ctx, Name name) throws NamingException
    {
        if (ctx instanceof RemoteContext)
        {
            ((RemoteContext) ctx).setBaseName(name);
            return ctx;
        }

        NamingProvider provider;
        // An empty name means the root, so this provider serves the context. Otherwise the first
        // component selects a WorkspaceNamingDirProvider.
        if (name.size() == 0) {
            provider = this;
        }
        else {
            provider = newWorkspaceProvider(name.get(0));
        }

        // The provider and a fresh namespace are passed to the remote context through these
        // environment keys. The directory and plain branches differ only in the namespace type and
        // the context class.
        Hashtable<String, Object> environment = new Hashtable<String, Object>();
        if (ctx == null || ctx instanceof DirContext) {
            environment.put("com.valranix.alliance.component.naming.NamingProvider", provider);
            environment.put("com.valranix.alliance.component.naming.Namespace", new DefaultDirNamespace());
            ctx = new RemoteDirContextImpl(environment, name);
        }
        else {
            environment.put("com.valranix.alliance.component.naming.NamingProvider", provider);
            environment.put("com.valranix.alliance.component.naming.Namespace", new DefaultNamespace());
            ctx = new RemoteContextImpl(environment, name);
        }

        return ctx;
    }

    /**
     * Get an Object given its name:
     */
    public Object lookup(Name name) throws NamingException, Exception
        {
        // The root resolves to a directory context backed by this provider.
        if (name.size() == 0) {
            return newRemoteContext(null, name);
        }

        if (name.size() == 1) {
            WorkspaceServer wss = getWorkspaceServer();
            String wsName = name.get(0);
            // Existence is checked here, so a missing workspace fails at lookup rather than on
            // later use of the returned context.
            if (!wss.isWorkspace(wsName)) {
                throw new NameNotFoundException(wsName);
            }

            return newRemoteContext(null, name);
        }

        Object obj = getWorkspaceProvider(name.get(0)).lookup(name.getSuffix(1));
        // Only Context results are wrapped, under the full name. Other objects are returned
        // exactly as the delegate gave them.
        if (obj instanceof Context)
        {
            obj = newRemoteContext((Context) obj, name);
        }
        return obj;
    }

    /**
     * Unbinds a name within a workspace; a workspace itself cannot be unbound.
     */
    public void unbind(Name name) throws NamingException, Exception
    {
        // Neither the root nor a workspace can be unbound; removing a workspace is done through
        // destroySubcontext.
        if (name.size() == 0) {
            throw new InvalidNameException("Failed to unbind self");
        }
        if (name.size() == 1) {
            throw new OperationNotSupportedException("Failed to unbind " + name);
        }

        getWorkspaceProvider(name.get(0)).unbind(name.getSuffix(1));
    }

    /**
     * Get the attributes for the construct named by Name.
     *
     * @param name the Name of construct to get the attributes of.
     *
     * @return The attributes of construct.
     */
    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new NamingException("Cannot get attributes of root");
        }

        // Workspace attributes come from the server's WorkspaceEntry rather than from a delegate.
        if (name.size() == 1) {
            WorkspaceServer wss = getWorkspaceServer();
            WorkspaceEntry workspaceEntry =
                    wss.getWorkspaceEntryByName(name.get(0));
            if (workspaceEntry == null) {
                // An unknown workspace here raises ServiceUnavailableException, not the
                // NameNotFoundException used by the other methods.
                throw new ServiceUnavailableException(name.get(0));
            }

            // A null attrIds requests all six supported attributes.
            if (attrIds == null) {
                attrIds = new String[] {
                    "codeBase",
                    "createdByHost",
                    "creationDate",
                    "creator",
                    "encrypted",
                    "workspaceID"
                };
            }

            Object value;
            Attributes attrs = new BasicAttributes();
            // Unknown ids are skipped without error. A repeated id replaces the earlier attribute,
            // because BasicAttributes.put replaces by id.
            for (int i = 0; i < attrIds.length; i++) {

                if ("codeBase".equals(attrIds[i])) {
                    value = workspaceEntry.getCodeBase();
                    attrs.put(attrIds[i], value);
                }

                else if ("createdByHost".equals(attrIds[i])) {
                    value = workspaceEntry.getCreatedByHost();
                    attrs.put(attrIds[i], value);
                }

                else if ("creationDate".equals(attrIds[i])) {
                    value = workspaceEntry.getCreationDate();
                    attrs.put(attrIds[i], value);
                }

                else if ("creator".equals(attrIds[i])) {
                    value = workspaceEntry.getCreator();
                    attrs.put(attrIds[i], value);
                }

                else if ("encrypted".equals(attrIds[i])) {
                    // The primitive flag is boxed so it can be stored as an attribute value.
                    value = new Boolean(workspaceEntry.isEncrypted());
                    attrs.put(attrIds[i], value);
                }

                else if ("workspaceID".equals(attrIds[i])) {
                    value = workspaceEntry.getWorkspaceID();
                    attrs.put(attrIds[i], value);
                }
            }
            return attrs;
        }

        return getWorkspaceProvider(name.get(0)).getAttributes(name.getSuffix(1), attrIds);
    }

    /**
     * Workspace attributes are read-only through this provider, and only entries inside a
     * workspace can be modified.
     */
    public void modifyAttributes(Name name, int mod_op, Attributes attrs) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new AttributeModificationException(
                    "Cannot modify attributes of root");
        }

        if (name.size() == 1) {
            throw new AttributeModificationException(
                    "Cannot modify attributes of " + name.get(0));
        }

        getWorkspaceProvider(name.get(0)).modifyAttributes(name.getSuffix(1), mod_op, attrs);
    }

    /**
     * The same restriction as the mod_op overload; the modification items are passed to the
     * delegate unchanged.
     */
    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException, Exception
    {
        if (name.size() == 0) {
            throw new AttributeModificationException(
                    "Cannot modify attributes of root");
        }

        if (name.size() == 1) {
            throw new AttributeModificationException(
                    "Cannot modify attributes of " + name.get(0));
        }

        getWorkspaceProvider(name.get(0)).modifyAttributes(name.getSuffix(1), mods);
    }

    /**
     * Throws an OperationNotSupportedException.
     */
    public DirContext getSchema(Name name) throws NamingException, Exception
    {
        throw new OperationNotSupportedException();
    }

    /**
     * Throws an OperationNotSupportedException.
     */
    public DirContext getSchemaClassDefinition(Name name) throws NamingException, Exception
    {
        throw new OperationNotSupportedException();
    }

    public SearchResult[] search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException, Exception
    {
        // A root search matches workspace entries. The default return set has four attributes and
        // leaves out codeBase and encrypted.
        if (name.size() == 0) {
            if (attributesToReturn == null) {
                attributesToReturn = new String[] {
                    "createdByHost",
                    "creationDate",
                    "creator",
                    "workspaceID"
                };
            }

            List<SearchResult> searchResultList = new ArrayList<SearchResult>();
            NameParser parser = getNameParser();
            // Maps each workspace name to its WorkspaceEntry. One server call supplies both the
            // names and the entries for the whole search.
            Map wsEntries = getWorkspaceServer().getWorkspaceNamesAndEntries();

            Iterator itr = wsEntries.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry item = (Map.Entry) itr.next();
                String wsName = (String) item.getKey();
                WorkspaceEntry wsEntry = (WorkspaceEntry) item.getValue();

                NamingEnumeration matchingEnum;
                boolean match = true;

                // With null matchingAttributes, every workspace matches.
                if (matchingAttributes != null) {
                    matchingEnum = matchingAttributes.getAll();

                    while (matchingEnum.hasMore()) {
                        Attribute matchingAttr = (Attribute) matchingEnum.next();
                        String attrId = matchingAttr.getID();

                        Object value = null;
                        if ("createdByHost".equals(attrId)) {
                            value = wsEntry.getCreatedByHost();
                        }
                        else if ("creationDate".equals(attrId)) {
                            value = wsEntry.getCreationDate();
                        }
                        else if ("creator".equals(attrId)) {
                            value = wsEntry.getCreator();
                        }
                        else if ("workspaceID".equals(attrId)) {
                            value = wsEntry.getWorkspaceID();
                        }
                        else {
                            // An id outside the four supported ones can never match, so the
                            // workspace is excluded.
                            match = false;
                            break;
                        }

                        // An attribute with no values matches on the id alone. With exactly one
                        // value, the entry's value must be contained in it. With two or more
                        // values, the workspace never matches. For example, creator="x" matches
                        // only entries whose creator equals "x".
                        if (matchingAttr.size() > 0 &&
                                (matchingAttr.size() != 1 || !matchingAttr.contains(value))) {
                            match = false;
                            break;
                        }
                    }
                }

                if (match) {
                    Object value;
                    Attributes attrs = new BasicAttributes();
                    // Requested ids that are not supported are left out of the result without
                    // error.
                    for (int i = 0; i < attributesToReturn.length; i++) {
                        String attrId = attributesToReturn[i];
                        if ("createdByHost".equals(attrId)) {
                            value = wsEntry.getCreatedByHost();
                            attrs.put(attrId, value);
                        }
                        else if ("creationDate".equals(attrId)) {
                            value = wsEntry.getCreationDate();
                            attrs.put(attrId, value);
                        }
                        else if ("creator".equals(attrId)) {
                            value = wsEntry.getCreator();
                            attrs.put(attrId, value);
                        }
                        else if ("workspaceID".equals(attrId)) {
                            value = wsEntry.getWorkspaceID();
                            attrs.put(attrId, value);
                        }
                    }
                    // getPrefix(0) is empty, so the context name is just the workspace name, and
                    // the result name is that name relative to the root.
                    Name wsCtxName = name.getPrefix(0).addAll(parser.parse(wsName));
                    Context ctx = newRemoteContext(null, wsCtxName);
                    SearchResult result =
                            new SearchResult(wsName, ctx, attrs);
                    searchResultList.add(result);
                }
            }

            return searchResultList.toArray(new SearchResult[searchResultList.size()]);
        }

        // Results from the delegate are changed in place: each name gets the workspace prefix, and
        // each Context object is wrapped under its full name.
        NamingDirProvider provider = getWorkspaceProvider(name.get(0));
        SearchResult[] results = provider.search(
                name.getSuffix(1), matchingAttributes, attributesToReturn);
        NameParser parser = provider.getNameParser();
        for (int i = 0; i < results.length; i++) {
            Name sname = name.getPrefix(1).addAll(parser.parse(results[i].getName()));
            Object sobj = results[i].getObject();
            if (sobj instanceof Context) {
                Context ctx = (Context) sobj;
                Name cname = name.getPrefix(1).addAll(parser.parse(ctx.getNameInNamespace()));
                sobj = newRemoteContext(ctx, cname);
                results[i].setObject(sobj);
            }
            results[i].setName(sname.toString());
        }
        return results;
    }

    public SearchResult[] search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException, Exception
    {
        // Filter searches are served only inside a workspace. The root gives
        // NameNotFoundException, and a bare workspace name gives OperationNotSupportedException.
        if (name.size() == 0) {

            throw new NameNotFoundException();
        }

        if (name.size() == 1) {
                throw new OperationNotSupportedException("Not yet implemented.");
        }

        NamingDirProvider provider = getWorkspaceProvider(name.get(0));
        SearchResult[] results = provider.search(
                name.getSuffix(1), filterExpr, filterArgs, cons);
        NameParser parser = provider.getNameParser();
        // The same rewrite as the attribute search: names get the workspace component in front,
        // and contexts are rebased or wrapped.
        for (int i = 0; i < results.length; i++) {
            Name sname = name.getPrefix(1).addAll(parser.parse(results[i].getName()));
            Object sobj = results[i].getObject();
            if (sobj instanceof Context) {
                Context ctx = (Context) sobj;
                Name cname = name.getPrefix(1).addAll(parser.parse(ctx.getNameInNamespace()));
                sobj = newRemoteContext(ctx, cname);
                results[i].setObject(sobj);
            }
            results[i].setName(sname.toString());
        }
        return results;
    }
}
