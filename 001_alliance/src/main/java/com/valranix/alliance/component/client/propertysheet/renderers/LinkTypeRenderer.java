/*
 * Shows a link-type property as the toString text of its value, or as UNKNOWN when the value is
 * null, and leaves all painting to DefaultTableCellRenderer.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LinkTypeRenderer extends DefaultTableCellRenderer {
	

	public LinkTypeRenderer() {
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

		String linkType = "UNKNOWN";
		if (value != null) {
			// Any non-null object is accepted, so what appears depends only on that object's
			// toString.
			linkType = value.toString();
		}

		return super.getTableCellRendererComponent(table, linkType, isSelected, hasFocus, row, column);
	}
		
}
