/*
 * Serves as the abstract base of a ServletRequest whose connection data comes in through setters
 * from whatever builds the request: protocol, server and client addresses and ports, scheme, input
 * stream and content headers. Subclasses supply parameter lookup and request dispatching. The body
 * can be read as bytes through getInputStream or as characters through getReader; both sit on the
 * current input field, and whichever is called first makes the other throw. recycle returns the
 * per-request fields to their unset values so one instance can serve a later request. Attribute
 * and locale access lock on their own collections.
 */
package com.valranix.alliance.service.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

public abstract class ServletRequestImpl implements ServletRequest 
    {
    /**
     * Guarded by synchronizing on the map itself in the attribute methods.
     */
    protected HashMap          attributes = new HashMap();

    /**
     * Null means no charset is known, and getReader then decodes as ISO-8859-1.
     */
    protected String           characterEncoding = null;

    /**
     * -1 marks an unknown value, here and in the port fields below.
     */
    protected int              contentLength = -1;

    protected String           contentType = null;

    /**
     * Static, captured from the JVM default when the class loads, and returned whenever no request
     * locales are present.
     */
    protected static Locale defaultLocale = Locale.getDefault();

    protected InputStream      input = null;

    /**
     * The first entry is the one getLocale returns.
     */
    protected ArrayList locales = new ArrayList();

    protected String           protocol = null;

    protected String           serverName = null;

    protected int              serverPort = -1;

    /**
     * Together with stream, records which body view has been handed out; getInputStream and
     * getReader each refuse to run once the other's field is set.
     */
    protected BufferedReader   reader = null;

    protected String           localAddr = null;

    protected String           localName = null;

    protected int              localPort = -1;

    protected String           remoteAddr = null;

    protected String           remoteHost = null;

    protected int              remotePort = -1;

    protected ServletResponseImpl      response = null;

    protected String           scheme = null;

    protected boolean          secure = false;

    protected ServletInputStream stream = null;
    
    // Delegates all stream operations to the request's input stream
    class ServletInputStreamWrapper extends ServletInputStream 
        {
        public ServletInputStreamWrapper() 
           {
           }

        /**
         * Each method reads the enclosing input field at call time, not a captured stream, so a
         * later setInputStream changes what the wrapper reads, and a null input makes each method
         * throw NullPointerException.
         */
        public int available() throws IOException 
           {
           return input.available();
           }

        public void close() throws IOException 
           {
           input.close();
           }

        public void mark(int readLimit) 
           {
           input.mark(readLimit);
           }

        public boolean markSupported() 
           {
           return input.markSupported();
           }

        public int read() throws IOException 
           {
           return input.read();
           }

        public int read(byte[] b) throws IOException 
           {
           return input.read(b);
           }

        public int read(byte[] b, int off, int len) throws IOException 
           {
           return input.read(b, off, len);
           }

        public void reset() throws IOException 
           {
           input.reset();
           }

        public long skip(long n) throws IOException 
           {
           return input.skip(n);
           }
        }
    
    public ServletRequest getRequest() 
       {
       return this;
       }

   public ServletResponseImpl getResponse() 
      {
      return response;
      }

   public void setResponse(ServletResponseImpl response)
      {
      this.response = response;
      }

   public InputStream getStream() 
      {
      return(input);
      }

   public void setInputStream(InputStream input) 
      {
      this.input = input;
      }

   /**
    * Resets reader and stream too, so the next request may choose either body view; response is
    * left as it was set, and defaultLocale is shared by all instances.
    */
   public void recycle() 
      {
      attributes.clear();
      characterEncoding = null;
      contentLength = -1;
      contentType = null;
      input = null;
      locales.clear();
      protocol = null;
      reader = null;
      remoteAddr = null;
      remoteHost = null;
      remotePort = -1;
      localAddr = null;
      localName = null;
      localPort = -1;
      scheme = null;
      secure = false;
      serverName = null;
      serverPort = -1;
      stream = null;
      }

   public Object getAttribute(String name) 
      {
      synchronized (attributes) 
         {
         return attributes.get(name);
         }
      }

    public Enumeration getAttributeNames() 
        {
        synchronized (attributes) 
            {
            return Collections.enumeration(attributes.keySet());
            }
        }

    public String getCharacterEncoding() 
        {
        return characterEncoding;
        }

    public int getContentLength() 
       {
       return contentLength;
       }

    public String getContentType()
        {
        return contentType;
        }

    public ServletInputStream getInputStream() 
        {
        // Once getReader has handed out a reader, the byte view is refused with
        // IllegalStateException; repeated calls return the same wrapper.
        if (reader != null) 
            {
            throw new IllegalStateException("Reader is null");
            }
          if (stream == null) 
            {
            stream = new ServletInputStreamWrapper();
            }
        return stream;
        }

    public Locale getLocale() 
        {
        synchronized (locales) 
            {
            if (locales.size() > 0) 
               {
               return (Locale) locales.get(0);
               } 
            else 
               {
               return defaultLocale;
               }
            }
        }

    public Enumeration getLocales() 
        {
        synchronized (locales) 
            {
            if (locales.size() > 0) 
               {
               return Collections.enumeration(locales);
               }
           }
          // An empty list gives a one-element enumeration of the default locale, matching
          // getLocale.
          return Collections.enumeration(Collections.singleton(defaultLocale));
       }

   public abstract String getParameter(String name);

   public abstract Map getParameterMap();

   public abstract Enumeration getParameterNames();

   public abstract String[] getParameterValues(String name);

   public String getProtocol() 
      {
      return protocol;
      }

   public void setProtocol(String protocol) 
      {
      this.protocol = protocol;
      }

    public String getServerName() 
        {
        return serverName;
        }

    public void setServerName(String name) 
       {
       serverName = name;
       }

   public int getServerPort() 
      {
      return serverPort;
      }

   public void setServerPort(int port) 
      {
      serverPort = port;
      }

   public int getRemotePort() 
      {
      return remotePort;
      }

   public void setRemotePort(int remotePort) 
      {
      this.remotePort = remotePort;
      }

   public String getLocalName() 
      {
      return localName;
      }

   public void setLocalName(String localName) 
      {
      this.localName = localName;
      }

   public String getLocalAddr() 
      {
      return localAddr;
      }

   public void setLocalAddr(String localAddr) 
      {
      this.localAddr = localAddr;
      }

   public int getLocalPort() 
      {
      return localPort;
      }

   public void setLocalPort(int localPort) 
      {
      this.localPort = localPort;
      }

   public BufferedReader getReader() throws IOException 
      {
      // The mirror of getInputStream: once a byte stream has been handed out, the reader is
      // refused.
      if (stream != null) 
         {
         throw new IllegalStateException("Stream is null");
         }
       if (reader == null) 
         {
         String encoding = getCharacterEncoding();
         if (encoding == null) 
           {
           encoding = "ISO-8859-1";
           }
        // The reader decodes a fresh wrapper rather than stream, so stream stays null and the
        // reader field alone makes a later getInputStream throw.
        InputStreamReader isr = 
           new InputStreamReader(new ServletInputStreamWrapper(), encoding);
        reader = new BufferedReader(isr);
        }
        return reader;
        }

    public String getRealPath(String path) 
       {
       return(null);
       }

    public String getRemoteAddr() 
       {
       return(remoteAddr);
       }

    public String getRemoteHost() 
       {
       return(remoteHost);
       }

    public void setRemoteAddr(String remoteAddr) 
       {
       this.remoteAddr = remoteAddr;
       }

    public void setRemoteHost(String remoteHost) 
       {
       this.remoteHost = remoteHost;
       }

   public abstract RequestDispatcher getRequestDispatcher(String path);

   public String getScheme() 
      {
      return scheme;
      }

   public boolean isSecure() 
      {
      return secure;
      }

   public void removeAttribute(String name) 
      {
      synchronized (attributes) 
         {
         attributes.remove(name);
         }
      }

   public void setAttribute(String name, Object value) 
      {
      if (name == null) 
         {
         throw new IllegalArgumentException("Attribute name is null");
         } 
       // A null value removes the attribute instead of storing null.
       if (value == null) 
         {
         removeAttribute(name);
         return;
         }
       synchronized (attributes) 
         {
         attributes.put(name, value);
         }
       }

   public void setCharacterEncoding(String enc) 
      throws UnsupportedEncodingException 
      {
      // Ensure that the specified encoding is valid
      byte buffer[] = new byte[1];
      // Decoding one byte with enc makes an unknown encoding name throw
      // UnsupportedEncodingException before the field is changed.
      buffer[0] = (byte) 'a';
      new String(buffer, enc);
       // Save the validated encoding
      characterEncoding = enc;
      }

   public void setContentLength(int length) 
      {
      contentLength = length;
      }

    public void setContentType(String type) 
       {
       // The encoding changes only when the type has parameters: with a ';' and a charset it is
       // extracted, with a ';' and no charset it becomes null, and a type with no ';' leaves any
       // earlier encoding untouched. The search for "charset=" is case-sensitive.
       contentType = type;

       if (type.indexOf(';') >= 0) 
         {
           int start = contentType.indexOf("charset=");

           if (start >= 0) 
              {
              // 8 is the length of "charset="; for text/html; charset="UTF-8"; level=1 this yields
              // "UTF-8"; level=1, which is cut at ';' and trimmed to "UTF-8" with its quotes, then
              // unquoted to UTF-8.
              characterEncoding = contentType.substring(start + 8);
              int end = characterEncoding.indexOf(';');
              if (end >= 0) 
                {
                 characterEncoding = characterEncoding.substring(0, end);
                 }

             characterEncoding = characterEncoding.trim();

             // Requiring a length above 2 leaves a bare pair of quotes as it is rather than
             // turning it into an empty name.
             if (characterEncoding.length() > 2
                && characterEncoding.startsWith("\"")
                && characterEncoding.endsWith("\"")) 
                {
                characterEncoding = 
                   characterEncoding.substring(1, characterEncoding.length() - 1);
                 }
            } 
          else 
            {
            characterEncoding = null;
            }
         }
       }

   public void setScheme(String scheme) 
      {
      this.scheme = scheme;
      }
   }
