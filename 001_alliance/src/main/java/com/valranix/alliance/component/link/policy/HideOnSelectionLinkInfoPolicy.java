/*
 * Selection link-info policy whose superclass is constructed with false.
 */
package com.valranix.alliance.component.link.policy;

public class HideOnSelectionLinkInfoPolicy extends OnSelectionLinkInfoPolicy {

	public HideOnSelectionLinkInfoPolicy() {
		super(false);
	}

}
