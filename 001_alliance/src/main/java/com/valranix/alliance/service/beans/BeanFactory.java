package com.valranix.alliance.service.beans;

import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.storage.AllianceObjectInputStream;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.applet.Applet;
import java.applet.AppletStub;
import java.beans.AppletInitializer;
import java.beans.beancontext.BeanContext;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.net.URL;

/**
 * The <code>BeanFactory</code> class creates object input and output
 * streams according to the format requested and the file name extensions
 * of serialized objects, and instantiates beans from them.
 * The default object format is determined at class initialization time
 * by the Java System Property
 * <code>com.valranix.alliance.storage.format</code>, which can be:
 * <ul>
 * <li><code>OBJECT</code>, the standard Java object format (default).</li>
 * <li><code>XML</code>, the XML format.</li>
 * </ul>
 * All property values are case sensitive; unknown values fall back to
 * the <code>OBJECT</code> format.
 *<p>
 * Object output operations that are not given a format use the default
 * format.  Serialized object input operations without a known extension
 * try the default format first, then the Java Standard Object format,
 * then the XML format.  It is legal to have different formats of the
 * serialized object in the same directory; the file naming conventions
 * of serialized objects are as follows:
 * <ul>
 * <li><code>BeanName.ser</code> for serialized objects in the
 *      Java Standard Object format.</li>
 * <li><code>BeanName.xml</code> for serialized objects in the XML format.</li>
 *</ul>
 *<p>
 * XML input streams are created from the class named by the Java System
 * Property <code>com.valranix.alliance.storage.xmlInputClass</code>,
 * by default <code>com.valranix.alliance.service.storage.AllianceJSXInputStream</code>.
 * This class must implement <code>AllianceInput</code> and have a public
 * constructor taking an <code>InputStream</code> and a <code>ClassLoader</code>.
 * XML output streams are created from the class named by the Java System
 * Property <code>com.valranix.alliance.storage.xmlOutputClass</code>,
 * by default <code>JSX.ObjectWriter</code>.  This class must implement
 * <code>ObjectOutput</code> and have a public constructor taking an
 * <code>OutputStream</code>.
 */
public class BeanFactory extends java.beans.Beans {

	public static final int OBJECT_FORMAT	= 0;
	public static final int XML_FORMAT	= 1;

	public static int defaultFormat = OBJECT_FORMAT;

	static {

		String formatSpec = System.getProperty("com.valranix.alliance.storage.format");
		if (formatSpec == null) {
			defaultFormat = OBJECT_FORMAT;
		} else if ("OBJECT".equals(formatSpec)) {
			defaultFormat = OBJECT_FORMAT;
		} else if ("XML".equals(formatSpec)) {
			defaultFormat = XML_FORMAT;
			if (!BeanFactory.isSupportedFormat(XML_FORMAT)) {
				MessageHandler.information("Unsupported com.valranix.alliance.storage"+
					"format \""+formatSpec+"\".  Using OBJECT format.");
				defaultFormat = OBJECT_FORMAT;
			}
		} else {
			MessageHandler.information("Unknown com.valranix.alliance.storage"+
					"format \""+formatSpec+"\".  Using OBJECT format.");
			defaultFormat = OBJECT_FORMAT;
		}

	}

	private static final Class[] objectOutputConstructorArg = {java.io.OutputStream.class};
	private static final Class[] objectInputConstructorArg  = {	java.io.InputStream.class,
	                                             		        java.lang.ClassLoader.class};

	private static AllianceInput newXMLInputStream(InputStream in)
			throws java.io.IOException {
		return newXMLInputStream(in, null);
	}

	private static AllianceInput newXMLInputStream(InputStream in, ClassLoader classLoader)
			throws java.io.IOException {

		String xmlInputClassName = java.lang.System.getProperty(
		"com.valranix.alliance.storage.xmlInputClass");
		if (xmlInputClassName == null) {
			// Initialize the default
			//
			xmlInputClassName = "com.valranix.alliance.service.storage"+
									".AllianceJSXInputStream";
			System.setProperty("com.valranix.alliance.storage.xmlInputClass",
				xmlInputClassName);
		}
		return newXMLInputStream(in, classLoader, xmlInputClassName);
	}

	private static AllianceInput newXMLInputStream(InputStream in, ClassLoader classLoader, String xmlInputClassName)
			throws java.io.IOException {
		AllianceInput xmlInputStream;
		try {
			Class objectInputClass = Class.forName(xmlInputClassName);

			java.lang.reflect.Constructor objectInputConstructor =
						objectInputClass.getConstructor(objectInputConstructorArg);

			xmlInputStream = (AllianceInput) objectInputConstructor.newInstance(in, classLoader);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}

		return xmlInputStream;
	}

	private static ObjectOutput newXMLOutputStream(OutputStream out)
			throws java.io.IOException {

		String xmlOutputClass = java.lang.System.getProperty(
		"com.valranix.alliance.storage.xmlOutputClass");
		if (xmlOutputClass == null) {
			// Initialize the default
			//
			xmlOutputClass = "JSX.ObjectWriter";
			System.setProperty("com.valranix.alliance.storage.xmlOutputClass",
				xmlOutputClass);
		}
		return newXMLOutputStream(out, xmlOutputClass);
	}

	private static ObjectOutput newXMLOutputStream(OutputStream out, String xmlOutputClassName)
			throws java.io.IOException {
		ObjectOutput xmlOutputStream;
		try {
			Class outputStreamClass = Class.forName(xmlOutputClassName);

			java.lang.reflect.Constructor outputStreamConstructor =
					outputStreamClass.getConstructor(objectOutputConstructorArg);

			xmlOutputStream = (ObjectOutput) outputStreamConstructor.newInstance(out);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}

		return xmlOutputStream;
	}


	/**
	 * Look at a file extension and verify that the support for the file type
	 * exists.  XML will exist if the XML files are supported.
	 */
	public static boolean isSupportedFormat(String fileName) {

		String fileNameLC = fileName.toLowerCase();

		if (fileNameLC.endsWith(".xml")) {
			return isSupportedFormat(XML_FORMAT);
		} else if (fileNameLC.endsWith(".ser")) {
			return isSupportedFormat(OBJECT_FORMAT);
		}

		return false;

	}

	public static boolean isSupportedFormat(int format) {

		if (format == OBJECT_FORMAT) {
			return true;
		} else if (format == XML_FORMAT) {
			return true;
		}

		return false;
	}

	/**
	 * check for an existence of an object file of any format from
	 * the subdirectory and object file name.
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(String, java.lang.String)
	 */
	public static boolean isExistingFile(String subdirectory, String name, int format) {
		return isExistingFile(new File(subdirectory, name), format);
	}

	/**
	 * check for an existence of an object file of any format from
	 * the subdirectory and object file name.
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(java.io.File, java.lang.String)
	 */
	public static boolean isExistingFile(File subdirectory, String name, int format) {
		return isExistingFile(new File(subdirectory, name), format);
	}
	
	/**
	 * check for an existence of an object file from
	 * the subdirectory and object file name.
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(String, java.lang.String)
	 */
	public static boolean isExistingFile(String subdirectory, String name) {
		return isExistingFile(new File(subdirectory, name));
	}

	/**
	 * check for an existence of an object file from
	 * the subdirectory and object file name.
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(File, String)
	 */
	public static boolean isExistingFile(File subdirectory, String name) {
		return isExistingFile(new File(subdirectory, name));
	}

	/**
	 * check for an existence of an object file
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(File)
	 */
	public static boolean isExistingFile(File file) {
		try {
			BeanFactory.getExistingFile(file);
		} catch (FileNotFoundException ex) {
			return false;
		}
		return true;
	}

	/**
	 * check for an existence of an object file
	 * getExistingFile may also be called to coerce
	 * the default file name extension onto the file name if not already present.
	 * @see #getExistingFile(File)
	 */
	public static boolean isExistingFile(File file, int format) {
		try {
			BeanFactory.getExistingFile(file, format);
		} catch (FileNotFoundException ex) {
			return false;
		}
		return true;
	}

	public static File getExistingFile(String subdirectory, String name, int format)
			throws FileNotFoundException {
		return getExistingFile(new File(subdirectory, name), format);
	}

	public static File getExistingFile(File subdirectory, String name, int format)
			throws FileNotFoundException {
		return getExistingFile(new File(subdirectory, name), format);
	}

	/**
	 * Look for the requested file within the subdirectory for any format type.
	 * Error if an object file of any type is not found.
	 * @see #getExistingFile(File)
	 */
	public static File getExistingFile(String subdirectory, String name)
			throws FileNotFoundException {
		return getExistingFile(new File(subdirectory, name));
	}

	/**
	 * Look for the requested file within the subdirectory for any format type.
	 * Error if an object file of any type is not found.
	 * @see #getExistingFile(File)
	 */
	public static File getExistingFile(File subdirectory, String name)
			throws FileNotFoundException {
		return getExistingFile(new File(subdirectory, name));
	}

	/**
	 * Look for the requested file for a specific format type.
	 * getExistingFile returns a file object for persistent object input.
	 * First it looks for an existing object file as
	 * <code>getExistingFile(File)</code> does.  If none is found,
	 * the file name with the extension of the given format is tried.
	 * An exception is thrown if that file does not exist either.
	 * @see #getExistingFile(File)
	 */
	public static File getExistingFile(File file, int format)
			throws java.io.FileNotFoundException {
		File f;
		try {
			f = getExistingFile(file);
		} catch (FileNotFoundException ex) {
			// if here, object file was not found within <subdir>/<name>.ser(xml)
			//
			String fileName = BeanFactory.getFileNameForFormat(file.getAbsolutePath(),format);
			f = new File(fileName);
			if (!f.exists()) {
				throw new FileNotFoundException(fileName);
			}
		}

		return f;
	}

	/**
	 * Look for the requested file.
	 * getExistingFile returns a file object for persistent object input.
	 * getExistingFile first tries to find an object file with 1 of
	 * the 2 file types.  If a file name extension for an object
	 * type is specified, then the file will be found or not.
	 * If an extension for an object is not specified, then first
	 * the file is sought with the default format extension,
	 * then the Standard Object format extension, then the XML
	 * format extension.
	 * getExistingFile throws an exception if the file is not
	 * found.
	 * @see java.io.FileNotFoundException
	 */
	public static File getExistingFile(File file)
			throws java.io.FileNotFoundException {
		File f;
		String name = file.getAbsolutePath();
		String fileNameLC = name.toLowerCase();
				
		if (fileNameLC.endsWith(".ser")) {
			// if it is there, return it, else no object exists for
			// the format
			if (file.exists()) return file;
			
		} else if (fileNameLC.endsWith(".xml")) {
			// if it is there, return it, else no object exists for
			// the format
			if (file.exists()) {
				return file;
			}
		} else {
			// try the default format extension, then .ser, then .xml;
			// otherwise throw an exception
			//
			f = new File(getFileNameForFormat(name, defaultFormat));
			if (f.exists()) return f;

			f = new File(name + ".ser");
			if (f.exists()) return f;

			f = new File(name + ".xml");
			if (f.exists()) return f;
		}

		throw new FileNotFoundException(name);
	}

	public static int getFormatForFileName(String fileName) {
		fileName = fileName.toLowerCase();
		if (fileName.endsWith(".xml")) {
			return XML_FORMAT;
		}
		if (fileName.endsWith(".ser")) {
			return OBJECT_FORMAT;
		}
		MessageHandler.warning("Unknown fomat for file name: " + fileName);
		return OBJECT_FORMAT;
	}

	public static String getFileNameForFormat(String fileName) {
		return getFileNameForFormat(fileName, defaultFormat);
	}

	/**
	 * Append the file name extension of the given format unless
	 * the file name already has it.
	 */
	public static String getFileNameForFormat(String fileName, int format) {
		if (format == OBJECT_FORMAT) {
			if (!fileName.toLowerCase().endsWith(".ser")) {
				fileName = fileName + ".ser";
			}
		} else if (format == XML_FORMAT && !fileName.toLowerCase().endsWith(".xml")) {
			fileName = fileName + ".xml";
		}
		return fileName;
	}

	public static File getFileForFormat(String subdirectory, String fileName) {
		return getFileForFormat(new File(subdirectory, fileName));
	}

	public static File getFileForFormat(File subdirectory, String fileName) {
		return getFileForFormat(new File(subdirectory, fileName));
	}

	public static File getFileForFormat(File aFile) {
		return getFileForFormat(aFile, defaultFormat);
	}

	public static File getFileForFormat(String subdirectory, String fileName, int format) {
		return getFileForFormat(new File(subdirectory, fileName), format);
	}

	public static File getFileForFormat(File subdirectory, String fileName, int format) {
		return getFileForFormat(new File(subdirectory, fileName), format);
	}

	/**
	 * Return an existing object file of any format, or else the file
	 * with the extension of the given format.
	 */
	public static File getFileForFormat(File aFile, int format) {
		try {
			return getExistingFile(aFile);
		} catch (FileNotFoundException ex) {
			String fileName = getFileNameForFormat(aFile.getAbsolutePath(), format);
			return new File(fileName);
		}
	}

	/**
	 * getObjectInputURL returns a URL object for persistent object input.
	 * The extension of the given format is added to the name if it is
	 * missing, and the resource is looked up through the class loader
	 * (the system class loader if <code>loader</code> is null).
	 * getObjectInputURL returns \"null\" if the resource is not
	 * found.
	 */
	public static URL getObjectInputURL(final String name, final int format, final ClassLoader loader) {

		URL theURL = null;
		String fileName = getFileNameForFormat(name, format);

		theURL = java.security.AccessController.doPrivileged(
					new java.security.PrivilegedAction<URL>() {
						public URL run() {
							if (loader == null) {
								return ClassLoader.getSystemResource(fileName);
							} else {
								return loader.getResource(fileName);
							}
						}
			});

		return theURL;
	}


	/**
	 * getObjectInputURL returns a URL object for persistent object input.
	 * getObjectInputURL first tries to find an object file with any
	 * of the 2 object file types following the standard extension
	 * convention.   If the extension is not found on the URL, then
	 * getObjectInputURL attempts to find the object file with the default format,
	 * then Standard Object format, then XML format.
	 * getObjectInputURL returns \"null\" if the file is not
	 * found.
	 */
	public static URL getObjectInputURL(String name, ClassLoader loader)
				throws java.io.IOException {

		URL theURL = null;

		String fileNameLC = name.toLowerCase();

		if (fileNameLC.endsWith(".ser")) {
			theURL = getObjectInputURL(name, OBJECT_FORMAT, loader);

		} else if (fileNameLC.endsWith(".xml")) {
			theURL = getObjectInputURL(name, XML_FORMAT, loader);
		} else {
			// try the default format extension, then .ser, then .xml;
			// otherwise the result is null
			//
			theURL = getObjectInputURL(getFileNameForFormat(name,defaultFormat), loader);
			if (theURL == null && defaultFormat != OBJECT_FORMAT) {
				theURL = getObjectInputURL(getFileNameForFormat(name,OBJECT_FORMAT), loader);
			}
			if (theURL == null && defaultFormat != XML_FORMAT) {
				theURL = getObjectInputURL(getFileNameForFormat(name,XML_FORMAT), loader);
			}
		}

		return theURL;
	}

	public static AllianceInput getObjectInput(String fileName, ClassLoader classLoader)
				throws java.io.IOException {

		return getObjectInput(new File(fileName), classLoader);
	}

	public static AllianceInput getObjectInput(String fileName, int format, ClassLoader classLoader)
				throws java.io.IOException {

		return getObjectInput(new File(fileName), format, classLoader);
	}

	/**
	 * Get an AllianceInput object stream for a new istream for object input.
	 * getObjectInput attempts to open the istream as a correct, readable
	 * type, and returns null if no format can read it.
	 *
	 *@see #getObjectInput(InputStream, ClassLoader)
	 */
	public static AllianceInput getObjectInput(InputStream istream)
					throws java.io.IOException {
		return getObjectInput(istream, null);
	}
	/**
	 * Get an AllianceInput object stream for a new istream for object input.
	 * getObjectInput attempts to open the istream as a correct, readable
	 * type, trying the default format, then the Standard Object format,
	 * then the XML format.  It returns null if no format can read it.
	 *
	 * The <code>loader</code> argument specifies the <code>ClassLoader</code> to be used for
	 * the loading of application classes.
	 *
	 *@see #getObjectInput(InputStream, int, ClassLoader)
	 */
	public static AllianceInput getObjectInput(InputStream istream, ClassLoader loader)
					throws java.io.IOException {

		AllianceInput is = null;

		// The stream must support mark/reset so that each format
		// can be tried from the start.
		//
		if (!istream.markSupported()) {
			istream = new BufferedInputStream(istream);
		}
		istream.mark(1000);
		try {
			is = getObjectInput(istream, defaultFormat, loader);
		} catch (Exception e) {
			// Drop through to see if possibility exists with next format
		}

		if (is == null && defaultFormat != OBJECT_FORMAT) {
			try {
				istream.reset(); // as far as possible
				is = getObjectInput(istream, OBJECT_FORMAT, loader);
			} catch (Exception e) {
				// Drop through to see if possibility exists with next format
			}
		}

		if (is == null && defaultFormat != XML_FORMAT) {
			try {
				istream.reset(); // as far as possible
				is = getObjectInput(istream, XML_FORMAT, loader);
			} catch (Exception e) {
				// Drop through to see if possibility exists with next format
			}
		}

		if (is == null) {
			try {
				istream.reset();
			} catch (Exception e) {
				// Should not get an exception
			}
		}
		
		return is;
	}

	/**
	 * Get an AllianceInput object stream for a new istream for object input.
	 * getObjectInput attempts to open the istream as a correct, readable
	 * type based on the <code>format</code> argument (the format is a field value
	 * defined in the class).  An unknown format returns null.
	 *
	 * If XML is not supported, an <code>UnsupportedEncodingException</code>
	 * is thrown for the XML format.
	 *
	 *@throws IOException if unable to read from the istream supplied.
	 *@see com.valranix.alliance.service.beans.BeanFactory#OBJECT_FORMAT
	 *@see com.valranix.alliance.service.beans.BeanFactory#XML_FORMAT
	 */

	public static AllianceInput getObjectInput(InputStream istream, int format)
					throws java.io.IOException {

		if (format == OBJECT_FORMAT) {
			return new AllianceObjectInputStream(istream);

		} else if (format == XML_FORMAT) {
			if (!isSupportedFormat(XML_FORMAT)) {
				throw new java.io.UnsupportedEncodingException("XML_FORMAT");
			}
			return newXMLInputStream(istream);

		}
		return null;

	}
	
	public static AllianceInput getObjectInput(InputStream istream, int format, ClassLoader loader)
					throws java.io.IOException {

		if (format == OBJECT_FORMAT) {
			return new AllianceObjectInputStream(istream, loader);

		} else if (format == XML_FORMAT) {
			if (!isSupportedFormat(XML_FORMAT)) {
				throw new java.io.UnsupportedEncodingException("XML_FORMAT");
			}
			return newXMLInputStream(istream, loader);

		}
		return null;

	}

	/**
	 * Get an AllianceInput object stream for the object at the URL.
	 * getObjectInput attempts to find and open an object type
	 * based on the 2 standard Alliance object serialization extension
	 * conventions.  If the extension is not specified on the URL,
	 * getObjectInput tries the URL with the extension of the default
	 * format, then the Standard Object format, then the XML format.
	 * getObjectInput returns null if no object file in any supported
	 * format was found.
	 * Exceptions are thrown if the object file cannot be read.
	 */
	public static AllianceInput getObjectInput(URL theURL)
					throws java.io.IOException {

		AllianceInput is = null;
		String theURLString = theURL.toExternalForm();
		String theURLStringLC = theURLString.toLowerCase();

		if (theURLStringLC.endsWith(".ser")) {
			is = getObjectInput(theURL, OBJECT_FORMAT);

		} else if (theURLStringLC.endsWith(".xml")) {
			is = BeanFactory.getObjectInput(theURL, XML_FORMAT);

		} else {
			is = getObjectInput(theURL, defaultFormat);
			if (is == null && defaultFormat != OBJECT_FORMAT) {
				is = getObjectInput(theURL, OBJECT_FORMAT);
			}
			if (is == null && defaultFormat != XML_FORMAT) {
				is = getObjectInput(theURL, XML_FORMAT);
			}
		}
		return is;
	}

	/**
	 * Get an AllianceInput object stream for the object at the URL,
	 * loading application classes with <code>loader</code>.
	 * getObjectInput attempts to find and open an object type
	 * based on the 2 standard Alliance object serialization extension
	 * conventions.  If the extension is not specified on the URL,
	 * getObjectInput tries the URL with the extension of the default
	 * format, then the Standard Object format, then the XML format.
	 * getObjectInput returns null if no object file in any supported
	 * format was found.
	 * Exceptions are thrown if the object file cannot be read.
	 */
	public static AllianceInput getObjectInput(URL theURL, ClassLoader loader)
					throws java.io.IOException {

		AllianceInput is = null;
		String theURLString = theURL.toExternalForm();
		String theURLStringLC = theURLString.toLowerCase();

		if (theURLStringLC.endsWith(".ser")) {
			is = getObjectInput(theURL, OBJECT_FORMAT, loader);

		} else if (theURLStringLC.endsWith(".xml")) {
			is = BeanFactory.getObjectInput(theURL, XML_FORMAT, loader);

		} else {
			is = getObjectInput(theURL, defaultFormat, loader);
			if (is == null && defaultFormat != OBJECT_FORMAT) {
				is = getObjectInput(theURL, OBJECT_FORMAT, loader);
			}
			if (is == null && defaultFormat != XML_FORMAT) {
				is = getObjectInput(theURL, XML_FORMAT, loader);
			}
		}
		return is;
	}


	/**
	 * Get an AllianceInput object stream for the object at the URL
	 * in the format supplied.
	 *
	 * The file name extension of the format is added to the URL if it
	 * is missing.  Null is returned if no object exists at the URL or
	 * the format is unknown.
	 *
	 * If XML is not supported, an <code>UnsupportedEncodingException</code>
	 * is thrown for the XML format.
	 *
	 *@throws IOException if unable to read from the URL supplied.
	 *@see com.valranix.alliance.service.beans.BeanFactory#OBJECT_FORMAT
	 *@see com.valranix.alliance.service.beans.BeanFactory#XML_FORMAT
	 */
	public static AllianceInput getObjectInput(URL theURL, int format)
					throws java.io.IOException {

		String theURLString = theURL.toExternalForm();
		InputStream  istream = null;

		try {
			if (format == OBJECT_FORMAT) {
				if (!theURLString.toLowerCase().endsWith(".ser")) {
					theURLString = theURLString + ".ser";
				}
				try {
					istream = new java.net.URL(theURLString).openStream();
				} catch (FileNotFoundException ex) {
					return null;
				}
				return new AllianceObjectInputStream(istream);
	
			} else if (format == XML_FORMAT) {
				if (!isSupportedFormat(XML_FORMAT)) {
					throw new java.io.UnsupportedEncodingException("XML_FORMAT");
				}
	
				if (!theURLString.toLowerCase().endsWith(".xml")) {
					theURLString = theURLString + ".xml";
				}
				try {
					istream = new java.net.URL(theURLString).openStream();
				} catch (FileNotFoundException ex) {
					return null;
				}
				return newXMLInputStream(istream);
			}
		} catch (IOException ex) {
			if (istream != null) {
				try {
					istream.close();
				} catch (Throwable e) {}
				throw ex;
			}
			return null;
		}
		return null;

	}

	/**
	 * Get an AllianceInput object stream for the object at the URL
	 * in the format supplied; <code>loader</code> specifies the
	 * <code>ClassLoader</code> to be used for the loading of application classes.
	 *
	 * The file name extension of the format is added to the URL if it
	 * is missing.  Null is returned if no object exists at the URL or
	 * the format is unknown.
	 *
	 * If XML is not supported, an <code>UnsupportedEncodingException</code>
	 * is thrown for the XML format.
	 *
	 *@throws IOException if unable to read from the URL supplied.
	 *@see com.valranix.alliance.service.beans.BeanFactory#OBJECT_FORMAT
	 *@see com.valranix.alliance.service.beans.BeanFactory#XML_FORMAT
	 */
	public static AllianceInput getObjectInput(URL theURL, int format, ClassLoader loader)
					throws java.io.IOException {

		String theURLString = theURL.toExternalForm();
		InputStream  istream = null;

		try {
			if (format == OBJECT_FORMAT) {
				if (!theURLString.toLowerCase().endsWith(".ser")) {
					theURLString = theURLString + ".ser";
				}
				try {
					istream = new java.net.URL(theURLString).openStream();
				} catch (FileNotFoundException ex) {
					return null;
				}
				return new AllianceObjectInputStream(istream, loader);
	
			} else if (format == XML_FORMAT) {
				if (!isSupportedFormat(XML_FORMAT)) {
					throw new java.io.UnsupportedEncodingException("XML_FORMAT");
				}
	
				if (!theURLString.toLowerCase().endsWith(".xml")) {
					theURLString = theURLString + ".xml";
				}
				try {
					istream = new java.net.URL(theURLString).openStream();
				} catch (FileNotFoundException ex) {
					return null;
				}
				return newXMLInputStream(istream, loader);
			}
		} catch (IOException ex) {
			if (istream != null) {
				try {
					istream.close();
				} catch (Throwable e) {}
				throw ex;
			}
			return null;
		}
		return null;

	}

	/**
	 * Get an AllianceInput object stream for the requested file.
	 * An existing object file of any format is used; if none exists,
	 * the file name with the default format extension is used.
	 * getObjectInput returns null if no object file in any supported
	 * format was found.
	 * Exceptions are thrown if the object file cannot be read.
	 */
	public static AllianceInput getObjectInput(File aFile)
					throws java.io.IOException {

		File f = getFileForFormat(aFile);
		return getObjectInput(f.toURL());
	}

	public static AllianceInput getObjectInput(File aFile, int format)
				throws java.io.IOException {
		File f = getFileForFormat(aFile, format);
		return getObjectInput(f.toURL());
	}
	
	public static AllianceInput getObjectInput(File aFile, ClassLoader loader)
				throws java.io.IOException {

		File f = getFileForFormat(aFile);
		return getObjectInput(f.toURL(), loader);
	}

	public static AllianceInput getObjectInput(File aFile, int format, ClassLoader loader)
				throws java.io.IOException {
		File f = getFileForFormat(aFile, format);
		return getObjectInput(f.toURL(), loader);
	}

	public static AllianceInput getObjectInput(String subdirectory, String fileName)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName));
	}

	public static AllianceInput getObjectInput(String subdirectory, String fileName, ClassLoader loader)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), loader);
	}

	public static AllianceInput getObjectInput(String subdirectory, String fileName, int format)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), format);
	}

	/**
	 * Get an AllianceInput object stream for the requested file using
	 * the format specified.
	 */
	public static AllianceInput getObjectInput(String subdirectory, String fileName, int format, ClassLoader loader)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), format, loader);
	}

	public static AllianceInput getObjectInput(File subdirectory, String fileName)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName));
	}

	public static AllianceInput getObjectInput(File subdirectory, String fileName, ClassLoader loader)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), loader);
	}

	public static AllianceInput getObjectInput(File subdirectory, String fileName, int format)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), format);
	}

	public static AllianceInput getObjectInput(File subdirectory, String fileName, int format, ClassLoader loader)
				throws java.io.IOException {
		return getObjectInput(new File(subdirectory, fileName), format, loader);
	}

	/**
	 * Get an ObjectOutput object stream for a new ostream for
	 * object output.
	 * <code>	ObjectOutput oos =
	 *				BeanFactory.getObjectOutput(ostream); <br>
	 * 			oos.writeObject(myAllianceObject); </code>
	 * <p>
	 * The object output stream will be of the default format, which is
	 * set by the <code>com.valranix.alliance.storage.format</code>
	 * Java System Property.
	 * If it is important that the object format is correct,
	 * use the method that allows for the format desired.
	 *<p>
	 * XML output streams are created from the class named by the Java
	 * System Property <code>com.valranix.alliance.storage.xmlOutputClass</code>.
	 * This class must implement <code>ObjectOutput</code> and have a public
	 * constructor taking an <code>OutputStream</code>.
	 * @return a new object output stream.   If the XML package fails
	 *			to get created then an exception will be thrown.
	 * @see #getObjectOutput(OutputStream, int)
	 * @see #getObjectOutput(File, String)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String)
	 * @see #getObjectOutput(String, String, int)
	 */
	public static ObjectOutput getObjectOutput(OutputStream ostream)
					throws java.io.IOException {
		return getObjectOutput(ostream, defaultFormat);
	}

	/**
	 * Get an <code>ObjectOutput</code> object stream for a new ostream for
	 * object output.  Java Standard Object Format is supported
	 * always and XML files can be supported.  An unknown format
	 * returns null.
	 *<p>
	 * XML output streams are created from the class named by the Java
	 * System Property <code>com.valranix.alliance.storage.xmlOutputClass</code>.
	 * This class must implement <code>ObjectOutput</code> and have a public
	 * constructor taking an <code>OutputStream</code>.
	 * @return a new object output stream.   If the XML package fails
	 *			to get created then an exception will be thrown.
	 * @see #getObjectOutput(OutputStream)
	 * @see #getObjectOutput(File, String)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String)
	 * @see #getObjectOutput(String, String, int)
	 */
	public static ObjectOutput getObjectOutput(OutputStream ostream, int format)
					throws java.io.IOException {
	    if (format == OBJECT_FORMAT) {
			return new java.io.ObjectOutputStream(ostream);
		} else if (format == XML_FORMAT) {
			if (!isSupportedFormat(XML_FORMAT)) {
				throw new java.io.UnsupportedEncodingException("XML_FORMAT");
			}
			return newXMLOutputStream(ostream);
        } else {
            return null;
        }
	}

	/**
	 * Create an <code>ObjectOutput</code> object stream for the requested
	 * file using the default format.
	 * <br>
	 * Exceptions are thrown if the file cannot be created for any
	 * reason.
	 * @see #getObjectOutput(OutputStream)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String, int)
	 * @see #getObjectOutput(File, String)
	 */
	public static ObjectOutput getObjectOutput(String subdirectory, String fileName)
				throws java.io.IOException {
		return getObjectOutput(new File(subdirectory, fileName));
	}

	/**
	 * Create an <code>ObjectOutput</code> object stream for the requested
	 * file using the format specified.
	 * <br>
	 * Exceptions are thrown if the file cannot be created for any
	 * reason.
	 * @see #getObjectOutput(OutputStream, int)
	 * @see #getObjectOutput(File, String)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String)
	 */
	public static ObjectOutput getObjectOutput(String subdirectory, String fileName, int format)
				throws java.io.IOException {
		return getObjectOutput(new File(subdirectory, fileName), format);
	}

	/**
	 * Create an <code>ObjectOutput</code> object stream for the requested
	 * <code>File</code> using the default format.
	 * <br>
	 * Exceptions are thrown if the file cannot be created for any
	 * reason.
	 * @see #getObjectOutput(OutputStream)
	 * @see #getObjectOutput(String, String, int)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String)
	 */
	public static ObjectOutput getObjectOutput(File subdirectory, String fileName)
				throws java.io.IOException {
		return getObjectOutput(new File(subdirectory, fileName));
	}

	/**
	 * Create an ObjectOutput object stream for the requested
	 * <code>File</code> using the default format.
	 * Exceptions are thrown if the file cannot be created for any
	 * reason.
	 * @see #getObjectOutput(OutputStream)
	 * @see #getObjectOutput(String, String, int)
	 * @see #getObjectOutput(File, String, int)
	 * @see #getObjectOutput(String, String)
	 */
	public static ObjectOutput getObjectOutput(File file)
				throws java.io.IOException {
		return getObjectOutput(file, defaultFormat);
	}

	/**
	 * Create an ObjectOutput object stream for the requested
	 * file using the format specified.
	 * <br>
	 * An existing object file of any format is overwritten in its own
	 * format; otherwise the extension of the format specified is added.
	 * Exceptions are thrown if the XML serialization package for the
	 * format cannot be instantiated.
	 * @see #getObjectOutput(OutputStream, int)
	 * @see #getObjectOutput(File, String)
	 * @see #getObjectOutput(String, String)
	 * @see #getObjectOutput(String, String, int)
	 */
	public static ObjectOutput getObjectOutput(File subdirectory, String fileName, int format)
				throws java.io.IOException {
		return getObjectOutput(new File(subdirectory, fileName), format);
	}

	/**
	 * Create an ObjectOutput object stream for the requested
	 * file using the format specified.
	 * <br>
	 * An existing object file of any format is overwritten in its own
	 * format; otherwise the extension of the format specified is added.
	 * Exceptions are thrown if the XML serialization conversion package for the
	 * format cannot be instantiated.
	 * @see #getObjectOutput(OutputStream, int)
	 * @see #getObjectOutput(File, String)
	 * @see #getObjectOutput(String, String)
	 * @see #getObjectOutput(String, String, int)
	 */
	public static ObjectOutput getObjectOutput(File file, int format)
				throws java.io.IOException {

		File f = getFileForFormat(file, format);
		String fname = f.getName().toLowerCase();

		if (fname.endsWith(".ser")) {
			java.io.FileOutputStream ostream = new java.io.FileOutputStream(f);
			return new java.io.ObjectOutputStream(ostream);

		} else if (fname.endsWith(".xml")) {
			if (!isSupportedFormat(XML_FORMAT)) {
				throw new java.io.UnsupportedEncodingException("XML_FORMAT");
			}
			java.io.FileOutputStream ostream = new java.io.FileOutputStream(f);
			return newXMLOutputStream(ostream);
		}
		return null;
	}

	public static Object instantiate(ClassLoader cls, String beanName)
				throws java.io.IOException, ClassNotFoundException {
		return instantiate(cls, beanName, null, null);
	}

	public static Object instantiate(ClassLoader cls, String beanName,
					BeanContext beancontext)
				throws java.io.IOException, ClassNotFoundException {
		return instantiate(cls, beanName, beancontext, null);
	}

	public static Object instantiate(ClassLoader cls, String beanName,
					BeanContext beanContext, AppletInitializer initializer)
				throws java.io.IOException, ClassNotFoundException {

		java.io.ObjectInput oins = null;
		Object result = null;
		boolean serialized = false;
		java.io.IOException serex = null;

		if (cls == null) {
			cls = BeanFactory.class.getClassLoader();
		}

		String beanNameLC = beanName.toLowerCase();
		InputStream ins;

		// Try to find a serialized object with this name
		// ser and xml filenames better be ".ser" and ".xml" extensions

		// If the ending on the bean appears to be a serialized object
		// extension that we can handle, look for the file located in the
		// same way
		if (beanNameLC.endsWith(".ser")) {
			ins = getResourceAsStream(beanName, cls);
			if (ins != null) {
				oins = new AllianceObjectInputStream(ins, cls);
			}

		} else if (beanNameLC.endsWith(".xml")) {
			if (!isSupportedFormat(XML_FORMAT)) {
				throw new java.io.UnsupportedEncodingException("XML_FORMAT");
			}
			ins = getResourceAsStream(beanName, cls);
			if (ins != null) {
				oins = newXMLInputStream(ins, cls);
			}
		} else {
			ins = getResourceAsStream(beanName.replace('.','/')+".ser", cls);
			if (ins != null) {
				oins = new AllianceObjectInputStream(ins, cls);
			}

			if (oins == null) {
				if (isSupportedFormat(XML_FORMAT)) {
					ins = getResourceAsStream(beanName.replace('.','/')+".xml", cls);
				}
	
				if (ins != null) {
					oins = newXMLInputStream(ins, cls);
				}
			}
		}

		if (oins != null) {
			try {
				result = oins.readObject();
                serialized = true;
				oins.close();
			} catch (java.io.IOException ex) {
				ins.close();
				// Save this exception, look for another possible format
				serex = ex;
			} catch (java.lang.ClassNotFoundException ex) {
				ins.close();
				throw ex;
			}
		}

		if (result == null) {
			try {
				result = AllianceClassUtil.newInstance(beanName, cls);
			} catch (ClassNotFoundException ex) {
				if (serex != null) throw serex;
				throw ex;
			}
		}

		if (result != null) {

			AppletStub stub = null;
			if (result instanceof Applet) {
				Applet applet = (Applet) result;
				boolean needDummies = initializer == null;
				if (needDummies) {
					// Figure out a codebase for the applet from the URL of
					// the serialized object or the class file, e.g.
					// <codebase>/com/valranix/Allianceobjectvalue1.ser;
					// strip the extension and the bean path to get the
					// code base for any additional resources
					URL objectUrl = null;
                    URL codeBase = null;
                    URL docBase = null;
                    
                    // A deserialized bean uses the URL of its serialized
                    // object, otherwise the URL of the .class file is used
                    if (serialized) {
                        objectUrl = BeanFactory.getObjectInputURL(beanName.replace('.','/'), cls);
                    } else {
                        // First, find resource as a URL
                        String resourceName = beanName.replace('.','/').concat(".class");
                        ClassLoader cloader = cls; // copy local variable for access in inner class
                        objectUrl = java.security.AccessController.doPrivileged(
                                    new java.security.PrivilegedAction<URL>() {
                                        public URL run() {
                                            if (cloader == null) {
                                                return ClassLoader.getSystemResource(resourceName);
                                            } else {
                                                return cloader.getResource(resourceName);
                                            }
                                        }
                            });
                    }

					if (objectUrl != null) {
						String s = objectUrl.toExternalForm();
						int i = s.lastIndexOf('.');
						if (i >= 0) {
							s = s.substring(0, s.lastIndexOf('.'));
						}
					
						if (s.endsWith(beanName.replace('.','/'))) {
							
							int ix = s.length() - beanName.length();
							codeBase = new URL(s.substring(0, ix));
							docBase = codeBase;
							ix = s.lastIndexOf('/');
							if (ix >= 0) {
								docBase = new URL(s.substring(0, ix+1));
							}
						}
					}

					BeansAppletContext context = new BeansAppletContext(applet);
					stub = new BeansAppletStub(applet, context, codeBase, docBase);
					applet.setStub(stub);
				} else {
					initializer.initialize(applet, beanContext);
				}


				// Now, if there is a BeanContext, add the bean, if applicable.

				if (beanContext != null) {
					beanContext.add(result);
				}


				// If it was deserialized then it was already init-ed.
				// Otherwise, we need to initialize it.

				if (!serialized) {
					// We need to set a reasonable initial size, as many
					// applets are unhappy if they are started without
					// having been explicitly resized.
					applet.setSize(100,100);
					applet.init();
				}

				if (needDummies) {
					((BeansAppletStub)stub).active = true;
				} else {
					initializer.activate(applet);
				}

			} else if (beanContext != null) {
				beanContext.add(result);
			}
		}

        return result;
    }

	protected static InputStream getResourceAsStream(final String name, final ClassLoader cls) {

		InputStream ins = java.security.AccessController.doPrivileged(
					new java.security.PrivilegedAction<InputStream>() {
					public InputStream run() {
						if (cls == null) {
							return ClassLoader.getSystemResourceAsStream(name);
						} else {
							return cls.getResourceAsStream(name);
						}
					}
		});

		return ins;
	}
	
}
