/*
 * Shows a video recording format in a table cell using the text conversion in the static
 * VideoRecordFormatEditor.getAsText, with null shown as UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.client.propertysheet.editors.VideoRecordFormatEditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class VideoRecordFormatRenderer extends DefaultTableCellRenderer {
	
	public VideoRecordFormatRenderer() {
		super();
	}
	
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		String formatStr;
		
		// The null check means the editor's conversion never receives a null value from this
		// renderer.
		if(value == null) {
			formatStr = "UNKNOWN";
		}
		else {
			formatStr = VideoRecordFormatEditor.getAsText(value);	
		}	
		return super.getTableCellRendererComponent(table, formatStr, isSelected, hasFocus, row, column);
	}
	
}
