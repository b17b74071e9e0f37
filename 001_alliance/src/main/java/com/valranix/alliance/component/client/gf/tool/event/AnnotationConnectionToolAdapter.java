package com.valranix.alliance.component.client.gf.tool.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFConnectionEndingEvent;
import com.objectshare.gf.tool.event.GFConnectionPreStartEvent;
import com.objectshare.gf.tool.event.GFConnectionToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a connection gesture into a new source object plus an "Annotates" annotation from it to
 * the target. The AnnotationModel styles ATTACH, CONNECT and OVERLAY pick the branches in toolConnectionAboutToStart.
 */
public class AnnotationConnectionToolAdapter extends GFConnectionToolAdapter {

    protected GFCreationTool sourceTool;
    protected final int      preferredStyle;
    protected final String   annotationClassName;
    protected final Map      annotationModelArgs;
    protected final Map      annotationViewArgs;
    /**
     * Only set for CONNECT in toolConnectionAboutToStart, and never reset. makeAnnotation passes
     * the last value stored, which is null until the first CONNECT gesture.
     */
    protected Object         targetPosition = null;
    protected int            alignment      = 1;

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool) {
        this(sourceTool, 1);
    }

    /**
     * alignment is assigned after chaining because this(...) must come first. It is only used when
     * creating the source in makeSourceAndAnnotation.
     */
    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, int preferredStyle, int alignment) {
        this(sourceTool, preferredStyle);
        this.alignment = alignment;
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName) {
        this(sourceTool, annotationClassName, 1);
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName, Map annotationModelArgs) {
        this(sourceTool, annotationClassName, annotationModelArgs, 1);
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName, Map annotationModelArgs, Map annotationViewArgs) {
        this(sourceTool, annotationClassName, annotationModelArgs, annotationViewArgs, 1);
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, int preferredStyle) {
        this(sourceTool, "com.valranix.alliance.component.annotation.AnnotationModelImpl", preferredStyle);
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName, int preferredStyle) {
        super();
        this.sourceTool = sourceTool;
        this.preferredStyle = preferredStyle;
        this.annotationClassName = annotationClassName;
        this.annotationModelArgs = null;
        this.annotationViewArgs = null;
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName, Map annotationModelArgs, int preferredStyle) {
        super();
        this.sourceTool = sourceTool;
        this.preferredStyle = preferredStyle;
        this.annotationClassName = annotationClassName;
        this.annotationModelArgs = annotationModelArgs;
        this.annotationViewArgs = null;
    }

    public AnnotationConnectionToolAdapter(GFCreationTool sourceTool, String annotationClassName, Map annotationModelArgs, Map annotationViewArgs, int preferredStyle) {
        super();
        this.sourceTool = sourceTool;
        this.preferredStyle = preferredStyle;
        this.annotationClassName = annotationClassName;
        this.annotationModelArgs = annotationModelArgs;
        this.annotationViewArgs = annotationViewArgs;
    }

    /**
     * The finally block marks the event handled on every path, including the early returns for a
     * null target or source. GFException is dropped silently, while other exceptions are reported.
     */
    protected void makeSourceAndAnnotation(GFGO targetGO, GFDrawingMouseEvent anEvent, int annotationStyle) {
        try {
            if (targetGO == null) return;
            GFDrawingManager manager = anEvent.getManager();

            // The selection is cleared first so the new source becomes the only selected GO.
            manager.unselectAll();

            // Create the graphic object for the annotation source
            CreationToolRunner toolRunner = new CreationToolRunner(this.sourceTool, anEvent, false, this.alignment);
            GFGO sourceGO = toolRunner.getGFGO();
            if (sourceGO == null) return; // no object qualified as the source: the source tool said why

            // Make sure the new source GO is selected so that any tool runners that may
            // request it get the new created object not the unselected parent object
            if (sourceGO != null && sourceGO.getManager() != null) sourceGO.select();

            // Get the OIDs of the source and target objects
            OID sourceOID = ComponentAdapterImpl.getComponentAdapterForComponent(sourceGO).getObjectReferenceOID();
            OID targetOID = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO).getObjectReferenceOID();

            makeAnnotation(manager, sourceOID, targetOID, annotationStyle);
        } catch (GFException e) {
        } catch (Exception ex) {
            MessageHandler.error(ex);
        } finally {
            anEvent.setHandled(true);
        }
    }

    /**
     * Returns silently when either OID is null. Self-annotation is checked both ways because
     * either OID may be a reference that resolves to the other.
     */
    protected void makeAnnotation(GFDrawingManager mgr, OID sourceOID, OID targetOID, int annotationStyle) {
        GFCreationTool tool = null;
        if (targetOID == null || sourceOID == null) return;
        try {
            // Check to see if the objects are annotating themselves

            if (sourceOID.equals(targetOID.getResolvedObjectOID()) || targetOID.equals(sourceOID.getResolvedObjectOID())) {
                MessageHandler.information("An object cannot annotate itself.");
                return;
            }

            Map modelArgs = new HashMap(4);
            modelArgs.put("sourceObjectOID", sourceOID);
            modelArgs.put("targetObjectOID", targetOID);
            modelArgs.put("targetLocator", targetPosition);
            modelArgs.put("annotationStyle", new Integer(annotationStyle));
            modelArgs.put("typeName", "Annotates");
            // Caller arguments go in last, so they override the five defaults above, including
            // typeName and annotationStyle.
            if (this.annotationModelArgs != null) modelArgs.putAll(this.annotationModelArgs);

            tool = new AllianceTool(this.annotationClassName, modelArgs, this.annotationViewArgs);

            if (tool != null) {
                try {
                    // A GFException here means no connection was made and is ignored. Only
                    // RemoteException is reported.
                    new CreationToolRunner(tool, mgr, false);
                } catch (GFException notUsed) {/* Connection was not made. */}
            }
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        }
    }

    /**
     * If the event came on a non-null GO then this is a normal connection otherwise create an annotation on the object or object graphic itself.
     */
    public void toolConnectionAboutToStart(GFConnectionPreStartEvent anEvent) {
        // For OVERLAY the source is built through a listener and the connection is vetoed. ATTACH
        // creates source and annotation at once, then vetoes. CONNECT with a start handle lets the
        // connection run on to toolConnectionEnding.
        OID targetOID = null;
        GFDrawingManager manager = anEvent.getMouseEvent().getManager();
        // Get the graphic object under the cursor as the annotation target
        GFGO targetGO = anEvent.getGraphicObjectUnderCursor();

        int annotationStyle = this.preferredStyle;
        // If the mouse down happened on an empty point of the canvas (not GO)
        // then set up an annotation of the whole drawing, not this child
        if (targetGO == null) {
            targetGO = manager.getDrawing();
            // The whole drawing is targeted by its model OID, not a reference OID.
            targetOID = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO).getModelOID();
            // Do not draw a line from an attachment if annotating the whole drawing
            annotationStyle = AnnotationModel.OVERLAY;
        } else {
            // A target without end connection handles cannot be annotated
            if (targetGO.getEndConnectionHandles().size() == 0) {
                // The veto happens before any OID lookup, so nothing is created.
                anEvent.vetoConnection();
                return;
            }

            targetOID = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO).getObjectReferenceOID();
        }

        if (annotationStyle == AnnotationModel.CONNECT) {
            // Records where on the target the drag began. Without a start handle, CONNECT falls
            // back to ATTACH.
            GFConnectionHandle startHandle = anEvent.getConnectionStartHandle();
            if (startHandle != null) {
                ComponentAdapterImpl targetCA = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO);
                GFConnectionHandle targetHandle = anEvent.getConnectionStartHandle();
                targetPosition = targetCA.getPositionForHandle(targetHandle);
            } else {
                annotationStyle = AnnotationModel.ATTACH;
            }
        }

        if (annotationStyle == AnnotationModel.OVERLAY) {
            GFCreationToolAdapter creationListener = null;
            try {
                final OID f_targetOID = targetOID;
                // The annotation waits until sourceTool reports the created GO. The inner anEvent
                // shadows the outer one, and manager comes from the enclosing call.
                creationListener = new GFCreationToolAdapter() {

                    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
                        sourceTool.removeCreationToolListener(this); // this source only: later creations by the tool annotate their own targets
                        GFGO sourceGO = anEvent.getGraphicObject();
                        // Get the OID of the source drawing
                        OID sourceOID = ComponentAdapterImpl.getComponentAdapterForComponent(sourceGO).getObjectReferenceOID();
                        makeAnnotation(manager, sourceOID, f_targetOID, AnnotationModel.OVERLAY);
                    }
                };
                sourceTool.addCreationToolListener(creationListener);
                new CreationToolRunner(sourceTool, anEvent.getTool(), anEvent.getMouseEvent());
            } catch (GFException ex) {
                // Creation failed; the listener for this target is dropped.
                sourceTool.removeCreationToolListener(creationListener);
            } finally {
                // The veto runs even when creation fails, so the default connection never runs for
                // OVERLAY.
                anEvent.vetoConnection();
            }
        } else if (annotationStyle == AnnotationModel.ATTACH) {
            makeSourceAndAnnotation(targetGO, anEvent.getMouseEvent(), AnnotationModel.ATTACH);
            anEvent.vetoConnection();
        }
    }

    /**
     * Uses preferredStyle, not the style worked out when the connection started.
     */
    public void toolConnectionEnding(GFConnectionEndingEvent anEvent) {
        // Create the source object and annotate the object the connection started from
        makeSourceAndAnnotation(anEvent.getStartGO(), anEvent.getMouseEvent(), this.preferredStyle);
    }

}
