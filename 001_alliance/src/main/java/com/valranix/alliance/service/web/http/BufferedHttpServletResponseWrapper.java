package com.valranix.alliance.service.web.http;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wraps an HttpServletResponse and keeps track of the content type, content length, status and number of bytes
 * written, so that callers can tell whether the response produced any output.
 */
public class BufferedHttpServletResponseWrapper extends HttpServletResponseWrapper {
	
	/**
	 * Writer over the wrapper's output stream that flushes after every write.
	 */
	protected class ResponseOutputStreamWriter extends OutputStreamWriter {
		public ResponseOutputStreamWriter()
		    throws IOException, UnsupportedEncodingException
		{
			// The writer's character encoding is fixed here, from the response's encoding at the
			// moment the writer is built.
			super(BufferedHttpServletResponseWrapper.this.getOutputStream(), BufferedHttpServletResponseWrapper.this.getCharacterEncoding());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStreamWriter#write(char[],int,int)
		 */
		@Override
		public void write(char[] cbuf, int off, int len)
		    throws IOException
		{
			super.write(cbuf, off, len);
			// Each write is flushed so the encoded bytes reach the wrapper's write methods, and so
			// bufferCount, at once. Otherwise they would sit in the writer's buffer, where
			// hasOutput would miss them.
			flush();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStreamWriter#write(int)
		 */
		@Override
		public void write(int c)
		    throws IOException
		{
			super.write(c);
			flush();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStreamWriter#write(java.lang.String,int,int)
		 */
		@Override
		public void write(String string, int off, int len)
		    throws IOException
		{
			super.write(string, off, len);
			flush();
		}
	}
	
	/**
	 * Output stream that routes writes, flushes and closing through the enclosing wrapper.
	 */
	protected class ResponseServletOutputStream
	    extends ServletOutputStream
	{
		public ResponseServletOutputStream()
		    throws IOException
		{
			super();
			// Claims the wrapped response's output stream up front. This throws
			// IllegalStateException if the wrapped response has already handed out its writer.
			BufferedHttpServletResponseWrapper.super.getOutputStream();
		}
		
		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.servlet.ServletOutputStream#close()
		 */
		@Override
		public void close()
		    throws IOException
		{
			finishResponse();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStream#flush()
		 */
		@Override
		public void flush()
		    throws IOException
		{
			flushBuffer();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStream#write(byte[])
		 */
		@Override
		public void write(byte[] bytes)
		    throws IOException
		{
			BufferedHttpServletResponseWrapper.this.write(bytes, 0, bytes.length);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStream#write(byte[],int,int)
		 */
		@Override
		public void write(byte[] bytes, int off, int len)
		    throws IOException
		{
			BufferedHttpServletResponseWrapper.this.write(bytes, off, len);
		}
		
		/**
		 * {@inheritDoc}
		 * 
		 * @see java.io.OutputStream#write(int)
		 */
		@Override
		public void write(int b)
		    throws IOException
		{
			BufferedHttpServletResponseWrapper.this.write(b);
		}
	}
	
	protected ResponseServletOutputStream outputStream = null;
	
	protected PrintWriter writer = null;
	
	/**
	 * A value of -1 means no length has been set. hasOutput counts only a length above 0.
	 */
	protected int contentLength = -1;
	
	protected String contentType = null;
	
	protected int status = HttpServletResponse.SC_OK;
	
	/**
	 * Number of bytes written while the response was not yet committed.
	 */
	protected int bufferCount = 0;
	
	protected boolean error = false;
	
	public BufferedHttpServletResponseWrapper(HttpServletResponse response) {
		super(response);
	}
	
	public boolean isError() { return error; }
	
	/**
	 * Only 302 counts; other redirect status codes report false.
	 */
	public boolean isRedirect() {
		if(status == HttpServletResponse.SC_MOVED_TEMPORARILY) return true;
		return false;
	}
	
	public boolean hasOutput() {
		if(isCommitted() || bufferCount > 0 || contentLength > 0) return true;
		return false;
	}
	
	/**
	 * Closing the writer flushes its pending characters and closes the stream beneath it, which
	 * finishes the response. Closing both would finish it twice. If neither was obtained, nothing
	 * is done.
	 */
	public void close()
	    throws IOException
	{
		if(writer != null) {
			writer.close();
		} else if(outputStream != null) {
			outputStream.close();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	@Override
	public ServletOutputStream getOutputStream()
	    throws IOException
	{
		if(outputStream == null) {
			if(writer != null) throw new IllegalStateException("Already have writer.");
			outputStream = new ResponseServletOutputStream();
		}
		return outputStream;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	@Override
	public PrintWriter getWriter()
	    throws IOException
	{
		if(writer != null) return writer;
		
		final OutputStreamWriter osr =
			new ResponseOutputStreamWriter();
		// writer is assigned only after the stream writer is built, because that constructor calls
		// getOutputStream, which throws once writer is set.
		writer = new PrintWriter(osr);
		return writer;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponseWrapper#setContentLength(int)
	 */
	@Override
	public void setContentLength(int contentLength) {
		super.setContentLength(contentLength);
		this.contentLength = contentLength;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponseWrapper#setContentType(java.lang.String)
	 */
	@Override
	public void setContentType(String contentType) {
		super.setContentType(contentType);
		this.contentType = contentType;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpServletResponse#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		// Tracking goes back to the constructor's values, but error, writer and outputStream are
		// kept.
		bufferCount = 0;
		contentLength = -1;
		contentType = null;
		status = HttpServletResponse.SC_OK;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponseWrapper#resetBuffer()
	 */
	@Override
	public void resetBuffer() {
		super.resetBuffer();
		bufferCount = 0;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.ServletResponseWrapper#flushBuffer()
	 */
	@Override
	public void flushBuffer()
	    throws IOException
	{
		// Passes the flush on only once the response is committed, or once both type and length
		// are set. Until then the bytes stay in the container's buffer, so finishResponse can
		// still fill in defaults and a length from bufferCount.
		if(isCommitted() || contentType != null && contentLength >= 0) {
			super.flushBuffer();
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
	 */
	@Override
	public void sendRedirect(String location)
	    throws IOException
	{
		setContentLength(0);
		super.sendRedirect(location);
		// status and bufferCount are updated only after super.sendRedirect returns, so they stay
		// unchanged if it throws.
		status = HttpServletResponse.SC_MOVED_TEMPORARILY;
		bufferCount = 0;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int)
	 */
	@Override
	public void setStatus(int status) {
		super.setStatus(status);
		this.status = status;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
	 */
	public void setStatus(int status, String message) {
		super.setStatus(status, message);
		this.status = status;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.servlet.http.HttpServletResponse#sendError(int,java.lang.String)
	 */
	@Override
	public void sendError(int status, String message)
	    throws IOException
	{
		// Defaults go in before super.sendError, which commits the response; after that, headers
		// can no longer change.
		if(contentType == null) setContentType("text/html");
		if(contentLength < 0) setContentLength(bufferCount);
		
		super.sendError(status, message);
		this.status = status;
		bufferCount = 0;
		error = true;
	}
	
	/**
	 * Sets default content type and length if the response is not yet committed, then flushes and closes the
	 * underlying output stream.
	 */
	public void finishResponse()
	    throws IOException
	{
		if(!isCommitted()) {
			if(contentType == null) setContentType("text/html");
			// The length is the count of bytes written while uncommitted. For example, 120 bytes
			// written with no length set gives a Content-Length of 120.
			if(contentLength < 0) setContentLength(bufferCount);
		}
		
		super.flushBuffer();
		super.getOutputStream().close();
	} 

	protected void write(int b)
	    throws IOException
	{
		super.getOutputStream().write(b);
		// Bytes are counted only while uncommitted, and the check runs after the write, so a write
		// that commits the response is not counted.
		if(!isCommitted()) bufferCount++;
	} 
	
	protected void write(byte[] bytes, int off, int len)
	    throws IOException
	{
		super.getOutputStream().write(bytes, off, len);
		// The whole len is counted; off only selects where the bytes start.
		if(!isCommitted()) bufferCount += len;
	}
}
