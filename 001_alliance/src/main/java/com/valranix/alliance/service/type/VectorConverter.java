/*
 * Converts 2D vectors between the ModelVector and GOVector forms by offsetting them by the point
 * from getTransform. A null input or a null offset returns the input unchanged. Both type names
 * resolve to the same vector class; other names go to the superclass lookup.
 */
package com.valranix.alliance.service.type;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;

public class VectorConverter extends Converter {
  @Override
  public Class forName(String typeName)
    throws ClassNotFoundException {
    if ("ModelVector".equals(typeName))
      return Class.forName("com.objectshare.gf.base.geometry.GF2DVector");
    else if ("GOVector".equals(typeName))
      return Class.forName("com.objectshare.gf.base.geometry.GF2DVector");
    else
      return super.forName(typeName);
  }

  public GF2DVector ModelVector2GOVector(GF2DVector fromValue) {
    if (fromValue == null) return fromValue;
    GF2DPoint deltaPt = (GF2DPoint) getTransform();
    if (deltaPt == null) return fromValue;

    return fromValue.translateBy(deltaPt);
  }

  public GF2DVector GOVector2ModelVector(GF2DVector fromValue) {
    if (fromValue == null) return fromValue;
    GF2DPoint deltaPt = (GF2DPoint) getTransform();
    if (deltaPt == null) return fromValue;

    // Passes the negated x and y of the same offset that ModelVector2GOVector passes as a point,
    // so the two methods shift in opposite directions.
    return fromValue.translateBy(-deltaPt.x, -deltaPt.y);
  }
}
