/*
 * Builds http and https handlers that wrap the platform's own handler for the protocol, found by
 * searching the handler package list, and reach its protected methods through reflection. After
 * the wrapped handler opens a connection, a SessionID request property holding the session ID from
 * AllianceProperties is added when the URL path is exactly four segments of the form
 * workspaces/x/repository/y. For any other protocol, or when no handler can be built, null is
 * returned, so URL falls back to its default handler lookup.
 */
package com.valranix.alliance.service.network;

import com.valranix.alliance.util.AllianceProperties;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.rmi.UnexpectedException;
import java.security.AccessController;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.jini.core.lookup.ServiceID;

import sun.security.action.GetPropertyAction;

/**
 * An URLStreamHandlerFactory which sets the session ID as a property in HTTP
 * requests for the repository public methods, and uses default handlers
 * otherwise.
 * 
 */
public class AllianceURLStreamHandlerFactory implements URLStreamHandlerFactory {
	
	/**
	 * Read once at class load and defaults to true; any value other than "true" (case ignored)
	 * turns it off, and it only decides whether plain http URLs get the session header.
	 */
	static final boolean isJSSEProviderEnabled = System.getProperty(
			"com.valranix.alliance.security.JSSEProviderEnabled",
			Boolean.TRUE.toString()).compareToIgnoreCase(
			Boolean.TRUE.toString()) == 0;
	
	private static final String protocolPathProp = "java.protocol.handler.pkgs";
	
	class AllianceURLStreamHandler extends URLStreamHandler {
		final URLStreamHandler proxyHandler;
		
		/**
		 * A null class, which the lookup returns when no handler loads, makes this throw;
		 * createURLStreamHandler swallows that and returns null.
		 */
		protected AllianceURLStreamHandler(Class handlerClass) throws Exception {
			proxyHandler = (URLStreamHandler)handlerClass.newInstance();
		}
		
		protected URLConnection openConnection(URL u)  throws IOException {
			URLConnection conn = null;
			
			try {
				
				Class[] paramTypes = new Class[] {URL.class};
				// getDeclaredMethod looks only at the handler's own class, so openConnection must
				// be declared there rather than inherited.
				Method method = proxyHandler.getClass().getDeclaredMethod("openConnection", paramTypes); 
				method.setAccessible(true);
				Object[] args = new Object[] {u};
				conn = (URLConnection)method.invoke(proxyHandler, args);
				
			} catch (Exception ex) {
				
				if (ex instanceof IOException) {
					
					throw (IOException)ex;
					
				} else {

					MessageHandler.debug(10, ex);
					// UnexpectedException is an IOException, so reflection failures still fit this
					// method's throws clause.
					throw new UnexpectedException("", ex);
					
				}
				
			}
			
			// https URLs always qualify; http URLs qualify only when isJSSEProviderEnabled is
			// false.
			if ((("https".equals(u.getProtocol())) || ("http".equals(u
					.getProtocol())) && !isJSSEProviderEnabled)) {
				ServiceID sessionID = (ServiceID) AllianceProperties
						.get("sessionID");
				
				if (sessionID != null) {
					
					String path = u.getPath();
					
					if (path == null) {
						
						String externalForm = u.toExternalForm();
						
						if (externalForm != null) {
							
							u = new URL(externalForm);
							
						}
						
						path = u.getPath();
						
						if (path == null) {
							
							return conn;
							
						}
						
					}
					
					// For the path /workspaces/w1/repository/r1 the tokens are workspaces, w1,
					// repository and r1 with none left, so the header is set. /workspaces/w1 runs
					// out of tokens, and the caught NoSuchElementException leaves conn unchanged.
					// A fifth segment blocks the header.
					StringTokenizer tok = new StringTokenizer(path, "/");
					
					try {
						
						if (tok.nextToken().equals("workspaces")) {
							
							if (tok.nextToken() != null) {
								
								if (tok.nextElement().equals("repository")) {
									
									if (tok.nextToken() != null) {
										
										if (!tok.hasMoreTokens()) {
											
											conn.setRequestProperty(
													"SessionID",
													sessionID.toString());
											
										}
										
									}
									
								}
								
							}
							
						}
						
					} catch (NoSuchElementException e) {
					}
					
				}
				
			}
			
			return conn;
		}
		
		protected int getDefaultPort() {
			// Stays -1 if the wrapped handler's getDefaultPort cannot be found or called.
			int defaultPort = -1;
			
			try {
				
				Class[] paramTypes = new Class[0];
				Method method = proxyHandler.getClass().getDeclaredMethod("getDefaultPort", paramTypes);
				method.setAccessible(true);
				Object[] args = new Object[0];
				defaultPort = ((Integer)method.invoke(proxyHandler, args)).intValue();
				
			} catch (Exception e) {
			}
			
			return defaultPort;
		}
		
	}
	
	private static Class getURLStreamHandlerClass(String protocol) {
		String packagePrefixList = AccessController
				.doPrivileged(new GetPropertyAction(protocolPathProp, ""));
		
		if (packagePrefixList != "") {
			packagePrefixList = packagePrefixList + "|";
		}
		packagePrefixList = packagePrefixList + "sun.net.www.protocol";
		
		StringTokenizer packagePrefixIter = new StringTokenizer(
				packagePrefixList, "|");
		Class cls = null;
		
		while ((cls == null) && packagePrefixIter.hasMoreTokens()) {
			String packagePrefix = packagePrefixIter.nextToken().trim();
			
			if ("com.sun.javaws.net.protocol".equals(packagePrefix)) {
				
				MessageHandler.debug("skipping " + packagePrefix);
				
			} else {
				
				String clsName = packagePrefix + "." + protocol + ".Handler";
				
				try {
					
					cls = Class.forName(clsName);
					
				} catch (ClassNotFoundException e) {
					
					// The system class loader is the second attempt, after this class's own loader
					// fails.
					try {
						
						ClassLoader cl = ClassLoader.getSystemClassLoader();
						
						if (cl != null) {
							
							cls = cl.loadClass(clsName);
							
						}
						
					} catch (Exception e1) {
					}
					
				}
				
			}
			
		}
		
		return cls;
	}
	
	public AllianceURLStreamHandlerFactory() {
		super();
		
	}
	
	/**
	 * Returns a delegate of the default URLStreamHandler.
	 * 
	 */
	public URLStreamHandler createURLStreamHandler(String protocol) {
		URLStreamHandler handler = null;
		
		try {
			
			if ("http".equals(protocol)) {
				
				handler = new AllianceURLStreamHandler(getURLStreamHandlerClass("http"));
				
			} else if ("https".equals(protocol)) {
				
				handler = new AllianceURLStreamHandler(getURLStreamHandlerClass("https"));
				
			}
			
		} catch (Exception ex) {
		}
		
		return handler;
	}
	
}
