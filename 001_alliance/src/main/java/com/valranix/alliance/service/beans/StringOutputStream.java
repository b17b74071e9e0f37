/*
 * Gives a DataOutputStream the ObjectOutput interface by writing each object as the two-byte chars
 * of its toString(), with no type tag or length prefix.
 */
package com.valranix.alliance.service.beans;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

class StringOutputStream extends DataOutputStream implements ObjectOutput
{
	StringOutputStream(OutputStream os)
	{
		super(os);
	}

	public void writeObject(Object obj) throws IOException
	{
		this.writeChars(obj.toString());
	}
}
