/*
 * Shows an integer comparison-operator code as a label in a table cell. Codes 0 to 7 map, in
 * order, to EQUAL, NOT EQUAL, GREATER OR EQUAL, LESS OR EQUAL, GREATER THAN, LESS THAN, MATCH and
 * NOT MATCH. Strings are shown as given, and any other value shows UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class
ComparisonRenderer extends DefaultTableCellRenderer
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
	String	comparisonType = "UNKNOWN";

		if (value instanceof Integer) {
		final Integer	comparisonValue = (Integer)value;

			// The Integer is unboxed for the switch; null cannot arrive here because instanceof
			// already rejected it. Example: 4 gives "GREATER THAN", while 9 falls to default and
			// stays UNKNOWN.
			switch (comparisonValue) {
			case 0:
				comparisonType = "EQUAL";
				break;
			case 1:
				comparisonType = "NOT EQUAL";
				break;
			case 2:
				comparisonType = "GREATER OR EQUAL";
				break;
			case 3:
				comparisonType = "LESS OR EQUAL";
				break;
			case 4:
				comparisonType = "GREATER THAN";
				break;
			case 5:
				comparisonType = "LESS THAN";
				break;
			case 6:
				comparisonType = "MATCH";
				break;
			case 7:
				comparisonType = "NOT MATCH";
				break;
			default:
				break;
			}
		} else if (value instanceof String) {
			comparisonType = (String)value;
		}

		return super.getTableCellRendererComponent(	table, comparisonType, isSelected, hasFocus, row, column);
	}
}
