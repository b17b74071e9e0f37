/*
 * Keeps graphic objects that act as annotations inside a constraint rectangle while they are moved
 * or resized, and tracks which objects carry attach or link constraint connectors. An instance
 * registers itself as a location listener on its object. Before each translation or reshape, it
 * asks the ConstraintRect for a bounding rectangle built from the event box and the display boxes
 * of the annotated objects, then trims the requested change to fit. A static map shared by all
 * instances holds each object's disconnected connectors, so disconnectConstraintConnectors must
 * run before reconnectConstraintConnectors, and the lookup methods read both that map and the live
 * connectors.
 */
package com.valranix.alliance.component.client.gf.go;

import com.valranix.alliance.component.client.base.collection.OpenPathPredicate;
import com.valranix.alliance.component.client.gf.connect.AttachConstraintConnector;
import com.valranix.alliance.component.client.gf.connect.ConnectConstraintConnector;
import com.valranix.alliance.component.client.gf.connect.ConstraintConnector;
import com.valranix.alliance.component.client.gf.connect.ConstraintRect;
import com.valranix.alliance.component.client.gf.connect.UnboundedConstraintRect;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.event.GFLocatorEvent;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.event.GF2DGORotatingEvent;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 *  An AnnotationSupport is attached to graphic objects to allow them certain
 *  respond functions (i.e., move, etc.), as if they were annotations attached to
 *  a graphic object.
 */

public class AnnotationSupport implements GF2DGOLocationListener, Serializable {
    static final long serialVersionUID = 4983008591434211497L;

    protected OpenPathPredicate openPathPredicate = new OpenPathPredicate();
    /**
     * Supplies the allowed area; adjustTranslation and aboutToReshapeGO call it on every event,
     * and the no-argument constructor leaves it null.
     */
    protected ConstraintRect constraintRect;

    /* No constraint rectangle is set, no translation is applied and no
     * listener is added.
     */
    public AnnotationSupport() {
        constraintRect = null;
    }
    /**
     *  Set up the annotation support for the passed graphic object.
     */
    public AnnotationSupport(GF2DGO sourceGO, ConstraintRect aRect) {
        constraintRect = aRect;
        // The zero delta asks how far the object must move to sit inside the constraint rectangle
        // where it is now; it is moved only when that answer is non-zero, and before the listener
        // is added, so this instance does not see that first move.
        GF2DPoint delta = adjustTranslation(sourceGO, noDelta);
        if (!delta.equals(noDelta))
            sourceGO.translate(delta);
        sourceGO.addLocationListener(this);
    }

    public AnnotationSupport(GF2DGO aGO) {
        this(aGO, new UnboundedConstraintRect());
    }
    /**
     * Default serialization only; the static disconnected map is never written with an instance,
     * since static fields are not serialized.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    public void aboutToReshapeGO(GF2DGOReshapingEvent anEvent) {
        GFGO aGO = anEvent.getGraphicObject();
        // Only attach annotations are constrained on reshape; for other objects the requested box
        // is left as it is.
        if (!isAttachAnnotation(aGO))
            return;
        GF2DRectangle evtBB = anEvent.getBoundingBox();
        GF2DRectangle boundRect = constraintRect.getConstraintRect(evtBB,
            new GFGO2DRectangles(getAnnotated(aGO)));
        // Adjust the tops if necessary
        GF2DRectangle aGORect = aGO.displayBox();
        // deltaY is how far the requested top lies above the constraint top, else zero; when the
        // requested y is above the current y, the top is pushed down and the height shrinks by the
        // same amount. With bound y 10, requested y 4 and current y 8, deltaY is 6, so y becomes
        // 10 and the height loses 6.
        float deltaY = Math.max(0.0f, boundRect.y-evtBB.y);
        float y = evtBB.y;
        float height = evtBB.height;
        if (evtBB.y < aGORect.y) {
            y += deltaY;
            height -= deltaY;
        } else {
            height += deltaY;
        }
        // deltaH is how far the requested bottom passes the constraint bottom; if the requested
        // top lies below the current top, y moves up and the height grows by deltaH, otherwise
        // only the height shrinks by it so the bottom lands on the bound.
        float deltaH = Math.max(0.0f, evtBB.y + evtBB.height - (boundRect.y + boundRect.height));
        if (evtBB.y > aGORect.y) {
            y -= deltaH;
            height += deltaH;
        } else {
            height -= deltaH;
        }
        // The same two steps are repeated horizontally, with x and width in place of y and height.
        float deltaX = Math.max(0.0f, boundRect.x-evtBB.x);
        float x = evtBB.x;
        float width = evtBB.width;
        if (evtBB.x < aGORect.x) {
            x += deltaX;
            width -= deltaX;
        } else {
            width += deltaX;
        }
        float deltaW = Math.max(0.0f, evtBB.x + evtBB.width - (boundRect.x + boundRect.width));
        if (evtBB.x > aGORect.x) {
            x -= deltaW;
            width += deltaW;
        } else {
            width -= deltaW;
        }
        // The trimmed box replaces the one in the event, so the reshape goes on with it.
        anEvent.setBoundingBox(new GF2DRectangle(x, y, width, height));
    }
    public GF2DPoint adjustTranslation(GFGO aGO, GF2DPoint translation) {
        GF2DRectangle aGORect = aGO.displayBox();
        // The constraint rectangle is computed from the object's current display box, not from the
        // translated one.
        GF2DRectangle boundRect = constraintRect.getConstraintRect(aGORect,
            new GFGO2DRectangles(getAnnotated(aGO)));
        float dx = translation.x;
        float dy = translation.y;
        // Based on the new location, adjust the delta so that the
        // graphic object wouldn't hang outside of the constraint rectangle.
        if (dx+aGORect.x < boundRect.x || dy+aGORect.y < boundRect.y ||
                dx+aGORect.x+aGORect.width > boundRect.x+boundRect.width ||
                dy+aGORect.y+aGORect.height > boundRect.y+boundRect.height) {
            // Both deltas are recomputed only when some edge would leave the bound: dx is combined
            // with the left limit by rightMost and with the right limit by leftMost, and dy
            // likewise with lowest and highest. For a box at x 20 of width 10 in a bound at x 0 of
            // width 50, the limits are -20 and 50-(20+10)=20.
            dx = GF2DPoint.rightMost(
                dx, boundRect.x-aGORect.x);
            dx = GF2DPoint.leftMost(
                dx, boundRect.x+boundRect.width-(aGORect.x+aGORect.width));
            dy = GF2DPoint.lowest(
                dy, boundRect.y-aGORect.y);
            dy = GF2DPoint.highest(
                dy, boundRect.y+boundRect.height-(aGORect.y+aGORect.height));
            translation = new GF2DPoint(dx, dy);
        }
        // The caller's point object comes back unchanged when no edge would leave the bound.
        return translation;
    }
    public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
        /*
         * Before an annotation moves, determine if the move is within the
         * constraint rectangle determined for the associated graphic object.
         * If it is not, the translation is trimmed so the graphic object
         * stays inside the constraint rectangle.
         */
        GFGO aGO = anEvent.getGraphicObject();
        GF2DPoint translation = adjustTranslation(aGO, anEvent.getTranslation());
        anEvent.setTranslation(translation);
    }
    /**
     * Rotations are not constrained, and the notifications sent after a change do nothing.
     */
    public void aboutToRotateGO(GF2DGORotatingEvent anEvent) {
    }
    public void goReshaped(GF2DGOEvent anEvent) {
    }
    public void goTranslated(GF2DGOEvent anEvent) {
    }
    public void goRotated(GF2DGOEvent anEvent) {
    }

    /**
     * Maps each object whose constraint connectors were disconnected to the Vector of those
     * connectors; being static, it is shared by every instance and keeps an entry until
     * reconnectConstraintConnectors removes it.
     */
    static HashMap disconnected = new HashMap();
    static final GF2DPoint noDelta = new GF2DPoint(0.0f, 0.0f);

    /**
     *  Determines if the passed GO is disconnected.
     */
    public static boolean isDisconnected(GFGO aGO) {
        return disconnected.containsKey(aGO);
    }
    /**
     *  Returns the constraint connectors which attach to the passed graphic object.
     */
    public static Vector getConstraintConnectors(GFGO aGO) {
        Vector connectors = new Vector();
        // Only connectors that target aGO are scanned, and only ConstraintConnector instances are
        // kept, in enumeration order.
        Enumeration e = aGO.getTargetConnectors().elements();
        while (e.hasMoreElements()) {
            GFConnector connector = (GFConnector)e.nextElement();
            if (connector instanceof ConstraintConnector)
                connectors.addElement(connector);
        }
        return connectors;
    }
    /**
     *  Disconnect all constraint connectors to the passed graphic object.
     */
    public static void disconnectConstraintConnectors(GFGO aGO) {
        // A second call for an object already recorded does nothing, so its saved list is not
        // overwritten.
        if (isDisconnected(aGO))
            return;
        Vector connectors = getConstraintConnectors(aGO);
        if (!connectors.isEmpty()) {
            Enumeration e = connectors.elements();
            while (e.hasMoreElements()) {
                GFConnector connector = (GFConnector)e.nextElement();
                connector.disconnect();
            }
            // Objects with no constraint connectors are not recorded, so isDisconnected stays
            // false for them.
            disconnected.put(aGO, connectors);
        }
    }
    /**
     *  Reconnect the connections from the passed graphic object to any
     *  constraints connected to it.
     */
    public static void reconnectConstraintConnectors(GFGO aGO) {
        Vector connectors = (Vector)disconnected.get(aGO);
        if (connectors == null)
            return;
        // The center is taken once from the object's current box, so every connector is reattached
        // where the object now sits.
        GF2DPoint aGOCenter = aGO.displayBox().center();
        Enumeration e = connectors.elements();
        while (e.hasMoreElements()) {
            GFConnector connector = (GFConnector)e.nextElement();
            GFDisplayBoxLocator locator = (GFDisplayBoxLocator)connector.getLocator();
            GF2DPoint locatorTopLeft = (locator.getTarget()).displayBox().leftTop();
            // Zero ratios with these offsets place the locator at aGO's center, measured from the
            // top-left of the locator's target; the connector is then connected and sent a
            // GFLocatorEvent for that locator.
            locator.setRatiosAndOffsets(0.0f, 0.0f,
                aGOCenter.x - locatorTopLeft.x,
                aGOCenter.y - locatorTopLeft.y);
            connector.connect();
            connector.locatorChanged(new GFLocatorEvent(locator));
        }
        // Removing the entry makes isDisconnected false again and lets a later disconnect record
        // afresh.
        disconnected.remove(aGO);
    }
    public static boolean isAnnotation(GFGO aGO) {
        // true if the GO is an attach or a link annotation
        if (!isAttachAnnotation(aGO) && !isLinkAnnotation(aGO))
            return false;
        return true;
    }
    public static boolean isAttachAnnotation(GFGO aGO) {
        // true if a disconnected or connected attach constraint connector is plugged into aGO
        Vector connectors = (Vector)disconnected.get(aGO);
        // Only the first saved connector is checked; if it is an attach connector plugged into aGO
        // the answer is true, otherwise the live connectors are scanned.
        if (connectors != null && connectors.size() > 0) {
            GFConnector connector = (GFConnector)connectors.elementAt(0);
            if (connector instanceof AttachConstraintConnector &&
                    connector.getPlug().getTarget().equals(aGO))
                return true;
        }
        Enumeration e = aGO.getConnectors().elements();
        while (e.hasMoreElements()) {
            GFConnector connector = (GFConnector)e.nextElement();
            if (connector instanceof AttachConstraintConnector &&
                    connector.getPlug().getTarget().equals(aGO))
                return true;
        }
        return false;
    }
    public static boolean isLinkAnnotation(GFGO aGO) {
        Vector connectors = (Vector)disconnected.get(aGO);
        if (connectors != null && connectors.size() > 0) {
            GFConnector connector = (GFConnector)connectors.elementAt(0);
            // Unlike isAttachAnnotation, a saved first connector of the link type decides the
            // answer by itself, and the live connectors are not consulted.
            if (connector instanceof ConnectConstraintConnector) {
                if (connector.getPlug().getTarget().equals(aGO))
                    return true;
                return false; 
            }
        }
        Enumeration e = aGO.getConnectors().elements();
        while (e.hasMoreElements()) {
            GFConnector connector = (GFConnector)e.nextElement();
            if (connector instanceof ConnectConstraintConnector &&
                    connector.getPlug().getTarget().equals(aGO))
                return true;
        }
        return false;
    }
    /**
     *  Return the graphic objects annotated and attached at the passed graphic object.
     */
    public static HashSet getAnnotated(GFGO aGO) {
        HashSet annotated = new HashSet();
        // While the object is disconnected, the saved Vector stands in for its live target
        // connectors, so annotated objects are still found.
        Vector connectors = (isDisconnected(aGO)) ? 
            (Vector)disconnected.get(aGO) : 
            aGO.getTargetConnectors();
        Enumeration eConnectors = connectors.elements();
        while (eConnectors.hasMoreElements()) {
            GFConnector connector = (GFConnector)eConnectors.nextElement();
            if (connector.getTarget() == aGO &&
                    connector instanceof ConstraintConnector) {
                annotated.add(connector.getSource());
            }
        }
        return annotated;
    }
    public static HashSet getAnnotations(GFGO targetGO) {
        HashSet annotations = new HashSet();
        // Get the annotations (disconnected) first, if necessary
        Iterator i = disconnected.keySet().iterator();
        // For each saved entry, the first connector whose source is targetGO adds that key, and
        // the labelled continue skips the rest of its connectors.
        next: while (i.hasNext()) {
            GFGO annotationGO = (GFGO)i.next();
            Vector connectors = (Vector)disconnected.get(annotationGO);
            Enumeration e = connectors.elements();
            while (e.hasMoreElements()) {
                GFConnector connector = (GFConnector)e.nextElement();
                if (connector.getSource() == targetGO) {
                    annotations.add(annotationGO);
                    continue next;
                }
            }
        }
        // Now get the connected annotations
        Enumeration e = targetGO.getConnectors().elements();
        // Live constraint connectors sourced at targetGO add their targets; the HashSet keeps one
        // copy of an object found both ways.
        while (e.hasMoreElements()) {
            GFConnector connector = (GFConnector)e.nextElement();
            if (connector instanceof ConstraintConnector &&
                    connector.getSource() == targetGO) {
                annotations.add(connector.getTarget());
            }
        }
        return annotations;
    }
}
