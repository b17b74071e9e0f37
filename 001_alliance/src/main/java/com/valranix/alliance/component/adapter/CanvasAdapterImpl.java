package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.base.ComponentAdapterDrawingCanvas;
import com.valranix.alliance.component.client.gf.go.adapter.GF2DGridCenterConstraint;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.swing.DrawingCanvasRootPane;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFHostContainerGO;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

/**
 * The class <code>CanvasAdapterImpl</code> is a specialized
 * adapter for the model component <code>DrawingCanvas</code>.
 */
public class CanvasAdapterImpl extends OrganizerAdapterImpl
                               implements CanvasAdapter
{
    /**
     * Fixed stream identifier for serialized instances. Changing it makes instances written before
     * the change unreadable.
     */
    static final long serialVersionUID = -2482414417444707648L;

    protected static Color defaultDrawingBackground = 
        new Color(255, 255, 224);
// Instance Variables
    protected transient ComponentAdapterDrawingCanvas drawingCanvas = null;
// Transients
    private final transient GF2DGOLocationListener locationConstraint =
        new GF2DGridCenterConstraint (16.0F, 16.0F, 0.0F, 0.0F);
///////////////////////////
// Constructors
///////////////////////////
    public CanvasAdapterImpl()
        throws RemoteException
    {
        super();
    }
///////////////////////////
// Methods
///////////////////////////
    public GFDrawingCanvas getDrawingCanvas ()
    {
        return drawingCanvas;
    }
    public void initializeProperties()
    {
        super.initializeProperties();
        AlliancePropertyDescriptor apd  = new AlliancePropertyDescriptor
           ("snapToGrid", "java.lang.Boolean", Boolean.TRUE);
        // Snapping to the grid is offered as a property that defaults to true.
        caProperties.put ("snapToGrid", apd);
    }
    /**
     * The canvas may be set only once. A second call reports an error and keeps the first canvas.
     * clear() resets it to null, so a new one can be set afterwards.
     */
    void setDrawingCanvas (ComponentAdapterDrawingCanvas drawingCanvas)
    {
        if (this.drawingCanvas != null)
        {
            MessageHandler.error ("Drawing canvas already set");
            return;
        }
        this.drawingCanvas = drawingCanvas;
    }
     /**
      * Creates the canvas and wraps it in a root pane, and the root pane becomes the hosted
      * graphic object. As a result, super.getAccessorComponent() returns the root pane, not the
      * canvas.
      */
     public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        setDrawingCanvas (new ComponentAdapterDrawingCanvas (this));
        drawingCanvas.setBackground (defaultDrawingBackground);
        DrawingCanvasRootPane rootPane = new DrawingCanvasRootPane ();
        rootPane.setContentPane (drawingCanvas);
        anEvent.setGraphicObject(new GFHostContainerGO (rootPane));
    }

    /**
     * Children are added only once the canvas has been created. Accessors are re-enabled in the
     * finally block even when loading the children fails and the catch returns early.
     */
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
    {
        if (drawingCanvas != null) {
            setDrawingCanvasFocus(drawingCanvas);
        }
        try
        {
            Organizer orgModel =  (Organizer)getModelObject();
            Collection objectReferenceOIDs = orgModel.valuesAsOIDs();
            if (objectReferenceOIDs != null) {
                addChildren (objectReferenceOIDs.iterator());
            }
        }
        catch (Exception e)
        {
                MessageHandler.error(e);
                return;
        }
        finally
        {
            enableComponentAccessors();
        }
    }

    protected GF2DGOLocationListener basicGetChildLocationConstraint
                                        (GF2DGO childGO)
    {
        GF2DGOLocationListener listener = null;

        // Only graphic objects held directly by this canvas's manager are snapped. Any other
        // object gets null, meaning no constraint.
        if (drawingCanvas.getManager().includes(childGO) == true)
        {
            listener = locationConstraint;
        }
        return listener;
    }
    /**
     * Accessors must act on the drawing canvas, not on the root pane that wraps it.
     */
    public Object getAccessorComponent ()
    {
        Object accessorComponent = super.getAccessorComponent();
        if (accessorComponent instanceof DrawingCanvasRootPane)
        {
            accessorComponent = drawingCanvas;
        }
        return accessorComponent;
    }
/**
 * Clear the component adapter.
 *
 **/
    public void clear()
    {
        super.clear();
        drawingCanvas = null;
    }

    /**
     * Return a default view origin for a child  component for which the model
     * object has been previously created.
     * 
     * @param objectReferenceOID The model component object OID for which a
     *        default origin is to be determined.
     * @return The default origin in world coordinates.
     */
    public GF2DPoint getDefaultOrigin(OID objectReferenceOID)
    {
        // If the model is instantiated somewhere else and dropped on the canvas
        // there is no info about its location, so pick a random position
        // inside the visible bounds of the canvas.
        int orgX = 0;
        int orgY = 0;
        
        Rectangle viewPort = drawingCanvas.getBounds();
        // A zero size occurs before the canvas is laid out. In that case a 500 by 500 area is
        // used.
        int viewPortWidth = (viewPort.width > 0 ? viewPort.width : 500);
        int viewPortHeight = (viewPort.height > 0 ? viewPort.height : 500);
        
        double randX = Math.random();
        double ratioX = .5 * Math.sqrt(1 - (randX * randX));
        if (randX > .5) { // mirror to the right half
            ratioX = 1 - ratioX;
        }
        orgX = viewPort.x + (int)(ratioX * viewPortWidth);
                
        double randY = Math.random();
        double ratioY = .5 * Math.sqrt(1 - (randY * randY));
        if (randY > .5) // mirror to the lower half
            ratioY = 1 - ratioY;
        orgY = viewPort.y + (int)(ratioY * viewPortHeight);
        
        // The point is picked in view coordinates and converted to world coordinates through the
        // canvas manager.
        GF2DPoint worldOrg = drawingCanvas == null ? new GF2DPoint(orgX, orgY) : 
            drawingCanvas.getManager().viewToWorld (orgX, orgY);

        return worldOrg;
    }

    /**
     * Add a newly created child to the component.
     *
     * @param objectReferenceOID The OID of the child's model component.
     * @see #addChild
     */
    public void addChild(OID objectReferenceOID) throws RemoteException
    {
        // Without a canvas manager there is nothing to draw the child on, so the child is silently
        // skipped.
        GFDrawingManager mgr = (drawingCanvas == null ? null : drawingCanvas.getManager());
        if (mgr == null)
        {
            // MESSAGE -- some reference or accessor is null; do nothing
            return;
        }
        // An OID that is already in the map is not added twice.
        if (childComponentAdapterMap.get(objectReferenceOID) != null)
        { // I have already been added so do nothing.
            return;
        }
        try
        {
            ComponentAdapterImpl ca = newChildForModel(objectReferenceOID);
            OID organizerViewOID = getObjectViewOID();
            OrganizerView orgView = (OrganizerView)organizerViewOID.getObject();
            
            GF2DPoint origin = 
                (GF2DPoint)orgView.getChildViewOrigin(objectReferenceOID);
    
            // A default origin is stored with the organizer view, so later additions of the same
            // child reuse it.
            if (origin == null)
            { // nothing was stored for this location with the organizer view -- 
                // use a default position
                origin = getDefaultOrigin(objectReferenceOID);
                orgView.setChildViewOrigin(objectReferenceOID, origin, ca);
            }
            
            GFCreationTool viewTool = ca.getViewCreationTool();
            new CreationToolRunner(viewTool, mgr, false);
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (GFException e)
        {
        // MESSAGE -- bad error!
            MessageHandler.error(e);
        }
        catch (ClassNotFoundException ex)
        {
            MessageHandler.error(ex);
        }
        catch (IOException ex)
        {
            MessageHandler.error(ex);
        }
        catch (IllegalAccessException ex)
        {
            MessageHandler.error(ex);
        }
        catch (InstantiationException ex)
        {
            MessageHandler.error(ex);
        }
    }
    /**
     * Add new children to the component.
     *
     * @param objectReferenceOIDItr A iterator over the OID objects that are the children 
     * to be added.
     * @see #addChildren
     */
    public void addChildren(Iterator objectReferenceOIDItr)
    {
        // The manager is captured before the children are added, and the canvas is redrawn once
        // after all of them.
        GFDrawingManager mgr = 
            (drawingCanvas == null ? null : drawingCanvas.getManager());

        super.addChildren(objectReferenceOIDItr);

        if (mgr != null) {
            mgr.redraw();
        }
    }
    /**
     * Remove children from the component.
     *
     * @param objectReferenceOIDItr A iterator over the OID objects that are the children 
     * to be removed.
     * @see #removeChildren
     */
    public void removeChildren(Iterator objectReferenceOIDItr)
    {

        // An empty iterator returns without toggling redraw or repainting.
        if (!objectReferenceOIDItr.hasNext()) {
            return;
        }

        GFDrawingManager mgr = 
            (drawingCanvas == null ? null : drawingCanvas.getManager());

        // Redraw is suspended during the removal so the canvas repaints only once. It must be
        // re-enabled before the final redraw.
        if (mgr != null) {
            mgr.disableRedraw();
        }
        super.removeChildren(objectReferenceOIDItr);
        if (mgr != null) {
            mgr.enableRedraw();
            mgr.redraw();
        }
    }
    /**
     * Replace a child of the component.
     *
     * @param objectReferenceOID The OID of the child to be replaced.
     * @see #replaceChild
     */
    public void replaceChild(OID objectReferenceOID) throws RemoteException
    {
        ComponentAdapterImpl ca = getChildAdapter (objectReferenceOID);
        // The pad is detached before beingReplaced(), so it survives the replacement. It is then
        // moved onto the new adapter, which replaces any pad that adapter created, and reshaped to
        // the new component's display box.
        GF2DGO padGO = ca.getPadGO();
        ca.setPadGO(null);
        ca.beingReplaced();
        // At this point the childComponentAdapterMap for the key objectReferenceOID
        // has been cleared -- so we can add it again 
        addChild (objectReferenceOID);
        if (padGO != null)
        {
            ca = getChildAdapter (objectReferenceOID);
            GF2DGO removePadGO = ca.getPadGO();
            if (removePadGO != null)
            {
                removePadGO.remove();
            }
            ca.setPadGO(padGO);
            padGO.reshape(ca.getComponent().displayBox());
        }
    }
    /**
     * Computes a new origin so the anchored point stays fixed: 3 keeps the right edge, 4 keeps
     * right and bottom, 2 keeps the bottom, and 0 keeps the center. For example, with anchor 3 and
     * a width going from 100 to 80, the origin moves 20 to the right. Any other anchor passes a
     * null origin.
     */
    public void childReshaped(ComponentAdapterImpl childCA, Object extent, int anchorPoint)
    {
        GF2DGO childGO = childCA.getComponent();
        if (childGO == null)
            return;
        GF2DDimension newExt2D = (GF2DDimension)extent;
        GF2DPoint org2D = childGO.displayLeftTop();
        GF2DDimension ext2D = childGO.displayExtent();
        GF2DPoint origin = null;
        // shift the origin so that the anchor point stays in place
        if (anchorPoint == 3)
        {
            origin = org2D.add (ext2D.width - newExt2D.width, 0.0F);
        }
        else if (anchorPoint == 4)
        {
            origin = org2D.add (ext2D.width - newExt2D.width, 
                                ext2D.height - newExt2D.height);
        }
        else if (anchorPoint == 2)
        {
            origin = org2D.add (0.0F, ext2D.height - newExt2D.height);
        }
        else if (anchorPoint == 0)
        {
            origin = org2D.add ((ext2D.width - newExt2D.width)/2.0F, 
                                (ext2D.height - newExt2D.height)/2.0F);
        }
        childCA.reshapedAndTranslated (origin, extent);
    }
}
