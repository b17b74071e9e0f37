package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;

/**
 * This class is not inherently bound to a particular audio Format.  In fact, a
 * number of different formats have the same "channel" options available
 * to them.
 */
public class AudioChannelEditor extends PropertyEditorSupport{

    String[] values = {"Unknown", "Mono", "Stereo"};

    public String[] getTags() {
	// Tags skip index 0, so "Unknown" is never offered as a choice.
	String[] result = new String[values.length -1];
	for (int i=1; i<values.length; i++) {
	    result[i-1] = values[i];
	}
	return result;
    }


    /**
     * Stores the index, not the text: "Stereo" becomes 2, and unmatched text becomes 0.
     */
    public void setAsText(String text) {
	int newValue=0;
	for (int i=1; i<values.length; i++) {
	    if (values[i].equals(text)) {
		newValue = i;
	    }
	}
	setValue(new Integer(newValue));
    }

    public String getAsText() {
	Integer Ivalue = (Integer) getValue();
	return values[Ivalue.intValue()];
    }

    public String getJavaInitializationString() {
	return String.valueOf(((Integer) getValue()).intValue());
    }

}
