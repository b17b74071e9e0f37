// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** What objects display themselves on: an AWT Graphics and the world-to-view transform. */
public class GFGraphics {
    protected Graphics graphics;
    protected GF2DWorldViewTransform transform;

    public GFGraphics(Graphics graphics, GF2DWorldViewTransform transform) {
        this.graphics = graphics;
        this.transform = transform != null ? transform : new GF2DWorldViewTransform();
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public GF2DWorldViewTransform getWorldViewTransform() {
        return transform;
    }

    /** A copy of the Graphics that takes world coordinates; the caller disposes it. */
    public Graphics2D createWorldGraphics() {
        Graphics2D g = (Graphics2D) graphics.create();
        g.transform(transform.getAffineTransform());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }
}
