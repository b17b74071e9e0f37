// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Graphics2D;
import java.awt.Image;

/** Shows an image; its box starts at 0,0 with the image's size. */
public class GFImageGO extends GF2DGO {
    protected transient Image image;
    protected GF2DRectangle box = new GF2DRectangle();

    public GFImageGO(Image image) {
        setImage(image);
    }

    public Image getImage() {
        return image;
    }

    /** Takes the new image's size, keeping the left-top. */
    public void setImage(Image image) {
        this.image = image;
        if (image != null)
            box = new GF2DRectangle(box.x, box.y, Math.max(0, image.getWidth(null)), Math.max(0, image.getHeight(null)));
        redraw();
    }

    public GF2DRectangle displayBox() {
        return (GF2DRectangle) box.clone();
    }

    public void basicTranslate(float dx, float dy) {
        box = box.translateBy(dx, dy);
    }

    public void basicReshape(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
    }

    public void display(GFGraphics g) {
        if (image == null)
            return;
        Graphics2D g2 = g.createWorldGraphics();
        try {
            g2.drawImage(image, Math.round(box.x), Math.round(box.y), Math.round(box.width), Math.round(box.height), null);
        } finally {
            g2.dispose();
        }
    }

    protected com.objectshare.gf.base.GFGO copyForCreationInto(com.objectshare.gf.base.GFGO aGO) {
        GFImageGO c = (GFImageGO) super.copyForCreationInto(aGO);
        c.box = displayBox();
        return c;
    }
}
