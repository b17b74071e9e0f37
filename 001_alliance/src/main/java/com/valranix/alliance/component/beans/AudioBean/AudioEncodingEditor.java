package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;

/**
 * This class is not inherently bound to a particular audio Format.  In fact, a
 * number of different formats have the same "encoding" options available
 * to them.
 */
public class AudioEncodingEditor extends PropertyEditorSupport{

    String[] values = {"PCM_SIGNED", "PCM_UNSIGNED", "ALAW", "ULAW"};

    public String[] getTags() {
	return values;
    }

    /**
     * Matching is exact and case-sensitive. Any other text, null included, is stored as "Unknown",
     * which is not one of the tags.
     */
    public void setAsText(String text) {
	String newValue = "Unknown";
	for (int i=0; i< values.length ; i++) {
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
