/*
 * Adapts a workflow model to an editable drawing canvas. When a creation tool asks for a graphic
 * object, toolCreatingGO builds a canvas wrapped in a root pane. When creation completes, the
 * canvas gets focus and one child adapter is added per object reference OID in the workflow. Each
 * child is placed at the origin stored in the organizer view, or at a random default origin that
 * is then saved there, and is drawn by running its view creation tool against the canvas manager.
 * The canvas is null until toolCreatingGO runs and again after clear(), so canvas-dependent
 * methods need that order.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.base.ComponentAdapterDrawingCanvas;
import com.valranix.alliance.component.client.gf.go.adapter.GF2DGridCenterConstraint;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.client.swing.DrawingCanvasRootPane;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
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
import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class WorkflowAdapterImpl extends OrganizerAdapterImpl implements WorkflowAdapter {
    static final long serialVersionUID = -5103577117257747045L;

    /**
     * Shared by every instance and applied to each new canvas in toolCreatingGO.
     */
    protected static Color defaultDrawingBackground = new Color(255, 255, 224);

    /**
     * Transient, so it is not serialized; set once by setDrawingCanvas and reset to null by
     * clear().
     */
    protected transient ComponentAdapterDrawingCanvas drawingCanvas = null;

    /**
     * Snaps to a 16 by 16 grid with no offset; basicGetChildLocationConstraint hands it only to
     * graphic objects the canvas manager holds.
     */
    private final transient GF2DGOLocationListener locationConstraint =
            new GF2DGridCenterConstraint(16.0F, 16.0F, 0.0F, 0.0F);

    public WorkflowAdapterImpl() throws RemoteException {
        super();
    }

    public void initializeProperties() {
        super.initializeProperties();

        AlliancePropertyDescriptor apd;

        // snapToGrid defaults to true and is kept as an adapter property, while the four names
        // below are mapped from the model by name.
        apd = new AlliancePropertyDescriptor("snapToGrid", Boolean.class.getName(), Boolean.TRUE);
        this.caProperties.put("snapToGrid", apd);

        mapModelProperty("name");
        mapModelProperty("copyPropertiesToInstance");
        mapModelProperty("strictMode");
        mapModelProperty("runtimeCheckingMode");
    }

    @Override
    public GFDrawingCanvas getDrawingCanvas() {
        return this.drawingCanvas;
    }

    /**
     * Allows only one assignment: a second call logs an error and keeps the existing canvas, so a
     * repeated toolCreatingGO restyles and rewraps the first canvas rather than a new one.
     */
    void setDrawingCanvas(ComponentAdapterDrawingCanvas drawingCanvas) {
        if (this.drawingCanvas != null) {
            MessageHandler.error("Drawing canvas already set");
            return;
        }
        this.drawingCanvas = drawingCanvas;
    }

    /**
     * The root pane, not the canvas itself, becomes the hosted graphic object;
     * getAccessorComponent later unwraps it back to the canvas.
     */
    public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        setDrawingCanvas(new ComponentAdapterDrawingCanvas(this));
        drawingCanvas.setBackground(defaultDrawingBackground);

        DrawingCanvasRootPane rootPane = new DrawingCanvasRootPane();
        rootPane.setContentPane(this.drawingCanvas);
        anEvent.setGraphicObject(new GFHostContainerGO(rootPane));
    }

    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
        if (this.drawingCanvas != null)
            setDrawingCanvasFocus(drawingCanvas);

        // The finally block enables component accessors even when the model fetch, the cast to
        // Workflow or adding children throws.
        try {
            Workflow orgModel = (Workflow) this.getModelObject();

            // A null collection means no references, so no children are added.
            Collection objectReferenceOIDs = orgModel.valuesAsOIDs();

            if (objectReferenceOIDs != null) {
                addChildren(objectReferenceOIDs.iterator());
            }
        } catch (Exception e) {
            MessageHandler.error(e);
        } finally {
            enableComponentAccessors();
        }
    }

    /**
     * Graphic objects outside this canvas's manager get null, meaning no grid snapping; the canvas
     * must already exist or this throws.
     */
    protected GF2DGOLocationListener basicGetChildLocationConstraint(GF2DGO childGO) {
        GF2DGOLocationListener listener = null;
        if (drawingCanvas.getManager().includes(childGO))
            listener = this.locationConstraint;
        return listener;
    }

    public Object getAccessorComponent() {
        Object accessorComponent = super.getAccessorComponent();
        // The accessor from the superclass is the root pane built in toolCreatingGO; callers get
        // the canvas inside it instead.
        if (accessorComponent instanceof DrawingCanvasRootPane)
            accessorComponent = drawingCanvas;
        return accessorComponent;
    }

    protected OID getPreferredViewOfObject(OID objectRefOID) {
        // No child of a workflow has a preferred view.
        return NO_PREFERRED_VIEW_OID;
    }

    public void clear() {
        super.clear();
        drawingCanvas = null;
    }

    public GF2DPoint getDefaultOrigin(OID objectReferenceOID) {
        // Calculate position to place new guy
        int orgX = 0, orgY = 0;

        Rectangle viewPort = drawingCanvas.getBounds();

        // An unsized canvas, such as bounds of 0 by 0, falls back to 500 by 500.
        int viewPortWidth = viewPort.width > 0 ? viewPort.width : 500;
        int viewPortHeight = viewPort.height > 0 ? viewPort.height : 500;

        double ratioX, ratioY, randX, randY;

        randX = Math.random();
        // With r in [0,1), r up to 0.5 gives a ratio in about [0.433, 0.5], and r above 0.5 is
        // flipped into about (0.567, 1). For example, r = 0.6 gives sqrt(0.64) * 0.5 = 0.4,
        // flipped to 0.6, so x = viewPort.x + 300 on a 500-wide canvas.
        ratioX = (0.5) * Math.sqrt(1 - randX * randX);
        if (randX > 0.5)
            ratioX = 1 - ratioX;

        orgX = viewPort.x + (int) (ratioX * viewPortWidth);

        randY = Math.random();
        ratioY = 0.5 * Math.sqrt(1 - randY * randY);
        if (randY > 0.5)
            ratioY = 1 - ratioY;

        orgY = viewPort.y + (int) (ratioY * viewPortHeight);

        // The point is computed in view pixels and converted to world coordinates through the
        // canvas manager.
        GF2DPoint worldOrg = drawingCanvas == null ?
                new GF2DPoint(orgX, orgY) :
                drawingCanvas.getManager().viewToWorld(orgX, orgY);

        return worldOrg;

    }

    /**
     * Returns silently if there is no canvas or manager, or if an adapter is already mapped for
     * this OID, so duplicate adds do nothing.
     */
    public void addChild(OID objectReferenceOID) throws RemoteException {
        GFDrawingManager mgr = drawingCanvas == null ? null : drawingCanvas.getManager();
        if (mgr == null)
            return;

        if (childComponentAdapterMap.get(objectReferenceOID) != null)
            return;

        try {
            // If the organizer view has no record containing the OID,
            // create the ComponentAdapter, store it in the record for the OID and place
            // it at a default origin.

            // otherwise, create the ComponentAdapter and update it with
            // the current values in the record.

            ComponentAdapterImpl ca = newChildForModel(objectReferenceOID);

            OID organizerViewOID = getObjectViewOID();

            OrganizerView orgView = (OrganizerView) organizerViewOID.getObject();

            GF2DPoint origin = (GF2DPoint) orgView.getChildViewOrigin(objectReferenceOID);

            // A stored origin wins; a default origin is saved together with the new adapter so
            // later loads reuse the same spot.
            if (origin == null) {
                origin = getDefaultOrigin(objectReferenceOID);
                orgView.setChildViewOrigin(objectReferenceOID, origin, ca);
            }

            GFCreationTool viewTool = ca.getViewCreationTool();

            // Constructing the runner drives the child's view creation tool against this canvas's
            // manager.
            new CreationToolRunner(viewTool, mgr, false);
        } catch (RemoteException ex) {
            throw ex;
        } catch (GFException e) {
            MessageHandler.error(e);
        } catch (ClassNotFoundException ex) {
            MessageHandler.error(ex);
        } catch (IOException ex) {
            MessageHandler.error(ex);
        } catch (IllegalAccessException ex) {
            MessageHandler.error(ex);
        } catch (InstantiationException ex) {
            MessageHandler.error(ex);
        }
    }

    public void addChildren(Iterator objectReferenceOIDItr) {
        // The manager is captured before the superclass adds children, and it redraws once after
        // the whole batch rather than per child.
        GFDrawingManager mgr = drawingCanvas == null ? null : drawingCanvas.getManager();

        super.addChildren(objectReferenceOIDItr);

        if (mgr != null)
            mgr.redraw();
    }

    public void removeChildren(Iterator objectReferenceOIDItr) {
        // An empty iterator returns before redraw is touched.
        if (!objectReferenceOIDItr.hasNext())
            return;

        GFDrawingManager mgr = drawingCanvas == null ? null : drawingCanvas.getManager();
        // Redraw stays off during removal so the batch repaints once, after redraw is re-enabled.
        if (mgr != null)
            mgr.disableRedraw();

        super.removeChildren(objectReferenceOIDItr);

        if (mgr != null) {
            mgr.enableRedraw();
            mgr.redraw();
        }
    }

    public void replaceChild(OID<? extends ObjectReference> objectReferenceOID) throws RemoteException {
        ComponentAdapterImpl ca = getChildAdapter(objectReferenceOID);

        // The old pad object is detached before beingReplaced and addChild run. If there was one,
        // it is reattached to the re-fetched adapter, any pad the new adapter created is removed,
        // and it is resized to the new component's display box.
        GF2DGO padGO = ca.getPadGO();
        ca.setPadGO(null);

        ca.beingReplaced();

        addChild(objectReferenceOID);

        if (padGO == null)
            return;

        ca = getChildAdapter(objectReferenceOID);
        GF2DGO removePadGO = ca.getPadGO();
        if (removePadGO != null)
            removePadGO.remove();

        ca.setPadGO(padGO);
        padGO.reshape(ca.getComponent().displayBox());
    }

    /**
     * Example: width 100 shrinking to 80 with anchorPoint 3 moves the left edge right by 20,
     * anchor 4 also adjusts height, anchor 2 only height, and anchor 0 moves by half of each
     * difference. Any other value passes a null origin.
     */
    public void childReshaped(ComponentAdapterImpl childCA, Object extent, final int anchorPoint) {
        GF2DGO childGO = childCA.getComponent();
        if (childGO == null)
            return;

        GF2DDimension newExt2D = (GF2DDimension) extent;
        GF2DPoint org2D = childGO.displayLeftTop();
        GF2DDimension ext2D = childGO.displayExtent();
        GF2DPoint origin = null;

        // Shift the origin so the side opposite the anchor point stays fixed
        if (anchorPoint == 3) {
            origin = org2D.add(ext2D.width - newExt2D.width, 0.0F);
        } else if (anchorPoint == 4) {
            origin = org2D.add(ext2D.width - newExt2D.width, ext2D.height - newExt2D.height);
        } else if (anchorPoint == 2) {
            origin = org2D.add(0.0F, ext2D.height - newExt2D.height);
        } else if (anchorPoint == 0) {
            origin = org2D.add((ext2D.width - newExt2D.width) / 2.0F,
                    (ext2D.height - newExt2D.height) / 2.0F);
        }

        childCA.reshapedAndTranslated(origin, extent);
    }

    /**
     * Opens the workflow's properties dialog titled "Properties - " plus the workflow name; any
     * failure, including a model that is not a Workflow, is logged rather than thrown.
     */
    public void performDefaultAction() {
        try {
            Workflow workflow = (Workflow) getModelObject();
            WorkflowNodeDialogPanel wndp = new WorkflowNodeDialogPanel();
            wndp.setWorkflow(workflow);
            // The canvas is the dialog parent and is null before toolCreatingGO or after clear().
            Component parent = getDrawingCanvas();
            String title = new StringBuilder("Properties - ").append(workflow.getName()).toString();
            wndp.showDialog(parent, title);
        } catch (Exception exc) {
            MessageHandler.error(exc);
        }
    }
}
