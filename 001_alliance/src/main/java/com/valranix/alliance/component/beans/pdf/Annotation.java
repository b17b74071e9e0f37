package com.valranix.alliance.component.beans.pdf;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A page annotation: its rectangle and the action it starts (a link to a URI or a destination).
 */
class Annotation {
	public Rectangle2D rect;
	public Action action;

	/** A URI or GoTo action. */
	static class Action {
		public String URI;
		public Destination dest;

		Action(Library library, Hashtable a) {
			URI = Library.text(library.getObject(a, "URI"));
			Object d = library.getObject(a, "D");
			if (d != null)
				dest = new Destination(library, d);
		}
	}

	Annotation(Library library, Hashtable props) {
		Vector r = (Vector) library.getObject(props, "Rect");
		float x0 = f(library, r, 0), y0 = f(library, r, 1), x1 = f(library, r, 2), y1 = f(library, r, 3);
		rect = new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
		Hashtable a = library.getHashtable(props, "A");
		if (a != null)
			action = new Action(library, a);
	}

	private static float f(Library library, Vector v, int i) {
		Object o = v == null || i >= v.size() ? null : library.resolve(v.get(i));
		return o instanceof Number ? ((Number) o).floatValue() : 0;
	}
}
