// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.util.EventListener;

/** Told before and after a 2-D object moves, changes its shape or turns. */
public interface GF2DGOLocationListener extends EventListener {
    void aboutToTranslateGO(GF2DGOTranslatingEvent e);

    void goTranslated(GF2DGOEvent e);

    void aboutToReshapeGO(GF2DGOReshapingEvent e);

    void goReshaped(GF2DGOEvent e);

    void aboutToRotateGO(GF2DGORotatingEvent e);

    void goRotated(GF2DGOEvent e);
}
