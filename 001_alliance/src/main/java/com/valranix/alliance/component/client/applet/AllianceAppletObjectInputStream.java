package com.valranix.alliance.component.client.applet;

import com.valranix.alliance.util.AllianceClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

import sun.applet.AppletIllegalArgumentException;

/*
 * An object input stream that uses the applet classloader to
 * resolve classes.
 */
class AllianceAppletObjectInputStream extends ObjectInputStream {

	//	Our applet class loader.
	private AllianceAppletClassLoader loader;


	/*
	 * Creates a new AppletObjectInputStream using the applet class loader
	 * to resolve classes. The applet class loader contains the jar files
	 * which has the serialized class files in them.
	 *
	 * @param in the stream to read from
	 * @param loader the applet class loader, must not be null
	 */
	public AllianceAppletObjectInputStream(InputStream in, AllianceAppletClassLoader loader) throws IOException, StreamCorruptedException {
		// super(in) reads the serialization stream header before the loader is checked, so a null
		// loader is only rejected after the header has been consumed.
		super(in);

    	if (loader == null) {
        	throw new AppletIllegalArgumentException("appletillegalargumentexception.objectinputstream");
    	}

        this.loader = loader;
	}


	/*
	 * Figures out which class to load.  Array classes are resolved through
	 * AllianceClassUtil, all other classes through the applet class loader.
	 */
	@Override
	protected Class resolveClass(ObjectStreamClass classDesc) throws ClassNotFoundException {

        String cname = classDesc.getName();

        // Array descriptors such as "[Ljava.lang.String;" are not accepted by
        // ClassLoader.loadClass, so they go through AllianceClassUtil with the same loader.
        if (cname.startsWith("[")) {
			return AllianceClassUtil.forName(cname, loader);
        }

		return loader.loadClass(cname);
    }


}
