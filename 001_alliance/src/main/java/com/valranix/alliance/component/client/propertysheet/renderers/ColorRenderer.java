/*
 * Paints a table cell using the colour property itself as the background. A null colour is drawn
 * as white and labelled "transparent". A colour with zero alpha keeps its own colour but is also
 * labelled "transparent", and any other colour gets no text.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class			
ColorRenderer extends DefaultTableCellRenderer
{
//============================================================================
// API Methods
//============================================================================

	@Override
	public Component
	getTableCellRendererComponent(
	final JTable	table,
	Object		color,
	final boolean	isSelected,
	final boolean	hasFocus,
	final int	row,
	final int	column)
	{
	String		labelText = "";
	// Values must be Color or null; any other type fails this cast with ClassCastException.
	Color		newColor = (Color)color;

		if (newColor == null) {
			labelText = "transparent";
			newColor = Color.white;
		} else {
			if (newColor.getAlpha() == 0) {
				labelText = "transparent";
			}
		}
	Component	c = super.getTableCellRendererComponent(
				table, labelText, isSelected, hasFocus, row, column);

		if (labelText != null) {
			// Black keeps the "transparent" label readable against the painted colour, regardless
			// of the table's selection foreground.
			c.setForeground(Color.black);
		}
		// Set after the base call so it overrides the background the base call chose for this
		// cell.
		c.setBackground(newColor);

		return c;
	}
}
