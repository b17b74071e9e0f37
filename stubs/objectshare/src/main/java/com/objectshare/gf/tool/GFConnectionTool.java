// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFHandleLayer;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.connect.GF2DCenteringPlug;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DFinalPointPlug;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.connect.GF2DPlug;
import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.GFLocator;
import com.objectshare.gf.go.GF2DIndexedPointGO;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.tool.event.GFConnectionEndingEvent;
import com.objectshare.gf.tool.event.GFConnectionPreStartEvent;
import com.objectshare.gf.tool.event.GFConnectionStartingEvent;
import com.objectshare.gf.tool.event.GFConnectionToolAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Connects two objects with a line. Moving the mouse shows the connection handles of the objects
 * near it; a press on one starts a line there (a copy of the connecting prototype, else the
 * dashed default line) whose end follows the mouse; releasing on another object (or one of its
 * connection handles) ties both ends of the line to the two objects with connectors. Listeners
 * are asked first and may veto.
 */
public class GFConnectionTool extends GFTool implements GFCreationToolListener {
    /** How near (in pixels) the mouse must come to an object to show its connection handles. */
    static final int NEAR = 16;

    protected GFGO defaultConnectingGO = new GFLineGO();
    protected GFGO connectingGOPrototype;
    protected GFHandle connectingHandle;
    protected transient List<GFConnectionToolAdapter> connectionListeners = new ArrayList<GFConnectionToolAdapter>();
    protected transient GFCreationTool creationTool;
    protected transient GFGO connectingGO, startHandle, startGO;
    protected transient GFDrawingMouseEvent mouseDown;
    protected transient GFConnector startConnector;

    public GFConnectionTool() {
        this((GFGO) null, (GFHandle) null);
    }

    public GFConnectionTool(GFGO connectingGO) {
        this(connectingGO, (GFHandle) null);
    }

    public GFConnectionTool(Image anImage) {
        this();
        setImage(anImage);
    }

    public GFConnectionTool(String anImage) {
        this();
        setImage(anImage);
    }

    public GFConnectionTool(GFGO connectingGO, GFHandle creationHandle) {
        connectingGOPrototype = connectingGO;
        connectingHandle = creationHandle;
    }

    public GFConnectionTool(GFGO connectingGO, Image anImage) {
        this(connectingGO);
        setImage(anImage);
    }

    public GFConnectionTool(GFGO connectingGO, String anImage) {
        this(connectingGO);
        setImage(anImage);
    }

    public GFConnectionTool(GFGO connectingGO, GFHandle creationHandle, String anImage) {
        this(connectingGO, creationHandle);
        setImage(anImage);
    }

    public GFConnectionTool(GFGO connectingGO, GFHandle creationHandle, Image anImage) {
        this(connectingGO, creationHandle);
        setImage(anImage);
    }

    /** The line being drawn from the start handle, null between connections. */
    public GFGO getConnectingGO() {
        return connectingGO;
    }

    public void addConnectionToolListener(GFConnectionToolAdapter l) {
        connectionListeners.add(l);
    }

    protected void basicDeactivated(GFDrawingManager aManager) {
        hideConnectionHandles(aManager);
    }

    protected void basicProcessMouseMove(GFDrawingMouseEvent anEvent) {
        super.basicProcessMouseMove(anEvent);
        manager = anEvent.getManager();
        displayNeighboringConnectionHandles(anEvent.getViewLocation(), startConnector == null);
    }

    /** Starts a connection on a press on a connection handle (unless a listener vetoes). */
    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (toolDelegate != null) {
            super.basicProcessMouseDown(anEvent);
            return;
        }
        manager = anEvent.getManager();
        mouseDown = anEvent;
        if (!triggerConnectionAboutToStartEvent(anEvent)) {
            anEvent.setHandled(true);
            return;
        }
        GFHandle h = anEvent.getHandle();
        if (!(h instanceof GFConnectionHandle))
            return;
        startHandle = h;
        startGO = h.getOwner();
        creationTool = new GFCreationTool();
        creationTool.setPrototype(connectingGOPrototype != null ? connectingGOPrototype : defaultConnectingGO);
        creationTool.setCreationHandle(connectingHandle);
        creationTool.addCreationToolListener(this);
        processMouseDownInDelegate(creationTool, anEvent);
        if (startConnector != null)
            startConnector.update();
    }

    /** While a line is drawn, shows the end connection handles of the objects near the mouse. */
    protected void basicProcessMouseDrag(GFDrawingMouseEvent anEvent) {
        if (startConnector != null)
            displayNeighboringConnectionHandles(anEvent.getViewLocation(), false);
        super.basicProcessMouseDrag(anEvent);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        if (creationTool != null && connectingGO != null)
            processMouseUpConnecting(anEvent);
        else
            super.basicProcessMouseUp(anEvent);
    }

    /** Ends the line on the object under the mouse: connects it there, or drops it. */
    protected void processMouseUpConnecting(GFDrawingMouseEvent anEvent) {
        processMouseDragInDelegates(anEvent);
        GFDrawingManager m = anEvent.getManager();
        GFHandle endHandle = anEvent.getHandle();
        GFGO endGO = null;
        if (endHandle instanceof GFConnectionHandle && endHandle.getOwner() != startGO) {
            endGO = endHandle.getOwner();
        } else {
            endHandle = null;
            GFGOArray a = m.graphicObjectsContaining(anEvent.getWorldLocation());
            for (int i = 0; i < a.size() && endGO == null; i++)
                if (a.elementAt(i) != connectingGO && a.elementAt(i) != startGO)
                    endGO = a.elementAt(i);
        }
        GFConnectionEndingEvent e = new GFConnectionEndingEvent(this, anEvent, startGO, (GFConnectionHandle) startHandle, endGO, (GFConnectionHandle) endHandle);
        for (GFConnectionToolAdapter l : new ArrayList<GFConnectionToolAdapter>(connectionListeners))
            l.toolConnectionEnding(e);
        GFGO line = connectingGO;
        if (!e.isVetoed() && endGO instanceof GF2DGO) {
            GFLocator to = endHandle != null ? endHandle.getLocator() : GFDisplayBoxLocator.centerOf(endGO);
            new GF2DConnector(to, plugFor(line, false));
        } else {
            if (startConnector != null)
                startConnector.disconnect();
            if (line instanceof GF2DGO)
                ((GF2DGO) line).remove();
        }
        creationTool.removeCreationToolListener(this);
        creationTool = null;
        connectingGO = startGO = startHandle = null;
        startConnector = null;
        toolDelegate = null;
        hideConnectionHandles(m);
        anEvent.setHandled(true);
        m.redraw();
        complete();
    }

    /** Tells the listeners a press may start a connection; false when one of them vetoed. */
    public boolean triggerConnectionAboutToStartEvent(GFDrawingMouseEvent anEvent) {
        GFHandle h = anEvent.getHandle();
        GFConnectionPreStartEvent e = new GFConnectionPreStartEvent(this, anEvent, anEvent.getGraphicObject(),
            h instanceof GFConnectionHandle ? (GFConnectionHandle) h : null);
        for (GFConnectionToolAdapter l : new ArrayList<GFConnectionToolAdapter>(connectionListeners))
            l.toolConnectionAboutToStart(e);
        return !e.isVetoed();
    }

    public void triggerConnectionStartedEvent(GFDrawingMouseEvent anEvent) {
        GFConnectionStartingEvent e = new GFConnectionStartingEvent(this, anEvent, startGO, (GFConnectionHandle) startHandle);
        for (GFConnectionToolAdapter l : new ArrayList<GFConnectionToolAdapter>(connectionListeners))
            l.toolConnectionStarting(e);
    }

    /** The new line: its start is tied to the start handle (a plain line's own creation handle drags its end). */
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        connectingGO = anEvent.getGraphicObject();
        if (connectingGO instanceof GF2DGO)
            startConnector = new GF2DConnector(((GFHandle) startHandle).getLocator(), plugFor(connectingGO, true));
    }

    public void toolCreatedGO(GFCreationToolEvent anEvent) {
        triggerConnectionStartedEvent(mouseDown);
    }

    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
    }

    /** Shows the connection handles of the objects near a view point (start or end handles). */
    public void displayNeighboringConnectionHandles(Point viewPoint, boolean start) {
        GFDrawingManager m = getManager();
        if (m == null || viewPoint == null)
            return;
        hideConnectionHandles(m);
        GF2DPoint p = m.viewToWorld(viewPoint);
        for (Object o : m.getChildren()) {
            GFGO go = (GFGO) o;
            if (go == connectingGO || !go.displayBox().expandBy(NEAR).contains(p))
                continue;
            GFGOArray handles = start ? go.getStartConnectionHandles() : go.getEndConnectionHandles();
            if (handles != null)
                m.addAll(handles);
        }
    }

    static void hideConnectionHandles(GFDrawingManager m) {
        GFHandleLayer layer = m.getHandleLayer();
        for (Enumeration e = layer.contentElements(); e.hasMoreElements();) {
            Object h = e.nextElement();
            if (h instanceof GFHandle && ((GFHandle) h).isConnectionHandle())
                layer.remove((GFHandle) h);
        }
    }

    /** The plug that moves the start (or end) of a connecting object. */
    static GF2DPlug plugFor(GFGO go, boolean start) {
        if (go instanceof GFLineGO)
            return new LineEndPlug((GFLineGO) go, start);
        if (go instanceof GF2DIndexedPointGO)
            return start ? new GF2DIndexedPointPlug((GF2DIndexedPointGO) go, 0) : new GF2DFinalPointPlug((GF2DIndexedPointGO) go);
        return new GF2DCenteringPlug((GF2DGO) go);
    }

    /** Moves one end of a line. */
    static class LineEndPlug extends GF2DPlug {
        final boolean start;

        LineEndPlug(GFLineGO line, boolean start) {
            super(line);
            this.start = start;
        }

        public void plugTo(GF2DPoint p) {
            GFLineGO line = (GFLineGO) target;
            GF2DVector v = line.getLine();
            line.setLine(start ? new GF2DVector(p, v.p2) : new GF2DVector(v.p1, p));
        }
    }
}
