// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/** An object drawn as a stroked path, with line colour, width (0 is the thinnest) and dash. */
public class GFAbstractPathGO extends GF2DGO {
    protected Color lineColor = Color.black;
    protected float lineWidth;
    protected float[] lineDash;

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color c) {
        lineColor = c;
        redraw();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float w) {
        lineWidth = w;
        redraw();
    }

    public float[] getLineDash() {
        return lineDash;
    }

    /** null or an empty array draws a solid line. */
    public void setLineDash(float[] dash) {
        lineDash = dash;
        redraw();
    }

    /** Fills the shape (when fill is given) and strokes it with the line settings. */
    protected void paint(GFGraphics g, Shape s, Color fill) {
        Graphics2D g2 = g.createWorldGraphics();
        try {
            if (fill != null) {
                g2.setColor(fill);
                g2.fill(s);
            }
            if (lineColor != null) {
                g2.setColor(lineColor);
                g2.setStroke(lineDash != null && lineDash.length > 0
                    ? new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, lineDash, 0)
                    : new BasicStroke(lineWidth));
                g2.draw(s);
            }
        } finally {
            g2.dispose();
        }
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFAbstractPathGO c = (GFAbstractPathGO) super.copyForCreationInto(aGO);
        c.lineColor = lineColor;
        c.lineWidth = lineWidth;
        c.lineDash = lineDash == null ? null : lineDash.clone();
        return c;
    }
}
