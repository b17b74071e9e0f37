/*
 * Flattens a page-tree node into one ordered list of leaf Page objects by following its "Kids"
 * references, recursing into nested nodes, and maps each reference to its page so a reference can
 * be turned into a page index. The class is its own Pageable and Printable: the two print entry
 * points set up a PrinterJob, and the job calls back print(Graphics, PageFormat, int) once per
 * page. A ranged print sets the range fields before the job runs and resets them afterwards, and
 * both getNumberOfPages and the index shift in the callback read those fields. Pages are
 * initialized only when they are fetched or printed.
 */
package com.valranix.alliance.component.beans.pdf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Represents a node in the Page tree data structure.
*/
class Pages
extends Dictionary
implements Pageable, Printable
{	private PagesPeer	peer;
	/**
	 * Holds every Reference-to-Page pair, including those collected from nested nodes, so
	 * getPageNumber can resolve references to any leaf.
	 */
	Hashtable			refpages = new Hashtable();

	Rectangle2D.Float	mediabox;
	private Vector		kids = new Vector();
	Pages				parent;
	boolean				inited;

	protected int		currentpage = 0;
	boolean				printFitToMargin	= false;
	int					printFromPage		= -1;	// not initialized
	int					printToPage			= -1;	// not initialized
	int					printNumPage		= -1;	// not initialized

	PageFormat pageFormat;

	Pages(Library lib, Hashtable hash)
	{	super(lib, hash);
	}

	@Override
	void
	init()
	{	if(inited)
			return;
		parent	= (Pages) library.getObject(props, "Parent");
		Vector box	= (Vector) library.getObject(props, "MediaBox");
		if(box != null)
			mediabox =
				new Rectangle2D.Float(((Float) box.elementAt(0)).intValue(),
									  ((Float) box.elementAt(1)).intValue(),
									  ((Float) box.elementAt(2)).intValue() - ((Float) box.elementAt(0)).intValue(),
									  ((Float) box.elementAt(3)).intValue() - ((Float) box.elementAt(1)).intValue());

		box = (Vector) library.getObject(props, "Kids");
		Enumeration enumeration = box.elements();
		while(enumeration.hasMoreElements())
		{	Reference ref = (Reference) enumeration.nextElement();
			if(library.getObject(ref) instanceof Page)
			{	Page page = (Page) library.getObject(ref);
				kids.add(page);
				refpages.put(ref, page);
			}
			else
				if(library.getObject(ref) instanceof Pages)
				{	Pages pages = (Pages) library.getObject(ref);
					pages.init();
					for(int i = 0; i < pages.kids.size(); i++)
						kids.add(pages.kids.elementAt(i));
					refpages.putAll(pages.refpages);
				}
		}
		inited = true;
	}

	int
	getPageNumber(Reference ref)
	{	int i = -1;
		if(ref == null)
			return i;
		Page pg = (Page) refpages.get(ref);
		for(int j=0; j<kids.size(); j++)
			if(pg == (Page) kids.elementAt(j))
				i = j;
		return i;
	}

	Page
	currentPage()
	{	Page p = (Page) kids.elementAt(currentpage);
		p.init();
		return p;
	}
	/**
	* return no of pages to be printed.
	*/
	public int
	getNumberOfPages()
	{	if(printNumPage > 0)
			return printNumPage;
		else
			return kids.size();
	}

	/*
	* Parameter:
	*    pageIndex      The index of the page to be drawn.
	*/
	public int
	print(Graphics graphics, PageFormat pf, int pageIndex)
	{	PagesPeer pp = getPeer();
		// Without a peer, as in non-interactive mode, printing uses scale 1 and no rotation.
		float scaleFactor = pp != null ? pp.getAbsoluteScaleFactor() : 1f;
		int   rotation    = pp != null ? pp.getRotation() : 0;
		// examine and adjust pages range to be printed
		if(printFromPage >= 0 && printToPage >= 0)
		{	pageIndex += printFromPage;
			if(pageIndex < printFromPage || pageIndex > printToPage)
				return NO_SUCH_PAGE;
		}
		// examine pageIndex
		if(pageIndex < 0 || pageIndex >= kids.size())
			return NO_SUCH_PAGE;
		Page p = (Page) kids.elementAt(pageIndex);
		boolean oldInteractive = library.isInteractive();
		// Turning interactive off makes paintComponent skip the gray fill and the shadow, and
		// makes sizeMod leave the scroll bars alone; the old value is restored after painting.
		library.setInteractive(false);
		// paint page
		p.init();

		float oldZoomFactor	= scaleFactor;
		Dimension oldSize	= p.getSize();
		float cx;	// clip rect upper left
		float cy; 	// clip rect upper left
		float cw;	// clip rect width
		float ch;	// clip rect height
		if(printFitToMargin)
		{	cx = (float) pf.getImageableX();
			cy = (float) pf.getImageableY();
			cw = (float) pf.getImageableWidth();
			ch = (float) pf.getImageableHeight();
		}
		else
		{	cx = 0;
			cy = 0;
			cw = (float) pf.getWidth();
			ch = (float) pf.getHeight();
		}

		int pw = p.getMaxWidth();
		int ph = p.getMaxHeight();
		// scale in place
		float zw = cw / pw;
		float zh = ch / ph;
		// The smaller ratio wins so the whole page fits: a 612 by 792 page in a 576 by 720 area
		// gives zw 0.941 and zh 0.909, so the scale is 0.909.
		if(zw < zh)
			scaleFactor = zw;
		else
			scaleFactor = zh;

		p.setZoom(scaleFactor, rotation); // uses new absolute scale factor
        graphics.translate((int) cx, (int) cy);
		p.setSize((int) (pw*scaleFactor), (int) (ph*scaleFactor));

		// The page is sized to the scaled page before painting because paintComponent flips the y
		// axis using the component height.
		p.paintComponent(graphics);
		// restore
		scaleFactor = oldZoomFactor;
		p.setZoom(oldZoomFactor, rotation);
		p.setSize(oldSize);

		library.setInteractive(oldInteractive);
		p.invalidate();

		return PAGE_EXISTS;
	}

    public Printable
    getPrintable(int pageIndex)
	{	return this;
    }
    public PageFormat
    getPageFormat(int pageIndex)
	{	return pageFormat;
    }

	void
	print()
	{	PrinterJob pj	= PrinterJob.getPrinterJob();
		PageFormat pf	= pj.defaultPage();
		Paper p			= pf.getPaper();
		p.setImageableArea(0, 0, p.getWidth(), p.getHeight()); // full page area
		pf.setPaper(p);
		pf = pj.validatePage(pf); // convert yet unresolved orientation
		pageFormat = pj.pageDialog(pf);
		pj.setPageable(this);
		printFitToMargin = true;
		if(library.isInteractive())
		{	Object [] opt = { "YES", "NO" };
		    int n = JOptionPane.showOptionDialog(null,
						 						 "Fit to printable area ?",
						 						 "PDF Print Dialog",
						 						 JOptionPane.DEFAULT_OPTION,
						 						 JOptionPane.QUESTION_MESSAGE,
						 						 null, opt, opt[1]);
		    // Only the first button, "YES", returns YES_OPTION; choosing "NO" or closing the
		    // dialog leaves printing at full page size.
		    printFitToMargin = (n == JOptionPane.YES_OPTION);
		}
		if(pj.printDialog())
		{	try
			{	pj.print();
			}
			catch(Exception ex)
			{	ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Printing failed.", "PDF Print Dialog",
											  JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	void
	print(int fromPage, int toPage, boolean shrinkToPrintableArea)
	{	PrinterJob pj	= PrinterJob.getPrinterJob();
		PageFormat pf	= pj.defaultPage();
		Paper p			= pf.getPaper();
		p.setImageableArea(0, 0, p.getWidth(), p.getHeight()); // full page area
		pf.setPaper(p);
		pageFormat = pj.validatePage(pf) ; // convert yet unresolved orientation
		pj.setPageable(this);
		// define print range
		printFitToMargin = shrinkToPrintableArea;
		// Callers pass one-based inclusive page numbers, which are converted here to zero-based
		// kid indices.
		printFromPage	= fromPage - 1;
		printToPage		= toPage - 1;
		printNumPage	= printToPage - printFromPage + 1;	// inclusive of first and last
		try
		{	pj.print();
		}
		catch(Exception ex)
		{	ex.printStackTrace();
		}
		// reset
		printFitToMargin	= false;
		printFromPage		= -1;
		printToPage			= -1;
		printNumPage		= -1;
	}

	Page
	getPage(int pageNumber)
	{	Page p = (Page) kids.elementAt(pageNumber);
		p.init();
		return p;
	}

	int
	numOfPages()
	{	return kids.size();
	}

	PagesPeer
	getPeer()
	{	if(peer == null && library.isInteractive())
		{	peer = new PagesPeer(this);
			peer.showpage();
			peer.fitPage();
		}
		return peer;
	}

	@Override
	public String
	toString()
	{	return "PAGES= " + props.toString();
	}
}
