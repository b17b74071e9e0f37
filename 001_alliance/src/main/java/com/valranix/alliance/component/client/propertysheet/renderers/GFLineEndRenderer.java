/*
 * Shows a line-end decoration property as a small picture of the line end and, for GFGOLineEnd
 * values, a shape label. Every call resets text and icon first. For a GFLineEnd it then chooses a
 * 12-pixel-high icon whose width follows the extent's aspect ratio and wraps the line end in a
 * GFLineEndIcon. The icon maps the line end's display box onto its pixel area through a world-view
 * transform and paints it with GFGraphics. Null shows "none".
 */
package com.valranix.alliance.component.client.propertysheet.renderers;

import com.valranix.alliance.component.client.propertysheet.GFLineEndProperties;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.go.lineend.GFGOLineEnd;
import com.objectshare.gf.go.lineend.GFLineEnd;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class		
GFLineEndRenderer extends DefaultTableCellRenderer
{
//============================================================================
// Inner Classes
//============================================================================

	public class			
	GFLineEndIcon implements Icon
	{
		protected GFLineEnd	lineEnd;
		/**
		 * Reported to Swing for layout; paintIcon sizes its drawing area from height and the
		 * display box's aspect ratio instead of from width.
		 */
		protected int		height;
		protected int		width;

		public 
		GFLineEndIcon(	final GFLineEnd	lineEnd,
						final int		width,
						final int		height)
		{
			/**
			 * Draw a copy of the line end, attached to a unit horizontal line.
			 */
			this.lineEnd = lineEnd.copyForLine();
			// Attaches the line end to a horizontal line from (0,0) to (1,0) at index 0 and calls
			// lineChanged(), in that order, before any paint reads its display box.
			this.lineEnd.basicSetLine(new GFLineGO(0.0f, 0.0f, 1.0f, 0.0f), 0);
			this.lineEnd.lineChanged();
			this.width = width;
			this.height = height;
		}

		public int
		getIconHeight()
		{
			return height;
		}

		public int
		getIconWidth()
		{
			return width;		
		}

		public void
		paintIcon(	Component component,
					Graphics g,
					int x,
					int y)
		{
		final GF2DRectangle				rect = lineEnd.displayBox();
		final GF2DWorldViewTransform	xfm = new GF2DWorldViewTransform();
		// Aspect ratio of the display box. A zero height yields 0 and so avoids dividing by zero,
		// but makes the area zero pixels wide. Example: a box 8 wide and 4 high gives 2, so at
		// height 12 the area is 24 by 12.
		float							aspectRatio = rect.height == 0 ? 0 : (rect.width / rect.height);

			// The viewport in pixels and the world port set to the display box define how
			// GFGraphics maps line-end coordinates onto the icon.
			xfm.setViewPort(0, 0, (int)(height * aspectRatio), height);
			xfm.setWorldPort(rect); 
		// g.create returns a separate Graphics translated to the icon origin and clipped to the
		// area. Disposing it in finally releases it even if display throws, and leaves the
		// caller's Graphics untouched.
		final Graphics                  newg = g.create(x, y, (int)(height * aspectRatio), height);
		final GFGraphics				gfg = new GFGraphics(newg, xfm);

			try {
				lineEnd.display(gfg);
			} finally {
				newg.dispose();
			}
		}
	}

//============================================================================
// Constructors
//============================================================================

	public
	GFLineEndRenderer()
	{
		super();

		// Marks the renderer opaque so its background is painted behind the icon and text.
		setOpaque(true);
	}

	@Override
	public Component
	getTableCellRendererComponent(
	final JTable			table,
	final Object			value,
	final boolean	isSelected,
	final boolean	hasFocus,
	final int				row,
	final int				column)
	{
		// Empty text and a null icon clear state left from the previous cell, since one renderer
		// instance may draw many cells.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(null);

		if (value == null) {
			setFont(table.getFont());
			setText("none");
		} else	if (value instanceof GFLineEnd) {
		final GFLineEnd	 lineEnd = (GFLineEnd)value;
		GF2DDimension	 extent;
		// The default icon size is 64 by 12. For GFGOLineEnd values with a positive extent, the
		// width becomes 12 times width over height; for example, extent 10 by 5 gives 24. Plain
		// GFLineEnd values keep 64 and get no label.
		int				 width = 64;
		int				 height = 12;

			if (value instanceof GFGOLineEnd) {
			final GFLineEndProperties	lineEndProps = new GFLineEndProperties(((GFGOLineEnd)value));
			String						lineEndShape = lineEndProps.getLineEndShape();

				extent = lineEndProps.getExtent();
				if (extent.width > 0.0f && extent.height > 0.0f) {
					width = (int)(height * extent.width / extent.height);
				}

			final String	lineEndLabel;

				// Maps the shape name from GFLineEndProperties to a label. An unexpected name is
				// logged at debug level 2 and shown as UNKNOWN.
				if (lineEndShape.equals("custom")) {
					lineEndLabel = "Custom";
				} else if (lineEndShape.equals("none")) {
					lineEndLabel = "none";
				} else if (lineEndShape.equals("circle")) {
					lineEndLabel = "Circle";
				} else if (lineEndShape.equals("square")) {
					lineEndLabel = "Square";
				} else if (lineEndShape.equals("diamond")) {
					lineEndLabel = "Diamond";
				} else if (lineEndShape.equals("arrow")) {
					lineEndLabel = "Arrow";
				} else {
					MessageHandler.debug(2, "Unexpected line shape: " + lineEndShape);
					lineEndLabel = "UNKNOWN";
				}
				setFont(table.getFont());
				setText(lineEndLabel);
			}

			// The icon is added for every GFLineEnd, including the "none" shape. Values of other
			// types end with empty text and no icon.
			setIcon(new GFLineEndIcon(lineEnd, width, height));
		}

		return this;
	}
}
