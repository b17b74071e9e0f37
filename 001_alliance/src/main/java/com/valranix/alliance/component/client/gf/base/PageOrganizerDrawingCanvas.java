/*
 * Gives a page organizer canvas access to the page type, width, height and orientation held by the
 * adapter of its current drawing. Every getter and setter first looks up that adapter through the
 * manager, so changes land on the adapter and not on the canvas.
 */
package com.valranix.alliance.component.client.gf.base;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.PageAdapterImpl;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;

public class PageOrganizerDrawingCanvas extends ComponentAdapterDrawingCanvas {
	public PageOrganizerDrawingCanvas(PageAdapterImpl pageAdapter) {
		super(pageAdapter);
	}

	/**
	 * Resolves the adapter from the manager's drawing each time it is called. A drawing whose
	 * adapter is not a PageAdapterImpl makes the cast throw ClassCastException.
	 */
	public PageAdapterImpl getPageAdapter() {
		GFDrawingManager mgr = getManager();
		GFDrawing drawing = mgr.getDrawing();
		return (PageAdapterImpl) ComponentAdapterImpl.
				getComponentAdapterForComponent(drawing);
	}

	public String getPageType() {
		return getPageAdapter().getPageType();
	}
	public void setPageType(String pageType) {
		getPageAdapter().setPageType(pageType);
	}
	public int getPageWidth() {
		return getPageAdapter().getPageWidth();
	}
	public void setPageWidth(int pageWidth) {
		getPageAdapter().setPageWidth(pageWidth);
	}
	public int getPageHeight() {
		return getPageAdapter().getPageHeight();
	}
	public void setPageHeight(int pageHeight) {
		getPageAdapter().setPageHeight(pageHeight);
	}
	public int getPageOrientation() {
		return getPageAdapter().getPageOrientation();
	}
	public void setPageOrientation(int pageOrientation) {
		getPageAdapter().setPageOrientation(pageOrientation);
	}

	/**
	 * Only calls the superclass version with the same arguments.
	 */
	@Override
	public void firePropertyChange(String propertyName, Object fromValue, Object toValue) {
		super.firePropertyChange(propertyName, fromValue, toValue);	
	}
}
