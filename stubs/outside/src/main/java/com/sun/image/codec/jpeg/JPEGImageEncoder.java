/* Stand-in for com.sun.image.codec.jpeg (removed from the JDK), over javax.imageio: writes an image as JPEG
 * to its stream. JPEG keeps no alpha, so an image with alpha is first drawn onto an opaque RGB image. */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGImageEncoder {
    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public void encode(BufferedImage image) throws IOException {
        if (image.getType() != BufferedImage.TYPE_INT_RGB) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = rgb;
        }
        if (!ImageIO.write(image, "jpg", out))
            throw new IOException("no JPEG writer");
    }
}
