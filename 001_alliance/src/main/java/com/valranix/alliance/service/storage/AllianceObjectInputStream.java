package com.valranix.alliance.service.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * A special <code>ObjectInputStream</code> variant used during import to map legacy <code>alliance.</code> packages to 
 * the <code>com.valranix.alliance.</code> packages.  In addition, this class allows us to attach additional information
 * to the <code>ObjectInputStream</code> such as workspace information.</p>
 * 
 * 
 */
public class AllianceObjectInputStream extends ObjectInputStream implements AllianceInput
{
	private AllianceInputUtil allianceInputUtil;

	/**
	 * Creates an instance of the <code>AllianceObjectInputStream</code> using the specified input stream and calls up to its super (Java's
	 * equivalent of <code>ObjectInputStream</code>).
	 * 
	 * @param in The <code>InputStream</code> to open a stream to read from.
	 * @see {@link ObjectInputStream}
	 */
	public AllianceObjectInputStream(InputStream in) throws IOException
	{
		super(in);
		allianceInputUtil = new AllianceInputUtil(this);
		enableResolveObject(true);
	}

	/**
	 * Creates an instance of the <code>AllianceObjectInputStream</code> using the specified input stream and calls up to its super (Java's
	 * equivalent of <code>ObjectInputStream</code>).  This constructor also sets the <code>ClassLoader</code> to use when loading classes and resources.
	 * 
	 * @param in The <code>InputStream</code> to open a stream to read from.
	 * @param loader The <code>ClassLoader</code> to use.
	 * @see {@link ObjectInputStream}
	 */
	public AllianceObjectInputStream(InputStream in, ClassLoader loader) throws IOException
	{
		super(in);

		allianceInputUtil = new AllianceInputUtil(this, loader);
		enableResolveObject(true);
	}

	/**
	 * Accessor method for the need import details (such as the ID and <code>Workspace</code>) to use when unmarshalling the stream.
	 * 
	 * @return The <code>AllianceInputInfo</code> of this stream.
	 * @see {@link AllianceInputInfo}
	 */
	@Override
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
	@Override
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
	@Override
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

	@Override
	public long readLong() throws IOException {
		try{
			return allianceInputUtil.readLong();
		}
		catch(IllegalStateException e){
			return super.readLong();
		}
	}
	
	@Override
	public String readUTF() throws IOException {
		try{
			return allianceInputUtil.readUTF();
		}
		catch(IllegalStateException e){
			return super.readUTF();
		}
	}
	
	@Override
	protected java.io.ObjectStreamClass readClassDescriptor() throws java.io.IOException, java.lang.ClassNotFoundException{
		
			allianceInputUtil.fixupClassDescriptor();
		return super.readClassDescriptor();
	}
 
}
