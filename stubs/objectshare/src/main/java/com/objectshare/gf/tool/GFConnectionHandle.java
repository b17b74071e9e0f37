// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.GFLocator;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/** A point of an object where a connection tool may start or end a connection. */
public class GFConnectionHandle extends GFHandle {
    public GFConnectionHandle(GFLocator aLocator) {
        super(aLocator);
        handleColor = Color.blue;
    }

    public boolean isConnectionHandle() {
        return true;
    }

    /** A small circle. */
    public void display(GFGraphics g) {
        Point p = g.getWorldViewTransform().world2View(location());
        Graphics gr = g.getGraphics();
        gr.setColor(handleColor);
        gr.drawOval(p.x - defaultSize / 2, p.y - defaultSize / 2, defaultSize, defaultSize);
    }

    public static GFHandle centerOf(GF2DGO aGO) {
        return new GFConnectionHandle(GFDisplayBoxLocator.centerOf(aGO));
    }

    public static GFHandle topCenterOf(GF2DGO aGO) {
        return new GFConnectionHandle(GFDisplayBoxLocator.topCenterOf(aGO));
    }

    public static GFHandle bottomCenterOf(GF2DGO aGO) {
        return new GFConnectionHandle(GFDisplayBoxLocator.bottomCenterOf(aGO));
    }

    public static GFHandle leftCenterOf(GF2DGO aGO) {
        return new GFConnectionHandle(GFDisplayBoxLocator.leftCenterOf(aGO));
    }

    public static GFHandle rightCenterOf(GF2DGO aGO) {
        return new GFConnectionHandle(GFDisplayBoxLocator.rightCenterOf(aGO));
    }
}
