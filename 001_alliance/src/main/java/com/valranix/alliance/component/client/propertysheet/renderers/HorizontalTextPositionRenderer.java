/*
 * Shows a horizontal-position property in a property-sheet table cell as a word rather than a
 * number. An Integer that equals one of the SwingConstants LEFT, CENTER, RIGHT, LEADING or
 * TRAILING becomes that name, and a String is shown as given. Null, any other type, or an
 * unmatched integer shows UNKNOWN, and the chosen text goes to DefaultTableCellRenderer for the
 * usual selection and focus painting.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class HorizontalTextPositionRenderer extends DefaultTableCellRenderer {
	
	public HorizontalTextPositionRenderer() {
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

		// This default stays when the value is neither an Integer nor a String, or when the
		// integer matches none of the cases below.
		String alignType = "UNKNOWN";
		if (value instanceof Integer) {
			Integer alignValue = (Integer) value;
			switch(alignValue.intValue()) {
				case SwingConstants.LEFT :
					alignType = "LEFT";
					break;
				case SwingConstants.CENTER :
					alignType = "CENTER";
					break;
				case SwingConstants.RIGHT :
					alignType = "RIGHT";
					break;
				case SwingConstants.LEADING :
					alignType = "LEADING";
					break;
				case SwingConstants.TRAILING :
					alignType = "TRAILING";
					break;
				default :
					break;
			}
		} else if (value instanceof String) {
			alignType = (String) value;
		}
		// Only the text is replaced, so the superclass still applies its own colours and focus
		// border to the cell.
		return super.getTableCellRendererComponent(table, alignType, isSelected, hasFocus, row, column);
	}
		
}
