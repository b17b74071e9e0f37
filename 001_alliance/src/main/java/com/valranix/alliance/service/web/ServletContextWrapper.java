/*
 * Forwards to one context fixed at construction, so a subclass that changes a call can still pass
 * the rest through by calling the protected field directly. The null check in the constructor
 * means no forwarding method needs its own test.
 */
package com.valranix.alliance.service.web;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * A ServletContext that hands every call to the context it wraps; subclasses override what they
 * change. It is serializable when the wrapped context is.
 */
public class ServletContextWrapper implements ServletContext, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final and set only in the constructor, so a wrapper forwards to the same context for its
     * whole life; not transient, so serializing the wrapper also serializes this context.
     */
    protected final ServletContext context;

    public ServletContextWrapper(ServletContext context) 
        {
        // Failing here, at construction, keeps a null from surfacing later as an error inside an
        // unrelated forwarding call.
        if (context == null)
            throw new IllegalArgumentException("context cannot be null");
        this.context = context;
        }

    public ServletContext getContext(String uripath) 
        {
        return context.getContext(uripath);
        }

    public String getContextPath() 
        {
        return context.getContextPath();
        }

    public int getMajorVersion() 
        {
        return context.getMajorVersion();
        }

    public int getMinorVersion() 
        {
        return context.getMinorVersion();
        }

    public String getMimeType(String file) 
        {
        return context.getMimeType(file);
        }

    /**
     * Raw Set and Enumeration types follow the interface signatures; whatever the wrapped context
     * returns is handed back as given.
     */
    public Set getResourcePaths(String path) 
        {
        return context.getResourcePaths(path);
        }

    /**
     * MalformedURLException is declared only so the wrapped call's exception can pass through; the
     * wrapper adds no path check.
     */
    public URL getResource(String path) throws MalformedURLException 
        {
        return context.getResource(path);
        }

    public InputStream getResourceAsStream(String path) 
        {
        return context.getResourceAsStream(path);
        }

    public RequestDispatcher getRequestDispatcher(String path) 
        {
        return context.getRequestDispatcher(path);
        }

    public RequestDispatcher getNamedDispatcher(String name) 
        {
        return context.getNamedDispatcher(name);
        }

    public Servlet getServlet(String name) throws ServletException 
        {
        return context.getServlet(name);
        }

    public Enumeration getServlets() 
        {
        return context.getServlets();
        }

    public Enumeration getServletNames() 
        {
        return context.getServletNames();
        }

    public void log(String msg) 
        {
        context.log(msg);
        }

    /**
     * Each log overload goes to the matching overload of the wrapped context, keeping the argument
     * order of that overload.
     */
    public void log(Exception exception, String msg) 
        {
        context.log(exception, msg);
        }

    public void log(String message, Throwable throwable) 
        {
        context.log(message, throwable);
        }

    public String getRealPath(String path) 
        {
        return context.getRealPath(path);
        }

    public String getServerInfo() 
        {
        return context.getServerInfo();
        }

    public String getInitParameter(String name) 
        {
        return context.getInitParameter(name);
        }

    public Enumeration getInitParameterNames() 
        {
        return context.getInitParameterNames();
        }

    public Object getAttribute(String name) 
        {
        return context.getAttribute(name);
        }

    public Enumeration getAttributeNames() 
        {
        return context.getAttributeNames();
        }

    /**
     * Attribute writes and removals go straight to the wrapped context, so they are seen by any
     * code holding that context or another wrapper of it.
     */
    public void setAttribute(String name, Object object) 
        {
        context.setAttribute(name, object);
        }

    public void removeAttribute(String name) 
        {
        context.removeAttribute(name);
        }

    public String getServletContextName() 
        {
        return context.getServletContextName();
        }
}
