package com.valranix.alliance.service.web;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * A ServletConfig that hands every call to the configuration it wraps; subclasses override what
 * they change. It is serializable when the wrapped configuration is.
 */
public class ServletConfigWrapper implements ServletConfig, Serializable {
    private static final long serialVersionUID = 1L;

    protected final ServletConfig config;

    public ServletConfigWrapper(ServletConfig config) 
        {
        if (config == null)
            throw new IllegalArgumentException("config cannot be null");
        this.config = config;
        }

    public String getServletName() 
        {
        return config.getServletName();
        }

    public ServletContext getServletContext() 
        {
        return config.getServletContext();
        }

    public String getInitParameter(String name) 
        {
        return config.getInitParameter(name);
        }

    public Enumeration getInitParameterNames() 
        {
        return config.getInitParameterNames();
        }
}
