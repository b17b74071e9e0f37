/*
 * Holds one named property: its type name, current value and optional description. The value is
 * checked against the type name on every set. Equality and hashing cover all four fields and treat
 * a null description as empty, so descriptors compare by content. The collections in this package
 * key descriptors by getName().
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.util.AllianceClassUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Provides a one-to-one correspondence with a property value.
 * <p/>
 * This class does not implement PropertyChangeListener or
 * extend java.beans.PropertyDescriptor.
 */

public class AlliancePropertyDescriptor implements Serializable, Cloneable {
    static final long serialVersionUID = -8729529576131143659L;
    protected String name = null;
    protected String className = null;
    protected Object value = null;
    protected String description = null;

    public AlliancePropertyDescriptor() {
        // Defaults to the literal name "name" with type java.lang.Object and no value.
        this("name");
    }

    public AlliancePropertyDescriptor(String name) {
        this.name = name;
        // Unlike the four-argument constructor, this sets the type name without passing it through
        // internalClassName.
        this.className = "java.lang.Object";
    }

    public AlliancePropertyDescriptor(String name, String className) {
        this(name, className, null, null);
    }

    public AlliancePropertyDescriptor(String name, String className, Object value) {
        this(name, className, value, null);
    } // public AlliancePropertyDescriptor(String,String,Object)


    public AlliancePropertyDescriptor(String name, String className, Object value, String description) {
        this.name = name;
        // className must be set before setValue runs, since setValue checks the value against it;
        // a null type name becomes java.lang.Object, which accepts any value.
        this.className = className == null ? "java.lang.Object" : AllianceClassUtil.internalClassName(className);
        setValue(value);
        this.description = description;
    } // public AlliancePropertyDescriptor(String,String,Object,String)

    private void readObject(ObjectInputStream stream)
            throws IOException,
            ClassNotFoundException
    {
        stream.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj instanceof AlliancePropertyDescriptor) {
            AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor) obj;
            // A null description on either side compares as the empty string, so null and ""
            // descriptions are equal.
            String apd_desc = apd.getDescription() == null ? "" : apd.getDescription();
            String desc = description == null ? "" : description;
            Object apdValue = apd.getValue();

            isEqual =
                    name.equals(apd.getName()) &&
                            className.equals(apd.getClassName()) &&
                            desc.equals(apd_desc) &&
                            (value == apd.getValue() ||
                                    (value != null && value.equals(apdValue)) ||
                                    (apdValue != null && apdValue.equals(value)));
        }

        return isEqual;
    }

    public int hashCode() {
        return
                name.hashCode() ^
                        className.hashCode() ^
                        (description == null ? "" : description).hashCode() ^
                        (value == null ? 0 : value.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        AlliancePropertyDescriptor cloned = (AlliancePropertyDescriptor) super.clone();

        // super.clone already copies these fields; the clone shares the same value object rather
        // than a copy of it.
        cloned.name = name;
        cloned.value = value;
        cloned.className = className;
        cloned.description = description;

        return cloned;
    }

    public String getName() {
        return (name);
    }

    /**
     * @return the name of the primitive type or class name for object
     */

    public String getClassName() {
        return className;
    }

    public Object getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public void setValue(Object value) {
        // Null is always accepted, and any value is accepted when the type is java.lang.Object.
        // Otherwise the value's class must be a subclass of the class that boxClassName gives for
        // className. On rejection the old value is kept and a ClassCastException is thrown.
        if (value != null &&
                !className.equals("java.lang.Object") &&
                !AllianceClassUtil.isSubclass(value.getClass(),
                        AllianceClassUtil.boxClassName(className))) {
            throw new ClassCastException("Value is not an instance of " + className);
        } else {
            this.value = value;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    } // public void setDescription(String)
} // public class AlliancePropertyDescriptor
