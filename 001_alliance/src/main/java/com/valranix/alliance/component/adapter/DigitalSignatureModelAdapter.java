package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.DigitalSignatureComponent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.rmi.RemoteException;

/**
 * Hosts a signature component whose time stamp is read-only from the model side.
 */
public class DigitalSignatureModelAdapter extends ComponentAdapterImpl
{
   static final long serialVersionUID = -1423826046610583789L;

   public DigitalSignatureModelAdapter() throws RemoteException
   {
       super();
   }
/**
 * This method is called whenever some clients may initialize their properties
 * that will be displayed by a distinct component, such as a property sheet.
 * The default implementation just adds names of properties that should not be
 * transfered from the model to the view to a list; however, this method can be
 * overridden to create and initialize the component specific properties. This
 * method is called by the client as part of its initialization of the client.
 */
    public void initializeProperties()
    {
        super.initializeProperties();
        ignoreComponentPropertiesForView.add("timeStamp");
        ignoreComponentPropertiesForView.add("signer");
        ignoreComponentPropertiesForView.add ("enabled");
        ignoreComponentPropertiesForView.add ("valid");
        ignoreComponentPropertiesForView.add("toolTipText");
        // timeStamp flows only from model to component. Converting it the other way throws
        // UnsupportedOperationException.
        ComponentProperty cp =
            new ComponentProperty("timeStamp", "timeStamp",
                                  null, ComponentProperty.ALLOW_M2C);
        cProperties.put("timeStamp", cp);
        mProperties.put("timeStamp", cp);
        cp = new ComponentProperty("signer", "signer");
        cProperties.put("signer", cp);
        mProperties.put("signer", cp);
        cp = new ComponentProperty("valid", "valid");
        cProperties.put("valid", cp);
        mProperties.put("valid", cp);
        // Applies only to the "valid" property. cp was reassigned just above.
        cp.setDisableModelAccessors(false);
    }
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        DigitalSignatureComponent component =
           new DigitalSignatureComponent();
        component.setOpaque(false);
        component.setPrincipal(getModelPrincipal());
        // The 75 by 35 box is a placeholder. toolGOCreationCompleted resizes it to the component's
        // preferred size.
        GFHostGO aGO = new GFHostGO (component,
           new GF2DRectangle(0.0F, 0.0F, 75.0F, 35.0F));
        anEvent.setGraphicObject (aGO);
   }
    public void toolGOCreationCompleted(GFCreationToolEvent anEvent)
    {
        GFHostGO hostGO = (GFHostGO)anEvent.getGraphicObject();
        Component component = hostGO.getHostComponent();
        Dimension componentSize = component.getPreferredSize();
        // The preferred size is in view units and must be converted to world units before
        // reshaping. The top-left corner is kept.
        GF2DDimension adjustedComponentSize =
            hostGO.viewToWorld(componentSize);
        GF2DRectangle hostGOBox = hostGO.displayBox();
        hostGO.reshape(hostGOBox.x, hostGOBox.y,
                       adjustedComponentSize.width,
                       adjustedComponentSize.height);
    }
}
