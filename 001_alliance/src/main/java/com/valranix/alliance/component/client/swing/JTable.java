/*
 * Table subclass that adds ensureIndexIsVisible, which scrolls vertically just enough to bring a
 * whole row into view and does nothing when the row is already fully visible.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Insets;
import java.awt.Rectangle;

public class JTable
	extends javax.swing.JTable {
	/**
	 * Throws IndexOutOfBoundsException for a row below 0 or at or past getRowCount().
	 */
	public void ensureIndexIsVisible(int row) {
		scrollVertically(getRowBounds(row));
	}

	private void scrollVertically(Rectangle r) {
		scrollVertically(r.y, r.y+r.height);
	}

	private void scrollVertically(int y1, int y2) {
		// Check the current values
		Rectangle visible=getVisibleRect();
		// Returns early when y1..y2 already lies fully inside the viewport, so no scroll is
		// requested.
		if((visible.y<=y1)&&(visible.y+visible.height>=y2)) {
			// Already shown
			return;
		}

		// Extend the top or bottom to show the area
		visible.y=y1;
		visible.height=y2-y1;
		scrollRectToVisible(visible);
	}

	private Rectangle getRowBounds(int row) {
		checkRow(row);

		// Column -1 still yields the row's vertical extent; x and width are replaced below so the
		// rectangle spans the table inside its insets.
		Rectangle result=getCellRect(row, -1, true);
		Insets i=getInsets();
		result.x=i.left;
		result.width=getWidth()-i.left-i.right;

		return result;
	}

	private void checkRow(int row) {
		if(row<0) {
			throw new IndexOutOfBoundsException(row+" < 0");
		}
		if(row>=getRowCount()) {
			throw new IndexOutOfBoundsException(row+" >= "+getRowCount());
		}
	}
}
