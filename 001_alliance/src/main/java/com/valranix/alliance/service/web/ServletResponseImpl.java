package com.valranix.alliance.service.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

/**
 * The counterpart of ServletRequestImpl. The body is buffered until the buffer is full, the
 * servlet flushes, or finish is called; the first of these commits the response: commit writes
 * the head (nothing here, the status line and headers in an HTTP subclass) and then the body
 * goes straight to the connection.
 */
public class ServletResponseImpl implements ServletResponse 
    {
    protected OutputStream     output = null;

    protected ServletRequestImpl request = null;

    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    protected int              bufferSize = 8192;

    protected String           characterEncoding = null;

    /**
     * -1 means unknown; finish sets it from the buffer when the body was never flushed.
     */
    protected int              contentLength = -1;

    protected String           contentType = null;

    protected Locale           locale = Locale.getDefault();

    protected boolean          committed = false;

    protected ServletOutputStream stream = null;

    protected PrintWriter      writer = null;

    // Buffers the body and commits the response once the buffer overflows. The stream under the
    // writer does not commit on flush, since flushBuffer flushes the writer.
    class ServletOutputStreamImpl extends ServletOutputStream 
        {
        final boolean flushCommits;

        ServletOutputStreamImpl(boolean flushCommits) 
           {
           this.flushCommits = flushCommits;
           }

        public void write(int b) throws IOException 
           {
           write(new byte[] { (byte) b }, 0, 1);
           }

        public void write(byte[] b, int off, int len) throws IOException 
           {
           if (committed) 
              {
              output.write(b, off, len);
              return;
              }
           buffer.write(b, off, len);
           if (buffer.size() > bufferSize) 
              {
              commitBuffer();
              }
           }

        public void flush() throws IOException 
           {
           if (flushCommits) 
              {
              flushBuffer();
              }
           }
        }

    public ServletResponseImpl(OutputStream output) 
       {
       this.output = output;
       }

    public ServletRequestImpl getRequest() 
       {
       return request;
       }

    public void setRequest(ServletRequestImpl request) 
       {
       this.request = request;
       }

    /**
     * Writes the head of the response to the connection; called once, by the first commit.
     */
    protected void writeHead() throws IOException 
       {
       }

    /**
     * Ends the response: an uncommitted body goes out with its length, then all is flushed.
     */
    public void finish() throws IOException 
       {
       if (writer != null) 
          {
          writer.flush();
          }
       if (!committed && contentLength < 0) 
          {
          contentLength = buffer.size();
          }
       flushBuffer();
       output.flush();
       }

    public String getCharacterEncoding() 
       {
       return characterEncoding == null ? "ISO-8859-1" : characterEncoding;
       }

    public String getContentType() 
       {
       if (contentType == null || characterEncoding == null || contentType.indexOf("charset=") >= 0) 
          {
          return contentType;
          }
       return contentType + ";charset=" + characterEncoding;
       }

    /**
     * getOutputStream and getWriter exclude each other, as in ServletRequestImpl.
     */
    public ServletOutputStream getOutputStream() 
       {
       if (writer != null) 
          {
          throw new IllegalStateException("getWriter has been called");
          }
       if (stream == null) 
          {
          stream = new ServletOutputStreamImpl(true);
          }
       return stream;
       }

    public PrintWriter getWriter() throws UnsupportedEncodingException 
       {
       if (stream != null) 
          {
          throw new IllegalStateException("getOutputStream has been called");
          }
       if (writer == null) 
          {
          writer = new PrintWriter(new OutputStreamWriter(new ServletOutputStreamImpl(false), getCharacterEncoding()));
          }
       return writer;
       }

    public void setCharacterEncoding(String charset) 
       {
       if (!committed && writer == null) 
          {
          characterEncoding = charset;
          }
       }

    public void setContentLength(int len) 
       {
       if (!committed) 
          {
          contentLength = len;
          }
       }

    /**
     * A "charset=" in the type also sets the character encoding, unless the writer exists.
     */
    public void setContentType(String type) 
       {
       if (committed) 
          {
          return;
          }
       contentType = type;
       int start = type == null ? -1 : type.indexOf("charset=");
       if (start >= 0 && writer == null) 
          {
          String charset = type.substring(start + 8);
          int end = charset.indexOf(';');
          if (end >= 0) 
             {
             charset = charset.substring(0, end);
             }
          characterEncoding = charset.trim().replace("\"", "");
          }
       }

    public void setBufferSize(int size) 
       {
       if (committed || buffer.size() > 0) 
          {
          throw new IllegalStateException("Content has been written");
          }
       bufferSize = size;
       }

    public int getBufferSize() 
       {
       return bufferSize;
       }

    public void flushBuffer() throws IOException 
       {
       if (writer != null) 
          {
          writer.flush();
          }
       commitBuffer();
       }

    /**
     * Commits the response if need be and sends the buffered body.
     */
    protected void commitBuffer() throws IOException 
       {
       if (!committed) 
          {
          committed = true;
          writeHead();
          }
       buffer.writeTo(output);
       buffer.reset();
       output.flush();
       }

    public void resetBuffer() 
       {
       if (committed) 
          {
          throw new IllegalStateException("Response is committed");
          }
       buffer.reset();
       }

    public boolean isCommitted() 
       {
       return committed;
       }

    public void reset() 
       {
       resetBuffer();
       contentLength = -1;
       contentType = null;
       characterEncoding = null;
       }

    public void setLocale(Locale loc) 
       {
       if (!committed) 
          {
          locale = loc;
          }
       }

    public Locale getLocale() 
       {
       return locale;
       }
    }
