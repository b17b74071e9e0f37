// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import java.awt.Color;
import java.awt.Graphics2D;

/** A two-state button drawn in the drawing: raised when off, lowered when on. */
public class GFButtonGO extends GFRectangleGO {
    protected boolean state;

    public GFButtonGO(GF2DRectangle r) {
        super(r);
        setFillColor(Color.lightGray);
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean b) {
        state = b;
        redraw();
    }

    public void display(GFGraphics g) {
        Graphics2D g2 = g.createWorldGraphics();
        try {
            g2.setColor(fillColor != null ? fillColor : Color.lightGray);
            g2.fill3DRect(Math.round(rectangle.x), Math.round(rectangle.y), Math.round(rectangle.width),
                Math.round(rectangle.height), !state);
        } finally {
            g2.dispose();
        }
    }
}
