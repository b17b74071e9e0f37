// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.swing;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.swing.event.GFJPopupMenuToolEvent;
import com.objectshare.gf.tool.swing.event.GFJPopupMenuToolListener;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows a popup menu on the popup trigger (the right button): the background menu if one was
 * given, else the one the listeners supply for the mouse event.
 */
public class GFJPopupMenuTool extends GFTool {
    protected JPopupMenu backgroundMenu;
    protected transient JPopupMenu visibleMenu;
    protected transient Container parent;
    protected transient PopupMenuListener popupMenuListener;
    protected transient MouseInputAdapter popupMouseListener;
    protected transient List<GFJPopupMenuToolListener> menuListeners = new ArrayList<GFJPopupMenuToolListener>();

    public GFJPopupMenuTool() {
    }

    public GFJPopupMenuTool(JPopupMenu aBackgroundMenu) {
        backgroundMenu = aBackgroundMenu;
    }

    public void addPopupMenuToolListener(GFJPopupMenuToolListener l) {
        menuListeners.add(l);
    }

    public void removePopupMenuToolListener(GFJPopupMenuToolListener l) {
        menuListeners.remove(l);
    }

    public JPopupMenu triggerNeedsMenuEvent(GFDrawingMouseEvent anEvent) {
        GFJPopupMenuToolEvent e = new GFJPopupMenuToolEvent(this, anEvent);
        for (GFJPopupMenuToolListener l : new ArrayList<GFJPopupMenuToolListener>(menuListeners))
            l.toolNeedsMenu(e);
        return e.getMenu();
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (anEvent.isPopupTrigger())
            processPopupTrigger(anEvent);
        else
            super.basicProcessMouseDown(anEvent);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent anEvent) {
        if (anEvent.isPopupTrigger())
            processPopupTrigger(anEvent);
        else
            super.basicProcessMouseUp(anEvent);
    }

    /** Shows the menu on the canvas at the mouse; the tool completes when the menu goes away. */
    protected void processPopupTrigger(GFDrawingMouseEvent anEvent) {
        visibleMenu = backgroundMenu != null ? backgroundMenu : triggerNeedsMenuEvent(anEvent);
        if (visibleMenu == null)
            return;
        final JPopupMenu menu = visibleMenu;
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                menu.removePopupMenuListener(this);
                if (visibleMenu == menu)
                    visibleMenu = null;
                complete();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        GFDrawingCanvas canvas = anEvent.getManager().getCanvas();
        menu.show(canvas, anEvent.getViewX(), anEvent.getViewY());
        anEvent.setHandled(true);
    }
}
