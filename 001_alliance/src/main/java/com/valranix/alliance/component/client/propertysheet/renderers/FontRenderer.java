/*
 * Shows a Font property as family, style and size, drawn where possible in that font at the
 * table's text size. The base renderer runs first with empty text for colours, then the text is
 * replaced. Null shows "(null)", a Font gives text such as "[Serif,BOLD,12]", and other values
 * show their class name.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class
FontRenderer extends DefaultTableCellRenderer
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
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		if (value == null) {
			setText("(null)");
		} else	if (value instanceof Font) {
		final Font	f = (Font)value;
		String	styleString = "";
		final int	style = f.getStyle();

			// Styles are bit flags (PLAIN 0, BOLD 1, ITALIC 2), so BOLD+ITALIC is 3. Any other
			// value prints as the number followed by "?", for example "5?".
			switch (style) {
			case Font.PLAIN:
				styleString = "PLAIN";
				break;
			case Font.BOLD:
				styleString = "BOLD";
				break;
			case Font.ITALIC:
				styleString = "ITALIC";
				break;
			case Font.BOLD + Font.ITALIC:
				styleString = "BOLD+ITALIC";
				break;
			default:
				styleString = style + "?";
				break;
			}

		final String	text = new StringBuilder()
					.append("[").append(f.getFamily())
					.append(",").append(styleString)
					.append(",").append(f.getSize())
					.append("]").toString();

			setText(text);

		// The font is derived at the table font's size so the sample fits the row. It is used only
		// when canDisplayUpTo returns -1, meaning every character of the text can be drawn;
		// otherwise the cell keeps the table font the base call set.
		final Font	displayFont = f.deriveFont(table.getFont().getSize2D());

			if (displayFont.canDisplayUpTo(text) == -1) {
				setFont(displayFont);
			}
		} else {
			setText(value.getClass().getName());
		}

		return this;
	}
}
