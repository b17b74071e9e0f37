// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;

/** A handle that shapes a new object while a creation tool hands it the mouse. */
interface GFCreationHandle {
    /** Called on the press that creates the object, before the handle gets that press. */
    void beginCreation(GFCreationTool tool, GFDrawingManager manager, GFDrawingMouseEvent anEvent);
}
