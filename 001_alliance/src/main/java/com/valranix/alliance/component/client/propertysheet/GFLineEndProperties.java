/*
 * Turns a graphic line end into editable properties (shape name, extent, line and fill colors,
 * line width and dash, rotation and centering) and rebuilds a new line end from them. The
 * constructor reads an existing line end by temporarily installing a capture policy that records
 * the displayed graphic object, then classifies that object into a shape name. Editors change the
 * properties through the setters or through propertyChange, which forwards accepted events to
 * registered listeners. getLineEnd then builds a fresh line end from the current state each time
 * it is called.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.go.GFAbstractPathGO;
import com.objectshare.gf.go.GFClosedPathGO;
import com.objectshare.gf.go.GFEllipseGO;
import com.objectshare.gf.go.GFPolylineGO;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.lineend.GFAbstractLineEndPolicy;
import com.objectshare.gf.go.lineend.GFArrowLineEndPolicy;
import com.objectshare.gf.go.lineend.GFEdgeLineEndPolicy;
import com.objectshare.gf.go.lineend.GFGOLineEnd;
import com.objectshare.gf.go.lineend.GFGOLineEndPolicy;
import com.objectshare.gf.go.lineend.GFSimpleLineEndPolicy;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GFLineEndProperties implements PropertyChangeListener {
    /**
     * Width and height of the line-end shape; for arrows getLineEnd passes the height first, then
     * the width, to newArrow.
     */
    GF2DDimension extent = new GF2DDimension(5, 5);
    Color lineColor = Color.black;
    Color fillColor = null;
    float lineWidth = 0;
    float lineDash[] = null;
    boolean canRotate = true, isCentered = false;
    /**
     * One of arrow, circle, diamond, square, custom or none; getLineEnd reports any other value as
     * an error and returns null.
     */
    String lineEndShape = "arrow";
    /**
     * Displayed graphic object captured by the constructor; the custom shape copies it in
     * getLineEnd.
     */
    GF2DGO lineEndGO;
    /**
     * Holds the original policy of the line end being read, then is overwritten by each getLineEnd
     * call with the policy that call builds.
     */
    GFGOLineEndPolicy lineEndPolicy;
    /**
     * Created lazily by the first add or remove listener call; while it is null, propertyChange
     * forwards nothing.
     */
    private PropertyChangeSupport support;


    public GFLineEndProperties(GFGOLineEnd lineEnd) {

        // A null line end maps to shape none with a 10 by 10 extent and black unfilled lines, not
        // rotating and centered; lineEndGO stays null.
        if (lineEnd == null) {
            lineColor = Color.black;
            lineDash = null;
            lineWidth = 0;
            fillColor = null;
            extent = new GF2DDimension(10, 10);
            lineEndShape = "none";
            canRotate = false;
            isCentered = true;
        } else {
            // Work on a copy so that swapping its policy leaves the caller's line end untouched.
            GFGOLineEnd copyLineEnd = (GFGOLineEnd) lineEnd.copyForLine();

            // swap in a policy that records the displayed GO into lineEndGO
            lineEndPolicy = copyLineEnd.getLineEndPolicy();
            // The capture field is already set here because field initializers run before the
            // constructor body, even though it is declared last.
            copyLineEnd.setLineEndPolicy(captureGFGOLineEndPolicy);
            copyLineEnd.lineChanged();

            // lineEndGO is read right after lineChanged, so it is expected to have been stored by
            // the capture policy's computeDisplayedGO. Objects that are not paths become custom,
            // with default line settings and their displayed extent.
            if (!(lineEndGO instanceof GFAbstractPathGO)) {
                lineColor = Color.black;
                lineDash = null;
                lineWidth = 0;
                fillColor = null;
                extent = lineEndGO.displayExtent();
                lineEndShape = "custom";
            } else {
                GFAbstractPathGO pathGO = (GFAbstractPathGO) lineEndGO;

                lineColor = pathGO.getLineColor();
                lineDash = pathGO.getLineDash();
                lineWidth = pathGO.getLineWidth();

                if (pathGO instanceof GFClosedPathGO) {
                    fillColor = ((GFClosedPathGO) pathGO).getFillColor();

                    if (pathGO instanceof GFEllipseGO) {
                        // Ellipses and rectangles report their own geometric extent; other closed
                        // paths use the displayed extent minus the line width in each direction.
                        extent = ((GFEllipseGO) pathGO).getEllipse().extent();
                        lineEndShape = "circle";
                    } else if (pathGO instanceof GFRectangleGO) {
                        extent = ((GFRectangleGO) pathGO).getRectangle().extent();
                        lineEndShape = "square";
                    } else {
                        extent = pathGO.displayExtent().subtract(lineWidth, lineWidth);
                        lineEndShape = "custom";
                    }
                } else if (pathGO instanceof GFPolylineGO) {
                    GFPolylineGO polyGO = (GFPolylineGO) pathGO;
                    fillColor = polyGO.getFillColor();

                    GF2DPolygon poly = polyGO.getPolygon();
                    // The polyline extent is its bounding box less one unit in each direction.
                    extent = poly.getBoundingBox().extent().subtract(1, 1);

                    // Shapes are recognized from the polyline points. Arrow: four points, the last
                    // equal to the first, with the middle two sharing x and having opposite y.
                    // Square: five points, the last equal to the first, with points 0 and 2
                    // differing in x as points 1 and 3 do, and in y as points 3 and 1 do. Diamond:
                    // five points closed the same way, with equal x steps and equal y steps; the
                    // diamond getLineEnd builds at 10 by 6 has steps of -5 in x and 3 in y.
                    // Anything else is custom.
                    if (poly.points.length == 4 && polyGO.isClosed() &&
                            poly.points[0].x == poly.points[3].x && poly.points[0].y == poly.points[3].y &&
                            poly.points[1].x == poly.points[2].x && poly.points[1].y == -poly.points[2].y)
                        lineEndShape = "arrow";
                    else if (poly.points.length == 5 && polyGO.isClosed() &&
                            poly.points[0].x - poly.points[2].x == poly.points[1].x - poly.points[3].x &&
                            poly.points[0].y - poly.points[2].y == poly.points[3].y - poly.points[1].y &&
                            poly.points[0].x == poly.points[4].x && poly.points[0].y == poly.points[4].y)
                        lineEndShape = "square";
                    else if (poly.points.length == 5 && polyGO.isClosed() &&
                            poly.points[0].x - poly.points[1].x == poly.points[1].x - poly.points[2].x &&
                            poly.points[0].x - poly.points[1].x == poly.points[0].x - poly.points[3].x &&
                            poly.points[3].y - poly.points[0].y == poly.points[0].y - poly.points[1].y &&
                            poly.points[3].y - poly.points[0].y == poly.points[3].y - poly.points[2].y &&
                            poly.points[0].x == poly.points[4].x && poly.points[0].y == poly.points[4].y)
                        lineEndShape = "diamond";
                    else
                        lineEndShape = "custom";
                } else {
                    // Other path objects are custom and unfilled.
                    fillColor = null;
                    extent = pathGO.displayExtent().subtract(lineWidth, lineWidth);
                    lineEndShape = "custom";
                }
            }

            // The flags come from an AllianceLineEndPolicy when there is one. An arrow policy
            // means rotating and off-center, and any other policy means not rotating and centered.
            if (lineEndPolicy instanceof AllianceLineEndPolicy) {
                canRotate = ((AllianceLineEndPolicy) lineEndPolicy).getCanRotate();
                isCentered = ((AllianceLineEndPolicy) lineEndPolicy).isCentered();
            } else if (lineEndPolicy instanceof GFArrowLineEndPolicy) {
                canRotate = true;
                isCentered = false;
            } else {
                canRotate = false;
                isCentered = true;
            }
        }
    } // public GFLineEndProperties(GFGOLineEnd)


    /**
     * Builds a new line end from the current properties on every call, replacing lineEndPolicy
     * with the policy it creates. Returns null for none and for unknown shape names.
     */
    public GFGOLineEnd getLineEnd() {
        GF2DDimension halfExtent;
        // This local shadows the lineEndGO field, which the custom branch reads as this.lineEndGO.
        GF2DGO lineEndGO;
        GF2DPoint points[];
        GFEllipseGO circle;
        GFPolylineGO arrow, diamond, square;
        GFGOLineEnd lineEnd;

        if (lineEndShape.equals("arrow")) {
            // Arrows always use an AllianceLineEndPolicy, so the rotation and centering flags
            // apply as set.
            arrow = GFPolylineGO.newArrow(extent.height, extent.width);
            arrow.setLineWidth(lineWidth);
            arrow.setLineDash(lineDash);
            arrow.setLineColor(lineColor);
            arrow.setFillColor(fillColor);
            lineEndPolicy = new AllianceLineEndPolicy(canRotate, isCentered);
            lineEnd = new GFGOLineEnd(arrow, lineEndPolicy);
        }
        else if (lineEndShape.equals("circle")) {
            circle = new GFEllipseGO(0, 0, extent.width, extent.height);

            // Circles ignore canRotate: a centered circle uses the simple policy, otherwise the
            // edge policy is used.
            if (isCentered)
                lineEndPolicy = new GFSimpleLineEndPolicy();
            else
                lineEndPolicy = new GFEdgeLineEndPolicy();

            circle.setLineWidth(lineWidth);
            circle.setLineDash(lineDash);
            circle.setLineColor(lineColor);
            circle.setFillColor(fillColor);

            lineEnd = new GFGOLineEnd(circle, lineEndPolicy);
        }
        else if (lineEndShape.equals("diamond")) {
            halfExtent = extent.divide(2);
            // Diamond points for an extent of 10 by 6 are (0,0), (5,-3), (10,0), (5,3).
            points = new GF2DPoint[] {
                new GF2DPoint(0, 0),
                new GF2DPoint(halfExtent.width, -halfExtent.height),
                new GF2DPoint(extent.width, 0),
                new GF2DPoint(halfExtent.width, halfExtent.height)
            };
            diamond = new GFPolylineGO(points);
            diamond.makeClosed();

            diamond.setLineWidth(lineWidth);
            diamond.setLineDash(lineDash);
            diamond.setLineColor(lineColor);
            diamond.setFillColor(fillColor);

            // The edge policy is used only when the shape neither rotates nor is centered;
            // otherwise the flags go to an AllianceLineEndPolicy.
            if (isCentered || canRotate)
                lineEndPolicy = new AllianceLineEndPolicy(canRotate, isCentered);
            else
                lineEndPolicy = new GFEdgeLineEndPolicy();

            lineEnd = new GFGOLineEnd(diamond, lineEndPolicy);
        }
        else if (lineEndShape.equals("square")) {
            halfExtent = extent.divide(2);
            // The square spans x from 0 to the width and y from minus to plus half the height: an
            // extent of 10 by 6 gives corners (0,3), (0,-3), (10,-3), (10,3).
            points = new GF2DPoint[] {
                new GF2DPoint(0, halfExtent.height),
                new GF2DPoint(0, -halfExtent.height),
                new GF2DPoint(extent.width, -halfExtent.height),
                new GF2DPoint(extent.width, halfExtent.height),
            };
            square = new GFPolylineGO(points);
            square.makeClosed();

            square.setLineWidth(lineWidth);
            square.setLineDash(lineDash);
            square.setLineColor(lineColor);
            square.setFillColor(fillColor);

            // Same policy choice as for the diamond.
            if (isCentered || canRotate)
                lineEndPolicy = new AllianceLineEndPolicy(canRotate, isCentered);
            else
                lineEndPolicy = new GFEdgeLineEndPolicy();

            lineEnd = new GFGOLineEnd(square, lineEndPolicy);
        }
        else if (lineEndShape.equals("custom")) {
            // Copies the captured object so that repeated calls never share or restyle it; only
            // path objects take the edited line and fill settings.
            lineEndGO = (GF2DGO) this.lineEndGO.copyForCreation();
            if (lineEndGO instanceof GFAbstractPathGO) {
                GFAbstractPathGO pathGO = (GFAbstractPathGO) lineEndGO;

                pathGO.setLineColor(lineColor);
                pathGO.setLineDash(lineDash);
                pathGO.setLineWidth(lineWidth);

                if (pathGO instanceof GFClosedPathGO)
                    ((GFClosedPathGO) pathGO).setFillColor(fillColor);
                else if (pathGO instanceof GFPolylineGO)
                    ((GFPolylineGO) pathGO).setFillColor(fillColor);
            }

            // Custom shapes always use an AllianceLineEndPolicy with the current flags.
            lineEndPolicy = new AllianceLineEndPolicy(canRotate, isCentered);
            lineEnd = new GFGOLineEnd(lineEndGO, lineEndPolicy);
        }
        else if (lineEndShape.equals("none")) {
            lineEnd = null;
        }
        else {
            MessageHandler.error("Unknown shape: " + lineEndShape);
            lineEnd = null;
        }

        return lineEnd;
    }


    public GF2DDimension getExtent() {
        return extent;
    }


    public void setExtent(GF2DDimension extent) {
        this.extent = extent;
    }


    public float getLineWidth() {
        return lineWidth;
    }


    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }


    public Color getLineColor() {
        return lineColor;
    }


    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }


    public Color getFillColor() {
        return fillColor;
    }


    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }


    public float[] getLineDash() {
        return lineDash;
    }


    public void setLineDash(float[] lineDash) {
        this.lineDash = lineDash;
    }


    public boolean getCanRotate() {
        return canRotate;
    }


    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }


    public boolean isCentered() {
        return isCentered;
    }


    public void setCentered(boolean isCentered) {
        this.isCentered = isCentered;
    }


    public String getLineEndShape() {
        return lineEndShape;
    }


    public void setLineEndShape(String lineEndShape) {
        this.lineEndShape = lineEndShape;
    }


    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        // Property names map to setters. lineWidth arrives as a Float, and canRotate and centered
        // arrive as Boolean, so other value types throw ClassCastException.
        if (propName.equals("extent"))
            setExtent((GF2DDimension) evt.getNewValue());
        else if (propName.equals("lineWidth"))
            setLineWidth(((Float) evt.getNewValue()).floatValue());
        else if (propName.equals("lineColor"))
            setLineColor((Color) evt.getNewValue());
        else if (propName.equals("fillColor"))
            setFillColor((Color) evt.getNewValue());
        else if (propName.equals("lineDash"))
            setLineDash((float[]) evt.getNewValue());
        else if (propName.equals("lineEndShape"))
            setLineEndShape((String) evt.getNewValue());
        else if (propName.equals("canRotate"))
            setCanRotate(((Boolean) evt.getNewValue()).booleanValue());
        else if (propName.equals("centered"))
            setCentered(((Boolean) evt.getNewValue()).booleanValue());
        else {
            // Unknown names are reported and are not forwarded to listeners.
            MessageHandler.error("Unknown property: " + propName);
            return;
        }

        // Accepted events are re-fired unchanged, keeping their original source;
        // PropertyChangeSupport skips events whose old and new values are equal and non-null.
        if (support != null)
            support.firePropertyChange(evt);
    } // public void propertyChange(PropertyChangeEvent)


    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.addPropertyChangeListener(listener);
    } // public void addPropertyChangeListener(PropertyChangeListener)


    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.removePropertyChangeListener(listener);
    } // public void removePropertyChangeListener(PropertyChangeListener)


    /**
     * Policy installed only while the constructor reads a line end.
     */
    private final GFAbstractLineEndPolicy captureGFGOLineEndPolicy =
            new GFAbstractLineEndPolicy() {
                public GFGOLineEndPolicy copyForLineEnd() {
                    // Copies made while this policy is installed get a copy of the original policy
                    // instead of this one.
                    return lineEndPolicy.copyForLineEnd();
                } // public GFGOLineEndPolicy copyForLineEnd()


                public GF2DGO computeDisplayedGO(GF2DGO aGO) {
                    // Records the object in the field and returns it unchanged, so no placement or
                    // rotation is applied.
                    lineEndGO = aGO;
                    return aGO;
                } // public GF2DGO computeDisplayedGO(GF2DGO)
            };
} // public class GFLineEndProperties
