package com.valranix.alliance.service.object;

import java.io.IOException;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;

/** Provides a remote FileObject
 *
 */

public interface RemoteFileObject extends Remote {
    /** Assuming that this remote object represents the contents
     * of some file, write the contents to the file represented
     * by the given destination URL.
     *
     * @param dst the URL for the destination (put) of the contents
     * @see #getResponseCode()
     * @see #getResponseMessage()
     *
     */
    public boolean putContents (URL dst)
    throws IOException, RemoteException;

    /**
     * Records the protocol-specific response code, such as an HTTP status, that goes with the
     * message from getResponseMessage.
     */
    public void setResponseCode (int code)
    throws RemoteException;

    /**
     * Returns the code last recorded by setResponseCode.
     */
    public int getResponseCode ()
    throws RemoteException;

    /** Set the protocol-specific message that associates with the response code.
     *
     * <p>An example of this is the HTTP response message.
     *
     */
    public void setResponseMessage (String message)
    throws RemoteException;

    /** Return the protocol-specific message that associates with the response code.
     *
     * <p>An example of this is the HTTP response message.
     *
     * @see #getResponseCode()
     *
     */
    public String getResponseMessage ()
    throws RemoteException;

    /**
     * Read up to maxLen bytes of the contents.
     */
    public byte[] read (int maxLen)
    throws IOException, RemoteException;

    public void setTargetURL (URL url)
    throws RemoteException;

    /**
     * MIME type of the contents. The implementation also sends it as the Content-type header of
     * each PUT.
     */
    public String getContentType ()
    throws RemoteException;

    /**
     *
     * @see #getContentLength()
     * @see #getContentLengthSent()
     * @see #getDate()
     */
    public URL getURL ()
    throws RemoteException;

    /**
     * @see #getContentLength()
     * @see #getDate()
     * @see #getURL()
     */
    public long getContentLengthSent ()
    throws RemoteException;

    /**
     * @see #getContentLengthSent()
     */
    public long getContentLength ()
    throws RemoteException;

    /**
     * @see #getContentLength()
     * @see #getContentLengthSent()
     */
    public long getDate ()
    throws RemoteException;

    /**
     * @see #getContentLength()
     * @see #getContentLengthSent()
     */

    public long getLastModified ()
    throws RemoteException;
}
