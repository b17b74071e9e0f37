/*
 * Tool category whose constructors pass null to the superclass and then set an optional image from
 * an OSIImage, an image spec string or an AWT Image.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.base.image.OSIImage;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;

import java.awt.Image;

public class AllianceToolCategory extends GFToolCategory {
  public AllianceToolCategory() {
    super(null);
  }

  public AllianceToolCategory(OSIImage anImage) {
    super(null);
    setImage(anImage);
  }

  public AllianceToolCategory(String imageSpec) {
    super(null);
    setImage(imageSpec);
  }

  public AllianceToolCategory(Image anImage) {
    super(null);
    setImage(anImage);
  }

  /**
   * A null argument clears the image field directly and does not reach the superclass setter; the
   * Image overload below does the same.
   */
  public void setImage(String spec) {
    if (spec == null) {
      image = null;
    } else {
      super.setImage(spec);
    }
  }

  public void setImage(Image anImage) {
    if (anImage == null) {
      image = null;
    } else {
      super.setImage(anImage);
    }
  }

  public GFTool getDefaultTool() {
    return defaultTool;
  }
}
