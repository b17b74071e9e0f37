package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 *  Property editor for property scope names; unknown text falls back to
 *  "INSTANCE".
 */
public class PropertyScopeEditor
    extends PropertyEditorSupport {
    /**
     * Keys equal values. The TreeMap sorts them, so the tags run CONTEXT, CONTEXT.NODE,
     * CONTEXT.WORKFLOW, INSTANCE, and so on through SYSTEM, WORKFLOW.
     */
    Map scopeNames = new TreeMap();

    /** Constructor */
    public PropertyScopeEditor() {

        scopeNames .put("SYSTEM", "SYSTEM");
        scopeNames .put("WORKFLOW", "WORKFLOW");
        scopeNames .put("NODE", "NODE");
        scopeNames .put("INSTANCE.NODE", "INSTANCE.NODE");
        scopeNames .put("INSTANCE.WORKFLOW", "INSTANCE.WORKFLOW");
        scopeNames .put("INSTANCE", "INSTANCE");
        scopeNames .put("CONTEXT.NODE", "CONTEXT.NODE");
        scopeNames .put("CONTEXT.WORKFLOW", "CONTEXT.WORKFLOW");
        scopeNames .put("CONTEXT", "CONTEXT");
        scopeNames .put("INTERPRETER.NODE", "INTERPRETER.NODE");
        scopeNames .put("INTERPRETER", "INTERPRETER");
    }

    /**
     * Gets value tags for this property
     *
     * @return   The array
     */
    @Override
    public String[] getTags() {

        Collection values = scopeNames .values();
        // The values are copied into a list before conversion, and the order stays the sorted map
        // order.
        ArrayList listValues  = new ArrayList(values);

        String[] result = (String[])listValues 
            .toArray(new String[0]);

        return result;
    }

    /**
     * Gets value as a Java string
     *
     * @return   The value
     */
    @Override
    public String getJavaInitializationString() {
        return "\"" + scopeNames .get(getValue()) + "\"";
    }

    /**
     * Gets value as a simple string
     *
     * @return   The value
     */
    @Override
    public String getAsText() {

        // This is null when the value is not a listed scope. A null value is
        // not looked up in the TreeMap and gives null.
        return getValue() == null ? null
            : (String)scopeNames .get(getValue());
    }

    /**
     * Sets value from text string
     *
     * @param string            The new textual value
     */
    @Override
    public void setAsText(String string) {

        // Unknown or null text never throws; it becomes INSTANCE.
        if (! scopeNames .containsValue(string)) {
            setValue("INSTANCE");
        } else {
            for (Iterator itr = scopeNames .entrySet().iterator();
                    itr.hasNext(); ) {

                Map.Entry entry = (Map.Entry)itr.next();
                // This local shadows the map field of the same name. Inside the loop, scopeNames
                // is the current tag string.
                String scopeNames = (String)entry.getValue();
                if (scopeNames.equals(string)) {
                    String newValue = (String)entry.getKey();
                    setValue(newValue);
                    return;
                }

            }
            setValue("INSTANCE");
        }
    }
}
