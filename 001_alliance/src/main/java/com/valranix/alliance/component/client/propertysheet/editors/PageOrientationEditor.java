/*
 * Lets a property sheet choose a page orientation, stored as Integer 0 or 1, by picking the name
 * PORTRAIT or LANDSCAPE. One sorted map from Integer to name drives the tag list and both text
 * conversions.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list of allowable values for Page Orientation.
 *  0	PORTRAIT
 *	1   LANDSCAPE
 */
public class PageOrientationEditor extends PropertyEditorSupport {
    
    /**
     * A TreeMap ignores insertion order, so the constructor's order does not matter: getTags
     * returns PORTRAIT (key 0) before LANDSCAPE (key 1).
     */
    Map orientationTypes = new TreeMap();

    
    public PageOrientationEditor() {
        orientationTypes.put(new Integer(1), "LANDSCAPE");
        orientationTypes.put(new Integer(0), "PORTRAIT");
     }
  
    
    public String[] getTags() {
        Collection values = orientationTypes.values();
        return (String[]) values.toArray(new String[0]);
    }

    public String getJavaInitializationString() {
        // The value should be an Integer. A null or non-Integer value makes the conversion throw.
        return String.valueOf(((Integer) getValue()).intValue());
    }

    /**
     * Returns null for any value other than Integer 0 or 1.
     */
    public String getAsText() {
        return (String) orientationTypes.get(getValue());
    }

    /**
     * Matches names exactly. "LANDSCAPE" stores Integer 1, and any other text, such as
     * "Landscape", throws.
     */
    public void setAsText(String s) throws IllegalArgumentException {
        if (orientationTypes.containsValue(s)) {
            for (Iterator itr = orientationTypes.entrySet().iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry) itr.next();
                String orientationTypeName = (String) entry.getValue();
                if (orientationTypeName.equals(s)) {
                    Integer newValue = (Integer) entry.getKey();
                    setValue(newValue);
                    return;
                }
            }
        }
        throw new IllegalArgumentException(s);
    }
}
