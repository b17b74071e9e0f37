/*
 * Shows which link-info policy a property holds by turning the policy's fully qualified class name
 * into a short label such as "Show On Selection". The value's toString is the lookup key into a
 * table built in the constructor. Null shows UNKNOWN, and a name missing from the table falls back
 * to the part after its last dot.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LinkInfoPolicyRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Keys are fully qualified policy class names, and values are the labels shown in the cell.
	 */
	Map policyTypes;
	
	public LinkInfoPolicyRenderer() {
		super();
		policyTypes = new TreeMap();	
		policyTypes.put("com.valranix.alliance.component.link.policy.ShowLinkInfoPolicy", "Show");
		policyTypes.put("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy", "Hide");
		policyTypes.put("com.valranix.alliance.component.link.policy.ShowOnSelectionLinkInfoPolicy", "Show On Selection");
		policyTypes.put("com.valranix.alliance.component.link.policy.ShowOnMouseOverLinkInfoPolicy", "Show On Mouse Over");
		policyTypes.put("com.valranix.alliance.component.link.policy.HideOnSelectionLinkInfoPolicy", "Hide On Selection");
		policyTypes.put("com.valranix.alliance.component.link.policy.HideOnMouseOverLinkInfoPolicy", "Hide On Mouse Over");
		policyTypes.put("com.valranix.alliance.component.link.policy.FlashOnMouseOverLinkInfoPolicy", "Flash On Mouse Over");
		policyTypes.put("com.valranix.alliance.component.link.policy.FlashOnSelectionLinkInfoPolicy", "Flash On Selection");
	}
		/**
	 * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		String policyType = "UNKNOWN";
		
		if(value == null) {
			policyType = "UNKNOWN";
		}
		else {
			// The key comes from toString, so only a value whose string form is exactly one of the
			// class names matches; anything else goes to the fallback.
			String valueString = value.toString();
			// For the fallback, "a.b.FooPolicy" shows "FooPolicy". A string with no dot gives
			// lastIndexOf -1, so substring(0) shows it whole.
			if(policyTypes.containsKey(valueString)) {
				policyType = (String) policyTypes.get(valueString);
			}
			else {
				// Unknown policy: show the simple class name
				policyType = valueString.substring(valueString.lastIndexOf('.')+1);
			}
		}	
		return super.getTableCellRendererComponent(table, policyType, isSelected, hasFocus, row, column);
	}
		
}
