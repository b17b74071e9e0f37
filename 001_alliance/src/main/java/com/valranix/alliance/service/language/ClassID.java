/*
 * Identifies a class by a workspace ID plus a fully qualified class name, and resolves that pair
 * into a Class, a bean instance or a Customizer. Each resolving method first tries a
 * caller-supplied loader. If that fails, it calls the method of the same name on the workspace's
 * LanguageManager through reflection. If the manager's class does not declare that method, it
 * falls back to a class loader for the workspace code base, cached per code base in a static map.
 * The instance methods check that both parts of the ID are set and that the workspace can be
 * found, then hand off to the static overloads. Custom serialization upgrades the older stream
 * form (versionID 0) to the current one.
 */
package com.valranix.alliance.service.language;

import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceResourceIDImpl;
import com.valranix.alliance.util.AllianceClassUtil;

import java.beans.AppletInitializer;
import java.beans.Customizer;
import java.beans.beancontext.BeanContext;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoader;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

/**
 * T is the class the ID is expected to resolve to; nothing checks it, so a wrong T only shows up
 * as a ClassCastException where the result is used.
 */
public
class ClassID<T>
	extends WorkspaceResourceIDImpl<Class<T>>
{
	static final long serialVersionUID = 4127131684072272243L;
	/**
	 * 1 marks the current stream form; readObject treats a stream without this field as version 0
	 * and upgrades it.
	 */
	private int versionID = 1;

	/**
	 * Shared by every ClassID and keyed by the space-encoded code base string; getClassLoader
	 * synchronizes on the map before reading or adding loaders.
	 */
	static Map<String, ClassLoader> classLoaders = new HashMap<String, ClassLoader>();

	String fullClassName;

	public
	ClassID(Workspace workspace, String fullClassName)
	{
		this.fullClassName = fullClassName;
		// If getWorkspaceID fails remotely, the exception is swallowed and workspaceID stays
		// unset, so later resolving calls throw IllegalStateException instead.
		try {
			this.workspaceID = workspace.getWorkspaceID();
		}
		catch (java.rmi.RemoteException useless) { }
	}


	private
	void readObject(java.io.ObjectInputStream in)
		throws java.io.IOException, ClassNotFoundException
	{
		// readFields is used instead of defaultReadObject so that fields missing from older
		// streams can be read with explicit defaults.
		ObjectInputStream.GetField f = in.readFields();

		this.versionID = f.get("versionID", 0);
		this.fullClassName = (String)f.get("fullClassName", null);

		switch(this.versionID)
		{
			// Version 0 stored the workspace ID under "serviceID". It is copied into workspaceID
			// and the version is raised to 1, so the next write uses the current form.
			case 0:
				this.versionID++;
				this.workspaceID = (ServiceID)f.get("serviceID", null);
				// When an AllianceInput is mapping workspaces, the old ID is replaced by the new
				// workspace's ID; this happens only on the version 0 path.
				if(in instanceof AllianceInput)
				{
					AllianceInput ain = (AllianceInput)in;
					if(ain.getInputInfo().isMappingWorkspace())
					{
						this.workspaceID = ain.getInputInfo().getNewWorkspaceID();
					}

				}
		}
	}

	private
	void writeObject(java.io.ObjectOutputStream out)
		throws java.io.IOException
	{
		// Writes versionID (1 after any upgrade) and fullClassName, so streams written here never
		// take the version 0 branch of readObject.
		out.defaultWriteObject();
	}



	public
	String getClassName()
	{
		return(this.fullClassName);
	}

	public
	Class<T> loadClass()
		throws ClassNotFoundException, IllegalStateException, RemoteException
	{
		// The loader from AllianceClassUtil.getCallerClassLoader(1) is tried first, before the
		// workspace's language manager.
		return loadClass(AllianceClassUtil.getCallerClassLoader(1));
	}

	public
	Class<T> loadClass(ClassLoader defaultLoader)
		throws ClassNotFoundException, IllegalStateException, RemoteException
	{
		// A null workspaceID or an empty class name is rejected before any remote lookup.
		if((this.workspaceID == null) || (this.fullClassName == null) || (this.fullClassName.equals("")))
			throw new IllegalStateException("The ClassID components are not set.");

		Workspace workspace = this.getObjectWorkspace();

		if(null == workspace)
			throw new IllegalStateException("Cannot get a wokspace from its workspaceID (" + this.workspaceID + ").");

		return loadClass(workspace, this.fullClassName, defaultLoader);
	}

	public static
	Class loadClass(Workspace workspace, String fullClassName)
		throws ClassNotFoundException, IllegalStateException, RemoteException
	{
		return loadClass(workspace, fullClassName, AllianceClassUtil.getCallerClassLoader(1));
	}

	public static
	Class loadClass(Workspace workspace, String fullClassName, ClassLoader defaultLoader)
		throws ClassNotFoundException, IllegalStateException, RemoteException
	{
		if(workspace == null)
			throw new IllegalArgumentException("workspace not specified");

		if((fullClassName == null) || (fullClassName.equals("")))
			throw new IllegalArgumentException("class name not specified");

		Class c = null;
		// With a null defaultLoader the lookup goes straight to the language manager; a
		// ClassNotFoundException here is swallowed so the workspace paths get their turn.
		if(defaultLoader != null)
		{
			try
			{
				c = AllianceClassUtil.forName(fullClassName, defaultLoader);
				return(c);
			}
			catch(ClassNotFoundException tryOtherClassLoader)
			{}
		}
//
// The language manager's loadClass method is looked up by name; if it is
// missing, the class is loaded from the workspace code base instead.
//
		try
		{
			LanguageManager lm = workspace.getLanguageManager();
			Class[] argTypes = { String.class };
			// getDeclaredMethod finds only methods declared directly on the manager's concrete
			// class, so a loadClass that is only inherited leads to the code base fallback.
			java.lang.reflect.Method method = lm.getClass().getDeclaredMethod("loadClass", argTypes);
			Object[] args = { fullClassName };
			c = (Class)(method.invoke(lm, args));
		}
		catch(java.lang.reflect.InvocationTargetException ex)
		{
			// An exception thrown inside the manager's loadClass is rethrown as
			// ClassNotFoundException, with the original kept as the cause.
			throw(new ClassNotFoundException(fullClassName, ex));
		}
		catch(IllegalAccessException ex)
		{
			throw(new ClassNotFoundException(fullClassName, ex));
		}
		catch(NoSuchMethodException ex)
		{
			try
			{
				ClassLoader cl = getClassLoader(workspace);
				c = AllianceClassUtil.forName(fullClassName, cl);
			}
			catch(ClassNotFoundException ex2)
			{
				// The message adds the workspace name, e.g. a.B in workspace ws gives "a.B"
				// workspace: "ws".
				throw( new ClassNotFoundException(
					"\"" + fullClassName +
					"\" workspace: \"" + workspace.getWorkspaceName() + "\"",
					ex2)
				);
			}
		}

		// May be null if the language manager's loadClass returned null.
		return(c);
	}

	public
	boolean isClass()
		throws IllegalStateException, RemoteException
	{
		if((this.workspaceID == null) || (this.fullClassName == null) || (this.fullClassName.equals("")))
			throw new IllegalStateException("The ClassId components are not set.");

		Workspace workspace = this.getObjectWorkspace();

		if(null == workspace)
			throw new IllegalStateException("Cannot get a wokspace from its workspaceID (" + this.workspaceID + ").");

		return(isClass(workspace, this.fullClassName));
	}

	public static
	boolean isClass(final Workspace workspace, final String fullClassName)
		throws IllegalStateException, RemoteException
	{
		if(workspace == null)
			throw new IllegalArgumentException("workspace not specified");

		if((fullClassName == null) || (fullClassName.equals("")))
			throw new IllegalArgumentException("class name not specified");


		// Asks only the language manager's registry; no class loader is tried, so a class
		// reachable only through a local loader reports false.
		LanguageManager lm = workspace.getLanguageManager();
		return(lm.isClassRegistered(fullClassName));
	}

    public T instantiate()
        throws ClassNotFoundException, IOException, RemoteException
		{
        // The shorter overloads pass null for the bean context and the initializer, and use the
        // caller loader as the first loader to try.
        return( instantiate(null, null, AllianceClassUtil.getCallerClassLoader(1)) );
		}

	public T instantiate(BeanContext beanContext)
        throws ClassNotFoundException, IOException, RemoteException
		{
        return( instantiate(beanContext, null, AllianceClassUtil.getCallerClassLoader(1)) );
		}

	public T instantiate(BeanContext beanContext, AppletInitializer initializer)
        throws ClassNotFoundException, IOException, RemoteException
		{
        return( instantiate(beanContext, initializer, AllianceClassUtil.getCallerClassLoader(1)) );
		}

	public T instantiate(BeanContext beanContext, AppletInitializer initializer, ClassLoader defaultLoader)
		throws ClassNotFoundException, IOException, RemoteException
	{
		if((this.workspaceID == null) || (this.fullClassName == null) || (this.fullClassName.equals("")))
			throw new IllegalStateException("The ClassId components are not set.");

		Workspace workspace = this.getObjectWorkspace();

		if(null == workspace)
			throw new IllegalStateException("Cannot get a wokspace from its workspaceID (" + this.workspaceID + ").");

		// The cast is unchecked because of erasure; a bean of the wrong type fails only where the
		// caller uses it as T.
		return (T)instantiate(workspace, this.fullClassName, beanContext, initializer, defaultLoader);
	}

    public static Object instantiate(Workspace workspace, String beanName)
        throws ClassNotFoundException, IOException, RemoteException
		{
        return( instantiate(workspace, beanName, null, null, AllianceClassUtil.getCallerClassLoader(1)) );
		}

	public static Object instantiate(Workspace workspace, String beanName, BeanContext beanContext)
		throws ClassNotFoundException, IOException, RemoteException
        {
        	return( instantiate(workspace, beanName, beanContext, null, AllianceClassUtil.getCallerClassLoader(1)) );
        }

	public static Object instantiate(Workspace workspace, String beanName, BeanContext beanContext, AppletInitializer initializer)
		throws ClassNotFoundException, IOException, RemoteException
		{
        return( instantiate(workspace, beanName, beanContext, initializer, AllianceClassUtil.getCallerClassLoader(1)) );
		}

    public static Object instantiate(Workspace workspace, String beanName, BeanContext beanContext, AppletInitializer initializer, ClassLoader defaultLoader)
        throws ClassNotFoundException, IOException, RemoteException
		{
		if(workspace == null)
			throw new IllegalArgumentException("workspace not specified");

		if((beanName == null) || (beanName.equals("")))
			throw new IllegalArgumentException("bean name not specified");


		Object obj = null;
		if(defaultLoader != null)
		{
			try
			{
				// Both ClassNotFoundException and IOException from the default loader fall through
				// to the workspace paths, not just a missing class.
				obj = BeanFactory.instantiate(defaultLoader, beanName, beanContext, initializer);
				return(obj);
			}
			catch(ClassNotFoundException tryOtherClassLoader)
			{}
			catch(IOException  tryOtherClassLoader)
			{}
		}
//
// The language manager's instantiate method is looked up by name; if it is
// missing, the bean is instantiated from the workspace code base instead.
//
		try
		{
			LanguageManager lm = workspace.getLanguageManager();
			Class[] argTypes = { String.class, BeanContext.class, AppletInitializer.class };
			// The manager's method must be declared with exactly these three parameter types, or
			// the code base fallback is used.
			java.lang.reflect.Method method = lm.getClass().getDeclaredMethod("instantiate", argTypes);
			Object[] args = { beanName, beanContext, initializer };
			obj = method.invoke(lm, args);
		}
		catch(NoSuchMethodException ex)
		{
			try {
				ClassLoader cl = getClassLoader(workspace);
				// An IOException from this fallback is not wrapped and reaches the caller as it
				// is.
				obj = BeanFactory.instantiate(cl, beanName, beanContext, initializer);
			}
			catch(ClassNotFoundException ex2) {
				throw( new ClassNotFoundException(
					"\"" + beanName +
					"\" workspace: \"" + workspace.getWorkspaceName() + "\"",
					ex2)
				);
			}
		}
		catch(java.lang.reflect.InvocationTargetException ex) {
			throw(new ClassNotFoundException(beanName, ex));
		}
		catch(IllegalAccessException ex) {
			throw(new ClassNotFoundException(beanName, ex));
		}

		return(obj);
	}

	@Override
	public
	String toString()
	{
		// If the remote workspace lookup fails, the text shows "<unknown>" instead of a workspace
		// name.
		String workspaceID = "<unknown>";
		try {
			workspaceID = this.getObjectWorkspace().getWorkspaceName();
		}
		catch(RemoteException useless) { }

		return("ClassID(\"" + workspaceID + "\", \"" + this.getClassName() + "\")");
	}

	public
	T newInstance()
		throws ClassNotFoundException, InstantiationException, IllegalAccessException, RemoteException
	{
		// ClassNotFoundException and RemoteException are turned into IllegalStateException;
		// IllegalStateException from unset ID parts passes through unchanged.
		try {
			Class<T> aClass = this.loadClass();
			return aClass.newInstance();
		}
		catch(ClassNotFoundException ex) {
			throw(new IllegalStateException("Cannot find the class named '" + this.fullClassName + "'."));
		}
		catch(RemoteException ex) {
			throw(new IllegalStateException(ex.toString()));
		}
	}

    public static
    Customizer getCustomizer(Workspace workspace, String beanName)
    	throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException
    {
		return(getCustomizer(workspace, beanName, AllianceClassUtil.getCallerClassLoader(1)) );
	}
	
	public static
	Customizer getCustomizer(Workspace workspace, String beanClassName, ClassLoader defaultLoader)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException
	{
		if(workspace == null)
			throw new IllegalArgumentException("workspace not specified");

		if((beanClassName == null) || (beanClassName.equals("")))
			throw new IllegalArgumentException("bean name not specified");


		Class customizerClass = null;

        // A null result from the default loader's lookup, like a null default loader, moves the
        // lookup on to the language manager.
        if(defaultLoader != null)
			customizerClass = AllianceClassUtil.getCustomizerClass(beanClassName, defaultLoader);

//
// The language manager's getCustomizerClass method is looked up by name; if it
// is missing, the customizer class is taken from the workspace code base instead.
//
		if(customizerClass == null)
        {
			try 
			{
				LanguageManager lm = workspace.getLanguageManager();
				Class[] argTypes = { String.class };
				// Same reflective lookup as loadClass: the manager's class must itself declare
				// getCustomizerClass(String).
				java.lang.reflect.Method method = lm.getClass().getDeclaredMethod("getCustomizerClass", argTypes);
				Object[] args = { beanClassName };
				customizerClass = (Class)(method.invoke(lm, args));
			}
			catch(NoSuchMethodException ex) {
                ClassLoader cl = getClassLoader(workspace);
				customizerClass = AllianceClassUtil.getCustomizerClass(beanClassName, cl);
			}
			catch(java.lang.reflect.InvocationTargetException ex) {
				throw(new ClassNotFoundException(beanClassName, ex));
			}
			catch(IllegalAccessException ex) {
				throw(new ClassNotFoundException(beanClassName, ex));
			}
		}

        // Null means neither path found a customizer. Otherwise the class needs an accessible
        // no-arg constructor, and a class that is not a Customizer fails the cast.
        if(customizerClass != null)
        { 
			Customizer customizer = (Customizer)customizerClass.newInstance();
			return(customizer);
		}
		else
			return(null);
	}

	public
	Customizer getCustomizer() throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException
	{
		return( getCustomizer(this.getObjectWorkspace(), this.getClassName(), AllianceClassUtil.getCallerClassLoader(1)) );
	}

	public
	Customizer getCustomizer(ClassLoader defaultLoader) throws ClassNotFoundException, IllegalAccessException, InstantiationException, RemoteException
	{
		return( getCustomizer(this.getObjectWorkspace(), this.getClassName(), defaultLoader) );
	}

	protected static
	ClassLoader getClassLoader(Workspace workspace) throws IllegalStateException, RemoteException
	{
		try
		{
			// Spaces are encoded first because an RMI code base is a space-separated list of URLs,
			// so a path containing a space would otherwise split into two entries.
			String workspaceCodeBase = toRMICodeBase(workspace.getCodeBase());
			ClassLoader classLoader;
			
			synchronized(classLoaders) {
			if(classLoaders.containsKey(workspaceCodeBase))
			{
				classLoader = classLoaders.get(workspaceCodeBase);
			}
			else
			{
				// Without a security manager a plain URLClassLoader is built over the single code
				// base URL; with one, RMIClassLoader supplies the loader for that code base.
				if ( System.getSecurityManager() == null ) {
					classLoader = new URLClassLoader(new URL[] { new URL(workspaceCodeBase) });
				} else {
					classLoader = RMIClassLoader.getClassLoader(workspaceCodeBase);
				}
			}
			
			// Runs on a cache hit as well, putting back the same loader it just read.
			classLoaders.put(workspaceCodeBase, classLoader);
			}

			return (classLoader);
		}
		catch(MalformedURLException ex)
		{
			// A code base that is not a valid URL is reported as IllegalStateException naming the
			// workspace, with the MalformedURLException as the cause.
			IllegalStateException ex2 = new IllegalStateException("Cannot get class loader for workspace \"" + workspace.getWorkspaceName() + "\"");
			ex2.initCause(ex);
			throw(ex2);
		}
	}

	protected
	static String toRMICodeBase(String urlStr)
	{
		// Only spaces are escaped; e.g. "file:/My Work/ws/" becomes "file:/My%20Work/ws/", and
		// every other character is copied as it is.
		StringBuffer sb = new StringBuffer(urlStr.length());
		for(int i = 0; i < urlStr.length(); i++)
		{
			char c = urlStr.charAt(i);
			if(c == ' ')
			{
				sb.append("%20");
			}
			else
			{
				sb.append("" + c);
			}
		}

		return(sb.toString());
	}


	public
	String getObjectName()
	{
		return(getClassName());
	}

	public
	Class<T> getObject() throws RemoteException
	{
		try{
			return loadClass();
		}
		catch( ClassNotFoundException ex ) {
			// ClassNotFoundException is wrapped as RemoteException to fit this method's signature.
			throw( new RemoteException(ex.getMessage(),ex) );
		}
	}
	
	public
	boolean objectExists() throws RemoteException
	{
		// Existence is tested by actually loading the class. Only ClassNotFoundException gives
		// false; IllegalStateException and RemoteException propagate.
		boolean exists = true;
		try {
			loadClass();
		}
		catch(ClassNotFoundException ex) {
			exists = false;
		}
		
		return exists;
	}
}
