/*
 * For a cell holding an Icon, the renderer's label gets the icon and the image's description as
 * text. Any other value shows its class name, or "(null)", with the icon cleared, so an icon from
 * an earlier cell never stays on the label.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an Icon in the cell, scaled down to the row height when it is taller, with the image's
 * description as text if it has one.
 */
public class IconRenderer extends DefaultTableCellRenderer {

	public IconRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		if(!(value instanceof Icon)) {
			setIcon(null);
			return super.getTableCellRendererComponent(table, value == null ? "(null)" : value.getClass().getName(), isSelected, hasFocus, row, column);
		}
		Icon icon = (Icon)value;
		String text = "";
		if(icon instanceof ImageIcon) {
			ImageIcon imageIcon = (ImageIcon)icon;
			if(imageIcon.getDescription() != null) {
				text = imageIcon.getDescription();
			}
			// Scaling keeps the aspect ratio, with the width at least 1: a 40x100 image in an
			// 18-pixel row gets h = 16 and w = 40*16/100 = 6.
			int h = table.getRowHeight(row) - 2;
			if(h > 0 && imageIcon.getIconHeight() > h && imageIcon.getImage() != null) {
				int w = Math.max(1, imageIcon.getIconWidth() * h / imageIcon.getIconHeight());
				icon = new ImageIcon(imageIcon.getImage().getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
			}
		}
		JLabel label = (JLabel)super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		label.setIcon(icon);
		return label;
	}
}
