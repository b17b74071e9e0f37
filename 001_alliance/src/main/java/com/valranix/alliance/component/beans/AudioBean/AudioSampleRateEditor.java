package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;

/**
 * This class is not inherently bound to a particular audio Format.  In fact, a
 * number of different formats have the same "sample rate" options available
 * to them.
 */
public class AudioSampleRateEditor extends PropertyEditorSupport{

    String[] values = {"8000", "11025", "16000", "22050", "44100"};

    public String[] getTags() {
	return values;
    }

    public void setAsText(String text) {
	// Accepts any float text, not only the tags. Non-numeric text throws NumberFormatException.
	Float newValue = new Float(text);
	setValue(newValue);
    }

    public String getAsText() {
	// Shows whole rates without a decimal suffix, so 44100 reads as "44100".
	float f = ((Float)getValue()).floatValue();
	return (f == (int) f) ? String.valueOf((int) f) : String.valueOf(f);
    }

    public String getJavaInitializationString() {
	return String.valueOf(((Float)getValue()).floatValue()) + "F";
    }
}
