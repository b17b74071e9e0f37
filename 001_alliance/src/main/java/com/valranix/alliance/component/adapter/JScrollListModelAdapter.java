package com.valranix.alliance.component.adapter;

/**
 * Marks list adapters whose host is a scrolling list; it adds nothing to JListModelAdapter.
 */
public interface JScrollListModelAdapter extends JListModelAdapter {

}
