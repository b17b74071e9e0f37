package com.valranix.alliance.component.beans.pdf;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A place in the document: explicit [page /XYZ left top zoom] (and the /Fit kinds), or a name
 * looked up in the catalog's /Dests or its /Names /Dests tree.
 */
class Destination {
	private Reference ref;
	/** The top edge to show, in page units; NaN when the destination gives none. */
	public float top = Float.NaN;

	Destination(Library library, Object dest) {
		dest = library.resolve(dest);
		if (dest instanceof String || dest instanceof byte[]) {
			Hashtable root = library.getHashtable(library.trailer, "Root");
			Object named = library.getObject(library.getHashtable(root, "Dests"), Library.text(dest));
			if (named == null)
				named = lookup(library, library.getHashtable(library.getHashtable(root, "Names"), "Dests"), Library.text(dest));
			dest = library.resolve(named);
		}
		if (dest instanceof Hashtable)
			dest = library.getObject((Hashtable) dest, "D");
		if (!(dest instanceof Vector) || ((Vector) dest).isEmpty())
			return;
		Vector v = (Vector) dest;
		if (v.get(0) instanceof Reference)
			ref = (Reference) v.get(0);
		String kind = String.valueOf(v.size() > 1 ? v.get(1) : null);
		int i = kind.equals("XYZ") ? 3 : kind.equals("FitH") || kind.equals("FitBH") ? 2 : kind.equals("FitR") ? 5 : -1;
		if (i > 0 && i < v.size() && v.get(i) instanceof Float)
			top = ((Float) v.get(i)).floatValue();
	}

	/** Looks a name up in a name tree. */
	private static Object lookup(Library library, Hashtable node, String name) {
		Vector names = (Vector) library.getObject(node, "Names");
		for (int i = 0; names != null && i + 1 < names.size(); i += 2)
			if (name.equals(Library.text(library.resolve(names.get(i)))))
				return names.get(i + 1);
		Vector kids = (Vector) library.getObject(node, "Kids");
		for (int i = 0; kids != null && i < kids.size(); i++) {
			Object o = lookup(library, (Hashtable) library.resolve(kids.get(i)), name);
			if (o != null)
				return o;
		}
		return null;
	}

	Reference getRef() {
		return ref;
	}
}
