/*
 * Lets a property sheet pick a horizontal scroll bar policy by name. A sorted map pairs the
 * ScrollPaneConstants integers with "AS NEEDED", "NEVER" and "ALWAYS". setAsText turns a name into
 * its integer, and getAsText does the reverse. PropertyEditorSupport holds the integer.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ScrollPaneConstants;

public class HorizontalScrollBarPolicyEditor extends PropertyEditorSupport {
   /**
    * Keys are Integer constants, so the TreeMap orders names by constant value rather than
    * insertion order.
    */
   Map policyTypes = new TreeMap();

   public HorizontalScrollBarPolicyEditor () {
      policyTypes.put(new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), "AS NEEDED");
      policyTypes.put(new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),     "NEVER");
      policyTypes.put(new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS),    "ALWAYS");
   }

   public String[] getTags() {
      Collection values = policyTypes.values();
      // The three tags come out in ascending constant order.
      String result[] = (String[]) values.toArray(new String[0]);
      return result;
   }

   public String getJavaInitializationString() {
      // Returns the display name, and null for an unmapped value.
      return (String) policyTypes.get(getValue());
   }

   public String getAsText() {
      // Returns null when the current value is not one of the three policies.
      return (String) policyTypes.get(getValue());
   }

   public void setAsText(String s) throws IllegalArgumentException {
      // The match is exact, including the space in "AS NEEDED".
      if (!policyTypes.containsValue(s)) throw new IllegalArgumentException(s);
      Iterator itr = policyTypes.entrySet().iterator();
      while (itr.hasNext()) {
         Map.Entry entry = (Map.Entry) itr.next();
         String policyTypeName = (String) entry.getValue();
         if (policyTypeName.equals(s)) {
            Integer newValue = (Integer) entry.getKey();
            // PropertyEditorSupport.setValue stores the Integer and notifies listeners.
            setValue(newValue);
            return;
         }
      }
      throw new IllegalArgumentException(s);
   }
}
