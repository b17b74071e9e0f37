// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.event;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.geometry.GF2DPoint;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A mouse event of a drawing canvas: the view point, the world point it maps to, and the handle
 * and object under it when the event was made.
 */
public class GFDrawingMouseEvent extends GFDrawingInputEvent {
    protected GF2DPoint worldLocation;
    protected GFHandle handle;
    protected GFGO graphicObject;

    public GFDrawingMouseEvent(GFDrawingManager manager, MouseEvent mouseEvent) {
        super(manager, mouseEvent);
        worldLocation = manager.viewToWorld(mouseEvent.getPoint());
        handle = manager.handleContaining(worldLocation);
        graphicObject = manager.graphicObjectContaining(worldLocation);
    }

    public MouseEvent getMouseEvent() {
        return (MouseEvent) inputEvent;
    }

    public Point getViewLocation() {
        return getMouseEvent().getPoint();
    }

    public int getViewX() {
        return getMouseEvent().getX();
    }

    public int getViewY() {
        return getMouseEvent().getY();
    }

    public GF2DPoint getWorldLocation() {
        return new GF2DPoint(worldLocation.x, worldLocation.y);
    }

    public float getWorldX() {
        return worldLocation.x;
    }

    public float getWorldY() {
        return worldLocation.y;
    }

    public int getClickCount() {
        return getMouseEvent().getClickCount();
    }

    public int getButton() {
        return getMouseEvent().getButton();
    }

    public boolean isPopupTrigger() {
        return getMouseEvent().isPopupTrigger();
    }

    /** The handle under the mouse, or null. */
    public GFHandle getHandle() {
        return handle;
    }

    public GFHandle getGraphicObjectHandle() {
        return getHandle();
    }

    /** The topmost object under the mouse, or null. */
    public GFGO getGraphicObject() {
        return graphicObject;
    }
}
