/*
 * Marker interface for an unordered organizer, adding no methods.
 */
package com.valranix.alliance.component.organizer;

public interface Set extends UnorderedOrganizer {

}
