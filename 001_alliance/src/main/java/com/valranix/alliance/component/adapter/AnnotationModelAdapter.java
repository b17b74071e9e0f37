/*
 * Turns an annotation model into drawing-tool behaviour. During creation it finds the source and
 * target child adapters under the parent adapter. For ATTACH or OVERLAY styles it pins the source
 * pad to the target with a constraint connector and draws no figure of its own. For CONNECT it
 * returns a link figure whose ends are wired in later callbacks. The sourceCA and targetCA fields
 * carry state from toolCreatingGO into toolCreatedGO and toolGOCreationCompleted, which read them
 * without null checks.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.component.client.gf.connect.AttachConstraintConnector;
import com.valranix.alliance.component.client.gf.connect.ConstraintRect;
import com.valranix.alliance.component.client.gf.connect.EnclosedBoundedConstraintRect;
import com.valranix.alliance.component.client.gf.connect.OverlapBoundedConstraintRect;
import com.valranix.alliance.component.client.gf.connect.UnboundedConstraintRect;
import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.gf.go.AnnotationSupport;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.connect.GF2DCenteringPlug;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DFinalPointPlug;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.go.GF2DIndexedPointGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.rmi.RemoteException;

public class AnnotationModelAdapter extends LinkAdapter
{

	// Temporary CAs References to Source and Target Component Adapters
	private ComponentAdapterImpl sourceCA=null;
	private ComponentAdapterImpl targetCA=null;
	/**
	 * Style last read in toolCreatingGO; it only chooses the branch there.
	 */
	private int annotationStyle;
	
	public AnnotationModelAdapter() throws RemoteException
	{
	}

	/**
	 * Created lazily, so repeated calls return the same array instance.
	 */
	public GFGOArray getConnectionHandles()
	{
		if (connectionHandles==null)
			connectionHandles =  new GFUnsortedGOArray();
		return connectionHandles;
	}
	
	public void initializeProperties()
	{
		// Runs first so these names are added to whatever the superclass has already put in the
		// set.
		super.initializeProperties();


		ignoreComponentPropertiesForView.add("columnHeader");
		ignoreComponentPropertiesForView.add("rowHeader");
		ignoreComponentPropertiesForView.add("document");
		ignoreComponentPropertiesForView.add("viewport");
		ignoreComponentPropertiesForView.add("horizontalScrollBar");
		ignoreComponentPropertiesForView.add("verticalScrollBar");
	}

	/**
	 * Anchors the source's centre at a fixed offset from the target's top-left corner. For
	 * example, a source centred at (50,40) and a target whose top-left is (10,10) give a locator
	 * at fractions 0,0 with offset (40,30) on the target.
	 */
	private void setConstraints(ConstraintRect constraintRect, GF2DGO sourceGO, GF2DGO targetGO)
	{
		GF2DPoint annotationCenter;
		
		annotationCenter = sourceGO.displayBox().center();
		GF2DPoint annotationOffset=targetGO.displayBox().leftTop();

		// The connector is not stored; nothing here refers to it again.
		new AttachConstraintConnector(
			new GFDisplayBoxLocator(targetGO, 0.0F, 0.0F,
				annotationCenter.x-annotationOffset.x, annotationCenter.y-annotationOffset.y),
			new GF2DCenteringPlug(sourceGO));
		
		// if the source is disconnected, reconnect and then disconnect
		//  its constraint connectors again
		if ( AnnotationSupport.isDisconnected(sourceGO) )
		{
			// This runs only for a source that was already disconnected, so it ends disconnected
			// after the new connector is added.
			AnnotationSupport.reconnectConstraintConnectors(sourceGO);
			AnnotationSupport.disconnectConstraintConnectors(sourceGO);
		}

		// AnnotationSupport is notified of added plugs & then adds back to component
		new AnnotationSupport(sourceGO,constraintRect);
	}

	/*
	* This is used to find the specific view for a component.
	*/
	protected OID getViewOIDForLinkType(String linkTypeName) throws RemoteException
	{
		// Get copyOfView from last get View
		OID viewOID = getObjectViewOID();

		// Get new Reference and new ViewOID
		OID refOID = getObjectReferenceOID();
		// The view manager comes from the workspace of the current view, not from the model's
		// workspace.
		Workspace workspace = viewOID.getObjectWorkspace();
		ViewManager vm 		= workspace.getViewManager();
		OID newViewOID 		= null;
		
		// With a null class name the lookup is skipped and the new view is never registered, so
		// every such call adds a fresh view.
		String linkClassName = getModelOID().getObjectClassName();
		if (linkClassName!=null)
			newViewOID = vm.getViewForName(linkClassName, linkTypeName);
		
		if (newViewOID==null) // specific OID for component not found
		{
			ObjectProps args = new ObjectProps(getViewPrincipal());
			args.put("copyOfView",viewOID);
			// The link-type arguments are merged after copyOfView, so a copyOfView key in them
			// would replace the current view here.
			args.putAll(getLinkTypeViewArgs(linkTypeName));
			newViewOID = vm.addView(refOID,args);
			if (linkClassName!=null)
				vm.setViewForName(linkClassName, linkTypeName, newViewOID);
		}
		return newViewOID;
	}
	
	/**
	 * Every failure vetoes the event, including any exception caught below.
	 */
	public void toolCreatingGO(GFCreatingGOEvent anEvent)
	{
		try
		{
			// A model that is not an AnnotationModel throws ClassCastException, which the catch
			// turns into a veto.
			AnnotationModel annotationModel = (AnnotationModel)getModelObject();
			
			// get source component
			OID sourceObjectReferenceOID = annotationModel.getSourceObjectOID();
		
			GF2DGO sourceGO=null;

			if (sourceObjectReferenceOID!=null)
			{
				// If no child adapter matches, sourceCA is null and the next line throws; the
				// catch below vetoes the event.
				sourceCA = parentComponentAdapter.getChildAdapter(sourceObjectReferenceOID);
				sourceGO = sourceCA.getPadGO();
			}
			
			if (sourceGO==null)
			{
				String name = annotationModel.getTypeName();
				MessageHandler.error("Cannot find source for annotation: "+name );
				anEvent.veto();
				return;
			}
	
			// get Target Component 
			OID targetObjectOID = annotationModel.getTargetObjectOID();
			
			if (targetObjectOID==null)
			{
				String name = annotationModel.getTypeName();
				MessageHandler.error("Cannot find target for annotation: "+name );
				anEvent.veto();
				return;
			}
			targetCA = parentComponentAdapter.getChildAdapter(targetObjectOID);

			
			// The target is not one of the parent's children.
			if (targetCA==null)
			{
				// target may be the container itself
				OID parentObjectOID = parentComponentAdapter.getModelOID();
				if ( parentObjectOID.equals(targetObjectOID))
				{
					// Annotating the container itself attaches nothing; the source is only raised,
					// and this link is hidden and given no figure. The return skips the field
					// reset at the end.
					GF2DGO sourceComponentGO = sourceCA.getComponent();
					sourceComponentGO.bringToFront();
					setComponentHidden(true);
					anEvent.setGraphicObject( null );
					return;
				}
				else
				{
					String name = annotationModel.getTypeName();
					MessageHandler.error("Cannot find source for annotation: "+name );
					anEvent.veto();
					return;
				}
			}
			GF2DGO targetGO = targetCA.getPadGO();

			// Get Annotation Style and construct
			// Constraint Rectangle
			// Link for source and target
			annotationStyle = annotationModel.getAnnotationStyle();
			// The style chooses the figure. ATTACH is an overlap-bounded rectangle, OVERLAY is an
			// enclosed one, CONNECT is a drawn link, and any other value is vetoed.
			switch (annotationStyle)
			{
				case AnnotationModel.ATTACH: // bounded, may overlap
				case AnnotationModel.OVERLAY:	// bounded, fully enclosed
				{
					// Raises the source above the target before it is constrained to it.
					GF2DGO sourceComponentGO = sourceCA.getComponent();
					sourceComponentGO.bringToFront();
					ConstraintRect constraintRect=null;
					if (annotationStyle==AnnotationModel.ATTACH)
						constraintRect = new OverlapBoundedConstraintRect();
					else
						constraintRect = new EnclosedBoundedConstraintRect();					
					setConstraints(constraintRect,sourceGO,targetGO);
					// No link figure is made for attached or overlaid annotations, so this
					// adapter's component is hidden.
					setComponentHidden(true);
					anEvent.setGraphicObject(null);
					break;
				}
				case AnnotationModel.CONNECT:
				{
					// keep source and target adapters for the following creation events
					AllianceLinkGO linkGO = newLinkGO("Annotates");
					// Returning here skips the reset below, so the following creation callbacks
					// can still use sourceCA and targetCA.
					anEvent.setGraphicObject(linkGO);
					return;
				}
				default:
				{
					MessageHandler.error("AnnotationModelAdapter.toolCreatingGO: unknown style="+annotationStyle);
					anEvent.veto();
					break;
				}
			}
		}
		catch (Exception e)
		{
			MessageHandler.error(e);
			anEvent.veto();
		}

		// resets Helping Temporary Member Variables
		targetCA=null;
		// Reached after the ATTACH/OVERLAY branch, the unknown-style veto and any caught
		// exception.
		sourceCA=null;
	}

	/**
	 * Relies on sourceCA and targetCA still being set from the CONNECT branch; otherwise the first
	 * line throws NullPointerException.
	 */
	public void toolCreatedGO(GFCreationToolEvent anEvent)
	{

		// Bring source Component to Front of model
		GF2DGO sourceComponentGO = sourceCA.getComponent();
		sourceComponentGO.bringToFront();

		// We have a new GF2DIndexedPointGO
		// Let's create the connections
		GF2DIndexedPointGO linkGO = (GF2DIndexedPointGO)anEvent.getGraphicObject();
	
		// Point 0 of the link follows the source locator chosen by the model's "sourceLocator"
		// value; the final point follows "targetLocator" on the target.
		Object modelPos = 		getModelProperty("sourceLocator");
		new	GF2DConnector(
			sourceCA.getLocatorForPosition(modelPos),
			new GF2DIndexedPointPlug(linkGO, 0));
		
		modelPos = getModelProperty("targetLocator");
		new	GF2DConnector(
			targetCA.getLocatorForPosition(modelPos),
			new GF2DFinalPointPlug(linkGO));
	
		// Constrain the source to the Target Component
		GF2DGO targetPadGO = targetCA.getPadGO();
		GF2DGO sourcePadGO = sourceCA.getPadGO();
		
		// Connected annotations use an unbounded rectangle, where ATTACH and OVERLAY use bounded
		// ones.
		ConstraintRect constraintRect = new UnboundedConstraintRect();

		setConstraints(constraintRect, sourcePadGO, targetPadGO);

	}

	/**
	 * Leaves the source component as the only selection unless it is already selected; with no
	 * drawing manager the selection is left untouched. Clearing the fields ends the creation
	 * cycle.
	 */
	public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
	{
		GF2DGO sourceComponentGO = sourceCA.getComponent();
		if (!sourceComponentGO.isSelected())
		{
			GFDrawingManager mgr = sourceComponentGO.getManager();
			if (mgr!=null)
			{
				mgr.unselectAll();
				sourceComponentGO.select();
			}
		}
		targetCA=null;
		sourceCA=null;
	}
}
