package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is a general JavaBeans-style property accessor utility for server
 * as well as client use.
 **/

public class PropertyAccessorImpl extends AccessorImpl implements
        PropertyAccessor {
    /**
     * Keep this value unchanged, so that instances serialized earlier can still be deserialized.
     */
    static final long serialVersionUID = -4317375650144690181L;
    /**
     * theClass is consulted only while no object is being viewed.
     */
    protected Class theClass = null;

    /**
     * Default Constructor. This should only be used if an object WILL BE set
     * later via setObject() or setObjectClass().
     **/
    public PropertyAccessorImpl() throws RemoteException {
        super();
    }

    /**
     * This constructor takes an object to perform access upon.
     *
     * @param anObject
     *            the object to perform access upon.
     **/
    public PropertyAccessorImpl(Object anObject) throws RemoteException,
            UnsupportedOperationException {
        super(anObject);
    }

    /**
     * For persistence
     **/
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * For persistence
     **/
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Set the object to perform modification upon.
     *
     * @param anObject
     *            the object to perform modification upon.
     **/
    public void setObject(Object anObject) throws UnsupportedOperationException {
        // Returns early only when both the new and current objects are null. Otherwise, setting
        // null clears any class set earlier with setObjectClass() as well.
        if (anObject == null && theObject == null) {
            return;
        }
        // theClass is cleared before the new object is stored. Otherwise a class set earlier with
        // setObjectClass() would linger after the object is set back to null.
        theClass = null;
        super.setObject(anObject);
    }

    /**
     * Set the object class. This can be used when the accessor isn't viewing an
     * object.
     *
     * @param aClass
     *            the object class to perform modification upon.
     **/
    public void setObjectClass(Class aClass) {
        if (aClass == null && theClass == null) {
            return;
        }
        // Order matters here. setObject() always clears theClass, so theClass must be assigned
        // after it. Swapping the two lines would lose the class that was just set.
        setObject(null);
        theClass = aClass;
    }

    /**
     * Get the object class.
     *
     * @return the object class.
     **/
    public Class getObjectClass() {
        // A viewed object's runtime class always wins over theClass. The result is null only when
        // neither was set, and every public accessor turns that into
        // IllegalStateException("Accessor object not set.").
        return theObject == null ? theClass : theObject.getClass();
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched. For example ("get",
     * "name") gives "getName" and ("is", "URL") gives "isURL". An empty name returns the bare
     * prefix, so "" resolves to methods literally named "is", "get" or "set". A null name throws
     * NullPointerException from length().
     */
    private String buildMethodName(String prefix, String parameterName) {
        if (parameterName.length() == 0) {
            return prefix;
        }
        char[] chars = parameterName.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        String suffix = new String(chars);
        return prefix + suffix;
    }

    /**
     * Lookup order is isX, then getX, then a method named exactly like the property, all taking no
     * arguments. Because of this order, a class with both isFoo() and getFoo() is read through
     * isFoo(). Failures of the first two attempts are swallowed. A NoSuchMethodException on the
     * last attempt becomes IntrospectionException, which is what callers catch to move on to field
     * and getPropertyByName fallbacks.
     */
    private Method getReadPropertyMethod(String propertyName, Class returnType)
            throws IntrospectionException {
        Method getMethod = null;
        Class objClass = getObjectClass();
        try {
            /*-
             * JavaBeans rules for naming getters & setters.
             *  is propertyName
             *  get propertyName
             *  propertyName
             */
            getMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    buildMethodName("is", propertyName), new Class[] {},
                    returnType);
        } catch (Exception ex) {
            try {
                getMethod = AllianceClassUtil.getMatchingMethod(objClass,
                        buildMethodName("get", propertyName), new Class[] {},
                        returnType);
            } catch (Exception ex1) {
                // Now we try without the get.
                try {
                    getMethod = AllianceClassUtil.getMatchingMethod(objClass,
                            propertyName, new Class[] {}, returnType);
                } catch (NoSuchMethodException ex2) {
                    throw new java.beans.IntrospectionException(
                            "Cannot get read method for property: "
                                    + propertyName);
                }
            }
        }
        return getMethod;
    }

    /**
     * Same is/get/bare-name order as the plain read lookup, but each candidate takes one index
     * parameter. Only the bare-name attempt passes returnType. A failure of that last attempt
     * escapes as NoSuchMethodException rather than IntrospectionException.
     */
    private Method getIndexedReadPropertyMethod(String propertyName,
            Class indexType, Class returnType) throws IntrospectionException,
            NoSuchMethodException {
        Method indexedGetMethod = null;
        Class objClass = getObjectClass();
        try {
            /*-
             * JavaBeans rules for naming getters & setters.
             *  is propertyName
             *  get propertyName
             *  propertyName
             */
            indexedGetMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    buildMethodName("is", propertyName),
                    new Class[] { indexType });
        } catch (Exception ex) {
            try {
                indexedGetMethod = AllianceClassUtil.getMatchingMethod(
                        objClass, buildMethodName("get", propertyName),
                        new Class[] { indexType });
            } catch (Exception ex2) {
                indexedGetMethod = AllianceClassUtil.getMatchingMethod(
                        objClass, propertyName, new Class[] { indexType },
                        returnType);
            }
        }
        return indexedGetMethod;
    }

    /**
     * Lookup order is setX, then a method named exactly like the property, then addX, each taking
     * one value argument. Only NoSuchMethodException from the second and third attempts moves the
     * search on. Running out of candidates is reported as IntrospectionException, which callers
     * use to try a public field next.
     */
    private Method getWritePropertyMethod(String propertyName, Class valueType)
            throws IntrospectionException {
        Method setMethod = null;
        Class objClass = getObjectClass();
        // Now try a write method.
        try {
            /*-
             * JavaBeans rules for naming getters & setters.
             *  set propertyName
             *  propertyName
             *  add propertyName
             */
            setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    buildMethodName("set", propertyName),
                    new Class[] { valueType });
        } catch (Exception ex) {
            try {
                setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                        propertyName, new Class[] { valueType });
            } catch (NoSuchMethodException ex2) {
                try {
                    setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                            buildMethodName("add", propertyName),
                            new Class[] { valueType });
                } catch (NoSuchMethodException ex3) {
                    throw new java.beans.IntrospectionException(
                            "Cannot get write method for property: "
                                    + propertyName);
                }
            }
        }
        return setMethod;
    }

    /**
     * Same set/bare-name/add order as the plain write lookup, but each candidate takes (index,
     * value) in that order.
     */
    private Method getIndexedWritePropertyMethod(String propertyName,
            Class indexType, Class valueType) throws IntrospectionException {
        Method setMethod = null;
        Class objClass = getObjectClass();
        // Now try a write method.
        try {
            /*-
             * JavaBeans rules for naming getters & setters.
             *  set propertyName
             *  propertyName
             *  add propertyName
             */
            setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    buildMethodName("set", propertyName), new Class[] {
                            indexType, valueType });
        } catch (Exception ex) {
            try {
                setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                        propertyName, new Class[] { indexType, valueType });
            } catch (NoSuchMethodException ex2) {
                try {
                    setMethod = AllianceClassUtil.getMatchingMethod(objClass,
                            buildMethodName("add", propertyName), new Class[] {
                                    indexType, valueType });
                } catch (NoSuchMethodException ex3) {
                    throw new java.beans.IntrospectionException(
                            "Cannot get write method for property: "
                                    + propertyName);
                }
            }
        }
        return setMethod;
    }

    /**
     * Check if a settable property exists within the managed object with the
     * given name.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @return true if the property is found to be settable, false otherwise.
     **/
    public boolean hasSetProperty(String propertyName) {
        return hasSetProperty(propertyName, null);
    }

    /**
     * Check if a settable property exists within the managed object with the
     * given name and property type.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyType
     *            the property type to check for, null implies any type.
     * @return true if the property is found to be settable, false otherwise.
     **/
    public boolean hasSetProperty(String propertyName, Class propertyType) {
        // A property counts as settable through three routes, tried in order: a write method, a
        // public non-final field of a matching type, or a public setPropertyByName(String, Object)
        // on the object's class. The last route makes every name count as settable, whatever it
        // is.
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        boolean hasProperty = true;
        try {
            getWritePropertyMethod(propertyName, propertyType);
        } catch (IntrospectionException ex) {
            // No write method found; check for set field
            try {
                Field afield = objClass.getField(propertyName);
                Class fieldType = afield.getType();
                int modifiers = afield.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    throw new NoSuchFieldException(propertyName);
                }
                if ((modifiers & Modifier.FINAL) != 0) {
                    throw new NoSuchFieldException(propertyName);
                }
                if ((modifiers & Modifier.STATIC) == (theObject == null ? 0
                        : 1)) {
                    throw new NoSuchFieldException(propertyName);
                }
                if (propertyType != null
                        && !AllianceClassUtil.isEquivalentType(fieldType,
                                propertyType)) {
                    throw new NoSuchFieldException(propertyName);
                }
            } catch (NoSuchFieldException nsfe) { // No field
                // Class.getMethod() only finds public methods, including inherited ones. A missing
                // method lands in the NoSuchMethodException branch.
                Class[] parameterTypes = { String.class, Object.class };
                try {
                    Method setPropertyByNameMethod = objClass.getMethod(
                            "setPropertyByName", parameterTypes);
                    int modifiers = setPropertyByNameMethod.getModifiers();
                    if ((modifiers & Modifier.PUBLIC) == 0) {
                        hasProperty = false;
                    } else if (theObject == null
                            && (modifiers & Modifier.STATIC) == 0) {
                        hasProperty = false;
                    }
                } catch (NoSuchMethodException nsme) {
                    hasProperty = false;
                }
            }
        }
        return hasProperty;
    }

    /**
     * Check if a gettable property exists within the managed object with the
     * given name.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @return true if the property is found to be gettable, false otherwise.
     **/
    public boolean hasGetProperty(String propertyName) {
        return hasGetProperty(propertyName, null);
    }

    /**
     * Check if a gettable property exists within the managed object with the
     * given name and property type.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyType
     *            the property type to check for, null implies any type.
     * @return true if the property is found to be gettable, false otherwise.
     **/
    public boolean hasGetProperty(String propertyName, Class propertyType) {
        boolean hasProperty = true;
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            getReadPropertyMethod(propertyName, propertyType);
        } catch (IntrospectionException ex1) {
            try {
                // Arrays have no getter or reflected field for "length", so it is handled by name
                // here and typed as Integer for the type comparison.
                if (objClass.isArray() && "length".equals(propertyName)) {
                    Class fieldType = Integer.class;
                    hasProperty = propertyType == null ? true
                            : AllianceClassUtil.isEquivalentType(fieldType,
                                    propertyType);
                } else {
                    Field afield = objClass.getField(propertyName);
                    Class fieldType = afield.getType();
                    int modifiers = afield.getModifiers();
                    if ((modifiers & Modifier.PUBLIC) == 0) {
                        throw new NoSuchFieldException(propertyName);
                    }
                    if (theObject == null
                            && (modifiers & Modifier.STATIC) == 0) {
                        throw new NoSuchFieldException(propertyName);
                    }
                    if (propertyType != null
                            && !AllianceClassUtil.isEquivalentType(fieldType,
                                    propertyType)) {
                        throw new NoSuchFieldException(propertyName);
                    }
                }
            } catch (NoSuchFieldException nsfe) { // No field
                Class[] parameterTypes = { String.class };
                try {
                    Method getPropertyByNameMethod = objClass.getMethod(
                            "getPropertyByName", parameterTypes);
                    int modifiers = getPropertyByNameMethod.getModifiers();
                    if ((modifiers & Modifier.PUBLIC) == 0) {
                        hasProperty = false;
                    } else if (theObject == null
                            && (modifiers & Modifier.STATIC) == 0) {
                        hasProperty = false;
                    }
                } catch (NoSuchMethodException nsme) {
                    hasProperty = false;
                }
            }
        }
        return hasProperty;
    }

    /**
     * Check if an indexed set property exists within the managed object with a
     * given name.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyIndexType
     *            the property type for the index.
     * @return true if the property is found to be settable, false otherwise.
     **/
    public boolean hasIndexedSetProperty(String propertyName,
            Class propertyIndexType) {
        return hasIndexedSetProperty(propertyName, propertyIndexType, null);
    }

    /**
     * Check if an indexed set property exists within the managed object with a
     * given name with an optional property type.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyIndexType
     *            the property type for the index.
     * @param propertyType
     *            the property type to check for, null implies any type.
     * @return true if the property is found to be settable, false otherwise.
     **/
    public boolean hasIndexedSetProperty(String propertyName,
            Class propertyIndexType, Class propertyType) {
        boolean hasProperty = true;
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            getIndexedWritePropertyMethod(propertyName, propertyIndexType,
                    propertyType);
        } catch (Exception ex1) {
            // An indexed set falls back to a three-argument setPropertyByName(String, Object,
            // Object) that receives name, index and value.
            Class[] parameterTypes = { String.class, Object.class, Object.class };
            try {
                Method setIndexedPropertyByNameMethod = objClass.getMethod(
                        "setPropertyByName", parameterTypes);
                int modifiers = setIndexedPropertyByNameMethod.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    hasProperty = false;
                } else if (theObject == null
                        && (modifiers & Modifier.STATIC) == 0) {
                    hasProperty = false;
                }
            } catch (NoSuchMethodException nsme) {
                hasProperty = false;
            }
        }
        return hasProperty;
    }

    /**
     * Check if a property exists within the managed object with the given name.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @return true if the property is found to be accessible, false otherwise.
     **/
    public boolean hasProperty(String propertyName) {
        return hasProperty(propertyName, null);
    }

    /**
     * Check if a property exists within the managed object with the given name
     * and property type.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyType
     *            the property type to check for, null implies any type.
     * @return true if the property is found to be accessible, false otherwise.
     **/
    public boolean hasProperty(String propertyName, Class propertyType) {
        // Both a read route and a write route must exist, each checked with the same optional
        // type, for the property to count.
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        if (hasGetProperty(propertyName, propertyType)
                && hasSetProperty(propertyName, propertyType)) {
            return true;
        }
        return false;
    }

    /**
     * Check if an indexed property exists within the managed object with a
     * given name.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyIndexType
     *            the property type for the index.
     * @return true if the property is found to be accessible, false otherwise.
     **/
    public boolean hasIndexedGetProperty(String propertyName,
            Class propertyIndexType) {
        return hasIndexedGetProperty(propertyName, propertyIndexType, null);
    }

    /**
     * Check if an indexed property exists within the managed object with a
     * given name with an optional property type.
     *
     * @param propertyName
     *            the name of the property to check for.
     * @param propertyIndexType
     *            the property type for the index.
     * @param propertyType
     *            the property type to check for, null implies any type.
     * @return true if the property is found to be accessible, false otherwise.
     **/
    public boolean hasIndexedGetProperty(String propertyName,
            Class propertyIndexType, Class propertyType) {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            getIndexedReadPropertyMethod(propertyName, propertyIndexType,
                    propertyType);
            return true;
        } catch (Exception ex1) {
            // Not found, try alternative
            Class[] parameterTypes = { String.class, Object.class };
            try {
                Method getIndexedPropertyByNameMethod = objClass.getMethod(
                        "getPropertyByName", parameterTypes);
                int modifiers = getIndexedPropertyByNameMethod.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    return false;
                }
                if (theObject != null
                        || (modifiers & Modifier.STATIC) != 0) {
                    return true;
                }
            } catch (NoSuchMethodException nsme) {
                return false;
            }
        }
        return false;
    }

    /**
     * Set a property value within the managed object.
     *
     * @param name
     *            the property name to set the value.
     * @param value
     *            the value to set to the property.
     * @exception IllegalArgumentException
     *                thrown if the field name is invalid or the value class
     *                type is incorrect.
     * @exception IllegalAccessException
     *                thrown if the field name is invalid.
     * @exception InvocationTargetException
     *                thrown if the underlying method or field accessor throws
     *                an exception.
     * @exception NoSuchMethodException
     *                thrown if name does not exist or inaccessible.
     **/
    public void setPropertyByName(String name, Object value)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        // The setter is looked up by the value's runtime class. A null value passes a null type to
        // the lookup.
        Class valueClass = (value == null) ? null : value.getClass();
        try {
            Method setMethod = getWritePropertyMethod(name, valueClass);
            try {
                setMethod.invoke(theObject, value);
            } catch (IllegalArgumentException ex) {
                // IllegalArgumentException from invoke() usually means a type mismatch. When the
                // argument's class and the parameter type come from the same class loader, the
                // original exception is rethrown as is. When the loaders differ, two classes with
                // the same name are still distinct types, so the exception is rewrapped with both
                // loaders and class names in the message and the original kept as its cause. A
                // null value is compared using this class's own loader. The == test also covers
                // both loaders being null, which is how the bootstrap loader is reported.
                ClassLoader argClassLoader = (valueClass == null ? getClass()
                        .getClassLoader() : valueClass.getClassLoader());
                Class formalClass = setMethod.getParameterTypes()[0];
                ClassLoader formalClassLoader = formalClass.getClassLoader();
                if (argClassLoader == formalClassLoader
                        || (argClassLoader != null && argClassLoader
                                .equals(formalClassLoader))) {
                    throw ex;
                }
                IllegalArgumentException ex2 = new IllegalArgumentException(
                        "Class loader mismatch for \"" + name
                                + "\": argument class loader="
                                + argClassLoader + " class="
                                + (valueClass == null ? "<null>" : valueClass.getName())
                                + " parameter class loader="
                                + formalClassLoader + " class="
                                + formalClass.getName());
                ex2.initCause(ex);
                throw ex2;
            }
        } catch (java.beans.IntrospectionException iex) {
            // No setter method found; check for set field
            try {
                // Class.getField() finds public fields declared on the class or inherited from
                // supertypes. Final fields are refused because Field.set() cannot assign them
                // here.
                Field afield = objClass.getField(name);
                int modifiers = afield.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    throw new NoSuchFieldException(name);
                }
                if ((modifiers & Modifier.FINAL) != 0) {
                    throw new NoSuchFieldException(name);
                }
                if (theObject == null
                        && (modifiers & Modifier.STATIC) == 0) {
                    throw new NoSuchFieldException(name);
                }
                // Field.set() unboxes and widens the value to the field's type. A value of an
                // unrelated type throws IllegalArgumentException to the caller.
                afield.set(theObject, value);
            } catch (NoSuchFieldException nsfe) { // No field
                Class[] parameterTypes = { String.class, Object.class };
                // If the class has no public setPropertyByName(String, Object), getMethod() throws
                // NoSuchMethodException, and that exception reaches the caller.
                Method setPropertyByNameMethod = objClass.getMethod(
                        "setPropertyByName", parameterTypes);
                int modifiers = setPropertyByNameMethod.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    throw new NoSuchMethodException(name);
                }
                if (theObject == null
                        && (modifiers & Modifier.STATIC) == 0) {
                    throw new NoSuchMethodException(name);
                }
                Object[] newargs = new Object[] { name, value };
                setPropertyByNameMethod.invoke(theObject, newargs);
            }
        }
    }

    /**
     * Set a property value within the managed object with an index.
     *
     * @param name
     *            the property name to set the value.
     * @param index
     *            the index for the set method.
     * @param value
     *            the value to set to the property.
     * @exception IllegalArgumentException
     *                thrown if the field name is invalid or the value class
     *                type is incorrect.
     * @exception IllegalAccessException
     *                thrown if the field name is invalid.
     * @exception InvocationTargetException
     *                thrown if the underlying method or field accessor throws
     *                an exception.
     * @exception NoSuchMethodException
     *                thrown if name does not exist or inaccessible.
     **/
    public void setIndexedPropertyByName(String name, Object index, Object value)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        // The index must be non-null because its runtime class is used for the lookup.
        Class valueClass = (value == null) ? null : value.getClass();
        try {
            Method setMethod = getIndexedWritePropertyMethod(name,
                    index.getClass(), valueClass);
            try {
                setMethod.invoke(theObject, index, value);
            } catch (IllegalArgumentException ex) {
                // Same class-loader diagnosis as in setPropertyByName. The only difference is that
                // the formal type is read from parameter 1, because parameter 0 is the index.
                ClassLoader argClassLoader = (valueClass == null ? getClass()
                        .getClassLoader() : valueClass.getClassLoader());
                // The value is the second parameter, after the index
                Class formalClass = setMethod.getParameterTypes()[1];
                ClassLoader formalClassLoader = formalClass.getClassLoader();
                if (argClassLoader == formalClassLoader
                        || (argClassLoader != null && argClassLoader
                                .equals(formalClassLoader))) {
                    throw ex;
                }
                IllegalArgumentException ex2 = new IllegalArgumentException(
                        "Class loader mismatch for \"" + name
                                + "\": argument class loader="
                                + argClassLoader + " class="
                                + (valueClass == null ? "<null>" : valueClass.getName())
                                + " parameter class loader="
                                + formalClassLoader + " class="
                                + formalClass.getName());
                ex2.initCause(ex);
                throw ex2;
            }
        } catch (java.beans.IntrospectionException iex) {
            Class[] parameterTypes = { String.class, Object.class, Object.class };
            Method setIndexedPropertyByNameMethod = objClass.getMethod(
                    "setPropertyByName", parameterTypes);
            int modifiers = setIndexedPropertyByNameMethod.getModifiers();
            if ((modifiers & Modifier.PUBLIC) == 0) {
                throw new NoSuchMethodException(name);
            }
            if (theObject == null
                    && (modifiers & Modifier.STATIC) == 0) {
                throw new NoSuchMethodException(name);
            }
            Object[] newargs = new Object[] { name, index, value };
            setIndexedPropertyByNameMethod.invoke(theObject, newargs);
        }
    }

    /**
     * Get a property value from the managed object.
     *
     * @param name
     *            the property name to get the value.
     * @return the property value.
     * @exception IntrospectionException
     *                thrown if object or property not readable.
     * @exception InvocationTargetException
     *                thrown if the underlying method or field accessor throws
     *                an exception.
     * @exception IllegalAccessException
     *                thrown if the field name is invalid.
     * @exception NoSuchMethodException
     *                thrown if name does not access existence.
     **/
    public Object getPropertyByName(String name)
            throws java.beans.IntrospectionException, InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            // Fallback order is read method, array "length", public field, then the object's own
            // getPropertyByName(String).
            Method getMethod = getReadPropertyMethod(name, null);
            return getMethod.invoke(theObject);
        } catch (java.beans.IntrospectionException e) {
            try {
                if (objClass.isArray() && "length".equals(name)) {
                    return new Integer(Array.getLength(theObject)); // Will
                                                                    // generate
                                                                    // an NPE if
                                                                    // theObject
                                                                    // is null
                }
                Field afield = objClass.getField(name);
                int modifiers = afield.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0
                        || ((modifiers & Modifier.STATIC) == 0 && theObject == null)) {
                    throw new NoSuchFieldException(name);
                }
                return afield.get(theObject);
            } catch (NoSuchFieldException nsfe) {
                // No field
            }
            // Reached only when neither a read method nor a usable public field exists.
            Class[] parameterTypes = { String.class };
            Method getPropertyByNameMethod = objClass.getMethod(
                    "getPropertyByName", parameterTypes);
            int modifiers = getPropertyByNameMethod.getModifiers();
            if ((modifiers & Modifier.PUBLIC) == 0) {
                throw new NoSuchMethodException(name);
            }
            if ((modifiers & Modifier.STATIC) == 0
                    && theObject == null) {
                throw new NoSuchMethodException(name);
            }
            Object[] newargs = new Object[] { name };
            return getPropertyByNameMethod.invoke(theObject, newargs);
        } catch (InvocationTargetException iex) {
            throw iex;
        } catch (IllegalAccessException iex) {
            throw iex;
        }
    }

    /**
     * Get a property value from the managed object with an index.
     *
     * @param name
     *            the property name to get the value.
     * @param index
     *            the index for the get method.
     * @return the property value.
     * @exception IntrospectionException
     *                thrown if object or property not readable.
     * @exception InvocationTargetException
     *                thrown if the underlying method or field accessor throws
     *                an exception.
     * @exception IllegalAccessException
     *                thrown if the field name is invalid.
     * @exception NoSuchMethodException
     *                thrown if name does not access existence.
     **/
    public Object getIndexedPropertyByName(String name, Object index)
            throws java.beans.IntrospectionException, InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            // The lookup ignores the index's runtime type, because both types are passed as null.
            // Any failure here, including an exception thrown by the getter itself, is dropped and
            // the getPropertyByName(String, Object) route is tried instead.
            Method getMethod = getIndexedReadPropertyMethod(name, null, null);
            return getMethod.invoke(theObject, index);
        } catch (Exception e) {
            Class[] parameterTypes = { String.class, Object.class };
            Method getIndexedPropertyByNameMethod = objClass.getMethod(
                    "getPropertyByName", parameterTypes);
            int modifiers = getIndexedPropertyByNameMethod.getModifiers();
            if ((modifiers & Modifier.PUBLIC) == 0) {
                throw new NoSuchMethodException(name);
            }
            if (theObject == null
                    && (modifiers & Modifier.STATIC) == 0) {
                throw new NoSuchMethodException(name);
            }
            Object[] newargs = new Object[] { name, index };
            return getIndexedPropertyByNameMethod.invoke(theObject, newargs);
        }
    }

    /**
     * Get a property type for a named property within the managed object.
     *
     * @param name
     *            the property name to get the type.
     * @return the property type.
     **/
    public Class getPropertyTypeByName(String name)
            throws java.beans.IntrospectionException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        try {
            // Unlike getPropertyByName, this method never consults a getPropertyByName dispatcher.
            // A name with no getter and no public field rethrows the original
            // IntrospectionException.
            Method method = getReadPropertyMethod(name, null);
            return method.getReturnType();
        } catch (java.beans.IntrospectionException iex1) {
            // Check for public field
            try {
                if (objClass.isArray() && "length".equals(name)) {
                    // Array "length" is reported as primitive int here. getPropertyByName returns
                    // it boxed as an Integer.
                    return Integer.TYPE;
                }
                Field afield = objClass.getField(name);
                int modifiers = afield.getModifiers();
                if ((modifiers & Modifier.PUBLIC) == 0) {
                    throw new NoSuchFieldException(name);
                }
                if (theObject == null
                        && (modifiers & Modifier.STATIC) == 0) {
                    throw new NoSuchFieldException(name);
                }
                return afield.getType();
            } catch (NoSuchFieldException nsfe) { // No field
                throw iex1;
            }
        }
    }

    /**
     * Get a property type for a named property within the managed object with
     * an index.
     *
     * @param name
     *            the property name.
     * @param indexType
     *            the index type for the get method.
     * @return the property type.
     **/
    public Class getIndexedPropertyTypeByName(String name, Class indexType)
            throws java.beans.IntrospectionException, NoSuchMethodException {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        // The return type comes from the indexed read lookup. When no candidate matches,
        // NoSuchMethodException propagates.
        Method method = getIndexedReadPropertyMethod(name, indexType, null);
        return method.getReturnType();
    }

    /**
     * Get a property type name for a named property within the managed object.
     *
     * @param name
     *            the property name to get the type.
     * @return the property type name.
     **/
    public String getPropertyTypeNameByName(String name)
            throws java.beans.IntrospectionException {
        // Class.getName() gives binary names, so a String[] property yields "[Ljava.lang.String;".
        return getPropertyTypeByName(name).getName();
    }

    /**
     * Get a property type name for a named property within the managed object
     * with an index.
     *
     * @param name
     *            the property name.
     * @param indexType
     *            the index type for the get method.
     * @return the property type name.
     **/
    public String getIndexedPropertyTypeNameByName(String name, Class indexType)
            throws java.beans.IntrospectionException, NoSuchMethodException {
        return getIndexedPropertyTypeByName(name, indexType).getName();
    }

    /**
     * Method to add a change listener to this PropertyAccessorImpl.
     *
     * @param listener
     *            the JavaBeans event listener.
     **/
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addListener(listener);
    }

    /**
     * Method to remove a change listener from this PropertyAccessorImpl.
     *
     * @param listener
     *            the JavaBeans event listener.
     **/
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removeListener(listener);
    }

    /**
     * Gets a Map of all managed properties within the managed object. If a
     * property has a set but no get method, it is excluded. If a property does
     * not have a set method but has a public non-final variable, the variable
     * is included. If a property has a get and set method or no set method but
     * has a public non-final variable or both, only the get/set methods are
     * included as a property.
     *
     * @return the Map name value pairs
     *         (SortedMap<String,? extends Object>) of managed properties.
     **/
    public SortedMap<String, ? extends Object> getProperties() {
        return getProperties(false, false, false);
    }

    /**
     * Gets a Map of all managed properties within the managed object. If a
     * property has a set but no get method, it is excluded. If a property does
     * not have a set method but has a public non-final variable, the variable
     * is included. If a property has a get and set method or no set method but
     * has a public non-final variable or both, only the get/set methods are
     * included as a property.
     *
     * @param getExpert
     *            whether to include expert properties
     * @param getHidden
     *            whether to include hidden properties
     * @param getReadOnly
     *            whether to acquire read-only properties.
     * @return the Map name value pairs (SortedMap<String,? extends Object>) of
     *         managed properties.
     **/
    public SortedMap<String, Object> getProperties(boolean getExpert,
            boolean getHidden, boolean getReadOnly) {
        // The object may supply its own map through getProperties(boolean, boolean). When
        // read-only properties are not wanted, it must also declare setProperties(boolean,
        // boolean). Without that method, the NoSuchMethodException skips to bean introspection.
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        SortedMap<String, Object> nvpairs = null;
        try {
            Class[] paramTypes = { boolean.class, boolean.class };
            if (!getReadOnly) {
                AllianceClassUtil.getMatchingMethod(objClass, "setProperties",
                        paramTypes);
            }
            Method getPDMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    "getProperties", paramTypes);
            Object[] parameters = { new Boolean(getExpert), new Boolean(getHidden) };
            nvpairs = (SortedMap) getPDMethod.invoke(theObject, parameters);
        } catch (NoSuchMethodException ex) { // OK to ignore
        } catch (InvocationTargetException ex) {
        } // OK to ignore
        catch (IllegalAccessException ex) {
        } // OK to ignore
        SortedMap<String, Object> properties;
        if (nvpairs != null) {
            // The object's map is copied, so later field additions never modify a map the object
            // returned.
            properties = new TreeMap(nvpairs);
        } else {
            properties = new TreeMap();
            try {
                BeanInfo bi = Introspector.getBeanInfo(objClass);
                if (bi != null) {
                    PropertyDescriptor[] props = bi.getPropertyDescriptors();
                    for (int i = 0; i < props.length; i++) {
                        if (getHidden || !props[i].isHidden()) {
                            if (getExpert || !props[i].isExpert()) {
                                try {
                                    // A property is included only with a read method, and also a
                                    // write method unless getReadOnly is set. A property whose
                                    // read fails through reflection is skipped rather than
                                    // aborting the whole map.
                                    if (props[i].getReadMethod() != null
                                            && (getReadOnly || props[i]
                                                    .getWriteMethod() != null)) {
                                        // We put the name, value pair into the
                                        // Map.
                                        properties.put(props[i].getName(),
                                                getPropertyByName(props[i]
                                                        .getName()));
                                    }
                                } catch (IllegalAccessException ex) {
                                    // ignore the illegal access
                                } catch (NoSuchMethodException ex) {
                                    // ignore no such method
                                } catch (InvocationTargetException ex) {
                                }
                            }
                        }
                    }
                }
            } catch (java.beans.IntrospectionException ex) {
                MessageHandler.error(ex);
            }
        }
        // Now check for public fields
        Field[] fields = objClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            // Names already filled from getters take precedence over a same-named public field.
            if (!properties.containsKey(name)) { // Add field only if not a
                                                 // property
                try {
                    int modifiers = fields[i].getModifiers();
                    // Non-public fields are skipped. Final fields are skipped unless read-only
                    // values were requested.
                    if ((modifiers & Modifier.PUBLIC) == 0
                            || (!getReadOnly && (modifiers & Modifier.FINAL) != 0)
                            || (theObject == null
                                    && (modifiers & Modifier.STATIC) == 0)) {
                        continue; // just discard, don't throw exception
                    }
                    // We put the name, value pair into the Map.
                    Object value = fields[i].get(theObject);
                    properties.put(name, value);
                } catch (IllegalAccessException ex) {
                }
            }
        }
        return properties;
    }

    /**
     * Method that gets an alliance property descriptor for a property of this
     * accessor's managed object.
     *
     * @param name
     *            the property name who's AlliancePropertyDescriptor will
     *            retrieved
     * @return the AlliancePropertyDescriptor for the property
     **/
    public AlliancePropertyDescriptor getAlliancePropertyDescriptorByName(
            String name) throws java.beans.IntrospectionException,
            IllegalAccessException, InvocationTargetException,
            NoSuchMethodException
    {
        Object propertyValue = getPropertyByName(name);
        String propertyTypeName = getPropertyTypeNameByName(name);
        return new AlliancePropertyDescriptor(name, propertyTypeName,
                propertyValue);
    }

    /**
     * Gets a map of String name keys and AlliancePropertyDescriptor values for
     * all managed properties. If a property has a set but no get method, it is
     * excluded. If a property does not have a set method but has a public
     * non-final variable, the variable is included. If a property has a get and
     * set method or no set method but has a public non-final variable or both,
     * only the get/set methods are included as a property
     *
     * @return a map of String name keys and AlliancePropertyDescriptor values
     **/
    public Map<String, AlliancePropertyDescriptor> getAlliancePropertyDescriptors() {
        return getAlliancePropertyDescriptors(false, false, false);
    }

    /**
     * Gets a map of String name keys and AlliancePropertyDescriptor values for
     * all managed properties. If a property has a set but no get method, it is
     * excluded. If a property does not have a set method but has a public
     * non-final variable, the variable is included. If a property has a get and
     * set method or no set method but has a public non-final variable or both,
     * only the get/set methods are included as a property
     *
     * @param getExpert
     *            whether to include expert properties
     * @param getHidden
     *            whether to include hidden properties
     * @param getReadOnly
     *            whether to acquire read-only properties.
     * @return a map of String name keys and AlliancePropertyDescriptor values
     **/
    public Map<String, AlliancePropertyDescriptor> getAlliancePropertyDescriptors(
            boolean getExpert, boolean getHidden, boolean getReadOnly)
    {
        // Unlike getProperties, this map is a HashMap, so iteration order is not sorted by name.
        Map<String, AlliancePropertyDescriptor> prop2APD = new HashMap();
        Map<String, ? extends Object> prop2PD = getPropertyDescriptors(
                getExpert, getHidden, getReadOnly);
        Set properties = prop2PD.keySet(); // set of Strings - i.e. property
                                           // names
        for (Iterator keyItr = properties.iterator(); keyItr.hasNext();) {
            String propertyName = (String) keyItr.next();
            // A name whose value or type cannot be read is silently left out.
            try {
                AlliancePropertyDescriptor apd = getAlliancePropertyDescriptorByName(propertyName);
                prop2APD.put(propertyName, apd);
            } catch (Exception ex) { // ignore any exception from
                                     // getAlliancePropertyDescriptorByName
            }
        }
        // This cannot be null here, because getPropertyDescriptors() above already threw
        // IllegalStateException in that case.
        Class objClass = getObjectClass();
        // Now check for public fields
        Field[] fields = objClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (!prop2APD.containsKey(name)) { // Add field only if not a
                                               // property
                try {
                    int modifiers = fields[i].getModifiers();
                    if ((modifiers & Modifier.PUBLIC) == 0) {
                        throw new NoSuchFieldException(name);
                    }
                    if (!getReadOnly && (modifiers & Modifier.FINAL) != 0) {
                        throw new NoSuchFieldException(name);
                    }
                    if (theObject == null
                            && (modifiers & Modifier.STATIC) == 0) {
                        throw new NoSuchFieldException(name);
                    }
                    AlliancePropertyDescriptor apd = getAlliancePropertyDescriptorByName(name);
                    prop2APD.put(name, apd);
                } catch (Exception ex2) { // ignore any exception
                }
            }
        }
        return prop2APD;
    }

    /**
     * Gets a SortedMap of all managed property desciptors within the managed
     * object. If a property has a set but no get method, it is excluded.
     *
     * @return the Map name value pairs (Map<String,PropertyDescriptor>) of
     *         managed property descriptors.
     *         <p>
     *         As defined in Introspector.getBeanInfo(Class):
     *         </p>
     *         <p>
     *         If a bean has a non-standard BeanInfo class with the appropriate
     *         name then it is used. Otherwise introspection on the bean class
     *         is performed to deduce the appropriate information.
     *         </p>
     **/
    public Map<String, PropertyDescriptor> getPropertyDescriptors() {
        return getPropertyDescriptors(false, false, false);
    }

    /**
     * Gets a SortedMap of all managed property desciptors within the managed
     * object. If a property has a set but no get method, it is excluded.
     *
     * @param getExpert
     *            whether to include expert properties
     * @param getHidden
     *            whether to include hidden properties
     * @param getReadOnly
     *            whether to acquire read-only properties.
     * @return the Map name value pairs (Map<String,PropertyDescriptor>) of
     *         managed property descriptors.
     *         <p>
     *         As defined in Introspector.getBeanInfo(Class):
     *         </p>
     *         <p>
     *         If a bean has a non-standard BeanInfo class with the appropriate
     *         name then it is used. Otherwise introspection on the bean class
     *         is performed to deduce the appropriate information.
     *         </p>
     **/
    public Map<String, PropertyDescriptor> getPropertyDescriptors(
            boolean getExpert, boolean getHidden, boolean getReadOnly) {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }
        // The TreeMap keeps descriptors sorted by property name.
        Map<String, PropertyDescriptor> properties = new TreeMap<String, PropertyDescriptor>();
        try {
            Class[] paramTypes = { boolean.class, boolean.class };
            // An object supplying getPropertyDescriptors(boolean, boolean) takes over completely.
            // Hidden and expert filtering are left to it, and only the read/write rule is applied
            // here. A null map from it yields an empty result with no introspection fallback.
            Method getPDMethod = AllianceClassUtil.getMatchingMethod(objClass,
                    "getPropertyDescriptors", paramTypes);
            Object[] parameters = { new Boolean(getExpert), new Boolean(getHidden) };
            Map<String, PropertyDescriptor> descriptors = (Map<String, PropertyDescriptor>) getPDMethod
                    .invoke(theObject, parameters);
            if (null == descriptors) {
                return properties; // empty
            }
            for (Map.Entry<String, PropertyDescriptor> entry : descriptors
                    .entrySet()) {
                if (entry.getValue().getReadMethod() != null) {
                    if (getReadOnly || entry.getValue().getWriteMethod() != null) {
                        // We put the name, value pair into the Map.
                        properties.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return properties;
        } catch (NoSuchMethodException ex) { // OK to ignore
        } catch (InvocationTargetException ex) {
        } // OK to ignore
        catch (IllegalAccessException ex) {
        } // OK to ignore

        // Reached only when the object offers no usable getPropertyDescriptors(boolean, boolean).
        try // Looks like we need to try to introspect the bean object!
        {
            BeanInfo bi = Introspector.getBeanInfo(objClass);
            if (bi == null) {
                return properties;
            }
            PropertyDescriptor[] props = bi.getPropertyDescriptors();
            for (int i = 0; i < props.length; i++) {
                if (getHidden || !props[i].isHidden()) {
                    if (getExpert || !props[i].isExpert()) {
                        if (props[i].getReadMethod() != null) {
                            if (getReadOnly
                                    || props[i].getWriteMethod() != null) {
                                // We put the name, value pair into the Map.
                                properties.put(props[i].getName(), props[i]);
                            }
                        }
                    }
                }
            }
        } catch (java.beans.IntrospectionException ex) {
            MessageHandler.error(ex);
        }
        return properties;
    }

    /**
     * This code verifies whether the passed class is serializable. This code
     * allows the server to send over a class that is serializable to the client
     * or any other client. It uses the MarshalledObject.class to obtain a
     * complete serialized to the local machine. If any exception occurs that
     * reflects that the object cannot be serialized properly (i.e. -
     * ClassNotFound, NotSerializable, etc.)
     *
     * @param propertyClass
     *            a class to check for serialization.
     *
     * @return true if serialization is true.
     **/
    public boolean isSerializable(Class propertyClass) {
        // A null class throws NullPointerException at isPrimitive().
        try {
            // Primitives are always serializable.
            if (propertyClass.isPrimitive()) {
                return true;
            }

            // A class not implementing Serializable is rejected without being instantiated.
            if (!Serializable.class.isAssignableFrom(propertyClass)) {
                return false;
            }

            // The class is instantiated through its no-argument constructor, so that constructor's
            // side effects run. An exception thrown by the constructor itself propagates to the
            // caller.
            Object testObject = propertyClass.newInstance();
            // MarshalledObject serializes the instance. get() then deserializes it, so an
            // unserializable field value or an unresolvable class surfaces as IOException or
            // ClassNotFoundException.
            MarshalledObject mo = new MarshalledObject(testObject);
            mo.get(); // error will occur here if not serializable o/w just
                      // returns
            return true;
        } catch (IOException ex) { // another generated exception to catch
            return false;
        } catch (IllegalAccessException ex) { // another generated exception to
                                              // catch
            return false;
        } catch (InstantiationException ex) {
            /*
             * The class lacks a usable constructor here, which does not by
             * itself mean it cannot be serialized.
             */
            return true;
        } catch (ClassNotFoundException ex) { // another generated exception to
                                              // catch
            return false;
        }
    }

    /**
     * Print this property accessor's properties.
     *
     * @return the properties.
     **/
    public String printProperties() {
        Class objClass = getObjectClass();
        if (objClass == null) {
            throw new IllegalStateException("Accessor object not set.");
        }

        // Each property adds one line, for example "name=foo bound=false hidden=false expert=false
        // hasGet()=true hasSet()=false hasPublicField=false".
        String rval = "Properties:" + "\n";
        try {
            BeanInfo bi = Introspector.getBeanInfo(objClass);

            if (bi != null) {
                PropertyDescriptor[] props = bi.getPropertyDescriptors();

                for (int i = 0; i < props.length; i++) {
                    boolean hasGet = props[i].getReadMethod() != null;
                    boolean hasSet = props[i].getWriteMethod() != null;
                    boolean hasPublicField = false;

                    try {
                        // getField() succeeds only for a public field of the same name, declared
                        // or inherited.
                        objClass.getField(props[i].getName());
                        hasPublicField = true;
                    } catch (NoSuchFieldException ex) {
                    }

                    rval += "name=" + props[i].getName()
                            + " bound=" + props[i].isBound() + " hidden="
                            + props[i].isHidden() + " expert="
                            + props[i].isExpert() + " hasGet()=" + hasGet
                            + " hasSet()=" + hasSet + " hasPublicField="
                            + hasPublicField + "\n";
                }
            } else {
                // This replaces the header rather than appending to it.
                rval = "No BeanInfo!" + "\n";
            }
        } catch (java.beans.IntrospectionException ex) {
            // Any lines already built are kept, and the exception is appended after them.
            rval += "Exception: " + ex + "\n";
        }
        return rval;
    }
}
