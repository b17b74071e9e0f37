/*
 * Wraps a single child component in a panel sized to the child's preferred size, and keeps an
 * untyped name-to-value map that callers fill and read by property name.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class UniversalComponent extends JPanel {
	protected Component child;
	protected Map properties = new HashMap();

	public UniversalComponent(Component child) {
		this.child = child;
		this.add(child);
		this.setSize(child.getPreferredSize());
		this.validate();
	}

	public void setPropertyByName(String name, Object value) {
		properties.put(name, value);
	}

	public Object getPropertyByName(String name) {
		return properties.get(name);
	}
}
