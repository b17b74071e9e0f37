package com.valranix.alliance.component.client.swing.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Option pane UI that wraps long message strings at MAX_LINE characters, so a long error text
 * gives a readable dialog instead of one as wide as the text. A pane that sets its own limit
 * keeps it.
 */
public class BasicOptionPaneUI extends javax.swing.plaf.basic.BasicOptionPaneUI {
	public static final int MAX_LINE = 80;

	public static ComponentUI createUI(JComponent c) {
		return new BasicOptionPaneUI();
	}

	protected int getMaxCharactersPerLineCount() {
		int count = super.getMaxCharactersPerLineCount();
		return count == Integer.MAX_VALUE ? MAX_LINE : count;
	}
}
