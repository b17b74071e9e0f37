/*
 * Formats an ellipse property as its bounding-box origin and its extent, for example "[org=10, 5,
 * ext=30, 20]". Null shows "[null]", and other values show their class name. The text goes to the
 * base renderer, which applies it with the table's colours.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.objectshare.gf.base.geometry.GF2DEllipse;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class			
GF2DEllipseRenderer extends DefaultTableCellRenderer
{
//============================================================================
// API Methods
//============================================================================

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
	String		text;

		if (value == null) {
			text = "[null]";
		} else	if (value instanceof GF2DEllipse) {
		final GF2DEllipse	e = (GF2DEllipse)value;

			// Origin comes from getBoundingBox() and size from extent(); each is called once per
			// coordinate it supplies.
			text = new StringBuilder()
				.append("[org=").append(e.getBoundingBox().x)
				.append(", ").append(e.getBoundingBox().y)
				.append(", ext=").append(e.extent().width)
				.append(", ").append(e.extent().height)
				.append("]").toString();
		} else {
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(
				table, text, isSelected, hasFocus, row, column);
	}
}
