// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.go.event;

import java.io.Serializable;
import java.util.EventListener;

/** Told when children are added to or removed from a composite. */
public class GFCompositeGOAdapter implements EventListener, Serializable {
    public void aboutToAddGO(GFCompositeGOChildEvent e) {
    }

    public void goAdded(GFCompositeGOChildEvent e) {
    }

    public void aboutToRemoveGO(GFCompositeGOChildEvent e) {
    }

    public void goRemoved(GFCompositeGOChildEvent e) {
    }
}
