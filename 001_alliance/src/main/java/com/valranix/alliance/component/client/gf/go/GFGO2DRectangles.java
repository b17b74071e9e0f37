/*
 * Presents a collection of graphic objects as a read-only collection of their display boxes, which
 * AnnotationSupport hands to ConstraintRect; size delegates, and each box is fetched only when
 * iteration reaches its object.
 */
package com.valranix.alliance.component.client.gf.go;

import com.objectshare.gf.base.GFGO;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class GFGO2DRectangles extends AbstractCollection {
	Collection graphicObjects;

	// Construct a collection of GOs that allows a GO2DRectangle collection for
	// creating a ConstraintRect.
	public GFGO2DRectangles(Collection graphicObjects) {
		this.graphicObjects = graphicObjects;
	}
	public Iterator iterator() {
	  return new Iterator() {
	    Iterator i = graphicObjects.iterator();
		  public boolean hasNext() {
		    return i.hasNext();
		  }
		  public Object next() {
        // Every element must be a GFGO, or this cast fails during iteration; remove is always
        // refused.
        return ((GFGO) i.next()).displayBox();
      }
		  public void remove () {
		      throw new UnsupportedOperationException();
		  }
	  };
	}
	public int size() {
	  return graphicObjects.size();
	}
}
