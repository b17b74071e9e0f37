/*
 * Shows the mode of a video-conference property as text by handing the value to the static
 * VideoConferenceModeEditor.getAsText, so the cell and the editor share that conversion. The
 * resulting string is painted by DefaultTableCellRenderer.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.client.propertysheet.editors.VideoConferenceModeEditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for displaying the mode of a VideoConference visualization
 * as text, in a property sheet.
 */
public class VideoConferenceModeRenderer extends DefaultTableCellRenderer {
	
	public VideoConferenceModeRenderer() {
		super();
	}
	
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		String modeStr;
		
		// Null is handled here, so getAsText is only ever called with a non-null value.
		if(value == null) {
			modeStr = "UNKNOWN";
		}
		else {
			modeStr = VideoConferenceModeEditor.getAsText(value);	
		}	
		return super.getTableCellRendererComponent(table, modeStr, isSelected, hasFocus, row, column);
	}
	
}
