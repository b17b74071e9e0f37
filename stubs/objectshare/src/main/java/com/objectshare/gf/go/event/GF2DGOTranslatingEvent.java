// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Sent before a translation; listeners may change the offset. */
public class GF2DGOTranslatingEvent extends GF2DGOEvent {
    protected GF2DPoint translation;

    public GF2DGOTranslatingEvent(GF2DGO go, GF2DPoint translation) {
        super(go);
        this.translation = translation;
    }

    public GF2DPoint getTranslation() {
        return translation;
    }

    public void setTranslation(GF2DPoint translation) {
        this.translation = translation;
    }
}
