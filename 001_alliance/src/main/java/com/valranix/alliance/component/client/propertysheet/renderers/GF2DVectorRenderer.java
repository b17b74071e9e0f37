/*
 * Formats a vector property as its two end points, p1 and p2, for example "[p1=0, 0, p2=10, 5]".
 * Null shows "[null]" and any other value shows its class name. The string is passed to the base
 * renderer, which sets it as the cell text with the table's colours.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.objectshare.gf.base.geometry.GF2DVector;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class			
GF2DVectorRenderer extends DefaultTableCellRenderer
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
		} else	if (value instanceof GF2DVector) {
		final GF2DVector	r = (GF2DVector)value;

			// Dereferences p1 and p2 directly, so both end points must be non-null.
			text = new StringBuilder()
				.append("[p1=").append(r.p1.x)
				.append(", ").append(r.p1.y)
				.append(", p2=").append(r.p2.x)
				.append(", ").append(r.p2.y)
				.append("]").toString();
		} else {
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(
				table, text, isSelected, hasFocus, row, column);
	}
}
