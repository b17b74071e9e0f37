// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

public class GFDrawingXFormAdapter implements GFDrawingXFormListener {
    public void drawingTransformChanged(GFDrawingEvent anEvent) {
    }
}
