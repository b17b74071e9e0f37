package com.valranix.alliance.component.client.gf.go;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.util.Vector;

/**
 *  A BezierLineConnection smooths the routed line of a RoutedLineConnection
 *  into Bezier curves, approximated by line segments.
 */
public class BezierLineConnection {
    // Vectors and arrays for use while mapping.
    GF2DPoint[] pt;
    Vector bpt = new Vector();

    /** Bezier curves are broken down into line segments. This describes how
     *  many pixels the longest curve segment can fall from the ideal curve in
     *  order to be considered enough.
     */
    static final int ENOUGH = 2;
    /**
     * This is the maximum recursion depth for bezier_generation.
     */
    static final int RECURSION = 900;

    /**
     * Calculates the distance from the point to the given line.
     * distance takes two point that represent a line and calculates the
     * distance any point has to that line.
     * @param point Return the distance of this point to the given line.
     * @param start First point contained in the line.
     * @param end Last point contained in the line.
     * @return The distance from point to the line defined by the start point
     * and the end point.
     */
    protected static float distance(GF2DPoint point,
        GF2DPoint start,
        GF2DPoint end)
    {
        if (start.x == end.x && start.y == end.y) {
            // When start and end coincide, the result is the smaller axis offset from that point.
            return Math.min(Math.abs(point.x-start.x), Math.abs(point.y-start.y));
        } 
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        // The distance is measured along the axes, not perpendicular to the line: the vertical gap
        // is distY/dx and the horizontal gap is distX/dy, and the smaller one is returned. For a
        // line from (0,0) to (10,10) and the point (0,10), the result is 10, not about 7.07.
        float yTerm = dy * (point.x-start.x) + dx * start.y;
        float xTerm = dx * (point.y-start.y) + dy * start.x;
        float distY = Math.abs(yTerm - dx * point.y);
        float distX = Math.abs(xTerm - dy*point.x);
        // A vertical line has no vertical gap to measure, so only the horizontal one is used.
        if (dx == 0)
            return Math.abs(distX / dy);
        if (dy == 0)
            return Math.abs(distY / dx);
        return Math.min(Math.abs(distY/dx), Math.abs(distX/dy));
    }
    /**
     * Split the given full curve into two sub curves.
     *
     * @param source The control points of the curve.
     * @param first The first half of the curve.
     * @param second The second half of the curve.
     */
    protected static void curve_split(GF2DPoint[] source,
        GF2DPoint[] first,
        GF2DPoint[] second)
    {
        // This splits the curve at its midpoint by repeated halving. first and second need at
        // least source.length slots. source is left unchanged.
        int count = source.length;
        int i, j;
        for (i = 0; i < source.length; i++)
            first[i] = source[i];
        for (i = 1; i <= source.length - 1; i++) {
            second[count - i] = first[count - 1];
            for (j = count - 1; j >= i; j--) {
                float qx = (first[j - 1].x + first[j].x) / 2;
                float qy = (first[j - 1].y + first[j].y) / 2;
                first[j] = new GF2DPoint(qx, qy);
            }
        }
        second[0] = first[count - 1];
    }
    /**
     * Add the points approximating the curve to the Vector result.
     *
     * @param pt The points that define the curve.
     * @param result The points defining a polygon approximating the arc.
     * @param nRecur The number of times we are recursing.
     * @param enough How far the control points can fall from the line joining
     * the endpoints to be considered enough, measured in pixels,
     * or screen coordinates.
     * @return false if the recursion limit was exceeded.
     */
    protected static boolean bezier_generation(GF2DPoint[] pt,
        Vector result,
        int nRecur,
        int enough)
    {
        int num = pt.length;
        // nRecur is passed by value, so it counts depth, not total calls. On false, result holds
        // only the points added so far.
        if (++nRecur > RECURSION) { 
            return false;
        }
        // Calculate the farthest control point from the line joining the endpoints.
        float max = 0.0f;
        for (int i = 1; i < num-1; i++) {
            float d = distance(pt[i], pt[0], pt[num-1]);
            max = Math.max(d, max);
        }
        if (max <= enough) {
            // Flat enough: add the end point, and the start point for the first segment.
            if (result.isEmpty())
                result.add(pt[0]);
            result.add(pt[num-1]);
        } else {
            // Split the curve in halves and approximate each recursively.
            GF2DPoint[] qt = new GF2DPoint[num];
            GF2DPoint[] rt = new GF2DPoint[num];
            curve_split(pt, qt, rt);
            if (!bezier_generation(qt, result, nRecur, enough))
                return false;
            if (!bezier_generation(rt, result, nRecur, enough))
                return false;
        }
        return true;
    }
    /** Like routed lineconnection, but return a routed line with as many
     *  intermediate points as is needed to have the line's farthest point from
     *  the ideal arc be no longer than ENOUGH pixels.
     */
    public static GF2DPolygon getPolygon(GF2DRectangle sourceRect,
        GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint) {
        // Get the routed shape.
        GF2DPolygon routedPoly = RoutedLineConnection.getPolygon(
            sourceRect, sourcePoint, targetRect, targetPoint);
        
        // Now take each pair of line segments, P1, P2, P3 and draw a curve
        // from P1' (=1/2 P1,P2) via P2 to P3' (=1/2 P2, P3); the first and the
        // last curve start or end at the routed line's end points instead.
        GF2DPoint[] routedPts = routedPoly.points;
        // A route with fewer than three points has no corner to round and is returned as is.
        if (routedPts.length < 3)
            return routedPoly;
        Vector bezierPoints = new Vector();
        // Each curve starts where the previous one ended.
        GF2DPoint[] segmentPts = new GF2DPoint[3];
        segmentPts[2] = routedPts[0];
        for (int i = 3; i <= routedPts.length; i++) {
            // Each curve starts where the previous one ended.
            segmentPts[0] = segmentPts[2];
            segmentPts[1] = routedPts[i - 2];
            segmentPts[2] = routedPts[i - 1];
            // Every curve but the last ends at the midpoint of the next routed segment. For P2
            // (0,0) and P3 (10,4), that is (5,2). The last curve ends at the route's end point.
            if (i < routedPts.length) {
                float x = segmentPts[1].x +
                    ((segmentPts[2].x - segmentPts[1].x) / 2);
                float y = segmentPts[1].y +
                    ((segmentPts[2].y - segmentPts[1].y) / 2);
                segmentPts[2] = new GF2DPoint(x, y);

            }
            if (i > 3) {
                bezierPoints.remove(bezierPoints.size()-1);
                bezierPoints.add(segmentPts[0]);
            }
            bezier_generation(segmentPts, bezierPoints, 0, ENOUGH);
        }
        return new GF2DPolygon(bezierPoints);
    }
}
