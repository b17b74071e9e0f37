/*
 * Ties a toolbar to a scroll pane and shows or hides it as the pane's column header. Each instance
 * stores itself on the pane, and on the toolbar it holds, under the client-property key
 * "JScrollPaneToolBarSupport", so the static helpers can find it from the pane alone. The toolbar
 * counts as enabled only while it is the header's sole child.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

public class JScrollPaneToolBarSupport {
	protected final JScrollPane scrollPane;
	protected JToolBar toolBar;

	public JScrollPaneToolBarSupport(JScrollPane scrollPane) {
		// Registers at once, so a later instance on the same pane replaces this one for the static
		// lookups.
		this.scrollPane = scrollPane;
		// register this support on the scroll pane
		scrollPane.putClientProperty("JScrollPaneToolBarSupport", this);
	}

	public static JScrollPaneToolBarSupport getInstance(JComponent scrollPane) {
		// Null when no support was registered on the component.
		return (JScrollPaneToolBarSupport) scrollPane.getClientProperty("JScrollPaneToolBarSupport");
	}

	public static JToolBar getJToolBar(JComponent scrollPane) {
		JScrollPaneToolBarSupport support = getInstance(scrollPane);
		return (support != null) ? support.getJToolBar() : null;
	}

	public static Component getComponent(JComponent scrollPane, Class componentClass) {
		JScrollPaneToolBarSupport support = getInstance(scrollPane);
		return (support != null) ? support.getComponent(componentClass) : null;
	}

	public Component getComponent(Class componentClass) {
		Component components[] = scrollPane.getViewport().getComponents();
		for(Component c : components) {
			// Returns the first viewport child whose class is componentClass or a subclass of it,
			// or null if none matches.
			if (componentClass.isAssignableFrom(c.getClass()))
				return c;
		}
		return null;
	}

	public static JToolBar createDefaultToolBar() {
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.setAutoscrolls(false);
		return toolBar;
	}

	public JToolBar getJToolBar() {
		return toolBar;
	}

	public JScrollPane getJScrollPane() {
		return scrollPane;
	}

	public void setJToolBar(JToolBar tb) {
		// tb = the new toolbar
		boolean isEnabled = isToolBarEnabled();
		// disable if toolbar is already in header
		if (isEnabled) {
			// The old toolbar leaves the header and loses its back-reference before the swap;
			// isEnabled remembers whether to show the new one.
			scrollPane.getColumnHeader().remove(toolBar);
			toolBar.putClientProperty("JScrollPaneToolBarSupport", null);
		}

		toolBar = tb;

		// A new toolbar is shown only if the old one was; otherwise it stays hidden until
		// setToolBarEnabled(true).
		if (toolBar != null) {
			toolBar.putClientProperty("JScrollPaneToolBarSupport", this);
			// reenable
			if (isEnabled)
				scrollPane.setColumnHeaderView(toolBar);
		}
	}

	/**
	 * @return checks if toolbar is in column header of scrollPane
	 */
	public boolean isToolBarEnabled() {
		boolean isEnabled = false;
		if (toolBar != null) {
			JViewport header = scrollPane.getColumnHeader();
			if (toolBar != null && header != null) {
				if (header.getComponentCount() == 1
						&& header.getComponent(0) == toolBar)
					isEnabled = true;
			}
		}

		return isEnabled;
	}

	/**
	 * Set toolBar into the column header
	 *
	 * @param enable to disable set to false
	 */
	public boolean setToolBarEnabled(boolean enable) {
		boolean changed = false;

		if (toolBar != null) {
			// set toolBar as column header view
			JViewport header = scrollPane.getColumnHeader();
			// enable
			if (enable) {
				// A header already holding any other component is left alone and false is
				// returned.
				if (header == null || header.getComponentCount() == 0) {
					scrollPane.setColumnHeaderView(toolBar);
					changed = true;
				}
			} else {
				// disable if toolbar is already in header
				if (isToolBarEnabled()) {
					// header is non-null here because isToolBarEnabled just found the toolbar in
					// it.
					header.remove(toolBar);
					changed = true;
				}
			}
		}

		return changed;
	}
}
