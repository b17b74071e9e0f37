/*
 * Hosts a DocumentReference Swing component inside a GFHostGO and keeps it bound to its model.
 * toolCreatingGO builds the reference and registers this adapter as its rendition listener.
 * toolCreatedGO then marks creation done and applies any "url" that setComponentProperty held back
 * until then. Each time a rendition is produced, componentRendered points every component accessor
 * at the new rendition component, reloads model and view properties unless the reference is
 * iconified, and resizes the host around its centre to the document's size.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.component.client.swing.DocumentReference;
import com.valranix.alliance.component.client.swing.event.RenditionEvent;
import com.valranix.alliance.component.client.swing.event.RenditionListener;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

public class DocObjectModelAdapter extends ComponentAdapterImpl
                                   implements RenditionListener
{
    static final long serialVersionUID = 7384774343128973789L;
    /**
     * Stays false until toolCreatedGO runs, and while it is false setComponentProperty holds "url"
     * values back instead of applying them. Being transient, it is false again after
     * deserialization.
     */
    private transient boolean toolCreated = false;
    /**
     * Holds only the most recent "url" value received before creation; earlier values are
     * overwritten.
     */
    private transient Object savedRepositoryURL = null;
    public DocObjectModelAdapter() throws RemoteException
    {
        super ();
    }
    public void initializeProperties()
    {
        super.initializeProperties();
        ignoreComponentPropertiesForView.add ("columnHeader");
        ignoreComponentPropertiesForView.add ("rowHeader");
        ignoreComponentPropertiesForView.add ("document");
        ignoreComponentPropertiesForView.add ("viewport");
        ignoreComponentPropertiesForView.add ("horizontalScrollBar");
        ignoreComponentPropertiesForView.add ("verticalScrollBar");
        ignoreComponentPropertiesForView.add ("remoteFile");
        // These model properties are passed ALLOW_M2C, the flag under which convertM2C runs and
        // convertC2M throws.
        mapModelProperty ("url", ComponentProperty.ALLOW_M2C);
        mapModelProperty ("sourceUrl", ComponentProperty.ALLOW_M2C);
        mapModelProperty ("MIMEString", ComponentProperty.ALLOW_M2C);
        ComponentProperty cp4 =
           new ComponentProperty("remoteFile", "remoteFile");
        // "remoteFile" is registered only in cProperties, not in mProperties, and is the one
        // property here whose disableModelAccessors flag is cleared.
        cProperties.put("remoteFile", cp4);
        cp4.setDisableModelAccessors(false);
    }
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        // If building the reference fails, the error is reported and the event is left without a
        // graphic object.
        try
        {
            DocumentReference docReference = new DocumentReference();
            Dimension dim = docReference.getSize();
            GFHostGO hostGO = new GFHostGO (docReference,
                new GF2DRectangle(0.0F, 0.0F, dim.width, dim.height));
            // Registering here is what causes componentRendered to be called when a rendition
            // arrives.
            docReference.addRenditionListener (this);
            anEvent.setGraphicObject (hostGO);
        }
        catch (Exception e)
        {
            MessageHandler.error(e);
        }
    }
    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // Set first, so that any later "url" change goes straight through setComponentProperty
        // instead of being held back.
        toolCreated = true;
        if (savedRepositoryURL != null)
        {
            // The held value is applied but not cleared afterwards.
            basicSetComponentProperty ("url", savedRepositoryURL);
        }
        else
        {
            GFHostGO aGO = (GFHostGO)anEvent.getGraphicObject();
            DocumentReference docRef =
                (DocumentReference)aGO.getHostComponent();
            if (docRef.getUrl() == null)
            {
                // we are just in the empty selection state
                docRef.setRendition(null);
            }
        }
    }
    public String getInfo() throws RemoteException
    {
        String msg = super.getInfo();
        // Replaces the inherited info text with the reference's rendition error message when one
        // exists.
        GFHostGO hostGO = (GFHostGO)getComponent();
        DocumentReference docReference =
                (DocumentReference)hostGO.getHostComponent ();
        if (docReference != null)
        {
            String renditionErrorMessage =
               docReference.getRenditionErrorMessage();
            if (renditionErrorMessage != null)
                msg = renditionErrorMessage;
        }
        return msg;
    }
    public void componentRendered (RenditionEvent e)
    {
       GFHostGO hostGO = (GFHostGO)getComponent();
       if (hostGO == null) // may be messaged prematurely by the 
            return;        // client's hostComponent after a setContents
       DocumentReference docReference = (DocumentReference)hostGO.getHostComponent ();
       Dimension componentSize = docReference.getSize();
       Component renditionComponent = e.getRenditionComponent();
       if (renditionComponent != null) // no rendition if this document type
       {                               // only has a URL reference
          // The accessors may still point at a previous rendition component; each entry's accessor
          // is retargeted so that property reads and writes reach the new one.
          Iterator itr = getComponentAccessors().iterator();
          while (itr.hasNext())
          {
             Map.Entry entry = (Map.Entry)itr.next();
             AccessorImpl accessor = (AccessorImpl)entry.getValue();
             accessor.setObject(renditionComponent);
          }
          // now push from the model the currently set properties to the new
          // component
          if (!docReference.isIconified()) // models are already set if iconified
          {
            // Model and view values are pushed with accessors disabled, the same bracketing that
            // reshapeHostGOToViewSize uses in silent mode.
            disableComponentAccessors();
            loadModelProperties();
            loadViewProperties();
            enableComponentAccessors();
          }
       }
       // Uses the size read before the reloads. The resize is silent only when there is no
       // rendition component, as with a URL-only document.
       reshapeHostGOToViewSize (componentSize, (renditionComponent == null));
   }
   /**
    * Keeps the box centred. For example, a box centred at (100,100) with a view size converting to
    * 40x20 in world units becomes x=80, y=90, w=40, h=20. When silent is true, component accessors
    * are disabled around the reshape.
    */
   protected void reshapeHostGOToViewSize (Dimension viewSize, boolean silent)
   {
       GFHostGO hostGO = (GFHostGO)getComponent();
       if (hostGO == null) // may be messaged prematurely by the 
            return;        // client's hostComponent after a setContents
       GF2DDimension adjustedViewSize = hostGO.viewToWorld(viewSize);
       GF2DRectangle hostGOBox = hostGO.displayBox();
       GF2DPoint hostGOCenter = hostGOBox.center();
       if (silent)
           disableComponentAccessors();
       hostGO.reshape(hostGOCenter.x - adjustedViewSize.width/2,
                      hostGOCenter.y - adjustedViewSize.height/2,
                      adjustedViewSize.width, adjustedViewSize.height);
       if (silent)
           enableComponentAccessors();
       // The redraw is skipped while the host is not attached to a drawing manager.
       if (hostGO.getManager() != null)
            hostGO.getManager().redraw();
   }
    /**
     * Transfer a property value to the corresponding component property.
     * The "iconified" and "normalSize" properties are applied to the
     * document reference directly, and a "url" set before the component has
     * been created is kept until it has been.
     *
     * @param propertyName The name of the property on the client.
     * @param propertyValue The value of the property to be set on the client component.
     * @return A boolean if the property was successfully set.
     *
     */
    public boolean setComponentProperty(String propertyName, Object propertyValue)
    {
        if ("iconified".equals(propertyName))
        {
            // The value must be a Boolean; it is applied to the reference only when the host GO
            // exists.
            boolean iconified = ((Boolean)propertyValue).booleanValue();
            GFHostGO hostGO = (GFHostGO)getComponent();
            if (hostGO != null)
            {
                DocumentReference docRef =
                    (DocumentReference)hostGO.getHostComponent();
                    docRef.setIconified(iconified);
            }
            // Reports success even when there is no host GO yet, in which case the value is not
            // applied.
            return true;
        }
        else if ("normalSize".equals(propertyName))
        {
            Dimension normalSize = (Dimension)propertyValue;
            GFHostGO hostGO = (GFHostGO)getComponent();
            if (hostGO != null)
            {
                DocumentReference docRef =
                    (DocumentReference)hostGO.getHostComponent();
                    docRef.setNormalSize(normalSize);
            }
            return true;
        }
        else if ("url".equals(propertyName) && !toolCreated)
        { // applied in toolCreatedGO
           // Reports success although the value is only stored; toolCreatedGO applies it later.
           savedRepositoryURL = propertyValue;
           return true;
        }
        else
        {
            // Every other property, including "url" once creation is done, goes to the superclass.
            return super.setComponentProperty(propertyName, propertyValue);
        }
    }
}
