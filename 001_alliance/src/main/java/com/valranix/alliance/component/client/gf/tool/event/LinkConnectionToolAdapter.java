package com.valranix.alliance.component.client.gf.tool.event;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.tool.GFConnectionHandle;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFConnectionEndingEvent;
import com.objectshare.gf.tool.event.GFConnectionStartingEvent;
import com.objectshare.gf.tool.event.GFConnectionToolAdapter;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * LinkConnectionToolAdapter is used with the ConnectionTool. It dynamically configures the ConnectionTool to create a connection between the two objects specified by the
 * user. The link class to use can be specified. If no link class is specified, the LinkManager will be queried for the best match.
 */

public class LinkConnectionToolAdapter extends GFConnectionToolAdapter {
    /**
     * Set in toolConnectionStarting and read in toolConnectionEnding. It keeps its old value if a
     * drag ends without a new start.
     */
    Object sourcePosition;
    /**
     * Null means the LinkManager is asked again for every connection.
     */
    String linkClassName = null;

    /**
     * Create a LinkConnectionTool adapter
     */
    public LinkConnectionToolAdapter() {}

    /**
     * Create a LinkConnectionTool adapter with a link class name.
     */
    public LinkConnectionToolAdapter(String linkClassName) {
        this.linkClassName = linkClassName;
    }

    /*
     * toolConnectionStarting is called when the user begins a connection operation. The current GO is not selected, so here we get the location of the anchor handle where the
     * dragging started.
     */
    public void toolConnectionStarting(GFConnectionStartingEvent connectEvent) {
        // Get the "from" ComponentAdapter
        GFGO sourceGO = connectEvent.getStartGO();
        ComponentAdapterImpl sourceCA = ComponentAdapterImpl.getComponentAdapterForComponent(sourceGO);
        // Get the source handle that was dragged
        GFConnectionHandle sourceHandle = connectEvent.getConnectionStartHandle();
        // Ask the adapter for the position.
        sourcePosition = sourceCA.getPositionForHandle(sourceHandle);
    }

    /*
     * If a valid source and target object have been identified, then use a CreationToolRunner to wrap an AllianceTool that will make the connection.
     */
    public void toolConnectionEnding(GFConnectionEndingEvent connectEvent) {
        GFGO sourceGO = connectEvent.getStartGO();
        GFGO targetGO = connectEvent.getEndGO();

        // Redraw to clear the connection feedback
        GFDrawingMouseEvent mouseEvent = connectEvent.getMouseEvent();
        GFDrawingManager mgr = mouseEvent.getManager();
        // The redraw and veto come before the null check, so feedback is cleared and nothing is
        // created when an end is missing.
        mgr.redraw();

        // The connection is made by a creation tool runner, so veto the default one
        connectEvent.vetoConnection();
        if (sourceGO == null || targetGO == null) {
            return;
        }
        // Only RemoteException and GFException are caught. A ClassCastException from the organizer
        // cast propagates to the caller.
        try {
            // Get the organizer ComponentAdapter of the drawing
            GFDrawing drawing = mgr.getDrawing();
            // This cast is just to give immediate feedback on a misuse of the connection tool.
            // In reality the cast does nothing else yet.
            OrganizerAdapterImpl orgca = (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);

            // Get the two ComponentAdapters
            ComponentAdapterImpl sourceCA = ComponentAdapterImpl.getComponentAdapterForComponent(sourceGO);
            ComponentAdapterImpl targetCA = ComponentAdapterImpl.getComponentAdapterForComponent(targetGO);

            // Get the actual objects connected
            OID sourceRefOID = sourceCA.getObjectReferenceOID();
            OID targetRefOID = targetCA.getObjectReferenceOID();

            // A local copy is used so a name found by lookup is never stored in the field.
            String linkClassName = this.linkClassName;
            if (linkClassName == null) {
                // Get the Link Manager from the Workspace (from the organizer, from the drawing)
                LinkManager lm = orgca.getModelOID().getObjectWorkspace().getLinkManager();
                // Generate a good link type name based on the source and target
                String linkTypeName = lm.getBestLinkTypeName(sourceRefOID, targetRefOID);

                // Get a list of Java classes that could be used to render that link type
                Set classNames = lm.getLinkTypeLinkClassNames(linkTypeName);

                // An empty set falls back to LinkImpl. Otherwise the first name in the returned
                // Set's iteration order is used.
                if (classNames.size() == 0) {
                    // Should never happen, but just in case...
                    linkClassName = "com.valranix.alliance.component.link.LinkImpl";
                } else if (classNames.size() == 1) {
                    // Most of the time, only one link class name will be specified
                    linkClassName = (String) classNames.iterator().next();
                } else // But programmers can suggest as many class names to be used as they wish
                {
                    // When multiple link class names are registered, the first one is used
                    // and the list of candidates is logged

                    // Build a pretty list
                    Iterator itr = classNames.iterator();
                    linkClassName = (String) itr.next(); // We know here that classNames contains at least two objects
                    // For candidates A, B, C the logged list is "A\nB\nC", and A is selected.
                    String s = linkClassName;
                    while (itr.hasNext())
                        s += "\n" + itr.next();

                    // Log the selected class and the candidates
                    MessageHandler
                            .debug("Selected class: \"" + linkClassName + "\" from link classes for type: \"" + linkTypeName + "\"\n" + s);
                }
            }
            // Get the target position of the connection
            GFConnectionHandle targetHandle = connectEvent.getConnectionEndHandle();
            Object targetPosition = targetCA.getPositionForHandle(targetHandle);

            // sourceLocator is the start handle position recorded by toolConnectionStarting.
            HashMap<String, Object> modelArgs = new HashMap<String, Object>(4);
            modelArgs.put("sourceObjectOID", sourceRefOID);
            modelArgs.put("targetObjectOID", targetRefOID);
            modelArgs.put("sourceLocator", sourcePosition);
            modelArgs.put("targetLocator", targetPosition);

            GFCreationTool tool = new AllianceTool(linkClassName, modelArgs);
            // A GFException from the runner means no link was made and is ignored.
            new CreationToolRunner(tool, mgr);
        } catch (RemoteException ex) {
            MessageHandler.error(ex);
        } catch (GFException notUsed) {
            /* Connection was not made. */}
    }
}
