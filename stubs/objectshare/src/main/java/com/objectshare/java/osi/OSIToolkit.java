// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.java.osi;

import java.util.HashMap;
import java.util.Map;

/** Registry of the wrapper class used for each kind of AWT/Swing component. */
public class OSIToolkit {
    private static final Map<Class<?>, Class<?>> wrappers = new HashMap<Class<?>, Class<?>>();

    public static synchronized void addComponentWrapper(Class<?> componentClass, Class<?> wrapperClass) {
        wrappers.put(componentClass, wrapperClass);
    }

    /** The wrapper registered for the class, or for its nearest superclass or interface. */
    public static synchronized Class<?> getComponentWrapper(Class<?> componentClass) {
        for (Class<?> c = componentClass; c != null; c = c.getSuperclass()) {
            if (wrappers.containsKey(c)) {
                return wrappers.get(c);
            }
            for (Class<?> i : c.getInterfaces()) {
                if (wrappers.containsKey(i)) {
                    return wrappers.get(i);
                }
            }
        }
        return null;
    }
}
