package com.valranix.alliance.service.object;

import java.io.Serializable;

/**
 * Lets an object that cannot be serialized (a servlet request, response or configuration) stand
 * as a property value. The wrapped object stays in this JVM: a serialized copy wraps null.
 */
public class TransientObjectWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Object wrappedObject;

    public TransientObjectWrapper(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }

    @Override
    public String toString() {
        return String.valueOf(wrappedObject);
    }
}
