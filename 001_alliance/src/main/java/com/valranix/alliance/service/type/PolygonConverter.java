/*
 * Shifts a polygon by the GF2DPoint stored as the transform, forward by its offsets and in reverse
 * by their negatives. Both alias names resolve to GF2DPolygon, which lets Converter's reflective
 * lookup match these methods.
 */
package com.valranix.alliance.service.type;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;

public class PolygonConverter extends Converter {
   /**
     * forName
     */
   @Override
   public Class forName(String aName) throws ClassNotFoundException {

      if ("ModelPolygon".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DPolygon");}
      else if ("GOPolygon".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DPolygon");}
      else {return super.forName(aName);}
   }


   /**
     * ModelPolygon2GOPolygon
     */
   public GF2DPolygon ModelPolygon2GOPolygon(GF2DPolygon fromValue) {

      if (fromValue==null) {return fromValue;}

      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      // A null transform returns the input unchanged, and a null input is returned before the
      // transform is read.
      if (deltaPt==null) {return fromValue;}

      return fromValue.translateBy(deltaPt);
   }


   /**
     * GOPolygon2ModelPolygon
     */
   public GF2DPolygon GOPolygon2ModelPolygon(GF2DPolygon fromValue) {

      if (fromValue==null) {return fromValue;}

      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      if (deltaPt==null) {return fromValue;}

      // With transform (2, 7), the reverse passes -2 and -7 to translateBy.
      return fromValue.translateBy(-deltaPt.x, -deltaPt.y);
   }
}
