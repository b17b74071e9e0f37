// Replacement for Sun's Jimi image library: reads images through javax.imageio.
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Jimi {
    private Jimi() {
    }

    /** flags: Jimi's loading options; images are always loaded completely here. */
    public static Image getImage(URL url, int flags) throws IOException {
        return check(ImageIO.read(url), url);
    }

    public static Image getImage(String fileName, int flags) throws IOException {
        return check(ImageIO.read(new File(fileName)), fileName);
    }

    /** The format is found from the data. */
    public static Image getImage(InputStream in) throws IOException {
        return check(ImageIO.read(in), "stream");
    }

    /** Reads with a reader for the MIME type, or finds the format from the data if none serves it. */
    public static Image getImage(InputStream in, String mimeType) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
        if (!readers.hasNext())
            return getImage(in);
        ImageReader reader = readers.next();
        try (ImageInputStream iin = ImageIO.createImageInputStream(in)) {
            reader.setInput(iin);
            return reader.read(0);
        } finally {
            reader.dispose();
        }
    }

    private static Image check(BufferedImage image, Object source) throws IOException {
        if (image == null)
            throw new IOException("No image reader for " + source);
        return image;
    }
}
