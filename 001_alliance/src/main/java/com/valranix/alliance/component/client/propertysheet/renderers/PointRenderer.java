/*
 * The value is turned into text before the default renderer draws it, so the cell's colours and
 * border come from DefaultTableCellRenderer.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.objectshare.gf.base.geometry.GF2DPoint;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Point or GF2DPoint as "[x=X,y=Y]", e.g. "[x=10,y=20]".
 */
public class PointRenderer extends DefaultTableCellRenderer {

	public PointRenderer() {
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

		// Null shows "(null)". Other types show only their full class name.
		if(value == null) {
			text = "(null)";
		}
		else if(value instanceof Point) {
			Point p = (Point)value;
			text = new StringBuilder("[x=").append(p.x).append(",y=").append(p.y).append("]").toString();
		}
		else if(value instanceof GF2DPoint) {
			GF2DPoint p = (GF2DPoint)value;
			text = new StringBuilder("[x=").append(p.x).append(",y=").append(p.y).append("]").toString();
		}
		else {
			text = value.getClass().getName();
		}

		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
