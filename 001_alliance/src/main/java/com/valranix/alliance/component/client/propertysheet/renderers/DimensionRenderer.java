/*
 * Formats a size property, either an AWT Dimension or a GF2DDimension, as width-and-height text in
 * a table cell. Both types produce the same form, for example "[width=40,height=20]". Null shows
 * "(null)", and any other value shows its fully qualified class name.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.objectshare.gf.base.geometry.GF2DDimension;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class			
DimensionRenderer extends DefaultTableCellRenderer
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
			text = "(null)";
		} else	if (value instanceof Dimension) {
		final Dimension	d = (Dimension)value;

			text = new StringBuilder()
				.append("[width=").append(d.width)
				.append(",height=").append(d.height)
				.append("]").toString();
		} else	if (value instanceof GF2DDimension) {
		// Read through GF2DDimension's own width and height fields and formatted the same way as
		// the AWT case.
		final GF2DDimension	d = (GF2DDimension)value;

			text = new StringBuilder()
				.append("[width=").append(d.width)
				.append(",height=").append(d.height)
				.append("]").toString();
		} else {
			// Unrecognised types, such as java.awt.Point, show their class name instead of
			// failing.
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(
				table, text, isSelected, hasFocus, row, column);
	}
}
