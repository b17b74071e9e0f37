// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DPoint;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/** The top layer of a drawing, holding the handles shown at the moment. */
public class GFHandleLayer extends GFDrawingLayer {
    public Enumeration contentElements() {
        return new java.util.Vector<GFGO>(children).elements();
    }

    /** Removes the handles of owner, or of each owner when given a Collection of them. */
    public void removeAllFor(Object owner) {
        Collection owners = owner instanceof Collection ? (Collection) owner : java.util.Collections.singleton(owner);
        for (GFGO h : new java.util.ArrayList<GFGO>(children))
            if (h instanceof GFHandle && owners.contains(((GFHandle) h).getOwner()))
                remove(h);
    }

    /** The owners of the connection handles shown. */
    public Set getAllConnectionOwners() {
        Set s = new HashSet();
        for (GFGO h : children)
            if (h instanceof GFHandle && ((GFHandle) h).isConnectionHandle())
                s.add(((GFHandle) h).getOwner());
        return s;
    }

    /** The top-most handle at p, or null. */
    public GFHandle handleContaining(GF2DPoint p) {
        for (int i = children.size() - 1; i >= 0; i--)
            if (children.get(i) instanceof GFHandle && children.get(i).containsPoint(p))
                return (GFHandle) children.get(i);
        return null;
    }
}
