/*
 * Shifts an ellipse by the GF2DPoint stored as the transform. The Model-to-GO method translates by
 * the point's x and y, and the GO-to-Model method translates by their negatives. Both alias names
 * resolve to GF2DEllipse in forName, so Converter's lookup finds these methods with a GF2DEllipse
 * parameter.
 */
package com.valranix.alliance.service.type;

import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DEllipse;
import com.objectshare.gf.base.geometry.GF2DPoint;

public class EllipseConverter extends Converter {
   /**
     * forName
     */
   @Override
   public Class forName(String aName) throws ClassNotFoundException {

      if ("ModelEllipse".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DEllipse");}
      else if ("GOEllipse".equals(aName)) {return Class.forName("com.objectshare.gf.base.geometry.GF2DEllipse");}
      else {return super.forName(aName);}
   }


   /**
     * ModelEllipse2GOEllipse
     */
   public GF2DEllipse ModelEllipse2GOEllipse(GF2DEllipse fromValue) {

      if (fromValue==null) {MessageHandler.debug("EllipseConverter.ModelEllipse2GOEllipse: fromValue is null");
         return fromValue;
      }

      // A transform of any other type throws ClassCastException here.
      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      if (deltaPt==null) { MessageHandler.debug("EllipseConverter.ModelEllipse2GOEllipse: transform is null");
         // With no transform the input comes back unchanged, so the conversion acts as the
         // identity.
         return fromValue;
      }

      return fromValue.translateBy(deltaPt.x, deltaPt.y);
   }


   /**
     * GOEllipse2ModelEllipse
     */
   public GF2DEllipse GOEllipse2ModelEllipse(GF2DEllipse fromValue) {

      if (fromValue==null) {return fromValue;}

      GF2DPoint deltaPt = (GF2DPoint)getTransform();

      if (deltaPt==null) {return fromValue;}

      // With transform (10, 5), the forward method passes 10 and 5, and this one passes -10 and
      // -5.
      return fromValue.translateBy(-deltaPt.x, -deltaPt.y);
   }
}
