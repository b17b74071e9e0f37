/*
 * Exposes the contents of one file or stream to RMI callers, built either from a URL (which also
 * supplies length, date, last-modified time and, for non-file URLs, the MIME type) or from a
 * caller's InputStream. The contents leave by one of two paths: putContents pushes them to a
 * destination by HTTP PUT, split into segments of at least 8 MiB when large, and read hands them
 * out in chunks to a remote caller. Both paths consume the same stream field and advance
 * contentLengthSent. Both also set responseCode. Once a listener is added through
 * addPropertyChangeListener, these changes are published as property events.
 */
package com.valranix.alliance.service.object;

import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MIMETypeLookup;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteFileObjectImpl extends UnicastRemoteObject implements RemoteFileObject {

    protected transient URL url;
    protected transient URL targetURL = null;
    protected transient String MIMETypeString;
    protected transient InputStream is;
    /**
     * -1 means the size is unknown; putContents then measures it by spooling the stream to a
     * temporary file.
     */
    protected transient long contentLength = -1;
    protected transient ProgressCallback progressCallback = null;
    protected transient FinishCallback finishCallback = null;
    /**
     * -1 means no transfer has started; read uses this value to fire its start events once and
     * reset the counter to 0.
     */
    protected transient long contentLengthSent = -1;
    protected transient long date;
    protected transient long lastModified;
    /**
     * Created on the first addPropertyChangeListener call; while it is null, every event is
     * skipped.
     */
    protected transient PropertyChangeSupport pcs = null;

    /**
     * Stays -1 until a transfer reports a result, because setResponseCode accepts only positive
     * codes.
     */
    protected transient int responseCode = -1;
    protected transient String responseMessage = null;

    /**
     * Receives the cumulative byte count after each PUT segment, and only in multi-part mode.
     */
    public abstract static class ProgressCallback {
        public abstract void progress (long bytesSent);
    }
    /**
     * Called at the end of putContents whether it succeeded or failed, but not when it returns
     * early for a missing stream or a failed temp-file spool.
     */
    public abstract static class FinishCallback {
        public abstract void finish ();
    }

    /**
     * The connection's reported length may be -1 when the source does not give one, which
     * putContents handles later. Any failure is rethrown as an IOException that carries the
     * cause's message plus a proxy hint.
     */
    public RemoteFileObjectImpl (URL url)
    throws RemoteException, IOException {
        try {
            this.url = url;
            URLConnection urlConn = url.openConnection();
            contentLength = urlConn.getContentLength();
            date = urlConn.getDate();
            // File URLs take their last-modified time from the file on disk; other URLs take it,
            // and the content type, from the connection headers.
            if (url.getProtocol ().equalsIgnoreCase("file")) {
                File f = fileFromURL(url);
                lastModified = f.lastModified ();
            } else {
                lastModified = urlConn.getLastModified ();
                //get content type directly if not a file URL
                MIMETypeString = urlConn.getContentType();
            }
            is = new BufferedInputStream(urlConn.getInputStream());
        } catch (Exception ioe) {
            if (is != null) is.close ();
            is = null;
            String excMessage = ioe.getMessage ();
            // A cause without a message gets the generic text instead of the literal word "null".
            if (excMessage == null)
                throw new IOException ("Cannot access specified URL.\nYou may need to set a proxy in the configuration file,\nor the URL may be invalid.");
            throw new IOException ("Cannot access specified URL for the following reason:\n"+ioe.getMessage()+"\n"+"You may need to set a proxy in the configuration file,\nor the URL may be invalid.");
        }
    }

    /**
     * Decodes percent escapes in the path through URI, so "/tmp/a%20b.txt" becomes "/tmp/a b.txt";
     * a path that is not valid URI syntax is used as it stands.
     */
    private static File fileFromURL (URL u) {
        try {
            return new File(new URI(u.getPath()).getPath());
        } catch (URISyntaxException ex) {
            return new File(u.getPath());
        }
    }

    /** Create a RemoteFileObject with given InputStream for unknown contents size
     */
    public RemoteFileObjectImpl (InputStream is, String MIMETypeString)
    throws RemoteException {
        // No source metadata exists here, so date and last-modified are the creation time, and
        // contentLength stays -1 until another constructor or putContents sets it.
        this.is = new BufferedInputStream(is);
        this.MIMETypeString = MIMETypeString;
        date = System.currentTimeMillis ();
        lastModified = date;
    }

    /** Create a RemoteFileObject with given InputStream and known contents size
     */
    public RemoteFileObjectImpl (InputStream is, String MIMETypeString, long contentLength)
    throws RemoteException {
        this (is, MIMETypeString);
        this.contentLength = contentLength;
    }

    public RemoteFileObjectImpl (InputStream is, String MIMETypeString, long contentLength, ProgressCallback progressCallback, FinishCallback finishCallback)
    throws RemoteException {
        this (is, MIMETypeString, contentLength);
        this.progressCallback = progressCallback;
        this.finishCallback = finishCallback;
    }

    @Override
    public long getContentLengthSent () {
        // Reports 0 rather than the raw counter while the total size is still unknown.
        if (contentLength == -1) return 0;
        return contentLengthSent;
    }

    /**
     * <p>Writes the contents to the file represented
     * by the given destination URL.
     *
     * <p> Performs HTTP PUT operations, splitting large contents
     * into several PUT calls. The response code and message
     * are available after the putContents method returns.
     *
     * @param dstURL the URL for the destination (put) of the contents
     * @see #getResponseCode()
     * @see #getResponseMessage()
     *
     */
    @Override
    public boolean putContents(URL dstURL) {

        boolean goodResult = true;
        int respCode = 0;
        String respMessage = null;

        //Maximum bytes to send in a PUT call after which the PUT call is terminated
        int maxBytesPerFileSend = 8*1024*1024;

        try {
            // Without a stream this returns false at once and leaves the response code and
            // callbacks untouched.
            if (is == null) {
                return false;
            } else if (contentLength == -1) {
                // need to find the bytes using a temp file
                try {
                    // Copies the whole stream to a temp file to learn its size, then reads from
                    // that file; the file is deleted while the new stream is open on it.
                    File f = AllianceIOUtil.createFile(is, "alliance", ".tmp");
                    contentLength = f.length();
                    is = new BufferedInputStream(new FileInputStream(f));
                    f.delete();
                } catch (IOException ex) {
                    MessageHandler.error(ex);
                    return false;
                }
            }
            // Announces the start of the transfer; contentLengthSent goes from -1 to 0 before any
            // bytes move.
            if (pcs != null) pcs.firePropertyChange("contentLength", new Long(0), new Long(contentLength));
            if (pcs != null) pcs.firePropertyChange("contentLengthSent", new Long(-1), new Long(0));
            // keep things in sync between contentLength and actual input buffer
            contentLengthSent = 0;

            boolean multiPut = false;
            long totalLen = contentLength;
            // Example: 20,000,000 bytes exceeds 8,388,608, so the contents go out as three PUTs of
            // roughly 8,388,608, 8,388,608 and 3,222,784 bytes.
            if (totalLen > maxBytesPerFileSend) {
                multiPut = true;
                MessageHandler.debug(10, "starting multiPut. totalLen=" + totalLen);
            }

            boolean keepGoing = false;
            boolean eofIn = false;
            // A random number from 0 to 99,999,999, sent on every segment as the put-session
            // header so the server can join the segments of one transfer.
            int sessionID = (int) (Math.random() * 100000000);	// 8 digits

            do {	// for multiPut loops as necessary

                HttpURLConnection httpConn = (HttpURLConnection) dstURL.openConnection();
                httpConn.setDoOutput(true);
                httpConn.setRequestProperty("Content-type", getContentType());
                // further message headers
                boolean lastSegment = false;
                if (multiPut) {
                    // multi-part transfer
                    httpConn.setRequestProperty("put-session", "" + sessionID);
                    // Marks the segment as last when fewer than 8 MiB remain. When the total is an
                    // exact multiple of the segment size, the last full segment is still marked
                    // false, and a final empty PUT carries last-put=true.
                    lastSegment = (totalLen - contentLengthSent < maxBytesPerFileSend);
                    httpConn.setRequestProperty("last-put", lastSegment ? "true" : "false");
                }

                httpConn.setRequestMethod("PUT");
                boolean readError = false;
                OutputStream os = null;
                try {
                    os = httpConn.getOutputStream();
                    byte b[] = new byte[1024];
                    eofIn = false;
                    // copy in small blocks until end of input or maxBytesPerFileSend is reached
                    int bytesSent = 0;
                    while (true) {
                        // Clamps each read to the bytes still owed, so the transfer never reads
                        // past contentLength even if the stream holds more.
                        int readSize = (int) Math.min(b.length, totalLen - contentLengthSent);
                        // A zero or negative remaining count means every byte has been sent, so it
                        // is treated as end of input.
                        if (readSize <= 0) {
                            eofIn = true;
                        } else {
                            int j = is.read(b, 0, readSize);
                            eofIn = (j == -1);
                            if (!eofIn) {
                                os.write(b, 0, j);	// in this case a zero length is ok
                                bytesSent += j;
                                if (pcs != null) pcs.firePropertyChange("contentLengthSent", new Long(contentLengthSent), new Long(contentLengthSent + j));
                                contentLengthSent += j;
                                // Keeps filling the current PUT body until it holds at least 8
                                // MiB; block reads can overshoot that by under 1024 bytes.
                                if (bytesSent < maxBytesPerFileSend) continue;	 // keep going until we've read at least maxBytesPerFileSend
                            }
                        }
                        // drop through at end of input or when maxBytesPerFileSend is reached
                        if (multiPut && progressCallback != null) progressCallback.progress(contentLengthSent);
                        break;
                    }
                } catch (IOException ex) {
                    // A read or write failure drops the connection and propagates; the outer catch
                    // then marks the whole transfer as failed and closes the stream.
                    MessageHandler.error(ex);
                    readError = true;
                    httpConn.disconnect();
                    throw ex;

                } finally {
                    if (readError) {
                        goodResult = false;
                    } else {
                        try {
                            // now read server response
                            respCode = httpConn.getResponseCode();
                            // Only 201 Created or 204 No Content counts as success, so a 200 reply
                            // fails the transfer. Because goodResult only accumulates, one failed
                            // segment fails them all.
                            boolean r = (respCode == HttpURLConnection.HTTP_CREATED /*201*/ || respCode == HttpURLConnection.HTTP_NO_CONTENT /*204*/);
                            goodResult = (goodResult && r);
                            respMessage = httpConn.getResponseMessage();
                            os.close();
                            httpConn.disconnect();
                        } catch (IOException ex) {
                            MessageHandler.error(ex);
                            throw ex;
                        } catch (Exception ex) {
                            MessageHandler.error(ex);
                        }
                    }
                }
                // Another PUT follows only in multi-part mode, when every segment so far succeeded
                // and input remains.
                keepGoing = (goodResult && multiPut && (!eofIn));
            } while (keepGoing);

            try {
                is.close();
            } catch (IOException ex) {
                MessageHandler.error(ex);
            }
        } catch (Exception ex) {
            MessageHandler.error(ex);
            goodResult = false;
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                MessageHandler.error(e);
            }
        }
        // Runs after success or failure alike, before the response fields are updated.
        if (finishCallback != null) finishCallback.finish();
        // Success records the destination and the server's last code and message. Failure forces
        // 500 and leaves the previous message and target URL in place.
        if (goodResult) {
            setTargetURL (dstURL);
            setResponseCode (respCode);
            setResponseMessage (respMessage);
            return true;
        } else {
            setResponseCode (HttpURLConnection.HTTP_INTERNAL_ERROR /*500*/);
        }
        return false;
    }

    @Override
    public void setResponseCode (int newCode) {
        // Rejects zero and negatives, so -1 can only be the initial "no response yet" value.
        if (newCode <= 0) {throw new IllegalArgumentException("responseCode not positive! code=" + newCode);}
        int oldResponseCode = responseCode;
        responseCode = newCode;
        if (pcs != null) pcs.firePropertyChange ("responseCode", oldResponseCode, responseCode);
    }

    @Override
    public int getResponseCode () {
        return responseCode;
    }

    @Override
    public void setResponseMessage (String newMessage) {
        // allow a null message
        final String oldResponseMessage = responseMessage;
        responseMessage = newMessage;
        if (pcs != null) pcs.firePropertyChange("responseMessage", oldResponseMessage, responseMessage);
    }

    @Override
    public String getResponseMessage () {
        return responseMessage;
    }

    public URL getTargetURL () {
        return targetURL;
    }

    @Override
    public void setTargetURL (URL newTargetURL) {
        try {
            // A null argument escapes as IllegalArgumentException, since only
            // MalformedURLException is caught below.
            if (newTargetURL == null) throw new IllegalArgumentException("targetURL cannot be null");
            URL oldTargetURL = targetURL;
            // Stores a URL rebuilt from the argument's external form, while the event carries the
            // argument itself.
            targetURL = new URL(newTargetURL.toExternalForm());	// to be sure
            if (pcs != null) pcs.firePropertyChange("targetURL", oldTargetURL, newTargetURL);
        } catch (MalformedURLException ex) {
            MessageHandler.error(ex);
        }
    }

    @Override
    public byte[] read (int maxLen)
    throws IOException {
    	// Returns null once the stream has been exhausted by an earlier read, or was never opened.
    	if (is == null) {
    		return null;
    	} else if (contentLengthSent == -1) {
        	if (pcs != null) pcs.firePropertyChange("contentLength", new Long(0), new Long(contentLength));
        	if (pcs != null) pcs.firePropertyChange("contentLengthSent", new Long(-1), new Long(0));
        	// initialize
        	contentLengthSent = 0;
    	}
        try {
            // contentLengthSent == number of bytes read from is so far
            byte b[] = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int readLen = 0;
            // Gathers up to maxLen bytes in blocks of at most 1024. For example, maxLen 2500 reads
            // 1024, 1024 and 452, then stops when lenToRead reaches 0. A maxLen of 0 returns an
            // empty array.
            while (readLen <= maxLen) {
                int lenToRead = Math.min (b.length, maxLen - readLen);
                if ( lenToRead == 0) break;

                int len = is.read(b, 0, lenToRead);
                // At end of stream, this closes and drops the stream and sets 200, so any bytes
                // gathered so far are still returned and the next call gets null.
                if (len < 0) {
                    is.close();
                    is = null;
                    setResponseCode (HttpURLConnection.HTTP_OK /*200*/);
                    break;
                }
                baos.write(b, 0, len);
                readLen += len;
                // pcs events fired below
            }
            byte[] buf = baos.toByteArray ();
            // Advances the counter by exactly the bytes handed back, and fires one event per call
            // rather than one per block.
            if (pcs != null) pcs.firePropertyChange("contentLengthSent", new Long(contentLengthSent), new Long(contentLengthSent + buf.length));
            contentLengthSent += buf.length;
            return buf;
        } catch (IOException ex) {
            // A read failure sets 500 before rethrowing, so the caller can also see the failure
            // through getResponseCode.
            setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR /*500*/);
            throw ex;
        }

    }

    @Override
    public String getContentType () {
        // Decided on first use and cached. Stream-built objects with no type get
        // application/octet-stream, and URL-built objects without a header type get a guess from
        // the URL.
        if (MIMETypeString == null) {
            if (url == null) {
                MIMETypeString = "application/octet-stream";
                MessageHandler.debug("MIME type string not set -- using default " + MIMETypeString);
            } else {
                MIMETypeString = MIMETypeLookup.guessMIMEType(url);
            }
        }
        return MIMETypeString;
    }

    @Override
    public URL getURL () {
        // Rewrites file URLs to name this host before handing them out; other URLs are returned as
        // stored.
        return url == null ? null : addHostToFileURL (url);
    }

    @Override
    public long getDate () {
        return date;
    }

    @Override
    public long getContentLength () {
        return contentLength;
    }

    @Override
    public long getLastModified () {
        return lastModified;
    }

    protected URL addHostToFileURL (URL inURL) {
        try {
            if (!inURL.getProtocol().equals("file")) return inURL;   // return if not a file

            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            // file://hostaddress/pathtofile
            URL newURL = new URL("file://" + hostAddress + inURL.getPath());

            return newURL;
        } catch (UnknownHostException ex) {
            MessageHandler.error(ex);
            return inURL;
        } catch (MalformedURLException ex) {
            MessageHandler.error(ex);
            return inURL;
        }
    }

    /**
     * Creates the support object on demand, which turns on the events fired throughout this class.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
        pcs.removePropertyChangeListener(listener);
    }
}
