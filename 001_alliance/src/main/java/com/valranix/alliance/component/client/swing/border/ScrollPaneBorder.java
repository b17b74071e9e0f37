package com.valranix.alliance.component.client.swing.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The border a scroll pane has in the current look and feel, as a border of its own that can be
 * set on any component and kept with it: it paints whatever "ScrollPane.border" is when painted.
 */
public class ScrollPaneBorder extends AbstractBorder {
	static final long serialVersionUID = 4409208285434815137L;

	public ScrollPaneBorder() {
	}

	/**
	 * The look and feel's scroll pane border (an empty one if it has none).
	 */
	public static Border getBorder() {
		Border border = UIManager.getBorder("ScrollPane.border");
		return border != null ? border : new EmptyBorder(0, 0, 0, 0);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		getBorder().paintBorder(c, g, x, y, width, height);
	}

	public Insets getBorderInsets(Component c) {
		return getBorder().getBorderInsets(c);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		Insets i = getBorder().getBorderInsets(c);
		insets.set(i.top, i.left, i.bottom, i.right);
		return insets;
	}
}
