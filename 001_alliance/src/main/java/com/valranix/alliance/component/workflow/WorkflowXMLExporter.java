/*
 * Serializes a workflow and every subworkflow reachable from it into one pretty-printed XML
 * document, and can also save node icons as PNG files beside it. outDocument(File) works out the
 * image directories from the target file name; for a .zip or .jar name it first exports into a
 * temporary directory and then packs that directory. The stream and Writer overloads call
 * addAllElements, which gathers the workflow OIDs and resolves a view for each. For every workflow
 * it then appends a Workflow element holding properties, nodes and transitions. addNodes reads the
 * two image-directory fields, so they must be set before the DOM is built; the stream and Writer
 * overloads leave them null, and then no images are written or referenced.
 */
package com.valranix.alliance.component.workflow;

import static com.valranix.alliance.component.workflow.XMLTags.*;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.view.ViewUtil;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.PngEncoder;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Builds one JDOM document whose Workflows root holds a Workflow element for the top workflow and
 * for every subworkflow found below it, then writes it out. The root is created once per exporter
 * and each addAllElements call adds to it, so one instance should produce one export.
 */
public class WorkflowXMLExporter {
	/**
	 * Root of the export: its OID becomes the root's top attribute and is where the hierarchy
	 * traversal starts.
	 */
	Workflow topWorkflow;
	/**
	 * May be null. It is the only view passed in; the views of subworkflows come from ViewUtil.
	 */
	OrganizerView topWorkflowView;

	/**
	 * Wraps rootElement from construction on, so serializing it outputs whatever addAllElements
	 * has appended so far.
	 */
	Document document;
	Element rootElement = new Element(WORKFLOWS);
	/**
	 * Prefix for Image Path attributes and always ends in "/", e.g. "flow_files/"; while it is
	 * null no Image elements are written.
	 */
	String writeImagesRelativeDir = null;
	/**
	 * Filesystem directory that PNG icons go into, ending in a separator; while it is null icons
	 * are not written to disk.
	 */
	String writeImagesDir = null;

	/**
	 * Link names equal to this produce no Condition element in addTransitions.
	 */
	static final String EMPTYSTRING = "";
	
	public WorkflowXMLExporter (Workflow workflow, OrganizerView workflowView) {
		topWorkflow = workflow;
		topWorkflowView = workflowView;
		document = new Document(rootElement);
	}
	
	/**
	 * The top workflow goes into the view map with a null view, the same as every subworkflow.
	 */
	public WorkflowXMLExporter (Workflow workflow) {
		this(workflow, null);
	}
	
	
  	/**
  	 * Emits one Workflow element per distinct OID, in HashSet iteration order rather than
  	 * hierarchy order. Readers find the root through the top attribute.
  	 */
  	protected void addAllElements() {
	  	try {  		
	  		
	  		OID topWorkflowOID = topWorkflow.getOID();
	  		// Workflow IDs are full OID strings, while nodes and transitions below use only the
	  		// numeric object ID.
	  		rootElement.setAttribute(XMLTags.TOP, topWorkflowOID.toString());
	  		
	  		WorkflowManager wm = topWorkflow.getWorkflowManager();
	  		
	  		OID topWorkflowViewOID = (topWorkflowView == null) ? null : topWorkflowView.getOID();
	  		
	  		// Get all workflows
	  		Map<OID,Set<OID>> wfToSubWFSetMap = wm.traverseWorkflowHierarchy(new HashMap<OID,Set<OID>>(), topWorkflowOID);
	  		// Only the map's values are used, so the top OID is added explicitly. Because the set
	  		// is a HashSet, an OID listed under several keys still yields a single Workflow
	  		// element.
	  		Collection subworkflowSets = wfToSubWFSetMap.values();
	  		Set<OID> workflowOIDSet = new HashSet();
	  		workflowOIDSet.add(topWorkflowOID);
	  		Iterator itr = subworkflowSets.iterator();
	  		while (itr.hasNext()) {
	  			Set<OID> subworkflowOIDSet = (Set<OID>)itr.next();
	  			workflowOIDSet.addAll(subworkflowOIDSet);
	  		}
	  		
	  		// Associate a view with each workflow
	  		Map viewMap = new HashMap();
	  		// Seeds each workflow with a view OID: the supplied view for the top workflow
	  		// (possibly null) and null for the others. ViewUtil then fills the map that is
	  		// actually used.
	  		Iterator viewIter = workflowOIDSet.iterator();
	  		while (viewIter.hasNext()) {
	  			OID wfOID = (OID)viewIter.next();
	  			if (wfOID.equals(topWorkflowOID)) {
	  				viewMap.put(topWorkflowOID, topWorkflowViewOID);
	  			} else {
	  				viewMap.put(wfOID, null);
	  			}
	  		}
	  		// Entries may still be null after this call; the lookup below handles that by passing
	  		// a null view to addNodes.
	  		viewMap = ViewUtil.getViewOIDsForRefOIDs(viewMap);
	  		
	  		Iterator<OID> workflowIter = workflowOIDSet.iterator();
			while (workflowIter.hasNext()) {
				OID wfOID = workflowIter.next();
				// Each OID is resolved to its Workflow object here.
				Workflow wf = (Workflow)wfOID.getObject();
				
				Element workflowElement = new Element(WORKFLOW);
				workflowElement.setAttribute(ID, wfOID.toString());
				workflowElement.setAttribute(NAME, wf.getName());
				
				/* WORKFLOW PROPERTIES */
				addWorkflowProperties(wf, workflowElement);
				
				/* WORKFLOW NODES */
				OID wfViewOID = (OID)viewMap.get(wfOID);
				// With no view, addNodes writes no coordinates, extents or image paths.
				OrganizerView wfView = (wfViewOID == null) ? null : (OrganizerView)wfViewOID.getResolvedObject();
				addNodes(wf, wfView, workflowElement);
				
				/* WORKFLOW TRANSITIONS */
				addTransitions(wf, workflowElement);
				
				rootElement.addContent( workflowElement );
			}
	  	} catch (RemoteException ex) {
			// The RemoteException is reported, not rethrown, so outDocument still serializes
			// whatever Workflow elements were appended before the failure.
			MessageHandler.error(ex);
	  	}
  	}
    
  	@SuppressWarnings("deprecation")
	private void addNodes(Workflow workflow, OrganizerView workflowView, Element workflowElement) throws RemoteException {
  		
			// The node collection may hold objects other than WorkflowNodeReference; those are
			// skipped without output.
			Iterator nodeIter = workflow.getNodes().iterator();	  			
			Element nodesElement = new Element (NODES); 
			// Nodes is added when any node object exists, even if none of them turns out to be a
			// WorkflowNodeReference.
			if (nodeIter.hasNext()){
				workflowElement.addContent( nodesElement );
			}
			while(nodeIter.hasNext()) {
				
				Object obj = nodeIter.next();
				if(obj instanceof WorkflowNodeReference){
					WorkflowNodeReference nodeRef = (WorkflowNodeReference)obj;
				
					OID nodeRefOID = nodeRef.getOID();
					// The numeric object ID identifies the node; transition From and To attributes
					// use the same form, so they match these Node IDs.
					long nodeRefID = nodeRefOID.getObjectID();
					String label = nodeRef.getLabel();
					MessageHandler.debug("OID ID " + nodeRefID);
					MessageHandler.debug("Label " + label);
					
					/* NODE ICONS*/
					Icon icon = nodeRef.getIcon();
					// The file name comes from the object ID, e.g. ID 42 gives "image42.png". The
					// same name is reused later for the Image path.
					String imageName = (icon == null) ? null : "image" + nodeRefID + ".png";
					
					// Write the icon to disk		
					if (icon != null && icon instanceof ImageIcon) {
						// Null when exporting through the stream or Writer overloads, which skips
						// the disk write.
						if (writeImagesDir != null) {
							try {
								Image image = ((ImageIcon) icon).getImage();
								PngEncoder encoder = new PngEncoder(image, true);
								byte[] pngBytes = encoder.pngEncode();
								String fileName = writeImagesDir + imageName;
								MessageHandler.debug(" filename : " + fileName);
								// The stream is closed in finally even if the write fails.
								BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName)); 
								try {
									out.write(pngBytes); 
								} finally {
									out.close();
								}
							} catch (Exception ex) {
								// Any encode or write failure is reported, and the export carries
								// on. The Image path element for this node is still written later
								// if the relative directory is set.
								MessageHandler.error(ex);
							}
						}
					}
					
					/* NODE REFERENCES*/
					Element nodeEle = new Element (NODE);
					nodeEle.setAttribute(ID, ""+ nodeRefID);
					nodeEle.setAttribute(NAME, label);
					nodesElement.addContent (nodeEle);

					// Node-level descriptors, written the same way as workflow properties in
					// addWorkflowProperties.
					Map map = nodeRef.getAlliancePropertyDescriptors();
					/* NODE REFERENCE  PROPERTIES */
					if ( !map.isEmpty() ) { 
						Element nodeProperties = new Element (PROPERTIES); 
						nodeEle.addContent(nodeProperties);

						Iterator apdIter = map.values().iterator();
						while ( apdIter.hasNext() ) {
			
							AlliancePropertyDescriptor apd = ( AlliancePropertyDescriptor) apdIter.next();
							String name = apd.getName();
							Object value = apd.getValue();
							String type = apd.getClassName();
							String description = apd.getDescription();
			
							Element nodeProperty = new Element (PROPERTY);
							nodeProperty.setAttribute(NAME, name);
							nodeProperty.setAttribute(TYPE, type);
						
							// nil="true" keeps a null value apart from an empty string, because
							// Value is written through string concatenation.
							if (value == null) {
								nodeProperty.setAttribute(NIL, "true");
								
							} else {
								nodeProperty.setAttribute(VALUE, ""+value);
								// ValueType appears only when the runtime class differs from the
								// declared type, e.g. declared java.lang.Number holding an Integer
								// gives ValueType java.lang.Integer.
								String valueType = value.getClass().getName();
								if (!type.equals(valueType)) {
									nodeProperty.setAttribute(VALUETYPE, valueType);
								}
							}
							if (description != null && description.length() > 0) {
								//only set description if it exists
								nodeProperty.setAttribute(DESCRIPTION, description);
							}
			
							MessageHandler.debug("name= " + name + " value= " + value);
							nodeProperties.addContent( nodeProperty);
						}
					}

					/* NODE TRANSITION REFERENCES */
					Collection nodeLinks = workflow.getAdjacentLinks(nodeRef, 1);
					// Each TransitionRef ID is a link object ID, matching the ID of a Transition
					// element written by addTransitions.
					if( !nodeLinks.isEmpty()){
				
						// Only links returned by getAdjacentLinks(nodeRef, 1) are listed here;
						// transitions in addTransitions come from getLinks instead.
						Element transitionsElement = new Element (TRANSITIONREFS);
						nodeEle.addContent(transitionsElement);
				
						Iterator linksIter = nodeLinks.iterator();
						while(linksIter.hasNext()){
					
							Link objLink =(Link)linksIter.next();
							Element transitionElement = new Element(TRANSITIONREF);   
			   
							long linkID = ((OID)objLink.getOID()).getObjectID();
							transitionElement.setAttribute( ID, "" +linkID);
							transitionsElement.addContent(transitionElement);
						
							MessageHandler.debug(" link ID = "+objLink.getOID());
						}
					}

					// The list index also keys getAlliancePropertyDescriptors(index) and
					// getDefaultPropertyCount(index), so the three must stay in the same order.
					List actIDs = nodeRef.getAllActivities();
					if( !actIDs.isEmpty()){ 
						Element activities = new Element(ACTIVITIES);
						nodeEle.addContent (activities);
			
						for (int index=0; index < actIDs.size(); index++) {
				    
							Object activityObj =actIDs.get(index);
							ClassID id = (ClassID)activityObj;
							String className = id.getClassName();
							MessageHandler.debug(" activity = "+className);
				 
							Element activity = new Element(ACTIVITY);
							activity.setAttribute(CLASSNAME, className);
							activities.addContent(activity);
						
							List apds = nodeRef.getAlliancePropertyDescriptors(index);
							if( !apds.isEmpty()){ 
								Element activityProperties = new Element (PROPERTIES); 
								activity.addContent(activityProperties);
							
								MessageHandler.debug(" apd count ="+apds.size());
								// The first defaultPropertyCount descriptors are treated as
								// defaults and written without a description. With a count of 2
								// and four descriptors, only the third and fourth can carry one.
								// This relies on the defaults coming first in the list.
								int defaultPropertyCount =nodeRef.getDefaultPropertyCount(index);
							
								Iterator apdIter = apds.iterator();
			
								while ( apdIter.hasNext() ) {
									AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)apdIter.next();
									String name = apd.getName();
									Object value = apd.getValue();
									String type = apd.getClassName();
			
									Element activityProperty = new Element (PROPERTY);
									activityProperty.setAttribute(NAME, name);
									activityProperty.setAttribute(TYPE, type);
								
									if (value == null) {
										activityProperty.setAttribute(NIL, "true");
									} else {
										activityProperty.setAttribute(VALUE, "" + value);
										String valueType = value.getClass().getName();
										if (!type.equals(valueType)) {
											activityProperty.setAttribute(VALUETYPE, valueType);
										}
									}
			
									// if it's a default property don't write out the description
									if( defaultPropertyCount <= 0){  
										String description = apd.getDescription();
										if (description != null && description.length() > 0) {
											//only set description if it exists
											activityProperty.setAttribute(DESCRIPTION, description);
										}
			
									}else{
										// Counting down here is what ends the default run after
										// exactly that many descriptors.
										defaultPropertyCount--;
									}
			
									activityProperties.addContent(activityProperty);
									MessageHandler.debug("Activity: prop name= " + name + " value="+value);
								}
							}
						}
					}

						/* Extended Attribute */				    
						if (workflowView != null) {
							// Get the location information
							GF2DPoint origin = (GF2DPoint)workflowView.getChildViewOrigin(nodeRefOID);
							// Without an origin, no View ExtendedAttribute is written at all, so
							// the node also gets no Image path.
							if(origin != null){
								float w = 0.0F;
								float h = 0.0F;
								GF2DDimension dimension = (GF2DDimension)workflowView.getChildViewExtent(nodeRefOID);
								if (dimension != null) {
									// The centre is the origin plus half the extent: origin
									// (100,40) with extent 60x20 gives (130.0, 50.0). With no
									// extent the origin itself is written.
									GF2DDimension halfDimension = dimension.divide(2F);
									w = halfDimension.width;
									h = halfDimension.height;
								}
								String centerX = String.valueOf(origin.x + w);
								String centerY = String.valueOf(origin.y + h);
								Element nodeExtendedAtt = new Element(EXTENDEDATTRIBUTE);
								nodeExtendedAtt.setAttribute(NAME, VIEW);
								nodeEle.addContent (nodeExtendedAtt);
						
								Element coordinatesElem = new Element (COORDINATES);
								coordinatesElem.setAttribute(XPOS, centerX);
								coordinatesElem.setAttribute(YPOS, centerY);
								nodeExtendedAtt.addContent(coordinatesElem);
						
								if (dimension != null) {
									// Extent holds the full size, not the halved values used for
									// the centre.
									String width = String.valueOf(dimension.width);
									String height= String.valueOf(dimension.height);
							
									Element extentElem = new Element (EXTENT);
									extentElem.setAttribute(WIDTH, width);
									extentElem.setAttribute(HEIGHT, height);
									nodeExtendedAtt.addContent(extentElem);
								}
								//put the image path in here
								if (icon != null && icon instanceof ImageIcon) {
									// The path is relative to the XML file's directory, e.g.
									// "flow_files/image42.png". It matches the file written to
									// writeImagesDir under the same image name.
									if (writeImagesRelativeDir != null) {
										String fileName = writeImagesRelativeDir + imageName;
										Element imageElem = new Element (IMAGE);
										imageElem.setAttribute(PATH, fileName);
										nodeExtendedAtt.addContent(imageElem);
									}
								}
							}
						}
				}
			}
  	}

	@SuppressWarnings("deprecation")
	private void addWorkflowProperties(Workflow workflow, Element workflowElement ) throws RemoteException {
		
		/* WORKFLOW PROPERTIES */
	      
		Map map = workflow.getAlliancePropertyDescriptors();
		// A null or empty map produces no Properties element.
		if ( map == null  || map.isEmpty() ) { return; }

		Element workflowProperties = new Element(PROPERTIES);
		workflowElement.addContent(workflowProperties);   

		Iterator mapIter = map.values().iterator();
      
		while (mapIter.hasNext()) {
			AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor)mapIter.next();
			String name = apd.getName();
			Object value = apd.getValue();
			String type = apd.getClassName();
			String description = apd.getDescription();
			
			Element workflowProperty = new Element(PROPERTY);
			workflowProperty.setAttribute(NAME, name);
			workflowProperty.setAttribute(TYPE, type);
			
			if (value == null) {
				workflowProperty.setAttribute(NIL, "true");
			} else {
				workflowProperty.setAttribute(VALUE, ""+value);
				String valueType = value.getClass().getName();
				if (!type.equals(valueType)) {
					workflowProperty.setAttribute(VALUETYPE, valueType);
				}
			}
			if (description != null && description.length() > 0) {
				//only set description if it exists
				workflowProperty.setAttribute(DESCRIPTION, description);
			}
			
			workflowProperty.setAttribute(NAME, name);
			
			if (description != null && description.length() > 0) {
				workflowProperty.setAttribute(DESCRIPTION, description);
			}
			workflowProperties.addContent(workflowProperty);
			MessageHandler.debug("name=" + name + " value=" + value);
		} 	
  	}
   
   	@SuppressWarnings("deprecation")
	private void addTransitions(Workflow workflow, Element workflowElement) throws RemoteException {
		   	// Transitions is added only when the workflow reports at least one link.
		   	if( workflow.numLinks() > 0) {
		   		Element transitions = new Element(TRANSITIONS);
		   		workflowElement.addContent(transitions);   
	   	
		   		Iterator itr = workflow.getLinks().iterator();
		   		while (itr.hasNext()) {
		   			Link link = (Link)itr.next();
		   			Element transition = new Element(TRANSITION);
				
		   			// Link object ID, which node TransitionRef elements point back to.
		   			long linkID = ((OID)link.getOID()).getObjectID(); 
				
		   			transition.setAttribute( ID, ""+ linkID);
			
		   			long fromID = link.getSourceObjectOID().getObjectID();
		   			transition.setAttribute( FROM, ""+ fromID);
		   			MessageHandler.debug("from = " + fromID);
			
		   			long toID = link.getTargetObjectOID().getObjectID();
		   			transition.setAttribute( TO, ""+ toID);
		   			transitions.addContent(transition);
		   			MessageHandler.debug("to = " + toID);		 
		   			MessageHandler.debug("Transition ID  = " + linkID);
					
		   			String conditionLabel = link.getName();
		   			MessageHandler.debug(" conditionLabel = "+conditionLabel);
		   			// A null or empty link name produces no Condition element.
		   			if (conditionLabel != null && !conditionLabel.equals(EMPTYSTRING)) {
		   				Element condLabel = new Element(CONDITION);
		   				condLabel.setText ( conditionLabel );
		   				transition.addContent(condLabel);
		   			}

		   			GF2DRectangle sourceLocator = (GF2DRectangle)link.getSourceLocator();
				
		   			// ExtendedAttributes with an Attachment entry is written for every transition,
		   			// even when both locators are null and the entry stays empty.
		   			Element extendedAttributes = new Element(EXTENDEDATTRIBUTES);
		   			transition.addContent(extendedAttributes);
				
		   			Element extendedAttribute = new Element(EXTENDEDATTRIBUTE);
		   			extendedAttributes.addContent(extendedAttribute);
		   			extendedAttribute.setAttribute(NAME, ATTACHMENT);
				
		   			if (sourceLocator != null) {   	
		   	      		Element sourceTransitionRef;
		   	      		// The ID of a locator TransitionRef is the source node's ID, not the
		   	      		// link's; node-level TransitionRef elements carry link IDs instead.
		   	      		sourceTransitionRef = getTransitionLocatorRef(sourceLocator, fromID);  
		   	      		extendedAttribute.addContent(sourceTransitionRef);
		   			}
				
		   			GF2DRectangle targetLocator = (GF2DRectangle)link.getTargetLocator();
		   			if (targetLocator != null) {
		   	      		Element targetTransitionRef;
		   	      		// The target locator takes the target node's ID in the same way.
		   	      		targetTransitionRef = getTransitionLocatorRef(targetLocator, toID);		   	            	
		   	      		extendedAttribute.addContent(targetTransitionRef);
		   			}				
		   		}
		   	}
   	}
   	
   	@SuppressWarnings("deprecation")
  	private Element getTransitionLocatorRef(GF2DRectangle locator,  long ID) {
   		// Unlike addNodes, x and y are written exactly as stored in the rectangle, with no
   		// half-extent offset.
   		float centerX = locator.x;
   		float centerY =locator.y; 
   		float width = locator.width;
   		float height = locator.height;
      
   		Element transitionRef = new Element(TRANSITIONREF);
   		transitionRef.setAttribute(XMLTags.ID, "" +ID);
   		Element coordinatesElem = new Element (COORDINATES);
   		coordinatesElem.setAttribute(XPOS, String.valueOf(centerX));
   		coordinatesElem.setAttribute(YPOS, String.valueOf(centerY ));
   		transitionRef.addContent(coordinatesElem);
      	   
   		Element extentElem = new Element (EXTENT);
   		extentElem.setAttribute(WIDTH, String.valueOf(width));
   		extentElem.setAttribute(HEIGHT, String.valueOf(height));
   		transitionRef.addContent(extentElem);

   		return transitionRef;
   	}

  /**
   *  Dump entire workflow into the given file.
   */
 
  public void outDocument(File out) throws IOException {

	  String fileName = out.getName();
	  String fnamelc = fileName.toLowerCase();
	  // The last four characters are stripped and the method recurses into a temporary directory:
	  // "flow.zip" becomes temp/flow, which the plain-name branch turns into flow.xml plus
	  // flow_files/.
	  if (fnamelc.endsWith(".zip") || fnamelc.endsWith(".jar")) {  	
		  File tempDir = AllianceIOUtil.createTempDir("alliance_");
		  try {
			  String fName = fileName.substring(0, fileName.length() - 4);	  
			  outDocument(new File(tempDir, fName));
			  List<String> fileList = new ArrayList<String>();
			  // Entry paths are collected relative to the temporary directory so the archive has
			  // no absolute paths.
			  AllianceIOUtil.listDirectory(tempDir, fileList, tempDir.getAbsolutePath() + File.separator);
			  fileList.remove(0);
			  AllianceIOUtil.packZipFile(out, tempDir, fileList);
		  } finally {
			  // The temporary directory is deleted even when export or packing throws.
			  AllianceIOUtil.deleteDirectory(tempDir);
		  }
		  return;
	  }
	  
	  // Otherwise assume it's to go into a directory
	  writeImagesDir = (out.getParent() == null) ? "." : out.getParent();
	  
	  if (fnamelc.endsWith(".xml")) {
		  String fName = fileName.substring(0, fileName.length() - 4);
		  // For "/tmp/flow.xml" the images go to "/tmp/flow_files/" and are referenced as
		  // "flow_files/".
		  writeImagesDir = writeImagesDir + File.separator + fName + "_files" + File.separator;
		  writeImagesRelativeDir = fName + "_files/";   // relative paths are always with /
	  } else {
		  // Names without .xml get it appended: "flow" becomes flow.xml with flow_files/, and
		  // "flow.txt" becomes flow.txt.xml with flow.txt_files/.
		  out = new File(out.getParentFile(), fileName + ".xml");
		  writeImagesDir = writeImagesDir + File.separator + fileName + "_files" + File.separator;
		  writeImagesRelativeDir = fileName + "_files/";  // relative paths are always with /
	  }

	  // The image directory must exist before addAllElements runs, since addNodes writes PNG files
	  // into it during that walk.
	  File path = new File(writeImagesDir);
	  // If the directory cannot be created, each PNG write fails and is reported per node, while
	  // the XML itself is still written.
	  if(!path.exists()){
		  path.mkdirs();
	  }

	  OutputStream outStream = null;
	  try {
		  outStream = new BufferedOutputStream(new FileOutputStream(out));
		  outDocument(outStream);
	  } finally {
		  // Errors from closing are ignored.
		  try {outStream.close();} catch (Exception ex) {}
	  }
  }

  /**
   * Dump entire workflow into the OutputStream.
   */
  
  public void outDocument(OutputStream out) throws IOException {

    // Here an IOException from serialization propagates to the caller, unlike in the Writer
    // overload.
    addAllElements();  // ie populate the DOM

    XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat() );
    serializer.output(document, out);    
  }
  
  /**
   * Dump entire workflow into the Writer.
   */
    
  public void outDocument(Writer out) throws IOException {

    addAllElements();  // ie populate the DOM

    try {   
      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
     
      serializer.output(document, out);           
    } catch (IOException ex) {
	    // Declares IOException but reports serialization failures through MessageHandler instead
	    // of throwing them.
	    MessageHandler.error(ex); 
    }

  }

}
