package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.service.type.TypeManager;

import java.util.Collection;
import java.util.Collections;

/**
 * A property sheet object over a given collection of descriptors. Values are kept in the
 * descriptors; the wrapped object is only named, listeners of the sheet apply the changes to it.
 * Descriptors are found by name; by row index only when the name is null.
 */
public class PropertySheetObjectImpl implements PropertySheetObject {
    protected Collection<AlliancePropertyDescriptor> propertyAPDs = null;
    protected Object propertyObject = null;
    protected TypeManager tm = null;

    protected PropertySheetObjectImpl() {
    }

    public PropertySheetObjectImpl(Collection propertyAPDs, TypeManager tm) {
        this(propertyAPDs, null, tm);
    }

    public PropertySheetObjectImpl(Collection propertyAPDs, Object propertyObject, TypeManager tm) {
        this.propertyAPDs = propertyAPDs;
        this.propertyObject = propertyObject;
        this.tm = tm;
    }

    public Collection<AlliancePropertyDescriptor> getAlliancePropertyDescriptors() {
        // A subclass whose descriptors could not be built shows an empty sheet.
        if (propertyAPDs == null) {
            return Collections.emptySet();
        }
        return propertyAPDs;
    }

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int propertyIndex, String propertyName) {
        int i = 0;
        for (AlliancePropertyDescriptor apd : getAlliancePropertyDescriptors()) {
            if (propertyName == null ? i++ == propertyIndex : propertyName.equals(apd.getName())) {
                return apd;
            }
        }
        return null;
    }

    public Object getProperty(int propertyIndex, String propertyName) {
        AlliancePropertyDescriptor apd = getAlliancePropertyDescriptor(propertyIndex, propertyName);
        return apd == null ? null : apd.getValue();
    }

    public boolean hasProperty(String propertyName) {
        return getAlliancePropertyDescriptor(-1, propertyName) != null;
    }

    /**
     * Map-backed collections keep their own order, so the index is not used; a fixed collection
     * refuses new names with UnsupportedOperationException.
     */
    public void addProperty(int propertyIndex, AlliancePropertyDescriptor apd) {
        propertyAPDs.add(apd);
    }

    /**
     * Throws UnsupportedOperationException for an unknown name, and ClassCastException (from the
     * descriptor) for a value of the wrong type.
     */
    public void setProperty(int propertyIndex, String propertyName, Object propertyValue) {
        AlliancePropertyDescriptor apd = getAlliancePropertyDescriptor(propertyIndex, propertyName);
        if (apd == null) {
            throw new UnsupportedOperationException("Property does not exist: " + propertyName);
        }
        apd.setValue(propertyValue);
    }

    public void setAlliancePropertyDescriptor(int propertyIndex, AlliancePropertyDescriptor apd) {
        if (!hasProperty(apd.getName())) {
            throw new UnsupportedOperationException("Property does not exist: " + apd.getName());
        }
        // The map-backed collections replace the descriptor of the same name.
        propertyAPDs.add(apd);
    }

    public void removeProperty(int propertyIndex, String propertyName) {
        AlliancePropertyDescriptor apd = getAlliancePropertyDescriptor(propertyIndex, propertyName);
        if (apd != null) {
            propertyAPDs.remove(apd);
        }
    }

    public TypeManager getTypeManager() {
        return tm;
    }

    public Object getWrappedObject() {
        return propertyObject;
    }
}
