// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.go.GF2DIndexedPointGO;
import com.objectshare.gf.go.GFLineGO;
import java.io.Serializable;

/**
 * A decoration at one end of a line (index 0: the start, otherwise the end). It sits on the
 * end point; its tangential angle points from there back along the line.
 */
public class GFLineEnd implements Serializable, Cloneable {
    protected transient GF2DGO line;
    protected int index;

    public void basicSetLine(GF2DGO line, int index) {
        this.line = line;
        this.index = index;
    }

    public GF2DGO getLine() {
        return line;
    }

    /** The end point and its neighbour on the line, or null without a line. */
    protected GF2DPoint[] ends() {
        if (line instanceof GF2DIndexedPointGO) {
            GF2DIndexedPointGO l = (GF2DIndexedPointGO) line;
            int n = l.getNumPoints();
            if (n == 0)
                return null;
            return index == 0 ? new GF2DPoint[] {l.getPoint(0), l.getPoint(Math.min(1, n - 1))}
                : new GF2DPoint[] {l.getPoint(n - 1), l.getPoint(Math.max(n - 2, 0))};
        }
        if (line instanceof GFLineGO) {
            GF2DVector v = ((GFLineGO) line).getLine();
            return index == 0 ? new GF2DPoint[] {v.p1, v.p2} : new GF2DPoint[] {v.p2, v.p1};
        }
        return null;
    }

    public GF2DPoint getPoint() {
        GF2DPoint[] e = ends();
        return e == null ? new GF2DPoint() : e[0];
    }

    /** Radians from the end point towards its neighbour (0 without one). */
    public float getTangentialTheta() {
        GF2DPoint[] e = ends();
        return e == null || e[0].equals(e[1]) ? 0 : (float) Math.atan2(e[1].y - e[0].y, e[1].x - e[0].x);
    }

    /** Called when the line changed. */
    public void lineChanged() {
    }

    public GF2DRectangle displayBox() {
        GF2DPoint p = getPoint();
        return new GF2DRectangle(p.x, p.y, 0, 0);
    }

    public void display(GFGraphics g) {
    }

    /** A copy not yet on any line. */
    public GFLineEnd copyForLine() {
        try {
            GFLineEnd c = (GFLineEnd) clone();
            c.line = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
