/*
 * A TabbedNotebookAdapter subtype that declares no members of its own.
 */
package com.valranix.alliance.component.adapter;

public interface WorkflowPageAdapter extends TabbedNotebookAdapter {
}
