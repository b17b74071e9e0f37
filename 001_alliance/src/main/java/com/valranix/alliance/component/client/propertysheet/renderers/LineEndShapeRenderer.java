/*
 * Maps a line-end shape key such as "circle" or "arrow" to the label shown in a property-sheet
 * cell. The lookup table is filled once in the constructor, and any value that is not one of its
 * keys shows UNKNOWN.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LineEndShapeRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Keys are lower-case shape names and the values are the labels to display; the table is only
	 * read after construction.
	 */
	Map lineEndShapes;
	
	public LineEndShapeRenderer() {
		super();
		lineEndShapes = new TreeMap();
		lineEndShapes.put("circle", "Circle");
		lineEndShapes.put("square", "Square");
		lineEndShapes.put("diamond", "Diamond");
		lineEndShapes.put("arrow", "Arrow");
		lineEndShapes.put("none", "none");
		lineEndShapes.put("custom", "custom");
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

		String lineEndShape = "UNKNOWN";
		// Matching is exact and case-sensitive, so "Circle" is not a key and would show UNKNOWN,
		// while "circle" shows "Circle".
		if(lineEndShapes.containsKey(value)) {
			lineEndShape = (String) lineEndShapes.get(value);
		}
		return super.getTableCellRendererComponent(table, lineEndShape, isSelected, hasFocus, row, column);
	}
		
}
