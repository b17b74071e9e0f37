package com.valranix.alliance.component.adapter;

import java.rmi.RemoteException;

/**
 * Fill and border properties are kept out of the model-to-view transfer. Only fillColor is mapped
 * between component and model.
 */
public abstract class ClosedPathGOAdapter extends AbstractPathGOAdapter
{
    static final long serialVersionUID = -950988665568744290L;
    
    public ClosedPathGOAdapter() throws RemoteException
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
        ignoreComponentPropertiesForView.add ("fillColor");
        ignoreComponentPropertiesForView.add ("borderColor");
        ignoreComponentPropertiesForView.add ("borderWidth");
        ComponentProperty cp = 
            new ComponentProperty("fillColor", "fillColor");
        // The same property object is registered in both maps, with no converter and both
        // directions allowed.
        cProperties.put("fillColor", cp);
        mProperties.put("fillColor", cp);
    }

}
