/*
 * The value is first turned into text and then passed to the default renderer, which draws it with
 * the table's selection and focus look. Null shows "(null)" and a non-OID value shows its class
 * name.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.service.object.OID;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an OID in its external form.
 */
public class OIDRenderer extends DefaultTableCellRenderer {

	public OIDRenderer() {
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
		else if(value instanceof OID) {
			text = ((OID)value).toExternalForm();
		}
		else {
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
