/*
 * Mouse-over link-info policy whose superclass is constructed with false.
 */
package com.valranix.alliance.component.link.policy;

public class HideOnMouseOverLinkInfoPolicy extends OnMouseOverLinkInfoPolicy {

	public HideOnMouseOverLinkInfoPolicy() {
		super(false);
	}

}
