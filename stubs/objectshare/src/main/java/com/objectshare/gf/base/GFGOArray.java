// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** A list of graphic objects (handles among them). */
public abstract class GFGOArray implements Serializable {
    protected Vector<GFGO> elements;

    protected GFGOArray(int capacity) {
        elements = new Vector<GFGO>(capacity);
    }

    public int size() {
        return elements.size();
    }

    public GFGO elementAt(int i) {
        return elements.elementAt(i);
    }

    public void add(GFGO go) {
        elements.addElement(go);
    }

    public void addAll(GFGOArray a) {
        elements.addAll(a.elements);
    }

    public boolean remove(GFGO go) {
        return elements.removeElement(go);
    }

    public void removeAll() {
        elements.removeAllElements();
    }

    public boolean contains(GFGO go) {
        return elements.contains(go);
    }

    public Enumeration<GFGO> elements() {
        return elements.elements();
    }
}
