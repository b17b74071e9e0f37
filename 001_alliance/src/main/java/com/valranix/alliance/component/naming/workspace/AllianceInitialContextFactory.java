/*
 * Gets a JNDI initial context by loading the real factory class through a class loader and handing
 * the work to it. When the environment has a provider URL, a URLClassLoader is built whose only
 * codebase is "/server/classes/" on that URL's protocol, host and port, with this class's loader
 * as parent. Otherwise this class's own loader is used. The loaded factory receives the
 * environment unchanged. Any failure is rethrown as a ServiceUnavailableException, including a
 * malformed URL, a missing class or a naming error.
 */
package com.valranix.alliance.component.naming.workspace;

import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.spi.InitialContextFactory;

public class AllianceInitialContextFactory implements InitialContextFactory, Serializable
{
	static final long serialVersionUID = 3214352565438897967L;
	
	
	/**
	 * Environment key for a workspace; the implementation factory accepts a ServiceID or a String
	 * here.
	 */
	public static final String WORKSPACE_ID =
	  "com.valranix.alliance.component.naming.workspace_id";
	
	/**
	 * Environment key for a workspace server; the implementation checks it before WORKSPACE_ID.
	 */
	public static final String SERVER_ID =
	  "com.valranix.alliance.component.naming.server_id";
	
	
	public AllianceInitialContextFactory()
	{
	}
	
	
	public Context getInitialContext (Hashtable<?, ?> environment)
	throws NamingException
	{
		try
		{
			// get codebase URL
			ClassLoader cl = this.getClass().getClassLoader();
			String providerURLStr = null;
			if (environment != null)
			{
				providerURLStr = (String)environment.get(Context.PROVIDER_URL);
			}
			if (providerURLStr != null)
			{
				// create ClassLoader that retrieves class files from server codebase
				URL providerURL = new URL(providerURLStr);
				URL serverCodeBase = new URL(providerURL.getProtocol(),
			                                 providerURL.getHost(), providerURL.getPort(),
				                             "/server/classes/");
			    URL[] urls = new URL[1];
				urls[0] = serverCodeBase;
				// With parent delegation, classes the local loader can see come from it; only the
				// rest come from the server.
				cl = new URLClassLoader(urls, this.getClass().getClassLoader());
			}
			
			// create instance of factory implementation with server classloader
			Class factoryClass = Class.forName(
			  "com.valranix.alliance.component.naming.workspace.AllianceInitialContextFactoryImpl",
			  true,
			  cl
			);
			InitialContextFactory factory = (InitialContextFactory)factoryClass.newInstance();
			
			// create Context
			Context ctx = factory.getInitialContext(environment);

			return ctx;
		}
		catch (Exception ex)
		{
			// Callers always see ServiceUnavailableException, even when the delegate threw another
			// NamingException.
			ServiceUnavailableException ex2 = new ServiceUnavailableException (ex.getMessage());
			ex2.initCause(ex);
			throw ex2;
		}
	}
	
}
