package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.service.type.TypeManager;

import java.util.Collection;

/**
 * What a property sheet edits: an ordered collection of property descriptors, addressed by row
 * index and name, with the type manager that picks editors and renderers for them.
 */
public interface PropertySheetObject {
    public Collection<AlliancePropertyDescriptor> getAlliancePropertyDescriptors();

    public Object getProperty(int propertyIndex, String propertyName);

    public AlliancePropertyDescriptor getAlliancePropertyDescriptor(int propertyIndex, String propertyName);

    public boolean hasProperty(String propertyName);

    public void addProperty(int propertyIndex, AlliancePropertyDescriptor apd);

    public void setProperty(int propertyIndex, String propertyName, Object propertyValue);

    public void setAlliancePropertyDescriptor(int propertyIndex, AlliancePropertyDescriptor apd);

    public void removeProperty(int propertyIndex, String propertyName);

    /**
     * May be null; the sheet then uses the default editors and renderers.
     */
    public TypeManager getTypeManager();

    /**
     * The object whose properties are shown, for introspecting its BeanInfo editors.
     */
    public Object getWrappedObject();
}
