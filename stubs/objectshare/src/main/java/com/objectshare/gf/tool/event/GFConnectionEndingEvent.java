// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFTool;

/** A connection is about to be made between two objects; a veto drops the connecting line. */
public class GFConnectionEndingEvent extends GFConnectionStartingEvent {
    protected final GFGO endGO;
    protected final GFConnectionHandle endHandle;
    protected boolean vetoed;

    public GFConnectionEndingEvent(GFTool tool, GFDrawingMouseEvent mouseEvent, GFGO startGO, GFConnectionHandle startHandle, GFGO endGO, GFConnectionHandle endHandle) {
        super(tool, mouseEvent, startGO, startHandle);
        this.endGO = endGO;
        this.endHandle = endHandle;
    }

    public GFGO getEndGO() {
        return endGO;
    }

    public GFConnectionHandle getConnectionEndHandle() {
        return endHandle;
    }

    public void vetoConnection() {
        vetoed = true;
    }

    public boolean isVetoed() {
        return vetoed;
    }
}
