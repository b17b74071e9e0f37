package com.valranix.alliance.service.naming;

import org.apache.avalon.excalibur.naming.DefaultNameParser;
import com.valranix.alliance.component.naming.DefaultNamespace;
import org.apache.avalon.excalibur.naming.Namespace;
import org.apache.avalon.excalibur.naming.NamingProvider;
import com.valranix.alliance.component.naming.RemoteContext;
import com.valranix.alliance.component.naming.RemoteContextImpl;
import com.valranix.alliance.component.naming.directory.AbstractLocalDirContext;
import com.valranix.alliance.component.naming.directory.DefaultDirNamespace;
import com.valranix.alliance.component.naming.directory.RemoteDirContextImpl;
import com.valranix.alliance.component.naming.memory.directory.MemoryDirContext;
import com.valranix.alliance.component.naming.workspace.WorkspaceNamingDirProvider;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The NameManagerImpl is an adapter which exports a MemoryDirContext into the
 * workspace name manager.
 * @see javax.naming.directory.DirContext
 * @see com.valranix.alliance.component.naming.memory.directory.MemoryDirContext
 */
public class NameManagerImpl
    extends WorkspaceManagerImpl
    implements NameManager
{
    static final long serialVersionUID = -8163746335110194769L;

    /**
     * The root context of this name manager.
     */
    protected final AbstractLocalDirContext m_root;

    /**
     * Create a NameManagerImpl which exports a MemoryDirContext into a
     * workspace name manager.
     * @param workspace the workspace this name manager exports
     */
    public NameManagerImpl(WorkspaceImpl workspace)
	throws RemoteException
    {
	super(workspace);

	// create a namespace, name parser and root context
	DefaultNameParser parser = new DefaultNameParser();
	Namespace namespace = new DefaultDirNamespace();
	// m_root is final and assigned only here. Every naming operation below delegates to this
	// in-memory directory context.
	m_root = new MemoryDirContext(namespace, parser, null, null);
    }

    /**
     * Only default field handling is used. Any state added later must be written in writeObject
     * and read back here in the same order.
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out)
	throws IOException
    {
	out.defaultWriteObject();
    }

    /**
     * Return a remote context pointing to the root context managed by this
     * name manager.
     */   
    public DirContext getInitialDirContext()
	throws NamingException
    {
	// A null context makes newRemoteContext build a directory wrapper based at the empty name,
	// that is, the root.
	return (DirContext)newRemoteContext(null, getNameParser().parse(""));
    }

    /**
     * Gets the NameParser associated with this name manager.
     * @return the NameParser for the managed context
     */
    public NameParser getNameParser()
	throws NamingException
    {
	// The parser comes from the root, so names parsed with it follow the root context's syntax.
	return m_root.getNameParser(new CompositeName());
    }

    /**
     * Binds a name to an object.  All intermediate contexts and the target
     * context (that named by all but terminal atomic component of the name)
     * must already exist.
     * @param name the name to bind; may be empty
     * @param className the class of the object to bind
     * @param obj the object to bind; possibly null
     * @throws NameAlreadyBoundException if name is already bound
     * @throws InvalidAttributesException if object did not supply all mandatory
     * attributes
     * @throws NamingException if a naming exception is encountered
     */
    public void bind(Name name, String className, Object obj)
	throws NamingException
    {
	bind(name, className, obj, null);
	// markModified runs only after the delegated bind returns. A NamingException thrown by the
	// bind skips it.
	markModified();
    }

    /**
     * Binds a name to an object, overwriting any existing binding. All
     * intermediate contexts and the target context (that named by all but
     * terminal atomic component of the name) must already exist.
     * If an object is already bound to name, its binding is
     * replaced so that name is bound to obj.
     *
     * @param name the name to bind; may be empty
     * @param className the class of the object to bind
     * @param obj the object to bind; possibly null
     * @throws InvalidAttributesException if object did not supply all mandatory
     * attributes
     * @throws NamingException if a naming exception is encountered
     */
    public void rebind(Name name, String className, Object obj)
	throws NamingException
    {
	rebind(name, className, obj, null);
	markModified();
    }

    /**
     * Rename a context.
     * @param oldName the existing name of a context
     * @param newName the new name for a context
     * @throws NamingException if a naming exception is encountered
     */
    public void rename(Name oldName, Name newName)
        throws NamingException
    {
	// see if we're trying to rename the workspace context
	if (oldName.size() == 0) {
	    // An empty old name means the workspace context itself. Renaming it to the root is
	    // refused.
	    if (newName.size() == 0) {
		throw new NameAlreadyBoundException
		    ("Failed to rename workspace to root");
	    }
	    // The workspace can only be renamed to a single component, such as "proj". The rename goes
	    // through the workspace server, not m_root, as renameWorkspace(currentName, "proj").
	    if (newName.size() != 1) {
		throw new OperationNotSupportedException
		    ("Cannot move workspace from workspace context");
	    }
	    WorkspaceImpl workspace = getWorkspace();
	    String oldWSName = workspace.getWorkspaceName();
	    WorkspaceServerImpl workspaceServer =
		workspace.getWorkspaceServer();
	    workspaceServer.renameWorkspace(oldWSName, newName.get(0));
	} else {
	    // Any other name cannot be moved onto the workspace context.
	    if (newName.size() == 0) {
		throw new OperationNotSupportedException
		    ("Cannot move " + oldName + " to workspace context");
	    }
	    m_root.rename(oldName, newName);
	    markModified();
	}
    }

    /**
     * Creates and binds a new context. Creates a new context with the given
     * name and binds it in the target context (that named by all but
     * terminal atomic component of the name). All intermediate contexts and
     * the target context must already exist.
     * 
     * @param name the name of the context to create;
     *        may not be empty
     * @return the newly created context
     * @throws NameAlreadyBoundException if name is already bound
     * @throws NamingException if a naming exception is encountered
     */
    public Context createSubcontext(Name name)
	throws NamingException
    {
	// The empty name is the root, which always exists, so it is reported as already bound.
	if (name.size() == 0) {
	    throw new NameAlreadyBoundException("\"\"");
	}
	Context ctx = m_root.createSubcontext(name);
	markModified();
	// The caller receives a remote wrapper, not the in-memory context that m_root created.
	return newRemoteContext(ctx, name);
    }

    /**
     * Destroy a context from the namespace.
     * @param name the name of the context to destroy
     * @throws NamingException if the context cannot be destroyed
     */
    public void destroySubcontext(Name name)
	throws NamingException
    {
	m_root.destroySubcontext(name);
	markModified();
    }

    /**
     * List contents of a context.  Enumerates the names bound in the named
     * context, along with the class names of objects bound to them. The
     * contents of any subcontexts are not included.
     * <p>
     * If a binding is added to or removed from this context, its effect on
     * an enumeration previously returned is not specified.
     * @param name the name of the context to list
     * @return the names of the given context and their associated class names
     * @throws NamingException if the named context cannot be listed
     * or object was not found
     */
    public NameClassPair[] list(Name name)
	throws NamingException
    {
	NamingEnumeration myenum = m_root.listBindings(name);
	ArrayList<NameClassPair> pairs = new ArrayList<NameClassPair>();
	while (myenum.hasMore()) {
	    Binding binding = (Binding)myenum.next();
	    Object object = binding.getObject();
	    String className = null;
	    // Plain values are stored wrapped in a Binding by bind, so the class name is taken from
	    // the inner object.
	    if (object instanceof Binding) {
		Binding entry = (Binding)binding.getObject();
		className = (entry.getObject() == null) ? entry.getClassName() : entry.getObject().getClass().getName();
	    } else if (object instanceof DirContext) {
		// Contexts are reported as RemoteContext because lookup and listBindings hand out remote
		// wrappers, not the stored context.
		className = RemoteContext.class.getName();
	    } else if (object instanceof Context) {
		className = RemoteContext.class.getName();
	    } else {
		className = object.getClass().getName();
	    }
	    // The name is cloned so add does not change the caller's Name. For example, listing "a/b"
	    // with a binding "c" yields "a/b/c".
	    String bname = ((Name)name.clone()).add(binding.getName()).toString();
	    pairs.add(new NameClassPair(bname, className));
	}
	return pairs.toArray(new NameClassPair[0]);
    }

    /**
     * List contents of a context.  Enumerates the names bound in the named
     * context, along with the objects bound to them. The contents of any
     * subcontexts are not included.
     * <p>
     * If a binding is added to or removed from this context, its effect on an
     * enumeration previously returned is not specified.
     * @param name the name of the context to list
     * @return the bindings in the named context
     * @throws NamingException if the named context cannot be listed
     */
    public Binding[] listBindings(Name name)
	throws NamingException
    {
	NamingEnumeration myenum = m_root.listBindings(name);
	ArrayList<Binding> bindings = new ArrayList<Binding>();
	while (myenum.hasMore()) {
	    Binding binding = (Binding)myenum.next();
	    Object object = binding.getObject();
	    String className = null;
	    if (object instanceof Binding) {
		Binding entry = (Binding)binding.getObject();
		// Unwraps one level, matching the Binding wrapper added by bind.
		object = entry.getObject();
	    } else if (object instanceof Context) {
		object = newRemoteContext((Context)object, ((Name)name.clone()).add(binding.getName()));
	    }
	    // For a wrapped context, this is the wrapper's class, not the stored context's class.
	    className = (object == null) ? null : object.getClass().getName();
	    String bname = ((Name)name.clone()).add(binding.getName()).toString();
	    Binding result = new Binding(bname, className, object);
	    bindings.add(result);
	}
	return bindings.toArray(new Binding[bindings.size()]);
    }

    /**
     * Looks up and returns an object bound to a specified name.  Contexts
     * are returned wrapped in a remote context.
     * @param name the name of the target object
     * @return the object bound to the name, or a remote context
     *         if this name is bound to a context
     * @throws NameNotFoundException if name not found
     * @throws NamingException if a naming exception is encountered
     */
    public Object lookup(Name name)
	throws NamingException
    {
	Object object = m_root.lookup(name);
	// Stored values sit inside a Binding, so it is unwrapped before returning. Contexts are
	// replaced by remote wrappers based at the looked-up name.
	if (object instanceof Binding) {
	    object = ((Binding)object).getObject();
	} else if (object instanceof Context) {
	    object = newRemoteContext((Context)object, name);
	}
	return object;
    }

    /**
     * Unbind a name.  There is no guarantee the name is effectively bound
     * to the current object, just that the name is not / no longer bound.
     * @param name the name in the target context (the context named by all but
     * terminal atomic component of the name) to unbind; may not be empty
     * @throws NamingException if a naming exception is encountered
     */
    public void unbind(Name name)
	throws NamingException
    {
	m_root.unbind(name);
	markModified();
    }

    /**
     * Retrieves attributes of a directory entry.
     *
     * @param name the name of the target object;
     * may not be empty
     * @param attrIds the identifiers of the attributes to
     * retrieve. null indicates that all attributes should be retrieved.
     * An empty array indicates that none should be returned.
     * @return the requested attributes; never null
     * @throws NamingException if a naming exception is encountered
     */
    public Attributes getAttributes(Name name,
				    String[] attrIds)
	throws NamingException
    {
	// Attributes of the root itself are never exposed. Only named entries below it have
	// attributes.
	if (name.size() == 0) {
	    throw new NamingException("Cannot get attributes of root");
	}
	return m_root.getAttributes(name, attrIds);
    }

    /**
     * Modify the attributes for the named context.
     *
     * @param name the name of the target object.
     * may not be empty.
     * @param mod_op the modification op.
     * @param attrs the set of attributes to modifiy
     * @throws NamingException if a naming exception is encountered
     */
    public void modifyAttributes(Name name,
				  int mod_op,
				  Attributes attrs)
	throws NamingException
    {
	// Root attributes cannot be changed. The state is marked modified only after m_root accepts
	// the change.
	if (name.size() == 0) {
	    throw new AttributeModificationException
		("Cannot modify root attributes");
	}
	m_root.modifyAttributes(name, mod_op, attrs);
	markModified();
    }

    /**
     * Modify the attributes for the named context using an ordered list
     * of modifications.
     *
     * @param name the name of the target object.
     * may not be empty.
     * @param mods of array of modification items.
     * @throws NamingException if a naming exception is encountered
     */
    public void modifyAttributes(Name name,
				  ModificationItem[] mods)
	throws NamingException
    {
	// Same root rule as the single-operation form. The modification items are applied by m_root in
	// array order.
	if (name.size() == 0) {
	    throw new AttributeModificationException
		("Cannot modify root attributes");
	}
	m_root.modifyAttributes(name, mods);
	markModified();
    }

    /**
     * Binds a name to an object, along with associated attributes.
     * If attrs is non-null, the binding is created with the supplied
     * attributes.
     *
     * @param name the name to bind; may be empty
     * @param className the class of the object to bind
     * @param obj the object to bind
     * @param attrs the attributes to associate with the binding
     * @throws NamingException if a naming exception is encountered
     */
    public void bind(Name name,
		     String className,
		     Object obj,
		     Attributes attrs)
	throws NamingException
    {
	bind(name, className, obj, attrs, false);
	markModified();
    }

    protected void bind(Name name,
			String className,
			Object obj,
			Attributes attrs,
			boolean rebind)
	throws NamingException
    {
	// if remoting is enabled, the remote component will appear
	// as MarshalledObject
	if (obj instanceof MarshalledObject)  {
	    // get() deserializes the marshalled value, which can throw ClassNotFoundException or
	    // IOException; both are handled below.
	    try {
		// obtain the remote reference
		Object uobj = ((MarshalledObject)obj).get();

		// replace the context with a local reference
		if (uobj instanceof RemoteContext) {
		    Context ctx = (Context)uobj;
		    String nins = ctx.getNameInNamespace();
		    Object lobj = null;
		    try {
			lobj = m_root.lookup(getNameParser().parse(nins));
		    } catch (Exception e) {
			// ignore
		    }
		    obj = (lobj instanceof Context) ? lobj : uobj;
		    // className is overwritten with the actual class, so the caller's value is ignored for
		    // contexts.
		    className = obj.getClass().getName();
		} else if (uobj instanceof Context) {
		    obj = uobj;
		    className = obj.getClass().getName();
		}
	    } catch (ClassNotFoundException ex) {
		// ClassNotFoundException and IOException are converted to NamingException, with the
		// original kept as the cause, because callers only handle NamingException.
		NamingException ex2 = new NamingException(ex.getMessage());
		ex2.initCause(ex);
		throw ex2;
	    } catch (IOException ex) {
		NamingException ex2 = new NamingException(ex.getMessage());
		ex2.initCause(ex);
		throw ex2;
	    }
	}
	// Contexts and existing Bindings are stored as they are. Any other value is wrapped in a
	// Binding that is marked relative and carries the full name and className. lookup, list and
	// listBindings rely on this single level of wrapping.
	if (!(obj instanceof Context) && !(obj instanceof Binding)) {
	    obj = new Binding(name.toString(), className, obj, true);
	}
	// rebind replaces an existing entry, while bind fails if the name is already bound.
	if (rebind) {
	    m_root.rebind(name, obj, attrs);
	} else {
	    m_root.bind(name, obj, attrs);
	}
	markModified();
    }

    /**
     * Binds a name to an object, along with associated attributes,
     * overwriting any existing binding.
     *
     * @param name the name to bind; may be empty
     * @param className the class of the object to bind
     * @param obj the object to bind
     * @param attrs the attributes to associate with the binding
     * @throws NamingException if a naming exception is encountered
     */
    public void rebind(Name name, String className, Object obj,
			Attributes attrs)
	throws NamingException
    {
	bind(name, className, obj, attrs, true);
	markModified();
    }


    /**
     * Creates and binds a new context, along with associated attributes.
     * This method creates a new subcontext with the given name, binds it in
     * the target context (that named by all but terminal atomic component
     * of the name), and associates the supplied attributes with the context.
     * All intermediate and target contexts must already exist.
     *
     * @param name the name of the context to create; may not be empty
     * @param attrs the attributes to associate with the newly created context
     * @return the newly created context
     * @throws NamingException if a naming exception is encountered
     */
    public DirContext createSubcontext(Name name, Attributes attrs)
	throws NamingException
    {
	DirContext ctx = m_root.createSubcontext(name, attrs);
	// markModified runs before wrapping, so a failure in newRemoteContext still leaves the change
	// recorded.
	markModified();
	return (DirContext)newRemoteContext(ctx, name);
    }

    /**
     * Returns the schema associated with the named context.  The schema
     * describes rules regarding the structure of the namespace and the
     * attributes stored within it.
     *
     * @param name the name of the target context
     * @return a DirContext object containing the schema associated with the target context
     * @throws NamingException if a naming exception is encountered
     * @see #getSchemaClassDefinition
     */
    public DirContext getSchema(Name name)
	throws NamingException
    {
	return m_root.getSchema(name);
    }

    /**
     * Returns a schema definition associated with the object's class.
     *
     * @param name the name of the target context
     * @return a DirContext containing the named object's class definitions.
     * @throws NamingException if a naming exception is encountered
     * @see #getSchema
     */
    public DirContext getSchemaClassDefinition(Name name)
	throws NamingException
    {
	return m_root.getSchemaClassDefinition(name);
    }

    /**
     * Searches in a single context for objects that contain a specified set of
     * attributes.  This method returns the attributes and names of the matching objects.
     *
     * @param matchingAttributes the attributes to match
     * @param attributesToReturn the attributes to return;
     * null means return all attributes of the object, an empty array returns no attrs
     * @param name the name of the context to search
     * @return A non-null array of SearchResults
     * @throws NamingException if a naming exception is encountered
     */
    public SearchResult[] search(Name name,
				  Attributes matchingAttributes,
				  String[] attributesToReturn)
	throws NamingException
    {
	NamingEnumeration results =
	    m_root.search(name, matchingAttributes, attributesToReturn);
	ArrayList<SearchResult> list = new ArrayList<SearchResult>();
	while (results.hasMoreElements()) {
	    SearchResult result = (SearchResult)results.next();
	    Object obj = result.getObject();
	    // Contexts in results are replaced by remote wrappers based at the searched name. Other
	    // objects are returned unchanged.
	    if (obj instanceof Context) {
		result.setObject(newRemoteContext((Context)obj, name));
	    }
	    list.add(result);
	}
	return list.toArray(new SearchResult[list.size()]);
    }

    /**
     * Searches in the named context for entries that satisfy the given
     * search filter.
     *
     * @param name the name of the context to search
     * @param filterExpr the filter expression
     * @param filterArgs the arguments to substitute into the filter expression
     * @param cons the controls or search behavior
     * @return a non-null array of SearchResults
     * @throws InvalidSearchFilterException if the search filter specified
     * is not supported or understood by the underlying directory
     * @throws NamingException if a naming exception is encountered
     */
    public SearchResult[] search(Name name, String filterExpr,
				  Object[] filterArgs,
				  SearchControls cons)
	throws NamingException
    {
	NamingEnumeration results =
	    m_root.search(name, filterExpr, filterArgs, cons);
	ArrayList<SearchResult> list = new ArrayList<SearchResult>();
	while (results.hasMoreElements()) {
	    SearchResult result = (SearchResult)results.next();
	    Object obj = result.getObject();
	    // Same context wrapping as the attribute-matching search.
	    if (obj instanceof Context) {
		result.setObject(newRemoteContext((Context)obj, name));
	    }
	    list.add(result);
	}
	return list.toArray(new SearchResult[list.size()]);
    }

    /**
     * Wraps a context in a remote context for the given name; a null or
     * directory context becomes a remote directory context.
     */
    protected Context newRemoteContext(Context ctx,
				       Name name)
	throws NamingException
    {
	// An existing RemoteContext is reused, and its base name is reset in place to the given name.
	if (ctx instanceof RemoteContext) {
	    ((RemoteContext)ctx).setBaseName(name);
	    return ctx;
	}
	// The provider is built from this workspace's ID and placed in the wrapper's environment.
	NamingProvider provider =
	    new WorkspaceNamingDirProvider(getWorkspaceID());
	Hashtable<String,Object> environment = new Hashtable<String,Object>();
	// ctx only selects the kind of wrapper; the new wrapper is built from the environment and name
	// alone. A null or directory context gets a directory wrapper; a plain Context gets a plain
	// one.
	if (ctx != null && !(ctx instanceof DirContext)) {
	    environment.put("com.valranix.alliance.component.naming.NamingProvider", provider);
	    environment.put("com.valranix.alliance.component.naming.Namespace", new DefaultNamespace());
	    ctx = new RemoteContextImpl(environment, name);
	} else {
	    environment.put("com.valranix.alliance.component.naming.NamingProvider", provider);
	    environment.put("com.valranix.alliance.component.naming.Namespace", new DefaultDirNamespace());
	    ctx = new RemoteDirContextImpl(environment, name);
	}
	return ctx;
    }
}
