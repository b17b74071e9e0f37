/*
 * Writes small PDFs byte by byte and checks Document on them. The page tree is stored either in a
 * classic cross-reference table or in an object stream reached through a cross-reference stream,
 * and each form must give two pages, the page text and the red rectangle at the right pixels. A
 * file without any cross-reference must throw IOException. With a display, Viewer must show the
 * page, keep the second page's size across a resize, swap its width and height on rotateLeft, and
 * stay on the last page when scrolled down.
 */
package com.valranix.alliance.component.beans.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JFrame;

import org.junit.Test;

public class ViewerTest {
	/**
	 * The content stream draws "Hello PDF" in 24-point F1 with its baseline at (72, 700). It then
	 * fills a red 200 by 150 rectangle whose lower left corner is at (100, 100).
	 */
	static final String TEXT = "BT /F1 24 Tf 72 700 Td (Hello PDF) Tj ET 1 0 0 rg 100 100 200 150 re f\n";
	/**
	 * OBJECTS[i] is object number i + 1. Index 3 is null because object 4, the content stream, is
	 * written by stream() instead. Object 6, the second page, has no Resources and reuses content
	 * 4.
	 */
	static final String[] OBJECTS = {"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R 6 0 R] /Count 2 /MediaBox [0 0 612 792] >>",
			"<< /Type /Page /Parent 2 0 R /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>", null,
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
			"<< /Type /Page /Parent 2 0 R /Contents 4 0 R >>"};

	static byte[] deflate(byte[] b) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(b);
		}
		return z.toByteArray();
	}

	static void stream(ByteArrayOutputStream out, int num, String dict, byte[] data) throws IOException {
		out.write((num + " 0 obj\n<< " + dict + " /Length " + data.length + " /Filter /FlateDecode >>\nstream\n").getBytes());
		out.write(data);
		out.write("\nendstream\nendobj\n".getBytes());
	}

	/**
	 * Two pages, each with a line of text and a red rectangle (the second with no Resources anywhere in its
	 * page tree); the page tree in a cross-reference table,
	 * or (compressed) in an object stream found through a cross-reference stream.
	 */
	static File pdf(boolean compressed) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.5\n".getBytes());
		// off[n] holds the byte offset of object n. Slots 0 to 8 cover the free entry 0 and
		// objects 1 to 8.
		int[] off = new int[9];
		off[4] = out.size();
		stream(out, 4, "", deflate(TEXT.getBytes()));
		StringBuilder head = new StringBuilder(), body = new StringBuilder();
		for (int i : new int[] {0, 1, 2, 4, 5}) {
			if (compressed) {
				// The object stream header pairs each object number with its offset counted from
				// the start of the body. /First is the header's length, so those offsets start
				// right after it: the first pair reads "1 0 ".
				head.append(i + 1).append(' ').append(body.length()).append(' ');
				body.append(OBJECTS[i]).append('\n');
			} else {
				off[i + 1] = out.size();
				out.write((i + 1 + " 0 obj\n" + OBJECTS[i] + "\nendobj\n").getBytes());
			}
		}
		int xref = out.size();
		if (compressed) {
			off[7] = out.size();
			stream(out, 7, "/Type /ObjStm /N 5 /First " + head.length(), deflate((head + "" + body).getBytes()));
			xref = off[8] = out.size();
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			for (int n = 0; n < 9; n++) {
				// With /W [1 2 1], each row is a type byte, a two-byte field and a one-byte index.
				// Type 0 marks the free entry, and type 1 gives a file offset, which must stay
				// below 65536 to fit. Type 2 places an object in object stream 7 at an index:
				// objects 1 to 3 sit at 0 to 2, while 5 and 6 sit at 3 and 4, since object 4 is
				// outside the stream.
				boolean inStream = n == 1 || n == 2 || n == 3 || n == 5 || n == 6;
				int v = inStream ? 7 : off[n];
				rows.write(new byte[] {(byte) (n == 0 ? 0 : inStream ? 2 : 1), (byte) (v >> 8), (byte) v, (byte) (inStream ? (n >= 5 ? n - 2 : n - 1) : 0)});
			}
			stream(out, 8, "/Type /XRef /Size 9 /W [1 2 1] /Root 1 0 R", deflate(rows.toByteArray()));
		} else {
			// The classic table lists entries 0 to 6, one 20-byte line each. startxref points at
			// the "xref" keyword recorded earlier.
			StringBuilder x = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
			for (int n = 1; n < 7; n++)
				x.append(String.format("%010d 00000 n \n", off[n]));
			out.write((x + "trailer\n<< /Size 7 /Root 1 0 R >>\n").getBytes());
		}
		out.write(("startxref\n" + xref + "\n%%EOF\n").getBytes());
		File f = File.createTempFile("viewer", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	/**
	 * Lays out the whole component tree without showing a window, so rendering works even when
	 * headless.
	 */
	static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				layout(k);
	}

	/** Paints the current page at scale 1 into an image of the page's size. */
	static BufferedImage render(Document document) {
		Component peer = document.getPeer();
		peer.setSize(700, 900);
		layout(peer);
		document.setScaleFactor(1f);
		Page page = document.getCatalog().getPages().currentPage();
		page.setSize(612, 792);
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		page.paintComponent(img.createGraphics());
		return img;
	}

	/**
	 * Only the low (blue) byte is tested, so red pixels count as dark too. That is why the text
	 * regions checked lie away from the rectangle.
	 */
	static boolean dark(BufferedImage img, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((img.getRGB(x, y) & 0xff) < 100)
					return true;
		return false;
	}

	@Test
	public void documentReadsPageTextAndShapes() throws Exception {
		for (boolean compressed : new boolean[] {false, true}) {
			Document document = new Document();
			document.setFile(pdf(compressed).getPath());
			assertEquals(2, document.getNumberOfPages());
			Page page = document.getCatalog().getPages().getPage(0);
			assertEquals(612, page.mediabox.width, 0);
			assertEquals("[Hello PDF]", page.getText().toString());
			BufferedImage img = render(document);
			// PDF y runs upwards: the rectangle 100..300 x 100..250 lies at rows 542..692
			assertEquals(Color.red.getRGB(), img.getRGB(200, 792 - 175));
			assertEquals(Color.white.getRGB(), img.getRGB(400, 792 - 175));
			// The baseline at y 700 is row 92, and 24-point capitals reach up to about row 74.
			// Rows 94 to 101 below the baseline must stay free of ink.
			assertTrue("text is drawn above the baseline", dark(img, 72, 792 - 718, 190, 792 - 700));
			assertTrue("nothing below it", !dark(img, 72, 792 - 698, 190, 792 - 690));
		}
	}

	@Test(expected = IOException.class)
	public void fileWithoutCrossReferenceIsRefused() throws Exception {
		File f = File.createTempFile("viewer", ".pdf");
		f.deleteOnExit();
		// The file has a header and one object but no xref table and no startxref.
		Files.write(f.toPath(), "%PDF-1.4\n1 0 obj << >> endobj\n".getBytes());
		new Document().setFile(f.getPath());
	}

	/** Needs a display (the viewer sizes itself to the screen): runs under Xvfb. */
	@Test
	public void viewerShowsThePage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Viewer viewer = new Viewer();
		viewer.setUrl(pdf(false).toURI().toURL());
		JFrame frame = new JFrame();
		frame.getContentPane().add(viewer);
		frame.setSize(700, 900);
		frame.setVisible(true);
		try {
			assertEquals("application/pdf", viewer.getMIMEString());
			assertEquals(2, viewer.document.getNumberOfPages());
			BufferedImage img = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
			javax.swing.SwingUtilities.invokeAndWait(() -> viewer.paint(img.createGraphics()));
			boolean red = false;
			for (int x = 0; x < 700 && !red; x++)
				for (int y = 0; y < 900 && !red; y++)
					red = img.getRGB(x, y) == Color.red.getRGB();
			assertTrue("the page's rectangle is shown", red);
			PagesPeer peer = viewer.document.getCatalog().getPages().getPeer();
			Dimension[] size = new Dimension[3];
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				viewer.document.goToNextPage();
				size[0] = peer.currentPage().getPreferredSize();
				// componentResized(null) acts as a resize of the pages view. The page's preferred
				// size must come out unchanged.
				peer.componentResized(null);
				size[1] = peer.currentPage().getPreferredSize();
				viewer.document.rotateLeft();
				size[2] = peer.currentPage().getPreferredSize();
			});
			assertEquals(1, viewer.document.getCurrentPageNumber());
			assertTrue("the second page has a size: " + size[0], size[0].width > 0 && size[0].height > 0);
			assertEquals("as a resize gives it", size[1], size[0]);
			assertEquals("turned left in fit mode", new Dimension(size[0].height, size[0].width), size[2]);
			javax.swing.SwingUtilities.invokeAndWait(() ->
				javax.swing.SwingUtilities.getUIActionMap(peer.scrollpane).get("scrollDown").actionPerformed(null));
			assertEquals("page down on the last page stays there", 1, peer.getPageNumber());
			assertEquals(1, viewer.getPageNumber());
		} finally {
			frame.dispose();
		}
	}
}
