package com.valranix.alliance.component.client.swing.plaf;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ComponentUI;

/**
 * Tool bar UI that can turn rollover on for the bar it is installed on: buttons then show their
 * border only under the mouse. Installed by name ("ToolBarUI") it leaves the bar's own setting.
 */
public class BasicToolBarUI extends javax.swing.plaf.basic.BasicToolBarUI {
	protected final boolean rollover;

	public BasicToolBarUI(boolean rollover) {
		this.rollover = rollover;
	}

	public static ComponentUI createUI(JComponent c) {
		return new BasicToolBarUI(false);
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		if (rollover) {
			((JToolBar) c).setRollover(true);
		}
	}
}
