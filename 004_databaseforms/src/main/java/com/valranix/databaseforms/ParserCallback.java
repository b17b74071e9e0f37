/*
 * Receives parse events from the Swing HTML parser in one of two modes. PARSE_FOR_FORM_NAMES
 * records the name attribute of each form. PARSE_FOR_TAGS collects one row per field inside forms
 * named selectedFormName. Each row is a seven-element list: name, "VARCHAR", size, false, false,
 * "", element type. Text, password and file inputs are emitted when their tag is seen. A select or
 * textarea is emitted at its end tag, using state recorded at its start tag and options. Radio and
 * checkbox groups are accumulated by name and emitted when the form ends. Results are read through
 * the getters after parse returns.
 */
package com.valranix.databaseforms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class ParserCallback extends HTMLEditorKit.ParserCallback {
    public static final int PARSE_FOR_TAGS = 0;
    public static final int PARSE_FOR_FORM_NAMES = 1;

    public static final String ELEMENT_RADIO = "radio";
    public static final String ELEMENT_CHECKBOX = "checkbox";
    public static final String ELEMENT_FILE = "file";
    public static final String ELEMENT_SELECT = "select";
    public static final String ELEMENT_TEXT = "text";
    public static final String ELEMENT_TEXTAREA = "textarea";

    /**
     * Rows in the order they were emitted.
     */
    List<List> formFields = new Vector<List>();
    List<String> formNames = new Vector<String>();  // Return the list of form names

    String selectedFormName = null;  // Name of the form whose fields are collected
    /**
     * Set only by a start tag whose name equals selectedFormName, and cleared by any form end tag.
     */
    boolean inForm = false;          // set to true when one is inside a form with the selected name
    int parseMode = PARSE_FOR_TAGS;
    /**
     * The radio map keeps the longest value per name. The checkbox map keeps the summed value
     * lengths plus one per extra box.
     */
    Map<String, Integer> radioButtonMap = new HashMap<String,Integer>();
    Map<String, Integer> checkboxButtonMap = new HashMap<String,Integer>();

    // Handle selects
    String selectName = "unknown";
    // Handle text areas
    String textareaName = "unknown";
    /**
     * Columns times rows of the last textarea start tag, with a missing or zero count treated as
     * 1.
     */
    int textareaSize = 1;

    /**
     * Reset at each SELECT start tag and raised by each OPTION with a longer value.
     */
    int maxSelectOptionValueLength = 0;

    /**
     * With a null selectedFormName the non-null check below never matches, so this mode collects
     * no rows.
     */
    ParserCallback() {
    }

    ParserCallback(int parseMode) {
        this.parseMode = parseMode;
    }

    ParserCallback(int parseMode, String selectedFormName) {
        this.parseMode = parseMode;
        this.selectedFormName = selectedFormName;
    }

    public List<List> getFormFields() {
        return formFields;
    }

    public List<String> getFormNames() {
        return formNames;
    }

    // The following methods need to be overriden
    public void handleComment(char[] data, int pos) {
    }

    public void handleEndTag(HTML.Tag t, int pos) {
        // inForm is cleared before the check, so the matching FORM end still gets through. Its
        // radio and checkbox maps are filled only inside a selected form, so an unselected form's
        // end emits nothing.
        if (t == HTML.Tag.FORM)
            inForm = false;
        // Selects and text areas count only inside the selected form
        if (parseMode == PARSE_FOR_FORM_NAMES || (!inForm && t != HTML.Tag.FORM))
            return;
        // The size is the longest option value, so options "a" and "abc" give 3.
        if (t == HTML.Tag.SELECT) {
            List<Object> fields = new Vector<Object>();
            fields.add(selectName);
            fields.add("VARCHAR");
            fields.add(new Integer(maxSelectOptionValueLength));
            fields.add(Boolean.FALSE);
            fields.add(Boolean.FALSE);
            fields.add("");
            fields.add(ELEMENT_SELECT);
            formFields.add(fields);
        }
        else if (t == HTML.Tag.FORM) {
            // HashMap order is unspecified, so the order of radio rows among themselves may vary.
            Iterator itr = radioButtonMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) (itr.next());
                String radioName = (String) entry.getKey();
                Integer radioValueSize = (Integer) entry.getValue();
                List<Object> fields = new Vector<Object>();
                fields.add(radioName);
                fields.add("VARCHAR");
                fields.add(radioValueSize);
                fields.add(Boolean.FALSE);
                fields.add(Boolean.FALSE);
                fields.add("");
                fields.add(ELEMENT_RADIO);
                formFields.add(fields);
            }
            Iterator itr1 = checkboxButtonMap.entrySet().iterator();
            while (itr1.hasNext()) {
                Map.Entry entry = (Map.Entry) (itr1.next());
                String checkboxName = (String) entry.getKey();
                Integer checkboxValueSize = (Integer) entry.getValue();
                List<Object> fields = new Vector<Object>();
                fields.add(checkboxName);
                fields.add("VARCHAR");
                fields.add(checkboxValueSize);
                fields.add(Boolean.FALSE);
                fields.add(Boolean.FALSE);
                fields.add("");
                fields.add(ELEMENT_CHECKBOX);
                formFields.add(fields);
            }
            // Emitted once: the end of a later form must not add them again
            radioButtonMap.clear();
            checkboxButtonMap.clear();
        }
        else if (t == HTML.Tag.TEXTAREA) {
            // The size comes from the TEXTAREA start tag, for example cols 40 and rows 5 give 200.
            List<Object> fields = new Vector<Object>();
            fields.add(textareaName);
            fields.add("VARCHAR");
            fields.add(new Integer(textareaSize));
            fields.add(Boolean.FALSE);
            fields.add(Boolean.FALSE);
            fields.add("");
            fields.add(ELEMENT_TEXTAREA);
            formFields.add(fields);
        }
    }

    public void handleError(String errorMsg, int pos) {
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // INPUT has no end tag in HTML, so the parser reports it here rather than as a start tag.
        if (!inForm || parseMode == PARSE_FOR_FORM_NAMES)
            return;
        String other = "";
        String elementType = "";
        if (t == HTML.Tag.INPUT) {
            List<Object> fields = new Vector<Object>();
            String name = (String) a.getAttribute(HTML.Attribute.NAME);
            String type = (String) a.getAttribute(HTML.Attribute.TYPE);
            // A missing type attribute is handled as a text input.
            if (type == null)
                type = "text";
            fields.add(name);
            if (type.equals("text") || type.equals("password")) {  
                elementType = "text";
                String size = (String) a.getAttribute(HTML.Attribute.SIZE);
                fields.add("VARCHAR");
                // A missing size attribute gives 0.
                fields.add(new Integer(size == null ? "0" : size));
            }
            else if (type.equals("checkbox"))  { 
                String value = (String) a.getAttribute(HTML.Attribute.VALUE);
                // A checkbox or radio without a value attribute counts as "on", length 2.
                int valueLength = (value == null ? "on" : value).length();
                if (checkboxButtonMap.containsKey(name)) {
                    int currentValueForName = checkboxButtonMap.get(name).intValue();
                    // Boxes "red" then "green" give 3 and then 3+5+1 = 9, enough for both values
                    // joined by one separator character.
                    checkboxButtonMap.put(name, new Integer(currentValueForName + valueLength + 1));
                }
                else {
                    checkboxButtonMap.put(name, new Integer(valueLength));
                }
                // No row is added now; the group's row is built when the form ends.
                return;
            }
            else if (type.equals("radio")) {
                String value = (String) a.getAttribute(HTML.Attribute.VALUE);
                int valueLength = (value == null ? "on" : value).length();
                if (radioButtonMap.containsKey(name)) {
                    int maxValueForName = radioButtonMap.get(name).intValue();
                    // Only one radio value can be chosen, so the longest value is enough.
                    if (valueLength > maxValueForName) 
                        radioButtonMap.put(name, new Integer(valueLength));
                }
                else {
                    radioButtonMap.put(name, new Integer(valueLength));
                }
                return;
            }
            else if (type.equals("file")) {  
                elementType = "file";
                String size = (String) a.getAttribute(HTML.Attribute.SIZE);
                fields.add("VARCHAR");
                fields.add(new Integer(size == null ? "0" : size));
            }
            else {
                // Other input types, such as submit or hidden, produce no row.
                return;
            }
            fields.add(Boolean.FALSE); // nullible
            fields.add(Boolean.FALSE); // primaryKey
            // Always "" for the rows built here.
            fields.add(other);
            fields.add(elementType);

            formFields.add(fields);
        }
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (t == HTML.Tag.FORM) {
            String name = (String) a.getAttribute(HTML.Attribute.NAME);
            if (parseMode == PARSE_FOR_FORM_NAMES) {
                // Every form is recorded in this mode, including unnamed ones as null, and fields
                // are never collected.
                formNames.add(name);
                return;
            }
            else if (parseMode == PARSE_FOR_TAGS) {
                if (name != null && name.equals(selectedFormName)) 
                    inForm = true;
            }
        }
        else if (t == HTML.Tag.SELECT) {
            // This is null when the select has no name attribute. It is recorded even outside the
            // selected form, but rows are only emitted inside it.
            selectName = (String) a.getAttribute(HTML.Attribute.NAME);
            maxSelectOptionValueLength = 0;
        }
        else if (t == HTML.Tag.OPTION) {
            String value = (String) a.getAttribute(HTML.Attribute.VALUE);
            // An option without a value attribute counts as length 0; option text is ignored
            // because handleText does nothing.
            int vlen = (value == null ? 0 : value.length());
            if (vlen > maxSelectOptionValueLength ) 
                maxSelectOptionValueLength = vlen;
        }
        else if (t == HTML.Tag.TEXTAREA) {
            textareaName = (String) a.getAttribute(HTML.Attribute.NAME);
            String colString = (String) a.getAttribute(HTML.Attribute.COLS);
            String rowString = (String) a.getAttribute(HTML.Attribute.ROWS);
            // Cols 0 and rows 3 give 1*3 = 3, and both missing give 1.
            int cols = (colString == null ? 1 : Integer.parseInt(colString));
            int rows = (rowString == null ? 1 : Integer.parseInt(rowString));
            textareaSize = (cols==0?1:cols)*(rows==0?1:rows);
        }
    }

    /**
     * Text is ignored, so option labels and textarea contents never affect sizes.
     */
    public void handleText(char[] data, int pos) {
    }
}
