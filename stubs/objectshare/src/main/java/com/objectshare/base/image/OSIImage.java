// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.base.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.Serializable;
import java.net.URL;

/** An image loaded from a URL (tool and category pictures). */
public class OSIImage implements Serializable {
    protected final URL url;
    protected transient Image image;

    public OSIImage(URL url) {
        this.url = url;
    }

    public OSIImage(Image image) {
        this.url = null;
        this.image = image;
    }

    public Image getImage() {
        if (image == null && url != null) {
            image = Toolkit.getDefaultToolkit().getImage(url);
        }
        return image;
    }
}
