/*
 * Turns data dropped or pasted onto a drawing canvas into new components of the organizer behind
 * that drawing, and builds the transferable used when a selection is copied or dragged out of it.
 * processTransferable fetches the data and processTransferData picks a handler by data flavor, and
 * for clipboard lists also by drag action. Files, URLs, images, streams and text end in
 * processDocument, processPlainText, the email, bean or applet creators, while clipboard lists are
 * rebuilt entry by entry. Most handlers look up the OrganizerAdapterImpl of the manager's drawing,
 * ask it for a new child adapter, and start a CreationToolRunner with that child's view creation
 * tool at the drop point. transferSelection writes every node with its offset from an origin and
 * then appends links, and the clipboard-list handlers depend on that order: a link is recreated
 * only when both of its endpoints were created earlier from the same list.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.applet.AppletMaker;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.service.beans.BeanMaker;
import com.valranix.alliance.service.object.MalformedOIDException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.OIDImpl;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.AllianceImageUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;

/**
 * Holds only static methods and extends DnDUtil, so inherited helpers such as getTransferData, the
 * content tests isRTF, isHTML, isXML and friends, and the Frame-based promptForDataFlavor
 * overloads are called here unqualified.
 */
public class GFDrawingManagerDnDUtil extends DnDUtil
{
    /**
     * @param 'transferable' 
     *            the Transferable being dropped
     * 
     * @param supportedFlavors 
     *            the DataFlavors the dropTarget supports (in order)
     * 
     * @param aManager 
     *            the GFDrawingManager into which the dropped Transferable will
     *            be processed, used to obtain the appropriate user interface
     *            services (parentComponent).
     * 
     * @param aPoint
     *            the Point at which the Transferable is being dropped
     * 
     * @return 'df' a DataFlavor the GFDrawingManager can accept
     */
    public static DataFlavor promptForDataFlavor (Transferable transferable, 
                                                  DataFlavor[] supportedFlavors,
                                                  GFDrawingManager aManager, 
                                                  Point aPoint)
    {
        // Looks up the Frame enclosing the manager's canvas so the prompt dialog has an owner;
        // when the canvas is not inside a Frame the result is null and is passed on unchanged.
        Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,
                                                               aManager.getCanvas());
        // Delegates to the inherited overload that takes a Frame, keeping the flavor choice logic
        // in one place.
        return promptForDataFlavor(transferable, supportedFlavors,
                                   frame, aPoint);                
    }
    
    /**
     * @param supportedFlavors 
     *            the DataFlavors the dropTarget supports (in order)
     * 
     * @param aManager 
     *            the GFDrawingManager into which the dropped Transferable
     *            will be processed, used to obtain the appropriate user interface
     *            services (parentComponent).
     *            
     * @param aPoint
     *            the Point at which the Transferable is being dropped
     * 
     * @return 'df' a DataFlavor the GFDrawingManager can accept
     */
    public static DataFlavor promptForDataFlavor (DataFlavor[] supportedFlavors,
                                                  GFDrawingManager aManager, 
                                                  Point aPoint)
    {
        // Same owner lookup as the overload above, for callers that have no Transferable, only the
        // list of flavors to offer.
        Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,
                                                               aManager.getCanvas());
        return promptForDataFlavor(supportedFlavors, frame, aPoint);                
    }
    
    /** 
     * 
     * @param transferable
     *            the transferable being processed
     * @param transferDataFlavor
     *            the data flavor associated with the transfer data
     * @param action
     *            the operation the transfer should be performed with
     * @param manager
     *            the GFDrawingManager into which the dropped DnD Transferable
     *            will be processed, used to obtain the appropriate user
     *            interface services (parentComponent).
     * @param aPoint
     *            the Point at which the Transferable is being dropped
     * @return 'rstatus' a boolean indicating whether the Transferable was
     *         actually processed into the drawing
     */
    public static boolean processTransferable (Transferable transferable, 
                                               DataFlavor transferDataFlavor, 
                                               int action,
                                               GFDrawingManager manager, 
                                               Point aPoint)
    {
        // Stays false if fetching or processing throws; every Throwable, Errors included, is
        // caught and only logged at debug level, so a failed drop does not propagate into the
        // drag-and-drop machinery.
        boolean rstatus = false;
        
        try {
            
            // First, try and get the data
            Object data = getTransferData(transferable, transferDataFlavor);
                    
            // Flavor and action are passed through unchanged; all choosing of a handler happens in
            // processTransferData.
            rstatus = processTransferData(data, transferDataFlavor, action, manager, aPoint);
        }
        catch (Throwable t) {
            MessageHandler.debug(t);
        }
        
        return rstatus;
    }
    
    /** 
     * 
     * @param data
     *            the data being imported
     * 
     * @param transferDataFlavor
     *            the data flavor associated with the transfer data
     * 
     * @param manager
     *            the GFDrawingManager into which the dropped Transferable will
     *            be processed, used to obtain the appropriate user interface
     *            services (parentComponent).
     *            
     * @param aPoint
     *            the Point at which the Transferable is being dropped
     *             
     * @return 'rstatus' a boolean indicating whether the Transferable was
     *         actually processed into the drawing
     */
    public static boolean processTransferData (Object data, 
                                               DataFlavor transferDataFlavor, 
                                               int action,
                                               GFDrawingManager manager, 
                                               Point aPoint)
    {
        // The tests run from the most specific flavor down to generic stream and text handling,
        // and the first matching branch returns. Order matters: a PICT stream must be caught
        // before the generic InputStream branch, or it would be stored with its raw image/x-pict
        // type instead of being converted to JPEG.
        boolean rstatus = false;
        
        try {
           
           // If data is null, return
            if (data == null) {
                return rstatus;
            }
    
            // Handle a list of files
            if (transferDataFlavor.isFlavorJavaFileListType()) {
                // A file list reports true even when individual files fail, because
                // processFileList returns true once its loop completes.
                rstatus = processFileList((List)data, manager, aPoint);
                return rstatus;
            }
            
            // Handle a list of clipboard objects
            if (transferDataFlavor.isMimeTypeEqual("application/x-alliance-clipboard-list;class=java.util.ArrayList")) {
                
                // The drag action chooses how clipboard entries are rebuilt: NONE makes copies of
                // the model objects and deep copies of their views, COPY keeps the objects and
                // copies only the views, LINK adds new children for the existing views and
                // objects, MOVE repositions or moves. Any other action value, for example
                // ACTION_COPY_OR_MOVE, matches no case and leaves rstatus false.
                switch (action) {
                    case DnDConstants.ACTION_NONE : {
                        processClipboardList((List)data, manager, aPoint);
                        // The returned error map is discarded here, so the drop is reported as
                        // done even if some entries failed.
                        rstatus = true;
                        break;
                    }
                    case DnDConstants.ACTION_COPY : {
                        processClipboardListForCopyOfView((List)data, manager, aPoint, false);
                        rstatus = true;
                        break;
                    }
                    case DnDConstants.ACTION_LINK : {
                        processClipboardListForView((List)data, manager, aPoint);
                        rstatus = true;
                        break;
                    }
                    case DnDConstants.ACTION_MOVE : {
                        // The flavor's sourceOID parameter names the organizer the entries came
                        // from; processClipboardListForMove compares it with the target organizer
                        // to tell a reposition from a move.
                        String sourceOIDStr = transferDataFlavor.getParameter(
                                "sourceOID");
                        OID sourceOID = null;
                        try {
                            // A MalformedOIDException from parsing the parameter leaves the
                            // entries unprocessed and rstatus false.
                            sourceOID = new OIDImpl(sourceOIDStr);
                            processClipboardListForMove((List)data, manager, aPoint, 
                                    sourceOID);
                            rstatus = true;
                        } catch (MalformedOIDException e) {
                            ;
                        }
                    }
                }
                
                return rstatus;
            }
            
            // Handle AllianceTool
            if (transferDataFlavor.isMimeTypeEqual(AllianceTool.allianceToolMimeType)) {
                try {
                    // The dropped data must be the tool's own transferable wrapper; a failed cast
                    // or any other Exception while starting the tool makes the drop report false.
                    final AllianceTool tool = ((AllianceTool.AllianceToolTransferable)data).getTransferableTool();
                    // Constructing the runner is what runs the tool at the drop coordinates; the
                    // reference is not kept afterwards.
                    CreationToolRunner runner = new CreationToolRunner(tool, 
                            manager, aPoint.x, aPoint.y, true, 
                            CreationToolRunner.CENTER, true);
                    rstatus = true;
                } catch (Exception exc) {
                    rstatus = false;
                }
                return rstatus;
            }
            
            // Handle a URL
            if (transferDataFlavor.isMimeTypeEqual("application/x-java-url")) {
                // A URL is handled exactly like a dropped file, including link resolution and the
                // jar and HTML special cases.
                rstatus = processFile((URL)data, manager, aPoint);
                return rstatus;
            }      
            
            // Handle an image
            if (transferDataFlavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
                // An image flavor whose data is not an Image is rejected; otherwise it is turned
                // into a BufferedImage because processImage encodes that type to JPEG.
                if (data instanceof Image) {
                    BufferedImage bImage = AllianceImageUtil.toBufferedImage ((Image)data); 
                    rstatus = processImage(bImage, manager, aPoint);
                }
                else
                    rstatus = false;
                return rstatus;
            }
            
            // Handle a PICT image stream by converting it to JPEG
            if (transferDataFlavor.isMimeTypeEqual("image/x-pict") && data instanceof InputStream) {
                try {
                    // The PICT data is converted to a JPEG file; the finally block closes the
                    // stream and deletes that file once processDocument returns, whether or not it
                    // succeeded.
                    File outFile = AllianceImageUtil.convertPictInputStreamToJpeg((InputStream)data);
                    FileInputStream fis = new FileInputStream(outFile);
                    try {
                        RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(fis, "image/jpeg", outFile.length());
                        rstatus = processDocument(rfo, manager, aPoint);
                    } finally {
                        fis.close();
                        outFile.delete();
                    }
                } catch (Exception ex) {
                    MessageHandler.error(ex);   
                }
                return rstatus;
            } 
            
            // Handle remaining InputStreams
            if (data instanceof InputStream) {
                try {
                    InputStream in = (InputStream) data;
                    // The MIME type is rebuilt from primary type and subtype only, so flavor
                    // parameters are dropped; for example "application/pdf;
                    // class=java.io.InputStream" is stored as "application/pdf".
                    String mimeType = transferDataFlavor.getPrimaryType() + "/" + 
                                      transferDataFlavor.getSubType();
                    // The stream is handed over without a length, unlike the in-memory cases below
                    // that pass their byte count.
                    RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(in, mimeType);
                    rstatus = processDocument(rfo, manager, aPoint);
                } catch (IOException e) {;}
                return rstatus;
            }
            
            // Handle remaining "text" flavors
            if (transferDataFlavor.isFlavorTextType() ||
                transferDataFlavor.getPrimaryType().equals("text") || 
                transferDataFlavor.isMimeTypeEqual("application/x-java-text-encoding"))
            {
                try {
                    String text;
                    
                    // Text can arrive as a String, a Reader or a byte array; a byte array is
                    // decoded with the platform default charset, and any other type is rejected
                    // with false.
                    if (data instanceof String) {
                        text = (String)data;
                    }
                    else if (data instanceof Reader) {
                        Reader reader = (Reader)data;
                        text = AllianceIOUtil.getText(reader);
                    }
                    else if (data instanceof byte[]) {
                        Reader reader = new InputStreamReader(new ByteArrayInputStream((byte[])data));
                        text = AllianceIOUtil.getText(reader);
                    }
                    else {
                        return false;
                    }

                    // Handle HTML Text
                    if (transferDataFlavor.isMimeTypeEqual("text/html")) {
                        rstatus = processWebText(text, "text/html", manager, aPoint);
                        return rstatus;
                    }
                    
                    // Handle XML Text
                    if (transferDataFlavor.isMimeTypeEqual("text/xml")) {
                        rstatus = processWebText(text, "text/xml", manager, aPoint);
                        return rstatus;
                    }
                    
                    // Handle RTF Text
                    if (transferDataFlavor.isMimeTypeEqual("text/rtf")) {
                        rstatus = processDocumentText(text, "text/rtf", manager, aPoint);
                        return rstatus;
                    }
                   
                    // A uri-list flavor is split into lines, each non-comment line being added as
                    // its own file.
                    if (transferDataFlavor.isMimeTypeEqual("text/uri-list")) {
                        rstatus = processURIText(text, manager, aPoint);
                        return rstatus;
                    }
                    
                    // Handle Plain Text
                    rstatus = processText(text, manager, aPoint);
                    return rstatus;
                    
                } catch (IllegalArgumentException e) {;}
            }
            
        } catch (SecurityException ex) {
            // A SecurityException from any branch is shown to the user and the method falls
            // through to return the current rstatus.
            MessageHandler.error(ex);
        }
       
        return rstatus;
    }
    
     /**
     * Creates new components corresponding to objects on the Java
     * clipboard List.
     * 
     * @param clipboardList      a List containing ClipboardObjects
     * @param manager            the GFDrawingManager which will hold the new
     *                           object
     * @param point              a Point defining where the new objects should
     *                           be placed
     */
    public static Map processClipboardList (List clipboardList, GFDrawingManager manager, 
            Point point)
    {  
        // Creates copies of the clipboard entries in this drawing's organizer and returns a map
        // from each entry that failed to the exception it raised; an empty map means every entry
        // was added or skipped. A null list gives the shared immutable empty map.
        if (clipboardList == null) {
             return Collections.EMPTY_MAP;
        }
        
        // The error map is only allocated on the first failure; until then the immutable empty map
        // is what gets returned.
        Map errorMap = Collections.emptyMap();	// map of ClipboardObject -> Throwable
       
        GFDrawing drawing = manager.getDrawing();
        // Clearing the selection first means that, once the creation listeners below select each
        // new graphic, only the pasted objects remain selected.
        manager.unselectAll();

        // Map of old source object references to new target object references
        Map refOIDMap = new HashMap();

        // The drawing must belong to an organizer adapter; this lookup sits outside the per-entry
        // try, so a failure here escapes the method instead of being recorded in the error map.
        OrganizerAdapterImpl orgca = (OrganizerAdapterImpl)ComponentAdapterImpl.
            getComponentAdapterForComponent(drawing);
        // Node objects are copied into this workspace, so each copy lives with the target
        // organizer rather than with the source.
        ServiceID orgWorkspaceID = orgca.getModelWorkspaceID();
        
        // Relies on the list order written by transferSelection, nodes before links: a link entry
        // is matched against refOIDMap, which only holds nodes handled earlier in this loop.
        for (Iterator i = clipboardList.iterator(); i.hasNext();) {
            ClipboardObject clipboardObject = (ClipboardObject) i.next();
            try {
                ComponentAdapterImpl ca;
                // A null locator marks a link entry; node entries carry their top-left offset from
                // the copy origin in world coordinates.
                GF2DPoint worldOffset = (GF2DPoint) clipboardObject.getLocator();
                
                // Process Links First
                if (worldOffset == null) {
                    OID linkOID = clipboardObject.getObjectReferenceOID().getResolvedObjectOID();
                    Link link = (Link)linkOID.getResolvedObject();
                    OID sourceRefOID = link.getSourceObjectOID();
                    OID targetRefOID = link.getTargetObjectOID();
                    // Endpoints are looked up by the source object reference OID that each node
                    // entry recorded, which maps to the object reference of that node's new copy.
                    OID newSourceRefOID = (OID)refOIDMap.get(sourceRefOID);
                    OID newTargetRefOID = (OID)refOIDMap.get(targetRefOID);
                    
                    // Both endpoints must already have been created from
                    // this list; otherwise the link is skipped.
                    if (newSourceRefOID != null && newTargetRefOID != null) {
                        // The new link model receives the two new endpoint references plus the
                        // original link OID under the key fromLink.
                        HashMap modelArgs = new HashMap();
                        modelArgs.put("sourceObjectOID", newSourceRefOID);
                        modelArgs.put("targetObjectOID", newTargetRefOID);
                        modelArgs.put("fromLink", linkOID);
                    
                        ca = orgca.newChildForModel(
                            linkOID.getObjectClassName(), modelArgs);   
                    }
                    else {
                        // Do Nothing
                        continue;
                    }
                }
                
                // Process Nodes
                else {
                    // Make a deep copy of the underlying object.
                    OID clipboardObjectReferenceOID = clipboardObject.
                        getObjectReferenceOID();
                    OID objectOID = clipboardObjectReferenceOID.getResolvedObjectOID();
                    OID sourceObjectReferenceOID = clipboardObject.getSourceObjectReferenceOID();
                    // Copies the model object into the target workspace; the new child refers to
                    // the copy, not to the original object.
                    OID newObjectOID = objectOID.copyObject(orgWorkspaceID);
        
                    OID objectViewOID = clipboardObject.getObjectViewOID();
                    // When the entry recorded a view, the new child uses that view's adapter class
                    // and a deep copy of the view; without one the child is built from the copied
                    // model alone.
                    if (objectViewOID != null) {
                        ObjectView objectView = (ObjectView)objectViewOID.getObject();

                        // do a deep copy of the underlying view.
                        String caClassName = objectView.getComponentAdapterClassName();
                        HashMap viewArgs = new HashMap();
                        viewArgs.put("deepCopyOfView", objectViewOID);
                    
                        ca = orgca.newChildForComponentAdapter(
                            caClassName, 
                            newObjectOID, 
                            viewArgs);                
                    }
                    else
                    {
                        ca = orgca.newChildForModel(newObjectOID);
                    }
                    
                    // Save the mapping between the old and new OIDs so that we
                    // can find the object when the time comes to process Links
                    refOIDMap.put(sourceObjectReferenceOID, ca.getObjectReferenceOID());
                }
                  
                // Select the newly added object(s)
                GFCreationTool viewTool = ca.getViewCreationTool();
                // Each new graphic selects itself when its creation tool completes, which together
                // with the earlier unselectAll leaves just the pasted set selected.
                viewTool.addCreationToolListener(new GFCreationToolAdapter() {
                    public void toolGOCreationCompleted (GFCreationToolEvent anEvent)
                    {
                        anEvent.getGraphicObject().select();
                    }
                });
    
                // The runner for a link is given no coordinates.
                if (worldOffset == null) {
                    
                    // Case of a link needing to be resolved by first resolving
                    // endpoints
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, false); 
                    
                }
                else {
                    
                    // General Case
                    Point viewOffset = drawing.worldToView(worldOffset);
                    // The stored world offset is converted to view pixels and added to the drop
                    // point; a drop at (200,150) whose offset converts to (-30,10) creates the
                    // object at (170,160).
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, point.x + viewOffset.x, point.y + viewOffset.y, false); 
                }
            }
            catch (Exception e) {
                // A failing entry is recorded and the loop goes on; a node that failed has no
                // refOIDMap entry, so links to it are skipped later.
                if (errorMap == Collections.EMPTY_MAP) {
                    errorMap = new HashMap();
                }
                errorMap.put(clipboardObject, e);
                MessageHandler.debug(100, e);
            }
        }  	
        return errorMap;
    }
	
    public static Map processClipboardListForMove(List clipboardList, 
                                                  GFDrawingManager manager, 
                                                  Point point, 
                                                  OID sourceOID) 
	{
	    // Returns the same kind of error map as processClipboardList. Entries dropped onto the
	    // organizer they came from are just moved within it; otherwise new children are created
	    // here and the originals removed.
	    Map errorMap = Collections.emptyMap();
	    // Objects dropped back onto the organizer they came from are just repositioned.
	    if (sourceOID != null) 
	    {
	        ComponentAdapterImpl ca = ComponentAdapterImpl.
	            	getComponentAdapterForComponent(manager.getDrawing());
		    // The target's model OID is compared with the source organizer OID taken from the
		    // flavor.
		    OID parentOID = ca.getModelOID();
		    if (sourceOID.equals(parentOID))
		    {
		        OrganizerAdapterImpl orgCA = (OrganizerAdapterImpl)ca;
		        // The drop point is converted to world coordinates because the stored locators are
		        // world offsets.
		        GF2DPoint dropPoint = manager.viewToWorld(point);
		        for (Iterator itr = clipboardList.iterator(); itr.hasNext();)
		        {
		            ClipboardObject co = (ClipboardObject)itr.next();
		            OID refOID = co.getObjectReferenceOID();
		            GF2DPoint relativePoint = (GF2DPoint)co.getLocator();
		            ComponentAdapterImpl childCA = 
		                orgCA.getChildAdapter(
		                        (OID<? extends ObjectReference>)refOID);
		            // Entries with no matching child adapter in this organizer are ignored.
		            if (childCA != null)
		            {
		            	    GF2DGO childGO = childCA.getComponent();
		            	    // Only graphics without target connectors are translated; others are
		            	    // left in place.
		            	    if (childGO.getTargetConnectors().isEmpty())
		            	    {
		            	        // Passes drop point plus stored offset to translateLeftTop; a
		            	        // world drop point of (100,100) with offset (-20,5) gives
		            	        // (80,105).
		            	        childGO.translateLeftTop(
		            	                dropPoint.x + relativePoint.x, 
		            	                dropPoint.y + relativePoint.y);
		            	    }
		            }
		        }
		        // No errors are collected on the reposition path, so this returns the empty map.
		        return errorMap;
		    }
	    }

	    // Otherwise create views here and remove the originals of those
	    // that were created without error.
	    errorMap = processClipboardListForView(clipboardList, manager, point);
	    // Originals are removed only for entries with no error during view creation, so a failed
	    // view never loses its source.
	    for (Iterator itr = clipboardList.iterator(); itr.hasNext();)
	    {
	        ClipboardObject co = (ClipboardObject)itr.next();
	        if (!errorMap.containsKey(co))
	        {
	            // Link entries, which carry a null locator, are not removed here; only node
	            // originals are.
	            if ((GF2DPoint) co.getLocator() != null)
	                try {
	                    co.getObjectReferenceOID().removeObject();
	                }
	                catch(Exception ex)
	                {
	                    // A removal failure goes into the same error map as creation failures,
	                    // allocated now if no creation had failed.
	                    if (errorMap == Collections.EMPTY_MAP) {
	                        errorMap = new HashMap();
	                    }
	                    errorMap.put(co, ex);
	                    MessageHandler.debug(100, ex);
	                }
	        }
	    }
	    // The combined map covers both stages, so a caller cannot tell from it whether creation or
	    // removal failed for an entry.
	    return errorMap;
	}


    public static Map processClipboardListForCopyOfView(List clipboardList, 
            GFDrawingManager manager, 
            Point point,
            boolean deep)
    {  
        // Same two-pass structure and error map as processClipboardList, but model objects are not
        // copied: each new child refers to the original object and only its view is copied, deeply
        // when deep is true.
        if (clipboardList == null) {
            return Collections.EMPTY_MAP;
        }
        
        Map errorMap = Collections.emptyMap();	// map of ClipboardObject -> Throwable
        
        GFDrawing drawing = manager.getDrawing();
        manager.unselectAll();
        
        // Map of old source object references to new target object references
        Map refOIDMap = new HashMap();
        
        // Unlike processClipboardList no target workspace is needed, since no model object is
        // copied.
        OrganizerAdapterImpl orgca = (OrganizerAdapterImpl)ComponentAdapterImpl.
        		getComponentAdapterForComponent(drawing);
        
        for (Iterator i = clipboardList.iterator(); i.hasNext();) {
            ClipboardObject clipboardObject = (ClipboardObject) i.next();
            try {
            		ComponentAdapterImpl ca;
                GF2DPoint worldOffset = (GF2DPoint) clipboardObject.getLocator();
                
                // Process Links First
                if (worldOffset == null) {
                    OID linkOID = clipboardObject.getObjectReferenceOID().getResolvedObjectOID();
                    Link link = (Link)linkOID.getObject();
                    OID sourceRefOID = link.getSourceObjectOID();
                    OID targetRefOID = link.getTargetObjectOID();
                    OID newSourceRefOID = (OID)refOIDMap.get(sourceRefOID);
                    OID newTargetRefOID = (OID)refOIDMap.get(targetRefOID);
                    
                    // Both endpoints must already have been created from
                    // this list; otherwise the link is skipped.
                    if (newSourceRefOID != null && newTargetRefOID != null) {
                        HashMap modelArgs = new HashMap();
                        modelArgs.put("sourceObjectOID", newSourceRefOID);
                        modelArgs.put("targetObjectOID", newTargetRefOID);
                        modelArgs.put("fromLink", linkOID);
                        
                        ca = orgca.newChildForModel(
                        			linkOID.getObjectClassName(), modelArgs);   
                    }
                    else {
                        // Do Nothing
                        continue;
                    }
                }
                
                // Process Nodes
                else {
                    // The underlying object is shared, not copied.
                    OID clipboardObjectReferenceOID = clipboardObject.getObjectReferenceOID();
                    OID objectOID = clipboardObjectReferenceOID.getResolvedObjectOID();
                    OID sourceObjectReferenceOID = clipboardObject.getSourceObjectReferenceOID();
                    
                    OID objectViewOID = clipboardObject.getObjectViewOID();
                    if (objectViewOID != null) {
                        ObjectView objectView = (ObjectView)objectViewOID.getObject();
                        
                        // copy the underlying view.
                        String caClassName = objectView.getComponentAdapterClassName();
                        HashMap viewArgs = new HashMap();
                        // The flag only selects the viewArgs key, deepCopyOfView or copyOfView;
                        // processTransferData passes false, so a COPY drop gives copyOfView.
                        viewArgs.put(deep ? "deepCopyOfView" : "copyOfView", objectViewOID);
                        
                        ca = orgca.newChildForComponentAdapter(
                            caClassName, 
                            objectOID, 
                            viewArgs);                
                    }
                    else
                    {
                        // With no recorded view the child is built from the original model object
                        // alone.
                        ca = orgca.newChildForModel(objectOID);
                    }
                    
                    // Save the mapping between the old and new OIDs so that we
                    // can find the object when the time comes to process Links
                    refOIDMap.put(sourceObjectReferenceOID, ca.getObjectReferenceOID());
                }
                
                // Select the newly added object(s)
                GFCreationTool viewTool = ca.getViewCreationTool();
                // Selection on completion, as in processClipboardList, so only the new graphics
                // end up selected.
                viewTool.addCreationToolListener(new GFCreationToolAdapter() {
                    public void toolGOCreationCompleted (GFCreationToolEvent anEvent)
                    {
                        anEvent.getGraphicObject().select();
                    }
                });
                
                if (worldOffset == null) {
                    
                    // Case of a link needing to be resolved by first resolving
                    // endpoints
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, false); 
                    
                }
                else {
                    
                    // General Case
                    Point viewOffset = drawing.worldToView(worldOffset);
                    // Placement matches processClipboardList: drop point plus the world offset
                    // converted to view pixels.
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, point.x + viewOffset.x, point.y + viewOffset.y, false); 
                }
            }
            catch (Exception e) {
                // Failures are recorded per entry and the loop continues with the next one.
                if (errorMap == Collections.EMPTY_MAP) {
                    errorMap = new HashMap();
                }
                errorMap.put(clipboardObject, e);
                MessageHandler.debug(100, e);
            }
        }  	
        return errorMap;
    }


    public static Map<ClipboardObject, Throwable> processClipboardListForView(List clipboardList, 
                                                          GFDrawingManager
                                                          manager, Point point)
    {  
        // Adds new children that reuse both the original model object and the recorded view OID,
        // copying nothing. Unlike the two copy variants, links are detected through the workspace
        // link manager rather than by a null locator.
        if (clipboardList == null) {
             return Collections.emptyMap();
        }
       
        // Typed map of entry to exception, allocated only on the first failure.
        Map<ClipboardObject, Throwable> errorMap = Collections.emptyMap();	// map of ClipboardObject -> Throwable
       
        GFDrawing drawing = manager.getDrawing();
        manager.unselectAll();

        // Map of old source object references to new target object references
        Map refOIDMap = new HashMap();
		
        for (Iterator i = clipboardList.iterator(); i.hasNext();) 
        {
            ClipboardObject clipboardObject = (ClipboardObject) i.next();
            try {
                
                // The organizer adapter is fetched per entry inside the try, so a drawing without
                // one records an error for each entry instead of throwing out of the method.
                OrganizerAdapterImpl orgca = 
                    (OrganizerAdapterImpl)ComponentAdapterImpl.
        				getComponentAdapterForComponent(drawing);
        
                OID clipboardObjectReferenceOID = clipboardObject.getObjectReferenceOID();
                OID objectOID = clipboardObjectReferenceOID.getResolvedObjectOID();
                ComponentAdapterImpl ca;
                
                // it's a Link ...
                if (objectOID.getObjectWorkspace().getLinkManager().
                        		isLink(objectOID)) 
                {
                    Link link = (Link)objectOID.getObject();
                    OID sourceRefOID = link.getSourceObjectOID();
                    OID targetRefOID = link.getTargetObjectOID();
                    OID newSourceRefOID = (OID)refOIDMap.get(sourceRefOID);
                    OID newTargetRefOID = (OID)refOIDMap.get(targetRefOID);
                    
                    // Both endpoints must already have been created from
                    // this list; otherwise the link is skipped.
                    if (newSourceRefOID != null && newTargetRefOID != null) 
                    {
                        HashMap modelArgs = new HashMap();
                        modelArgs.put("sourceObjectOID", newSourceRefOID);
                        modelArgs.put("targetObjectOID", newTargetRefOID);
                        modelArgs.put("fromLink", objectOID);
                            
                        ca = 
                        	orgca.newChildForModel(
                        			objectOID.getObjectClassName(), 
                        			modelArgs);   
                    }
                    else 
                    {
                        // Do Nothing
                        continue;
                    }
                }
                
                // Process Nodes
                else 
                {
                        OID sourceObjectReferenceOID = clipboardObject.getSourceObjectReferenceOID();
                        OID objectViewOID = clipboardObject.getObjectViewOID();
                        // The child is created from the recorded view OID together with the shared
                        // object OID.
                        ca = 
                        	orgca.newChildForModel(objectViewOID, objectOID);

                    // Save the mapping between the old and new OIDs so that we
                    // can find the object when the time comes to process Links
                    refOIDMap.put(sourceObjectReferenceOID, ca.getObjectReferenceOID());
                }
                  
                // Select the newly added object(s)
                GFCreationTool viewTool = ca.getViewCreationTool();
                viewTool.addCreationToolListener(new GFCreationToolAdapter() 
                {
                    public void toolGOCreationCompleted (GFCreationToolEvent anEvent)
                    {
                        anEvent.getGraphicObject().select();
                    }
                });
    
                // Placement still keys on the locator after creation: null means the runner gets
                // no coordinates, otherwise drop point plus converted offset.
                GF2DPoint worldOffset = (GF2DPoint) clipboardObject.getLocator();
                if (worldOffset == null) 
                {
                    // Case of a link needing to be resolved by first resolving
                    // endpoints
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, false); 
                    
                }
                else 
                {
                    // General Case
                    Point viewOffset = drawing.worldToView(worldOffset);
                    CreationToolRunner runner = new CreationToolRunner(
                        viewTool, manager, point.x + viewOffset.x, point.y + viewOffset.y, false); 
                }
            }
            catch (Exception e) 
            {
                // Failed entries are collected here, and processClipboardListForMove keeps their
                // originals.
                if (errorMap == Collections.EMPTY_MAP) {
                    errorMap = new HashMap<ClipboardObject, Throwable>();
                }
                errorMap.put(clipboardObject, e);
                MessageHandler.debug(100, e);
            }
        }  	
        return errorMap;
    }
    
    public static GF2DPoint getCenterOfSelectedGOs (Collection selectedGOs)
    {
        // Returns null for an empty collection.
        if (selectedGOs.isEmpty()) {
            return null;
        }
        
        // Grows a rectangle over the display centres only, not the full boxes, and returns its
        // middle; centres (10,10), (50,30) and (30,70) span 10 to 50 by 10 to 70, giving (30,40).
        Rectangle2D.Float rect = null;
        for (Iterator i = selectedGOs.iterator(); i.hasNext();) {    
            GFGO aGO = (GFGO) i.next();
            GF2DPoint aGOPoint = aGO.displayCenter();
                
            if (rect == null) {
                // The first centre starts a zero-sized rectangle, so a single graphic yields its
                // own centre.
                rect = new Rectangle2D.Float(aGOPoint.x, aGOPoint.y, 0, 0);
            }
            else {
                rect.add(aGOPoint.x, aGOPoint.y);
            }            
        }
        
        float centerX = rect.x + rect.width/2f;
        float centerY = rect.y + rect.height/2f; 
        return new GF2DPoint(centerX, centerY);
    }

    public static Transferable transferSelectionForCopy (GFDrawingManager manager)
    {
        // Without an origin, transferSelection uses the middle of the selection's display centres
        // as the origin for all offsets.
        return transferSelection(manager, null, false);
    }
    
    public static Transferable transferSelectionForDrag (GFDrawingManager manager, GF2DPoint originPoint)
    {
        // A drag measures offsets from the given origin point instead of the selection's centre.
        return transferSelection(manager, originPoint, true);
    }
    
    protected static Transferable transferSelection (GFDrawingManager manager, GF2DPoint originPoint, boolean forDrag)
    {
        try {        
            // Without a component adapter for the drawing an empty AllianceTransferable is
            // returned; a RemoteException anywhere below gives the same result.
            ComponentAdapterImpl parentCA = ComponentAdapterImpl.
                    getComponentAdapterForComponent(manager.getDrawing());
            if (parentCA == null) {
                return new AllianceTransferable();
            }
            // The transferable is tagged with the model OID of the organizer the selection is
            // taken from.
            AllianceTransferable transferable = new AllianceTransferable(parentCA.getModelOID());
            
            Collection selectedGOs = manager.getSelectedGOs();
            // Links are collected here and appended after all nodes, because the receiving
            // handlers recreate a link only once both its endpoints exist.
            List<OID>  clipboardLinkObjects = new ArrayList<OID>();            
            
            if (originPoint == null) {
                originPoint = getCenterOfSelectedGOs(selectedGOs); 
            }
            
            // Becomes true when a link or a non-document node is added; a lone text object clears
            // it again so text is offered instead of an image.
            boolean needClipboardImage = false;
            for (Iterator i = selectedGOs.iterator(); i.hasNext();) {    
                GFGO go = (GFGO) i.next();
                ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(go);
                // Selected graphics without a component adapter are left out of the transferable.
                if (ca != null) {
                    OID objectViewOID = ca.getObjectViewOID();
                    OID objectReferenceOID = ca.getObjectReferenceOID();
                    boolean islink = false;
                    try {
                        // The class is checked by name; a ClassNotFoundException is reported and
                        // the object is treated as a node.
                        islink = objectReferenceOID.isResolvedObjectInstanceOf("com.valranix.alliance.component.link.Link");
                    } catch (ClassNotFoundException ex) {
                        MessageHandler.error(ex);
                        islink = false;
                    }
                    
                    // Handle Links in a second pass so that their endpoints
                    // are added first.
                    if (islink) {
                        clipboardLinkObjects.add(objectReferenceOID);
                        needClipboardImage = true;      // needed for simple objects as well as links
                        continue;
                    }
                    
                    // Handle simple objects
                    else {
                        GF2DRectangle aGORect = go.displayBox();
                        // Offset of the box's top-left from the origin in world units; a box at
                        // (120,80) with origin (100,100) gives (20,-20). Receivers add this,
                        // converted to view units, to their drop point.
                        GF2DPoint relativePoint = new GF2DPoint(
                                (aGORect.x - originPoint.x), 
                                (aGORect.y - originPoint.y));

                        ClipboardObject co;
                        // Drag and copy use different ClipboardObject subclasses carrying the same
                        // reference, view and offset.
                        if (forDrag) {
                            co = new DnDClipboardObject(objectReferenceOID, objectViewOID, relativePoint);
                        }
                        else {
                            co = new CopyClipboardObject(objectReferenceOID, objectViewOID, relativePoint);                            
                        }
                        
                        // Check to see if it's a DocObjectModel
                        OID objectOID = objectReferenceOID.getResolvedObjectOID();
                        try {
                            // A document object with a URL is added with that URL and a shortcut
                            // flag, true when the URL equals the document's source URL; a document
                            // without a URL is not added at all. Neither case reaches the plain
                            // add below or requests an image.
                            if (objectOID.isObjectInstanceOf("com.valranix.alliance.component.object.DocObjectModel")) {
                                DocObjectModel doc = (DocObjectModel)objectOID.getObject();
                                URL url = doc.getUrl();
                                if (url != null) {
                                    boolean isShortcut = url.equals(doc.getSourceUrl());
                                    transferable.addClipboardObject(co, url, isShortcut);
                                }
                                continue;
                            }
                        } catch (ClassNotFoundException ex) {
                            MessageHandler.error(ex);
                        }
                        
                        // Not a DocObjectModel
                        transferable.addClipboardObject(co);
                        needClipboardImage = true;
                        
                        // Check to see if there's only 1 text object
                        if (selectedGOs.size() == 1) {
                            Object prop = ca.getComponentProperty("text");
                            if (prop instanceof String) {
                                // A String text property puts plain text on the transferable and
                                // drops the image request made just above.
                                transferable.setText((String)prop);
                                needClipboardImage = false;
                            }
                        }
                    }
                }
            }
            
            // Process lists of links for second pass
            for (Iterator i = clipboardLinkObjects.iterator(); i.hasNext();) {
                OID objectReferenceOID = (OID)i.next();                        
                ClipboardObject co;
                if (forDrag) {
                    co = new DnDClipboardObject(objectReferenceOID);
                }
                else {
                    co = new CopyClipboardObject(objectReferenceOID);
                }
                transferable.addClipboardObject(co);
            }
            
            // Create clipboard image
            if (needClipboardImage) {
                // The image covers the manager's current selection, rendered by getClipboardImage.
                BufferedImage clipboardImage = getClipboardImage(manager); 
                transferable.setImage(clipboardImage);
            }
            return transferable;
            
        } catch (RemoteException e) {
            // A remote failure yields an empty transferable rather than an exception.
            return new AllianceTransferable();
        }
    }
    
    public static BufferedImage getClipboardImage (GFDrawingManager manager)
    {
         // Passes no bounds rectangle, so the caller gets only the image.
         return getClipboardImage(manager, null);
    }
             
    public static BufferedImage getClipboardImage (GFDrawingManager manager, GF2DRectangle cbRect)
    {
        // Renders the manager's current selection.
        Set selectedGOs = manager.getSelectedGOs();
        return getClipboardImage(manager, selectedGOs, cbRect);
    }
    
    public static BufferedImage getClipboardImage (GFDrawingManager manager, 
                                                   Collection selectedGOs, 
                                                   GF2DRectangle cbRect)
    {
        if (selectedGOs == null) {
            // A null collection means rendering all children of the manager.
            selectedGOs = manager.getChildren();
        }
        // The bounds are the union of display boxes of graphics that have a component adapter;
        // boxes (10,20,30,40) and (50,5,10,10) as x, y, width, height give minx 10, miny 5, maxx
        // 60, maxy 60, a 50 by 55 world box. The maximums start at 0, so they never fall below it.
        float minx = Float.MAX_VALUE;
        float miny = Float.MAX_VALUE;
        float maxx = 0f;
        float maxy = 0f;
        for (Iterator i = selectedGOs.iterator(); i.hasNext();) {    
            GFGO go = (GFGO) i.next();
            ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(go);
            if (ca != null) {
                GF2DRectangle aGORect = go.displayBox();
                minx = Math.min(minx, aGORect.x);
                miny = Math.min(miny, aGORect.y);
                maxx = Math.max(maxx, aGORect.x + aGORect.width);
                maxy = Math.max(maxy, aGORect.y + aGORect.height);
            }
        }

        // When given, cbRect is filled in as an output with the world bounds just computed.
        if (cbRect != null) {
            cbRect.x = minx;
            cbRect.y = miny;
            cbRect.width = maxx - minx;
            cbRect.height = maxy - miny;
        }
        
        // The image size is the world box converted to view pixels by the manager.
        Dimension d = manager.worldToView (new GF2DDimension(maxx - minx, maxy - miny));

        BufferedImage image;
        // Prefers a screen-compatible image with bitmask transparency; without a display the
        // HeadlessException path creates a plain ARGB image of the same size.
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            image = gc.createCompatibleImage(d.width, d.height, BufferedImage.BITMASK);
        }
        catch (HeadlessException e) {
            image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        }
        
        // Draw Clipboard image
        GFGraphics graphics = new GFGraphics(image.getGraphics(), new GF2DWorldViewTransform());
        for (Iterator i = selectedGOs.iterator(); i.hasNext();) {
            GF2DGO go = (GF2DGO)i.next();
            ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(go);
            if (ca != null) {
                GF2DRectangle gfRect = go.displayBox();
                // Each graphic is drawn centred at its box centre shifted by (minx, miny), so the
                // union box's top-left lands at the image origin; the (50,5,10,10) box above is
                // centred at (45,5).
                go.displayCenteredAt(graphics, new GF2DPoint(
                        (gfRect.x - minx) + gfRect.width / 2f,
                        (gfRect.y - miny) + gfRect.height / 2f));
            }
        }
        return image;
    }
    
    public static boolean processFileList (List fileList, GFDrawingManager manager, Point point)
    {
        // Each File is placed 10 units further right and down than the previous one, starting one
        // step from the drop point: a drop at (100,100) puts three files at (110,110), (120,120)
        // and (130,130). Non-File entries are ignored and do not advance the position.
        int x = point.x;
        int y = point.y;
        int offset = 10;

        // Iterate through the File List
        for (int i = 0; i < fileList.size(); i++) {
            Object dataItem = fileList.get(i);
            
            // Deal with a file
            if (dataItem instanceof File) {
                try {
                    File afile = (File)dataItem;
                    Point pt = new Point(x+=offset, y+=offset);
                    // The per-file result is ignored, so the method returns true once the loop
                    // finishes.
                    processFile(afile.toURL(), manager, pt);
                } catch (MalformedURLException ex) {
                    MessageHandler.error(ex);
                }
            }
        }
        // Returns true even for an empty list.
        return true;
    }
    
    public static boolean processURIText(String uriList, GFDrawingManager manager, Point point) 
    {
        // Uses the same 10-unit stagger as processFileList. Lines starting with # are skipped
        // without advancing, but a line that is not a valid URL still uses up a step, because the
        // point is built before the URL is parsed.
        int x = point.x;
        int y = point.y;
        int offset = 10;
        
        // Iterate through the URI list, skipping comment lines
        BufferedReader reader = new BufferedReader(new StringReader(uriList));
        String line;
        
        try {
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#")) {
                    try {
                        Point pt = new Point(x+=offset, y+=offset);
                        processFile(new URL(line), manager, pt);
                    } catch (MalformedURLException e) {;}
                }
            }
        } catch (IOException e) {}        
        
        // Returns true whether or not any line became a file.
        return true;
    }
    
    public static boolean processFile(URL pUrl, GFDrawingManager manager, Point point)
    {
        URL url = pUrl;

        // resolve links
        try {
            // If link resolution fails the failure is logged and the original URL is kept.
            url = AllianceIOUtil.resolveLinkURL(pUrl);
        } catch (IOException ex) {
            MessageHandler.debug(ex, "resolving URL: " + pUrl.toExternalForm());
        }
        
        // Only the path is tested for a callto: prefix, and such a URL yields false without
        // creating anything.
        String urlPath = url.getPath();
        
        // do not create any references for call-to: protocols
        if (urlPath.toLowerCase().startsWith("callto:")) {
            MessageHandler.debug("saw a callto: url");
            return false;
        }
        
        try {
            // Opening the remote file object supplies the content type used to pick a special
            // case; an IOException here is reported and gives false.
            RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(url);
            
            // Special Case of a Java Archive
            String MIMEString = rfo.getContentType();
            // A jar may become a bean and an HTML page an applet; when the user keeps a plain file
            // reference the check returns false and control falls through to processDocument.
            if (MIMEString.startsWith("application/java-archive")) {
                if (checkJarForBeans(url, manager, point)) {
                    return true;
                }
            }
            
            // Special Case of Applets
            else if (MIMEString.startsWith("text/html")) {
                if (checkHTMLForApplets(url, manager, point)) {
                    return true;
                }
            }
            // Every URL that is not handled by the bean or applet path ends up as a document
            // object.
            return processDocument(rfo, manager, point);
            
        } catch (IOException ioex) {
            MessageHandler.error(ioex);
            return false;
        }
    }
    
    public static boolean processImage(BufferedImage image, GFDrawingManager manager, Point point)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes the image to JPEG in memory with the com.sun JPEG codec; the buffer's size
            // is then passed as the stream length.
            JPEGCodec.createJPEGEncoder(baos).encode(image);
            
            ByteArrayInputStream bais =
                new ByteArrayInputStream(baos.toByteArray(), 0, baos.size());
            RemoteFileObjectImpl rfo = 
                new RemoteFileObjectImpl(bais, "image/jpeg", baos.size());
                        
            Map<String, Object> viewArgs = new HashMap<String, Object>();
            // The document view is created transparent and without a border.
            viewArgs.put("opaque", Boolean.FALSE);
            viewArgs.put("border", null);
            
            return processDocument(rfo, manager, point, viewArgs);
            
        } catch (IOException ioex) {
            MessageHandler.error(ioex);
            return false;
        }
    }
    
    public static boolean processDocument(RemoteFileObjectImpl rfo, 
            GFDrawingManager manager, 
            Point point) 
    {
        // Passes no view arguments, leaving the view's defaults in place.
        return processDocument(rfo, manager, point, null);
    }
    
    public static boolean processDocument(RemoteFileObjectImpl rfo, 
                                          GFDrawingManager manager, 
                                          Point point, 
                                          Map<String, ?> viewArgs) 
    {
        try {
                        
            // The drawing must belong to an organizer adapter, which creates the document child.
            GFDrawing drawing = manager.getDrawing(); 
            OrganizerAdapterImpl orgca =
                (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
            
            HashMap<String, Object> modelArgs = new HashMap<String, Object>();
            // The listener waits until the remote file has both a non-negative response code and a
            // message, then unregisters itself so it reacts only once; any code other than 200 OK
            // or 201 Created is shown to the user.
            rfo.addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt) {
                    RemoteFileObjectImpl rfo = (RemoteFileObjectImpl)evt.getSource();
                    int responseCode = rfo.getResponseCode();
                    String responseMessage = rfo.getResponseMessage();
                    
                    if (responseCode >= 0 && responseMessage != null) {
                        rfo.removePropertyChangeListener(this);
                        
                        int result = rfo.getResponseCode();
                        if (result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_CREATED) {
                            MessageHandler.information("Error creating new image:\n" + responseMessage);
                        }
                    }
                }
            });
            // The remote file object reaches the document model under the key remoteFile.
            modelArgs.put("remoteFile", rfo);
            ComponentAdapterImpl ca =
                    orgca.newChildForModel(
                    "com.valranix.alliance.component.object.DocObjectModelImpl",
                    modelArgs, viewArgs);                
                
            GFCreationTool viewTool = ca.getViewCreationTool();
            // True is returned as soon as the runner is started; a bad response that arrives later
            // is only reported by the listener above.
            CreationToolRunner runner = 
                    new CreationToolRunner(viewTool, manager, point.x, point.y,
			    true, CreationToolRunner.CENTER); 

            return true;
        }
        
        catch (IOException ioex) {
            MessageHandler.error(ioex);
            return false;
        }
        catch (GFException ge) {
            MessageHandler.error(ge);
            return false;
        }
        catch (ClassNotFoundException re) {
            MessageHandler.error(re);
            return false;
        }
        catch (IllegalAccessException re) {
            MessageHandler.error(re);
            return false;
        }
        catch (InstantiationException re) {
            MessageHandler.error(re);
            return false;
        }
    }
    
    public static boolean checkJarForBeans(URL url, 
                                           GFDrawingManager manager, 
                                           Point point)
        {
        // Returns true when the drop was handled here, by adding a bean or by the user cancelling,
        // and false when the caller should go on and add a plain file reference.
        GFDrawingCanvas canvas = manager.getCanvas();
        Object[] message = {
            "You have the option of adding a reference to the file or adding a bean from the file.",
            "Which option do you choose?"
        };
        
        // The three options map to return codes 0, 1 and 2 in order; closing the dialog gives
        // JOptionPane.CLOSED_OPTION, which falls to default and so is treated like Cancel.
        int response = JOptionPane.showOptionDialog(canvas,
                                message,
                                "Add File Reference / Bean Options",
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                new Object[] {
                                    "Add a file reference",
                                    "Add a bean",
                                    "Cancel"


                                },
                                "Add a file reference");
                                
        switch (response) {
            
            // User chose the "Add File Reference" option
            case 0:     // Add File Reference
                return false;
                
            // User chose the "Add a bean" option
            case 1:
                // Source URL for File Specification
                String pathName = url.getPath();
                // A file: URL is read in place; for any other protocol a local copy from
                // AllianceIOUtil.createFile is used and then deleted, and if no copy is made
                // nothing is added though true is still returned.
                if (url.getProtocol().equals("file")) {
                    File afile = new File(pathName);
                    processJarFile(afile, manager, point);
                }
                else {
                    File localFile = AllianceIOUtil.createFile(url);
                    if (localFile != null) {
                        processJarFile(localFile, manager, point);
                        localFile.delete();
                    }
                }
                return true;
                
            // User chose "Cancel" option 
            default:
                return true;
        }
    }
    
    public static boolean checkHTMLForApplets(URL url, 
                                              GFDrawingManager manager, 
                                              Point point)
        {
        // HTML without an applet returns false at once, with no dialog, so it is added as an
        // ordinary document.
        if (!containsApplet(url)) {
            return false;
        }
        
        GFDrawingCanvas canvas = manager.getCanvas();
        
        Object[] message = {
            "You have the option of adding a reference to the file or adding an applet from the file.",
            "Which option do you choose?"
        };
        
        // Same option mapping as checkJarForBeans: 0 keeps a file reference, 1 adds an applet,
        // anything else counts as Cancel.
        int response = JOptionPane.showOptionDialog(canvas,
                                message,
                                "Add File Reference / Applet Options",
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                new Object[] {
                                    "Add a file reference",
                                    "Add an applet",
                                    "Cancel"


                                },
                                "Add a file reference");
                                
        switch (response) {
            
            // User chose the "Add File Reference" option
            case 0:     // Add File Reference
                return false;
                
            // User chose the "Add an applet" option
            case 1:
                // Adding the applet is delegated to processHTMLFile, which works from the URL
                // directly with no local copy.
                processHTMLFile(url, manager, point);
                return true;

            // User chose "Cancel" option 
            default:
                return true;
        }
    }
    
    public static void processJarFile(File file, 
                                      GFDrawingManager manager, 
                                      Point point)
    {            
        // The bean is created in the workspace that owns the organizer's model, at the drop point;
        // a RemoteException reaching that workspace is reported and nothing is added.
        GFDrawing drawing = manager.getDrawing(); 
        OrganizerAdapterImpl orgca =
            (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
        try {
            Workspace workspace = orgca.getModelOID().getObjectWorkspace();
            BeanMaker maker = new BeanMaker(workspace, manager);
            maker.addBeanFromJarFile(file, point.x, point.y);
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Error accessing workspace");
        }
    }
    
    public static void processHTMLFile(URL url, 
                                       GFDrawingManager manager, 
                                       Point point)
    {            
        // Same workspace lookup as processJarFile, with an AppletMaker instead of a BeanMaker.
        GFDrawing drawing = manager.getDrawing(); 
        OrganizerAdapterImpl orgca =
            (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
        try {
            Workspace workspace = orgca.getModelOID().getObjectWorkspace();
            AppletMaker maker = new AppletMaker(workspace, manager);
            maker.addAppletFromHTMLFile(url, point.x, point.y);
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Error accessing workspace");
        }
    }
    
    public static boolean processText(String text, String mimeType, GFDrawingManager manager, Point point) {
        
        // Maps a MIME type to its handler; file-list and URL types are parsed out of the text and
        // give false when parsing yields null, and any unknown type becomes plain text.
        if ("application/x-java-file-list".equals(mimeType)) {
            List fileList = DnDUtil.getFileList(text);
            return (fileList == null) ? false : processFileList(fileList, manager, point);
        }
            
        if ("application/x-java-url".equals(mimeType)) {
            URL url = DnDUtil.getURLSpecifier(text);
            return (url == null) ? false : processFile(url, manager, point);
        }
        
        if ("text/rtf".equals(mimeType)) {
            return processDocumentText(text, "text/rtf", manager, point);
        }
        
        if ("text/html".equals(mimeType)) {
            return processWebText(text, "text/html", manager, point);
        }
        
        if ("text/xml".equals(mimeType)) {
            return processWebText(text, "text/xml", manager, point);
        }
        
        if ("application/x-eudora-summary".equals(mimeType)) {
            return processEudoraSummary(text, manager, point);
        }
        
        if ("application/x-ms-outlook-summary".equals(mimeType)) {
            return processOutlookSummary(text, manager, point);
        }
 
        return processPlainText(text, manager, point);
    }
    
    public static boolean processText (String text, GFDrawingManager manager, Point point) {
        // Guesses a type from the content in fixed priority, RTF, HTML, XML, Eudora summary,
        // Outlook summary, file list, URL, and otherwise text/plain; the first test that matches
        // wins.
        String mimeType = "text/plain";
        if (isRTF(text)) {
            mimeType = "text/rtf";
        }
        else if (isHTML(text)) {
            mimeType = "text/html";
        }
        else if (isXML(text)) {
            mimeType = "text/xml";
        }
        else if (isEudoraSummary(text)) {
            mimeType = "application/x-eudora-summary";
        }
        else if (isOutlookSummary(text)) {
            mimeType = "application/x-ms-outlook-summary";
        }
        else if (isFileList(text)) {
            mimeType = "application/x-java-file-list";
        }
        else if (getURLSpecifier(text) != null) {
            // getURLSpecifier is evaluated here and again in processText when the URL branch is
            // taken.
            mimeType = "application/x-java-url";
        }
        return processText(text, mimeType, manager, point);
    }
    
    public static boolean processPlainText(String text, 
                                           GFDrawingManager manager, 
                                           Point point)
    {        
        // Plain text becomes a styled-document model shown in a scrolling text area that is
        // transparent, has no border and wraps at word boundaries.
        GFDrawing drawing = manager.getDrawing(); 
        try {
            OrganizerAdapterImpl orgca =
                (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
            HashMap<String, Object> modelArgs = new HashMap<String, Object>();
            modelArgs.put("text", text);
            
            HashMap<String, Object> viewProperties = new HashMap<String, Object>();
            viewProperties.put("border", null);
            viewProperties.put("opaque", new Boolean(false));
            viewProperties.put("wrapStyleWord", new Boolean(true));
            viewProperties.put("lineWrap", new Boolean(true));
            
            HashMap<String, Object> viewArgs = new HashMap<String, Object>();
            viewArgs.put("properties", viewProperties);
            
            // Both model and component classes are named explicitly here, whereas document drops
            // name only the model class.
            ComponentAdapterImpl ca =
                orgca.newChildForModelAndComponent(
                "com.valranix.alliance.component.object.AllianceStyledDocument",
                "com.valranix.alliance.component.client.swing.JScrollTextArea",
                modelArgs,
                viewArgs);                
                
            GFCreationTool viewTool = ca.getViewCreationTool();
            // The runner is given only the drop coordinates, without the extra flags that
            // processDocument passes.
            CreationToolRunner runner = new CreationToolRunner(viewTool, drawing.getManager(), point.x, point.y); 
            return true;
            
        } catch (GFException ge) {
            MessageHandler.error(ge);
            return false;
        } catch (RemoteException re) {
            MessageHandler.error(re);
            return false;
        } catch (ClassNotFoundException re) {
            MessageHandler.error(re);
            return false;
        } catch (IOException re) {
            MessageHandler.error(re);
            return false;
        } catch (IllegalAccessException re) {
            MessageHandler.error(re);
            return false;
        } catch (InstantiationException re) {
            MessageHandler.error(re);
            return false;
        }
    }
    
    public static boolean processDocumentText(String text, 
                                              String mimeType, 
                                              GFDrawingManager manager, 
                                              Point point)
    {
        try {
            // A single trailing newline is removed before storing, so "abc\n\n" becomes "abc\n";
            // the bytes then come from the platform default charset.
            if (text.endsWith("\n")) {
                text = text.substring(0, text.length() - 1);
            }
            byte[] textBytes = text.getBytes();
            InputStream in =
                new ByteArrayInputStream(textBytes);
            // The byte count is passed as the length so the remote file object knows the stored
            // size.
            RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(
                               in, 
                               mimeType,
                               textBytes.length);
                            
            Map<String, Object> viewArgs = new HashMap<String, Object>();
            viewArgs.put("opaque", Boolean.FALSE);
            viewArgs.put("border", null);
            
            return processDocument(rfo, manager, point, viewArgs);
            
        } catch (IOException e) {
            return false;
        }
    }
    
    public static boolean processOutlookSummary(String text, 
                                                GFDrawingManager manager, 
                                                Point point)
    {
        HashMap<String, Object> modelArgs = new HashMap<String, Object>();
                
        // Splits the summary on tabs and newlines, and StringTokenizer merges adjacent delimiters,
        // so empty columns are not counted. Tokens 0 to 2 are discarded and 3 to 5 become sender,
        // subject and date; for "a\tb\tc\tAnn\tHi\tMon" the sender is Ann, subject Hi and date
        // Mon.
        StringTokenizer st = new StringTokenizer(text, "\t\n");
        int i = 0;
        while (st.hasMoreTokens()) {
            if (i == 0) {
                st.nextToken();
            }
            if (i == 1) {
                st.nextToken();
            }
            if (i == 2) {
                st.nextToken();
            }
            if (i == 3) {
                modelArgs.put("sender", st.nextToken());
            }
            if (i == 4) {
                modelArgs.put("subject", st.nextToken());
            }
            if (i == 5) {
                modelArgs.put("date", st.nextToken());
            }
            i++;
        }
        // The receiver is the local user and host, set after the parsed fields.
        modelArgs.put("receiver", WorkspaceServerManager.getLocalUserNameAndHost());

        GFDrawing drawing = manager.getDrawing();
        try {
            OrganizerAdapterImpl orgca =
                (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
            
            // The email model is created from the parsed fields, and true is returned once its
            // runner is started.
            ComponentAdapterImpl ca =
                orgca.newChildForModel(
                "com.valranix.alliance.component.object.EmailModelImpl",
                modelArgs);                

            GFCreationTool viewTool = ca.getViewCreationTool();
            CreationToolRunner runner = new CreationToolRunner(viewTool, drawing.getManager(), point.x, point.y); 
            
        } catch (GFException ge) {
            MessageHandler.error(ge);
            return false;
        } catch (RemoteException re) {
            MessageHandler.error(re);
            return false;
        } catch (ClassNotFoundException re) {
            MessageHandler.error(re);
            return false;
        } catch (IOException re) {
            MessageHandler.error(re);
            return false;
        } catch (IllegalAccessException re) {
            MessageHandler.error(re);
            return false;
        } catch (InstantiationException re) {
            MessageHandler.error(re);
            return false;
        }
        return true;
    }
    
    public static boolean processEudoraSummary(String text, 
                                               GFDrawingManager manager, 
                                               Point point)
    {
        HashMap<String, Object> modelArgs = new HashMap<String, Object>();

        // Tab-separated columns are given these names in order; adjacent tabs are merged by
        // StringTokenizer, so an empty column moves later values onto earlier names.
        String[] propNames =
            {"status", "priority", "attachment", "sender", "date", "size", "subject"};
        
        int i = 0;
        // For "R\t1\tY\tAnn\tMon\t3K\tHello" the sender is Ann, date Mon, size 3K and subject
        // Hello.
        StringTokenizer st = new StringTokenizer(text, "\t");
        while (st.hasMoreTokens()) {
            modelArgs.put(propNames[i++], st.nextToken());
        }
        // As for Outlook summaries, the receiver is the local user and host.
        modelArgs.put("receiver", WorkspaceServerManager.getLocalUserNameAndHost());
        
        GFDrawing drawing = manager.getDrawing();
        try {
            OrganizerAdapterImpl orgca =
                (OrganizerAdapterImpl) ComponentAdapterImpl.getComponentAdapterForComponent(drawing);
            
            ComponentAdapterImpl ca =
                orgca.newChildForModel(
                   "com.valranix.alliance.component.object.EmailModelImpl",
                   modelArgs);                

            GFCreationTool viewTool = ca.getViewCreationTool();
            CreationToolRunner runner = new CreationToolRunner(viewTool, drawing.getManager(), point.x, point.y); 
            
        } catch (GFException ge) {
            MessageHandler.error(ge);
            return false;
        } catch (RemoteException re) {
            MessageHandler.error(re);
            return false;
        } catch (IOException re) {
            MessageHandler.error(re);
            return false;
        } catch (ClassNotFoundException re) {
            MessageHandler.error(re);
            return false;
        } catch (IllegalAccessException re) {
            MessageHandler.error(re);
            return false;
        } catch (InstantiationException re) {
            MessageHandler.error(re);
            return false;
        }
        return true;
    }
    
    public static boolean processWebText(String text, 
                                         String mimeType, 
                                         GFDrawingManager manager, 
                                         Point point)
    {
        try {
            // Unlike processDocumentText no trailing newline is trimmed; bytes come from the
            // platform default charset.
            byte[] textBytes = text.getBytes();
            InputStream in = new ByteArrayInputStream(textBytes);
            RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(
                               in, 
                               mimeType,
                               textBytes.length);
                            
            Map<String, Object> viewArgs = new HashMap<String, Object>();
            viewArgs.put("opaque", Boolean.FALSE);
            viewArgs.put("border", null);
            
            // Control panel and status bar are shown only when DnDUtil.containsLinks finds links
            // in the text; one flag drives both.
            boolean hasLinks = DnDUtil.containsLinks(new StringReader(text));
            viewArgs.put("controlPanelVisible", hasLinks ? Boolean.TRUE : Boolean.FALSE);          
            viewArgs.put("statusBarVisible", hasLinks ? Boolean.TRUE : Boolean.FALSE);          
            
            // Goes through processDocument like every other in-memory document, with these view
            // arguments added.
            return processDocument(rfo, manager, point, viewArgs);
            
        } catch (IOException e) {
            return false;
        }
    }
}
