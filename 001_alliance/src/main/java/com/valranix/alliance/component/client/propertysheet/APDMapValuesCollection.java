package com.valranix.alliance.component.client.propertysheet;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * Bi-directional Map to Collection adapter for a Map of APDs. Changes to the
 * Map are reflected in the Collection, and changes to the Collection are
 * reflected in the Map. The collection contains all APDs in the underlying map,
 * and iteration through this collection allows iteration through the APDs
 * in the map.
 * <p/>
 */

public class APDMapValuesCollection extends AbstractCollection
        implements Serializable {
    static final long serialVersionUID = -7691414122753375803L;
    protected final Map apdMap;

    /**
     * Constructor for adapting a specified Map.
     *
     * @param apdMap the Map of APDs. Must implement java.io.Serializable.
     */
    public APDMapValuesCollection(Map apdMap) {
        // The collection itself is Serializable and keeps the map in a final field. A map that
        // can't be serialized is therefore refused here rather than failing later, when the
        // collection is written.
        if (!(apdMap instanceof Serializable)) {
            throw new IllegalArgumentException("Map is not serializable.");
        }
        this.apdMap = apdMap;
    } // public APDMapValuesCollection(Map)


    /**
     * Add an APD to the map. If an APD with the same name already
     * existed, the old one is replaced by the new one.
     *
     * @param o the APD to add. Must be of type AlliancePropertyDescriptor.
     *
     * @return true if the APD was added; false otherwise. Currently, will always be true.
     */
    public boolean add(Object o) {
        AlliancePropertyDescriptor apd = (AlliancePropertyDescriptor) o;
        // APDs are keyed by name, so adding one whose name is already present replaces that entry
        // and the size does not grow. The method returns true in both cases.
        apdMap.put(apd.getName(), apd);
        return true;
    } // public boolean add(Object)


    /**
     * Return an Iterator over all the APDs in the Map
     *
     * @return an Iterator over APDs
     * @see #add(java.lang.Object)
     */
    public Iterator iterator() {
        // This is a live view of the map's values, so removing through the iterator removes the
        // map entry.
        return apdMap.values().iterator();
    } // public Iterator iterator()


    /**
     * Return the number of APDs in the Map.
     *
     * @return the number of APDs in the Map.
     */
    public int size() {
        return apdMap.size();
    } // public int size()


    /**
     * Returns true if the Map contains an APD with the same name.
     *
     * @param o the APD; must be of type AlliancePropertyDescriptor.
     *
     * @return true if the Map contains the object; false otherwise.
     *
     * @throws ClassCastException if the APD is not of type AlliancePropertyDescriptor.
     */
    public boolean contains(Object o) {
        // Membership is by name only, so a different APD with the same name counts as contained. A
        // non-APD argument throws ClassCastException; null throws NullPointerException.
        return apdMap.containsKey(((AlliancePropertyDescriptor) o).getName());
    }


    /**
     * Removes all of the APDs from the underlying Map.
     */
    public void clear() {
        apdMap.clear();
    } // void clear()
} // class APDMapValuesCollection
