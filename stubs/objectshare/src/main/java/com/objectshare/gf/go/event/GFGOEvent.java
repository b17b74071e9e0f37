// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;
import java.util.EventObject;

/** An event about one graphic object. */
public class GFGOEvent extends EventObject {
    public GFGOEvent(GFGO go) {
        super(go);
    }

    public GFGO getGraphicObject() {
        return (GFGO) getSource();
    }
}
