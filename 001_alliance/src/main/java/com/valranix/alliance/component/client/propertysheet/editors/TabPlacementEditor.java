package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

/**
 *  This class implements the PropertyEditor interface and can be used for editing
 *  properties whose value is a tab placement constant.
 */
public class TabPlacementEditor
    extends PropertyEditorSupport {
    // ============= [ ] SETUP/TEARDOWN Methods ===================;

    public TabPlacementEditor() {

        // The TreeMap sorts by the SwingConstants values (TOP 1, LEFT 2, BOTTOM 3, RIGHT 4), so
        // the tags come out as TOP, LEFT, BOTTOM, RIGHT.
        placementTypes .put(new Integer(SwingConstants.TOP), "TOP");
        placementTypes .put(new Integer(SwingConstants.BOTTOM), "BOTTOM");
        placementTypes .put(new Integer(SwingConstants.LEFT), "LEFT");
        placementTypes .put(new Integer(SwingConstants.RIGHT), "RIGHT");
    }

    // ================= [] ATTRIBUTEs ============================;

    Map placementTypes = new TreeMap();

    /**
     *  Returns an array of tags that can be used in a choice box to edit this
     *  property.
     *
     * @return  The array of tags.
     */
    @Override
    public String[] getTags() {

        Collection values = placementTypes .values();

        String[] result = (String[])values 
            .toArray(new String[0]);

        return result;

    }

    /**
     *  Gets the property value as a string suitable for presentation to a human
     *  to edit.
     *
     * @return  The property value as a human editable string.
     */
    @Override
    public String getJavaInitializationString() {
        // This returns the qualified constant, such as "javax.swing.SwingConstants.TOP".
        String name = (String)placementTypes .get(getValue());
        return (name == null) ? String.valueOf(getValue()) : "javax.swing.SwingConstants." + name;
    }

    /**
     * @return   The property value as a string suitable for presentation to a
     *      human.
     */
    @Override
    public String getAsText() {
        // The value must be an Integer. Null throws NullPointerException, and any other Number
        // type fails the TreeMap comparison. An unlisted int gives null.
        return (String)placementTypes .get(getValue());
    }

    /**
     *  Sets the property value by parsing a given String.
     *
     * @param   text           The string to be parsed.
     *
     * @exception  IllegalArgumentException  Thrown when the text doesn't take a
     *      valid value.
     */
    @Override
    public void setAsText(String text)
            throws IllegalArgumentException {

        // Null or unknown text is rejected. The tags are unique, so the loop below always returns
        // and the last throw is not reached.
        if (! placementTypes .containsValue(text)) {
            throw new IllegalArgumentException(text);
        }

        for (Iterator itr = placementTypes .entrySet().iterator();  itr.hasNext(); ) {

            Map.Entry entry = (Map.Entry)itr.next();
            String placementTypeName = (String)entry.getValue();
            if (placementTypeName.equals(text)) {
                Integer newValue = (Integer)entry.getKey();
                setValue(newValue);
                return;
            }

        }           

        throw new IllegalArgumentException(text);
    }


}
