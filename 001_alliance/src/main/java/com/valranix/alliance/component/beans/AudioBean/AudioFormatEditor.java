/*
 * Lets a property sheet choose the format property from three names and keeps the choice as a
 * String. Text that is not in the list is stored as "Unknown", and getJavaInitializationString
 * quotes the shown text, turning WAV into the literal "WAV".
 */
package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;

public class AudioFormatEditor extends PropertyEditorSupport{

    String[] values = {"WAV", "AU", "AIFF"};

    public String[] getTags() {
	return values;
    }

    public void setAsText(String text) {
	String newValue = "Unknown";
	for (int i=0; i<values.length; i++) {
	    if (values[i].equals(text)) {
		newValue = values[i];
		break;
	    }
	}
	setValue(newValue);
    }

    public String getAsText() {
	for (int i=0; i<values.length; i++) {
	    if (values[i].equals(getValue())) {
		return values[i];
	    }
	}
	return "Unknown";
    }

    public String getJavaInitializationString() {
	return "\"" + getAsText() + "\"";
    }
}
