/*
 * The mask is built as text first, and the default renderer then draws it with the table's
 * selection and focus look.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Hides a password: one '*' per character; null shows "(null)".
 */
public class PasswordRenderer extends DefaultTableCellRenderer {

	public PasswordRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		String text;

		if(value == null) {
			text = "(null)";
		}
		else {
			// The length comes from String.valueOf, so a non-String value is masked by the length
			// of its toString; an empty password gives an empty cell.
			char[] stars = new char[String.valueOf(value).length()];
			java.util.Arrays.fill(stars, '*');
			text = new String(stars);
		}

		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
