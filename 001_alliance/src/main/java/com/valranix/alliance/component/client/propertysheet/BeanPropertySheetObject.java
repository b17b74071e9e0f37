/*
 * Builds a property sheet model for any object by reading its descriptors through a
 * PropertyAccessorImpl, sorting them by property name and wrapping them in a fixed collection. In
 * that collection existing descriptors can be replaced, but none can be added or removed. The
 * TypeManager comes from the caller or, failing that, from the workspace of a Managed object.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.TreeMap;

/**
 * This extension to the PropertySheetObjectImpl class obtains the APDs
 * of an arbitrary object through a PropertyAccessorImpl.
 */

public class BeanPropertySheetObject extends PropertySheetObjectImpl {
    public BeanPropertySheetObject(Object propertyObject) {
        this(propertyObject, null);
    }

    public BeanPropertySheetObject(Object propertyObject, TypeManager tm) {
        this.propertyObject = propertyObject;
        this.tm = tm;

        // With a null object nothing is built here. A RemoteException from the accessor or the
        // workspace is reported through MessageHandler, and the steps after the throwing call are
        // skipped.
        if (propertyObject != null) {
            try {
                PropertyAccessorImpl accessor = new PropertyAccessorImpl(propertyObject);
                Map map = accessor.getAlliancePropertyDescriptors();
                // The TreeMap orders descriptors by key, and the copy keeps the accessor's own map
                // separate from the one the sheet edits.
                Map propertyName2APDMap = new TreeMap();
                propertyName2APDMap.putAll(map);
                propertyAPDs = new FixedAPDMapValuesCollection(propertyName2APDMap);

                // fall back to the type manager of the object's workspace
                if (tm == null && propertyObject instanceof Managed) {
                    Managed managedObject = (Managed)propertyObject;
                    Workspace workspace = managedObject.getWorkspace();
                    this.tm = workspace.getTypeManager();
                }
            } // try
            catch (RemoteException ex) {
                MessageHandler.error(ex);
            }
        } // if
    } // public BeanPropertySheetObject(Object,TypeManager)
} // class BeanPropertySheetObject
