package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

/**
 * An AWT panel that is itself the PropertyEditor and its own custom editor. Width and height are
 * floats, and the text fields are read back into them on every getValue and getAsText.
 */
public class DimensionEditor
    extends Panel
    implements PropertyEditor {
  protected float width;
  protected float height;

  /**
   * Created on the first added listener; until then firePropertyChange does nothing.
   */
  PropertyChangeSupport support = null;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel4 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField WField = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField HField = new JTextField();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public DimensionEditor() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jLabel1.setText("w:");
    // Until setValue or setAsText replaces this text, getValue and getAsText throw
    // NumberFormatException when they parse it.
    WField.setText("jTextField1");
    WField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        WField_actionPerformed(e);
      }
    });
    jLabel2.setText("h:");
    HField.setText("jTextField2");
    HField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        HField_actionPerformed(e);
      }
    });
    jPanel4.setLayout(gridBagLayout1);
    this.add(jPanel4, BorderLayout.CENTER);
    // One row of label, field, label, field in grid columns 1 to 4. Fields get weight 2 and labels
    // weight 1, so the fields take most of the width.
    jPanel4.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    jPanel4.add(WField,
        new GridBagConstraints(2, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 15), 0, 0));
    jPanel4.add(jLabel2, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    jPanel4.add(HField,
        new GridBagConstraints(4, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 15), 0, 0));

    Color bg = this.getBackground();
    jPanel4.setBackground(bg);
  } // end of jbInit()

  protected void WField_actionPerformed(ActionEvent e) {
    String sval = WField.getText();

    float newWidth;
    newWidth = Float.parseFloat(sval);

    // Pressing Enter stores the truncated value, e.g. "12.7" gives 12, but the field still shows
    // 12.7. The next updateDimension reads 12.7 back and fires again. Text that is not a number
    // throws NumberFormatException from the listener.
    width = (int) (newWidth);
    firePropertyChange();
  }

  protected void HField_actionPerformed(ActionEvent e) {
    String sval = HField.getText();
    float newHeight;
    newHeight = Float.parseFloat(sval);

    height = (int) (newHeight);
    firePropertyChange();
  }

  /**
   * Reads the width and height from the text fields and fires a change if either differs from the stored values.
   */
  protected void updateDimension() {
    float newWidth;
    float newHeight;
    newWidth = Float.parseFloat(WField.getText());
    newHeight = Float.parseFloat(HField.getText());
    // Fires only on a real change. Since getValue and getAsText call this, those getters can fire
    // events too.
    if (newWidth != width || newHeight != height) {
      width = newWidth;
      height = newHeight;
      firePropertyChange();
    }
  } // end of updateDimension()

  /**
   * Sets the property value from a Dimension.
   *
   * @param obj The Dimension to edit.
   */
  public void setValue(Object obj) {
    // A null argument throws NullPointerException. The two calls below each fire, so one setValue
    // sends two events.
    Dimension dimension = (Dimension) obj;

    changeWidth(dimension.width);
    changeHeight(dimension.height);
  } // end of setValue()

  //Panel

  /**
   * Returns the size for this editor.  This is the size the editor will request for itself.
   */
  public Dimension getPreferredSize() {
    return new Dimension(200, 30);
  }

  //Property Editor
  /**
   * Sets the property value by parsing a given String.  May raise java.lang.IllegalArgumentException if either the
   * String is badly formatted or if this kind of property can't be expressed as text.
   *
   * @param text The string to be parsed.
   */
  public void setAsText(String text)
      throws IllegalArgumentException {
    float newWidth;
    float newHeight;
    // Splits at the first comma. Float.parseFloat trims spaces, so "640, 480" gives width 640 and
    // height 480. Missing commas and unparseable parts both end as IllegalArgumentException.
    int i = text.indexOf(',');
    if (i < 0) {
      throw new IllegalArgumentException(text);
    }
    try {
      newWidth = Float.parseFloat(text.substring(0, i));
      newHeight = Float.parseFloat(text.substring(i + 1));

      changeWidth(newWidth);
      changeHeight(newHeight);
    } catch (Exception ex) {
      throw new IllegalArgumentException(text);
    }
  } // end of setAsText()

  /**
   * Gets a string that is used to initialize the resource.Returning null indicates no initialization string for this
   * resource.The returned string must be a legal bit of Java source code.
   *
   * @return A Java initializer string.
   */
  public String getJavaInitializationString() {
    // e.g. new java.awt.Dimension(640,480), taken from getAsText.
    return "new java.awt.Dimension(" + getAsText() + ")";
  } // end of getJavaInitializationString()

  protected void changeWidth(float newWidth) {
    width = newWidth;

    // The field shows the float form, e.g. "640.0", which updateDimension parses back to the same
    // value, so no extra event follows.
    WField.setText(String.valueOf(newWidth));

    firePropertyChange();
  }

  protected void changeHeight(float newHeight) {
    height = newHeight;

    HField.setText(String.valueOf(newHeight));

    firePropertyChange();
  }

  /**
   * Gets the property value.
   *
   * @return The value of the property.
   */
  public Object getValue() {
    // Reads the fields first, so text typed without pressing Enter is included. The result
    // truncates, e.g. 12.7 becomes 12.
    updateDimension();

    return new Dimension( (int) width, (int) height);
  } // end of getValue()

  /**
   * Report whether the Object is paintable.  If true, the PropertyEditor provides a paintValue() method to paint an
   * image in a Rectangle within an appropriate context of the target application.  Examples of paintable PropertyType
   * would be things like Color pickers, Line style choosers, etc.
   *
   * @return false
   */
  public boolean isPaintable() {
    return false;
  }

  /**
   * Paint a representation of the value into a given area of screen real estate. This editor paints nothing.
   *
   * @param g  Graphics object to paint into.
   * @param rectangle  The bounding box that we are allowed to paint within.
   */
  public void paintValue(Graphics g, Rectangle rectangle) {
  }

  /**
   * Return a string representation of the object.  This should be "round tripable" .. that is, it should be possible
   * to pass the string to the setAsText() method and have it restore the value.
   *
   * @return A string representation of the object.
   */
  public String getAsText() {
    updateDimension();

    // Truncating to int keeps the text in the "w,h" form that setAsText reads back.
    int intWidth = (int) width;
    int intHeight = (int) height;
    return intWidth + "," + intHeight;
  }

  /**
   * If getTags returns null, this implies that no tags are defined.
   *
   * @return null
   */
  public String[] getTags() {
    return null;
  }

  /**
   * Returns this panel as the component that allows the property to be edited.
   *
   * @return A Component that allows the property to be edited.
   */
  public Component getCustomEditor() {
    return this;
  }

  /**
   * If the property editor supports a custom editor then this method should return true. Note that custom editors are
   * not expected to be capable of editing in their own right; editing will normally be done by the environment in
   * conjunction with the custom editor. However, it is expected that custom editors will usually enable the end-user
   * to edit the value more completely than can be done directly within a simple textual form.
   *
   * @return true
   */
  public boolean supportsCustomEditor() {
    return true;
  }

  /**
   * Adds a listener for this Property.
   *
   * @param propertychangelistener The listener to add.
   */
  public void addPropertyChangeListener(PropertyChangeListener propertychangelistener) {
    if (support == null) {
      support = new PropertyChangeSupport(this);
    }

    support.addPropertyChangeListener(propertychangelistener);
  }

  /**
   * Removes a listener for this Property.
   *
   * @param propertychangelistener The listener to remove.
   */
  public void removePropertyChangeListener(PropertyChangeListener propertychangelistener) {
    if (support != null) {
      support.removePropertyChangeListener(propertychangelistener);
    }
  }

  public void firePropertyChange() {
    if (support != null) {
      // Old and new values are both null, so PropertyChangeSupport always delivers the event;
      // listeners have to call getValue to see the new size.
      support.firePropertyChange(null, null, null);
    }
  }
}
