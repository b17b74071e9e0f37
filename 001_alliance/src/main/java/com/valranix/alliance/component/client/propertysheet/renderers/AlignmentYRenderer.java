/*
 * Renders a float vertical-alignment property as a word in a property-sheet table cell. Floats
 * equal to the AWT TOP, CENTER or BOTTOM constants become those names. Other floats are reported
 * through MessageHandler.error and shown as UNKNOWN. Strings pass through unchanged, and any other
 * value, null included, shows UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class
AlignmentYRenderer extends DefaultTableCellRenderer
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

		if (value instanceof Float) {
		final float	alignValue = ((Float)value).floatValue();

			// Exact float equality matches only the constants themselves (TOP_ALIGNMENT 0.0f,
			// CENTER_ALIGNMENT 0.5f, BOTTOM_ALIGNMENT 1.0f), so a value such as 0.75f reaches the
			// error branch.
			if (alignValue == Component.TOP_ALIGNMENT) {
				alignType = "TOP";
			} else	if (alignValue == Component.CENTER_ALIGNMENT) {
				alignType = "CENTER";
			} else	if (alignValue == Component.BOTTOM_ALIGNMENT) {
				alignType = "BOTTOM";
			} else {
				MessageHandler.error("unknown value=" + alignValue);
			}
		} else if (value instanceof String) {
			alignType = (String)value;
		}

		// The label replaces the float as the value given to the base renderer, so the cell shows
		// text rather than a number.
		return super.getTableCellRendererComponent(	table, alignType, isSelected, hasFocus, row, column);
	}
}
