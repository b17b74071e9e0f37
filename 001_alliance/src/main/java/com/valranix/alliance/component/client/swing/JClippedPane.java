package com.valranix.alliance.component.client.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Clips the contents of the panel to its intersection with its ancestors,
 * up to the containing window.
 */
public class JClippedPane extends JPanel
{
	//////////////////////////////////////////////////////////////////////////////
	// Implementation of Container
	//////////////////////////////////////////////////////////////////////////////

	/** Called to specify the layout manager for this container. */
	public void setLayout(LayoutManager mgr) {
		// Layout is applied to the content pane, not to this panel, whose only direct child is the
		// clip panel.
		getContentPane().setLayout(mgr);
	}

	/** Called to add a component to this container. */
	public Component add(Component comp) {
		return getContentPane().add(comp);
	}
		
	/** Called to add a component at a specified index. */
	public Component add(Component comp, int index) {
		return getContentPane().add(comp, index);
	}
	
	/** Called to add a component to this container. */
	public void add(Component comp, Object constraints) {
		getContentPane().add(comp, constraints);
	}
	
	/** Called to add a component at a specified index and with a certain constraint. */
	public void add(Component comp, Object constraints, int index) {
		getContentPane().add(comp, constraints, index);
	}
	
	/** Called to add a named sub-component to this panel. */
	public Component add(String name, Component comp) {
		return getContentPane().add(name, comp);
	}
	
	/** Called to remove a sub-component from this panel. */
	public void remove(Component child) {
		getContentPane().remove(child);
	}
	
	/** Called to remove a sub-component from the specified index. */
	public void remove(int index) {
		getContentPane().remove(index);
	}
	
	/** Called to remove all sub-components from this panel. */
	public void removeAll() {
		getContentPane().removeAll();
	}
	
	/** Assign the content pane for this panel. */
	public void setContentPane(Container contentPane) {
		if (contentPane == null)
			throw new IllegalArgumentException("Content pane cannot be null");
		
		Panel clipPanel = null;
		// The clip panel and both listeners are installed only on the first call. Later calls keep
		// them and swap only the content pane. super.getComponentCount() counts this panel's own
		// children.
		if (super.getComponentCount() == 0)
		{
			// A null layout keeps the bounds set here and by clipToAncestor; a layout manager
			// would override them.
			clipPanel = new Panel(null);
			
			// super.add is needed because the overridden add would route through getContentPane
			// and call back into this method.
			super.add(clipPanel);
		
			// Clip to the containing window once, when the panel is first sized.
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					// Removing itself makes this run for the first resize only. Later changes come
					// from the hierarchy bounds listener.
					removeComponentListener(this);
					clipToAncestor(SwingUtilities.getWindowAncestor(JClippedPane.this));
					validate();
				}
			});
			
			// Re-clip whenever an ancestor moves or resizes.
			addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
				public void ancestorMoved(HierarchyEvent evt) {
					clipToAncestor(evt.getChangedParent());
				}
				public void ancestorResized(HierarchyEvent evt) {
					clipToAncestor(evt.getChangedParent());
				}
			});
		}
		else
		{
			clipPanel = (Panel)getComponent(0);
			clipPanel.removeAll();
		}
		
		clipPanel.add(contentPane);
		contentPane.setBounds(0, 0, getWidth(), getHeight());
	}
	
	/** Get the content pane for this panel. */
	public Container getContentPane() {
		// Adding to the panel or setting its layout before any setContentPane installs a default
		// JPanel.
		if (getComponentCount() == 0)
			setContentPane(new JPanel());
		
		// The structure is always: this panel, then the clip panel at index 0, then the content
		// pane at index 0.
		return (Container)((Panel)getComponent(0)).getComponent(0);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Helper Methods
	//////////////////////////////////////////////////////////////////////////////

	/** Clip the view to the specified ancestor. */
	protected void clipToAncestor(Container ancestor)
	{
		if (ancestor == null) return;
		
		// Adjust the shape of the containing panel.
		Rectangle clipRect = getBounds();
		// The offsets track this panel's origin in each parent's coordinates as the walk goes up.
		int offsetX = clipRect.x;
		int offsetY = clipRect.y;
		clipRect.y = 0;
		clipRect.x = 0;
		
		// Walk up the component heirarchy and collect the clipping shape.
		Component parent = this;		
		// The ancestor must lie on the parent chain. Otherwise getParent eventually returns null
		// and getBounds throws. Example: this at (10,20), size 100x50, in an 80x60 parent gives a
		// clip of (0,0,70,40).
		do {
			parent = parent.getParent();
			Rectangle parentRect = parent.getBounds();
			
			// Compute intersection of shapes in local coordinates.
			SwingUtilities.computeIntersection(-offsetX, -offsetY, parentRect.width, parentRect.height, clipRect);
			offsetX += parentRect.x;
			offsetY += parentRect.y;
		}
		while (parent != ancestor);

		Dimension thisSize = getSize();
		Panel clipPanel = (Panel)getComponent(0);
		clipPanel.setBounds(clipRect);
		Container contentPane = (Container)clipPanel.getComponent(0);
		// The negative origin keeps the content at full size in the same place, so only the
		// clipped part shows.
		contentPane.setBounds(-clipRect.x, -clipRect.y, thisSize.width, thisSize.height);
	}
}
