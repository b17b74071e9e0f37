/*
 * Builds a property sheet model from a component adapter's own descriptors. They are sorted by
 * name in a TreeMap and wrapped so they can be replaced but not added or removed. The TypeManager
 * is taken from the adapter's model workspace.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.util.MessageHandler;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.TreeMap;

/**
 * This extension to the PropertySheetObjectImpl class has been written to
 * use the ComponentAdapter's APDs.
 */

public class ComponentAdapterPropertySheetObject extends PropertySheetObjectImpl {
    public ComponentAdapterPropertySheetObject(ComponentAdapterImpl ca) {
        propertyObject = ca;

        if (ca != null) {
            Map prop2APD = ca.getComponentAlliancePropertyDescriptors();
            Map propertyName2APDMap = new TreeMap(prop2APD);
            propertyAPDs = new FixedAPDMapValuesCollection(propertyName2APDMap);

            // A RemoteException here is reported, and tm is then not assigned by this constructor.
            try {
                tm = ca.getModelWorkspace().getTypeManager();
            } catch (RemoteException ex) {
                MessageHandler.error(ex);
            }
        }
    } // public ComponentAdapterPropertySheetObject(ComponentAdapterImpl)
} // class ComponentAdapterPropertySheetObject
