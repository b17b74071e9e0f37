// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.io.Serializable;

public class GF2DGOLocationAdapter implements GF2DGOLocationListener, Serializable {
    public void aboutToTranslateGO(GF2DGOTranslatingEvent e) {
    }

    public void goTranslated(GF2DGOEvent e) {
    }

    public void aboutToReshapeGO(GF2DGOReshapingEvent e) {
    }

    public void goReshaped(GF2DGOEvent e) {
    }

    public void aboutToRotateGO(GF2DGORotatingEvent e) {
    }

    public void goRotated(GF2DGOEvent e) {
    }
}
