// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.lineend;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFEllipseGO;
import com.objectshare.gf.go.GFPolylineGO;
import java.awt.Color;

/** A line end drawn by a graphic object, which its policy places (and turns) at the end point. */
public class GFGOLineEnd extends GFLineEnd {
    protected GF2DGO go;
    protected GFGOLineEndPolicy policy;
    protected transient GF2DGO displayed;

    public GFGOLineEnd(GF2DGO go, GFGOLineEndPolicy policy) {
        this.go = go;
        setLineEndPolicy(policy);
    }

    /** An arrow head, height across and width along the line; fill may be null. */
    public static GFLineEnd newArrow(float height, float width, Color lineColor, Color fillColor) {
        GFPolylineGO a = GFPolylineGO.newArrow(height, width);
        a.setLineColor(lineColor);
        a.setFillColor(fillColor);
        return new GFGOLineEnd(a, new GFArrowLineEndPolicy());
    }

    /** A circle centred on the end point. */
    public static GFLineEnd newCircle(float diameter, Color lineColor, Color fillColor) {
        GFEllipseGO c = new GFEllipseGO(0, 0, diameter, diameter);
        c.setLineColor(lineColor);
        c.setFillColor(fillColor);
        return new GFGOLineEnd(c, new GFSimpleLineEndPolicy());
    }

    public GF2DGO getGO() {
        return go;
    }

    public GFGOLineEndPolicy getLineEndPolicy() {
        return policy;
    }

    public void setLineEndPolicy(GFGOLineEndPolicy p) {
        policy = p;
        p.setLineEnd(this);
        displayed = null;
    }

    /** Asks the policy for the object as shown at the end. */
    public void lineChanged() {
        displayed = policy.computeDisplayedGO(go);
    }

    public GF2DRectangle displayBox() {
        if (displayed == null && line != null)
            lineChanged();
        return displayed != null ? displayed.displayBox() : super.displayBox();
    }

    public void display(GFGraphics g) {
        if (displayed == null && line != null)
            lineChanged();
        if (displayed != null)
            displayed.display(g);
    }

    public GFLineEnd copyForLine() {
        return new GFGOLineEnd(go, policy.copyForLineEnd());
    }
}
