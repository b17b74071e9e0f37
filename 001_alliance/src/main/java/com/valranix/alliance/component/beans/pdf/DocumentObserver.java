package com.valranix.alliance.component.beans.pdf;

/**
 * Told by the pages peer when the document view changed (page, zoom, rotation).
 */
interface DocumentObserver {
	void update(Object arg);
}
