package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.GFLocator;
import com.objectshare.gf.tool.GF2DXlateHandle;
import com.objectshare.gf.tool.event.GFToolDelegate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A translation handle drawn as a striped bar along one border of its owner.
 */
public class GF2DBorderXlateHandle extends GF2DXlateHandle
{
	/**
	 * TOP and BOTTOM draw a horizontal bar; every other value draws a vertical one. In displayBox,
	 * a value outside these four leaves the box at the locator point.
	 */
	static final int TOP = -1;
	static final int BOTTOM = 1;
	static final int LEFT = -2;
	static final int RIGHT = 2;

	protected int borderType = TOP;

	/**
	 * Converted from handleOffset on the first displayBox call, then reused.
	 */
	protected GF2DDimension handleWorldOffset = null;
	/**
	 * View-pixel gap between the owner's edge and the bar; it is also subtracted from the bar's
	 * thickness.
	 */
	protected Dimension handleOffset = new Dimension(1, 1);
	protected transient GFToolDelegate[] translationHandles = null;
	
	/**
	 * Blank instance for copyForOwner to copy into.
	 */
	protected GF2DBorderXlateHandle()
	{
		this(null,TOP);
	}

	/**
	 * Creates a new <code>GF2DXlateHandle</code> instance with locator
	 * <code>newLocator</code>, and default grid ratios (0, 0).
	 *
	 * @param newLocator a <code>GFLocator</code> instance specifying the
	 *                   where to attach the handle when the owner is displayed.
	 */
	public GF2DBorderXlateHandle(GFLocator newLocator, int newBorderType)
	{
		super(newLocator);
		// Overrides the colour set by the superclass constructor; the same applies in each
		// constructor.
		handleColor = Color.lightGray;
		borderType = newBorderType;
	}

	/**
	 * Creates a new <code>GF2DXlateHandle</code> instance with locator
	 * <code>newLocator</code> and grid ratios (<code>newXRatio</code>,
	 * <code>newYRatio</code>).
	 *
	 * @param newLocator a <code>GFLocator</code> instance specifying the
	 *                   where to attach the handle when the components is displayed.
	 * @param newXRatio a <code>float</code> value specifying the navigation
	 *                  x grid ratio.
	 * @param newYRatio a <code>float</code> value specifying the navigation
	 *                  y grid ratio.
	 */
	public GF2DBorderXlateHandle(GFLocator newLocator, int newBorderType, float newXRatio, float newYRatio)
	{
		super(newLocator, newXRatio, newYRatio);
		handleColor = Color.lightGray;
		borderType = newBorderType;
	}

	/**
	 * Creates a new <code>GF2DXlateHandle</code> instance with label <code>newDescription</code>,
	 * at <code>newLocator</code>, with grid ratios
	 * (<code>newXRatio</code>, <code>newYRatio</code>), with extent <code>newExtent</code>,
	 * using limiting boolean <code>aLimit</code> and snap-to-grid boolean <code>newSnapToGrid</code>.
	 *
	 * @param newLocator a <code>GFLocator</code> instance specifying the
	 *                   where to attach the component in the workspace when it's displayed.
	 * @param newXRatio a <code>float</code> value specifying the x grid ratio.
	 * @param newYRatio a <code>float</code> value specifying the y grid ratio.
	 * @param newDescription a <code>String</code> value specifying the text label.
	 * @param newExtent a <code>Dimension</code> instance specifying the required handle extent.
	 * @param newLimit a <code>boolean</code> value specifying if drag should be limited to
	 *                  inside owner.
	 * @param newSnapToGrid a <code>boolean</code> value specifying if
	 *                      drag should snap to grid.
	 */
	public GF2DBorderXlateHandle(GFLocator newLocator, int newBorderType, float newXRatio, float newYRatio, String newDescription, Dimension newExtent, boolean newLimit, boolean newSnapToGrid)
	{
		super(newLocator, newXRatio, newYRatio, newDescription, newExtent, newLimit, newSnapToGrid);
		handleColor = Color.lightGray;
		borderType = newBorderType;
	}

	/**
	 * Draws every second row, so a height of 5 gives rows 0, 2 and 4. The width - 1 keeps each
	 * line inside the extent.
	 */
	protected static void displayHorizontalBorderGlyph(Graphics g, Point origin, Dimension extent, Color color)
	{
		g.setColor(color);
		for (int i = 0; i < extent.height; i = i+2)
		{
			g.drawLine(origin.x, origin.y+i, origin.x+extent.width-1, origin.y+i);
		}
	}

	/**
	 * Same striping by column: every second column across the width.
	 */
	protected static void displayVerticalBorderGlyph(Graphics g, Point origin, Dimension extent, Color color)
	{
		g.setColor(color);
		for (int i = 0; i < extent.width; i = i+2)
		{
			g.drawLine(origin.x+i, origin.y, origin.x+i, origin.y+extent.height-1);
		}

	}

	/**
	* Draw the handle (in an appropriate manner) at the location defined by
	* (<code>x</code>, <code>y</code>) in the graphic view <code>g</code>.
	*
	* @param g a <code>GFGraphics</code> instance specifying the target view.
	* @param x a <code>float</code> value specifying the world x position of handle.
	* @param y a <code>float</code> value specifying the world y position of handle.
	*/
	protected void basicDisplayAt(GFGraphics g, float x, float y)
	{
			// AWT Graphics draws in view pixels, so both position and extent are converted from
			// world units.
			Point point = g.getWorldViewTransform().world2View(x, y);
			Dimension dimension = g.getWorldViewTransform().world2View(displayExtent());
			if (borderType == TOP || borderType == BOTTOM)
			{
				displayHorizontalBorderGlyph(g.getGraphics(), point, dimension, handleColor);
			}
			else
			{
				displayVerticalBorderGlyph(g.getGraphics(), point, dimension, handleColor);
			}
	}

	/**
	* Answer the outer box of the handle graphics. The box position is
	* end position relative to world 'origin'.
	*
	* @return a GF2DRectangle instance.
	*/
	public GF2DRectangle displayBox()
	{
		GF2DDimension extent = displayExtent();
		GF2DPoint origin = getLocator().toPoint();

		if (handleWorldOffset == null)
			handleWorldOffset = getWorldViewTransform().view2World(handleOffset);

		if (borderType == TOP)
		{
			// The locator is the owner's top centre. The bar is centred on it and lifted by its
			// own height plus the gap. For a 100 x 4 bar with a gap of 1, the origin moves by
			// (-50, -5).
			origin = origin.translateBy(-(extent.width/2), -extent.height - handleWorldOffset.height);
		}
		else if (borderType == BOTTOM)
		{
			// Centred below the bottom-centre locator, separated by the gap only.
			origin = origin.translateBy(-(extent.width/2), handleWorldOffset.height);
		}
		else if (borderType == LEFT)
		{
			// Left of the left-centre locator by its width plus the gap, and centred vertically.
			origin = origin.translateBy(-extent.width - handleWorldOffset.width, -(extent.height/2));
		}
		else if (borderType == RIGHT)
		{
			origin = origin.translateBy(handleWorldOffset.width, -(extent.height/2));
		}

		return new GF2DRectangle(origin, extent);
	}

	/**
	* Answer the handle's display extent (width, height).
	*
	* @return a <code>GF2DDimension</code> instance.
	*/
	public GF2DDimension displayExtent()
	{
		GF2DDimension extent;
		// Without a display GO, the bar spans the owner's full width (TOP/BOTTOM) or full height.
		// Its thickness is handleExtent minus handleOffset in pixels, so 6 x 6 with a 1 x 1 gap
		// gives 5 pixels. handleWorldExtent is cached after the first conversion.
		if (displayGO == null)
		{
			GF2DDimension ownerExtent = getOwner().displayExtent();
			if (handleWorldExtent == null)
			{
				handleWorldExtent = getWorldViewTransform().view2World(new Dimension(handleExtent.width - handleOffset.width, handleExtent.height - handleOffset.height));
			}
			if (borderType == TOP || borderType == BOTTOM)
			{
				extent = new GF2DDimension(ownerExtent.width, handleWorldExtent.height);
			}
			else
			{
				extent = new GF2DDimension(handleWorldExtent.width, ownerExtent.height);
			}
		}
		else
		{
			extent = displayGO.displayExtent();
		}
		return extent;
	}

	public GFHandle copyForOwner(GFGO newOwner)
	{
		return super.copyForOwnerInto(new GF2DBorderXlateHandle(null, borderType), newOwner);
	}
	
	public static GFHandle topBorderOf(GFGO aGO)
	{
		return new GF2DBorderXlateHandle(GFDisplayBoxLocator.topCenterOf(aGO), TOP);
	}
	
	public static GFHandle bottomBorderOf(GFGO aGO)
	{
		return new GF2DBorderXlateHandle(GFDisplayBoxLocator.bottomCenterOf(aGO), BOTTOM);
	}
	
	public static GFHandle leftBorderOf(GFGO aGO)
	{
		return new GF2DBorderXlateHandle(GFDisplayBoxLocator.leftCenterOf(aGO), LEFT);
	}
	
	public static GFHandle rightBorderOf(GFGO aGO)
	{
		return new GF2DBorderXlateHandle(GFDisplayBoxLocator.rightCenterOf(aGO), RIGHT);
	}
	
	/**
	 * Returns the four bars in the order top, bottom, left, right.
	 */
	public static GFGOArray allBordersOf(GFGO aGO)
	{
		GFGOArray handles = new GFUnsortedGOArray();
		handles.add(topBorderOf(aGO));
		handles.add(bottomBorderOf(aGO));
		handles.add(leftBorderOf(aGO));
		handles.add(rightBorderOf(aGO));
		return handles;
	}
}
