package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AlignmentXEditor
    extends PropertyEditorSupport {
  /**
   * Keys are the Float alignment values and values are the names shown. The TreeMap keeps keys
   * sorted, so getTags lists LEFT, CENTER, RIGHT in ascending value order.
   */
  Map alignTypes = new TreeMap();

  public AlignmentXEditor() {
    alignTypes.put(new Float(Component.LEFT_ALIGNMENT), "LEFT");
    alignTypes.put(new Float(Component.CENTER_ALIGNMENT), "CENTER");
    alignTypes.put(new Float(Component.RIGHT_ALIGNMENT), "RIGHT");
  }

  /**
   * Returns the resource's string names. If non-null, the PropertyEditor might present the tags in a drop down list,
   * so that end-users are only able to choose from this list.
   *
   * @return the alignment names
   */
  public String[] getTags() {
    Collection values = alignTypes.values();
    return (String[]) values.toArray(new String[0]);
  }

  /**
   * Gets a string that is used to initialize the resource.
   *
   * @return the alignment name of the current value.
   */
  public String getJavaInitializationString() {
    // Lookup matches Float keys exactly, so only 0.0, 0.5 and 1.0 have a name; a value such as
    // 0.25 gives null.
    return (String) alignTypes.get(getValue());
  }

  /**
   * Returns the resource as text.
   *
   * @return The resource in text form.
   */
  public String getAsText() {
    return (String) alignTypes.get(getValue());
  }

  /**
   * Assigns the resource from some textual/ascii form.
   *
   * @param s The string to assign from.
   */
  public void setAsText(String s) throws IllegalArgumentException {
    // Only a name already in the map reaches the loop. A match returns from inside it, so the
    // throw below is reached only for unknown names, null included.
    if (alignTypes.containsValue(s)) {
      Iterator itr = alignTypes.entrySet().iterator();

      while (itr.hasNext()) {
        Map.Entry entry = (Map.Entry) itr.next();
        String alignTypeName = (String) entry.getValue();

        if (alignTypeName.equals(s)) {
          Float newValue = (Float) entry.getKey();
          setValue(newValue);

          return;
        }
      }
    } // throw exception since we could not find the string name in the map
    throw new IllegalArgumentException(s);
  } // end of setAsText()
} // end of class AlignmentXEditor
