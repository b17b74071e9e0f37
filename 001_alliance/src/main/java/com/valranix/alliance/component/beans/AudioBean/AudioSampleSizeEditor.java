package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;

/**
 * This class is not inherently bound to a particular audio Format.  In fact, a
 * number of different formats have the same "sample size" options available
 * to them.
 */
public class AudioSampleSizeEditor extends PropertyEditorSupport{

    String[] values = {"16","8"};

    public String[] getTags() {
	return values;
    }

    public void setAsText(String text) {
	// Any integer text is accepted, not only 16 or 8. Text such as "16.0" or blank text throws
	// NumberFormatException.
	Integer newValue = new Integer(text);
	setValue(newValue);
    }

    public String getAsText() {
	return String.valueOf(((Integer)getValue()).intValue());
    }

    public String getJavaInitializationString() {
	return getAsText();
    }
}
