package com.valranix.alliance.component.beans.pdf;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A stream object: its dictionary and its data. getBytes undoes FlateDecode (with PNG
 * predictors); decoding stops at the first other filter (DCTDecode data is left for the image
 * reader).
 */
class Stream extends Dictionary {
	private byte[] raw;
	private byte[] decoded;

	Stream(Library library, Hashtable props, byte[] raw) {
		super(library, props);
		this.raw = raw;
	}

	/** The filter names in order. */
	Vector getFilters() {
		Object f = library.getObject(props, "Filter");
		Vector v = f instanceof Vector ? (Vector) f : new Vector();
		if (f instanceof String)
			v.add(f);
		return v;
	}

	synchronized byte[] getBytes() {
		if (decoded != null)
			return decoded;
		byte[] b = raw;
		Vector filters = getFilters();
		Object parms = library.getObject(props, "DecodeParms");
		for (int i = 0; i < filters.size(); i++) {
			Object f = filters.get(i);
			if (!"FlateDecode".equals(f) && !"Fl".equals(f))
				break;
			b = inflate(b);
			Hashtable p = (Hashtable) library.resolve(parms instanceof Vector ? ((Vector) parms).get(i) : parms);
			if (Library.num(library.getObject(p, "Predictor")) >= 10)
				b = unpredict(b, get(p, "Colors", 1), get(p, "BitsPerComponent", 8), get(p, "Columns", 1));
		}
		return decoded = b;
	}

	private int get(Hashtable p, String key, int dflt) {
		Object o = library.getObject(p, key);
		return o == null ? dflt : Library.num(o);
	}

	/** Inflates what it can: a damaged stream yields the data before the damage. */
	private static byte[] inflate(byte[] in) {
		Inflater inf = new Inflater();
		inf.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 3);
		byte[] buf = new byte[8192];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			Debug.debug("FlateDecode: " + e.getMessage());
		} finally {
			inf.end();
		}
		return out.toByteArray();
	}

	/** Undoes the PNG row filters: each row starts with its filter type byte. */
	private static byte[] unpredict(byte[] in, int colors, int bpc, int columns) {
		int bpp = Math.max(1, colors * bpc / 8), row = (colors * bpc * columns + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] prev = new byte[row], cur = new byte[row];
		for (int p = 0; p + row < in.length; p += row + 1) {
			int type = in[p];
			System.arraycopy(in, p + 1, cur, 0, row);
			for (int i = 0; i < row; i++) {
				int a = i >= bpp ? cur[i - bpp] & 255 : 0, b = prev[i] & 255, c = i >= bpp ? prev[i - bpp] & 255 : 0;
				if (type == 1)
					cur[i] += a;
				else if (type == 2)
					cur[i] += b;
				else if (type == 3)
					cur[i] += (a + b) / 2;
				else if (type == 4) {
					int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
					cur[i] += pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
				}
			}
			out.write(cur, 0, row);
			byte[] t = prev;
			prev = cur;
			cur = t;
		}
		return out.toByteArray();
	}
}
