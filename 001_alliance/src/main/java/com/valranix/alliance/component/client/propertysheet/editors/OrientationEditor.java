/*
 * Lets a property sheet choose an orientation value, stored as the Integer
 * SwingConstants.HORIZONTAL or VERTICAL, by picking its name. A sorted map from those Integers to
 * the names HORIZONTAL and VERTICAL drives the tag list, the value-to-text conversion and the
 * text-to-value conversion.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

/**
 * Property editor for orientation types.
 <BR>A list of allowable values for Orientation Type.
 0	HORIZONTAL
 1 	VERTICAL
 */
public class OrientationEditor extends PropertyEditorSupport {

    /**
     * Keyed by Integer, so getTags returns names in numeric key order, HORIZONTAL (0) before
     * VERTICAL (1).
     */
    Map orientationTypes = new TreeMap();


    public OrientationEditor() {
        orientationTypes.put(new Integer(SwingConstants.HORIZONTAL), "HORIZONTAL");
        orientationTypes.put(new Integer(SwingConstants.VERTICAL), "VERTICAL");
    }


    public String[] getTags() {
        Collection values = orientationTypes.values();
        return (String[]) values.toArray(new String[0]);
    }

    public String getJavaInitializationString() {
        // The value should be an Integer. A null or non-Integer value makes this throw.
        return ((Integer) getValue()).toString();
    }

    /**
     * Returns null for any value that is not one of the two keys.
     */
    public String getAsText() {
        return (String) orientationTypes.get(getValue());
    }

    /**
     * Only an exact, case-sensitive name is accepted. For example, "VERTICAL" stores 1, while
     * "vertical" throws.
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
