package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.renderers.ConnectorStyleRenderer;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;

/**
 * Holds its own value field and overrides getValue and setValue instead of using the superclass's
 * stored value.
 */
public class ConnectorStyleEditor
    extends PropertyEditorSupport {
  transient PropertyChangeSupport pcs = null;
  transient JComboBox jcb;
  /**
   * The constructor always replaces this 0; the no-argument constructor leaves the value null.
   */
  Integer value = new Integer(0);

  public ConnectorStyleEditor() {
    this(null);
  }

  public ConnectorStyleEditor(Object ivalue) {
    if (ivalue == null) {
      value = null;
    } else {
      value = (Integer) ivalue;
    }
    jcb = new JComboBox();
    jcb.addItem(new Integer(0));
    jcb.addItem(new Integer(1));
    jcb.addItem(new Integer(2));

    // Selected before the listener is added, so the initial selection fires no change.
    jcb.setSelectedItem(ivalue);

    jcb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Object item = e.getItem();
        int selected = e.getStateChange();

        // Changing the selection fires DESELECTED for the old item and SELECTED for the new one;
        // only SELECTED updates the value.
        if (selected == ItemEvent.SELECTED) {
          value = (Integer) item;
          firePropertyChange();
        }
      }
    });

    jcb.setRenderer(new ConnectorStyleRenderer());
  }

  /**
   * Set (or change) the object that is to be edited.
   *
   * @param obj The new value to be edited.
   */
  public void setValue(Object obj) {
    value = (Integer) obj;
    // If the item differs, the item listener also sets the value and fires, so listeners can get
    // two notifications for one setValue.
    jcb.setSelectedItem(value);
    firePropertyChange();
  }

  /**
   * Gets the property value.
   *
   * @return The value of the property.
   */
  public Object getValue() {
    return value;
  }

  public boolean isPaintable() {
    return false;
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
   * Returns the combo box used to pick the connector style.
   *
   * @return A Component that allows the property to be edited.
   */
  public Component getCustomEditor() {
    return jcb;
  } // end of getCustomEditor()
} // end of class ConnectorStyleEditor
