/*
 * Shows a vertical scroll-bar policy as ALWAYS, NEVER or AS NEEDED by comparing an Integer value
 * with the ScrollPaneConstants vertical policy values. A String is shown unchanged, and null,
 * other types or other integers show UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class VerticalScrollBarPolicyRenderer extends DefaultTableCellRenderer {
	
	public VerticalScrollBarPolicyRenderer() {
		super();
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
		if (value instanceof Integer) {
			Integer policyValue = (Integer) value;
			switch(policyValue.intValue()) {
				// Only the vertical policy constants are matched; a horizontal policy constant has
				// a different value and so shows UNKNOWN.
				case ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS :
					policyType = "ALWAYS";
					break;
				case ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER :
					policyType = "NEVER";
					break;
				case ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED :
					// The label uses a space rather than the underscore in the constant's name.
					policyType = "AS NEEDED";
					break;
				default :
					break;
			}
		} else if (value instanceof String) {
			policyType = (String) value;
		}
		return super.getTableCellRendererComponent(table, policyType, isSelected, hasFocus, row, column);
	}
		
}
