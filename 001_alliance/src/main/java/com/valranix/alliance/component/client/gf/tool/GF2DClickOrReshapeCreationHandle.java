package com.valranix.alliance.component.client.gf.tool;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.GF2DReshapeCreationHandle;

import java.awt.Dimension;

/**
 * A handle that clicking sets the new object with some default size
 * while dragging resizes the object as the default behaviour.
 */
public class GF2DClickOrReshapeCreationHandle extends GF2DReshapeCreationHandle
{

	static final long serialVersionUID = 4674978447263828896L;
	
	/**
	 * Owner's extent before initializeCreationTarget collapses it; set to null after a click
	 * restores it.
	 */
	private transient GF2DDimension savedSize;
	private transient boolean dragged;
	
	/**
	 * Initialize a new <code>GF2DClickOrReshapeCreationHandle</code> instance.
	 *
	 * @param owner the owning GO.
	 * @param newDescription a <code>String</code> object describing the handle functionality.
	 * @param newExtent a <code>Dimension</code> object containing the display extent.
	 * @param newLimit a <code>boolean</code> value indicating if drag limited to display area.
	 * @param newSnapToGrid a <code>boolean</code> value indicating if grid is enabled.
	 */
	public GF2DClickOrReshapeCreationHandle(GF2DGO owner, String newDescription, Dimension newExtent, boolean newLimit, boolean newSnapToGrid)
	{
		super(owner, newDescription, newExtent, newLimit, newSnapToGrid);
	}

	/**
	 * Initialize a new <code>GF2DClickOrReshapeCreationHandle</code> instance.
	 *
	 * @param owner the owning GO.
	 */
	public GF2DClickOrReshapeCreationHandle(GF2DGO owner)
	{
		super(owner);
	}

	/**
	 * Remember the owner's size and collapse it to a zero-size box at the event location.
	 */
	public void initializeCreationTarget(GFDrawingManager aManager, GFDrawingMouseEvent anEvent)
	{
		// The owner collapses to zero size at the press point, so a drag grows it from there. A
		// plain click leaves it at zero, and processMouseUp uses that to detect the click.
		GF2DGO owner = get2DOwner();
		if (owner != null)
		{
			savedSize = owner.displayExtent();
			GF2DPoint pt = anEvent.getWorldLocation();
			owner.basicReshape(pt.x, pt.y, 0, 0);
		}
	}
	
   /**
    * Process mouse down event.
    *
    * @param anEvent a <code>GFDrawingMouseEvent</code> used to store event information.
    */
   @Override
   public void processMouseDown(GFDrawingMouseEvent anEvent)
   {
      // Reset on every press so a drag from an earlier gesture is not carried over.
      dragged = false;
      super.processMouseDown(anEvent);
   }
   
   /**
    * Process mouse drag event.
    *
    * @param anEvent a <code>GFDrawingMouseEvent</code> used to store event information.
    */
   @Override
   public void processMouseDrag(GFDrawingMouseEvent anEvent)
   {
      dragged = true;
      super.processMouseDrag(anEvent);
   }
   
	/**
	 * Using current mouse position, position the target.
	 */
	public void processMouseUp(GFDrawingMouseEvent anEvent)
	{
		GF2DGO owner = get2DOwner();
		if (owner != null)
		{
			GF2DDimension currentSize = owner.displayExtent();
			// Zero size at release means nothing was dragged. The saved size is restored centred
			// on the press point: anchor (100, 100) with 60 x 40 gives anchor (70, 80) and corner
			// (130, 120).
			if (currentSize.width == 0 && currentSize.height == 0)
			{
				// A saved size of 0 x 0 falls back to 60 x 60 world units.
				if (savedSize.width == 0 && savedSize.height == 0)
					savedSize = new GF2DDimension(60.0F, 60.0F);
				
				anchor = anchor.subtract(savedSize.width/2, savedSize.height/2);
				viewAnchor = owner.worldToView(anchor);
				
				corner = anchor.add(savedSize.width, savedSize.height);
				viewCorner = owner.worldToView(corner);
				
				// Damage brackets the reshape so both the old and new areas repaint.
				beginDamage();
				computeLocator();
				owner.reshape(anchor.x, anchor.y, savedSize.width, savedSize.height);
				endDamage();
				complete();
				
				anEvent.setHandled(true);
				savedSize = null;	// no more size
			}
		}
		// After a drag, the release position is applied as a final drag step so the size matches
		// where the mouse was let go.
		if (dragged)
			processMouseDrag(anEvent);   
		complete();
		anEvent.setHandled(true);
	}

	/**
	 * Does nothing.
	 */
	protected void completed()
	{
	}

	/* Answer a copy of me for <code>newOwner</code>.
	 */
	public GFHandle copyForOwner(GFGO newOwner)
	{
		// newOwner must be a GF2DGO, or the cast throws ClassCastException.
		return super.copyForOwnerInto(new GF2DClickOrReshapeCreationHandle((GF2DGO)newOwner));
	}
}
