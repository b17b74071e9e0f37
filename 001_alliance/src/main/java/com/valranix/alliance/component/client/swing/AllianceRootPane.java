/*
 * Hosts the caller's content pane in the CENTER of a BorderLayout panel and an optional status
 * component in its SOUTH. getContentPane returns the caller's pane rather than the host, so the
 * status row stays outside it.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JRootPane;

public class AllianceRootPane extends JRootPane {
	private Component status;
	private Container contentPane;

	/**
	 * Creates and installs a BorderLayout host panel when the root pane has none.
	 */
	private Container getSuperContentPane() {
		Container superContentPane = super.getContentPane();

		if (superContentPane == null) {
			superContentPane = new JPanel();
			superContentPane.setLayout(new BorderLayout());
			super.setContentPane(superContentPane);
		}

		return superContentPane;
	}

	/**
	 * Replaces any earlier status component rather than stacking it.
	 */
	public void setStatus(Component status) {
		if (this.status != null) {
			super.getContentPane().remove(this.status);
		}
		this.status = status;
		if (status != null) {
			super.getContentPane().add(status, BorderLayout.SOUTH);
		}
	}

	public Component getStatus() {
		return status;
	}

	public void setContentPane(Container contentPane) {
		if (this.contentPane != null) {
			getSuperContentPane().remove(this.contentPane);
		}
		if (contentPane != null) {
			getSuperContentPane().add(contentPane, BorderLayout.CENTER);
		}
		this.contentPane = contentPane;
	}

	public Container getContentPane() {
		return contentPane;
	}
}
