// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.swing.event;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFToolEvent;
import com.objectshare.gf.tool.swing.GFJPopupMenuTool;
import javax.swing.JPopupMenu;

/** A popup menu tool asks its listeners for the menu to show at a mouse event; the first one given wins. */
public class GFJPopupMenuToolEvent extends GFToolEvent {
    protected final GFDrawingMouseEvent mouseEvent;
    protected JPopupMenu menu;

    public GFJPopupMenuToolEvent(GFJPopupMenuTool tool, GFDrawingMouseEvent mouseEvent) {
        super(tool);
        this.mouseEvent = mouseEvent;
    }

    public GFDrawingMouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    /** Sets the menu unless one is set already. */
    public void setMenuOnce(JPopupMenu aMenu) {
        if (menu == null)
            menu = aMenu;
    }
}
