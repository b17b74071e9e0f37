/*
 * Acts as the ServletContext for one named context and maps resource paths onto files under the
 * root directory from AllianceUtility.getAllianceRootDirectory(). getRealPath decides which paths
 * are accepted. getResource and getResourcePaths, and through them getResourceAsStream, resolve
 * paths with it and return null or an empty set when it refuses one. getMimeType first asks a
 * workspace's document manager about repository paths and otherwise guesses from the file.
 * Attributes live in a lazily created map, dispatcher lookups throw, and servlet lookups and init
 * parameters are always empty.
 */
package com.valranix.alliance.service.web;

import com.valranix.alliance.service.storage.StorageManager;
import com.valranix.alliance.service.storage.document.DocumentManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.util.AllianceUtility;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ServletContextImpl implements ServletContext, Serializable
    {
    static final long serialVersionUID = -6697097372787925420L;

    protected final String contextName;

    /**
     * Created by the first setAttribute; every reader treats null as no attributes.
     */
    protected Map          attributes  = null;
    /**
     * Transient, so the constructor and readObject each recompute it, and serialized data carries
     * only the name and the attributes.
     */
    protected transient String absRootPath;

    public ServletContextImpl(String contextName) 
       {
       this.contextName = contextName;
       absRootPath = AllianceUtility.getAllianceRootDirectory();
       }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
       {
       in.defaultReadObject();
       // Without this step a deserialized instance would have no root directory for its path
       // methods.
       absRootPath = AllianceUtility.getAllianceRootDirectory();
       }

    private void writeObject(ObjectOutputStream out) throws IOException 
       {
       out.defaultWriteObject();
       }

    /**
     * Any URI path yields this same context.
     */
    public ServletContext getContext(String uripath) 
        {
        // FIXME: handle this for real - should return for JSP includes (perhaps?)...
        return this;
        }

    public String getContextPath() 
       {
       return("/");
       }

    /**
     * Reports Servlet API version 2.3 together with getMinorVersion.
     */
    public int getMajorVersion() 
       {
       return 2;
       }

    public int getMinorVersion() 
       {
       return 3;
       }

    public String getMimeType(String path) 
       {
       // FIXME: It is supposed to return resource MIME type
       
       String workspacesPrefix = "/workspaces/"; 
       String repositorySegment = "/repository/";
       // Example "/workspaces/alpha/repository/docs/a.txt" asks workspace "alpha" for the type of
       // "docs/a.txt"; a null answer or a RemoteException falls through to the file-based guess
       // below.
       if(path.startsWith(workspacesPrefix) && path.indexOf(repositorySegment) != -1) 
           {
           String workspaceName = path.substring(workspacesPrefix.length(), path.indexOf(repositorySegment));
           try
              {
               WorkspaceServerImpl workspaceServer = WorkspaceServerImpl.getWorkspaceServer();
               Workspace workspace = workspaceServer.getWorkspaceByName(workspaceName);
               StorageManager sm = workspace.getStorageManager();
               DocumentManager dm;
               dm = sm.getDocumentManager();
               String leafName = path.substring(path.indexOf(repositorySegment) + repositorySegment.length());
               String contentType = dm.getDocumentMIMETypeString(leafName);
    
               if(contentType != null)
                  return contentType;
              }
           catch(RemoteException e)
              {
              }
           }
       try
          {           
          // The root and the path are joined by plain concatenation, so the path's own leading '/'
          // supplies the separator after the root.
          String fileName = absRootPath + path.replace('/', File.separatorChar);
          File file = new File(fileName);
          URL u = file.toURL();
          String MIMEType = MIMETypeLookup.guessMIMEType(u);
          // An unknown type defaults to application/octet-stream, which is also returned after a
          // logged MalformedURLException.
          if(MIMEType == null)
             MIMEType = "application/octet-stream";
          return MIMEType;
          }
        catch(MalformedURLException e)
           {
           MessageHandler.error(e);
           }
       
       return "application/octet-stream";
        }

    public Set getResourcePaths(String path) 
       {
       // A path refused by getRealPath, a path that is not a directory, and an empty directory all
       // give the empty set.
       String realPath = getRealPath(path);
       if(realPath == null)
          {
          return(Collections.EMPTY_SET);
          }
       File file = new File(realPath);
       if(file.isDirectory()) 
          {
          File[] children = file.listFiles();
          int prefixLength;
          if(children.length > 0) 
             {
             // Each child is reported relative to the root: the root prefix is cut off, a leading
             // separator is added if absent and directories get a trailing one, so root "/srv/a"
             // with child directory "/srv/a/docs/img" gives "/docs/img/"; separators are the
             // platform's File.separator.
             prefixLength = absRootPath.length();
             Set result = new HashSet(children.length);
             for(int i = 0; i < children.length; i++)
                {
                File value = children[i];
                String str = value.toString().substring(prefixLength);
                if(!str.startsWith(File.separator))
                   {
                   str = File.separator + str;
                   }
                 if (value.isDirectory())
                   {
                   str = str + File.separator;
                   }
                 result.add(str);
                }
             return(result);
            }
          }
       return(Collections.EMPTY_SET);
       }

   public URL getResource(String path) throws MalformedURLException 
      {
      String realPath = getRealPath(path);
      if(realPath == null)
         {
         return null;
         }
      File f = new File(realPath);
      // Only an existing file or directory gets a URL; anything else gives null.
      return f.exists() ?  f.toURI().toURL() : null;
      }

   public InputStream getResourceAsStream(String name) 
      {
      try 
         {
         // A null URL makes openStream throw, and that or any other Throwable becomes a null
         // return.
         return getResource(name).openStream();
         } 
      catch(Throwable ex) 
         {
         return null;
         }
      }

   public RequestDispatcher getRequestDispatcher(String path) 
      {
      // Both dispatcher lookups throw rather than return null.
      throw new UnsupportedOperationException(
         "Method getRequestDispatcher() not yet implemented.");
      }

   public RequestDispatcher getNamedDispatcher(String name) 
      {
      throw new UnsupportedOperationException(
         "Method getNamedDispatcher() not yet implemented.");
      }

   // XXX: These are deprecated but are part of the ServletContext
   // interface, so we won't specifically mark them with the @Deprecated tag    

   public Servlet getServlet(String name) throws ServletException 
      {
      return null;
      }

    public Enumeration getServlets() 
       {
       return Collections.enumeration(Collections.EMPTY_SET);
       }

    public Enumeration getServletNames() 
       {
       return Collections.enumeration(Collections.EMPTY_SET);
       }

   public void log(String msg) 
      {
      MessageHandler.information(msg);
      }

   public void log(Exception exception, String msg) 
      {
      // Reorders the arguments onto the (String, Throwable) overload, which logs as an error,
      // while log(String) alone logs as information.
      log(msg, exception);
      }

   public void log(String message, Throwable throwable) 
      {
      MessageHandler.error(throwable, message);
      }

    /**
     * Resolves the path under the root and compares canonical forms, so ".." segments or links
     * that lead outside the root give null; "../x" from root "/srv/a" canonicalizes to "/srv/x"
     * and is refused. An accepted path comes back in its non-canonical form, which
     * getResourcePaths relies on when it strips the root prefix.
     */
    public String getRealPath(String path) 
       {
       // java.io.File places a child that begins with '/' under the parent, so "/docs/a.txt"
       // resolves inside the root.
       File f = new File(absRootPath, path);
       try
          {
          String root = new File(absRootPath, "").getCanonicalPath();
          String target = f.getCanonicalPath();
          // The added separator stops a sibling such as "/srv/ab" from matching root "/srv/a"; a
          // root that already ends in one, such as a filesystem root, is used as is.
          String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
          if(!target.equals(root) && !target.startsWith(rootPrefix))
             {
             return null;
             }
          }
        catch(IOException e)
          {
          // A failure to canonicalize is treated as a refusal.
          return null;
          }
       return f.toString();
       }

   public String getServerInfo() 
      {
      return "Nouveau Alliance Web Server";
      }

   public String getInitParameter(String name) 
      {
      return null;
      }

   public Enumeration getInitParameterNames() 
      {
      return Collections.enumeration(Collections.EMPTY_SET);
      }

   public Object getAttribute(String name) 
      {
      return attributes == null ? null : attributes.get(name);
      }

   public Enumeration getAttributeNames() 
      {
      return Collections.enumeration(attributes == null ? Collections.EMPTY_SET : attributes.keySet());
      }

   public void setAttribute(String name, Object object) 
      {
      if(attributes == null) 
         {
         // The first attribute stored creates the map.
         attributes = new HashMap(); 
         }
      attributes.put(name, object);
      }

   public void removeAttribute(String name) 
      {
      if (attributes != null) 
         {
         attributes.remove(name);
         }
      }

   public String getServletContextName() 
      {
      return contextName;
      }
   }
