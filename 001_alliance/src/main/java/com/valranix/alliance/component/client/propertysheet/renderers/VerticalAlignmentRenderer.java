/*
 * Shows a vertical-alignment property as TOP, CENTER or BOTTOM by comparing an Integer value with
 * SwingConstants. A String is shown unchanged, and null, other types and other integers show
 * UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class VerticalAlignmentRenderer extends DefaultTableCellRenderer {
	
	public VerticalAlignmentRenderer() {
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

		
		
		String alignType = "UNKNOWN";
		if (value instanceof Integer) {
			Integer alignValue = (Integer) value;
			switch(alignValue.intValue()) {
				// Only the three vertical constants are recognised, so an Integer equal to
				// SwingConstants.LEFT, for example, falls to the default and shows UNKNOWN.
				case SwingConstants.TOP :
					alignType = "TOP";
					break;
				case SwingConstants.CENTER :
					alignType = "CENTER";
					break;
				case SwingConstants.BOTTOM :
					alignType = "BOTTOM";
					break;
				default :
					break;
			}
		} else if (value instanceof String) {
			alignType = (String) value;
		}
		return super.getTableCellRendererComponent(table, alignType, isSelected, hasFocus, row, column);
	}
		
}
