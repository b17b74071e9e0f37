// Replacement for JSX (Java Serialization to XML), reader side: reads the XML documents ObjectWriter writes.
// The object stream inside is read by ObjectInputStream, so resolveClass, readClassDescriptor, resolveObject
// and the other hooks of subclasses take part as in any object stream.
package JSX;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

public class ObjectReader extends ObjectInputStream {
    public ObjectReader(InputStream in) throws IOException {
        super(content(in));
    }

    private static InputStream content(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
            root = builder.parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw (IOException) new StreamCorruptedException("Not an XML object stream: " + ex.getMessage()).initCause(ex);
        }
        if (!root.getTagName().equals(ObjectWriter.ELEMENT))
            throw new StreamCorruptedException("Not an XML object stream: <" + root.getTagName() + ">");
        try {
            return new ByteArrayInputStream(Base64.getMimeDecoder().decode(root.getTextContent()));
        } catch (IllegalArgumentException ex) {
            throw (IOException) new StreamCorruptedException("Bad object stream content").initCause(ex);
        }
    }
}
