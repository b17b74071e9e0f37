package com.valranix.alliance.component.link.policy;

/**
 * Show the Link Info when the mouse is over the object.  Hide when not over
 * the object.
 */
public class ShowOnMouseOverLinkInfoPolicy extends OnMouseOverLinkInfoPolicy {

}
