/*
 * Shows a tool palette as a grid of toggle buttons: a row or column of category buttons, and
 * beside it the buttons for the tools of the one selected category. buildGO makes one hosted
 * button per palette element and records it in paletteMap three ways: element to GO, GO to
 * element, and button to element. releasePair undoes all three. Category buttons are built when a
 * category is added, and tool buttons only when their category is selected. Drop targets held in
 * dtMap are attached to a button whenever that button exists. Drag gestures on AllianceTool
 * buttons start copy drags, and inDnD mutes button clicks while a drag runs.
 */
package com.valranix.alliance.component.client.gf.go;

import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.swing.AllianceJPopupMenuTool;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.base.draw.OSIAsyncDisplaySystem;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFButtonGO;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.GFToolPaletteGO;
import com.objectshare.gf.tool.GFGOActionTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.GFToolPaletteElement;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;
import com.objectshare.gf.tool.swing.GFJPopupMenuTool;
import com.objectshare.gf.tool.swing.event.GFJPopupMenuToolListener;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class AllianceToolPaletteGO extends GFToolPaletteGO
	implements DragSourceListener, DragGestureListener
{

	static final long serialVersionUID = 7705889214286065791L;

	public static final int HORIZONTAL = 0,
			VERTICAL = 1;

	protected int orientation = HORIZONTAL;

	/**
	 * Maps a palette element to its DropTarget. An entry can exist before its button is built, and
	 * buildGO attaches it later.
	 */
	protected Map dtMap = new HashMap(); // map<Object, DropTarget>
	
	/**
	 * Set when a drag gesture is recognized and cleared when the drop ends, so the button's action
	 * listener ignores the click that ends a drag.
	 */
	protected transient boolean inDnD = false;

	
	/**
	 * Categories in display order. This order decides category positions and which category is
	 * picked after a removal.
	 */
	protected Vector managedCategories = null; // Vector(GFToolCategory)
	/**
	 * The category whose tools are shown. When it is null, getTools returns an empty vector.
	 */
	protected transient GFToolCategory selectedCategory = null;

	public AllianceToolPaletteGO(GFToolPalette aPalette)
	{
		super(aPalette);
		buttonHeight = 27;
		buttonWidth = 27;
	}

	/**
	 * Create graphical objects for the tools in this palette.
	 */
	protected void buildGOs()
	{
		// Builds only the category buttons; tool buttons come from selectCategory when the saved
		// selection is restored.
		if (managedCategories == null)
			managedCategories = new Vector();
			
		buildGOs(managedCategories);
		
		repositionCategories();
		
		if (selectedCategory != null)
			selectCategory(selectedCategory);
		
		GFDrawingManager mgr = getManager();
		if (mgr != null) {
			GFDrawingCanvas canvas = mgr.getCanvas();
			canvas.invalidate();
			canvas.validate();
			canvas.repaint();
		}
		
	}
	
	public void toolCategoryAdded(GFPaletteCategoryEvent anEvent) {
	
		// Intentionally empty; categories are added through addToolCategory.
	}
	
	public void toolCategoryRemoved(GFPaletteCategoryEvent anEvent) {
		
		GFToolCategory category = anEvent.getCategory();
		removeToolCategory(category);
	}

	public void addToolCategory(GFToolCategory category) {
		
		if (managedCategories == null) {
			managedCategories = new Vector();
		}
		
		managedCategories.add(category);
		buildGO(category);
		repositionCategories();
		// A new category is selected only if it is the palette's current category.
		if (category == palette.getCategory())
			selectCategory(category);
		redraw();
	}

	public void removeToolCategory(GFToolCategory category) {
		
		if (managedCategories != null) {
			int index = managedCategories.indexOf(category);
			if (index >= 0) {

				managedCategories.remove(category);
				setDropTarget(category, null);
				Vector tools = category.getTools();
				Iterator itr = tools.iterator();
				while(itr.hasNext()) {
					
					setDropTarget((GFTool)itr.next(), null);
				}
				releasePair(category);
				repositionCategories();
				redraw();
				if (managedCategories.size() > 0) {
					// Keeps the same position, clamped to the new end. Removing index 2 of three
					// categories leaves two, so min(2, 1) selects index 1.
					index = Math.min(index, managedCategories.size() - 1);
					GFToolCategory c = (GFToolCategory)managedCategories.get(index);
					selectCategory(c);
					return;
				}
				
				// Reached only when the last category was removed, leaving nothing to select.
				selectedCategory = null;
			}
		}
	}
	
	public void removeAllToolCategories() {
		
		// Cleared first so no later step treats a released category as shown.
		selectedCategory = null;
		if (managedCategories != null) {
			
			Iterator citr = managedCategories.iterator();
			while(citr.hasNext()) {

				GFToolCategory category = (GFToolCategory)citr.next();
				setDropTarget(category, null);
				Vector tools = category.getTools();
				Iterator itr = tools.iterator();
				while(itr.hasNext()) {
					
					setDropTarget((GFTool)itr.next(), null);
				}
				releasePair(category);
			}
			// Cleared only after the loop, because removing entries while iterating
			// managedCategories would break the iterator.
			managedCategories.clear();
			
			repositionCategories();
			redraw();
		}		
	}

	/**
	 * Override this method to create the appropriate drawing canvas.
	 */
	public GFDrawingCanvas newDrawingCanvas()
	{
		GFDrawingCanvas answer;

		answer = new GFDrawingCanvas()
		{
			public boolean isDoubleBufferingInEffect()
			{
				return false;
			}
		};
		answer.setDisplaySystem(new OSIAsyncDisplaySystem());
		// Room for a two-by-two block of 27-pixel buttons plus one pixel: 55 by 55.
		answer.setPreferredSize(buttonWidth * 2 + 1, buttonHeight * 2 + 1);

		GFDrawingManager mgr = answer.getManager();
		mgr.add(this);
		// The popup menu tool receives input first and passes it to the action tool for this
		// palette. getJPopupMenuTool finds it again by walking this chain.
		mgr.setTool(new AllianceJPopupMenuTool().setSubTool(new GFGOActionTool(this)));
		return answer;
	}
	
	protected GFJPopupMenuTool getJPopupMenuTool() {

		// Walks the tool and its sub-tools and returns the first popup menu tool. It returns null
		// when the chain has none, and both listener methods then do nothing.
		GFTool tool = getManager().getTool();
		while(tool != null) {
			if (tool instanceof GFJPopupMenuTool)
				return (GFJPopupMenuTool)tool;
			tool = tool.getSubTool();
		}

		return null;
	}
	
	public void addPopupMenuToolListener(GFJPopupMenuToolListener listener)
	{
		GFJPopupMenuTool tool = getJPopupMenuTool();
		if (tool != null)
			tool.addPopupMenuToolListener(listener);
	}
	
	public void removePopupMenuToolListener(GFJPopupMenuToolListener listener)
	{
		GFJPopupMenuTool tool = getJPopupMenuTool();
		if (tool != null)
			tool.removePopupMenuToolListener(listener);
	}
	
	protected void repositionGOs(Vector aVector, int startX, int startY)
	{
		int x = startX,
			y = startY;

		Enumeration e = aVector.elements();
		while(e.hasMoreElements())
		{
			Object t = e.nextElement();
			// Each element in aVector must already have a GO in paletteMap, or go is null and
			// displayBox fails. getTools and getCategories return only built elements.
			GF2DGO go = (GF2DGO)paletteMap.get(t);

			GF2DRectangle box = go.displayBox();
			// Moves by the offset rather than to an absolute spot, so a button lands at (x, y)
			// wherever it was before.
			go.translate(x - box.x, y - box.y);

			add(go);
			
			// Horizontal steps along a row and vertical down a column. Three horizontal tools
			// starting at (0, 27) land at x = 0, 27 and 54.
			if(orientation == HORIZONTAL)
				x += buttonWidth;
			else
				y += buttonHeight;
		}
	}
	
	protected void repositionTools()
	{
		// Tools sit one button away from the category strip: the second row when horizontal, the
		// second column when vertical.
		if(orientation == HORIZONTAL)
			repositionGOs(getTools(), 0, buttonHeight);
		else
			repositionGOs(getTools(), buttonWidth, 0);
	}
	
	protected void repositionCategories()
	{
		repositionGOs(getCategories(), 0, 0);
	}
	
	public void setOrientation(int orientation) {
	
		if (this.orientation != orientation) {

			this.orientation = orientation;
			repositionCategories();
			repositionTools();
			GFDrawingManager mgr = getManager();
			if (mgr != null) {
				GFDrawingCanvas dc = mgr.getCanvas();
				dc.invalidate();
				dc.repaint();
			}
		}
	}
	
	public int getOrientation(int orientation) {
		
		return this.orientation;
	}

	public void toolAdded(GFPaletteToolEvent anEvent) {
		
		GFToolCategory category = anEvent.getCategory();
		// Only tools in the shown category get a button now; other tools are built
		// when their category is selected.
		if (category == selectedCategory) {
			
			GFTool tool = anEvent.getTool();
			buildGO(tool);
			repositionTools();
			if (tool == anEvent.getPalette().getTool())
				selectTool(tool);
			redraw();
		}
	}
	
	public void toolRemoved(GFPaletteToolEvent anEvent) {
		
		GFTool tool = anEvent.getTool();
		// Detaches the drop target before the superclass releases the tool's button.
		setDropTarget(tool, null);
		super.toolRemoved(anEvent);
	}
	
	protected void buildGOs(Vector aVector)
	{
		Enumeration e = aVector.elements();
		while(e.hasMoreElements())
		{
			GFToolPaletteElement element = (GFToolPaletteElement)e.nextElement();
			buildGO(element);
		}
	}
	
	public void selectCategory(GFToolCategory aCategory)
	{
		if (managedCategories != null &&
			managedCategories.contains(aCategory)) {
			
			releaseTools();
			// Marks the chosen category's button as selected and clears the others.
			selectGO(aCategory, getCategories());
			if (aCategory != null) {
				
				selectedCategory = aCategory;
				// Rebuilds the tool buttons for the new category. paletteMap then holds them, so
				// getTools returns them for positioning.
				buildGOs(aCategory.getTools());
				
				repositionTools();
				// Selects the palette's current tool so its button shows pressed, if it belongs to
				// this category.
				selectTool(palette.getTool());
			}
			
			GFDrawingManager mgr = getManager();
			if(mgr != null) {

				GFDrawingCanvas canvas = mgr.getCanvas();
				canvas.invalidate();
				canvas.repaint();
			}
		}
	}

	public GFGO getGO(GFToolPaletteElement aTool) {
		
		return (GFGO)paletteMap.get(aTool);
	}

	protected void buildGO(final GFToolPaletteElement aTool)
	{
	   // Interpret the description and image as appropriate for the
	   // different kinds of participants...the description will override
	   // the tooltip, and the image the icon for the button.
	   
	   String description = aTool.getDescription();
	   
	   Image image = aTool.getImage();
	   Icon icon = null;
	   
	   if (image == null)
	      MessageHandler.debug(10, "Image for palette element is null.");
	   else {
	         
	      icon = new ImageIcon(image);
	      
	      // Scale is the smaller of the height and width ratios, capped at 1, so the icon fits the
	      // button with its aspect kept. For a 54 by 40 image in a 27 by 27 button, the ratios are
	      // 0.675 and 0.5, so scale is 0.5 and the icon becomes 27 by 20.
	      float iconWidth = icon.getIconWidth();
	      float iconHeight = icon.getIconHeight();
	      float scale = 1.0f;
	      
	      if (iconHeight > buttonHeight)
	         scale = Math.min(scale, buttonHeight/iconHeight);
	         
	      if (iconWidth > buttonWidth)
	         scale = Math.min(scale, buttonWidth/iconWidth);
	         
	      // Images that already fit keep their own size, and smaller images are never enlarged.
	      if (scale < 1) {
	         icon = new ImageIcon(image.getScaledInstance((int)(iconWidth * scale), (int)(iconHeight * scale), 0));
	      }
	   }
	   
	   GF2DRectangle rect = new GF2DRectangle(0, 0, buttonWidth, buttonHeight);

	   JToggleButton button = new JToggleButton(icon);
	   // The host GO places the Swing button on the canvas inside a rectangle the size of one
	   // button.
	   final GFHostGO go = new GFHostGO(button,rect);
	   
	   // Three entries per element. The element key finds the GO, the GO key serves releasePair,
	   // and the button key lets dragGestureRecognized map the gesture's component back to its
	   // tool.
	   paletteMap.put(aTool, go);
	   paletteMap.put(go, aTool);
	   paletteMap.put(button, aTool);
	   go.setMetaObject(aTool);
	   
	   // A tooltip is set only when the description differs from the element's default.
	   if((description != null) && (!description.equals(aTool.getDefaultDescription())))
	      button.setToolTipText(description);
	   
	   button.addActionListener(new ActionListener()
		{
		   public void actionPerformed(ActionEvent evt)
			{
				if (inDnD)
					return; // a drag operation is in progress
				
				// A tool button makes that tool current in the palette, while a category button
				// switches the shown tool row.
				if (aTool instanceof GFTool)
				   palette.setTool((GFTool)aTool);
				else if (aTool instanceof GFToolCategory)
				   selectCategory((GFToolCategory)aTool);
			}
		});
		
		button.addMouseListener(new MouseAdapter()
		{
			private void triggerPopupMenu(MouseEvent e){
				
				GFJPopupMenuTool popupTool = getJPopupMenuTool();
				if (popupTool instanceof AllianceJPopupMenuTool)
					((AllianceJPopupMenuTool)popupTool).popupMenuFor(go);
			}
			
			// The popup trigger is checked on press, release and click, because Swing marks a
			// different mouse event as the trigger on each platform.
			public void mouseClicked(MouseEvent e) {
				
				if (e.isPopupTrigger()) {
					triggerPopupMenu(e);
				}
			}
			
			public void mousePressed(MouseEvent e) {
				
				if (e.isPopupTrigger()) {
					triggerPopupMenu(e);
				}
			}
			
			public void mouseReleased(MouseEvent e) {
				
				if (e.isPopupTrigger()) {
					triggerPopupMenu(e);
				}
			}
		});
		
		// Only AllianceTool buttons can start a drag, and this palette listens for the gesture.
		if (aTool instanceof AllianceTool) {
				
			DragSource dragSource = DragSource.getDefaultDragSource();
			dragSource.createDefaultDragGestureRecognizer(
				button,  
				DnDConstants.ACTION_COPY,
				this);
		}
				
		if (dtMap != null) {
			
			DropTarget dropTarget = (DropTarget)dtMap.get(aTool);
			if (dropTarget != null) {
				dropTarget.setComponent(button); // This will add the button as a drop target
			}
		}
	}
	
	/**
	 * Removes the key, then its partner value in turn. Removing the key before recursing stops the
	 * GO-to-element link from looping back. For a GO it also drops the button key and takes the GO
	 * off the canvas.
	 */
	protected void releasePair(Object aKey)
	{
		if (aKey != null) {
			
			Object aValue = paletteMap.get(aKey);
			if (aValue != null) {
			
				paletteMap.remove(aKey);
				releasePair(aValue);
			}
			
			if (aKey instanceof GF2DGO) {
				if (aKey instanceof GFHostGO) {
					paletteMap.remove(((GFHostGO)aKey).getHostComponent());
				}
				remove((GF2DGO)aKey);
			}
		}
	}
	
	/**
	 * Sets each element's button to selected only when it is the chosen element. It handles both
	 * plain button GOs and hosted Swing buttons.
	 */
	protected void selectGO(Object selectedElement, Vector aVector)
	{
		Enumeration e = aVector.elements();
		while(e.hasMoreElements())
		{
			Object elem = e.nextElement();
			Object go = paletteMap.get(elem);
			if (go instanceof GFButtonGO)
				((GFButtonGO)go).setState(elem == selectedElement);
			else
			if (go instanceof GFHostGO) {
				
				Component c = ((GFHostGO)go).getHostComponent();
				if (c instanceof AbstractButton) {
					
					((AbstractButton)c).setSelected(elem == selectedElement);
				}
			}
		}
	}
	
	/**
	 * Returns the selected category's tools that have built buttons, in category order.
	 */
	protected Vector getTools()
	{
		Vector answer = new Vector();

		if (selectedCategory != null) {
			Vector tools = selectedCategory.getTools();
			Enumeration e = tools.elements();
			while(e.hasMoreElements()) {
				
	   		Object  t = e.nextElement();
	   		if(paletteMap.containsKey(t))
	     			answer.addElement(t);
	   		}

			return answer;
		}		
		
		return answer;
	}

	protected Vector getCategories()
	{
		Vector answer = new Vector();

		if (managedCategories != null) {

			Enumeration e = managedCategories.elements();
			while(e.hasMoreElements()) {
	   		
				Object  c = e.nextElement();
	   			if(paletteMap.containsKey(c))
				answer.addElement(c);
			}
		}

		// Adds any category found among paletteMap's values that is not already listed, placing it
		// after the managed categories.
		Enumeration e = paletteMap.elements();
		while(e.hasMoreElements()) {
	   		
			Object  c = e.nextElement();
	   		if((c instanceof GFToolCategory) && !answer.contains(c))
			answer.addElement(c);
	   	}
		
		return answer;
	}
	
	public void setDropTarget(GFToolPaletteElement toolPaletteElement, DropTarget dropTarget) {
			
		DropTarget oldDropTarget;
		
		// A null target removes the mapping; otherwise the new target replaces the old one.
		if (dropTarget == null)
			oldDropTarget = (DropTarget)dtMap.remove(toolPaletteElement);
		else
			oldDropTarget = (DropTarget)dtMap.put(toolPaletteElement, dropTarget);			
						
		// A replaced target is detached from its button so it stops receiving drops. Setting the
		// same target again keeps it attached.
		if (oldDropTarget != null &&
				 oldDropTarget != dropTarget) {
				 
				 oldDropTarget.setComponent(null);
		}
			
		// If the element has no button yet, only the map is updated, and buildGO attaches the
		// target when the button is made.
		if (dropTarget != null) {
				
			GFGO aGO = getGO(toolPaletteElement);
			if (aGO instanceof GFHostGO) {

				Component c = ((GFHostGO)aGO).getHostComponent();
				dropTarget.setComponent(c); // This will add the button as a drop target
			}
		}
	}
		
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragEnter(DragSourceDragEvent dsde) {
					
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
		
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dragOver(DragSourceDragEvent dsde) {
		
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
		
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
	 */
	public void dropActionChanged(DragSourceDragEvent dsde){
		
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	public void dragExit(DragSourceEvent dse){
		
		// Outside any drop site, the cursor shows copy-no-drop.
		dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
	}
		
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
	 */
	public void dragDropEnd(DragSourceDropEvent dsde){
		
		DnDUtil.setCursorForDragSourceEvent(dsde);
		inDnD = false;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
				
		// Set before anything else so the action event from this press is ignored.
		inDnD = true;
		
		Component component = dge.getComponent();
		GFTool tool = (GFTool)paletteMap.get(component);
		if (tool instanceof AllianceTool) {
			
			GFTool currentTool = palette.getTool();
			// Un-presses the dragged button when it is not the current tool, so it does not look
			// selected after the drag.
			if (tool != currentTool &&
				 component instanceof AbstractButton) {
				((AbstractButton)component).getModel().setPressed(false);
			}
			
			// Ends the current tool before the drag: an active tool is completed, and an idle one
			// only fires its completed event.
			if (currentTool.isActive())
				currentTool.complete();
			else
				currentTool.triggerCompletedEvent();
		
			AllianceTool.AllianceToolTransferable transferable = ((AllianceTool)tool).getTransferable();
			Image image = tool.getImage();
			
			if (image != null &&
			    DragSource.isDragImageSupported()) {
				// The offset centers the drag image on the cursor. A 32 by 32 image gets the point
				// (-16, -16).
				Point point = new Point(-image.getWidth(null)/2,
										-image.getHeight(null)/2);
		
				dge.startDrag(DragSource.DefaultCopyNoDrop, image,
					  point,
					  transferable, this);
			}
			else {
		
				dge.startDrag(DragSource.DefaultCopyNoDrop,
					  transferable, this);
			}

		}
		else {
			
			// Gestures from components not mapped to an AllianceTool are cancelled and the drag
			// flag is cleared, so clicks work again.
			dge.getSourceAsDragGestureRecognizer().resetRecognizer();
			inDnD = false;
		}
	}
}
