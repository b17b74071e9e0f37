package com.valranix.alliance.component.object;

import com.valranix.alliance.service.object.ManagedObject;
import com.valranix.alliance.service.object.RemoteFileObject;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * A managed document file, with a source URL and a URL in the repository. Every method declares
 * RemoteException, so callers must handle remote failure.
 */
public interface DocObjectModel extends ManagedObject
{
  /**
   * Set the remote file.
   */
  public void setRemoteFile(RemoteFileObject remoteFile)
    throws RemoteException;

  /**
   * Get the original source of the file.
   */
  public URL  getSourceUrl()
    throws RemoteException;

  /**
   * Prevent changing this.
   */
  public void setSourceUrl(URL mURL)
    throws RemoteException;

  /**
   * Prevent changing this.
   */
  public void setUrl(URL mURL)
    throws RemoteException;

  /**
   * Get the URL of the file in the repository.
   */
  public URL  getUrl()
    throws RemoteException;

  /**
   * Set the content type of the object.
   */
  public void setMIMEString(String mimeString)
    throws RemoteException;

  /**
   * Get the content type of the object.
   */
  public String getMIMEString()
    throws RemoteException;  
}
