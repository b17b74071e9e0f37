/*
 * Shows an integer horizontal-alignment property as a name in a table cell, using the
 * SwingConstants codes LEFT, RIGHT, CENTER, LEADING and TRAILING. Strings are displayed unchanged.
 * Other integers, null and any other value show UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class
HorizontalAlignmentRenderer extends DefaultTableCellRenderer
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
	String	alignType = "UNKNOWN";

		if (value instanceof Integer) {
		final Integer	alignValue = (Integer)value;

			// Example: SwingConstants.CENTER is 0 and gives "CENTER". A vertical code such as TOP
			// (1) matches no case and stays UNKNOWN.
			switch (alignValue) {
			case SwingConstants.LEFT:
				alignType = "LEFT";
				break;
			case SwingConstants.RIGHT:
				alignType = "RIGHT";
				break;
			case SwingConstants.CENTER:
				alignType = "CENTER";
				break;
			case SwingConstants.LEADING:
				alignType = "LEADING";
				break;
			case SwingConstants.TRAILING:
				alignType = "TRAILING";
				break;
			default:
				break;
			}
		} else if (value instanceof String) {
			alignType = (String)value;
		}

		return super.getTableCellRendererComponent(	table, alignType, isSelected, hasFocus, row, column);
	}
}
