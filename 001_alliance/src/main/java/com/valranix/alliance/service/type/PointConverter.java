/*
 * Shifts a point by the GF2DPoint stored as the transform, forward by its offsets and in reverse
 * by their negatives. Both alias names resolve to GF2DPoint, so the reflective lookup matches
 * these methods.
 */
package com.valranix.alliance.service.type;

import com.objectshare.gf.base.geometry.GF2DPoint;

public class PointConverter extends Converter {
   /**
     * forName
     */
   @Override
   public Class forName(String aName) throws ClassNotFoundException {

      if ("ModelPoint".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DPoint");}
      else if ("GOPoint".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DPoint");}
      else {return super.forName(aName);}
   }


   /**
     * ModelPoint2GOPoint
     */
   public GF2DPoint ModelPoint2GOPoint(GF2DPoint fromValue) {

      if (fromValue==null) {return fromValue;}

      // Any transform that is not a GF2DPoint throws ClassCastException.
      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      if (deltaPt==null) {return fromValue;}

      // Uses the point overload of translateBy, while the reverse passes negated coordinates, e.g.
      // -3 and -4 for a transform of (3, 4).
      return fromValue.translateBy(deltaPt);
   }


   /**
     * GOPoint2ModelPoint
     */
   public GF2DPoint GOPoint2ModelPoint(GF2DPoint fromValue) {

      if (fromValue==null) {return fromValue;}

      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      if (deltaPt==null) {return fromValue;}

      return fromValue.translateBy(-deltaPt.x, -deltaPt.y);
   }
}
