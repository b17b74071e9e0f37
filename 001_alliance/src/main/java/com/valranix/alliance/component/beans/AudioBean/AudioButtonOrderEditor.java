/*
 * Edits a button-order property that is held as a Vector of button names and shown as one
 * space-separated string. Text from the property sheet is split on whitespace into the Vector.
 * Reading it back joins the names with single spaces and accepts only one of the five preset
 * orders, so an empty Vector or a reordering such as "Pause Play" shows as "Unknown".
 */
package com.valranix.alliance.component.beans.AudioBean;

import java.beans.PropertyEditorSupport;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AudioButtonOrderEditor extends PropertyEditorSupport{

    String allButtons     = "Play Record Pause";
    String playNpauseButtons   = "Play Pause";
    String recordNpauseButtons = "Record Pause";
    String playButton     = "Play";
    String recordButton   = "Record";

    String[] values = {allButtons, playNpauseButtons,
                       recordNpauseButtons, playButton, recordButton};

    public String[] getTags() {
	return values;
    }


    /**
     * Splits on any run of whitespace, so "Play  Pause" with extra spaces still yields the two
     * names Play and Pause.
     */
    public void setAsText(String text) {
	Vector newValue = new Vector();
	StringTokenizer st = new StringTokenizer(text);
	while (st.hasMoreTokens()) {
	    newValue.add(st.nextToken());
	}
	setValue(newValue);
    }

    public String getAsText() {
	Vector currentValue  = (Vector) getValue();
	String possibleValue = null;
	Iterator itr = currentValue.iterator();

	while (itr.hasNext()) {
	    if (possibleValue == null) {
		possibleValue = (String) itr.next();
	    } else {
		possibleValue = possibleValue + " " + (String) itr.next();
	    }
	}

	for (int i = 0; i< values.length; i++) {
	    if (values[i].equals(possibleValue)) {
		return possibleValue;
	    }
	}
	return "Unknown";
    }

    /**
     * Emits Java source text, so a Vector holding Play and Pause becomes new
     * java.util.Vector(java.util.Arrays.asList(new String[] {"Play", "Pause"})).
     */
    public String getJavaInitializationString() {
	Vector currentValue = (Vector) getValue();
	StringBuffer code = new StringBuffer("new java.util.Vector(java.util.Arrays.asList(new String[] {");
	Iterator itr = currentValue.iterator();
	while (itr.hasNext()) {
	    code.append("\"").append(itr.next()).append("\"");
	    if (itr.hasNext()) {
		code.append(", ");
	    }
	}
	code.append("}))");
	return code.toString();
    }
}
