package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.swing.border.ScrollPaneBorder;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Color;
import java.awt.Insets;
import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class BorderEditor
    extends PropertyEditorSupport {
  /**
   * Keys are the fully qualified class name of the border value and values are the menu names.
   * Keys sort as com..., javax..., then "none", so getTags gives ScrollPane, Bevel, Compound,
   * Empty, Etched, Line, none.
   */
  Map borderTypes = new TreeMap();

  public BorderEditor() {
    // "none" has no class behind it and stands for a null border.
    borderTypes.put("none", "none");
    borderTypes.put("javax.swing.border.BevelBorder", "Bevel");
    borderTypes.put("javax.swing.border.CompoundBorder", "Compound");
    borderTypes.put("javax.swing.border.EmptyBorder", "Empty");
    borderTypes.put("javax.swing.border.EtchedBorder", "Etched");
    borderTypes.put("javax.swing.border.LineBorder", "Line");
    borderTypes.put("com.valranix.alliance.component.client.swing.border.ScrollPaneBorder", "ScrollPane");
  }

  /**
   * Returns the resource's string names. If non-null, the PropertyEditor might present the tags in a drop down list,
   * so that end-users are only able to choose from this list.
   *
   * @return the border names
   */
  public String[] getTags() {
    Collection values = borderTypes.values();
    return (String[]) values.toArray(new String[0]);
  }

  /**
   * Gets a string that is used to initialize the resource.
   *
   * @return the border name of the current value.
   */
  public String getJavaInitializationString() {
    Object currentValue = getValue();

    if (currentValue != null) {
      // Lookup uses the exact runtime class, so a border class not listed here, subclasses
      // included, gives null text.
      return (String) borderTypes.get(currentValue.getClass().getName());
    } else { // null border
      return "none";
    }
  }

  /**
   * Returns the resource as text.
   *
   * @return The resource in text form.
   */
  public String getAsText() {
    Object currentValue = getValue();

    if (currentValue != null) {
      return (String) borderTypes.get(currentValue.getClass().getName());
    } else { // null border
      return "none";
    }
  }

  /**
   * Assigns the resource from some textual/ascii form.
   *
   * @param s The string to assign from.
   */
  public void setAsText(String s) throws IllegalArgumentException {
    if (borderTypes.containsValue(s)) {
      Iterator itr = borderTypes.entrySet().iterator();

      while (itr.hasNext()) {
        Map.Entry entry = (Map.Entry) itr.next();
        String borderMenuName = (String) entry.getValue();

        if (borderMenuName.equals(s)) {
          // Each name builds a new border with fixed settings (raised bevel, 1-pixel empty insets,
          // raised etch, black line); nothing carries over from the previous border.
          Object newValue = null;

          if (s.equals("none")) {
            newValue = null;
          } else if (s.equals("Bevel")) {
            newValue = new BevelBorder(BevelBorder.RAISED);
          } else if (s.equals("Compound")) {
            newValue = new CompoundBorder();
          } else if (s.equals("Empty")) {
            newValue = new EmptyBorder(new Insets(1, 1, 1, 1));
          } else if (s.equals("Etched")) {
            newValue = new EtchedBorder(EtchedBorder.RAISED);
          } else if (s.equals("Line")) {
            newValue = new LineBorder(Color.black);
          } else if (s.equals("ScrollPane")) {
            newValue = new ScrollPaneBorder();
          } else { // unexpected border name
            MessageHandler.error("unexpected string=" + s);
          }

          setValue(newValue);

          return;
        } // end of if: match found
      } // end of while: examining each entry in the map looking for a match
    } // end of if: map contains the value that was input

    // throw exception since we could not find the string name in the map
    throw new IllegalArgumentException(s);
  } // end of setAsText()
} // end of class BorderEditor
