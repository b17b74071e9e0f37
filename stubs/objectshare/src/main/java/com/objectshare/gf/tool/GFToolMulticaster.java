// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;
import com.objectshare.gf.tool.event.GFHoverEvent;
import com.objectshare.gf.tool.event.GFHoverListener;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.event.GFToolListener;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import com.objectshare.gf.tool.event.GFToolMouseListener;
import java.util.EventListener;

/** Joins two listeners into one (as AWTEventMulticaster does), so a tool keeps one field each. */
class GFToolMulticaster implements GFToolListener, GFToolMouseListener, GFCreationToolListener, GFHoverListener {
    final EventListener a, b;

    private GFToolMulticaster(EventListener a, EventListener b) {
        this.a = a;
        this.b = b;
    }

    static <T extends EventListener> T add(T a, T b) {
        return a == null ? b : b == null ? a : cast(new GFToolMulticaster(a, b));
    }

    static <T extends EventListener> T remove(T l, T old) {
        if (l == old || l == null)
            return null;
        if (!(l instanceof GFToolMulticaster))
            return l;
        GFToolMulticaster m = (GFToolMulticaster) l;
        T a = remove(GFToolMulticaster.<T>cast(m.a), old), b = remove(GFToolMulticaster.<T>cast(m.b), old);
        return a == m.a && b == m.b ? l : add(a, b);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    public void toolCompleted(GFToolEvent e) {
        ((GFToolListener) a).toolCompleted(e);
        ((GFToolListener) b).toolCompleted(e);
    }

    public void toolMouseClick(GFToolMouseEvent e) {
        ((GFToolMouseListener) a).toolMouseClick(e);
        ((GFToolMouseListener) b).toolMouseClick(e);
    }

    public void toolCreatingGO(GFCreatingGOEvent e) {
        ((GFCreationToolListener) a).toolCreatingGO(e);
        ((GFCreationToolListener) b).toolCreatingGO(e);
    }

    public void toolCreatedGO(GFCreationToolEvent e) {
        ((GFCreationToolListener) a).toolCreatedGO(e);
        ((GFCreationToolListener) b).toolCreatedGO(e);
    }

    public void toolGOCreationCompleted(GFCreationToolEvent e) {
        ((GFCreationToolListener) a).toolGOCreationCompleted(e);
        ((GFCreationToolListener) b).toolGOCreationCompleted(e);
    }

    public void hoverChanged(GFHoverEvent e) {
        ((GFHoverListener) a).hoverChanged(e);
        ((GFHoverListener) b).hoverChanged(e);
    }
}
