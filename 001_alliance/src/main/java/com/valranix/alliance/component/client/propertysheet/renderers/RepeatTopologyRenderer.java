/*
 * A new RepeatTopologyEditor is made for each cell and given the value, and its getAsText becomes
 * the cell text. The renderer thus shows what the editor would show and keeps no state between
 * cells.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.client.propertysheet.editors.RepeatTopologyEditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a repeat activity's topology by the editor's tag: SEQUENTIAL, PARALLEL or "(unknown)".
 */
public class RepeatTopologyRenderer extends DefaultTableCellRenderer {

	public RepeatTopologyRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		RepeatTopologyEditor editor = new RepeatTopologyEditor();
		editor.setValue(value);

		return super.getTableCellRendererComponent(table, editor.getAsText(), isSelected, hasFocus, row, column);
	}
}
