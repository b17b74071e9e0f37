/*
 * Defers to the Swing event thread a validate of the nearest enclosing ConferencePanel of the
 * given component, doing nothing when there is none.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;

import javax.swing.SwingUtilities;

class ConferencePanel extends Panel {
	public static void entireValidate(Component c) {
		final Component finalC = c;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Container ancestor = SwingUtilities.getAncestorOfClass(
						ConferencePanel.class, finalC);
				if (ancestor != null) {
					ancestor.validate();
				}
			}
		});
	}
}
