// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import java.util.EventListener;

public interface GFHoverListener extends EventListener {
    void hoverChanged(GFHoverEvent anEvent);
}
