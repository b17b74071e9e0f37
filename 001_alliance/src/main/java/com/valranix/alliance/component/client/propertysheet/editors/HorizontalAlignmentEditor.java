/*
 * Lets a property sheet pick a Swing horizontal alignment by name. A sorted map pairs the
 * SwingConstants integers with the names LEFT, CENTER, RIGHT, LEADING and TRAILING. setAsText
 * turns a name into its integer, and getAsText does the reverse. The integer itself is held by
 * PropertyEditorSupport.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

public class HorizontalAlignmentEditor extends PropertyEditorSupport {
   /**
    * Keys are Integer constants, so the TreeMap keeps names in ascending constant order, not in
    * insertion order.
    */
   Map alignTypes = new TreeMap();

   public HorizontalAlignmentEditor () {
      alignTypes.put(new Integer(SwingConstants.LEFT),     "LEFT");
      alignTypes.put(new Integer(SwingConstants.CENTER),   "CENTER");
      alignTypes.put(new Integer(SwingConstants.RIGHT),    "RIGHT");
      alignTypes.put(new Integer(SwingConstants.LEADING),  "LEADING");
      alignTypes.put(new Integer(SwingConstants.TRAILING), "TRAILING");
   }

   public String[] getTags() {
      Collection values = alignTypes.values();
      // The tags follow ascending constant order, which is the order a drop-down list shows them
      // in.
      String result[] = (String[]) values.toArray(new String[0]);
      return result;
   }

   public String getJavaInitializationString() {
      // Returns the bare constant name, and null for a value not in the map.
      return (String) alignTypes.get(getValue());
   }

   public String getAsText() {
      // Returns null when the current value is not one of the five constants.
      return (String) alignTypes.get(getValue());
   }

   public void setAsText(String s) throws IllegalArgumentException {
      // The match is exact and case-sensitive, so "left" is rejected.
      if (!alignTypes.containsValue(s)) throw new IllegalArgumentException(s);
      Iterator itr = alignTypes.entrySet().iterator();
      while (itr.hasNext()) {
         Map.Entry entry = (Map.Entry) itr.next();
         String alignTypeName = (String) entry.getValue();
         if (alignTypeName.equals(s)) {
            Integer newValue = (Integer) entry.getKey();
            // PropertyEditorSupport.setValue stores the Integer and notifies listeners.
            setValue(newValue);
            return;
         }
      }
      throw new IllegalArgumentException(s);
   }
}
