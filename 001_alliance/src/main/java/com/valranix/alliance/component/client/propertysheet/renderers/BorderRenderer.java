/*
 * Shows a Swing Border property as a short type name in a table cell. The base renderer runs first
 * with empty text to apply selection colours and focus, and then the text is replaced. Null shows
 * "none", known border classes show a fixed label, and other borders show their class's simple
 * name. Strings pass through, and any other value keeps the empty text.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.client.swing.border.ScrollPaneBorder;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class
BorderRenderer extends DefaultTableCellRenderer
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
		// Passing "" lets the base call handle colours and focus, while the checks below choose
		// the text afterwards.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		if (value == null) {
			setText("none");
		} else {
		final Class	valueClass = value.getClass();

			if (Border.class.isAssignableFrom(valueClass)) {
			final Border	border = (Border)value;

				if (border instanceof BevelBorder) {
					setText("Bevel");
				} else	if (border instanceof CompoundBorder) {
					setText("Compound");
				} else	if (border instanceof EmptyBorder) {
					setText("Empty");
				} else	if (border instanceof EtchedBorder) {
					setText("Etched");
				} else	if (border instanceof LineBorder) {
					setText("Line");
				} else	if (border instanceof ScrollPaneBorder) {
					setText("ScrollPane");
				} else	if (ScrollPaneBorder.getBorder().getClass().isInstance(border)) {
					setText("ScrollPane");
				} else {
				final String	bcn = valueClass.getName();

					// Example: a class named a.b.TitledBorder yields "TitledBorder". With no dot,
					// lastIndexOf returns -1 and the whole name is kept.
					setText(bcn.substring(bcn.lastIndexOf('.') + 1));
				}
			} else	if (value instanceof String) {
				setText((String)value);
			}
		}

		return this;
	}
}
