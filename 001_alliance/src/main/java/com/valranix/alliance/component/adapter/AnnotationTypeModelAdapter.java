/*
 * Shows an annotation type as an editable label inside a host figure. The model property "text" is
 * paired with the component property "annotationType". Creation wraps an AnnotationTypeComponent
 * in a GFHostGO whose label gets a property editor from the type manager and is armed while the
 * figure is selected. The host is resized to the label's preferred size when creation completes
 * and whenever "annotationType" changes. Setting the annotation type swaps in a view cached per
 * class name and type name.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.component.client.swing.AnnotationTypeComponent;
import com.valranix.alliance.component.client.swing.JEditableLabel;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.view.ViewManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class AnnotationTypeModelAdapter extends ComponentAdapterImpl
{

	/**
	 * THE CONSTANTS
	 */
	static final long	serialVersionUID	= -3609486935869145614l;

	public AnnotationTypeModelAdapter() throws RemoteException 
	{
	}

	public void initializeProperties()
	{
		super.initializeProperties();
		
		// Both names are listed here and are then handled through the special pairing below.
		ignoreComponentPropertiesForView.add("annotationType");
		ignoreComponentPropertiesForView.add("html");

		// Special cases
		ComponentProperty cp;
		// The same ComponentProperty goes into both maps, so it can be found by either the
		// component name or the model name.
		cp= new ComponentProperty("annotationType", "text");
		cProperties.put("annotationType",cp);
		mProperties.put("text",cp);
	}

	/**
	 * One shared listener; it casts getComponent() to GFHostGO holding an AnnotationTypeComponent,
	 * so any other component type fails with ClassCastException.
	 */
	final GFGOSelectionAdapter
		goSelectionAdapter = new GFGOSelectionAdapter() {
		public void setArmed(boolean armed)
		{
			GFHostGO hostGO = (GFHostGO)AnnotationTypeModelAdapter.this.getComponent();
			AnnotationTypeComponent atc = (AnnotationTypeComponent)hostGO.getHostComponent();
			atc.getLabel().setArmed(armed);
		}
		public void goSelected(GFGOEvent ev)   {setArmed(true);  }
		public void goUnselected(GFGOEvent ev) {setArmed(false); }
	};

	/**
	 * The name is not used, so every annotation type gets the same styling: red italic Helvetica
	 * 10, transparent, centred. The result holds a single "properties" key.
	 */
	protected Map getAnnotationTypeViewArgs(String annotationTypeName)
	{
		Map args = new HashMap();

		Map viewProps = new HashMap();
		viewProps.put("foreground", Color.red);
		viewProps.put("font", new Font("Helvetica", Font.ITALIC, 10));
		viewProps.put("opaque", new Boolean(false));
		viewProps.put("horizontalAlignment", new Integer(JLabel.CENTER));

		args.put("properties", viewProps);

		return args;
	}

	protected GFGO newAnnotationTypeGO()
	{
		{
			// A RemoteException from applying the styling is ignored, so the figure is still
			// built.
			Map args = getAnnotationTypeViewArgs("");
			try { getObjectView().setProperties((Map)args.get("properties")); }
			catch (RemoteException e) { }

			final AnnotationTypeComponent component = new AnnotationTypeComponent();
			JEditableLabel label = component.getLabel();
			// Begin Model Property Editor Registration
			PropertyEditor pe = null;

			try
			{
				// The editor is looked up for a String property named "typeName".
				ClassID editorClassID = getModelWorkspace().getTypeManager().getBestPropertyEditorClassID("java.lang.String", "typeName");
				if (editorClassID != null)
					pe = (PropertyEditor)editorClassID.instantiate();
				
				// A workspace-aware editor gets the workspace and this adapter; argument or state
				// errors are reported, but the editor is still used.
				if (pe instanceof WorkspacePropertyEditor)
				{
					((WorkspacePropertyEditor)pe).setWorkspace(getModelWorkspace());
					try
					{
						((WorkspacePropertyEditor)pe).setPropertyObject(this);
					}
					catch (IllegalArgumentException ex)
					{
						MessageHandler.error(ex);
					}
					catch (IllegalStateException ex)
					{
						MessageHandler.error(ex);
					}
				}
			}
			catch (Exception e){}

			// Any exception in the lookup leaves pe null, so the label is then made read-only.
			label.setPropertyEditor(pe);
			label.setEditable( pe != null );
			// End Model Property Editor Registration
			final GFHostGO aGO = new GFHostGO(component);
			aGO.addSelectionListener(goSelectionAdapter);
			// The type name reaches the label when the annotation is made, after creation sized the
			// host to the empty label, so the host takes the label's size again (the panel's kept
			// size is dropped first: the label tells of its text before it invalidates).
			component.addPropertyChangeListener("annotationType", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) { component.invalidate(); sizeToComponent(aGO); }
			});
			return aGO;
		}
	}

	public void toolCreatingGO( GFCreatingGOEvent anEvent )
	{
		GFGO aGO = newAnnotationTypeGO();
		anEvent.setGraphicObject( aGO );
	}

	/**
	 * Only host figures are resized; other graphic objects are left as created.
	 */
	public void toolGOCreationCompleted( GFCreationToolEvent anEvent )
	{
		GFGO aGO = anEvent.getGraphicObject();

		if (aGO instanceof GFHostGO)
			sizeToComponent((GFHostGO)aGO);
	}

	/**
	 * Keeps the box's x and y, and sets its width and height from the component's preferred size
	 * converted from view to world units by viewToWorld.
	 */
	protected void sizeToComponent(GFHostGO hostGO)
	{
		Component component = hostGO.getHostComponent();
		Dimension componentSize = component.getPreferredSize();
		GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);
		GF2DRectangle hostGOBox = hostGO.displayBox();
		hostGO.reshape(hostGOBox.x, hostGOBox.y, adjustedComponentSize.width, adjustedComponentSize.height);
	}

	/*
	* This is used to find the specific view for a component.
	*/
	protected OID getViewOIDForAnnotationType(String annotationTypeName) throws RemoteException
	{
		// Get copyOfView from last get View
		OID viewOID = getObjectViewOID();

		// Get new Reference and new ViewOID
		OID refOID = getObjectReferenceOID();
		Workspace workspace = viewOID.getObjectWorkspace();
		ViewManager vm 		= workspace.getViewManager();
		OID newViewOID 		= null;
		
		// Unlike the link version, the class name is used without a null check.
		String annotationTypeClassName = refOID.getResolvedObjectClassName();
		newViewOID = vm.getViewForName(annotationTypeClassName, annotationTypeName);

		if (newViewOID==null) // specific OID for component not found
		{
			ObjectProps args = new ObjectProps(getViewPrincipal());
			// copyOfView is put after the type arguments, so it always wins over any key of that
			// name in them.
			args.putAll(getAnnotationTypeViewArgs(annotationTypeName));
			args.put("copyOfView",viewOID);
			newViewOID = vm.addView(refOID,args);
			vm.setViewForName(annotationTypeClassName,annotationTypeName,newViewOID);
		}
		return(newViewOID);
	}

	public String getAnnotationType()
	{
		// Read from the model's "text" property, the other half of the pairing set up in
		// initializeProperties.
		String annotationType = (String)getModelProperty("text");
		return(annotationType);
	}

	/**
	 * Only the view is replaced; the model's "text" is not written here.
	 */
	public void setAnnotationType(String annotationTypeName) throws RemoteException
	{
		// Get the new view for the componentClassName
		OID newViewOID = getViewOIDForAnnotationType(annotationTypeName);

		// replace this ViewOID with the new one.
		replaceView(newViewOID);
	}
}
