package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ComparisonEditor
    extends PropertyEditorSupport {
  /**
   * Keys are Integer codes, and the TreeMap orders them by code, not by insertion. getTags
   * therefore gives EQUAL, NOT EQUAL, GREATER OR EQUAL, LESS OR EQUAL, GREATER THAN, LESS THAN,
   * MATCH, NOT MATCH.
   */
  Map comparisonTypes = new TreeMap();

  public ComparisonEditor() {
    comparisonTypes.put(new Integer(0), "EQUAL");
    comparisonTypes.put(new Integer(1), "NOT EQUAL");
    comparisonTypes.put(new Integer(4), "GREATER THAN");
    comparisonTypes.put(new Integer(2), "GREATER OR EQUAL");
    comparisonTypes.put(new Integer(5), "LESS THAN");
    comparisonTypes.put(new Integer(3), "LESS OR EQUAL");
    comparisonTypes.put(new Integer(6), "MATCH");
    comparisonTypes.put(new Integer(7), "NOT MATCH");
  }

  /**
   * Returns the resource's string names. If non-null, the PropertyEditor might present the tags in a drop down list,
   * so that end-users are only able to choose from this list.
   *
   * @return the comparison names
   */
  public String[] getTags() {
    Collection values = comparisonTypes.values();
    return (String[]) values.toArray(new String[0]);
  }

  /**
   * Gets a string that is used to initialize the resource.
   *
   * @return the comparison name of the current value.
   */
  public String getJavaInitializationString() {
    // Codes outside 0-7 have no name and give null.
    return (String) comparisonTypes.get(getValue());
  }

  /**
   * Returns the resource as text.
   *
   * @return The resource in text form.
   */
  public String getAsText() {
    return (String) comparisonTypes.get(getValue());
  }

  /**
   * Assigns the resource from some textual/ascii form.
   *
   * @param s The string to assign from.
   */
  public void setAsText(String s) throws IllegalArgumentException {
    // Names must match exactly, case included; anything else, null included, skips the loop and
    // throws.
    if (comparisonTypes.containsValue(s)) {
      Iterator itr = comparisonTypes.entrySet().iterator();

      while (itr.hasNext()) {
        Map.Entry entry = (Map.Entry) itr.next();
        String comparisonTypeName = (String) entry.getValue();

        if (comparisonTypeName.equals(s)) {
          Integer newValue = (Integer) entry.getKey();
          setValue(newValue);

          return;
        }
      }
    } // throw exception since we could not find the string name in the map
    throw new IllegalArgumentException(s);
  } // end of setAsText()
} // end of class ComparisonEditor
