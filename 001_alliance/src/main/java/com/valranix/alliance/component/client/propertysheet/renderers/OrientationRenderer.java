/*
 * Shows an orientation property as HORIZONTAL or VERTICAL, passes a String through unchanged, and
 * shows UNKNOWN for anything else. It does not call the superclass method; instead it copies
 * background, foreground and font from the table and returns itself, so the cell's colours come
 * from the table whatever the selection or focus.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class OrientationRenderer extends DefaultTableCellRenderer {
	
	public OrientationRenderer() {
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

		setBackground(table.getBackground());
		setForeground(table.getForeground());
		setFont(table.getFont());
		// This one label is reused for every cell it paints, so any icon left from earlier use is
		// cleared.
		setIcon(null);
		
		String orientationType = "UNKNOWN";
		if (value instanceof Integer) {
			Integer orientationValue = (Integer) value;
			switch(orientationValue.intValue()) {
				// SwingUtilities takes these constants from SwingConstants, so an Integer equal to
				// SwingConstants.VERTICAL shows "VERTICAL".
				case SwingUtilities.HORIZONTAL :
					orientationType = "HORIZONTAL";
					break;
				case SwingUtilities.VERTICAL :
					orientationType = "VERTICAL";
					break;
				default :
					break;
			}
		} else if (value instanceof String) {
			orientationType = (String) value;
		}
		
		setText(orientationType);
		return this;
	}
		
}
