package com.valranix.alliance.component.client.propertysheet.editors;

import com.objectshare.gf.base.geometry.GF2DPoint;

import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;

public class GF2DPointEditor extends PointEditor implements PropertyEditor {
  private static final long serialVersionUID = -6807691094320702597L;

  /**
   * A non-numeric entry throws NumberFormatException out of the listener and leaves x unchanged.
   */
  protected void XField_actionPerformed(ActionEvent e) {
    String sval = XField.getText();
    float newX = Float.parseFloat(sval);
    x = newX;
    firePropertyChange();
  }

  protected void YField_actionPerformed(ActionEvent e) {
    String sval = YField.getText();
    float newY = Float.parseFloat(sval);
    y = newY;
    firePropertyChange();
  }

  protected void updatePoint() {
    float newX = Float.parseFloat(XField.getText());
    float newY = Float.parseFloat(YField.getText());
    // Fires only on a real change. A field holding NaN parses to a value that never equals itself,
    // so it fires on every call.
    if (newX != x || newY != y) {
      x = newX;
      y = newY;
      firePropertyChange();
    }
  }

  /**
   * changeX and changeY each fire, so one setValue sends two events.
   */
  public void setValue(Object obj) {
    GF2DPoint point = (GF2DPoint) obj;
    changeX(point.x);
    changeY(point.y);
  }

  /**
   * Splits at the first comma, so "1.5,2" gives x 1.5 and y 2. Both parts are parsed before either
   * is applied, so a bad y leaves x unchanged. Extra commas land in y and fail.
   */
  public void setAsText(String s) throws IllegalArgumentException {
    int i = s.indexOf(',');
    if (i < 0) {
      throw new IllegalArgumentException(s);
    }
    try {
      float newX = Float.parseFloat(s.substring(0, i));
      float newY = Float.parseFloat(s.substring(i + 1));
      changeX(newX);
      changeY(newY);
    } catch (Exception ex) {
      throw new IllegalArgumentException(s);
    }
  }

  public String getJavaInitializationString() {
    return "new com.objectshare.gf.base.geometry.GF2DPoint(" + this.getAsText() + ")";
  }

  /** Helper method to set x and update the field. */
  protected void changeX(float newX) {
    x = newX;
    XField.setText(String.valueOf(newX));
    firePropertyChange();
  }

  /** Helper method to set y and update the field. */
  protected void changeY(float newY) {
    y = newY;
    YField.setText(String.valueOf(newY));
    firePropertyChange();
  }

  /**
   * Like the superclass, except returns a GF2DPoint object
   *
   * @return the updated value specified in the fields
   */
  public Object getValue() {
    updatePoint();
    return new GF2DPoint(x, y);
  }

  /**
   * Returns the point as comma-separated x and y.
   *
   * @return the text form of the updated value specified in the fields
   */
  public String getAsText() {
    updatePoint();
    return x + "," + y;
  }
}
