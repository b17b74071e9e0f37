// Replacement for JSX (Java Serialization to XML), writer side: an object stream stored as an XML document.
// The document holds the Java serialization stream of the written objects, base64 encoded, in one
// <jsx-stream> element, so everything ObjectOutputStream can write (custom writeObject, raw data) is kept.
// The document is complete once the stream is closed.
package JSX;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ObjectWriter extends ObjectOutputStream {
    static final String ELEMENT = "jsx-stream";

    public ObjectWriter(OutputStream out) throws IOException {
        super(new XmlOut(out));
    }

    /** Writes the prolog and start tag first, the base64 text as it comes, the end tag on close. */
    private static class XmlOut extends FilterOutputStream {
        private final OutputStream base64;

        XmlOut(OutputStream target) throws IOException {
            super(target);
            target.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + ELEMENT + " encoding=\"base64\">\n")
                    .getBytes(StandardCharsets.US_ASCII));
            base64 = Base64.getMimeEncoder().wrap(new FilterOutputStream(target) {
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                public void close() throws IOException {
                    flush();
                }
            });
        }

        public void write(int b) throws IOException {
            base64.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            base64.write(b, off, len);
        }

        public void flush() throws IOException {
            base64.flush();
        }

        public void close() throws IOException {
            base64.close();
            out.write(("\n</" + ELEMENT + ">\n").getBytes(StandardCharsets.US_ASCII));
            out.close();
        }
    }
}
