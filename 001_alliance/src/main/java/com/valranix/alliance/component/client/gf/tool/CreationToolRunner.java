package com.valranix.alliance.component.client.gf.tool;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Runs a creation tool once. The object is created and placed on the calling thread, then the
 * created and completed events fire on a separate lower-priority thread. waitForCompletion blocks
 * until that thread finishes.
 */
public class CreationToolRunner
{
	protected GFGO aGO = null;
	public static final int NONE = 0;
	public static final int CENTER = 1;
	public static final int LEFTTOP = 2;
	public static final int RIGHTTOP = 3;
	public static final int LEFTBOTTOM = 4;
	public static final int RIGHTBOTTOM = 5;

	/**
	 * Set only by the worker thread that runToolRunner starts, always while holding this runner's
	 * monitor, and read under the same monitor in waitForCompletion.
	 */
	protected transient boolean toolCompleted = false;

	/**
	 * Should be used when running creation tool with an (optimized) HostGO tool.
	 * The creation tool *must* have a HostGO (GFHostComponent) prototype.
	 */
	public CreationToolRunner(GFCreationTool aTool) throws GFException
	{
		// An index of -1 means the component is appended to the parent rather than inserted at a
		// position.
		runToolRunner(aTool, (Container)null, null, -1);
	}

	/**
	 * Should be used when running creation tool with an (optimized) HostGO tool.
	 * The creation tool *must* have a HostGO (GFHostComponent) prototype.
	 */
	public CreationToolRunner(GFCreationTool aTool, Container parent) throws GFException
	{
		runToolRunner(aTool, parent, null, -1);
	}

	/**
	 * Should be used when running creation tool with an (optimized) HostGO tool.
	 * The creation tool *must* have a HostGO (GFHostComponent) prototype.
	 */
	public CreationToolRunner(GFCreationTool aTool, Container parent, int index) throws GFException
	{
		runToolRunner(aTool, parent, null, index);
	}

	/**
	 * Should be used when running creation tool with an (optimized) HostGO tool.
	 * The creation tool *must* have a HostGO (GFHostComponent) prototype.
	 */
	public CreationToolRunner(GFCreationTool aTool, Container parent, Object constraints) throws GFException
	{
		runToolRunner(aTool, parent, constraints, -1);
	}

	/**
	 * Should be used when running creation tool with an (optimized) HostGO tool.
	 * The creation tool *must* have a HostGO (GFHostComponent) prototype.
	 */
	public CreationToolRunner(GFCreationTool aTool, Container parent, Object constraints, int index) throws GFException
	{
		runToolRunner(aTool, parent, constraints, index);
	}
	
	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager) throws GFException
	{
		// The int literals select the view-coordinate constructor, so the event sits at view pixel
		// (0, 0). NONE alignment leaves the object where the tool put it.
		this(aTool, aManager, 0, 0, true, NONE, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, boolean selection) throws GFException
	{
		this(aTool, aManager, 0, 0, selection, NONE, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, float worldX, float worldY) throws GFException
	{
		// Float coordinates are world units; the int overloads below take view pixels.
		this(aTool, aManager, worldX, worldY, true, LEFTTOP);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, float worldX, float worldY, boolean selection) throws GFException
	{
		this(aTool, aManager, worldX, worldY, selection, LEFTTOP);
	}
	
	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, float worldX, float worldY, boolean selection, int alignment) throws GFException
	{
		this(aTool, aManager, worldX, worldY, selection, alignment, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event. To create a
	 * component in Allianace (host GO) use the AWT Container based constructors.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, float worldX, float worldY, boolean selection, int alignment, boolean constrain) throws GFException
	{
		// The synthetic mouse event carries view pixels, so the world point is rounded to a whole
		// pixel before getWorldLocation maps it back.
		Point viewPoint = aManager.worldToView(worldX, worldY);
		GFDrawingMouseEvent drawingMouseEvent = createGFDrawingMouseEvent(aManager, viewPoint.x, viewPoint.y);
		runToolRunner(aTool, drawingMouseEvent, selection, alignment, constrain);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, int viewX, int viewY) throws GFException
	{
		this(aTool, aManager, viewX, viewY, true, LEFTTOP, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, int viewX, int viewY, boolean selection) throws GFException
	{
		this(aTool, aManager, viewX, viewY, selection, LEFTTOP, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, int viewX, int viewY, boolean selection, int alignment) throws GFException
	{
		this(aTool, aManager, viewX, viewY, selection, alignment, false);
	}

	/**
	 * Should be used when running creation tool without a mouse event.
	 * NOTE: This constructor is for a GF rendered Graphic Object creation tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingManager aManager, int viewX, int viewY, boolean selection, int alignment, boolean constrain) throws GFException
	{
		GFDrawingMouseEvent drawingMouseEvent = createGFDrawingMouseEvent(aManager, viewX, viewY);
		runToolRunner(aTool, drawingMouseEvent, selection, alignment, constrain);
	}

	protected static GFDrawingMouseEvent createGFDrawingMouseEvent(GFDrawingManager aManager, int viewX, int viewY)
	{
		// Synthetic event on the manager's canvas with id, time, modifiers and click count all 0;
		// only its location is used.
		MouseEvent mouseEvent = new MouseEvent(aManager.getCanvas(), 0, 0L, 0, viewX, viewY, 0, false);
		return new GFDrawingMouseEvent(aManager, mouseEvent);
	}

	/**
	 * Should be used when pasting objects in Allianace using the paste delegate tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFDrawingMouseEvent anEvent) throws GFException
	{
		this(aTool, anEvent, true);
	}

	/**
	 * Should be used when pasting objects in Alliance of with a drop event delegate tool.
	 */
	public CreationToolRunner(GFCreationTool aTool, GFTool fromTool, GFDrawingMouseEvent anEvent) throws GFException
	{
		// On a mouse press the tool is driven interactively and the listener captures the object
		// it creates, so getGFGO works; it then removes itself, as the tool is used again. Any
		// other event runs the tool at once: centred on the point, constrained, not selected.
		if (anEvent.getID() == MouseEvent.MOUSE_PRESSED)
		{
			aTool.addCreationToolListener(
				new GFCreationToolAdapter()
				{
					public void toolCreatingGO(GFCreatingGOEvent anEvent)
					{
						aTool.removeCreationToolListener(this);
						setGFGO(anEvent.getGraphicObject());
					}
				}
			);
			// With no delegating tool, the creation tool handles the press itself.
			if (fromTool != null)
				fromTool.processMouseDownInDelegate(aTool, anEvent);
			else aTool.processMouseDown(anEvent);
		}
		else
			runToolRunner(aTool, anEvent, false, CENTER, true);
		// Marked handled on both paths so the event is not processed again.
		anEvent.setHandled(true);
	}

	public CreationToolRunner(GFCreationTool aTool, GFDrawingMouseEvent anEvent, boolean selection) throws GFException
	{
		this(aTool, anEvent, selection, LEFTTOP);
	}
	
	public CreationToolRunner(GFCreationTool aTool, GFDrawingMouseEvent anEvent, boolean selection, int alignment) throws GFException
	{
		this(aTool, anEvent, selection,alignment, false);
	}
	
	public CreationToolRunner(GFCreationTool aTool, GFDrawingMouseEvent anEvent, boolean selection, int alignment, boolean constrain) throws GFException
	{
		runToolRunner(aTool, anEvent, selection, alignment, constrain);
	}

	protected void runToolRunner(GFCreationTool aTool, GFDrawingMouseEvent anEvent, boolean selection, final int alignment, final boolean constrain) throws GFException
	{
		AllianceTool allianceTool = null;
		// An AllianceTool is resolved to the concrete tool for this event, and delegation starts
		// here. The worker thread, or a failure before it starts, ends it through
		// endDelegationFor(getParent()). No tool for the event raises GFException.
		if (anEvent != null && aTool instanceof AllianceTool)
		{
			allianceTool = (AllianceTool)aTool;
			aTool = allianceTool.getTool(anEvent);
			if (aTool == null)
				throw new GFException("Could not get a creation tool");
			aTool.beginDelegationFor(allianceTool);
		}

		// A null event means no manager, so there is no redraw suppression, no adding to a drawing
		// and no selection.
		final GFDrawingManager manager = (anEvent == null) ? null : anEvent.getManager();
		GFGO prototype = aTool.getPrototype();
		// A null prototype passes a null copy to the creating event; the resulting object then
		// comes from goe.
		final GFGO copy = (prototype == null) ? null : prototype.copyForCreation();

		// Redraw stays off until the finally block turns it back on and redraws, on failure too.
		if (manager != null)
			manager.disableRedraw();
		try
		{
			GFCreatingGOEvent goe = aTool.triggerCreatingGOEvent(copy, null, anEvent);
			// A veto throws before anything is added, and the finally block still restores redraw.
			if (goe.isVetoed())
				throw new GFException("Creation vetoed");
				
			// unselectAll and select need a manager, so selection is forced off without one.
			if (manager == null)
				selection = false;
			if (selection)
				manager.unselectAll();	

			// Taken from the event, not from copy, because creating-event listeners may supply a
			// different object.
			this.aGO = goe.getGraphicObject();
			// The host component is hidden while it is added and moved, so it never shows at an
			// in-between position; it is shown again after placement.
			if (this.aGO instanceof GFHostGO)
			{
				((GFHostGO)aGO).getHostComponent().setVisible(false);
			}
			if (manager != null)
			{
				// A GFDrawing result replaces the manager's drawing instead of being added to it,
				// and is never selected later.
				if (this.aGO instanceof GFDrawing)
				{
					manager.setDrawing((GFDrawing)this.aGO);
				}
				else
				{
					manager.add(this.aGO);
				}
			}
			if (anEvent != null)
			{
				if (this.aGO instanceof GF2DGO)
				{
					//	only set position if no connection was made during creation
					Vector targetConnectors = this.aGO.getTargetConnectors();
					// Null or empty connectors means free placement.
					if (targetConnectors == null || targetConnectors.size() == 0)
					{
						GF2DPoint eventPoint = anEvent.getWorldLocation();
						GF2DGO aGO2D = (GF2DGO)this.aGO;
						// With constrain on, a zero width or height becomes 60 world units (0 x 25
						// becomes 60 x 25). The location constraint stays enabled only while the
						// object is translated.
						if(constrain)
						{
							GF2DRectangle rect = aGO2D.displayBox();
							aGO2D.reshape(rect.x,rect.y, (rect.width > 0) ? rect.width : 60, (rect.height > 0) ? rect.height : 60);
							ComponentAdapterImpl.enableLocationConstraintForComponent(aGO2D);
						}
						// Alignment picks which point of the display box lands on the event point.
						// NONE and any unknown value leave the position unchanged.
						switch(alignment)
						{
							case CENTER:
								aGO2D.translateCenter(eventPoint);
								break;
							case LEFTTOP:
								aGO2D.translateLeftTop(eventPoint);
								break;
							case RIGHTTOP:
								aGO2D.translateRightTop(eventPoint);
								break;
							case RIGHTBOTTOM:
								aGO2D.translateRightBottom(eventPoint);
								break;
							case LEFTBOTTOM:
								aGO2D.translateLeftBottom(eventPoint);
								break;
							case NONE:
								break;
							default:
								break;
						}
						// Runs whether or not constrain was set.
						ComponentAdapterImpl.disableLocationConstraintForComponent(aGO2D);
					}
				}
			}
			if (this.aGO instanceof GFHostGO)
			{
				((GFHostGO)this.aGO).getHostComponent().setVisible(true);
			}

			// Copied into finals so the anonymous Runnable can capture them.
			final GFCreationTool f_aTool = aTool;
			final GFCreationTool f_allianceTool = allianceTool;
			final boolean f_selection = selection;

			// These events fire after runToolRunner has returned and its finally block has run.
			// Order: created, then select, then creation completed. A failure there is logged, and
			// the completed events and the wakeup still happen.
			Thread runThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						f_aTool.triggerCreatedGOEvent(aGO);
						if (f_selection && !(aGO instanceof GFDrawing))
							manager.select(aGO);
						f_aTool.triggerGOCreationCompletedEvent(aGO);
					}
					catch (Exception ex)
					{
						MessageHandler.error(ex);
					}

					triggerCompletion(f_aTool, f_allianceTool);

					synchronized (CreationToolRunner.this)
					{
						toolCompleted = true;
						CreationToolRunner.this.notifyAll();
					}
				}
			}, "CreationToolRunner");

			// One step below the caller's priority, never below MIN_PRIORITY: a caller at 5 gives
			// 4, a caller at 1 stays at 1.
			int newPriority = Thread.currentThread().getPriority() - 1;	// this thread should run at a lower priority
			runThread.setPriority(Math.max(newPriority, Thread.MIN_PRIORITY));

			runThread.start();
		}
		catch (GFException ex)
		{
			// GFException passes through as is. Anything else is logged and rethrown as a
			// GFException carrying only the class name.
			if (allianceTool != null)
				triggerCompletion(aTool, allianceTool);
			throw ex;
		}
		catch (Exception ex)
		{
			MessageHandler.error(ex);
			if (allianceTool != null)
				triggerCompletion(aTool, allianceTool);
			throw new GFException(ex.getClass().getName());
		}
		finally
		{
			if (manager != null)
			{
				manager.enableRedraw();
				manager.redraw();
			}
		}
	}

	/**
	 * Run creation tool that has a GFHostGO based tool. Repaint occurs on exit,
	 * AFTER the new component is painted.
	 */
	protected void runToolRunner(GFCreationTool aTool, final java.awt.Container parent, Object constraints, int index) throws GFException
	{
		AllianceTool allianceTool = null;

		GFGO prototype = aTool.getPrototype();
		
		// A null prototype is allowed. A non-host prototype throws before the try block, so it is
		// neither logged nor wrapped.
		if (prototype != null && ! (prototype instanceof GFHostGO))
		{
			throw new IllegalArgumentException("Tool prototype must be a GFHostGO");
		}

		GFGO copy = (prototype == null) ? null : prototype.copyForCreation();
		try
		{
			GFCreatingGOEvent goe = aTool.triggerCreatingGOEvent(copy, null, null);
			if (goe.isVetoed())
				throw new GFException("Creation vetoed");
				
			this.aGO = goe.getGraphicObject();
			
			// Thrown inside the try block, so callers receive it as a GFException named after
			// IllegalStateException.
			if (! (this.aGO instanceof GFHostGO))
				throw new IllegalStateException("GFGO returned by tool is not a GFHostGO.");
			
			java.awt.Component component = ((GFHostGO)aGO).getHostComponent();
			// Hidden while it is added and shown afterwards, even when there is no parent.
			component.setVisible(false);
			if (parent != null)
			{
				// A negative index appends; null constraints use the plain add overloads.
				if (index >= 0)
				{
					if (constraints != null)
						parent.add(component, constraints, index);
					else parent.add(component, index);
				}
				else
				{
					if (constraints != null)
						parent.add(component, constraints);
					else parent.add(component);
				}
			}
			component.setVisible(true);
			
			final GFCreationTool f_aTool = aTool;
			final GFCreationTool f_allianceTool = allianceTool;

			Thread runThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						f_aTool.triggerCreatedGOEvent(aGO);
						f_aTool.triggerGOCreationCompletedEvent(aGO);
					}
					catch (Exception ex)
					{
						MessageHandler.error(ex);
					}

					// Here the completed events fire while holding the runner's monitor, so they
					// finish before any waiter wakes.
					synchronized (CreationToolRunner.this)
					{
						toolCompleted = true;
						triggerCompletion(f_aTool, f_allianceTool);
						CreationToolRunner.this.notifyAll();
					}
				}
			}, "CreationToolRunner");

			int newPriority = Thread.currentThread().getPriority() - 1;	// this thread should run at a lower priority
			runThread.setPriority(Math.max(newPriority, Thread.MIN_PRIORITY));

			runThread.start();
		}
		catch (GFException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			MessageHandler.error(ex);
			throw new GFException(ex.getClass().getName());
		}
		finally
		{
			// The parent is repainted on every exit, including a veto or failure.
			if (parent != null)
				parent.repaint();
		}
	}

	private void setGFGO(GFGO aGO)
	{
		this.aGO = aGO;
	}

	/** Fires the tools' completed events and ends the delegation that the run began. */
	private static void triggerCompletion(GFCreationTool aTool, GFCreationTool allianceTool)
	{
		aTool.triggerCompletedEvent();
		aTool.endDelegationFor(aTool.getParent());	// if in delegation, end delegation in host
		if (allianceTool != null)
		{
			allianceTool.triggerCompletedEvent();
		}
	}

	public GFGO getGFGO()
	{
		return this.aGO;
	}

	/**
	 * Listen to the Creation Tool to determine when the tool has completed. This is
	 * mainly of use for creation tools that were not invoked as a result of a mouse
	 * event. The call will block until the tool completes.
	 */
	public void waitForCompletion()
	{
		synchronized (this)
		{
			// Returns at once if the tool has completed or no object was created. There is a
			// single wait with no recheck, so a wakeup or an interrupt simply returns.
			if (! toolCompleted && aGO != null)
			{
				try
				{
					wait();
				}
				catch (InterruptedException ex)
				{
					// don't need to tell me
				}
			}
		}
	}

	/**
	 * Listen to the Creation Tool to determine when the tool has completed. This is
	 * mainly of use for creation tools that were not invoked as a result of a mouse
	 * event. This call will block until the tool completes, or nMSecs, whichever is
	 * first.
	 */
	public void waitForCompletion(long nMSecs)
	{
		synchronized (this)
		{
			if (! toolCompleted && aGO != null)
			{
				try
				{
					// As with Object.wait, 0 waits with no timeout and a negative value throws
					// IllegalArgumentException.
					wait(nMSecs);
				}
				catch (InterruptedException ex)
				{
					// don't need to tell me
				}
			}
		}
	}
}
