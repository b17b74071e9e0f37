package com.valranix.alliance.component.beans.pdf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * What a page's content draws, in order: filled and stroked paths, text and images, each with its
 * transformation into page space, its clip (in page space) and colour.
 */
class Shapes {
	static final int FILL = 0, STROKE = 1, TEXT = 2, IMAGE = 3;

	private Vector items = new Vector();
	private Vector text = new Vector();
	private Vector images = new Vector();

	private static class Item {
		int kind;
		Object what;
		AffineTransform at;
		Shape clip;
		Color color;
		Stroke stroke;
		Font font;
	}

	/**
	 * Adds a path (FILL, STROKE), a String (TEXT; a null colour keeps it invisible) or an Image
	 * (IMAGE) drawn through the transformation.
	 */
	void add(int kind, Object what, AffineTransform at, Shape clip, Color color, Stroke stroke, Font font) {
		Item i = new Item();
		i.kind = kind;
		i.what = what;
		i.at = new AffineTransform(at);
		i.clip = clip;
		i.color = color;
		i.stroke = stroke;
		i.font = font;
		items.add(i);
		if (kind == TEXT)
			text.add(what);
		if (kind == IMAGE)
			images.add(what);
	}

	/** Paints into a graphics whose transformation maps page space (y up). */
	void paint(Graphics2D g, Page page) {
		AffineTransform base = g.getTransform();
		Shape clip = g.getClip();
		Stroke stroke = g.getStroke();
		for (int n = 0; n < items.size(); n++) {
			Item i = (Item) items.get(n);
			g.setTransform(base);
			g.setClip(clip);
			if (i.clip != null)
				g.clip(i.clip);
			g.transform(i.at);
			if (i.color != null)
				g.setColor(i.color);
			if (i.kind == FILL)
				g.fill((Shape) i.what);
			else if (i.kind == STROKE) {
				g.setStroke(i.stroke);
				g.draw((Shape) i.what);
			} else if (i.kind == TEXT && i.color != null) {
				g.setFont(i.font);
				g.scale(1, -1);
				g.drawString((String) i.what, 0, 0);
			} else if (i.kind == IMAGE)
				g.drawImage((Image) i.what, 0, 0, null);
		}
		g.setTransform(base);
		g.setClip(clip);
		g.setStroke(stroke);
	}

	/** The shown strings, in content order. */
	Vector getText() {
		return text;
	}

	Vector getImages() {
		return images;
	}

	/** Writes the paths and text (not images or clips) as an SVG picture of the given page size. */
	void exportSVG(Writer w, double width, double height) throws IOException {
		w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\">\n");
		w.write("<g transform=\"matrix(1 0 0 -1 0 " + height + ")\">\n");
		double[] c = new double[6];
		for (int n = 0; n < items.size(); n++) {
			Item i = (Item) items.get(n);
			String color = i.color == null ? "none" : String.format("#%06x", i.color.getRGB() & 0xffffff);
			if (i.kind == FILL || i.kind == STROKE) {
				StringBuilder d = new StringBuilder();
				for (PathIterator p = ((Shape) i.what).getPathIterator(i.at); !p.isDone(); p.next()) {
					int type = p.currentSegment(c);
					d.append("MLQCZ".charAt(type));
					for (int k = 0; k < (type == PathIterator.SEG_CLOSE ? 0 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CUBICTO ? 6 : 2); k++)
						d.append(' ').append((float) c[k]);
				}
				w.write("<path d=\"" + d + (i.kind == FILL
						? "\" fill=\"" + color + "\"/>\n"
						: "\" fill=\"none\" stroke=\"" + color + "\" stroke-width=\""
								+ (float) (((java.awt.BasicStroke) i.stroke).getLineWidth() * Math.sqrt(Math.abs(i.at.getDeterminant()))) + "\"/>\n"));
			} else if (i.kind == TEXT && i.color != null) {
				i.at.getMatrix(c);
				String s = ((String) i.what).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				w.write("<text transform=\"matrix(" + c[0] + " " + c[1] + " " + c[2] + " " + c[3] + " " + c[4] + " " + c[5]
						+ ") scale(1 -1)\" font-family=\"" + i.font.getFamily() + "\" font-size=\"" + i.font.getSize2D()
						+ "\" fill=\"" + color + "\">" + s + "</text>\n");
			}
		}
		w.write("</g>\n</svg>\n");
	}
}
