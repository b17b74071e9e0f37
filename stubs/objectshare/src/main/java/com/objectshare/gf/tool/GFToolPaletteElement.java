// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.base.image.OSIImage;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.Serializable;
import java.net.URL;

/** What a tool palette shows: a tool or a category, with a description and a picture. */
public class GFToolPaletteElement implements Serializable {
    protected String description;
    protected transient Image image;
    protected transient OSIImage osiImage;

    public String getDescription() {
        return description != null ? description : (String) getDefaultDescription();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The description used when none was set: the short class name. */
    public Object getDefaultDescription() {
        String n = getClass().getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    public Image getImage() {
        if (image == null && osiImage != null)
            image = osiImage.getImage();
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        osiImage = null;
    }

    public void setImage(OSIImage osiImage) {
        this.osiImage = osiImage;
        image = null;
    }

    /** Takes the picture from a class path resource, a URL or a file. */
    public void setImage(String spec) {
        URL url = getClass().getClassLoader().getResource(spec);
        if (url == null) {
            try {
                url = new URL(spec);
            } catch (java.net.MalformedURLException e) {
                url = null;
            }
        }
        setImage(url != null ? Toolkit.getDefaultToolkit().getImage(url)
            : new File(spec).exists() ? Toolkit.getDefaultToolkit().getImage(spec) : null);
    }

    public OSIImage getOSIImage() {
        return osiImage != null ? osiImage : image != null ? new OSIImage(image) : null;
    }
}
