package com.valranix.alliance.util.io;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.security.AccessController;
import java.util.Formatter;
import java.util.Locale;

import sun.security.action.GetPropertyAction;

/**
 * A PrintWriter that is Externalizable. The underlying writer it wraps
 * must be Serializable so that it can be written along with this writer.
 *
 */
public class PrintWriter extends java.io.PrintWriter implements Externalizable
{
	static final long serialVersionUID = 6583973198095809025L;
			
	private int _version = 0;

	/**
	 * This is separate from the superclass flag, which stays false here, so only format and printf
	 * flush; print and println never do.
	 */
	boolean autoFlush = false;
	
	/**
	 * Transient and cleared by close, so println fetches it again when it is null, as after
	 * deserialization.
	 */
	private transient String lineSeparator;
	
	/**
	 * Transient and cleared by close, so format rebuilds it when it is null.
	 */
	private transient Formatter formatter;
	
	/**
	 * Externalizable deserialization needs this public no-argument constructor. The placeholder
	 * writer is replaced in readExternal.
	 */
	public PrintWriter()
	{
		super(new StringWriter());
		
		this.out = (Writer) lock;
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, with the
	 * specified file name, writing through a {@link DelayedOutputStream}.
	 *
	 * @param  fileName
	 *         The name of the file to use as the destination of this writer.
	 *
	 * @throws IOException
	 *         If the output stream cannot be created
	 */
	public PrintWriter(String fileName) throws IOException
	{
		 this(new OutputStreamWriter(new DelayedOutputStream(fileName)), false);
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, with the
	 * specified file name and charset, writing through a
	 * {@link DelayedOutputStream}.
	 *
	 * @param  fileName
	 *         The name of the file to use as the destination of this writer.
	 *
	 * @param  csn
	 *         The name of a supported {@linkplain java.nio.charset.Charset
	 *         charset}
	 *
	 * @throws IOException
	 *         If the output stream cannot be created
	 *
	 * @throws  UnsupportedEncodingException
	 *          If the named charset is not supported
	 */ 
	public PrintWriter(String fileName, String csn)
	throws IOException, UnsupportedEncodingException
	{
		this(new OutputStreamWriter(new DelayedOutputStream(fileName), csn), false);
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, for the
	 * given file, writing through a {@link DelayedOutputStream}.
	 *
	 * @param  file
	 *         A File to write to
	 * @throws IOException
	 *         If the output stream cannot be created
	 *
	 */
	public PrintWriter(File file) throws IOException
	{
		this(new OutputStreamWriter(new DelayedOutputStream(file)));
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, for the
	 * given file and charset, writing through a {@link DelayedOutputStream}.
	 *
	 * @param  file
	 *         A File to write to
	 *
	 * @param  csn
	 *         The name of a supported {@linkplain java.nio.charset.Charset
	 *         charset}
	 *
	 * @throws IOException
	 *         If the output stream cannot be created
	 *
	 * @throws  UnsupportedEncodingException
	 *          If the named charset is not supported
	 *
	 */
	public PrintWriter(File file, String csn)
	throws UnsupportedEncodingException, IOException
	{
		this(new OutputStreamWriter(new DelayedOutputStream(file), csn));
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, with the
	 * specified URL, writing through a {@link DelayedOutputStream}.
	 *
	 * @param  url
	 *         The url of the writer.
	 *
	 */
	public PrintWriter(URL url)
	{
		this(new OutputStreamWriter(new DelayedOutputStream(url)));
	}

	/**
	 * Creates a new PrintWriter, without automatic line flushing, with the
	 * specified URL and charset, writing through a
	 * {@link DelayedOutputStream}.
	 *
	 * @param  url
	 *         The url of this writer.
	 *
	 * @param  csn
	 *         The name of a supported {@linkplain java.nio.charset.Charset
	 *         charset}
	 *
	 * @throws  UnsupportedEncodingException
	 *          If the named charset is not supported
	 *
	 */ 
	public PrintWriter(URL url, String csn)
	throws UnsupportedEncodingException
	{
		this(new OutputStreamWriter(new DelayedOutputStream(url), csn));
	}

	/**
	 * Create a new PrintWriter.
	 * 
	 * @param out
	 *            A writer that is serializable
	 */
	public <T extends Writer & Serializable> PrintWriter(T out)
	{
		this(out, false);
	}

	/**
	 * Create a new PrintWriter.
	 * 
	 * @param out
	 *            A writer that is serializable
	 * @param autoFlush
	 *            Flushes after each format call if this is true
	 */
	public <T extends Writer & Serializable> PrintWriter(T out, boolean autoFlush)
	{
		super(out);
		this.out = out;
		this.autoFlush = autoFlush;
	}

	/**
	 * Create a new PrintWriter.
	 * 
	 * @param out
	 *            An output stream that is serializable
	 */
	public <T extends OutputStream & Serializable> PrintWriter(T out)
	{
		this(out, false);
	}

	public <T extends OutputStream & Serializable> PrintWriter(T out, boolean autoFlush)
	{
		super(new BufferedWriter(new OutputStreamWriter(out)));
		this.autoFlush = autoFlush;
	}

	//----------------------------------------------------------------
	//
	//   Restores the state written by writeExternal.
	//
	//----------------------------------------------------------------
	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		//
		// Read and ignore version number
		//
		
		is.readInt();
		
		// The read order must match writeExternal: version int, writer object, then the autoFlush
		// and error flags only when the writer is non-null. A closed writer is stored without
		// flags and comes back closed, so format calls on it only set the error flag.
		Object out = is.readObject();
		
		this.out = (Writer) out;
		
		if(this.out!=null)
		{
			this.autoFlush = is.readBoolean();
			boolean error = is.readBoolean();
			if(error)
				this.setError();
		}
		
		// The superclass locks on the wrapped writer, but a restored instance locks on itself.
		this.lock = (Object) this;
	}

	public void writeExternal(ObjectOutput os) throws IOException
	{
		// readExternal reads this version number and discards it.
		os.writeInt(_version);
		flush();
		os.writeObject(out);
		if(this.out!=null)
		{
			os.writeBoolean(this.autoFlush);
			// checkError is the only way to read the superclass's private error flag, and it
			// flushes out before reporting.
			os.writeBoolean(super.checkError());
		}
	}
	
	private void ensureOpen() throws IOException 
    {
		// close leaves out null, so a closed writer fails here and format turns that into the
		// error flag.
		if (out == null)
		    throw new IOException("Stream closed");
    }
	
	@Override
	public void close()
	{
		super.close();
		formatter = null;
		lineSeparator = null;
	}

	@Override
    public void println()
    {
		if (lineSeparator == null)
        {
            String ls = AccessController.doPrivileged(
                    new GetPropertyAction("line.separator"));
            lineSeparator = ls;
        }
			write(lineSeparator);
    }

	@Override
    public PrintWriter format(String format, Object ... args) 
    {
		return format(Locale.getDefault(), format, args);
    }
	
	@Override
    public PrintWriter format(Locale l, String format, Object ... args) 
    {
		try 
		{
		    synchronized (lock) 
		    {
			ensureOpen();
			// The formatter is rebuilt when it is missing or when its locale is not the same
			// Locale object as the current default. The output locale still comes from l on every
			// call.
			if ((formatter == null)
			    || (formatter.locale() != Locale.getDefault())) {
				// The Formatter appends to this writer, so its text takes the same write path and
				// reentrant lock as print calls.
				formatter = new Formatter(this);
			}
			
			formatter.format(l, format, args);
			if (autoFlush)
			    out.flush();
		    }
		} 
		catch (InterruptedIOException x) 
		{
		    // An interrupted write restores the thread's interrupt status instead of setting the
		    // error flag.
		    Thread.currentThread().interrupt();
		} 
		catch (IOException x) 
		{
		    setError();
		}
		return this;
    }
	
    /**
     * This serializes a file-backed writer and reads it back, exercising writeExternal and
     * readExternal.
     */
    public static void main(String[] args)
   {
	   try
	   {
		   PrintWriter ds = new PrintWriter("c:/foo.txt");
		   ds.print("Hello world!");
		   ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream("c:/foo.ser"));
		   os.writeObject(ds);
		   os.close();
		   ObjectInputStream is = new ObjectInputStream(new FileInputStream("c:/foo.ser"));
		   PrintWriter ds2 = (PrintWriter) is.readObject();
		   is.close();
		   ds2.close();
		   ds.close();
	   }
	   catch(Throwable t)
	   {
		   t.printStackTrace();
	   }
	   
   }
}
