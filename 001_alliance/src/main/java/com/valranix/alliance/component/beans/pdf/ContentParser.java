/*
 * Interprets a PDF content stream into a Shapes list. run splits the bytes into operands and
 * operators, and execute updates a graphics State, the current path and the two text matrices.
 * paint, show and xObject then add fill, stroke, text and image entries, each with its transform
 * and clip. q and Q save and restore State on a stack. Form XObjects run recursively with their
 * own matrix, resources and path. Each parse call starts a new Shapes, but the graphics state,
 * stack and text matrices carry over from earlier calls.
 */
package com.valranix.alliance.component.beans.pdf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Runs a content stream's operators (graphics state, paths, clipping, colours, text, image and
 * form XObjects) and collects what they draw as Shapes.
 */
class ContentParser {
	/**
	 * A single-byte charset yields exactly one char per byte, so s.charAt(i) in show lines up with
	 * b[i].
	 */
	private static final Charset WINANSI = Charset.forName("windows-1252");
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private Library library;
	private Resources resources;
	private Shapes shapes;
	private State gs = new State();
	private Stack stack = new Stack();
	private GeneralPath path = new GeneralPath();
	/**
	 * Holds the winding rule recorded by W or W*, with -1 meaning none is pending. paint consumes
	 * it.
	 */
	private int clipRule = -1;
	/**
	 * tlm marks the start of the current text line. tm is the position after the text already
	 * shown on it.
	 */
	private AffineTransform tm = new AffineTransform(), tlm = new AffineTransform();

	/** The graphics state that q and Q save and restore. */
	private static class State implements Cloneable {
		AffineTransform ctm = new AffineTransform();
		Color fill = Color.black, stroke = Color.black;
		float width = 1, miter = 10, phase;
		int cap, join, render;
		float[] dash;
		Shape clip;
		Resources.Font font;
		float size = 1, charSpace, wordSpace, scale = 1, leading, rise;

		State copy() {
			try {
				// clone is shallow. ctm alone is copied because cm changes it in place, while
				// dash, clip, font and colours are only ever replaced, never modified.
				State s = (State) clone();
				s.ctm = new AffineTransform(ctm);
				return s;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e);
			}
		}
	}

	ContentParser(Library library, Resources resources) {
		this.library = library;
		this.resources = resources;
	}

	Shapes parse(byte[] source) {
		shapes = new Shapes();
		run(source);
		return shapes;
	}

	private void run(byte[] source) {
		Library.Lexer lx = new Library.Lexer(source, 0);
		Vector a = new Vector();
		while (true) {
			Object o = lx.object();
			// The loop ends only when the lexer returns null at the end of the source. Operands
			// collect in a until an operator arrives.
			if (o == null && lx.pos >= source.length)
				break;
			if (!(o instanceof Library.Lexer.Op)) {
				a.add(o);
				continue;
			}
			try {
				if (o.toString().equals("BI"))
					skipInlineImage(lx);
				else
					execute(o.toString(), a);
			} catch (RuntimeException e) {
				// An operator that fails, for example on a missing or wrongly typed operand, is
				// logged. Its operands are still cleared and parsing continues.
				Debug.debug("operator " + o + " " + a + ": " + e);
			}
			a.clear();
		}
	}

	private static float f(Vector a, int i) {
		// A non-numeric or missing operand throws ClassCastException or
		// ArrayIndexOutOfBoundsException, which run catches.
		return ((Number) a.get(i)).floatValue();
	}

	private static AffineTransform matrix(Vector a) {
		return new AffineTransform(f(a, 0), f(a, 1), f(a, 2), f(a, 3), f(a, 4), f(a, 5));
	}

	/** A colour from 1 (gray), 3 (RGB) or 4 (CMYK) numbers; null for others (patterns). */
	private static Color color(Vector a) {
		float[] v = new float[a.size()];
		for (int i = 0; i < v.length; i++) {
			if (!(a.get(i) instanceof Number))
				return null;
			// Clamped to the range 0..1, because Color's float constructor rejects values outside
			// it.
			v[i] = Math.max(0, Math.min(1, f(a, i)));
		}
		if (v.length == 1)
			return new Color(v[0], v[0], v[0]);
		if (v.length == 3)
			return new Color(v[0], v[1], v[2]);
		if (v.length == 4)
			return new Color((1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]));
		return null;
	}

	private void execute(String op, Vector a) {
		Color c;
		switch (op) {
		case "q": stack.push(gs.copy()); break;
		// A Q without a matching q is ignored rather than emptying the stack.
		case "Q": if (!stack.isEmpty()) gs = (State) stack.pop(); break;
		case "cm": gs.ctm.concatenate(matrix(a)); break;
		case "w": gs.width = f(a, 0); break;
		case "J": gs.cap = (int) f(a, 0); break;
		case "j": gs.join = (int) f(a, 0); break;
		// BasicStroke rejects a miter limit below 1 for mitred joins.
		case "M": gs.miter = Math.max(1, f(a, 0)); break;
		case "d":
			Vector d = (Vector) a.get(0);
			float sum = 0;
			gs.dash = new float[d.size()];
			for (int i = 0; i < d.size(); i++)
				sum += gs.dash[i] = ((Number) d.get(i)).floatValue();
			// An empty, all-zero or negative-sum dash array means a solid line, and BasicStroke
			// would reject it, so dash is dropped.
			if (sum <= 0)
				gs.dash = null;
			gs.phase = f(a, 1);
			break;
		case "m": path.moveTo(f(a, 0), f(a, 1)); break;
		case "l": path.lineTo(f(a, 0), f(a, 1)); break;
		case "c": path.curveTo(f(a, 0), f(a, 1), f(a, 2), f(a, 3), f(a, 4), f(a, 5)); break;
		case "v":
			// v uses the current point as the first control point, while y repeats the end point
			// as the second.
			Point2D p = path.getCurrentPoint();
			path.curveTo((float) p.getX(), (float) p.getY(), f(a, 0), f(a, 1), f(a, 2), f(a, 3));
			break;
		case "y": path.curveTo(f(a, 0), f(a, 1), f(a, 2), f(a, 3), f(a, 2), f(a, 3)); break;
		case "h": path.closePath(); break;
		case "re":
			// For example, "0 0 10 5 re" adds the closed subpath (0,0), (10,0), (10,5), (0,5).
			float x = f(a, 0), y = f(a, 1), w = f(a, 2), h = f(a, 3);
			path.moveTo(x, y);
			path.lineTo(x + w, y);
			path.lineTo(x + w, y + h);
			path.lineTo(x, y + h);
			path.closePath();
			break;
		case "S": paint(false, true, 0); break;
		case "s": path.closePath(); paint(false, true, 0); break;
		case "f": case "F": paint(true, false, GeneralPath.WIND_NON_ZERO); break;
		case "f*": paint(true, false, GeneralPath.WIND_EVEN_ODD); break;
		case "B": paint(true, true, GeneralPath.WIND_NON_ZERO); break;
		case "B*": paint(true, true, GeneralPath.WIND_EVEN_ODD); break;
		case "b": path.closePath(); paint(true, true, GeneralPath.WIND_NON_ZERO); break;
		case "b*": path.closePath(); paint(true, true, GeneralPath.WIND_EVEN_ODD); break;
		case "n": paint(false, false, 0); break;
		// W and W* only record the rule. The clip takes effect at the next painting operator,
		// including n.
		case "W": clipRule = GeneralPath.WIND_NON_ZERO; break;
		case "W*": clipRule = GeneralPath.WIND_EVEN_ODD; break;
		case "g": case "rg": case "k": case "sc": case "scn":
			if ((c = color(a)) != null)
				gs.fill = c;
			break;
		case "G": case "RG": case "K": case "SC": case "SCN":
			if ((c = color(a)) != null)
				gs.stroke = c;
			break;
		case "BT": tm = new AffineTransform(); tlm = new AffineTransform(); break;
		case "Tc": gs.charSpace = f(a, 0); break;
		case "Tw": gs.wordSpace = f(a, 0); break;
		// Tz is a percentage, so 100 gives scale 1.
		case "Tz": gs.scale = f(a, 0) / 100; break;
		case "TL": gs.leading = f(a, 0); break;
		case "Ts": gs.rise = f(a, 0); break;
		case "Tr": gs.render = (int) f(a, 0); break;
		case "Tf": gs.font = resources.getFont((String) a.get(0)); gs.size = f(a, 1); break;
		case "Td": moveText(f(a, 0), f(a, 1)); break;
		// TD also sets the leading to -ty, so "0 -14 TD" makes later T* lines step 14 down.
		case "TD": gs.leading = -f(a, 1); moveText(f(a, 0), f(a, 1)); break;
		// tm gets its own copy, so advancing it in show leaves the line start in tlm intact.
		case "Tm": tlm = matrix(a); tm = new AffineTransform(tlm); break;
		case "T*": moveText(0, -gs.leading); break;
		case "Tj": show((byte[]) a.get(0)); break;
		case "'": moveText(0, -gs.leading); show((byte[]) a.get(0)); break;
		case "\"":
			gs.wordSpace = f(a, 0);
			gs.charSpace = f(a, 1);
			moveText(0, -gs.leading);
			show((byte[]) a.get(2));
			break;
		case "TJ":
			// TJ numbers are thousandths of text space and are subtracted. For example, -250 at
			// size 12 and scale 1 moves right by 250/1000*12 = 3.
			for (Object o : (Vector) a.get(0))
				if (o instanceof byte[])
					show((byte[]) o);
				else
					tm.translate(-((Number) o).floatValue() / 1000 * gs.size * gs.scale, 0);
			break;
		case "Do": xObject((String) a.get(0)); break;
		// These operators are recognised but have no effect here. Anything else reaches default
		// and is only logged.
		case "ET": case "cs": case "CS": case "gs": case "ri": case "i": case "BMC": case "BDC": case "EMC": case "MP": case "DP": case "BX": case "EX": case "d0": case "d1": case "sh": break;
		default: Debug.debug("operator not handled: " + op);
		}
	}

	/** Paints the current path, then makes it the clip if W or W* came before, and starts a new one. */
	private void paint(boolean fill, boolean stroke, int rule) {
		if (fill) {
			path.setWindingRule(rule);
			// The same path object is added for both fill and stroke, and its winding rule is set
			// just before the fill.
			shapes.add(Shapes.FILL, path, gs.ctm, gs.clip, gs.fill, null, null);
		}
		if (stroke)
			shapes.add(Shapes.STROKE, path, gs.ctm, gs.clip, gs.stroke,
					new BasicStroke(gs.width, gs.cap, gs.join, gs.miter, gs.dash, gs.phase), null);
		if (clipRule >= 0) {
			GeneralPath c = (GeneralPath) path.clone();
			c.setWindingRule(clipRule);
			// The clip is kept in device space, after ctm, so later cm operators do not move it.
			// Intersecting with the existing clip means it can only shrink, until Q restores an
			// older state.
			Area area = new Area(gs.ctm.createTransformedShape(c));
			if (gs.clip != null)
				area.intersect(new Area(gs.clip));
			gs.clip = area;
			clipRule = -1;
		}
		// Every painting operator, n included, ends the path, so the next m starts a new one.
		path = new GeneralPath();
	}

	private void moveText(float tx, float ty) {
		tlm.translate(tx, ty);
		// tm restarts from the new line start, dropping the advance of text shown on the previous
		// line.
		tm = new AffineTransform(tlm);
	}

	/** Shows a string at the text position and moves the position past it. */
	private void show(byte[] b) {
		// Text shown before any Tf uses the resources' default font.
		if (gs.font == null)
			gs.font = resources.getFont(null);
		String s = new String(b, WINANSI);
		AffineTransform at = new AffineTransform(gs.ctm);
		at.concatenate(tm);
		at.translate(0, gs.rise);
		at.scale(gs.scale, 1);
		float tx = 0;
		// Each byte advances by (width × size + Tc, plus Tw for a space byte) × horizontal scale.
		// For example, a width of 0.5 at size 10 with Tc 1 and scale 1 adds 6.
		for (int i = 0; i < b.length; i++)
			tx += (gs.font.width(b[i] & 255, s.charAt(i)) * gs.size + gs.charSpace + (b[i] == ' ' ? gs.wordSpace : 0)) * gs.scale;
		// the Java font is stretched to the PDF font's widths
		double w = gs.font.awt.getStringBounds(s, FRC).getWidth() * gs.size * gs.scale;
		// Stretching happens only when the PDF font has widths and both lengths are positive. For
		// example, tx 60 against w 50 scales x by 1.2.
		if (gs.font.widths != null && w > 0 && tx > 0)
			at.scale(tx / w, 1);
		// Render mode 3 adds the text with a null fill, so it takes up its place without being
		// painted.
		shapes.add(Shapes.TEXT, s, at, gs.clip, gs.render == 3 ? null : gs.fill, null, gs.font.awt.deriveFont(gs.size));
		// Only tm advances, so the next string starts after this one while the line start stays
		// where it was.
		tm.translate(tx, 0);
	}

	private void xObject(String name) {
		Stream x = resources.getXObject(name);
		Object subtype = x == null ? null : library.getObject(x.getProps(), "Subtype");
		if ("Image".equals(subtype)) {
			BufferedImage img = image(x);
			if (img != null) {
				// the image fills the unit square, its first row at the top
				AffineTransform at = new AffineTransform(gs.ctm);
				// Pixel (0,0) lands at (0,1) and pixel (w,h) at (1,0), flipping image rows into
				// PDF's upward y axis.
				at.translate(0, 1);
				at.scale(1.0 / img.getWidth(), -1.0 / img.getHeight());
				shapes.add(Shapes.IMAGE, img, at, gs.clip, null, null, null);
			}
		} else if ("Form".equals(subtype)) {
			// The depth is remembered so that states left by unbalanced q inside the form can be
			// popped. The state pushed before the form is then restored.
			int depth = stack.size();
			stack.push(gs.copy());
			Vector m = (Vector) library.getObject(x.getProps(), "Matrix");
			if (m != null)
				gs.ctm.concatenate(matrix(m));
			Resources saved = resources;
			Hashtable r = library.getHashtable(x.getProps(), "Resources");
			if (r != null)
				resources = new Resources(library, r);
			// The page's open path is set aside, so the form's drawing cannot join it.
			GeneralPath savedPath = path;
			path = new GeneralPath();
			run(x.getBytes());
			path = savedPath;
			resources = saved;
			while (stack.size() > depth + 1)
				stack.pop();
			gs = (State) stack.pop();
		}
	}

	/** Decodes an image XObject: JPEG, or samples in gray, RGB, CMYK, ICC-based or indexed colour, or a stencil mask. */
	private BufferedImage image(Stream x) {
		try {
			// JPEG data is decoded by ImageIO straight from the stream's bytes. All other cases
			// are unpacked sample by sample below.
			if (x.getFilters().contains("DCTDecode"))
				return ImageIO.read(new ByteArrayInputStream(x.getBytes()));
			Hashtable d = x.getProps();
			int w = Library.num(library.getObject(d, "Width")), h = Library.num(library.getObject(d, "Height"));
			boolean mask = Boolean.TRUE.equals(library.getObject(d, "ImageMask"));
			// Stencil masks always have 1 bit and 1 component per pixel.
			int bpc = mask ? 1 : Library.num(library.getObject(d, "BitsPerComponent"));
			Object cs = library.getObject(d, "ColorSpace");
			byte[] lut = null;
			int n = components(cs), lutN = 0;
			if (cs instanceof Vector && "Indexed".equals(((Vector) cs).get(0))) {
				Vector v = (Vector) cs;
				lutN = components(library.resolve(v.get(1)));
				Object l = library.resolve(v.get(3));
				lut = l instanceof Stream ? ((Stream) l).getBytes() : (byte[]) l;
				// Indexed images have one sample per pixel, which picks an entry of lutN bytes in
				// the lookup table.
				n = 1;
			}
			if (mask)
				n = 1;
			// A missing or non-positive width, height or bit depth yields no image.
			if (w <= 0 || h <= 0 || bpc <= 0)
				return null;
			byte[] data = x.getBytes();
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			// Rows are padded to whole bytes. For example, w 10, n 1 and bpc 1 give 10 bits,
			// rounded up to 16. max is capped at 255, so at 16 bits only each sample's high byte
			// is read.
			int rowBits = (w * n * bpc + 7) / 8 * 8, max = (1 << Math.min(bpc, 8)) - 1;
			float[] v = new float[4];
			for (int py = 0; py < h; py++)
				for (int px = 0; px < w; px++) {
					for (int k = 0; k < n; k++) {
						int bit = py * rowBits + (px * n + k) * bpc, at = bit >> 3;
						// Samples smaller than a byte are shifted out of it. With bpc 2 at bit 6
						// the shift is 8-6-2 = 0. Bytes beyond the data read as 0.
						int s = at >= data.length ? 0 : bpc >= 8 ? data[at] & 255 : (data[at] >> (8 - (bit & 7) - bpc)) & max;
						v[k] = s / (float) max;
					}
					int argb;
					if (mask)
						argb = v[0] == 0 ? gs.fill.getRGB() : 0;
					else if (lut != null) {
						// Multiplying v[0] by max restores the index. For example, index 3 with an
						// RGB base reads table bytes 9 to 11.
						int i = Math.round(v[0] * max) * lutN;
						for (int k = 0; k < lutN; k++)
							v[k] = i + k < lut.length ? (lut[i + k] & 255) / 255f : 0;
						argb = rgb(v, lutN);
					} else
						argb = rgb(v, n);
					img.setRGB(px, py, argb);
				}
			return img;
		} catch (Exception e) {
			Debug.debug("image: " + e);
			return null;
		}
	}

	private int components(Object cs) {
		if (cs instanceof Vector) {
			Object kind = ((Vector) cs).get(0);
			if ("ICCBased".equals(kind))
				return Library.num(library.getObject(((Stream) library.resolve(((Vector) cs).get(1))).getProps(), "N"));
			cs = kind;
		}
		// Every other name, including gray spaces, unknown ones and Indexed itself, counts as 1
		// component.
		return "DeviceRGB".equals(cs) || "CalRGB".equals(cs) || "RGB".equals(cs) ? 3 : "DeviceCMYK".equals(cs) || "CMYK".equals(cs) ? 4 : 1;
	}

	private static int rgb(float[] v, int n) {
		Color c = n == 3 ? new Color(v[0], v[1], v[2])
				: n == 4 ? new Color((1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]))
				: new Color(v[0], v[0], v[0]);
		return c.getRGB();
	}

	/** Skips an inline image: its entries up to ID, then the data up to EI. */
	private void skipInlineImage(Library.Lexer lx) {
		Object o;
		while ((o = lx.token()) != null && !Library.Lexer.is(o, "ID"))
			;
		byte[] b = lx.b;
		// The +1 skips the single whitespace byte that follows ID.
		int p = lx.pos + 1;
		// EI counts only with whitespace on both sides, so the bytes 'EI' inside image data do not
		// end the scan. Lexing resumes just after EI.
		while (p + 2 < b.length && !((b[p] == 'E' && b[p + 1] == 'I') && (b[p - 1] <= ' ') && b[p + 2] <= ' '))
			p++;
		lx.pos = p + 2;
	}
}
