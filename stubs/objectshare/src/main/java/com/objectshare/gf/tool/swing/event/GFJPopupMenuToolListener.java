// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.swing.event;

import java.util.EventListener;

public interface GFJPopupMenuToolListener extends EventListener {
    void toolNeedsMenu(GFJPopupMenuToolEvent anEvent);
}
