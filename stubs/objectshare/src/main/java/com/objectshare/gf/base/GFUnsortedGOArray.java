// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

/** A GFGOArray kept in the order the objects were added. */
public class GFUnsortedGOArray extends GFGOArray {
    public GFUnsortedGOArray() {
        this(10);
    }

    public GFUnsortedGOArray(int capacity) {
        super(capacity);
    }
}
