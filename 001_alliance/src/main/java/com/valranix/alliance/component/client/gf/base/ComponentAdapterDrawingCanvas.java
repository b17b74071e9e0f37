package com.valranix.alliance.component.client.gf.base;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.gf.go.AnnotationSupport;
import com.objectshare.base.draw.OSIAsyncDisplaySystem;
import com.objectshare.base.draw.OSIGraphicsDisplaySystem;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingLayer;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFQueuedDrawingCanvas;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingXFormAdapter;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOReshapingEvent;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;
import com.objectshare.gf.go.event.GFCompositeGOAdapter;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Drawing canvas owned by a ComponentAdapterImpl. It keeps a pad layer and
 * a background layer and keeps each component's pad GO in step with the
 * component's location, shape and selection.
 */
public class ComponentAdapterDrawingCanvas extends GFQueuedDrawingCanvas {

	static final long  serialVersionUID   = 8828265432549824203L;

	GFDrawingLayer padLayer;

	GFDrawingLayer backgroundLayer;
	
	
	// Pass-through class to get at a protected method.
	class JKeyEventComponent extends JPanel {

		public void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
		}

	}
	final JKeyEventComponent keyEventComponent = new JKeyEventComponent();
	

    //
    //padSelectionAdapter is used to link a selection 
    //event on the Pad to a selection Event on the BeanGO
    final GFGOSelectionAdapter padSelectionAdapter = new GFGOSelectionAdapter() {

		// Selecting a component detaches its pad's constraint connectors, and unselecting
		// reattaches them. GOs with no adapter are ignored.
		public void goSelected(GFGOEvent ev) {
			
	    	GFGO selectedGO = ev.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(selectedGO);
			if (ca != null) {
				GFGO padGO =ca.getPadGO();
				AnnotationSupport.disconnectConstraintConnectors(padGO);
			}
			
		}

		public void goUnselected(GFGOEvent ev) {
			
	    	GFGO selectedGO = ev.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(selectedGO);
			if (ca != null) {
				GFGO padGO =ca.getPadGO();
				AnnotationSupport.reconnectConstraintConnectors(padGO);
			}
		}
	};

    //
    //padLocationAdapter is used to link event on the Pad to a location Event on the BeanGO
    final GF2DGOLocationListener padLocationAdapter = new GF2DGOLocationAdapter() {

    	//sets of gos are used to prevent circular notifications
    	Set reshapingGOs = new HashSet();
    	Set translatingGOs = new HashSet();
    	
		public void aboutToReshapeGO(GF2DGOReshapingEvent anEvent) {
			
    		GF2DGO theGO = anEvent.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(theGO);						
			
			// A GO stays in reshapingGOs from here until goReshaped removes it. A reshape of the
			// other GO started in that window does not reshape this one again.
			if (!reshapingGOs.contains(theGO)) {
				
				reshapingGOs.add(theGO);
				
		    	// ca is used without a null check, so every GO this listener sees must have an
		    	// adapter.
		    	if (theGO == ca.getComponent()) {
		    		
		    		//Constrain the reshaping event so that  pad inside of the BeanGOs border
					GF2DRectangle eventBB = anEvent.getBoundingBox();
					GF2DGO padGO = ca.getPadGO();
					if (!reshapingGOs.contains(padGO)) {
						// The pad takes the requested box first, and the box it actually ends up
						// with is what the component is given.
						padGO.reshape(eventBB);
					}
					
					GF2DRectangle padBB = padGO.displayBox();
					if (!eventBB.equals(padBB)) {
						GF2DPoint [] points = anEvent.getPoints();
						if (points != null) {
							for (int i =0; i<points.length; i++) {
								if (!padGO.containsPoint(points[i])) {
									// Points outside the pad are clamped into its box. With pad
									// x=10 and width=100, a point at x=150 becomes 110 and one at
									// x=5 becomes 10.
									float x = Math.max(points[i].x, padBB.x);
									x = Math.min(x, padBB.x+ padBB.width);
									float y = Math.max(points[i].y, padBB.y);
									y = Math.min(y, padBB.y+ padBB.height);
									points[i] = new GF2DPoint(x,y);
								}
							}
							anEvent.setPoints(points);
						}
						anEvent.setBoundingBox(padBB);
					}
		    	}
			}
		}

		
		public void goReshaped(GF2DGOEvent anEvent) {
			
    		GF2DGO theGO = anEvent.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(theGO);
			
			if (theGO == ca.getPadGO()) {
				GF2DGO componentGO = ca.getComponent();
				if (!reshapingGOs.contains(componentGO)) {
					componentGO.reshape(theGO.displayBox());
				}
			}
			// Removal happens whether or not a reshape was passed on, which ends the guard set in
			// aboutToReshapeGO.
			reshapingGOs.remove(theGO);
		}

		
		public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
			
    		GF2DGO theGO = anEvent.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(theGO);
			
			if (!translatingGOs.contains(theGO)) {
				translatingGOs.add(theGO);
				
		    	if (theGO == ca.getComponent()) {
		    		
		    		GF2DGO padGO = ca.getPadGO();
		    		if (!translatingGOs.contains(padGO)) {

		    			//Constrain the translating event so that  component and pad
		    			// always translate together
		    			padGO.translate(anEvent.getTranslation());
		    			// The component's translation is replaced by the pad's actual move: pad
		    			// left-top minus component left-top. A pad at (20,30) and a component at
		    			// (10,10) give (10,20).
		    			GF2DPoint componentPt =padGO.displayLeftTop();
		    			GF2DPoint deltaPt = componentPt.subtract(theGO.displayLeftTop());
		    			anEvent.setTranslation(deltaPt);
		    		}
		    	}
			}
		}

		
		public void goTranslated(GF2DGOEvent anEvent) {
			
    		GF2DGO theGO = anEvent.getGraphicObject();
			ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(theGO);
			
			if (theGO == ca.getPadGO()) {
				GF2DGO componentGO = ca.getComponent();
				if (!translatingGOs.contains(componentGO)) {
					// The component is moved to the pad's left-top unless the component's own
					// translation is already under way.
					componentGO.translateLeftTop(theGO.displayLeftTop());
				}
			}
			// This ends the guard set in aboutToTranslateGO.
			translatingGOs.remove(theGO);
		}
    };
    
	public ComponentAdapterDrawingCanvas(ComponentAdapterImpl ca) {
		
		//Manager dependant commands:
		GFDrawingManager mgr = getManager();
        // getManager() must already return a manager here. The adapter is stored as the drawing's
        // meta object, and getComponentAdapter reads it back.
        GFDrawing drawing = mgr.getDrawing();
        drawing.setMetaObject(ca);
        

		add(keyEventComponent);
	    
	    setDisplaySystem(new OSIAsyncDisplaySystem());
		
		//add the pad layer
		padLayer = new GFDrawingLayer();
		mgr.getDrawing().addFirst(padLayer);

		//add the background layer
		backgroundLayer = new GFDrawingLayer();
		// The background layer also uses addFirst, so it ends up ahead of the pad layer in the
		// drawing's order.
		mgr.getDrawing().addFirst(backgroundLayer);

		//
		//Add the listeners to the pad and the BeanGOs
        padLayer.addCompositeListener(new GFCompositeGOAdapter() {

		    public void goAdded(GFCompositeGOChildEvent e) {
		        GF2DGO padGO = (GF2DGO)e.getChildGO();
		        // Every pad put on the pad layer gets the location listener, and it is removed
		        // again when the pad leaves the layer.
		        padGO.addLocationListener(padLocationAdapter);
		    }

		    public void goRemoved(GFCompositeGOChildEvent e) {
		        GF2DGO padGO = (GF2DGO)e.getChildGO();
		        padGO.removeLocationListener(padLocationAdapter);
		    }

		});
        
        mgr.getActiveLayer().addCompositeListener(new GFCompositeGOAdapter() {
        	
    		//If there is a reordering of GOs inside the layer, the exchanged 
        	//go should not have a opposing pair of fired adding/removing events
        	transient GF2DGO reorderingGO= null;
        		
		    public void aboutToAddGO(GFCompositeGOChildEvent ev) {
		        GF2DGO childGO = (GF2DGO)ev.getChildGO();
		        GFCompositeGO parentGO = ev.getCompositeGO();
		        // A child the layer already holds is being reordered. Its removal and re-add
		        // events are ignored, so its pad and listeners stay in place. aboutToRemoveGO
		        // clears the mark, so an ordinary removal is still handled.
		        if (parentGO.isContainerFor(childGO)) {
		        	reorderingGO = childGO;
		        } else {
		        	reorderingGO = null;
		        }
		    }
		    
		    public void goAdded(GFCompositeGOChildEvent e) {
		        
		    	GF2DGO childGO = (GF2DGO)e.getChildGO();
		    	
		    	// The mark is used only once.
		    	if (childGO == reorderingGO) {
		    		reorderingGO = null;
		    		return;
		    	}
		    	
		    	reorderingGO = null;
		    	
		        ComponentAdapterImpl childca = ComponentAdapterImpl.getComponentAdapterForComponent(childGO);
		        
		        if (childca != null) {
		        	
			        // Only the adapter's own component GO gets a pad and listeners, not other GOs
			        // that map to the same adapter.
			        if (childca.getComponent() == childGO) {
			        	
			        	GF2DGO padGO = childca.getPadGO();
			        	
			        	if (padGO != null) {
				        	// The pad takes the component's box before it joins the pad layer,
				        	// where the pad layer listener attaches padLocationAdapter.
				        	padGO.reshape(childGO.displayBox());
				        	padLayer.add(padGO);
				        }
			            childGO.addLocationListener(padLocationAdapter);
			            childGO.addSelectionListener(padSelectionAdapter);
			        }
		        }	        
		    }

		    public void aboutToRemoveGO(GFCompositeGOChildEvent e) {
		    	reorderingGO= null;
		    }
		    
		    public void goRemoved(GFCompositeGOChildEvent e) {
		        		    	
		    	GF2DGO childGO = (GF2DGO)e.getChildGO();
		    	
		    	if (childGO == reorderingGO) {
		    		return;
		    	}
		    	
		    	reorderingGO = null;
		    	
		        ComponentAdapterImpl childca = ComponentAdapterImpl.getComponentAdapterForComponent(childGO);

		        if (childca != null) {
		        	
			        if (childca.getComponent() == childGO) {
			        	
			        	GF2DGO padGO = childca.getPadGO();
			        	if (padGO != null) {
				            padLayer.remove(padGO);
			        	}
			        	childGO.removeLocationListener(padLocationAdapter);
			        	childGO.removeSelectionListener(padSelectionAdapter);
			        }
		        }	        
		    }
        });
        
        mgr.addTransformListener(new GFDrawingXFormAdapter() {
        	
        	GF2DPoint lastWorldPortOrigin = null;
        	
        	public void drawingTransformChanged(GFDrawingEvent anEvent) {
            	
            	GF2DPoint worldPortOrigin = getWorldPortOrigin();
            	// The first event has a null old value. No event fires when the new origin equals
            	// the previous one.
            	firePropertyChange("worldPortOrigin", lastWorldPortOrigin, worldPortOrigin);
            	lastWorldPortOrigin = worldPortOrigin;
        	}
        });		
	}

	//If the display system has no size yet, give it the canvas bounds before painting.
	public void paint(Graphics g) {
		OSIGraphicsDisplaySystem d = getDisplaySystem();
		Rectangle bounds = d.getBounds();
		if (bounds.width == 0 || bounds.height == 0){
			d.setBounds(this.getBounds());
		}
		super.paint(g);
	}
	
	
	/**
	 * Accesses the ComponentAdapter that owns the drawing of this class
	 * 
	 * @return A reference to the adapter used by this canvas
	 */
	public ComponentAdapterImpl getComponentAdapter() {
		// This is null while there is no manager or no drawing.
		ComponentAdapterImpl rtVal = null;
		
		GFDrawingManager mgr = getManager();
		if (mgr != null) {
			GFDrawing drawing = mgr.getDrawing();
			if (drawing != null) {
				rtVal = (ComponentAdapterImpl)drawing.getMetaObject();
			}
		}
		
		return rtVal;
	}

	public GFDrawingLayer getPadLayer() {
		return padLayer;
	}

	public GFDrawingLayer getBackgroundLayer() {
		return backgroundLayer;
	}
	
	public void setWorldPortOrigin(GF2DPoint origin) {
		GFDrawingManager mgr = getManager();
		mgr.setWorldPortOrigin(origin);
	}
	
	public GF2DPoint getWorldPortOrigin() {
		GFDrawingManager mgr = getManager();
		return mgr.getWorldPort().leftTop();
	}
	
	/**
     * Process mouse events for this component.
     * @param e the mouse event
     */
    protected void processMouseEvent(MouseEvent e) {


    	if (e.getID() == MouseEvent.MOUSE_PRESSED) {
    		// Request that this canvas have focus (thereby unfocusing any text fields that might have focus)
    		requestFocusInWindow();
    	}
        
        
    	// Call Super after attempting to transfer focus
    	super.processMouseEvent(e);
    }

	/**
     * Processes Key events occurring on this component by
     * dispatching them to any registered
     * <code>KeyListener</code> objects.
     * 
     * @param e the key event
     */
	protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
	}

	
}
