// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.lineend.GFLineEnd;
import com.objectshare.gf.tool.GFLineCreationHandle;
import java.awt.geom.Line2D;

/** A straight line from p1 to p2, with a line end at each end. */
public class GFLineGO extends GFAbstractPathGO {
    private static final long serialVersionUID = 5807993302237330017L; // as before its creation handle: saved workspaces keep their lines

    protected GF2DVector line;
    protected GFLineEnd[] lineEnds = new GFLineEnd[2];

    public GFLineGO() {
        this(0, 0, 0, 0);
    }

    public GFLineGO(float x1, float y1, float x2, float y2) {
        this(new GF2DPoint(x1, y1), new GF2DPoint(x2, y2));
    }

    public GFLineGO(GF2DPoint p1, GF2DPoint p2) {
        line = new GF2DVector(new GF2DPoint(p1.x, p1.y), new GF2DPoint(p2.x, p2.y));
    }

    public GFLineGO(GF2DVector v) {
        this(v.p1, v.p2);
    }

    public GF2DVector getLine() {
        return new GF2DVector(line);
    }

    /** Moves both ends; the location listeners are told the line reshaped. */
    public void setLine(GF2DVector v) {
        final GF2DVector n = new GF2DVector(v);
        GF2DGOReshapingEvent e = new GF2DGOReshapingEvent(this, new GF2DRectangle(n.p1, n.p2), null);
        for (GF2DGOLocationListener l : copy(locationListeners))
            l.aboutToReshapeGO(e); // an object's connection pad takes the line's new box
        reshaped(() -> basicSetLine(n));
    }

    protected void basicSetLine(GF2DVector v) {
        line = v;
        for (GFLineEnd e : lineEnds)
            if (e != null)
                e.lineChanged();
    }

    /** 0 is the start; any other index (-1 by custom) the end. null removes it. */
    public void setLineEnd(int i, GFLineEnd end) {
        lineEnds[i == 0 ? 0 : 1] = end;
        if (end != null) {
            end.basicSetLine(this, i == 0 ? 0 : -1);
            end.lineChanged();
        }
        redraw();
    }

    public GFLineEnd getLineEnd(int i) {
        return lineEnds[i == 0 ? 0 : 1];
    }

    /** A new line is made by dragging its end from the press point. */
    public GFHandle defaultCreationHandle() {
        return new GFLineCreationHandle(this);
    }

    public GF2DRectangle displayBox() {
        GF2DRectangle r = new GF2DRectangle(line.p1, line.p2);
        for (GFLineEnd e : lineEnds)
            if (e != null)
                r = r.union(e.displayBox());
        return r;
    }

    public boolean containsPoint(GF2DPoint p) {
        return Line2D.ptSegDist(line.p1.x, line.p1.y, line.p2.x, line.p2.y, p.x, p.y) <= Math.max(3, lineWidth / 2 + 1);
    }

    public void basicTranslate(float dx, float dy) {
        basicSetLine(line.translateBy(dx, dy));
    }

    /** The ends keep their places relative to the box around them. */
    public void basicReshape(float x, float y, float width, float height) {
        GF2DRectangle o = new GF2DRectangle(line.p1, line.p2);
        float sx = o.width == 0 ? 1 : width / o.width, sy = o.height == 0 ? 1 : height / o.height;
        basicSetLine(new GF2DVector(new GF2DPoint(x + (line.p1.x - o.x) * sx, y + (line.p1.y - o.y) * sy),
            new GF2DPoint(x + (line.p2.x - o.x) * sx, y + (line.p2.y - o.y) * sy)));
    }

    public void basicRotate(float theta, GF2DPoint center) {
        basicSetLine(new GF2DVector(line.p1.rotateBy(theta, center), line.p2.rotateBy(theta, center)));
    }

    public void display(GFGraphics g) {
        paint(g, new Line2D.Float(line.p1.x, line.p1.y, line.p2.x, line.p2.y), null);
        for (GFLineEnd e : lineEnds)
            if (e != null)
                e.display(g);
    }

    protected GFGO copyForCreationInto(GFGO aGO) {
        GFLineGO c = (GFLineGO) super.copyForCreationInto(aGO);
        c.line = getLine();
        c.lineEnds = new GFLineEnd[2];
        for (int k = 0; k < 2; k++)
            if (lineEnds[k] != null)
                c.setLineEnd(k == 0 ? 0 : -1, lineEnds[k].copyForLine());
        return c;
    }
}
