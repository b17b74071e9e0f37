package com.valranix.alliance.component.beans.pdf;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;

/**
 * A PDF document opened from a URL or file: its catalog and page tree, and the view (PagesPeer)
 * that shows it. Page numbers are 0-based.
 */
class Document {
	private URL url;
	private Library library;
	private Catalog catalog;
	private PagesPeer peer;

	/** The document catalog, root of the page tree and the outlines. */
	static class Catalog extends Dictionary {
		Catalog(Library library, Hashtable props) {
			super(library, props);
		}

		Pages getPages() {
			return (Pages) library.getObject(props, "Pages");
		}
	}

	URL getUrl() {
		return url;
	}

	void setUrl(URL url) throws IOException {
		byte[] data;
		try (InputStream in = url.openStream()) {
			data = in.readAllBytes();
		}
		library = new Library(data);
		Hashtable root = library.getHashtable(library.trailer, "Root");
		if (root == null || !(library.getObject(root, "Pages") instanceof Pages))
			throw new IOException("No page tree in " + url);
		catalog = new Catalog(library, root);
		catalog.getPages().init();
		peer = null;
		this.url = url;
	}

	void setFile(String pathname) throws IOException {
		setUrl(new File(pathname).toURI().toURL());
	}

	Catalog getCatalog() {
		return catalog;
	}

	/** The view of the pages, with the outlines beside it when the document has any. */
	Component getPeer() {
		return peer();
	}

	private PagesPeer peer() {
		if (peer == null) {
			peer = catalog.getPages().getPeer();
			Hashtable outlines = library.getHashtable(catalog.getProps(), "Outlines");
			if (outlines != null && outlines.containsKey("First"))
				peer.setOutlines(new OutlinesPeer(library, outlines));
		}
		return peer;
	}

	int getNumberOfPages() {
		return catalog.getPages().numOfPages();
	}

	int getCurrentPageNumber() {
		return catalog.getPages().currentpage;
	}

	int getPageNumber() {
		return getCurrentPageNumber();
	}

	/** Shows the page; numbers outside the document are ignored. */
	void goToPage(int page) {
		if (page >= 0 && page < getNumberOfPages()) {
			peer().setPageNumber(page);
			peer().notifyObservers();
		}
	}

	void goToFirstPage() {
		goToPage(0);
	}

	void goToPreviousPage() {
		goToPage(getCurrentPageNumber() - 1);
	}

	void goToNextPage() {
		goToPage(getCurrentPageNumber() + 1);
	}

	void goToLastPage() {
		goToPage(getNumberOfPages() - 1);
	}

	/** -1 fits the page, 0 the width, a positive factor is absolute. */
	void setScaleFactor(float scaleFactor) {
		peer().setScaleFactor(scaleFactor);
		peer().notifyObservers();
	}

	float getScaleFactor() {
		return peer().getScaleFactor();
	}

	void zoomIn() {
		peer().zoomIn();
	}

	void zoomOut() {
		peer().zoomOut();
	}

	void rotateLeft() {
		peer().rotateLeft();
	}

	void rotateRight() {
		peer().rotateRight();
	}

	void setRotation(int rotation) {
		peer().setRotation(rotation);
	}

	int getRotation() {
		return peer().getRotation();
	}

	void setOutlinesVisible(boolean visible) {
		peer().setOutlinesVisible(visible);
	}

	int getDividerLocationPercent() {
		return peer().getDividerLocationPercent();
	}

	void setDividerLocationPercent(int percent) {
		peer().setDividerLocationPercent(percent);
	}

	Point getViewPosition() {
		return peer().getViewPosition();
	}

	void setViewPosition(Point position) {
		peer().setViewPosition(position);
	}

	void addDocumentObserver(DocumentObserver observer) {
		peer().addDocumentObserver(observer);
	}

	void addPropertyChangeListener(PropertyChangeListener listener) {
		peer().addPropertyChangeListener(listener);
	}

	void removePropertyChangeListener(PropertyChangeListener listener) {
		peer().removePropertyChangeListener(listener);
	}

	/** Prints the 0-based, inclusive page range (Pages counts from 1). */
	void print(int fromPage, int toPage, boolean shrinkToPrintableArea) {
		catalog.getPages().print(fromPage + 1, toPage + 1, shrinkToPrintableArea);
	}

	/** Writes the page as SVG and closes the writer. */
	void exportSVG(int page, Writer writer) throws IOException {
		try (Writer w = writer) {
			Page p = catalog.getPages().getPage(page);
			p.shapes.exportSVG(w, p.mediabox.width, p.mediabox.height);
		}
	}
}
