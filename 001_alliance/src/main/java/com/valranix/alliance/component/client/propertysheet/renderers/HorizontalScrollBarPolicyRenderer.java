/*
 * Shows a JScrollPane horizontal scroll-bar policy as NEVER, ALWAYS or AS NEEDED in a table cell.
 * A string value is shown as given, and other integers and any other value, null included, show
 * UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class
HorizontalScrollBarPolicyRenderer extends DefaultTableCellRenderer
{

	@Override
	public Component
	getTableCellRendererComponent(
	final JTable	table,
	final Object	value,
	final boolean	isSelected,
	final boolean	hasFocus,
	final int	row,
	final int	column)
	{
	String	policyType = "UNKNOWN";

		if (value instanceof Integer) {
		final Integer	policyValue = (Integer)value;

			// The horizontal codes are AS_NEEDED 30, NEVER 31 and ALWAYS 32, so vertical policy
			// codes 20 to 22 fall to default and show UNKNOWN.
			switch (policyValue) {
			case JScrollPane.HORIZONTAL_SCROLLBAR_NEVER:
				policyType = "NEVER";
				break;
			case JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS:
				policyType = "ALWAYS";
				break;
			case JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED:
				policyType = "AS NEEDED";
				break;
			default:
				break;
			}
		} else if (value instanceof String) {
			policyType = (String)value;
		}

		return super.getTableCellRendererComponent(	table, policyType, isSelected, hasFocus, row, column);
	}
}
