/*
 * Edits a repeat activity's topology property by translating between the topology constants of
 * RepeatActivityImpl and the tags SEQUENTIAL and PARALLEL shown in the property sheet. One static
 * map from constant to tag serves both directions: getAsText looks the current value up in it, and
 * setAsText searches its entries for the matching tag.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.workflow.activity.RepeatActivityImpl;

import java.beans.PropertyEditorSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RepeatTopologyEditor extends PropertyEditorSupport
{
	// Constants. The first elements is the name that appears in the property
	// editor tool
	final static String [] topologyStateTags = {"SEQUENTIAL","PARALLEL"};

	// Maps official activity state into names to display.
	static Map stateToTag = new HashMap ();
	static {
		stateToTag.put(RepeatActivityImpl.SEQUENTIAL_TOPOLOGY,topologyStateTags[0]);
		stateToTag.put(RepeatActivityImpl.PARALLEL_TOPOLOGY,topologyStateTags[1]);
	}

	public RepeatTopologyEditor()
	{
	}
	
	@Override
	public String[] getTags()
	{
		return topologyStateTags;
	}

	@Override
	public String getJavaInitializationString()
	{
		Object currentValue = this.getValue();
		if (currentValue == null) {
			return "null";
		}
		if (currentValue.equals(RepeatActivityImpl.SEQUENTIAL_TOPOLOGY)) {
			return "com.valranix.alliance.component.workflow.activity.RepeatActivityImpl.SEQUENTIAL_TOPOLOGY";
		} else if (currentValue.equals(RepeatActivityImpl.PARALLEL_TOPOLOGY)) {
			return "com.valranix.alliance.component.workflow.activity.RepeatActivityImpl.PARALLEL_TOPOLOGY";
		} else {
			return "com.valranix.alliance.component.workflow.activity.RepeatActivityImpl.UNKNOWN_TOPOLOGY"; 
		}
	}
	@Override
	public String getAsText()
	{
		Object currentValue = this.getValue();
		// A HashMap lookup on a value that is not a key, null included, gives null, which is shown
		// as "(unknown)".
		String tag = (String) stateToTag.get(currentValue); 
		return tag == null ? "(unknown)" : tag;
	}

	@Override
	public void setAsText(String s) throws IllegalArgumentException
	{
		// The map is keyed by constant, so finding a tag takes a linear search of its values; text
		// matching no tag, such as "(unknown)" or null, sets UNKNOWN_TOPOLOGY instead of throwing.
		for (Iterator i=stateToTag.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue().equals(s)) {
				this.setValue(entry.getKey());
				return;
			}
		}
		this.setValue(RepeatActivityImpl.UNKNOWN_TOPOLOGY);
	}
}
