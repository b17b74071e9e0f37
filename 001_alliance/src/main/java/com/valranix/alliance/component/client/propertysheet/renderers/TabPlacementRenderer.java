/*
 * Shows a tab-placement property as TOP, BOTTOM, LEFT or RIGHT by comparing an Integer value with
 * the JTabbedPane placement constants. A String is shown unchanged, while null, other types and
 * other integers show UNKNOWN. The text then goes through DefaultTableCellRenderer for normal
 * painting.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TabPlacementRenderer extends DefaultTableCellRenderer {
	
	public TabPlacementRenderer() {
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

		String placementType = "UNKNOWN";
		if (value instanceof Integer) {
			Integer placementValue = (Integer) value;
			switch(placementValue.intValue()) {
				// JTabbedPane takes these from SwingConstants, so an Integer equal to
				// SwingConstants.TOP shows "TOP".
				case JTabbedPane.TOP :
					placementType = "TOP";
					break;
				case JTabbedPane.BOTTOM :
					placementType = "BOTTOM";
					break;
				case JTabbedPane.LEFT :
					placementType = "LEFT";
					break;
				case JTabbedPane.RIGHT :
					placementType = "RIGHT";
					break;
				default :
					break;
			}
		} else if (value instanceof String) {
			placementType = (String) value;
		}
		return super.getTableCellRendererComponent(table, placementType, isSelected, hasFocus, row, column);
	}
		
}
