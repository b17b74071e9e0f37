/*
 * Variant of the dimension editor whose value is a GF2DDimension. It reuses the inherited width
 * and height state and text fields, parses entries as floats, and builds a fresh GF2DDimension
 * from them on each getValue.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.objectshare.gf.base.geometry.GF2DDimension;

import java.awt.event.ActionEvent;

public class GF2DDimensionEditor extends DimensionEditor {
  @Override
  protected void WField_actionPerformed(ActionEvent e) {
    String sval = WField.getText();
    // Non-numeric text makes parseFloat throw NumberFormatException before width is assigned, so
    // no event fires.
    float newWidth = Float.parseFloat(sval);
    width = newWidth;
    firePropertyChange();
  }

  @Override
  protected void HField_actionPerformed(ActionEvent e) {
    String sval = HField.getText();
    float newHeight = Float.parseFloat(sval);
    height = newHeight;
    firePropertyChange();
  }

  @Override
  protected void changeWidth(float newWidth) {
    width = (newWidth);
    WField.setText(String.valueOf(newWidth));
    firePropertyChange();
  }

  @Override
  protected void changeHeight(float newHeight) {
    height = (newHeight);
    HField.setText(String.valueOf(newHeight));
    firePropertyChange();
  }

  public String getAsText() {
    updateDimension();
    return width + "," + height;
  }

  /**
   * Each change call fires its own event, so one setValue notifies listeners twice.
   */
  public void setValue(Object obj) {
    GF2DDimension dimension = (GF2DDimension) obj;
    changeWidth(dimension.width);
    changeHeight(dimension.height);
  }

  public String getJavaInitializationString() {
    // For width 3.5 and height 2.0 this yields new
    // com.objectshare.gf.base.geometry.GF2DDimension(3.5,2.0).
    return "new com.objectshare.gf.base.geometry.GF2DDimension(" + getAsText() + ")";
  }

  /** Like the superclass, except returns a new GF2DDimension */
  @Override
  public Object getValue() {
    super.updateDimension();
    return new GF2DDimension(width, height);
  }
}
