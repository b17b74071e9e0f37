/*
 * Holds a fixed ServletConfig of a servlet name, an init-parameter map and a context, and
 * serializes them with default field serialization.
 */
package com.valranix.alliance.service.web;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServletConfigImpl implements ServletConfig, Serializable {
    static final long serialVersionUID = 4879600055918100969L;

    final String servletName;
    final Map servletParameters;
    final ServletContext servletContext;

    public ServletConfigImpl(String servletName, Map servletParameters, ServletContext servletContext) 
        {
        this.servletName       = servletName;
        // A null map becomes the empty map, so lookups below never dereference null.
        this.servletParameters = servletParameters == null ?  Collections.EMPTY_MAP : servletParameters;
        this.servletContext    = servletContext;
        }

    /**
     * All fields are non-transient, so default reading restores everything and nothing needs
     * recomputing.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
       {
       in.defaultReadObject();
       }

    private void writeObject(ObjectOutputStream out) throws IOException 
       {
       out.defaultWriteObject();
       }

    public String getServletName()
        {
        return servletName;
        }

    public ServletContext getServletContext() 
        {
        return servletContext;
        }

    /**
     * A stored value may be a String, returned as is; a String[], of which the first element is
     * returned, or null when the array is empty; or any other object, returned as its toString().
     * A missing name gives null.
     */
    public String getInitParameter(String name) 
        {
        Object param = servletParameters.get(name);
        if(param instanceof String)
            {
            return (String) param;
            }
          else if(param instanceof String[]) 
            {
            try 
                {
                return ((String[]) param)[0];
                }
              catch(IndexOutOfBoundsException ex) 
                {
                return null;
                }
            }
        return param == null ? null : param.toString(); 
       }

    public Enumeration getInitParameterNames() 
        {
        return Collections.enumeration(servletParameters.keySet()); // NOT a copy
        }
}
