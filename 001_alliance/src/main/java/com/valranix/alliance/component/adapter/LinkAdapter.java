/*
 * Adapts a link model object to an AllianceLinkGO drawn between two children of the parent
 * organizer. On creation it reads the end OIDs and locators from the model and settles on a link
 * type name. It then switches to a view for that type, reusing a named view or copying the current
 * one with per-type styling. Next it builds the link GO and plugs its first and final points into
 * locators on the source and target adapters. Selection arms the three link labels, and completion
 * decides which labels show. Editing typeName on the component sends it to the model and replaces
 * the view.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.go.AllianceConnectionLineGO;
import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.component.client.swing.JEditableLabel;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.link.policy.LinkLabelInfo;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DFinalPointPlug;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.go.lineend.GFGOLineEnd;
import com.objectshare.gf.go.lineend.GFLineEnd;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LinkAdapter extends ComponentAdapterImpl
{
    static final long serialVersionUID = 7554272974961569144L;
	
	public LinkAdapter() throws RemoteException { }

	public void initializeProperties()
	{
		super.initializeProperties();

		// Add property names of components properties that should
		// be ignored for the view
		ignoreComponentPropertiesForView.add("endPoint");
		ignoreComponentPropertiesForView.add("startPoint");
		ignoreComponentPropertiesForView.add("line");
		ignoreComponentPropertiesForView.add("width");
		ignoreComponentPropertiesForView.add("polygon");
		ignoreComponentPropertiesForView.add("html");

		// The three name properties go through mapModelProperty, while geometry, width, polygon
		// and html stay out of the view.
		mapModelProperty("typeName");
		mapModelProperty("sourceName");
		mapModelProperty("targetName");
		
		// Extent, origin and rotation are not kept in the view
		setIgnoreExtentForView(true);
		setIgnoreOriginForView(true);
		setIgnoreRotationForView(true);
	}

	/**
	 * The handle array is created on the first call and reused afterwards, so this never returns
	 * null.
	 */
	public GFGOArray getConnectionHandles()
	{
		if(connectionHandles == null)
		{
			connectionHandles = new GFUnsortedGOArray();
		}
		return connectionHandles;
	}

	/**
	 * A single listener instance is added to the link GO in toolCreatingGO. It assumes the current
	 * component is an AllianceLinkGO whose source, target and type label GUIs all exist.
	 */
	final GFGOSelectionAdapter goSelectionAdapter
		= new GFGOSelectionAdapter()
	{
		public void setArmed(boolean armed)
		{
			AllianceLinkGO linkGO = (AllianceLinkGO) LinkAdapter.this.getComponent();
			linkGO
				.getSourceLinkLabelGUI()
				.getLabel()
				.setArmed(armed);
			linkGO
				.getTargetLinkLabelGUI()
				.getLabel()
				.setArmed(armed);
			linkGO
				.getTypeLinkLabelGUI()
				.getLabel()
				.setArmed(armed);
		}

		public void goSelected(GFGOEvent ev)
		{
			// Selecting arms all three labels together; unselecting disarms all three.
			setArmed(true);
		}

		public void goUnselected(GFGOEvent ev)
		{
			setArmed(false);
		}
	};

	/**
	 * Creation is vetoed when either end OID is missing, no link GO can be built, or either end
	 * has no child adapter in the parent organizer. Only the last two of those cases report an
	 * error here. Any exception is reported without a veto and without setting a graphic object.
	 */
	public void toolCreatingGO(GFCreatingGOEvent anEvent)
	{
		try
		{
			OID sourceObjectReferenceOID = (OID) getModelProperty("sourceObjectOID");
			OID targetObjectReferenceOID = (OID) getModelProperty("targetObjectOID");
			if(sourceObjectReferenceOID == null || targetObjectReferenceOID == null)
			{
				anEvent.veto();
				return;
			}
	
			// Create a new link from the information in the link model
			final AllianceLinkGO linkGO = newLinkGO(sourceObjectReferenceOID, targetObjectReferenceOID);
			if(linkGO == null)
			{
				anEvent.veto();
				return;
			}
	
			// Connect the link source and target to the GO's of the objects they connect
			ComponentAdapterImpl sourceCA = null;
			ComponentAdapterImpl targetCA = null;
	
			// Both ends are looked up among the parent organizer's children by the OIDs stored in
			// the link model, so the linked objects must already have adapters there.
			OrganizerAdapterImpl orgCA = parentComponentAdapter;
			sourceCA = orgCA.getChildAdapter(sourceObjectReferenceOID);
			if(sourceCA == null)
			{
				Link link = (Link) getModelObject();
				String name = link.getTypeName();
				MessageHandler.error("Cannot find source for link: " + name);
				anEvent.veto();
				return;
			}
			targetCA = orgCA.getChildAdapter(targetObjectReferenceOID);
			if(targetCA == null)
			{
				Link link = (Link) getModelObject();
				String name = link.getTypeName();
				MessageHandler.error("Cannot find target for link: " + name);
				anEvent.veto();
				return;
			}
	
			// Create the link source connector
			final Object sourcePosition = getModelProperty("sourceLocator");
			// The source end plugs into point index 0 of the link GO, placed by the source
			// adapter's locator for the model's stored sourceLocator position.
			final GF2DConnector sourceConnector
				= new GF2DConnector(
					sourceCA.getLocatorForPosition(sourcePosition),
					new GF2DIndexedPointPlug(linkGO, 0));
			linkGO.setSourceConnector(sourceConnector);
	
			// Setup the alliance link target connector
			final Object targetPosition = getModelProperty("targetLocator");
			// The target end uses a final-point plug, so it stays attached to whatever point is
			// last on the link.
			final GF2DConnector targetConnector
				= new GF2DConnector(
					targetCA.getLocatorForPosition(targetPosition),
					new GF2DFinalPointPlug(linkGO));
			linkGO.setTargetConnector(targetConnector);
	
			// Establish link highlighting upon selection
			linkGO.addSelectionListener(goSelectionAdapter);
	
			// Set the graphic object as creation result for the event
			anEvent.setGraphicObject(linkGO);
	
		}
		catch(Exception e)
		{
			MessageHandler.error(e);
		}
	}

	/**
	 * Runs after creation finishes. Each label first decides whether to show, then this adapter is
	 * attached to the three label composites, and finally the link redraws.
	 */
	public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
	{
		AllianceLinkGO linkGO = (AllianceLinkGO)anEvent.getGraphicObject();
		
		// Test the new link labels to see if they should be displayed
		linkGO.getSourceLinkLabelGUI().conditionallyDisplay();
		linkGO.getTargetLinkLabelGUI().conditionallyDisplay();
		linkGO.getTypeLinkLabelGUI().conditionallyDisplay();
		
		// Attach adapter to the link label GO's
		setComponentAdapterForComponent(linkGO.getSourceLinkLabelGUI().getCompositeGO());
		setComponentAdapterForComponent(linkGO.getTargetLinkLabelGUI().getCompositeGO());
		setComponentAdapterForComponent(linkGO.getTypeLinkLabelGUI().getCompositeGO());
		linkGO.redraw();
	}

	/**
	 * The live GO's type name wins. Before a GO exists, the model's typeName property is used,
	 * which may be null and which newLinkGO checks for.
	 */
	public String getTypeName()
	{
		AllianceLinkGO linkGO = (AllianceLinkGO)getComponent();
		if(linkGO != null)
		{
			return linkGO.getTypeName();
		}
		return (String) getModelProperty("typeName");
	}

	/**
	 * The view is looked up or created for the new type name, and this adapter's view is replaced
	 * with it.
	 */
	public void setTypeName(String typeName) throws RemoteException
	{
		OID linkViewOID = getViewOIDForLinkType(typeName);
		replaceView(linkViewOID);
	}
	
	/**
	 * Returns a map with exactly one key, "properties", holding view defaults for the type.
	 * Workflow gets a red line, an end arrow, a routed connector and a policy-hidden type label.
	 * SameAs gets a dashed line of color (192,160,0) with arrows at both ends. Measures gets a
	 * green line with an end arrow, and RefersTo gets a start circle and end arrow. Every type
	 * except Workflow hides its source and target labels by policy, and unknown names take the
	 * last branch. linkTypeName must not be null, since equals is called on it.
	 */
	protected Map<String, ?> getLinkTypeViewArgs(String linkTypeName)
	{
		Map<String, Object> args = new HashMap<String, Object>();

		// Dummy link instance supplies the default label infos
		AllianceLinkGO protoLinkGO = new AllianceLinkGO();

		if(linkTypeName.equals("Workflow"))
		{
			Map<String, Object> viewProps = new HashMap<String, Object>();

			viewProps.put("lineColor", Color.red);
			GFLineEnd endLineEnd = GFGOLineEnd.newArrow(8f, 16f, Color.red, Color.red);
			viewProps.put("endPointLineEnd", endLineEnd);
			viewProps.put("connectorStyle", new Integer(AllianceConnectionLineGO.ROUTED_CONNECTOR));

			// Customize the type label defaults
			LinkLabelInfo typeLinkLabelInfo = protoLinkGO.getTypeLinkLabelInfo();
			typeLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("typeLinkLabelInfo", typeLinkLabelInfo);

			args.put("properties", viewProps);
		}
		else if(linkTypeName.equals("SameAs"))
		{
			Map<String, Object> viewProps = new HashMap<String, Object>();
			viewProps.put("lineColor", new Color(192, 160, 0));

			float[] dash = new float[]{8f, 3f};
			viewProps.put("lineDash", dash);

			GFLineEnd startLineEnd = GFGOLineEnd.newArrow(8f, 16f, Color.red, null);
			viewProps.put("startPointLineEnd", startLineEnd);
			GFLineEnd endLineEnd = GFGOLineEnd.newArrow(8f, 16f, Color.red, null);
			viewProps.put("endPointLineEnd", endLineEnd);


			// Customize the source label defaults
			LinkLabelInfo sourceLinkLabelInfo = protoLinkGO.getSourceLinkLabelInfo();
			sourceLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("sourceLinkLabelInfo", sourceLinkLabelInfo);

			// Customize the target label defaults
			LinkLabelInfo targetLinkLabelInfo = protoLinkGO.getTargetLinkLabelInfo();
			targetLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("targetLinkLabelInfo", targetLinkLabelInfo);

			args.put("properties", viewProps);
		}
		else if(linkTypeName.equals("Measures"))
		{
			Map<String, Object> viewProps = new HashMap<String, Object>();

			viewProps.put("lineColor", Color.green);

			GFLineEnd endLineEnd = GFGOLineEnd.newArrow(8f, 16f, Color.red, Color.yellow);
			viewProps.put("endPointLineEnd", endLineEnd);

			// Customize the source label defaults
			LinkLabelInfo sourceLinkLabelInfo = protoLinkGO.getSourceLinkLabelInfo();
			sourceLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("sourceLinkLabelInfo", sourceLinkLabelInfo);

			// Customize the target label defaults
			LinkLabelInfo targetLinkLabelInfo = protoLinkGO.getTargetLinkLabelInfo();
			targetLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("targetLinkLabelInfo", targetLinkLabelInfo);

			args.put("properties", viewProps);
		}
		else if(linkTypeName.equals("RefersTo"))
		{
			Map<String, Object> viewProps = new HashMap<String, Object>();

			viewProps.put("lineColor", new Color(64, 160, 220));

			GFLineEnd startLineEnd = GFGOLineEnd.newCircle(10f, Color.black, Color.green);
			viewProps.put("startPointLineEnd", startLineEnd);

			GFLineEnd endLineEnd = GFGOLineEnd.newArrow(8f, 16f, Color.red, Color.yellow);
			viewProps.put("endPointLineEnd", endLineEnd);


			// Customize the source label defaults
			LinkLabelInfo sourceLinkLabelInfo = protoLinkGO.getSourceLinkLabelInfo();
			sourceLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("sourceLinkLabelInfo", sourceLinkLabelInfo);

			// Customize the target label defaults
			LinkLabelInfo targetLinkLabelInfo = protoLinkGO.getTargetLinkLabelInfo();
			targetLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("targetLinkLabelInfo", targetLinkLabelInfo);

			args.put("properties", viewProps);
		}
		else
		{
			Map<String, Object> viewProps = new HashMap<String, Object>();

			viewProps.put("lineColor", new Color(220, 160, 64));

			// Customize the source label defaults
			LinkLabelInfo sourceLinkLabelInfo = protoLinkGO.getSourceLinkLabelInfo();
			sourceLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("sourceLinkLabelInfo", sourceLinkLabelInfo);

			// Customize the target label defaults
			LinkLabelInfo targetLinkLabelInfo = protoLinkGO.getTargetLinkLabelInfo();
			targetLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.HideLinkInfoPolicy");
			viewProps.put("targetLinkLabelInfo", targetLinkLabelInfo);

			args.put("properties", viewProps);

		}
		return args;
	}

	/**
	 * When several link classes match the type, the first one the set's iterator yields is used
	 * and the whole list is logged at debug level. When none match, no name lookup happens, and a
	 * fresh view is always created but not registered by name.
	 */
	protected OID getViewOIDForLinkType(String linkTypeName)
		throws RemoteException
	{
		// Look up the view named for the link class and type;
		// if it does not exist, create it from the link type view arguments
		OID viewOID = getObjectViewOID();
		OID refOID = getObjectReferenceOID();

		// Both managers come from the workspace of the current view's OID.
		Workspace workspace = viewOID.getObjectWorkspace();
		LinkManager lm = workspace.getLinkManager();
		ViewManager vm = workspace.getViewManager();	

		OID<? extends ObjectView> newViewOID = null;
	
		String linkClassName = null;
		// Determine what class of link this is
		Set linkClassNames = lm.getLinkTypeLinkClassNames(linkTypeName);
		if(linkClassNames.size() != 0)
		{
			if(linkClassNames.size() != 1)
			{
				Iterator itr = linkClassNames.iterator();
				linkClassName = (String)itr.next();
				String classNameList = linkClassName;
				while(itr.hasNext())
				{
					classNameList += "\n" + itr.next();
				}
				MessageHandler.debug(	
					"Selected class: \""
					+ linkClassName
					+ "\" from link classes for type: \""
					+ linkTypeName
					+ "\"\n"
					+ classNameList);
						
			}
			else
			{
				linkClassName = (String)linkClassNames.iterator().next();
			}
		}
		
		if(linkClassName != null)
		{
			newViewOID = vm.getViewForName(linkClassName, linkTypeName);
		}
		
		if(newViewOID == null)
		{
			// The args are created under the view principal. The new view copies the current one,
			// and the per-type "properties" entry is merged in afterwards.
			ObjectProps args = new ObjectProps(getViewPrincipal());
			args.put("copyOfView", viewOID);
			args.putAll(getLinkTypeViewArgs(linkTypeName));
	
			newViewOID = vm.addView(refOID, args);
	
			// Registering the view under class and type makes later calls for the same pair reuse
			// it instead of making another copy.
			if(linkClassName != null)
			{
				vm.setViewForName(linkClassName, linkTypeName, newViewOID);
			}
		}
		
		return newViewOID;
	}

	/**
	 * When the model has no type yet, one is chosen in this order: the link manager's best type
	 * for the two ends, then SameAs if both references resolve to the same object, otherwise
	 * RefersTo. The chosen name is written to the model before the GO is built.
	 * ClassNotFoundException, RemoteException and IOException are reported and give null.
	 */
	protected AllianceLinkGO newLinkGO(OID sourceReferenceOID, OID targetReferenceOID)
	{
		try
		{
			String typeName = getTypeName();
			if(typeName == null)
			{
				Workspace workspace = sourceReferenceOID.getObjectWorkspace();
				LinkManager lm = workspace.getLinkManager();
				String rankedTypeName = 
					lm.getBestLinkTypeName(sourceReferenceOID, targetReferenceOID);
				if(rankedTypeName != null)
				{
					typeName = rankedTypeName;
				}
				else if(sourceReferenceOID.getResolvedObjectOID().equals(targetReferenceOID.getResolvedObjectOID()))
				{
					// Choose a link type
					typeName = "SameAs";
				}
				else
				{
					// Choose a link type
					typeName = "RefersTo";
				}
					
				// A MeasurementActivity child is created only when Measures was picked here, not
				// when the model already carried that type. Its "link" argument is this adapter's
				// reference OID.
				if(typeName.equals("Measures"))
				{
					// Attach a measurement activity for this link
					HashMap<String, OID> map = new HashMap<String, OID>();
					map.put("link", getObjectReferenceOID());
					createChildObject("com.valranix.alliance.component.demo.logic_analyzer.MeasurementActivity",
						map);
				}
	
				sendComponentPropertyChangeToModel("typeName", typeName);
			}
			return newLinkGO(typeName);
		}
		catch(ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		catch(IOException ex)
		{
			MessageHandler.error(ex);
		}
		return null;
	}

	/**
	 * A null type gives null. Otherwise this swaps in the type's view, builds a zero-length link
	 * GO and sets up the type label's editor. It then attaches this adapter to the three label
	 * composites. A RemoteException is reported and gives null.
	 */
	protected AllianceLinkGO newLinkGO(String typeName)
	{
		if(typeName == null)
		{
			return null;
		}

		try
		{
			OID linkViewOID = getViewOIDForLinkType(typeName);
	
			// Replace the view while the link GO is being created
			replaceViewWhileCreatingGO(linkViewOID);
	
			AllianceLinkGO linkGO = new AllianceLinkGO(0f, 0f, 0f, 0f);

			Workspace workspace = getModelWorkspace();

			// Attach a workspace property Editor to the link type string
			JEditableLabel typeLabel = linkGO.getTypeLinkLabelGUI().getLabel();

			PropertyEditor pe = null;
			try
			{
				// The type manager is asked for the best editor for a String property named
				// typeName; a null answer or any failure leaves pe null.
				ClassID editorClassID
					= workspace
						.getTypeManager()
						.getBestPropertyEditorClassID(
							"java.lang.String",
							"typeName");
				if(editorClassID != null)
				{
					pe = (PropertyEditor)editorClassID.instantiate();
				}
			}

			catch (Exception e)
			{
				//If there are any failures just leave editor null
			}
			// A workspace-aware editor is bound to the workspace and to this adapter as the edited
			// object. If that binding is rejected, the error is reported but the editor is still
			// installed below.
			if(pe instanceof WorkspacePropertyEditor && workspace != null)
			{
				((WorkspacePropertyEditor)pe).setWorkspace(workspace);
				try
				{
					((WorkspacePropertyEditor)pe).setPropertyObject(this);
				}
				catch(IllegalArgumentException ex)
				{
					MessageHandler.error(ex);
				}
				catch(IllegalStateException ex)
				{
					MessageHandler.error(ex);
				}
			}
	
			if(pe != null)
			{
				typeLabel.setPropertyEditor(pe);
			}
			else
			{
				// Without an editor, the type label cannot be edited at all.
				typeLabel.setEditable(false);
			}


			// Attach Adapter to the link labels g.o.s
			setComponentAdapterForComponent(linkGO.getTypeLinkLabelGUI().getCompositeGO());
			setComponentAdapterForComponent(linkGO.getSourceLinkLabelGUI().getCompositeGO());
			setComponentAdapterForComponent(linkGO.getTargetLinkLabelGUI().getCompositeGO());

			return linkGO;
		}
		catch(RemoteException ex)
		{
			MessageHandler.error(ex);
		}
		return null;
	}

	/**
	 * A typeName change that did not come from the model is sent to the model first, then the view
	 * is replaced for the new type, and the event is not passed on. Model-originated typeName
	 * changes and all other properties go to super.propertyChange.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(evt.getPropertyName().equals("typeName") && !isModelPropertyChange(evt))
		{
			try
			{
				sendComponentPropertyChangeToModel(evt);
		
				String typeName = (String) evt.getNewValue();
				setTypeName(typeName);
			}
			catch(RemoteException ex)
			{
				MessageHandler.error(ex);
			}
			return;
		}

		super.propertyChange(evt);
	}
}
