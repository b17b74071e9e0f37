/*
 * Line-end policy that shows a copy of the given graphic object at the line end point. The copy is
 * either centered on that point or shifted half its width along x, and is optionally rotated to
 * the line's tangent angle. The two flags are fixed at construction, kept by default
 * serialization, and passed on by copyForLineEnd.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.lineend.GFAbstractLineEndPolicy;
import com.objectshare.gf.go.lineend.GFGOLineEndPolicy;

public class AllianceLineEndPolicy extends GFAbstractLineEndPolicy {
    static final long serialVersionUID = 9015648551158714433L;

    boolean isCentered, canRotate;

    public AllianceLineEndPolicy() {
        // Note the argument order (canRotate, isCentered): the default policy does not rotate and
        // is centered.
        this(false, true);
    }

    public AllianceLineEndPolicy(boolean canRotate, boolean isCentered) {
        this.canRotate = canRotate;
        this.isCentered = isCentered;
    } // public AllianceLineEndPolicy(boolean,boolean)


    private void readObject(java.io.ObjectInputStream aStream)
            throws java.io.IOException,
            ClassNotFoundException {
        aStream.defaultReadObject();
    } // private void readObject(java.io.ObjectInputStream)


    private void writeObject(java.io.ObjectOutputStream aStream)
            throws java.io.IOException {
        aStream.defaultWriteObject();
    } // private void writeObject(java.io.ObjectOutputStream)


    public GFGOLineEndPolicy copyForLineEnd() {
        // The copy gets the same two flags, and copyForLineEndInto fills in the rest from this
        // policy.
        return copyForLineEndInto(new AllianceLineEndPolicy(canRotate, isCentered));
    } // public GFGOLineEndPolicy copyForLineEnd()


    public boolean getCanRotate() {
        return canRotate;
    }


    public boolean isCentered() {
        return isCentered;
    }


    public GF2DGO computeDisplayedGO(GF2DGO aGO) {
        GF2DGO displayedGO = (GF2DGO) aGO.copyForCreation();
        GF2DPoint p = getLineEnd().getPoint();

        // Off-center example: a shape 10 wide at point (0, 0) gets its center moved to (5, 0), so
        // it spans x from 0 to 10 before any rotation.
        if (isCentered)
            displayedGO.translateCenter(p);
        else
            displayedGO.translateCenter(p.add(displayedGO.displayExtent().width / 2, 0));

        // Rotation pivots on the line end point itself, so the off-center offset swings with the
        // line.
        if (canRotate)
            displayedGO.rotate(getTangentialTheta(), p);

        return displayedGO;
    } // public GF2DGO computeDisplayedGO(GF2DGO)
} // public class AllianceLineEndPolicy
