package com.valranix.alliance.component.object;

import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>Title: UniversalModel.java</p>
 *
 * <p>Description: A super class to represent the Alliance (component or object) model</p>
 *
 *
 */
public class UniversalModel implements Serializable, Cloneable {
    /**
     * Fixed so that stored models keep deserializing after this class changes. Altering it makes
     * previously serialized models unreadable.
     */
    static final long serialVersionUID = 2744965266673711879L;

    /**
     * The fully-qualified java class name for the Component or Object corresponding to this Model.
     */
    protected String componentClassName;

    /**
     * Collection of initial properties (attribute values) for this Model's corresponding Component
     *  or Object.
     */
    protected Map initialComponentProperties;

    /**
     * Set of properties that are present/valid on the model but not on the corresponding component
     *  or object.
     * (Alliance) these properties will be managed by the Controllers and only stored in the persistent
     *  model. Whenever the model is renabled these will be "applied" to the corresponding component
     *  or object, which might "ignore" the property or throw an exception.
     */
    protected Set modelONLYProperties;

    /**
     * Properties that are NOT to be given an initial value (ignored)
     */
    protected Set ignoredProperties;

    /**
     * This model's properties (attribute values).
     * This could be a "snapshot" of the Component's or Object's properties or a "virtual copy".
     * In any case, the use of the word "properties" means the component's or object's attributes
     *  and in this case they are reflected in a model.
     */
    protected Map properties;

    /**
     * Created lazily, because the constructors never build it. Every method that fires or
     * registers creates it first if it is null. clone resets it so the copy starts with no
     * listeners.
     */
    protected PropertyChangeSupport pcs = null;

    /**
     * Create a model that has no properties
     */
    public UniversalModel() {
        super();
        // NOTE:  DO NOT CALL the following "setter" methods and cause PropertyChangeEvents to be fired
        //   because we will only be initializing values (and not actually overriding values)
        initialComponentProperties = new HashMap();
        modelONLYProperties = new HashSet();
        ignoredProperties = new HashSet();
        properties = new HashMap();
    }

    public UniversalModel(String componentClassName) {
        this();
        this.componentClassName = componentClassName;
    }

    public UniversalModel(String componentClassName, Map properties) {
        this(componentClassName);
        // The given map is kept, not copied, so later edits by the caller show up in this model.
        // It must be a HashMap; any other Map type throws ClassCastException here.
        this.properties = (HashMap) properties;
    }

    // /////////////
    // Serializable
    // /////////////

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default field serialization only; nothing is rebuilt after reading.
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    // /////////////////////////////
    // UniversalModel SETTERs/GETTERs
    // /////////////////////////////


    /**
     * Return the class name of the associated component or object (for this model)
     * @return api.component.generic.Generic_Component
     */
    public String getComponentClassName() {
        return this.componentClassName;
    }

    /**
     * sets the class nme of the associated component or object (for this model)
     * This is a complex concept/method - this method should be avoided.
     * The componentClassName should be set via the related Factory mechanism.
     * @param componentClassName String
     */
    public void setComponentClassName(String componentClassName) {
        String oldComponentClassName = this.componentClassName;

        this.componentClassName = componentClassName;

        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange("componentClassName", oldComponentClassName, this.componentClassName);
    }

    public SortedMap getInitialComponentProperties() {
        // Returns a sorted copy, so changes to it do not reach the model. Keys must be mutually
        // comparable (e.g. all Strings) or building the TreeMap throws ClassCastException. A null
        // key throws NullPointerException.
        return new TreeMap(this.initialComponentProperties);
    }
    /**
     * Establish the (new) properties for the Component associated with this Model
     * @param initialComponentProperties Map
     */
    public void setInitialComponentProperties(Map initialComponentProperties) {
        Map oldInitialComponentProperties = this.initialComponentProperties;

        // Copied, so the caller cannot change the stored map afterwards. A null argument throws
        // NullPointerException.
        this.initialComponentProperties = new HashMap(initialComponentProperties);

        if (pcs == null) pcs = new PropertyChangeSupport(this);
        // PropertyChangeSupport skips the event when old and new are equal and non-null. Map
        // equality is by content, so replacing the map with an identical one notifies no one.
        pcs.firePropertyChange("initialComponentProperties", oldInitialComponentProperties, this.initialComponentProperties);
    }

    /*
     * Exists ONLY on (valid for) the model and NOT on the component being modeled
     * Examples are:
     *   A Checkbox component will have a setting for the precise on/off of the box and
     *    that attribute (checked=true) WILL exist on the model as well.
     *   A Checkbox component will have a setting to indicate whether it should be viewed as a 'toggle',
     *    this attribute does NOT exist on the actual component class.
     *   This attribute would be added to the modelONLYProperties set.
     *   -------
     *   Alliance will extend the concept of a model's ONLYProperties as it will use the "unused" meta
     *    data attributes (attribute keys anyway) as ONLYProperties.
     * e.g. The position and z-order of the component on the canvas
     */
    public Set getModelONLYProperties() {
        // Copy, so edits to the returned set do not change the model.
        return new HashSet(this.modelONLYProperties);
    }
    public void setModelONLYProperties(Set modelONLYProperties) {
        Set oldModelONLYProperties = this.modelONLYProperties;

        // Unlike setIgnoredProperties, the caller's set is stored as is. Later changes to it alter
        // the model without any event.
        this.modelONLYProperties = modelONLYProperties;

        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange("modelONLYProperties", oldModelONLYProperties, this.modelONLYProperties);
    }

    /*
     * The properties that will be managed by the Alliance architecture
     *  and therefore should be ignored during Model <==> Component/Object translations
     * e.g. The listener references being used by the component.
     * -------
     * The Model's properties that are NOT to be instantiated by the Component Factory
     */
    public Set getIgnoredProperties() {
        return new HashSet(this.ignoredProperties);
    }
    public void setIgnoredProperties(Set ignoredProperties) {
        Set oldIgnoredProperties = this.ignoredProperties;

        // Copied, so the caller keeps no handle on the stored set. A null argument throws
        // NullPointerException.
        this.ignoredProperties = new HashSet(ignoredProperties);

        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange("ignoredProperties", oldIgnoredProperties, this.ignoredProperties);
    }

    // The properties (attributes/attribute-values) for the component and the model.
    // The model MUST BE ABLE to persistently store all values for the component, using
    //  modelONLYProperties and ignoredProperties (if necessary)

    public Map getProperties() {
        // Shallow copy: the map is new, but its values are shared with the model.
        return new HashMap(this.properties);
    }

    public void setAllProperties(Map properties) {
        Map oldProperties = this.properties;

        // Stored without copying. The whole map counts as one "properties" change rather than one
        // event per key.
        this.properties = properties;

        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.firePropertyChange("properties", oldProperties, this.properties);
    }

    public void setProperties(Map propertyMap) {
        // Applies each entry separately and fires one event per key, named after that key. Keys
        // must be Strings or the cast below throws ClassCastException.
        Iterator iterator = propertyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String propertyName = (String) entry.getKey();
            Object propertyValue = entry.getValue();

            Object oldPropertyValue = null;
            try {
                // An absent key and a key mapped to null both leave the old value null here.
                oldPropertyValue = this.getPropertyByName(propertyName);
            } catch (NoSuchFieldException nsfE) {
                // do NOTHING, old Value already null
            }

            this.setPropertyByName(propertyName, propertyValue);

            if (pcs == null) pcs = new PropertyChangeSupport(this);
            // Fired after the update, so a listener reading the model sees the new value. Setting
            // an equal non-null value fires nothing.
            pcs.firePropertyChange(propertyName, oldPropertyValue, propertyValue);
        }
    }

    /**
     * Same result as getProperties: a copy of the whole map.
     */
    public Map getProperty() {
        return getProperties();
    }

    public void setPropertyByName(String propertyName, Object propertyValue) {
        // Writes the map directly and fires no event; setProperties is the path that notifies
        // listeners.
        properties.put(propertyName, propertyValue);
    }

    public Object getPropertyByName(String propertyName) throws NoSuchFieldException {
        Object propertyValue = null;
        // containsKey separates a key mapped to null, which returns null, from a missing key,
        // which throws.
        if  (properties.containsKey(propertyName)) {
            propertyValue = properties.get(propertyName);
            return propertyValue;
        }
        throw new NoSuchFieldException("The property '" + propertyName + "' is not in the properties map.");
    }

    /**
     * Remove a property from the Model (NOT the Component)
     * @param propertyName String
     * @throws NoSuchFieldException - the 'propertyName" is not on the Model
     */
    public void removePropertyByName(String propertyName) throws NoSuchFieldException {
        // Removal fires no event.
        if  (properties.containsKey(propertyName)) {
            properties.remove(propertyName);
            return;
        }
        throw new NoSuchFieldException("The property '" + propertyName + "' is not in the properties map.");
    }


    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (pcs == null) pcs = new PropertyChangeSupport(this);
        // Creates the support object even when only removing, so the call never fails on a model
        // that has no listeners yet.
        pcs.removePropertyChangeListener(listener);
    }


    // ////////////////
    // UniversalModel UTILITY
    // ////////////////
    public void dump() {
        MessageHandler.debug("componentClassName=" + componentClassName);

        MessageHandler.debug("initialComponentProperties:");
        // Every key and name in the collections below must be a String or the casts throw
        // ClassCastException.
        Iterator initialIterator = initialComponentProperties.entrySet().iterator();
        while (initialIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) initialIterator.next();
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            MessageHandler.debug("  " + name + " = " + value);
        }

        MessageHandler.debug("ignoredProperties (names):");
        Iterator ignoredIterator = ignoredProperties.iterator();
        while (ignoredIterator.hasNext()) {
            String name = (String) ignoredIterator.next();
            MessageHandler.debug("  " + name);
        }

        MessageHandler.debug("modelONLYProperties (names):");
        Iterator modelOnlyIterator = modelONLYProperties.iterator();
        while (modelOnlyIterator.hasNext()) {
            String name = (String) modelOnlyIterator.next();
            MessageHandler.debug("  " + name);
        }

        MessageHandler.debug("(Model) properties:");
        Iterator propertyIterator = properties.entrySet().iterator();
        while (propertyIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) propertyIterator.next();
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            MessageHandler.debug("  " + name + " = " + value);
        }
    }

    // //////////
    // Cloneable
    // //////////

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field, so the collections are re-copied below and edits to the
        // copy leave the original alone. initialComponentProperties stays shared, because this
        // class only ever replaces that map and never mutates it. Element values themselves are
        // not copied.
        UniversalModel cloned = (UniversalModel) super.clone();
        cloned.pcs = null; // do not copy all the PropertyChangeListeners
        // That's ok, we don't need a "deep clone"
        cloned.ignoredProperties = new HashSet(this.ignoredProperties);
        cloned.modelONLYProperties = new HashSet(this.modelONLYProperties);
        cloned.properties = new HashMap(this.properties);
        return cloned;
    }

} // end class UniversalModel
