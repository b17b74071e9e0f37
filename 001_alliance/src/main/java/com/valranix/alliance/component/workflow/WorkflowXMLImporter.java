package com.valranix.alliance.component.workflow;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class WorkflowXMLImporter
{
	public final static int COLLISION_INTERRUPT = 0;
	public final static int COLLISION_PROMPT = 1;
	
	public final static int COLLISION_RENAME_ALWAYS = 2;
	public final static int COLLISION_RENAME = 3;
	public final static int COLLISION_SKIP_ALWAYS = 4;
	public final static int COLLISION_SKIP = 5;
	
	
	/**
	 * This field is static, so an "always rename" or "always skip" answer is shared by every
	 * importer in the JVM. Nothing in this class sets it back to COLLISION_PROMPT.
	 */
	public static int collisionDecision = COLLISION_PROMPT;
	
	private Document document;

	private String xmlFileDir = null;  //directory of the xml file
	
	private List<String> errors = null; //holds errors associated with parsing
	
	private Workspace workspace = null;
	
	private Principal creator = null;
	
	private Component parent;
	
	/**
	 * Maps the ID attribute from the XML to the OID the workflow has in this workspace, whether
	 * newly created or existing. It belongs to the instance and is never cleared, so it keeps
	 * growing across parseXML calls on the same importer.
	 */
	private Map<String,OID<? extends Workflow>> oldOIDStringToNewWorkflowOIDMap = new HashMap<String,OID<? extends Workflow>>();
	
	public WorkflowXMLImporter( Workspace workspace, Principal creator, Component parent )
	{
		super();
		this.workspace = workspace;
		this.creator = creator;
		this.parent = parent;
	}
	
	/**
	 * Imports every workflow in the file and returns the OIDs of the workflows it created;
	 * existing workflows reused on a name clash are not included. Any exception is logged and the
	 * list built so far is returned, so workflows created before the failure stay in the
	 * workspace.
	 */
	public List<OID<? extends Workflow>> parseXML(File in ) 
	{
		MessageHandler.debug("called");
		List<OID<? extends Workflow>> workflowOIDList = new Vector<OID<? extends Workflow>>();
		try
		{
			if( in == null )
			{
				return workflowOIDList;
			}
		
			// Errors are reset for each file, so getErrors only reports the most recent import.
			this.errors = null; // errors list;
		
			ObjectManager om = workspace.getObjectManager();
			WorkflowManager wm = workspace.getWorkflowManager();
			ViewManager vm = workspace.getViewManager();
			
			xmlFileDir = in.getParent();
		
			//The root element is either a single <Workflow> or a <Workflows top={top.workflow.id}> element
			//holding several <Workflow> elements. For the latter, the workflow named by the top attribute
			//is moved to the front; otherwise the order of the XML file is kept.
			
			SAXBuilder builder = new SAXBuilder();
			// These three features stop the parser from reading external entities or an external
			// DTD. Without them, a DOCTYPE in the imported file could make build() read other
			// local files or fetch URLs.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = builder.build(in);
			Element rootElement = document.getRootElement();
			
			String rootName = rootElement.getName();
			
			List<Element> workflowsElement = new Vector<Element>();

			if( rootName.equals("Workflows") == true )
			{
			    String topWorkflowString = rootElement.getAttributeValue("top"); 
				workflowsElement = rootElement.getChildren("Workflow");
				
				//reorganize the Workflow elements such that the workflow.id identified by the
				//top attribute is first in the list.
				
				//A typical example of a top attribute looks like
				//top="top.workflow-9gWFuT00000000000003VA8423G0424H"

				//If we had just one workflow or zero, no swapping needed.
				if( workflowsElement.size() > 1 )
				{
				    // JDOM's getChildren returns a live list, so moving the top workflow to index
				    // 0 also reorders the children in the document. If the top attribute is
				    // missing or matches no ID, the file order is kept.
				    for( int workflowIndex = 0 ; workflowIndex < workflowsElement.size() ; ++workflowIndex )
				    {
				        Element aWorkflowElement = workflowsElement.get(workflowIndex);
				        String oldWorkflowOIDString = aWorkflowElement.getAttributeValue("ID");
				        if( oldWorkflowOIDString != null )
				        {
				            if( oldWorkflowOIDString.equals(topWorkflowString) == true )
				            {
				                //remove the element and place it at the front of the list.
				                Element topWFElement = workflowsElement.remove(workflowIndex);
				                workflowsElement.add(0, topWFElement);
				                
				                break;
				            }
				        }
				    }
				}
			}
			else if( rootName.equals("Workflow") == true )
			{
				workflowsElement.add(rootElement);
			}
			else
			{
				this.addError("Unknown root element name: '"+rootName+"'.");
				return workflowOIDList;
			}
			
			//first pass: create the workflows and their views
			Map<Element,Workflow> elementToWorkflowMap = new HashMap<Element,Workflow>();
			Map<Element,OID<OrganizerView>> elementToOrgViewOIDMap = new HashMap<Element,OID<OrganizerView>>();
			
			// Two passes are needed. Every workflow must exist, and the old-to-new ID map must be
			// complete, before any activity property is parsed. A "workflowOID" property may refer
			// to a workflow that comes later in the same file.
			for( Iterator itr = workflowsElement.iterator() ; itr.hasNext(); )
			{
				Element aWorkflowElement = (Element)itr.next();
				String workflowName = aWorkflowElement.getAttributeValue("Name"); //get Name
				String oldWorkflowOIDString = aWorkflowElement.getAttributeValue("ID"); 
				OID<Workflow> workflowOID = null;
				
				//check if new workflow name will conflict with any workflow that already exists
				if(wm.workflowExistsByName(workflowName) == true )
				{
					// getCollisionDecision never returns COLLISION_PROMPT, so only the cases below
					// can occur.
					int decision = this.getCollisionDecision(workflowName);
					
					switch(decision)
					{
						case COLLISION_INTERRUPT:
							//the user cancelled, return without importing further workflows.
							return workflowOIDList;
							
						// This case falls through on purpose. The "always" choice is stored first
						// and then handled exactly like the single-use choice below it.
						case COLLISION_RENAME_ALWAYS:
							this.collisionDecision = COLLISION_RENAME_ALWAYS;
							//this is essentially the same as COLLISION_RENAME
							
						case COLLISION_RENAME:
							workflowName = wm.generateWorkflowName(workflowName, 1);
							//fall down to below and create a new workflow with the newly generated name
							break;
							
						case COLLISION_SKIP_ALWAYS:
							this.collisionDecision = COLLISION_SKIP_ALWAYS;
							//this is essentially the same as COLLISION_SKIP
							
						case COLLISION_SKIP:
							//stop processing this workflow element, no need to import.
							//remove entry from workflows element list
							itr.remove();
							//get the workflowOID of the existing workflow and add it to the map
							workflowOID = wm.getWorkflowOIDByName(workflowName);
							// The element was removed from the list above, so the second pass
							// never looks up a workflow that this loop did not create. The old ID
							// still maps, now to the existing workflow with the same name.
							oldOIDStringToNewWorkflowOIDMap.put(oldWorkflowOIDString, workflowOID);
							continue; //go on to the next workflow in the list
					}
					
				}
				
				//add workflow
				workflowOID = om.addObject( "com.valranix.alliance.component.organizer.WorkflowImpl", new ObjectProps(creator) );
				// Only workflows created here go into the returned list.
				workflowOIDList.add(workflowOID);
				Workflow workflow = wm.addWorkflow(workflowName, workflowOID, null);
									
				//create org view and register it for the workflow.
				ObjectProps oprops = new ObjectProps(creator);
				oprops.put("componentAdapterClassName","com.valranix.alliance.component.adapter.WorkflowAdapterImpl");
				OID<OrganizerView> orgViewOID = om.addObject("com.valranix.alliance.service.view.OrganizerViewImpl", oprops);
				vm.addView(workflowOID, orgViewOID);
				
				//map the old workflow id to the new oid; activity properties referring to it are remapped later.
				oldOIDStringToNewWorkflowOIDMap.put(oldWorkflowOIDString, workflowOID);
				
				elementToWorkflowMap.put(aWorkflowElement, workflow);
				elementToOrgViewOIDMap.put(aWorkflowElement, orgViewOID);
				
			}
			//second pass: process content of workflow elements that passed the name collision test.
			
			for( Iterator itr = workflowsElement.iterator() ; itr.hasNext(); )
			{
				// Only elements that survived the collision check remain, so both map lookups find
				// entries created in the first pass.
				Element aWorkflowElement = (Element)itr.next();
				Workflow workflow = elementToWorkflowMap.get(aWorkflowElement);
				OID<OrganizerView> orgViewOID = elementToOrgViewOIDMap.get(aWorkflowElement);
				this.parseWorkflow(workflow, aWorkflowElement, orgViewOID);
			}
			
			return workflowOIDList;
		}
		catch(Exception e)
		{
			MessageHandler.error(e);
		}
		
		return workflowOIDList;
	}
	
	/**
	 * This is an instance field because the anonymous listeners below cannot assign to a local
	 * variable of getCollisionDecision.
	 */
	int rval = 0;
	
	/**
	 * Returns a stored "always" decision without prompting. Otherwise it shows a modal dialog, and
	 * ticking the checkbox turns either button into its "always" variant.
	 */
	protected int getCollisionDecision( String workflowName )
	{
		//if the collisionDecision is set to always rename or always skip
		//return that value.
		if( this.collisionDecision == COLLISION_RENAME_ALWAYS ||
				this.collisionDecision == COLLISION_SKIP_ALWAYS )
		{
			return this.collisionDecision;
		}
		
		
		//Prompt user for name collision decision
		JPanel panel = new JPanel();
		JLabel label1 = new JLabel("An existing workflow was detected with the name '"+workflowName+"'.");
		JLabel label2 = new JLabel("What do you want to do with the imported workflow?");
		JCheckBox checkbox = new JCheckBox("Remember this decision for remaining imported workflows");
		
		panel.setLayout(new BorderLayout());
		panel.add(label1, BorderLayout.NORTH);
		panel.add(label2, BorderLayout.CENTER );
		panel.add(checkbox, BorderLayout.SOUTH);
			
	    JButton renameButton = new JButton("Rename Imported Workflow");
	    renameButton.setFont( UIManager.getFont("OptionPane.buttonFont") );
	
	    JButton skipButton = new JButton("Use Existing Workflow");
	    skipButton.setFont( UIManager.getFont("OptionPane.buttonFont") );
	    
	    // "Cancel" is a plain option with no listener. Choosing it, or closing the window, leaves
	    // rval at COLLISION_INTERRUPT, which is set here before each prompt.
	    rval = COLLISION_INTERRUPT;
	    JOptionPane optionPane = new JOptionPane( panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,  new Object[] {renameButton, skipButton, "Cancel"} );
	    
		JDialog dialog = optionPane.createDialog(parent, "Workflow Name Conflict Detected");
		dialog.setModal(true);
		dialog.setResizable(true);

		dialog.pack();
		
		renameButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( checkbox.isSelected() )
				{
					rval = COLLISION_RENAME_ALWAYS;
				}
				else
				{
					rval = COLLISION_RENAME;
				}
				
				dialog.dispose();
			}
		});
		
		skipButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( checkbox.isSelected() )
				{
					rval = COLLISION_SKIP_ALWAYS;
				}
				else
				{
					rval = COLLISION_SKIP;
				}
				
				dialog.dispose();
			}
		});
	    
		
		// The dialog is modal, so this call blocks until a listener disposes it. Only then is rval
		// read.
		dialog.setVisible(true);
		return rval;
	}

	/**
	 * Nodes must be parsed before transitions, because transitions find their end nodes in
	 * allNodes by the node ID from the XML.
	 */
	protected void parseWorkflow(Workflow workflow, Element workflowElement, OID<OrganizerView> orgViewOID ) throws RemoteException
	{
		MessageHandler.debug("called for workflow="+workflow.getName());

		this.parseWorkflowProperties(workflow, workflowElement);
		
		Map<String, ObjectReference> allNodes = new HashMap<String, ObjectReference>();
		
		this.parseWorkflowNodes(workflow, workflowElement, orgViewOID, allNodes);
		
		this.parseWorkflowTransitions(workflow, workflowElement, allNodes);
		
	}
	
	protected void parseWorkflowProperties(Workflow workflow, Element workflowElement) throws RemoteException
	{
		MessageHandler.debug("called for workflow="+workflow.getName());
		Element propParent = workflowElement.getChild("Properties");
		if( propParent == null )
		{
			//The Workflow element might not have properties to import.
			return;
		}
		
		List properties = propParent.getChildren("Property");
		if( properties.isEmpty() == true )
		{
			//The Workflow element might not have properties to import.
			return;
		}
		
		Map<String,AlliancePropertyDescriptor> map = new HashMap<String,AlliancePropertyDescriptor>();
		
		for( int i = 0 ; i < properties.size() ; ++i )
		{
			Element property = (Element)properties.get(i);
			String propName = property.getAttributeValue("Name");
			String propValue = property.getAttributeValue("Value");
			String propType = property.getAttributeValue("Type");
			String valueType = property.getAttributeValue("ValueType");
			String description = property.getAttributeValue("Description");
			
			MessageHandler.debug("property="+propName);
			
			Object actualValue = null;
			// A Property with no Value and nil="true" is stored deliberately as null. A value that
			// fails conversion also ends up null, but an error is recorded for it.
			if( propValue == null && "true".equals(property.getAttributeValue("nil")) )
			{
				actualValue = null;
			}
			else
			{
				try
				{
					if( valueType != null )
					{
						// When ValueType is present it replaces Type, both for conversion and in
						// the stored descriptor.
						propType = valueType;
					}
					
					actualValue = AllianceClassUtil.valueOf(propType, propValue);
				}
				catch(Exception ex)
				{
					this.addError("Cannot convert property '"+propName+"' to type '"+propType+"' for the workflow.");
					this.addError(" - Assigned the property to 'null'.");
				}
			}
			
			AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(propName, propType, actualValue, description);
			
			// Property names are the map keys, so a repeated name keeps only the last definition.
			map.put(propName,apd);
		}
		
		workflow.setAllAlliancePropertyDescriptors(map);
	}

	protected void parseWorkflowNodes(Workflow workflow, Element workflowElement, OID<OrganizerView> orgViewOID, Map<String, ObjectReference> allNodes) throws RemoteException
	{
		MessageHandler.debug("called for workflow="+workflow.getName());
		Element nodeParent = workflowElement.getChild("Nodes");
		if( nodeParent == null )
		{
			return;
		}
		
		List nodesElement = nodeParent.getChildren("Node"); 
		
		for( int nodeIndex = 0; nodeIndex < nodesElement.size(); ++nodeIndex )
		{
			Element aNode = (Element)nodesElement.get(nodeIndex);
			ObjectReference workflowNodeRef = this.parseWorkflowNode( workflow, aNode, orgViewOID, allNodes);
			WorkflowNode workflowNode = (WorkflowNode)workflowNodeRef.getResolvedObject();
						
			this.parseWorkflowNodeProperties( workflowNode, workflowNodeRef, aNode );
			this.parseWorkflowNodeActivities( workflowNode, aNode );
		}
	}

	/**
	 * Creates one node and registers it in allNodes under its XML ID. modelArgs is passed into the
	 * extended-attribute parser, which may add an icon to it, so the default path below also
	 * receives the icon.
	 */
	protected ObjectReference parseWorkflowNode(Workflow workflow, Element aNode, OID<OrganizerView> orgViewOID, Map<String, ObjectReference> allNodes) throws RemoteException
	{
		String ID = aNode.getAttributeValue("ID");
		String name = aNode.getAttributeValue("Name");
		MessageHandler.debug("called for node="+name);
		
		Map<String,Object> modelArgs = new HashMap<String,Object>();
		if( name != null && name.length() > 0 )
		{
			modelArgs.put("label", name);
		}
		
		//If the node has coordinates it is created and placed by the extended attributes;
		//otherwise null is returned.
		ObjectReference objRef = this.parseWorkflowNodeExtendedProperties(workflow,aNode,orgViewOID,name,modelArgs);
		//create the node with default placement
		if( objRef == null  )
		{
			try
			{
				objRef = workflow.addNode("com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", modelArgs);
			}
			catch(ClassNotFoundException ex)
			{
				MessageHandler.error(ex);
			}
			catch(IOException ex)
			{
				MessageHandler.error(ex);
			}
		}
		
		// A repeated node ID replaces the earlier entry, so transitions attach to the last node
		// with that ID.
		allNodes.put(ID,objRef);
		
		return objRef;
	}

	/**
	 * Returns null when there is no ExtendedAttribute or when xpos or ypos is missing or blank.
	 * The caller then creates the node with default placement. Otherwise it creates the node
	 * itself together with its view in the organizer view.
	 */
	protected ObjectReference parseWorkflowNodeExtendedProperties(Workflow workflow, Element aNode, OID<OrganizerView> orgViewOID, String name, Map<String,Object> modelArgs )
	{
		MessageHandler.debug("called for node="+name);
		ObjectReference objRef = null;
		
		Element ExtendedAttribute = aNode.getChild("ExtendedAttribute");
		if( ExtendedAttribute == null )
		{
			return objRef;
		}
		
		//coordinates of the centre of the node
		String xpos=null;
		String ypos = null;
		//dimensions of node
		String width = null;
		String height = null;
		
		Element coordinates = ExtendedAttribute.getChild("Coordinates");
		if( coordinates != null  )
		{
			xpos = coordinates.getAttributeValue("xpos");
			if( xpos != null )
			{
				xpos = xpos.trim();
			}
			
			ypos = coordinates.getAttributeValue("ypos");
			if( ypos != null )
			{
				ypos = ypos.trim();
			}
		}
		
		Element extent = ExtendedAttribute.getChild("Extent");
		if( extent != null )
		{
			width = extent.getAttributeValue("width");
			if( width != null )
			{
				width = width.trim();
			}
			
			height = extent.getAttributeValue("height");
			if( height != null )
			{
				height = height.trim();
			}
		}
		
		
		
		Element image = ExtendedAttribute.getChild("Image");
		if( image != null )
		{
			String imagePath = image.getAttributeValue("Path");
			ImageIcon icon = this.getIcon(imagePath, name);
			if( icon != null )
			{
				modelArgs.put("icon", icon);
			}
		}
		
		// The image is read before this check, so a node without coordinates still gets its icon
		// through modelArgs.
		if( xpos == null || xpos.length() <= 0 || ypos == null || ypos.length() <= 0 )
		{
			//We need at least the xpos and ypos to place the nodes
			//otherwise default node placement takes place.
			return objRef;
		}
		
		try
		{
			//setup view_args for workflow node.
			Map<String,Object> viewArgs = new HashMap<String,Object>();
			
			float worldWidth =0;
			float worldHeight =0;
			//process size information if it is available
			if( width != null && width.length() > 0
					&& height != null && height.length() > 0 )
			{
				//parse the width and height and only set an extent if they are sane.
				try
				{
					// If either number does not parse, both sizes fall back to 0 and no extent is
					// set. The position then lands on the given centre point.
					worldWidth = Float.parseFloat(width);
					worldHeight = Float.parseFloat(height);
					viewArgs.put("extent", new GF2DDimension(worldWidth,worldHeight));
				}
				catch(Exception ex)
				{
					MessageHandler.debug(ex);
					worldHeight = 0;
					worldWidth = 0;
				}
			}
			
		
			ObjectProps model_oprops = new ObjectProps(creator);
			model_oprops.putAll(modelArgs);
			
			ObjectManager om = this.workspace.getObjectManager();
			OID<WorkflowNode> workflowNodeOID = om.addObject( "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl", model_oprops );
			objRef = workflow.addNode(workflowNodeOID);
			
			ObjectProps view_oprops = new ObjectProps(creator);
			view_oprops.put("componentAdapterClassName","com.valranix.alliance.component.adapter.WorkflowNodeAdapter");
			view_oprops.putAll(viewArgs);
			//set node position by setting origin of view which is based on the top left corner of the view of the component.
			OrganizerView orgView = orgViewOID.getObject();
			// The child view is added before its origin is set below.
			orgView.addChildView( objRef.getOID(), view_oprops );
			
			// The XML gives the node's centre, while the view origin is its top-left corner. For
			// example, xpos=100 and width=40 give worldX=80; without an extent, worldX is 100.
			float worldX = Float.valueOf(xpos) - worldWidth/2;
			float worldY = Float.valueOf(ypos) - worldHeight/2;
			GF2DPoint origin = new GF2DPoint(worldX,worldY);
	
			orgView.setChildViewOrigin(objRef.getOID(), origin ,null );
		}
		catch(Exception ex)
		{
			// If the exception comes after addNode, the node already exists and is returned
			// unplaced. If it comes earlier, objRef stays null and the caller creates a default
			// node.
			this.addError(ex.toString());
		}

		return objRef;
	}

	protected void parseWorkflowNodeProperties(WorkflowNode workflowNode, ObjectReference workflowNodeRef, Element aNode) throws RemoteException
	{
		MessageHandler.debug("called for node="+workflowNode.getLabel());
		
		Element properties = aNode.getChild("Properties");
		if( properties == null )
		{
			//The Node might not have properties to import.
			return;
		}
		
		List propertiesElement = properties.getChildren("Property");
		if( propertiesElement.isEmpty() == true )
		{
			//The Node might not have properties to import.
			return;
		}
		
		
		//goal is to build the Map to provide inputs to setAlliancePropertyDescriptors
		Map<String,AlliancePropertyDescriptor> propertiesMap = new HashMap<String,AlliancePropertyDescriptor>();
		
		for( int i = 0 ; i < propertiesElement.size() ; ++i )
		{
			Element aProperty = (Element)propertiesElement.get(i);
			String propName = aProperty.getAttributeValue("Name");
			String propValue = aProperty.getAttributeValue("Value");
			String propType = aProperty.getAttributeValue("Type");
			String valueType = aProperty.getAttributeValue("ValueType");
			String description = aProperty.getAttributeValue("Description");
			
			MessageHandler.debug("cnode property="+propName);
			
			Object actualValue = null;
			if( propValue == null && "true".equals(aProperty.getAttributeValue("nil")) )
			{
				actualValue = null;
			}
			else
			{
				try
				{
					if( valueType != null )
					{
						propType = valueType;
					}
					
					actualValue = AllianceClassUtil.valueOf(propType, propValue);
				}
				catch(Exception ex)
				{
					this.addError("Cannot convert property '"+propName+"' to type '"+propType+"' for node '"+workflowNode.getLabel()+"'.");
					this.addError(" - Assigned the property to 'null'.");
				}
			}
			
			AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(propName, propType, actualValue, description);
			
			propertiesMap.put(propName,apd);
		}
		
		if( propertiesMap.isEmpty() != true )
		{
			workflowNodeRef.setAlliancePropertyDescriptors(propertiesMap);
		}
	}
	
	/**
	 * Sets all activity classes on the node at once, then fills each activity's properties by its
	 * index.
	 */
	protected void parseWorkflowNodeActivities(WorkflowNode workflowNode, Element aNode) throws RemoteException
	{
		MessageHandler.debug("called for node="+workflowNode.getLabel());
		
		Element activities = aNode.getChild("Activities");
		if( activities == null )
		{
			//The Node might not have activities to import.
			return;
		}
		
		List activitiesList = activities.getChildren("Activity");
		if( activitiesList.isEmpty() == true )
		{
			//The Node might not have activities to import.
			return;
		}
		
		Workspace workspace = workflowNode.getWorkspace();
		List<ClassID> actIDList = new ArrayList<ClassID>();
		
		//map to identify activities that could not be added
		Map<Element,String> skipMap = new HashMap<Element,String>();
		
		for( int i = 0; i < activitiesList.size(); ++i )
		{
			Element anActivity = (Element)activitiesList.get(i);
			String className = anActivity.getAttributeValue("ClassName");
			
			//make sure we can load the activity class.
			try
			{
				// Only checks that the class can be loaded.
				Class.forName(className);
			}
			catch(ClassNotFoundException ex)
			{
				addError("Node '"+workflowNode.getLabel()+"': Cannot load activity class; '"+className+"'.");
				skipMap.put(anActivity,className);
				
				//activity will be imported as a throw exception activity that will throw the ClassNotFoundException
				//when it is executed.
				className = "com.valranix.alliance.component.workflow.activity.ThrowExceptionActivityImpl";
			}
			
			
			//build the class id list
			ClassID classID = new ClassID(workspace,className);
			
			// Every Activity element adds exactly one ClassID, using a substitute class when
			// loading fails. This keeps index i aligned with the second loop and with the node's
			// activity indexes.
			actIDList.add(classID);
		}
		
		//set the activities
		if( actIDList.size() != 0 && 
				workflowNode != null )
		{
			workflowNode.setAllActivities(actIDList);
		}
		
		//set default properties for activities
		for( int i = 0; i < activitiesList.size(); ++i )
		{
			Element anActivity = (Element)activitiesList.get(i);
			
			// For an activity that could not be loaded, properties 1 and 2 of the substitute
			// record the exception and the missing class name. Its Properties from the XML are not
			// imported.
			if( skipMap.containsKey(anActivity) == true )
			{
				//This activity couldn't be loaded, add the class not found exception associated with the activity to indicate what
				//is missing.
				workflowNode.setProperty(i, 1, "java.lang.ClassNotFoundException");
				workflowNode.setProperty(i, 2, skipMap.get(anActivity) );
			}
			else
			{
				this.parseWorkflowNodeActivityProperties( workflowNode, anActivity, i );
			}
		}
	}
	
	/**
	 * Properties are matched to the activity by position, not by Name.
	 */
	protected void parseWorkflowNodeActivityProperties(WorkflowNode workflowNode, Element anActivity, int activityIndex) throws RemoteException
	{
		MessageHandler.debug("called for node="+workflowNode.getLabel()+" index="+activityIndex);
		
		Element propertiesAct = anActivity.getChild("Properties");
		if( propertiesAct == null || 
				workflowNode == null )
		{
			//The Node might not have properties to import.
			return;
		}
		
		List propertyList = propertiesAct.getChildren("Property");
		if( propertyList.isEmpty() == true )
		{
			//The Node might not have properties to import.
			return;
		}
		
		// With a default count of 2 and three Property elements, indexes 0 and 1 are set directly
		// and index 2 is added as a descriptor.
		int defaultPropertyCount = workflowNode.getDefaultPropertyCount(activityIndex);
		
		//properties within the default property count are set directly, the rest are added as descriptors
		for( int propIndex = 0 ; propIndex < propertyList.size() ; ++propIndex )
		{
			Element aProperty = (Element)propertyList.get(propIndex);
			String propName = aProperty.getAttributeValue("Name");
			String propType = aProperty.getAttributeValue("Type");
			String propValue = aProperty.getAttributeValue("Value");
			String valueType = aProperty.getAttributeValue("ValueType");
			String description = aProperty.getAttributeValue("Description");
			
			MessageHandler.debug("property name="+propName);
			
			Object actualValue = null;
			if( propValue == null && "true".equals(aProperty.getAttributeValue("nil")) )
			{
				actualValue = null;
			}
			else
			{
				try
				{
					if( valueType != null )
					{
						propType = valueType;
					}
					
					// A value that matches no imported ID is converted unchanged.
					if( propName.equals("workflowOID") == true )
					{
						//replace the oid string value from the xpdl file with the the new oid generated when it was imported
						if( oldOIDStringToNewWorkflowOIDMap.containsKey(propValue) == true )
						{
							OID newWorkflowOID = oldOIDStringToNewWorkflowOIDMap.get(propValue);
							propValue = newWorkflowOID.toString();
						}
					}
					
					actualValue = AllianceClassUtil.valueOf(propType, propValue);
				}
				catch(Exception ex)
				{
					this.addError("Cannot convert property '"+propName+"' to type '"+propType+"' for node '"+workflowNode.getLabel()+"'.");
					this.addError(" - Assigned the property to 'null'.");
				}
			}

			if( propIndex < defaultPropertyCount )
			{
				workflowNode.setProperty(activityIndex,propIndex,actualValue);
			}
			else
			{
				AlliancePropertyDescriptor apd = new AlliancePropertyDescriptor(propName, propType, actualValue, description);
				workflowNode.addAlliancePropertyDescriptor(activityIndex,propIndex,apd);
			}
		}
	}
	
	/**
	 * A transition whose From or To does not name a parsed node creates no link. Its condition and
	 * locators are then ignored.
	 */
	protected void parseWorkflowTransitions(Workflow workflow, Element workflowElement, Map<String, ObjectReference> allNodes) throws RemoteException
	{
		MessageHandler.debug("called");
		Element TransitionsParent = workflowElement.getChild("Transitions");
		if( TransitionsParent == null )
		{
			return;
		}
		
		List transitionList = TransitionsParent.getChildren("Transition");
		
		for( int i = 0 ; i < transitionList.size() ; ++i )
		{
			Element transition = (Element)transitionList.get(i);
			
			String From = transition.getAttributeValue("From").trim();
			String To = transition.getAttributeValue("To").trim();
			MessageHandler.debug("link=("+From+","+To+")");
			
			ObjectReference objFrom = allNodes.get(From);
			ObjectReference objTo = allNodes.get(To);
			
			Link link = null;
			
			if( objFrom != null &&
					objTo != null )
			{
				link = workflow.addLink( objFrom, objTo );
			}
			
			//get optional condition and add it to the link
			Element condition = transition.getChild("Condition");
			if( condition != null )
			{
				//get condition
				String condValue = condition.getText().trim();
				if( condValue != null &&
						link != null )
				{
					link.setSourceName(condValue);
				}
			}
			
			this.parseWorkflowTransitionExtendedProperties(link, transition, From, To);
		}
	}
	
	/**
	 * Applies the "Attachment" locators of the TransitionRef elements whose ID matches either end
	 * of the link. Other extended attributes are ignored.
	 */
	protected void parseWorkflowTransitionExtendedProperties(Link link, Element transition, String fromTransitionID, String toTransitionID) throws RemoteException
	{
		MessageHandler.debug("called for line named: "+(link==null?"?":link.getName()));
		//If the link or transition are null we can't determine the link locations so just 
		//allow the import to proceed without parsing the link locations.
		if( link == null ||
				transition == null )
		{
			return;
		}
		
		Element extendedAttributes = transition.getChild("ExtendedAttributes");
		if( extendedAttributes == null )
		{
			return;
		}	
		
		List attributeList = extendedAttributes.getChildren("ExtendedAttribute");
		if( attributeList.isEmpty() == true )
		{
			return;
		}
		
		
		for( Iterator itr = attributeList.iterator(); itr.hasNext(); )
		{
			Element extAttribute = (Element)itr.next();
			String attName = extAttribute.getAttributeValue("Name");
			if( "Attachment".equals(attName) == false )
			{
				continue;
			}
			
			//The attachment extended attribute list is broken down by edges associated with the line. 
			List refList = extAttribute.getChildren("TransitionRef");
			if( refList.isEmpty() == true )
			{
				continue;
			}
			
			for( Iterator titr = refList.iterator(); titr.hasNext(); )
			{
				Element tref = (Element)titr.next();
				
				String trefID = tref.getAttributeValue("ID");
				
				// These checks are independent, so a self-loop with From equal to To sets both
				// locators from the same TransitionRef.
				if( fromTransitionID.equals(trefID) == true )
				{
					this.setLinkLocator(link, tref, "FROM");
				}
				
				if( toTransitionID.equals(trefID) == true )
				{
					this.setLinkLocator(link, tref, "TO");
				}
			}
		}
	}
	
	/**
	 * A locator is set only when all four values are present. They are used as given, without the
	 * centre-to-corner shift applied to nodes.
	 */
	protected void setLinkLocator(Link link, Element tref, String sideType) throws RemoteException
	{
		String xpos = null;
		String ypos = null;
		String width = null;
		String height = null;
		
		Element coordinates = tref.getChild("Coordinates");
		if( coordinates != null )
		{
			xpos = coordinates.getAttributeValue("xpos");
			if( xpos != null )
			{
				xpos = xpos.trim();
			}
			
			ypos = coordinates.getAttributeValue("ypos");
			if( ypos != null )
			{
				ypos = ypos.trim();
			}
		}
		
		Element extent = tref.getChild("Extent");
		if( extent != null )
		{
			width = extent.getAttributeValue("width");
			if( width != null )
			{
				width = width.trim();
			}
			
			height = extent.getAttributeValue("height");
			if( height != null )
			{
				height = height.trim();
			}
		}
		
		if( xpos != null &&
				ypos != null &&
				width != null &&
				height != null
		)
		{
			// A non-numeric value throws NumberFormatException. Nothing between here and parseXML
			// catches it, so it ends the whole import.
			float x = Float.parseFloat(xpos);
			float y = Float.parseFloat(ypos);
			float w = Float.parseFloat(width);
			float h = Float.parseFloat(height);
			
			GF2DRectangle locator = new GF2DRectangle(x,y,w,h);
			
			if( "FROM".equals(sideType) )
			{
				link.setSourceLocator(locator);			
			}
			else if( "TO".equals(sideType) )
			{
				link.setTargetLocator(locator);
			}
		}
	}
	
	/**
	 * Returns null when the path cannot be resolved. A missing Path attribute makes new File
	 * throw, which the catch turns into null.
	 */
	protected ImageIcon getIcon( String imagePath, String name )
	{	
		ImageIcon result = null;

		try
		{
			String fullImagePath = null;

			File f = new File(imagePath);
			if( f.isAbsolute() == true )
			{
				//Image path of xml file is an absolute path hopefully pointing to a valid icon
				fullImagePath = imagePath;
			}
			else
			{
				//Figure out the full path by combining it with the directory location of the xml file
				if( xmlFileDir != null )
				{
					// A relative image path is resolved against the directory of the XML file.
					fullImagePath = new File(xmlFileDir,imagePath).getAbsolutePath();
				}
			}

			if( fullImagePath != null )
			{
				File imageFile = new File(fullImagePath);
				String description = null;

				if( imageFile.exists() == true )
				{
					description = fullImagePath;
					result = new ImageIcon( fullImagePath, description );
				}
				else
				{
					//The image file didn't exist.  Fallback on the default Alliance node image
					URL imageURL = workspace.getLanguageManager().getResource("com/valranix/alliance/component/client/workflow/images/icon_node-32x32.gif");
					// A missing image file falls back to the default node image from the language
					// manager and records an error. The icon is null if that resource is not found
					// either.
					description = imageURL == null ? null : imageURL.getPath();
					result = imageURL == null ? null : new ImageIcon(imageURL,description);
					
					//Add an error notice 
					this.addError("Missing image file '"+imagePath+"' for node '"+name+"'.");
				}
			}
		}
		catch(Exception e)
		{
			//just return a null icon.
		}

		return result;
	}
	
	public void addError( String message )
	{
		if( errors == null )
		{
			errors = new ArrayList<String>();
		}
		
		errors.add(message);
	}
	
	/**
	 * Returns null rather than an empty array when no errors were recorded.
	 */
	public String[] getErrors()
	{
		if( errors == null )
		{
			return null;
		}
		
		return errors.toArray( new String[errors.size()] );
	}
}
