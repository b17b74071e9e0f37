/*
 * Property editor for a GF2DEllipse that is also its own custom editor panel, with four float
 * fields for origin x/y and extent width/height. Pressing Enter in one field rebuilds the ellipse
 * from the stored one with only that coordinate replaced. getValue and getAsText first re-read all
 * four fields and replace the stored ellipse only if the parsed one is not equal to it. setValue
 * or setAsText must run before any of these calls, because the stored ellipse starts null and the
 * fields start with non-numeric placeholder text. Listeners are held in a lazily created
 * PropertyChangeSupport and get events that carry no name or values.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.objectshare.gf.base.geometry.GF2DEllipse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GF2DEllipseEditor extends Panel implements PropertyEditor {
  /**
   * Last committed value; it stays null until setValue or setAsText supplies one.
   */
  GF2DEllipse ellipse = null;
  /**
   * Created by the first addPropertyChangeListener; while it is null, firing events does nothing.
   */
  PropertyChangeSupport support = null;
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel4 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField XField = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField YField = new JTextField();
  GridLayout gridLayout1 = new GridLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JTextField WField = new JTextField();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JTextField HField = new JTextField();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();

  public GF2DEllipseEditor() {
    try {
      // A failure while building the layout is only printed, and the panel is still constructed.
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel3.setLayout(gridLayout1);
    jLabel1.setText("y:");
    XField.setText("jTextField1");
    XField.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            XField_actionPerformed(e);
          }
        });
    jLabel2.setText("x:");
    YField.setText("jTextField2");
    YField.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            YField_actionPerformed(e);
          }
        });
    jPanel4.setLayout(gridBagLayout1);
    jLabel3.setText("h:");
    jLabel4.setText("w:");
    WField.setText("jTextField1");
    WField.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            WField_actionPerformed(e);
          }
        });
    HField.setText("jTextField2");
    HField.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            HField_actionPerformed(e);
          }
        });
    jLabel5.setText("origin:");
    jLabel6.setText("extent:");
    // A single column stacks the panels vertically; only jPanel4 is added to it.
    gridLayout1.setColumns(1);
    this.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jPanel4, null);
    // The GridBag grid has two rows: origin on row 0 and extent on row 1. Column 0 holds the row
    // captions, columns 1 and 3 the x/w and y/h captions, and columns 2 and 4 the fields, which
    // get twice the horizontal weight.
    jPanel4.add(
        jLabel2,
        new GridBagConstraints(
            1,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(5, 0, 5, 0),
            0,
            0));
    jPanel4.add(
        XField,
        new GridBagConstraints(
            2,
            0,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 15),
            0,
            0));
    jPanel4.add(
        jLabel1,
        new GridBagConstraints(
            3,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(5, 0, 5, 0),
            0,
            0));
    jPanel4.add(
        YField,
        new GridBagConstraints(
            4,
            0,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 15),
            0,
            0));
    jPanel4.add(
        jLabel3,
        new GridBagConstraints(
            3,
            1,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(5, 0, 5, 0),
            0,
            0));
    jPanel4.add(
        jLabel4,
        new GridBagConstraints(
            1,
            1,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(5, 0, 5, 0),
            0,
            0));
    jPanel4.add(
        WField,
        new GridBagConstraints(
            2,
            1,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 15),
            0,
            0));
    jPanel4.add(
        HField,
        new GridBagConstraints(
            4,
            1,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 15),
            0,
            0));
    jPanel4.add(
        jLabel5,
        new GridBagConstraints(
            0,
            0,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(5, 10, 5, 0),
            0,
            0));
    jPanel4.add(
        jLabel6,
        new GridBagConstraints(
            0,
            1,
            1,
            1,
            2.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(5, 10, 5, 0),
            0,
            0));
    // The inner panels copy this panel's background so they do not stand out from it.
    Color bg = this.getBackground();
    jPanel3.setBackground(bg);
    jPanel4.setBackground(bg);
  }

  void XField_actionPerformed(ActionEvent e) {
    // Only this field is read, so unsubmitted edits in the other fields are ignored until
    // updateEllipse runs. Non-numeric text throws NumberFormatException and leaves the ellipse
    // unchanged.
    String sval = XField.getText();
    GF2DEllipse newEllipse =
        new GF2DEllipse(
            Float.parseFloat(sval),
            ellipse.getBoundingBox().y,
            ellipse.extent().width,
            ellipse.extent().height);
    ellipse = newEllipse;
    firePropertyChange();
  }

  void YField_actionPerformed(ActionEvent e) {
    String sval = YField.getText();
    GF2DEllipse newEllipse =
        new GF2DEllipse(
            ellipse.getBoundingBox().x,
            Float.parseFloat(sval),
            ellipse.extent().width,
            ellipse.extent().height);
    ellipse = newEllipse;
    firePropertyChange();
  }

  void WField_actionPerformed(ActionEvent e) {
    String sval = WField.getText();
    GF2DEllipse newEllipse =
        new GF2DEllipse(
            ellipse.getBoundingBox().x,
            ellipse.getBoundingBox().y,
            Float.parseFloat(sval),
            ellipse.extent().height);
    ellipse = newEllipse;
    firePropertyChange();
  }

  void HField_actionPerformed(ActionEvent e) {
    String sval = HField.getText();
    GF2DEllipse newEllipse =
        new GF2DEllipse(
            ellipse.getBoundingBox().x,
            ellipse.getBoundingBox().y,
            ellipse.extent().width,
            Float.parseFloat(sval));
    ellipse = newEllipse;
    firePropertyChange();
  }

  public void setValue(Object obj) {
    // Storing the value before changeEllipse repeats the assignment and refreshes all four fields;
    // a non-ellipse value fails at the cast.
    ellipse = (GF2DEllipse) obj;
    changeEllipse(ellipse);
  }

  public Dimension getPreferredSize() {
    // Fixed preferred size, independent of the field contents.
    return new Dimension(233, 62);
  }

  public void setAsText(String s) throws IllegalArgumentException {
    // Finds the first three commas in order. For "1,2,30,40", i=1, j=3 and k=6, giving x=1, y=2,
    // w=30 and h=40.
    int i = s.indexOf(',');
    int j = s.indexOf(',', i + 1);
    int k = s.indexOf(',', j + 1);
    // Too few commas is rejected before parsing. The i+1 and j+1 starts stay in range even when an
    // earlier search returned -1.
    if (i < 0 || j < 0 || k < 0) {
      throw new IllegalArgumentException(s);
    }
    try {
      float x = Float.parseFloat(s.substring(0, i));
      float y = Float.parseFloat(s.substring(i + 1, j));
      float w = Float.parseFloat(s.substring(j + 1, k));
      float h = Float.parseFloat(s.substring(k + 1));
      GF2DEllipse newEllipse = new GF2DEllipse(x, y, w, h);
      changeEllipse(newEllipse);
    } catch (Exception ex) {
      throw new IllegalArgumentException(s);
    }
  }

  public String getJavaInitializationString() {
    return "new com.objectshare.gf.base.geometry.GF2DEllipse(" + this.getAsText() + ")";
  }

  /**
   * Helper method to set the current ellipse state and update the fields.
   */
  private void changeEllipse(GF2DEllipse newEllipse) {
    // Sets every field from the new ellipse, so a later updateEllipse parses the same numbers
    // back, then fires one change event.
    ellipse = newEllipse;
    XField.setText(String.valueOf(newEllipse.getBoundingBox().x));
    YField.setText(String.valueOf(newEllipse.getBoundingBox().y));
    WField.setText(String.valueOf(newEllipse.extent().width));
    HField.setText(String.valueOf(newEllipse.extent().height));
    firePropertyChange();
  }

  public Object getValue() {
    // Returns the same stored instance, not a copy, after syncing it from the fields.
    updateEllipse();
    return ellipse;
  }

  protected void updateEllipse() {
    // Throws NumberFormatException if any field holds non-numeric text, before the stored ellipse
    // is touched.
    GF2DEllipse newEllipse =
        new GF2DEllipse(
            Float.parseFloat(XField.getText()),
            Float.parseFloat(YField.getText()),
            Float.parseFloat(WField.getText()),
            Float.parseFloat(HField.getText()));
    // Uses GF2DEllipse equality, so re-reading unchanged fields fires nothing.
    if (!newEllipse.equals(ellipse)) {
      ellipse = newEllipse;
      firePropertyChange();
    }
  }

  /** Indicates whether this editor supports a paintValue method. */
  public boolean isPaintable() {
    // Since this returns false, the empty paintValue is never relied on for display.
    return false;
  }

  /**
   * Paints a graphical representation of the value; this editor paints nothing.
   *
   * @param g The graphics object to paint into.
   * @param rectangle The area in the graphics object to paint into.
   */
  public void paintValue(Graphics g, Rectangle rectangle) {}

  /**
   * Returns the current ellipse as comma-separated x, y, width and height.
   *
   * @return The text form of the value specified in the fields.
   */
  public String getAsText() {
    updateEllipse();
    // Origin comes from the bounding box and size from the extent. For example, an ellipse at 1,2
    // with extent 30 by 40 gives "1.0,2.0,30.0,40.0".
    return String.valueOf(ellipse.getBoundingBox().x)
        + ","
        + String.valueOf(ellipse.getBoundingBox().y)
        + ","
        + String.valueOf(ellipse.extent().width)
        + ","
        + String.valueOf(ellipse.extent().height);
  }

  /** Returns an array of string tags. */
  public String[] getTags() {
    // Null tells callers there is no fixed list of choices for this value.
    return null;
  }

  /** Returns a component for editing the property. */
  public Component getCustomEditor() {
    // The editor panel itself is the editing component, so the fields it shows are the same ones
    // getValue reads.
    return this;
  }

  /** Indicates whether this editor supports a custom editor. */
  public boolean supportsCustomEditor() {
    return true;
  }

  /**
   * Add a PropertyChangeListener.
   *
   * @param listener The listener to add.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (support == null) {
      support = new PropertyChangeSupport(this);
    }
    support.addPropertyChangeListener(listener);
  }

  /**
   * Remove a PropertyChangeListener.
   *
   * @param listener The listener to remove.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if (support != null) {
      support.removePropertyChangeListener(listener);
    }
  }

  /** Wrapper around the PropertyChangeListener API. */
  public void firePropertyChange() {
    if (support != null) {
      // Null name and values mean listeners learn only that something changed and must call
      // getValue themselves.
      support.firePropertyChange(null, null, null);
    }
  }
}
