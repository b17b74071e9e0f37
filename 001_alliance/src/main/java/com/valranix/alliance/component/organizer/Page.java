/*
 * Marker interface making a Canvas a page, adding no methods.
 */
package com.valranix.alliance.component.organizer;

public interface Page extends Canvas {

}
