package com.valranix.alliance.service.beans;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

/**
 * This convenience class wraps an existing <code>InputStream</code> and
 * implements the requirements of the <code>ObjectInput</code> interface. It
 * implements only the readObject method. The readObject method provides a
 * convenience routine to read stings as objects from <code>SDF</code> files.
 * Instances of this class can be used to wrap <code>InputStream</code>
 * instances of <code>BufferInputstream</code>, or file streams.
 * 
 */
class StringInputStream extends DataInputStream implements ObjectInput {
	/**
	 * Constructs a string-based object input stream using the
	 * <code>InputStream</code> argument as the input stream.
	 * 
	 * @param is
	 *            an input stream.
	 */
	StringInputStream(InputStream is) {
		super(new BufferedInputStream(is));
	}

	/**
	 * Always reports that no bytes are available.
	 */
	@Override
	public int available() {
		return 0;
	}

	/**
	 * Returns an object from the input stream. Implements this
	 * <code>java.io.ObjectInput</code> interface method by reading characters
	 * until the end of the stream and returning them as one
	 * <code>String</code>.
	 * 
	 * @exception IOException
	 *                if errors occur reading object.
	 */
	public Object readObject() throws IOException {
		Object object;
		StringBuffer sb = new StringBuffer();
		try {
			while (true) {
				char ch = readChar();
				sb.append(ch);
			}
		} catch (EOFException e) {
			object = sb.toString();
		}
		return object;
	}

}
