package com.valranix.alliance.component.adapter;

/**
 * Represents a component adapter that permits an unlimited number
 * of heterogeneous children. These children are displayed in a
 * tabbed notebook.
 *
 */
public interface TabbedNotebookAdapter extends OrganizerAdapter 
{      
}
