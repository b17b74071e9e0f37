package com.valranix.alliance.component.beans.pdf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The objects of one PDF file. The cross-reference tables or streams (with their /Prev chain)
 * give each object's place; objects are read on first use and kept. Numbers are Floats (Integers
 * where a Float would lose a whole number's value), names
 * Strings, strings byte[], arrays Vectors, dictionaries Hashtables, indirect references
 * Reference; page tree nodes become Page and Pages.
 */
class Library {
	private byte[] data;
	/** Reference to Integer file offset, or int[] {object stream number, index}. */
	private Hashtable where = new Hashtable();
	private Hashtable objects = new Hashtable();
	Hashtable trailer;
	private boolean interactive = true;

	Library(byte[] data) throws IOException {
		this.data = data;
		int sx = indexOf(data, "startxref", data.length - 1, -1);
		if (sx < 0)
			throw new IOException("Not a PDF file (no startxref)");
		int off = num(new Lexer(data, sx + 9).token());
		HashSet seen = new HashSet();
		while (off > 0 && off < data.length && seen.add(off)) {
			Hashtable t = readXref(off);
			if (trailer == null)
				trailer = t;
			if (t.get("XRefStm") instanceof Number)
				readXref(num(t.get("XRefStm")));
			off = t.get("Prev") instanceof Number ? num(t.get("Prev")) : -1;
		}
		if (trailer == null)
			throw new IOException("No PDF trailer");
		if (trailer.containsKey("Encrypt"))
			throw new IOException("Encrypted PDF documents are not supported");
	}

	private Hashtable readXref(int off) {
		Lexer lx = new Lexer(data, off);
		if (Lexer.is(lx.token(), "xref")) {
			Object t;
			while ((t = lx.token()) instanceof Float) {
				int first = num(t), n = num(lx.token());
				for (int i = 0; i < n; i++) {
					int o = num(lx.token()), g = num(lx.token());
					Reference r = new Reference(first + i, g);
					if (Lexer.is(lx.token(), "n") && !where.containsKey(r))
						where.put(r, Integer.valueOf(o));
				}
			}
			return (Hashtable) lx.object();
		}
		// a cross-reference stream: rows of W[0..2]-byte fields (type, offset or stream, gen or index)
		Stream s = (Stream) readObject(off);
		Vector w = (Vector) s.props.get("W");
		Vector index = (Vector) s.props.get("Index");
		if (index == null) {
			index = new Vector();
			index.add(Float.valueOf(0));
			index.add(s.props.get("Size"));
		}
		byte[] d = s.getBytes();
		int w0 = num(w.get(0)), w1 = num(w.get(1)), w2 = num(w.get(2)), p = 0;
		for (int k = 0; k + 1 < index.size(); k += 2) {
			int first = num(index.get(k)), n = num(index.get(k + 1));
			for (int i = 0; i < n && p + w0 + w1 + w2 <= d.length; i++) {
				int type = w0 == 0 ? 1 : field(d, p, w0);
				int f2 = field(d, p + w0, w1), f3 = field(d, p + w0 + w1, w2);
				p += w0 + w1 + w2;
				Reference r = new Reference(first + i, type == 1 ? f3 : 0);
				if (type == 1 && !where.containsKey(r))
					where.put(r, Integer.valueOf(f2));
				else if (type == 2 && !where.containsKey(r))
					where.put(r, new int[] {f2, f3});
			}
		}
		return s.props;
	}

	private static int field(byte[] d, int p, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (d[p + i] & 255);
		return v;
	}

	/** Reads "num gen obj" at the offset, with its stream data if it has any. */
	private Object readObject(int off) {
		Lexer lx = new Lexer(data, off);
		lx.token();
		lx.token();
		lx.token();
		Object o = lx.object();
		int p = lx.pos;
		if (!Lexer.is(lx.token(), "stream")) {
			lx.pos = p;
			return o;
		}
		int start = lx.pos;
		if (start < data.length && data[start] == '\r')
			start++;
		if (start < data.length && data[start] == '\n')
			start++;
		Hashtable dict = (Hashtable) o;
		int len = num(getObject(dict, "Length"));
		int end = Math.min(start + len, data.length);
		int e = indexOf(data, "endstream", end, 1);
		// a wrong /Length is found out by "endstream" not following the data
		if ((len <= 0 || e < 0 || e - end > 2) && (e = indexOf(data, "endstream", start, 1)) > 0) {
			end = e;
			while (end > start && (data[end - 1] == '\n' || data[end - 1] == '\r'))
				end--;
		}
		byte[] raw = new byte[end - start];
		System.arraycopy(data, start, raw, 0, raw.length);
		return new Stream(this, dict, raw);
	}

	/** Finds the word searching from a position forwards (dir 1) or backwards (dir -1); -1 if absent. */
	private static int indexOf(byte[] b, String word, int from, int dir) {
		byte[] w = word.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = Math.min(from, b.length - w.length); i >= 0 && i <= b.length - w.length; i += dir) {
			int j = 0;
			while (j < w.length && b[i + j] == w[j])
				j++;
			if (j == w.length)
				return i;
		}
		return -1;
	}

	synchronized Object getObject(Reference ref) {
		Object o = objects.get(ref);
		if (o != null)
			return o;
		Object at = where.get(ref);
		if (at instanceof Integer)
			o = readObject(((Integer) at).intValue());
		else if (at instanceof int[]) {
			// compressed in an object stream: N pairs "num offset", offsets counted from /First
			Stream os = (Stream) getObject(new Reference(((int[]) at)[0], 0));
			Lexer lx = new Lexer(os.getBytes(), 0);
			int n = num(os.props.get("N")), off = -1;
			for (int i = 0; i < n; i++) {
				int objnum = num(lx.token()), objoff = num(lx.token());
				if (objnum == ref.num)
					off = objoff;
			}
			if (off >= 0) {
				lx.pos = num(os.props.get("First")) + off;
				o = lx.object();
			}
		}
		if (o instanceof Hashtable) {
			Object type = ((Hashtable) o).get("Type");
			if ("Page".equals(type))
				o = new Page(this, (Hashtable) o);
			else if ("Pages".equals(type))
				o = new Pages(this, (Hashtable) o);
		}
		if (o != null)
			objects.put(ref, o);
		return o;
	}

	/** The entry's value with indirect references followed; null for a missing entry or dictionary. */
	Object getObject(Hashtable dict, String key) {
		return dict == null ? null : resolve(dict.get(key));
	}

	Object resolve(Object o) {
		while (o instanceof Reference)
			o = getObject((Reference) o);
		return o;
	}

	Hashtable getHashtable(Hashtable dict, String key) {
		Object o = getObject(dict, key);
		return o instanceof Hashtable ? (Hashtable) o : null;
	}

	/** Whether the dictionary has the entry. */
	boolean nameQ(Hashtable dict, String key) {
		return dict.containsKey(key);
	}

	boolean isInteractive() {
		return interactive;
	}

	void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	boolean isAntiAlias() {
		return true;
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	/** A text string: UTF-16 with its byte order mark, else one byte a character. */
	static String text(Object o) {
		if (!(o instanceof byte[]))
			return o == null ? null : o.toString();
		byte[] b = (byte[]) o;
		if (b.length >= 2 && (b[0] & 255) == 0xfe && (b[1] & 255) == 0xff)
			return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** Reads PDF tokens and objects from bytes; content streams use it too. */
	static class Lexer {
		/** An operator or keyword. */
		static class Op {
			final String s;

			Op(String s) {
				this.s = s;
			}

			public String toString() {
				return s;
			}
		}

		final byte[] b;
		int pos;

		Lexer(byte[] b, int pos) {
			this.b = b;
			this.pos = pos;
		}

		static boolean is(Object o, String op) {
			return o instanceof Op && ((Op) o).s.equals(op);
		}

		private static boolean white(int c) {
			return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
		}

		private static boolean delim(int c) {
			return "()<>[]{}/%".indexOf(c) >= 0 || white(c);
		}

		/** The next token, or null at the end. */
		Object token() {
			while (pos < b.length && (white(b[pos]) || b[pos] == '%'))
				if (b[pos++] == '%')
					while (pos < b.length && b[pos] != '\n' && b[pos] != '\r')
						pos++;
			if (pos >= b.length)
				return null;
			int c = b[pos];
			if (c == '/') {
				StringBuilder sb = new StringBuilder();
				for (pos++; pos < b.length && !delim(b[pos]); pos++)
					if (b[pos] == '#' && pos + 2 < b.length) {
						sb.append((char) Integer.parseInt(new String(b, pos + 1, 2, StandardCharsets.ISO_8859_1), 16));
						pos += 2;
					} else
						sb.append((char) (b[pos] & 255));
				return sb.toString();
			}
			if (c == '(')
				return literal();
			if (c == '<' && pos + 1 < b.length && b[pos + 1] != '<')
				return hex();
			if ((c == '<' || c == '>') && pos + 1 < b.length && b[pos + 1] == c) {
				pos += 2;
				return new Op(c == '<' ? "<<" : ">>");
			}
			int s = pos;
			while (pos < b.length && !delim(b[pos]))
				pos++;
			if (pos == s)
				pos++;
			String w = new String(b, s, pos - s, StandardCharsets.ISO_8859_1);
			if ("+-.0123456789".indexOf(w.charAt(0)) >= 0)
				try {
					Float f = Float.valueOf(w);
					if (Math.abs(f.floatValue()) >= 16777216f)
						try {
							return Integer.valueOf(w);
						} catch (NumberFormatException e2) {
						}
					return f;
				} catch (NumberFormatException e) {
				}
			return new Op(w);
		}

		private byte[] literal() {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int depth = 0;
			for (pos++; pos < b.length; pos++) {
				int c = b[pos] & 255;
				if (c == '(')
					depth++;
				else if (c == ')' && depth-- == 0)
					break;
				else if (c == '\\' && pos + 1 < b.length) {
					c = b[++pos] & 255;
					int k = "nrtbf".indexOf(c);
					if (k >= 0)
						c = "\n\r\t\b\f".charAt(k);
					else if (c >= '0' && c <= '7') {
						int v = 0;
						for (int i = 0; i < 3 && pos < b.length && b[pos] >= '0' && b[pos] <= '7'; i++)
							v = v * 8 + b[pos++] - '0';
						pos--;
						c = v & 255;
					} else if (c == '\r' || c == '\n') {
						if (c == '\r' && pos + 1 < b.length && b[pos + 1] == '\n')
							pos++;
						continue;
					}
				}
				out.write(c);
			}
			pos++;
			return out.toByteArray();
		}

		private byte[] hex() {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int v = -1;
			for (pos++; pos < b.length && b[pos] != '>'; pos++) {
				int d = Character.digit(b[pos], 16);
				if (d < 0)
					continue;
				if (v < 0)
					v = d;
				else {
					out.write(v * 16 + d);
					v = -1;
				}
			}
			if (v >= 0)
				out.write(v * 16);
			pos++;
			return out.toByteArray();
		}

		/**
		 * The next object: arrays, dictionaries, "n g R" references, true/false/null are put
		 * together here; other keywords come back as Op; null also at the end.
		 */
		Object object() {
			Object t = token();
			if (t instanceof Float) {
				int p = pos;
				Object g = token();
				if (g instanceof Float && is(token(), "R"))
					return new Reference(num(t), num(g));
				pos = p;
				return t;
			}
			if (!(t instanceof Op))
				return t;
			String s = ((Op) t).s;
			if (s.equals("[")) {
				Vector v = new Vector();
				for (Object o = object(); !is(o, "]") && (o != null || pos < b.length); o = object())
					v.add(o);
				return v;
			}
			if (s.equals("<<")) {
				Hashtable h = new Hashtable();
				for (Object k = token(); k != null && !is(k, ">>"); k = token()) {
					Object v = object();
					if (k instanceof String && v != null && !(v instanceof Op))
						h.put(k, v);
					if (is(v, ">>"))
						break;
				}
				return h;
			}
			if (s.equals("true") || s.equals("false"))
				return Boolean.valueOf(s);
			return s.equals("null") ? null : t;
		}
	}
}
