package com.valranix.alliance.component.link.policy;

/**
 * Show the Link Info when the object is selected.  Hide when it is not
 * selected.
 */
public class ShowOnSelectionLinkInfoPolicy extends OnSelectionLinkInfoPolicy {

}
