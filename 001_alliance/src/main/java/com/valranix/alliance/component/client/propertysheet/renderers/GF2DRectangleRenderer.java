/*
 * Formats a rectangle property from its x, y, width and height fields as origin and extent. For
 * example, x 10, y 5, width 30 and height 20 give "[org=10, 5, ext=30, 20]". Null shows "[null]"
 * and other values show their class name. The result is handed to the base renderer as the cell
 * text.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class			
GF2DRectangleRenderer extends DefaultTableCellRenderer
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
		} else	if (value instanceof GF2DRectangle) {
		final GF2DRectangle	r = (GF2DRectangle)value;

			text = new StringBuilder()
				.append("[org=").append(r.x)
				.append(", ").append(r.y)
				.append(", ext=").append(r.width)
				.append(", ").append(r.height)
				.append("]").toString();
		} else {
			// Unrecognised types show their class name rather than failing.
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(
				table, text, isSelected, hasFocus, row, column);
	}
}
