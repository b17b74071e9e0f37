/*
 * Property editor for a Font that paints a one-line summary and lazily builds a font chooser as
 * its custom editor. Once the chooser exists, setValue pushes fonts into it and getValue pulls the
 * chooser's current font back, firing a change only when that font differs from the stored one.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.swing.JFontChooser;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JLabel;

public class FontEditor extends PropertyEditorSupport {
  JFontChooser chooser;

  @Override
  public Object getValue() {
    // Syncs from the chooser first, so the returned font reflects any pick made in the custom
    // editor.
    updateFont();
    return super.getValue();
  }

  @Override
  public void setValue(Object o) {
    Font newFont = (Font) o;
    if (chooser != null) {
      chooser.setFont(newFont);
    }
    super.setValue(newFont);
  }

  protected void updateFont() {
    if (chooser != null) {
      Font newFont = chooser.getChooserFont();
      Font oldFont = (Font) super.getValue();
      if (!newFont.equals(oldFont)) {
        super.setValue(newFont);
        firePropertyChange();
      }
    }
  }

  @Override
  public boolean isPaintable() {
    return true;
  }

  @Override
  public void paintValue(Graphics gfx, Rectangle box) {
    // Reads the stored value directly rather than through getValue, so painting never pulls from
    // the chooser or fires events; for example, bold 12-point Serif paints as [Serif,BOLD,12].
    Font font = (Font) super.getValue();
    String styleString = "";
    int style = font.getStyle();
    switch (style) {
      case Font.PLAIN:
        styleString = "PLAIN";
        break;
      case Font.BOLD:
        styleString = "BOLD";
        break;
      case Font.ITALIC:
        styleString = "ITALIC";
        break;
      case Font.BOLD + Font.ITALIC:
        styleString = "BOLD+ITALIC";
        break;
      default:
        styleString = style + "?";
    }
    String text = "[" + font.getFamily() + "," + styleString + "," + font.getSize() + "]";
    JLabel label = new JLabel(text);
    label.setToolTipText(text);

    // Try to set the font, but ensure that we can display it
    Font labelFont = label.getFont();
    // Keeps the font's family and style at the label's own size so the sample fits the row;
    // canDisplayUpTo returns -1 only when every character can be drawn, otherwise the default
    // label font stays.
    Font displayFont = font.deriveFont(labelFont.getSize2D());
    if (displayFont.canDisplayUpTo(text) == -1) {
      label.setFont(displayFont);
    }

    label.setSize(box.getSize());
    label.paint(gfx);
  }

  public Component getCustomEditor() {
    // Built once from the value current at that moment, then reused on later calls.
    if (chooser == null) {
      Font font = (Font) super.getValue();
      chooser = new JFontChooser(font, null, false);
    }
    return chooser;
  }

  @Override
  public boolean supportsCustomEditor() {
    return true;
  }
}
