/* Stand-in for com.sun.image.codec.jpeg (removed from the JDK), over javax.imageio: makes JPEG encoders. */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
