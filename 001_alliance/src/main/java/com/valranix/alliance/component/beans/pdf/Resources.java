/*
 * Looks up a page's or form's named fonts and XObjects in its resource dictionary through the
 * library. Each font name is resolved once into a Java font of size 1 plus optional widths, then
 * cached.
 */
package com.valranix.alliance.component.beans.pdf;

import java.awt.font.FontRenderContext;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The named resources of a page or form: fonts and XObjects.
 */
class Resources extends Dictionary {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private Hashtable fonts = new Hashtable();

	Resources(Library library, Hashtable props) {
		super(library, props);
	}

	/** A simple (one byte a character) font, drawn with the nearest Java font family. */
	static class Font {
		java.awt.Font awt;
		int first;
		float[] widths;

		/** The advance of a character code at size 1. */
		float width(int c, char ch) {
			// Widths are in thousandths of the font size: with FirstChar 32, code 65 reads
			// widths[33] / 1000; codes outside the array are measured instead.
			if (widths != null && c >= first && c - first < widths.length)
				return widths[c - first] / 1000f;
			return (float) awt.getStringBounds(String.valueOf(ch), FRC).getWidth();
		}
	}

	synchronized Font getFont(String name) {
		Font f = (Font) fonts.get(String.valueOf(name));
		if (f != null)
			return f;
		Hashtable d = library.getHashtable(library.getHashtable(props, "Font"), String.valueOf(name));
		String base = String.valueOf(library.getObject(d, "BaseFont")).toLowerCase();
		f = new Font();
		// A BaseFont with "courier" or "mono" gets Monospaced; one with "times", or "serif"
		// without "sans", gets Serif; any other gets SansSerif.
		String family = base.contains("courier") || base.contains("mono") ? "Monospaced"
				: base.contains("times") || base.contains("serif") && !base.contains("sans") ? "Serif" : "SansSerif";
		int style = (base.contains("bold") ? java.awt.Font.BOLD : 0)
				| (base.contains("italic") || base.contains("oblique") ? java.awt.Font.ITALIC : 0);
		// Size 1 matches the advances from width, so callers scale both by the font size.
		f.awt = new java.awt.Font(family, style, 1);
		Vector w = (Vector) library.getObject(d, "Widths");
		if (w != null) {
			f.first = Library.num(library.getObject(d, "FirstChar"));
			f.widths = new float[w.size()];
			for (int i = 0; i < w.size(); i++)
				f.widths[i] = Library.num(library.resolve(w.get(i)));
		}
		fonts.put(String.valueOf(name), f);
		return f;
	}

	Stream getXObject(String name) {
		Object o = library.getObject(library.getHashtable(props, "XObject"), name);
		// Yields null when the name is absent or names a non-stream object.
		return o instanceof Stream ? (Stream) o : null;
	}
}
