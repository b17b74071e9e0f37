/*
 * A Swing panel that paints one background image beneath its children, placed by a compass
 * alignment and optionally stretched or tiled on each axis. The byte, file name and URL setters
 * convert their input through AllianceImageUtil and pass it to the Image overload, which measures
 * the image through a shared ImageIcon and drops any image whose size is not positive. The
 * alignment and fill setters validate their argument, then repaint and fire a property change only
 * when the value differs. paintComponent reads this state on every paint and rescales the icon's
 * image when a fill flag changes the target size.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.AllianceImageUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JImagePanel extends JPanel {

  static final long serialVersionUID = -7976821661522882823L;

  /**
   * Fill modes are bit flags: 1 and 2 tile horizontally and vertically, 4 and 8 stretch to the
   * panel's width and height, so 9 is TILE_HORIZONTAL | FILL_VERTICAL and 6 is FILL_HORIZONTAL |
   * TILE_VERTICAL.
   */
  public static final int NONE = 0;
  public static final int TILE_HORIZONTAL = 1;
  public static final int TILE_VERTICAL = 2;
  public static final int TILE = 3;
  public static final int FILL_HORIZONTAL = 4;
  public static final int FILL_VERTICAL = 8;
  public static final int FILL = 12;
  public static final int TILE_HORIZONTAL_FILL_VERTICAL = 9;
  public static final int FILL_HORIZONTAL_TILE_VERTICAL = 6;

  int backgroundImageAlignment = SwingConstants.NORTH_WEST;
  int backgroundImageFill = NONE;

  Image backgroundImage = null;
  int backgroundImageWidth = 0;
  int backgroundImageHeight = 0;

  /**
   * Holds either the original image or a scaled copy made in paintComponent, so its icon size is
   * the size last drawn.
   */
  ImageIcon backgroundImageIcon = new ImageIcon();

  public JImagePanel(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
  }

  public JImagePanel(LayoutManager layout) {
    super(layout);
  }

  public JImagePanel(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
  }

  public JImagePanel() {
    super();
  }

  public void setBackgroundImage(byte[] bytes) {
    setBackgroundImage(AllianceImageUtil.createImage(bytes));
  }

  public void setBackgroundImage(String filename) {
    File file = new File(filename);
    setBackgroundImage(AllianceImageUtil.getImage(file));
  }

  public void setBackgroundImage(URL url) {
    setBackgroundImage(AllianceImageUtil.getImage(url));
  }

  /**
   * ImageIcon reports a width or height of -1 or 0 for an image that could not be loaded, and such
   * an image is stored as null with a zero size.
   */
  public void setBackgroundImage(Image image) {
    Image oldImage = backgroundImage;
    backgroundImage = image;
    if (backgroundImage == null) {
      backgroundImageHeight = 0;
      backgroundImageWidth = 0;
    } else {
      backgroundImageIcon.setImage(backgroundImage);
      backgroundImageWidth = backgroundImageIcon.getIconWidth();
      backgroundImageHeight = backgroundImageIcon.getIconHeight();
      if (backgroundImageWidth <= 0 || backgroundImageHeight <= 0) {
        backgroundImageHeight = 0;
        backgroundImageWidth = 0;
        backgroundImage = null;
      }
    }
    // The check compares references, so setting the same Image instance again, or replacing null
    // with an unloadable image, fires no event and causes no repaint.
    if (oldImage != backgroundImage) {
      repaint();
      firePropertyChange("backgroundImage", oldImage, backgroundImage);
    }
  }

  public Image getBackgroundImage() {
    return backgroundImage;
  }

  public int getBackgroundImageHeight() {
    return backgroundImageHeight;
  }

  public int getBackgroundImageWidth() {
    return backgroundImageWidth;
  }

  /**
   * Anything other than the nine compass SwingConstants is rejected before any field changes.
   */
  public void setBackgroundImageAlignment(int alignment) {
    if (
        (alignment != SwingConstants.NORTH_WEST) &&
        (alignment != SwingConstants.NORTH_EAST) &&
        (alignment != SwingConstants.SOUTH_WEST) &&
        (alignment != SwingConstants.SOUTH_EAST) &&
        (alignment != SwingConstants.NORTH) &&
        (alignment != SwingConstants.SOUTH) &&
        (alignment != SwingConstants.EAST) &&
        (alignment != SwingConstants.WEST) &&
        (alignment != SwingConstants.CENTER)
       )
      throw new IllegalArgumentException();
    int oldAlignment = backgroundImageAlignment;
    backgroundImageAlignment = alignment;
    if (oldAlignment != backgroundImageAlignment) {
      repaint();
      firePropertyChange("backgroundImageAlignment",oldAlignment,backgroundImageAlignment);
    }
  }

  public int getBackgroundImageAlignment() {
    return backgroundImageAlignment;
  }

  public void setBackgroundImageFill(int fill) {
    if (
        (fill != TILE_HORIZONTAL) &&
        (fill != TILE_VERTICAL) &&
        (fill != TILE) &&
        (fill != FILL_HORIZONTAL) &&
        (fill != FILL_VERTICAL) &&
        (fill != FILL) &&
        (fill != FILL_HORIZONTAL_TILE_VERTICAL) &&
        (fill != TILE_HORIZONTAL_FILL_VERTICAL) &&
        (fill != NONE)
       )
      throw new IllegalArgumentException();
    int oldFill = backgroundImageFill;
    backgroundImageFill = fill;
    if (oldFill != backgroundImageFill) {
      // Restores the unscaled image so that, for example, switching from FILL back to NONE paints
      // at the natural size instead of the last stretched size.
      if (backgroundImage != null) {
        backgroundImageIcon.setImage(backgroundImage);
      }
      repaint();
      firePropertyChange("backgroundImageFill",oldFill,backgroundImageFill);
    }
  }

  public int getBackgroundImageFill() {
    return backgroundImageFill;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (backgroundImage == null)
      return;
    // The starting size is the icon's current size, which may already be a scaled copy from the
    // previous paint.
    int x = 0, y = 0, width = backgroundImageIcon.getIconWidth(), height = backgroundImageIcon.getIconHeight();
    if ((backgroundImageFill & (FILL_HORIZONTAL | FILL_VERTICAL)) != 0) {
      if ((backgroundImageFill & FILL_HORIZONTAL) != 0) {
        width = getWidth();
      }
      if ((backgroundImageFill & FILL_VERTICAL) != 0) {
        height = getHeight();
      }
      // Rescales only when the size differs; for example, FILL on a 400x300 panel with a 100x50
      // image scales to 400x300 once, and later paints at the same panel size reuse that copy.
      if ((backgroundImageIcon.getIconHeight() != height) || (backgroundImageIcon.getIconWidth() != width)) {
        backgroundImageIcon.setImage(backgroundImage.getScaledInstance(width, height, Image.SCALE_DEFAULT));
      }
    }
    // Computes the top-left corner. For CENTER with a 400x300 panel and a 100x50 image, x is 150
    // and y is 125. Offsets become negative when the image is larger than the panel.
    switch (backgroundImageAlignment) {
      case SwingConstants.SOUTH_WEST:
        x = 0;
        y = getHeight() - height;
        break;
      case SwingConstants.SOUTH_EAST:
        x = getWidth() - width;
        y = getHeight() - height;
        break;
      case SwingConstants.NORTH_WEST:
        x = 0;
        y = 0;
        break;
      case SwingConstants.NORTH_EAST:
      default:
        x = getWidth() - width;
        y = 0;
        break;
      case SwingConstants.WEST:
        x = 0;
        y = (getHeight() - height) / 2;
        break;
      case SwingConstants.EAST:
        x = getWidth() - width;
        y = (getHeight() - height) / 2;
        break;
      case SwingConstants.NORTH:
        x = (getWidth() - width) / 2;
        y = 0;
        break;
      case SwingConstants.SOUTH:
        x = (getWidth() - width) / 2;
        y = getHeight() - height;
        break;
      case SwingConstants.CENTER:
        x = (getWidth() - width) / 2;
        y = (getHeight() - height) / 2;
        break;
    }
    // Only the tile bits are tested. Horizontal tiling starts at x = 0 and keeps the aligned y;
    // with a width of 100 on a 250-pixel panel it paints at x = 0, 100 and 200.
    switch (backgroundImageFill & (TILE_HORIZONTAL | TILE_VERTICAL)) {
      case NONE:
        backgroundImageIcon.paintIcon(this,g, x, y);
        break;
      case TILE_HORIZONTAL:
        x = 0;
        while (x < getWidth()) {
          backgroundImageIcon.paintIcon(this,g, x, y);
          x += width;
        }
        break;
      case TILE_VERTICAL:
        y = 0;
        while (y < getHeight()) {
          backgroundImageIcon.paintIcon(this,g, x, y);
          y += height;
        }
        break;
      // Full tiling ignores the alignment and covers the panel in a grid starting at the origin.
      case TILE:
        x = 0;
        while (x < getWidth()) {
          y = 0;
          while (y < getHeight()) {
            backgroundImageIcon.paintIcon(this,g, x, y);
            y += height;
          }
          x += width;
        }
      default:
        break;
    }
  }
}
