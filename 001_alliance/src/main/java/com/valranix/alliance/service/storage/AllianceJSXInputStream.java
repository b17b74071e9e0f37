package com.valranix.alliance.service.storage;

import JSX.ObjectReader;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;

/**
 * The equivalent of an ObjectInputStream-based Alliance input stream in the JSX world.  (e.g. 
 * {@link AllianceObjectInputStream}).</p>
 * 
 * 
 */
public class AllianceJSXInputStream extends ObjectReader implements AllianceInput
{
	private AllianceInputUtil allianceInputUtil;

	/**
	 * Creates an instance of the <code>AllianceJSXInputStream</code> using the specified input stream and calls up to its super (the JSX-based 
	 * equivalent of <code>ObjectInputStream</code>).
	 * 
	 * @param in The <code>InputStream</code> to open a stream to read from.
	 * @see ObjectInputStream
	 */
	public AllianceJSXInputStream(InputStream in) throws IOException
	{
		super(in);
		allianceInputUtil = new AllianceInputUtil(this);
	}

	/**
	 * Creates an instance of the <code>AllianceJSXInputStream</code> using the specified input stream and calls up to its super (the JSX-based 
	 * equivalent of <code>ObjectInputStream</code>).  This constructor also sets the <code>ClassLoader</code> to use when loading classes and resources.
	 * 
	 * @param in The <code>InputStream</code> to open a stream to read from.
	 * @param loader The <code>ClassLoader</code> to use.
	 * @see {@link ObjectInputStream}
	 */
	public AllianceJSXInputStream(InputStream in, ClassLoader loader) throws IOException
	{
		super(in);
		allianceInputUtil = new AllianceInputUtil(this, loader);
		try
		{
			enableResolveObject(true);
		}
		catch(Throwable e)
		{
			MessageHandler.debug(e);
		}
	}

	/**
	 * Accessor method for the need import details (such as the ID and <code>Workspace</code>) to use when unmarshalling the stream.
	 * 
	 * @return The <code>AllianceInputInfo</code> of this stream.
	 * @see {@link AllianceInputInfo}
	 */
	public AllianceInputInfo getInputInfo()
	{
		return allianceInputUtil;
	}

	/**
	 * Method that performs a resolve on the unmarshalled <code>Object</code>.  Currently, we use this
	 * to map legacy <code>alliance.</code> package names to the <code>com.valranix.alliance.</code>
	 * packages in order to provide backwards compatibility.
	 * 
	 * @param o The unmarshalled <code>Object</code> to potentially resolve.
	 * @return Either the original <code>Object</code> or the resolved <code>Object</code>.
	 * @see {@link AllianceInputUtil#resolveObject(Object)}
	 */
	protected Object resolveObject(Object o) 
	{
		//NOTE: Delegating resolveObject to AllianceInputUtil
	
		return allianceInputUtil.resolveObject(o);
	}

	/**
	 * Resolves the class of the specified <code>ObjectStreamClass</code> through the <code>AllianceInputUtil</code>,
	 * falling back to the default resolution when no <code>ClassLoader</code> is set.
	 * 
	 * @param classDesc The <code>ObjectStreamClass</code> to resolve.
	 * @return The <code>Class</code> for the specified <code>ObjectStreamClass</code>.
	 * @throws ClassNotFoundException If the class cannot be found.
	 * @see {@link AllianceInputUtil#resolveClass(ObjectStreamClass)}
	 */
	protected Class resolveClass(ObjectStreamClass classDesc) throws IOException, ClassNotFoundException
	{
		try{
			//NOTE: Delegating resolveClass to AllianceInputUtil
			return allianceInputUtil.resolveClass(classDesc);
		}
		catch(IllegalStateException e){
			return super.resolveClass(classDesc);
		}
	}

	public long readLong() throws IOException {
		try{
			return allianceInputUtil.readLong();
		}
		catch(IllegalStateException e){
			return super.readLong();
		}
	}
	
	public String readUTF() throws IOException {
		try{
			return allianceInputUtil.readUTF();
		}
		catch(IllegalStateException e){
			return super.readUTF();
		}
	}
	
	protected java.io.ObjectStreamClass readClassDescriptor() throws java.io.IOException, java.lang.ClassNotFoundException{
		allianceInputUtil.fixupClassDescriptor();
		return super.readClassDescriptor();
	}
}
