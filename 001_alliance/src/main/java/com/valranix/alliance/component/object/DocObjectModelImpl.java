/*
 * A repository-backed document record that keeps the file's source URL, its MIME type and a key
 * into the document manager's repository. setRemoteFile records the type and source URL, then
 * stores the file on a background thread. While that store runs, getUrl blocks; afterwards it
 * turns the key into a repository URL, falling back to the source URL when the store failed.
 * Property changes go to a PropertyChangeSupport created on first use, and the repository location
 * cannot be set directly.
 */
package com.valranix.alliance.component.object;

import com.valranix.alliance.service.object.ManagedObjectImpl;
import com.valranix.alliance.service.object.RemoteFileObject;
import com.valranix.alliance.service.storage.document.DocumentManagerImpl;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ConcurrentModificationException;

public class DocObjectModelImpl
  extends ManagedObjectImpl
  implements DocObjectModel, Serializable
{
  static final long serialVersionUID=-8252731543040365250L;
  /**
   * Holds the source URL, not the repository URL; getSourceUrl returns it.
   */
  protected URL url=null;
  static final String NOT_IN_REPOSITORY="not in repository";
  /**
   * Null before any store, NOT_IN_REPOSITORY after a store that failed or returned no key, and
   * otherwise the key returned by storeDocument.
   */
  protected String repositoryURLKey=null;
  protected String MIMEString=null;
  protected PropertyChangeSupport pcs=null;
  /**
   * Non-null only while a store thread runs, and getUrl waits on it. Because it is transient, a
   * deserialized copy never starts with a pending store.
   */
  private transient Object targetURLSemaphore=null;

  public DocObjectModelImpl()
    throws RemoteException
  {
    super();
  }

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
  * The original source url can be set only once.
  * Setting a different one is not supported.
  */
  public void setSourceUrl(URL sourceURL)
  {
    if(sourceURL==null) throw new IllegalArgumentException();

    try
    {
      // Rebuilds the URL from its external form; if that fails, the given URL is kept.
      sourceURL=new URL(sourceURL.toExternalForm());
    }
    catch(MalformedURLException ex)
    {}

    URL oldSourceURL=url;

    if(oldSourceURL!=null)
    {
      // Setting an equal URL again is a silent no-op, while a different URL throws.
      if(oldSourceURL.equals(sourceURL)) return;
      throw new UnsupportedOperationException();
    }

    url=sourceURL;

    if(pcs==null)
      pcs=new PropertyChangeSupport(this);

    pcs.firePropertyChange("sourceUrl", oldSourceURL, sourceURL);
  }

  public URL getSourceUrl()
  {
    return url;
  }

  /**
  * Changing the repository location is not supported.
  */
  public void setUrl(URL repositoryURL)
  {
    throw new UnsupportedOperationException();
  }

  public URL getUrl()
  {
    // Wait until a pending store of the remote file has completed.
    while(targetURLSemaphore!=null)
    {
      try
      {
        synchronized(targetURLSemaphore)
        {
          targetURLSemaphore.wait();
        }
      }
      catch(Exception ex)
      {}
    }

    if(NOT_IN_REPOSITORY.equals(repositoryURLKey))
      return getSourceUrl();

    try
    {
      DocumentManagerImpl dm = (DocumentManagerImpl)
        getWorkspace().getManager("StorageManager/DocumentManager");

      String repositoryURLString=dm.getDocumentRepositoryURL(repositoryURLKey);

      if(repositoryURLString==null)
        return(null);

      try
      {
        return new URL(repositoryURLString);
      }
      catch(MalformedURLException ex)
      {
        MessageHandler.error(ex);
        return(null);
      }
    }
    catch(RemoteException ex)
    {
      MessageHandler.error(ex);
      return(null);
    }
  }

  public void setMIMEString(String newValue)
  {
    //Let storeDocument() content type be a better judgement
    //than default from URL.
    if(newValue==null)
      return;

    String oldValue=MIMEString;

    // Only the first non-null value is stored; later values are dropped without an event.
    if(oldValue!=null)
      return;

    MIMEString=newValue;

    if(pcs==null)
      pcs=new PropertyChangeSupport(this);

    pcs.firePropertyChange("MIMEString", oldValue, newValue);
  }

  public String getMIMEString()
  {
    // Once the file is in the repository, each call replaces the cached type with the document
    // manager's type for the repository URL.
    if(repositoryURLKey!=null &&
       NOT_IN_REPOSITORY.equals(repositoryURLKey)==false)
    {
      try
      {
        DocumentManagerImpl dm = (DocumentManagerImpl)
          getWorkspace().getManager("StorageManager/DocumentManager");

        String repositoryURLString=dm.getDocumentRepositoryURL(repositoryURLKey);

        if(repositoryURLString!=null)
          MIMEString=dm.getDocumentMIMETypeString(repositoryURLString);
      }
      catch(RemoteException ex)
      {
        MessageHandler.error(ex);
      }
    }

    return(MIMEString);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if(pcs==null)
      pcs=new PropertyChangeSupport(this);

    pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if(pcs==null)
      pcs=new PropertyChangeSupport(this);

    pcs.removePropertyChangeListener(listener);
  }

  public RemoteFileObject getRemoteFile()
  {
    throw new UnsupportedOperationException();
  }

  public void setRemoteFile(final RemoteFileObject remoteFile)
  {
    // A second call while a store is pending throws instead of starting another thread.
    if(targetURLSemaphore!=null)
      throw new ConcurrentModificationException("Previous operation has not completed");

    try
    {
      setMIMEString(remoteFile.getContentType());

      URL sourceURL=remoteFile.getURL();

      if(sourceURL!=null)
        setSourceUrl(sourceURL);

      // Created before the thread starts, so a getUrl call right after this method already blocks.
      // If setSourceUrl throws first, no thread starts.
      targetURLSemaphore=new Object();

      Runnable r=new Runnable()
      {
        public void run()
        {
          setRemoteFileRunner(remoteFile);
        }
      };

      Thread t=new Thread(r);
      // Keeps the numeric suffix of the default thread name, so "Thread-3" becomes "DocObjectModel
      // Set Remote File-3".
      t.setName("DocObjectModel Set Remote File"+t.getName().substring("Thread".length()));
      t.start();
    }
    catch(RemoteException ex)
    {
      MessageHandler.error(ex);
    }
  }

  protected void setRemoteFileRunner(final RemoteFileObject remoteFile)
  {
    // The old URL is captured before storing so that the url event can report it.
    URL oldrepositoryURL=null;

    try
    {
      DocumentManagerImpl dm = 
        getWorkspace().getStorageManager().getDocumentManager();

      if(NOT_IN_REPOSITORY.equals(repositoryURLKey))
        oldrepositoryURL=getSourceUrl();
      else
      {
        String repositoryURLString=dm.getDocumentRepositoryURL(repositoryURLKey);

        if(repositoryURLString!=null)
        {
          try
          {
            oldrepositoryURL=new URL(repositoryURLString);
          }
          catch(MalformedURLException ex)
          {
            MessageHandler.error(ex);
          }
        }
      }

      repositoryURLKey=dm.storeDocument(remoteFile);
    }
    catch (RemoteException e)
    {
      MessageHandler.error(e);
    }
    finally
    {
      // A failed or keyless store falls back to NOT_IN_REPOSITORY, so getUrl then returns the
      // source URL.
      if(repositoryURLKey==null)
        repositoryURLKey=NOT_IN_REPOSITORY;

      // Clearing the field and notifying under its lock wakes every waiting getUrl and lets the
      // getUrl call below read the new key.
      synchronized(targetURLSemaphore)
      {
        Object tus=targetURLSemaphore;
        targetURLSemaphore=null;
        tus.notifyAll();
      }

      URL newrepositoryURL=getUrl();

      if(pcs==null)
        pcs=new PropertyChangeSupport(this);

      pcs.firePropertyChange("url", oldrepositoryURL, newrepositoryURL);
    }
  }
}
