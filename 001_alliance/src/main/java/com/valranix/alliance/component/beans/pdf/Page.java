package com.valranix.alliance.component.beans.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A single PDF page shown as a Swing component. It parses its content lazily in init and can be
 * dragged to scroll or clicked to zoom when the library is interactive.
 */
class Page
extends JComponent
implements MouseListener, MouseMotionListener
{	private Library		library;
	private Hashtable	props;
	private Pages		parent;
	private Resources	resources;
	private Vector		annots;
	public  String		annotsHTML;
	private boolean		inited = false;

	Rectangle2D.Float	mediabox;
	Rectangle2D.Float	cropbox;
	Vector				contents;
	Shapes				shapes	= null;
	private Point		lastpos	= new Point();
	private Point		zoomcenter = null;


	Page(Library lib, Hashtable hash)
	{	this.library	= lib;
		this.props		= hash;

		setOpaque(true);
		setBackground(Color.white);
		setAutoscrolls(false);
	}

	// lazy initialization, be careful of thread concurrency
	synchronized void
	init()
	{	if(inited)
			return;
		parent = (Pages) library.getObject(props, "Parent");
		Vector box = (Vector) library.getObject(props, "MediaBox");
		// PDF boxes are [llx lly urx ury]. Each value is truncated to int, then the upper-right
		// corner becomes width and height. For example, [10 20 610 800] gives x 10, y 20, width
		// 600, height 780.
		if(box != null)
		{	mediabox =
				new Rectangle2D.Float(((Float) box.elementAt(0)).intValue(),
									  ((Float) box.elementAt(1)).intValue(),
									  ((Float) box.elementAt(2)).intValue(),
									  ((Float) box.elementAt(3)).intValue());
			mediabox.width	-= mediabox.x;
			mediabox.height	-= mediabox.y;
		}

		// search parent
		Pages p = parent;
		// With no MediaBox of its own, the page takes the box from the nearest ancestor Pages
		// whose mediabox is set.
		while(mediabox == null)
		{	mediabox = p.mediabox;
			p		 = p.parent;
		}

		setPreferredSize(new Dimension((int) mediabox.width,
									   (int) mediabox.height));
		setVisible(true);

		// content
		Object cont = library.getObject(props, "Contents");
		// Contents is either one stream or an array of references to streams. With no Contents at
		// all, contents stays null and the page gets empty Shapes below.
		if(cont instanceof Stream)	// single stream
		{	contents = new Vector();
			contents.addElement(cont);
		}
		else
			if(cont instanceof Vector) // multiple streams
			{	Vector conts	= (Vector) cont;
				contents		= new Vector();
				for(int i = 0; i < conts.size(); i++)
					contents.addElement(library.getObject((Reference) conts.elementAt(i)));
			}
		// resources
		Hashtable dict = props;
		// Resources is inherited, so walk up the Parent chain until some dictionary defines it.
		// The walk stops with dict null at the root, and the page has no resources.
		while(dict != null && ! library.nameQ(dict, "Resources"))
		{	Pages pgs = (Pages) library.getObject(dict, "Parent");
			dict = (pgs != null) ? pgs.getProps() : null;
		}
		resources = new Resources(library, library.getHashtable(dict, "Resources"));
		// cropbox, possibly inherited from a parent
		dict = props;
		// CropBox is inherited the same way. The walk stops with dict null at the root.
		while(dict != null && ! library.nameQ(dict, "CropBox"))
		{	Pages pgs = (Pages) library.getObject(dict, "Parent");
			if(pgs != null)
				dict = pgs.getProps();
			else
				dict = null;
		}
		box = (Vector) library.getObject(dict, "CropBox");
		if(box != null)
		{	cropbox =
				new Rectangle2D.Float(((Float) box.elementAt(0)).intValue(),
									  ((Float) box.elementAt(1)).intValue(),
									  ((Float) box.elementAt(2)).intValue(),
									  ((Float) box.elementAt(3)).intValue());
			cropbox.width	-= cropbox.x;
			cropbox.height	-= cropbox.y;
		}
		else
			cropbox = mediabox;
		// annotations
		Object annotsObj = library.getObject(props, "Annots");
		if(annotsObj != null)
		{	Vector annotVec = (Vector)annotsObj;
			annots			= new Vector();
			for(int i = 0; i < annotVec.size(); i++)
				annots.addElement(new Annotation(library,
												 (Hashtable) library.getObject((Reference) annotVec.elementAt(i))));
			PagesPeer pagesPeer = getPagesPeer();
			if(pagesPeer != null)
			{	float scaleFactor = pagesPeer.getScaleFactor();
				setAnnots(scaleFactor);
			}
		}
		// add mouse listener
		if(library.isInteractive())
		{	addMouseListener(this);
			addMouseMotionListener(this);
		}

		// parse contents
		int size = 0;
		if(contents != null)
		{	for(int st = 0; st < contents.size(); st++)
				size += ((Stream) contents.elementAt(st)).getBytes().length;
			// All streams are joined into one byte array so the parser reads them as one
			// continuous content sequence. Sizes are summed first to allocate exactly.
			byte[] source = new byte[size];
			int pointer = 0;
			for(int st = 0; st < contents.size(); st++)
			{	System.arraycopy(((Stream) contents.elementAt(st)).getBytes(),
								 0,
								 source,
								 pointer,
								 ((Stream) contents.elementAt(st)).getBytes().length);
				pointer += ((Stream) contents.elementAt(st)).getBytes().length;
			}
			ContentParser parser = new ContentParser(library, resources);
			shapes = parser.parse(source);
		}
		else
			shapes = new Shapes();

		// Set only after every step has succeeded. If a step throws, inited stays false and the
		// next call starts over from the top. The lock is shared with paintComponent, so painting
		// never sees half-built shapes.
		inited = true;
	}

	public PagesPeer
	getPagesPeer()
	{	PagesPeer peer = (PagesPeer) SwingUtilities.getAncestorOfClass(PagesPeer.class, this);
		return peer;
	}

	void
	setAnnots(float scaleFactor)
	{	annotsHTML = "";
		if(annots != null)
		{	for(int i = 0; i < annots.size(); i++)
			{	Annotation annot = (Annotation) annots.elementAt(i);
				if(annot.action != null && annot.action.URI != null)
				{// add an html client-side imagemap entry
					// Only link annotations with a URI become area entries. The y values are
					// flipped because PDF's origin is bottom-left and HTML's is top-left. For
					// example, with page height 792, rect minY 700, maxY 720 and scale 1, this
					// gives 92 and 72. The coords are written right/bottom first, then left/top.
					annotsHTML += "<area shape=\"rect\" coords=\"" + (int) (annot.rect.getMaxX() * scaleFactor)
								+ "," + (int) ((mediabox.getHeight() - annot.rect.getMinY()) * scaleFactor)
								+ "," + (int) (annot.rect.getMinX() * scaleFactor)
								+ "," + (int) ((mediabox.getHeight() - annot.rect.getMaxY()) * scaleFactor)
								+ "\" href=\"" + escapeAttribute(String.valueOf(annot.action.URI))
								+ "\" target=\"_blank\">\n";
				}
			}
		}
	}

	// escape a value for use inside a double-quoted html attribute
	private static String
	escapeAttribute(String value)
	{	return value.replace("&", "&amp;")
					.replace("\"", "&quot;")
					.replace("<", "&lt;")
					.replace(">", "&gt;");
	}

	private int maxUnitIncrement = 1;
	/*
	This method returns the preferred scrollable viewport size expressed in
	pixels.  For block scrolling and unit scrolling to work properly, it is
	recommended that the width and height of this dimension be
	a multiple of maxUnitIncrement.
	*/
	public
	Dimension getPreferredScrollableViewportSize()
	{	return getPreferredSize();
	}

	/*
	"visibleRect" - The view area visible within the viewport
	"orientation" - Either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
	"direction"   - Less than zero to scroll up/left, greater than zero for down/right.
	*/
	public int
	getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{	int cur = 0;
		if(orientation == SwingConstants.HORIZONTAL)
			cur = visibleRect.x;
		else
			cur = visibleRect.y;
		if(direction < 0)
		{	int newPosition = cur - (cur / maxUnitIncrement) * maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		}
		else
			return ((cur / maxUnitIncrement) + 1) * maxUnitIncrement - cur;
	}

	/*
	"visibleRect" - The view area visible within the viewport
	"orientation" - Either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
	"direction"   - Less than zero to scroll up/left, greater than zero for down/right.
	*/
	public int
	getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{	if(orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	//Return true if a viewport should always force the width of this Scrollable to match the width of the viewport.
	public boolean
	getScrollableTracksViewportWidth()
	{	return false;
	}

	//Return true if a viewport should always force the height of this Scrollable to match the height of the viewport.
	public boolean
	getScrollableTracksViewportHeight()
	{	return false;
	}

	/*
	Set the value returned by getScrollableUnitIncrement to pixels.
	*/
	public void
	setMaxUnitIncrement(int pixels)
	{	maxUnitIncrement = pixels;
	}

	/**
	 * Synchronized with init so painting waits until the shapes are complete.
	 */
	@Override
	public synchronized void
	paintComponent(Graphics graphics)
	{	float scaleFactor	= getPagesPeer().getAbsoluteScaleFactor();
		int	  rotation		= getPagesPeer().getRotation();

		// fill complete space (for dragging)
		if(library.isInteractive())
		{	graphics.setColor(Color.gray);
			graphics.fillRect(0,
							  0,
							  getSize().width,
							  getSize().height);
		}
		// PDF coordinates have their origin at the lower left
		Graphics2D g2 = (Graphics2D) graphics;
		// correct coordinate system
		g2.scale(1.0, -1.0);		// flip vertical
		// The flip and this shift move the origin to the bottom-left edge. Scaling comes next, so
		// later translations are in unscaled page units.
		g2.translate(0, -getSize().height);
		g2.scale(scaleFactor, scaleFactor);
		// rotate page
		g2.rotate(rotation * Math.PI / 180.0);
		// Rotating about the origin moves the page out of the visible quadrant. Each shift by the
		// mediabox size brings it back.
		if(rotation == 90)
			g2.translate(0, -mediabox.height);
		if(rotation == 180)
			g2.translate(-mediabox.width, -mediabox.height);
		if(rotation == 270)
			g2.translate(-mediabox.width, 0);
		// fill the background (sheet) only in interactive mode
		if(library.isInteractive())
		{	// add shadow
			g2.setColor(Color.black);
			// Drawn before the white sheet so only a 2-unit black edge remains visible.
			g2.fillRect(2, -2, (int) mediabox.width + 2, (int) mediabox.height - 2);
		}

		// paint white sheet
		g2.setColor(Color.white);
		g2.fillRect((int) mediabox.x,
					(int) mediabox.y,
					(int) mediabox.width,
					(int) mediabox.height);
		if(library.isAntiAlias()) // enable antialiasing
		{	g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
													RenderingHints.VALUE_ANTIALIAS_ON));
			g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
													RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
		}
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS,
												RenderingHints.VALUE_FRACTIONALMETRICS_ON));
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING,
												RenderingHints.VALUE_RENDER_QUALITY));
		if(shapes != null)
			shapes.paint(g2, this);
	}

	void
	setZoom(float scaleFactor, int rotation)
	{	sizeMod(scaleFactor, rotation);
		setAnnots(scaleFactor);
	}
	/** get the absolute zoom factor (combined PagesPeer relative zoom and pdf zoom).
	*/
	float
	getZoom()
	{	return getPagesPeer().getAbsoluteScaleFactor();
	}

	void
	zoomIn()
	{	PagesPeer pp	= getPagesPeer();
		float scale		= pp.getScaleFactor();
		float newScale	= scale * PagesPeer.ZOOM_FACTOR;
		// -1 and 0 mark the fit modes, so there is no numeric scale to multiply. Zooming starts
		// from 1.2. Otherwise 1.0 becomes 1.2, then 1.44.
		if(pp.isFitToPage() || pp.isFitToWidth())
			newScale = PagesPeer.ZOOM_FACTOR;
		int rotation = pp.getRotation();
		// communicate new scale factor to pages peer
		pp.setScaleFactor(newScale);
		setZoom(newScale, rotation);
	}
	void
	zoomOut()
	{	PagesPeer pp	= getPagesPeer();
		float scale		= pp.getScaleFactor();
		float newScale	= scale / PagesPeer.ZOOM_FACTOR;
		if(pp.isFitToPage() || pp.isFitToWidth())
			newScale = 5.0f / 6.0f;
		int rotation = pp.getRotation();
		// communicate new scale factor to pages peer
		pp.setScaleFactor(newScale);
		setZoom(newScale, rotation);
	}
	/**
	* rotate the page to the left.
	*/
	void
	rotateLeft()
	{	PagesPeer pp = getPagesPeer();
		if(pp != null)
		{	int rotadd	= 90;
			int rota	= pp.getRotation();
			rota += rotadd;
			rota %= 360;
			// resize the page
			float scale = pp.getAbsoluteScaleFactor();
			sizeMod(scale, rota);
		}
	}

	/**
	* rotate the page to the right.
	*/
	void
	rotateRight()
	{	PagesPeer pp = getPagesPeer();
		if(pp != null)
		{	int rotadd	= 270;
			int rota	= pp.getRotation();
			rota += rotadd;
			rota %= 360;
			// resize the page
			float scale = pp.getAbsoluteScaleFactor();
			sizeMod(scale, rota);
		}
	}

	/**
	* MouseListener interface implementation.
	*/
	public void
	mouseClicked(MouseEvent event)
	{	PagesPeer pp = getPagesPeer();
		// A click on an unfocused scroll pane only takes focus and does not zoom.
		if(pp != null && ! pp.scrollpane.isFocusOwner())
		{	pp.scrollpane.requestFocusInWindow();
			return;
		}
		float scaleFactor = pp.getAbsoluteScaleFactor();
		// relative to page with unzoomed dimensions - annotations imply this
		zoomcenter = new Point((int) (event.getX() / scaleFactor), (int) (event.getY() / scaleFactor));
		if((event.getModifiers() & 0x1f5) != 0)
		{	if((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
			{	// meta on mac, control elsewhere zooms out
				// Mac uses Meta for zoom out and other systems use Ctrl.
				int mask = System.getProperty("os.name", "").toLowerCase().startsWith("mac") ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
				if((event.getModifiersEx() & mask) == mask)
					pp.zoomOut();
				else
					pp.zoomIn();
			}
		}
	}
	public void mousePressed(MouseEvent e)	{}
	public void mouseReleased(MouseEvent e)	{}
	public void mouseEntered(MouseEvent e)	{}
	public void mouseExited(MouseEvent e)	{}


	// MouseMotionListener interface implementation
	public void
	mouseDragged(MouseEvent event)
	{	PagesPeer pp				= getPagesPeer();

        JScrollBar vsb				= pp.scrollpane.getVerticalScrollBar();
        JScrollBar hsb				= pp.scrollpane.getHorizontalScrollBar();
		// diff to last position
		Point newpos    = new Point((int) event.getPoint().getX()-hsb.getValue(), (int) event.getPoint().getY()-vsb.getValue());
        int   x			= (int) (hsb.getValue() - (newpos.getX() - lastpos.getX()));	// +dx dragging left
        int   y			= (int) (vsb.getValue() - (newpos.getY() - lastpos.getY()));	// +dy dragging down
        hsb.setValue(x);
        vsb.setValue(y);
        lastpos.setLocation(newpos);
	}
    public void
    mouseMoved(MouseEvent event)
	{	PagesPeer pp				= getPagesPeer();
        JScrollBar vsb				= pp.scrollpane.getVerticalScrollBar();
        JScrollBar hsb				= pp.scrollpane.getHorizontalScrollBar();
        // Tracking while hovering gives the first drag event a correct starting point.
        lastpos.setLocation(event.getPoint().getX()-hsb.getValue(), event.getPoint().getY()-vsb.getValue());
	}

	int getMaxWidth()
	{	int rotation = getPagesPeer().getRotation();
		// At 90 and 270 degrees, width and height swap.
		if(rotation == 90 || rotation == 270)
			return (int) mediabox.height;
		return (int) mediabox.width;
	}

	int getMaxHeight()
	{	int rotation = getPagesPeer().getRotation();
		if(rotation == 90 || rotation == 270)
			return (int) mediabox.width;
		return (int) mediabox.height;
	}

	@Override
	public String
	toString()
	{	return "PAGE= " + props.toString();
	}


	void
	sizeMod(float scaleFactor, int rotation)
	{	if(rotation == 90 || rotation == 270)
			setPreferredSize(new Dimension((int) (mediabox.height * scaleFactor), (int) (mediabox.width * scaleFactor)));
		else
			setPreferredSize(new Dimension((int) (mediabox.width * scaleFactor), (int) (mediabox.height * scaleFactor)));
 		if(library.isInteractive())
		{	PagesPeer pp = getPagesPeer();
			if(pp == null)
				return;
			JScrollPane sp		= pp.scrollpane;
			JViewport viewport	= sp.getViewport();
			JScrollBar vsb		= sp.getVerticalScrollBar();
			JScrollBar hsb		= sp.getHorizontalScrollBar();
			if(zoomcenter != null) // restore view to zoomcenter previously defined in mouseClicked()
			{	//center the clicked point in the viewport.
				// Centres the clicked point. At scale 1.8, a stored x of 200 becomes 360 minus
				// half the viewport width. It is used once, then cleared.
				int x = (int) (zoomcenter.x * scaleFactor - viewport.getWidth() / 2);
				int y = (int) (zoomcenter.y * scaleFactor - viewport.getHeight() / 2);
				sp.getViewport().setViewPosition(new Point(x, y));
				zoomcenter = null;
			}
			else // restore view
			{	vsb.setValue(1);
				hsb.setValue(1);
			}
			// The scroll pane must see the new preferred size before the view position settles.
			revalidate();
			repaint();
		}
	}

	@Override
	protected void
	finalize()
	{}

	/**
	 * Call only after init, because shapes is null until then.
	 */
	Vector
	getText()
	{	return shapes.getText();
	}

	Vector
	getImages()
	{	return shapes.getImages();
	}

}
