/*
 * Describes the font of a LinkLabelInfo in a table cell as "[family,style,size]". Null shows
 * "(null)" and any other object shows its class name; the text is then painted by
 * DefaultTableCellRenderer.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.link.policy.LinkLabelInfo;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LinkLabelInfoRenderer extends DefaultTableCellRenderer {
	
	public LinkLabelInfoRenderer() {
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

		String text;

		if(value == null) {
			text = "(null)";
		}
		else if(value instanceof LinkLabelInfo) {
			Font f = ((LinkLabelInfo)value).getFont();
			String styleString = "";
			
			// A Font style is a bit mask of BOLD and ITALIC, with PLAIN as zero. The four cases
			// cover every combination of those two bits, and any other value is shown as its
			// number followed by "?", for example "5?".
			int style = f.getStyle();
			switch(style) {
				case Font.PLAIN:
					styleString = "PLAIN";
					break;
				case Font.BOLD:
					styleString = "BOLD";
					break;
				case Font.ITALIC:
					styleString = "ITALIC";
					break;
				case (Font.BOLD+Font.ITALIC):
					styleString = "BOLD+ITALIC";
					break;
				default:
					styleString = new StringBuilder(String.valueOf(style)).append("?").toString();
					break;
			}
			// For a 12-point bold Dialog font this builds "[Dialog,BOLD,12]".
			text = new StringBuilder("[")
				.append(f.getFamily())
				.append(",")
				.append(styleString)
				.append(",")
				.append(f.getSize())
				.append("]").toString();
		}
		else {
			text = value.getClass().getName();
		}
		
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
		
}
