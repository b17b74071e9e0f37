package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.component.client.gf.go.AnnotationSupport;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Adapter for scale annotation models. Scales the annotated GOs of the source object when the
 * model's scaleFactor changes.
 *
 * @see com.valranix.alliance.component.adapter.AnnotationModelAdapter
 * @see com.valranix.alliance.component.annotation.AnnotationModel
 */
public class ScaleAnnotationModelAdapterImpl extends AnnotationModelAdapter
{
    static final long serialVersionUID = 729228764609283203L;

    ///////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////
    /** The OID of the annotation's source object.
    */
    protected OID sourceObjectReferenceOID;

    /** Last recorded position.
    */
    protected int lastPosition = 0;

    ///////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////
    /**
     * Creates a new default instance, for initial construction and reconstruction.
     */
    public ScaleAnnotationModelAdapterImpl() throws RemoteException
    {
        super();
    }

    ///////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////
    /**
     * Deserialize.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Default serialization only, so non-transient fields such as the source OID come back as
        // written.
        in.defaultReadObject();
    }

    /**
     * Serialize.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    //  from GFTool
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        super.toolCreatingGO(anEvent);

        try
        {
            AnnotationModel annotationModel = (AnnotationModel) getModelObject();
            // Records the object this annotation is attached to. propertyChange looks up its
            // adapter by this OID.
            sourceObjectReferenceOID = annotationModel.getSourceObjectOID();
        }
        catch(Exception e)
        {
            // If the model is not an AnnotationModel or the lookup fails, the error is reported
            // and creation of the GO is vetoed.
            MessageHandler.error(e);
            anEvent.veto();
        }
    }

    /**
     * Called when receiving a PropertyChangeEvent. A model-side scaleFactor change rescales
     * the annotated GOs of the source object about their centers; other events go to the superclass.
     *
     * @param  event	the incoming PropertyChangeEvent instance.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Only model-side scaleFactor changes are handled here, and they are not passed on. Every
        // other event goes to the superclass.
        if(!event.getPropertyName().equals("scaleFactor") || !isModelPropertyChange(event))
        {
            super.propertyChange(event);
            return;
        }

        GF2DGO sourcePadGO = null;
        boolean constrained = false;
        try
        {
            // The new value must be a Float. This and any later exception end up in the catch
            // below, which reports them.
            float scaleFactor = ((Float) event.getNewValue()).floatValue();
            ComponentAdapterImpl sourceCA = null;
            ComponentAdapterImpl parentCA = getParentComponentAdapter();
            // The parent adapter must be an OrganizerAdapterImpl that holds the source object's
            // child adapter.
            sourceCA = ((OrganizerAdapterImpl) parentCA).getChildAdapter(sourceObjectReferenceOID);
            sourcePadGO = sourceCA.getPadGO();
            // Connectors are cut only if currently connected and are reconnected only in that
            // case, so an already disconnected GO stays disconnected.
            constrained = !AnnotationSupport.isDisconnected(sourcePadGO);

            // disconnect the constraints while scaling
            if(constrained)
                AnnotationSupport.disconnectConstraintConnectors(sourcePadGO);

            Collection annotated = AnnotationSupport.getAnnotated(sourcePadGO);

            Iterator i = annotated.iterator();
            while(i.hasNext())
            {
                GF2DGO aGO = (GF2DGO) i.next();
                ComponentAdapterImpl ca = ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
                // The adapter's own component is reshaped, not the entry returned by getAnnotated.
                aGO = ca.getComponent();

                // scale
                GF2DRectangle goRect = aGO.displayBox();
                // The factor applies to the current size, not an original one. For example, 40×20
                // at 1.5 becomes 60×30, and a second 1.5 gives 90×45.
                float width = scaleFactor * goRect.width;
                float height = scaleFactor * goRect.height;

                // position
                GF2DPoint goCenter = aGO.displayCenter();
                // The center stays fixed: the new box starts half the new width and height away
                // from the old center.
                aGO.reshape(goCenter.x-(width/2), goCenter.y-(height/2), width, height);
                aGO.redraw();
            }

            // reconnect the constraints
            if(constrained)
            {
                constrained = false;
                AnnotationSupport.reconnectConstraintConnectors(sourcePadGO);
            }

        }
        catch(Exception e)
        {
            // failures while scaling are reported, and cut connectors are reconnected
            MessageHandler.error(e);
            if(constrained)
            {
                try
                {
                    AnnotationSupport.reconnectConstraintConnectors(sourcePadGO);
                }
                catch(Exception e2)
                {
                    MessageHandler.error(e2);
                }
            }
        }
    }
}
