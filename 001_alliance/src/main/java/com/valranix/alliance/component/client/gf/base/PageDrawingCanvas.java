/*
 * Exposes the page settings (type, width, height and orientation) of the page adapter that stands
 * behind this canvas's drawing. Each accessor looks the adapter up again from the manager's
 * current drawing and delegates to it, so the canvas keeps none of these values itself.
 */
package com.valranix.alliance.component.client.gf.base;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.PageAdapterImpl;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;

public class PageDrawingCanvas extends ComponentAdapterDrawingCanvas {
	public PageDrawingCanvas(PageAdapterImpl pageAdapter) {
		super(pageAdapter);
	}

	/**
	 * Asks the manager for its drawing and maps that drawing back to its component adapter. The
	 * cast expects a PageAdapterImpl, and any other adapter type throws ClassCastException. The
	 * adapter passed to the constructor is not read here.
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
	 * Adds no behaviour of its own; it only forwards to the superclass.
	 */
	@Override
	public void firePropertyChange(String propertyName, Object fromValue, Object toValue) {
		super.firePropertyChange(propertyName, fromValue, toValue);	
	}
}
