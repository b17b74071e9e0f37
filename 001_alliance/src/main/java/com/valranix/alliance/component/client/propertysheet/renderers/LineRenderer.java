/*
 * Draws a dash pattern as a short sample line next to its text, both as a table cell renderer and
 * as a list cell renderer. Each path turns the value into a float[] of dash lengths (null meaning
 * solid) and gets the text from DashedLine.toString. Each then attaches a new 64x8 LineIcon that
 * paints the pattern. The table path leaves colours and border to the superclass, while the list
 * path copies foreground, background, font and focus border from the JList itself.
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class LineRenderer extends DefaultTableCellRenderer 
	implements ListCellRenderer {
	
	/**
	 * Icon that paints a black horizontal line across its full width at half its height, dashed
	 * when a pattern is given and solid when the pattern is null.
	 */
	public class LineIcon implements Icon {
		/**
		 * Alternating drawn and skipped lengths in pixels, starting with a drawn one; the pattern
		 * repeats until the width is used up.
		 */
		protected float[] value;
		protected int height;
		protected int width;
		
		public LineIcon(float[] value, int width, int height) {
			super();
			this.value = value;
			this.width = width;
			this.height = height;
		}
		
		/**
		 * @see Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return height;
		}

		/**
		 * @see Icon#getIconWidth()
		 */
		public int getIconWidth() {
			return width;
		}

		/**
		 * @see Icon#paintIcon(Component, Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The caller's colour is saved here and restored at the end, so painting in black does
			// not change later painting on the same Graphics.
			Color saveColor = g.getColor();
			g.setColor(Color.black);
			if(value != null) {
				float remainingLength = (float)width;
				int lastX = x;
				int lastY = y+(height/2);
				
				int numberDashSpecs = value.length;
				int dashPtr = 0;
				boolean opaqueSegment = true;
				
				// Walk the dash pattern, alternating drawn and skipped segments
				while(remainingLength > 0) {
					float segmentX = value[dashPtr];
					if(opaqueSegment) {
						// Worked example with width 64 and pattern {10, 5}: the line is drawn over
						// 0-10, 15-25, 30-40 and 45-55. At 60 only 4 pixels remain, fewer than the
						// 10 asked for, so the last dash is cut to 60-64 and the loop stops.
						if(segmentX > remainingLength) {
							segmentX = remainingLength;
							g.drawLine(lastX, lastY, lastX+(int)segmentX, lastY);
							break;
						}	
						else {
							g.drawLine(lastX, lastY, lastX+(int)segmentX, lastY);
						}
					}
					opaqueSegment = !opaqueSegment;
					// lastX is an int, so the compound assignment truncates any fraction, while
					// remainingLength keeps the exact float sum.
					lastX += segmentX;
					remainingLength -= segmentX;
					dashPtr++;
					// Wrapping the index back to 0 makes the pattern repeat for as long as width
					// remains.
					if(dashPtr >= numberDashSpecs) {
						dashPtr = 0;
					}
				}
			}
			else {
				g.drawLine(x, y+(height/2), x+width, y+(height/2));
			}
			g.setColor(saveColor);
		}
		
	}
	
	public LineRenderer() {
		super();
		// Opaque so the background colour chosen for the cell is filled in behind the line and
		// text.
		setOpaque(true);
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
		// A DashedLine is unwrapped through getValue, any other non-null value is taken as the
		// float[] itself, and null leaves dashes null so the icon draws a solid line.
		float[] dashes = null;
		if(value != null) {
			if(value instanceof DashedLine) {
				dashes = ((DashedLine)value).getValue();
				
			}
			else {
				dashes = (float[])value;
			}
		}
		String dashedLineText = DashedLine.toString(dashes);

		// The returned component is this same label, so the icon can be set on it afterwards and
		// this is returned.
		super.getTableCellRendererComponent(table, dashedLineText, isSelected, hasFocus, row, column);
		setIcon(new LineIcon(dashes, 64, 8));
		return this;
	}
		/**
	 * @see ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		// In the list path any non-null value is cast to DashedLine; plain float[] values are only
		// unwrapped in the table path.
		float[] dashes = null;
		if(value != null) {
			dashes = ((DashedLine)value).getValue();
		}	

		if (isSelected) {
			super.setForeground( list.getSelectionForeground());
			super.setBackground( list.getSelectionBackground());
		}
		else {
			super.setForeground( list.getForeground() );
			super.setBackground( list.getBackground() );
		}
		Border border = null;
		if (isSelected && cellHasFocus) {
			// Falls back to the plain focus highlight when the look and feel defines no
			// selected-focus border, so a focused list cell, selected or not, gets a highlight border.
			border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
		}
		if (border == null && cellHasFocus) {
			border =  UIManager.getBorder("Table.focusCellHighlightBorder");
		}

		// noFocusBorder is inherited from DefaultTableCellRenderer and is used whenever neither
		// highlight border applies.
		setBorder(border == null ? noFocusBorder : border);

		setFont(list.getFont());

		setIcon(new LineIcon(dashes, 64, 8));
		setText(DashedLine.toString(dashes));

		return this;
	}
		
}
