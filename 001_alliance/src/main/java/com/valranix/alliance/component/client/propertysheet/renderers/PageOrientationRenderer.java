/*
 * Shows a page orientation stored as an Integer, with 0 as PORTRAIT and 1 as LANDSCAPE. Any other
 * integer, any non-Integer value (including a String) and null show UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PageOrientationRenderer extends DefaultTableCellRenderer {
	
	public PageOrientationRenderer() {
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

		String orientationType = "UNKNOWN";
		if (value instanceof Integer) {
			Integer orientationValue = (Integer) value;
			switch(orientationValue.intValue()) {
				// The codes are literal 0 and 1 here rather than named constants, so the stored
				// orientation must use exactly these numbers.
				case 0:
					orientationType = "PORTRAIT";
					break;
				case 1:
					orientationType = "LANDSCAPE";
					break;
				default :
					break;
			}
		}
		return super.getTableCellRendererComponent(table, orientationType , isSelected, hasFocus, row, column);
	}
		
}
