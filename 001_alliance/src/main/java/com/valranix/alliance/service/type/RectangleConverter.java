/*
 * Converts a rectangle between model and component form using only its size and the GF2DPoint
 * transform. The forward method places the size at the transform's point, and the reverse method
 * puts it back at the origin.
 */
package com.valranix.alliance.service.type;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

public class RectangleConverter extends Converter {
   /**
     * forName
     */
   @Override
   public Class forName(String aName) throws ClassNotFoundException {

      if ("ModelRectangle".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DRectangle");}
      else if ("ComponentRectangle".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DRectangle");}
      else {return super.forName(aName);}
   }


   /**
     * ModelRectangle2ComponentRectangle
     */
   public GF2DRectangle ModelRectangle2ComponentRectangle(GF2DRectangle fromValue) {

      if (fromValue==null) {return fromValue;}

      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      // A null transform returns the input unchanged, so its own position is kept.
      if (deltaPt==null) {return fromValue;}
   
      // The input's x and y are ignored. With transform (30, 40) and an input 100 wide and 50
      // high, the result is built from 30, 40, 100, 50.
      return new GF2DRectangle(deltaPt.x, deltaPt.y, fromValue.width, fromValue.height);
   }


   /**
     * ComponentRectangle2ModelRectangle
     */
   public GF2DRectangle ComponentRectangle2ModelRectangle(GF2DRectangle fromValue) {

      if (fromValue==null) {return fromValue;}

      // The transform is not read here, so the same rectangle comes back as 0, 0, 100, 50 rather
      // than at its former position.
      return new GF2DRectangle(0.0F, 0.0F, fromValue.width, fromValue.height);
   }
}
