package com.valranix.alliance.component.client.propertysheet;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * Map to Collection adapter for a fixed set of APDs. Existing APDs may be
 * replaced through the Collection, but APDs can be neither added nor
 * removed. Iteration through this Collection allows iteration through the
 * APDs in the Map.
 * <p/>
 */

public class FixedAPDMapValuesCollection extends APDMapValuesCollection {
    /**
     * Constructor for adapting a specified Map.
     *
     * @param apdMap the Map of APDs.
     */
    public FixedAPDMapValuesCollection(Map apdMap) {
        // The superclass rejects maps that are not Serializable.
        super(apdMap);
    } // public FixedAPDMapValuesCollection(Map)


    /**
     * Add a new APD to the Collection. Only allows replacement
     * of an existing APD. An exception is thrown if a new APD is
     * add()ed.
     *
     * @param o the APD.
     *
     * @return true; always.
     */
    public boolean add(Object o) {
        // contains compares names only, so any APD whose name is already present replaces that
        // entry. An unknown name throws with the name as the message. A non-APD argument throws
        // ClassCastException inside contains.
        if (!contains(o)) throw new UnsupportedOperationException(((AlliancePropertyDescriptor) o).getName());
        else return super.add(o);
    } // public boolean add(Object)


    /**
     * Disallows removal of APDs. An exception is thrown if
     * this method is called.
     *
     * @param o the APD.
     *
     * @return nothing.
     *
     * @throws UnsupportedOperationException
     */
    public boolean remove(Object o) {
        // Throws even when the APD is absent. A non-APD argument throws ClassCastException instead
        // of UnsupportedOperationException.
        throw new UnsupportedOperationException(((AlliancePropertyDescriptor) o).getName());
    } // public boolean remove(Object)


    /**
     * Return an unmodifiable iterator of the APDs in the Collection.
     *
     * @return an unmodifiable iterator of the APDs in the Collection.
     *
     * @see #add(java.lang.Object)
     * @see #remove(java.lang.Object)
     */
    public Iterator iterator() {
        // The unmodifiable wrapper stops Iterator.remove from deleting map entries, which would
        // otherwise get round the ban in remove().
        return Collections.unmodifiableCollection(apdMap.values()).iterator();
    } // public Iterator iterator()


    /**
     * Disallows removal of APDs. An exception is thrown if
     * this method is called.
     *
     * @throws UnsupportedOperationException
     */
    public void clear() {
        // Throws even when the collection is empty.
        throw new UnsupportedOperationException();
    } // void clear()
} // class FixedAPDMapValuesCollection
