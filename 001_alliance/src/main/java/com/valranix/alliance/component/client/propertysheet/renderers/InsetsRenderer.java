/*
 * Renders an Insets property as readable text in a table cell. Null shows "(null)", an Insets
 * shows its four edges, and any other object shows its fully qualified class name; the resulting
 * string is handed to DefaultTableCellRenderer for painting.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class InsetsRenderer extends DefaultTableCellRenderer {
	
	public InsetsRenderer() {
		super();
	}
		/**
	 * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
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
		else if(value instanceof Insets) {
			Insets i = (Insets)value;
			// For new Insets(1, 2, 3, 4) this builds "[top=1,left=2, bottom=3,right= 4]".
			text = new StringBuilder("[top=")
				.append(i.top)
				.append(",left=")
				.append(i.left)
				.append(", bottom=")
				.append(i.bottom)
				.append(",right= ")
				.append(i.right)
				.append("]").toString();
		}
		else {
			text = value.getClass().getName();
		}
		
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
		
}
