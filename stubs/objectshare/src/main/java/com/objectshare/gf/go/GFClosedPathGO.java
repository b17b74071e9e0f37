// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import java.awt.Color;

/** A closed path, filled with the fill colour (none when null). */
public class GFClosedPathGO extends GFAbstractPathGO {
    protected Color fillColor;

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
        redraw();
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFClosedPathGO c = (GFClosedPathGO) super.copyForCreationInto(aGO);
        c.fillColor = fillColor;
        return c;
    }
}
