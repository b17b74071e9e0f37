// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.base.draw;

import java.awt.Rectangle;

/** The area of a canvas that a drawing is displayed on (empty until the canvas has a size). */
public class OSIGraphicsDisplaySystem {
    protected Rectangle bounds = new Rectangle();

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = new Rectangle(bounds);
    }
}
