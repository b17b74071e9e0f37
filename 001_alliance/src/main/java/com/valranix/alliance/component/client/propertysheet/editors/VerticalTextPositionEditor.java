package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

public class VerticalTextPositionEditor extends PropertyEditorSupport {

	/**
	 * The TreeMap orders entries by constant value, so getTags lists the names in that order and
	 * not in the order they are put here.
	 */
	Map alignTypes = new TreeMap();

	public VerticalTextPositionEditor() {
		alignTypes.put(new Integer(SwingConstants.CENTER), "CENTER");
		alignTypes.put(new Integer(SwingConstants.TOP), "TOP");
		alignTypes.put(new Integer(SwingConstants.BOTTOM), "BOTTOM");
	}

	public String[] getTags() {
     	Collection values = alignTypes.values();
    	return (String[])values.toArray(new String[0]);
	}


	/**
	 * Return the name of the current alignment value.
	 *
	 * @return java initialization string
	 */
	public String getJavaInitializationString(){
		// A value that is not one of the three constants gives null.
		return (String)alignTypes.get(getValue());
	}

	/**
	 * Return the name of the current alignment value.
	 *
	 * @return member variable value
	 */

	public String getAsText(){
			return (String)alignTypes.get(getValue());
	}


	/**
	 * Set the PropertyEditor's value using a string passed by
	 * simple GUI.
	 *
	 * @param s String representation of new value.
	 * @throws IllegalArgumentException Thrown when unsupported
	 *         <code>s</code> is passed in.
	 */

	public void setAsText(String s) throws IllegalArgumentException{
		// A name outside the map, including null, finds no entry and falls through to the
		// exception.
		if (alignTypes.containsValue(s)) {
			Iterator itr = alignTypes.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry)itr.next();
				String alignTypeName = (String)entry.getValue();
				if(alignTypeName.equals(s)){
					Integer newValue = (Integer) entry.getKey();
					setValue(newValue);
					return;
				}
			}
		}
		
		throw new IllegalArgumentException(s);
	}
}
