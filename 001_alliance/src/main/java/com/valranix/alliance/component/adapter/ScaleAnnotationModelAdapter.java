package com.valranix.alliance.component.adapter;

import java.beans.PropertyChangeEvent;
import java.rmi.RemoteException;

/**
 * Component adapter interface for scale annotation models.
 *
 * @see com.valranix.alliance.component.annotation.AnnotationModel
 * @see com.valranix.alliance.component.adapter.ScaleAnnotationModelAdapterImpl
 * @see com.valranix.alliance.component.adapter.AnnotationModelAdapter
 */
public interface ScaleAnnotationModelAdapter extends ComponentAdapter
{
    /** The propertyChange handler to do run stuff that queries the model
    */
    public void propertyChange(PropertyChangeEvent event) throws RemoteException;
}
