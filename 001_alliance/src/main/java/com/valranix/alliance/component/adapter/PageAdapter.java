/*
 * Canvas adapter type adding two orientation constants, portrait and landscape.
 */
package com.valranix.alliance.component.adapter;

public interface PageAdapter extends CanvasAdapter
{
	static final int PORTRAIT = 0;
	static final int LANDSCAPE = 1;

}
