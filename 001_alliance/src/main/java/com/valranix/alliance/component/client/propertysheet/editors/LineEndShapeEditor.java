/*
 * Translates line-end shape keys, which are the stored property values, to and from the display
 * names shown in a property sheet, using a sorted map filled in the constructor. getTags lists the
 * display names with "none" first, getAsText maps the stored key to its name, and setAsText maps a
 * name back to its key.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LineEndShapeEditor extends PropertyEditorSupport {

  /**
   * Maps each stored key to its display name. Because it is a TreeMap, values come back in
   * alphabetical key order.
   */
  Map lineEndShapes = new TreeMap();

    public LineEndShapeEditor() {
        lineEndShapes.put("circle", "Circle");
        lineEndShapes.put("square", "Square");
        lineEndShapes.put("diamond", "Diamond");
        lineEndShapes.put("arrow", "Arrow");
        lineEndShapes.put("none", "none");
    }


    public String[] getTags() {
        Collection values = lineEndShapes.values();
        ArrayList list = new ArrayList(values);
        // The values arrive in key order as Arrow, Circle, Diamond, none, Square. Moving "none" to
        // index 0 gives none, Arrow, Circle, Diamond, Square.
        list.add(0, list.remove(list.indexOf(lineEndShapes.get("none"))));
        String[] result;
        result = (String[]) list.toArray(new String[0]);
        return result;
    }

    public String getJavaInitializationString() {
        // The value must be one of the String keys. It is returned as a quoted Java string literal.
        return "\"" + getValue() + "\"";
    }

    public String getAsText() {
        return (String) lineEndShapes.get(getValue());
    }

    /**
     * The text is matched against display names, not keys. Text that matches no name is not
     * rejected; it stores "none".
     */
    public void setAsText(String s) {
        if (lineEndShapes.containsValue(s)) {
            for (Iterator itr = lineEndShapes.entrySet().iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry) itr.next();
                String lineEndShape = (String) entry.getValue();
                if (lineEndShape.equals(s)) {
                    String newValue = (String) entry.getKey();
                    setValue(newValue);
                    return;
                }
            }
        }
        setValue("none");
    }
}
