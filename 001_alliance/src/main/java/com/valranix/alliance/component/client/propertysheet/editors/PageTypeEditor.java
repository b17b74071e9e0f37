package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 *  This class implements the PropertyEditor interface and can be used for editing
 *  properties whose value is the class name of a page stationery type.
 */
public class PageTypeEditor
    extends PropertyEditorSupport {
    // ============= [ ] SETUP/TEARDOWN Methods ===================;

    public PageTypeEditor() {

        // Keys are nested class names and values are the tags. The TreeMap sorts by class name, so
        // the tags come out as Blank, Graph, Legal, Ruled, Steno, not in insertion order.
        pageTypes .put("com.valranix.alliance.component.adapter.PageAdapterImpl$BlankPaperStationery", "Blank");
        pageTypes .put("com.valranix.alliance.component.adapter.PageAdapterImpl$RuledPaperStationery", "Ruled");
        pageTypes .put("com.valranix.alliance.component.adapter.PageAdapterImpl$LegalPaperStationery", "Legal");
        pageTypes .put("com.valranix.alliance.component.adapter.PageAdapterImpl$GraphPaperStationery", "Graph");
        pageTypes .put("com.valranix.alliance.component.adapter.PageAdapterImpl$StenoPaperStationery", "Steno");
    }

    // ================= [] ATTRIBUTEs ============================;

    Map pageTypes = new TreeMap();

    /**
     *  Returns an array of tags that can be used in a choice box to edit this
     *  property.
     *
     * @return  The array of tags.
     */
    @Override
    public String[] getTags() {

        Collection values = pageTypes .values();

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
        // This returns the class name as a Java string literal.
        return "\"" + getValue() + "\"";
    }

    /**
     * @return   The property value as a string suitable for presentation to a
     *      human.
     */
    @Override
    public String getAsText() {
        return (String)pageTypes .get(getValue());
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

        // Unknown or null text is rejected here. The tags are unique, so the loop below always
        // finds a match and the final throw is not reached.
        if (! pageTypes .containsValue(text)) {
            throw new IllegalArgumentException(text);
        }

        for (Iterator itr = pageTypes .entrySet().iterator();  itr.hasNext(); ) {

            Map.Entry entry = (Map.Entry)itr.next();
            String pageTypeName = (String)entry.getValue();
            if (pageTypeName.equals(text)) {
                String newValue = (String)entry.getKey();
                setValue(newValue);
                return;
            }

        }           

        throw new IllegalArgumentException(text);
    }


}
