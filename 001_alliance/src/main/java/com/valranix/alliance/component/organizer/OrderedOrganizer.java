/*
 * Marker subtype of Organizer that adds no methods of its own.
 */
package com.valranix.alliance.component.organizer;

public interface OrderedOrganizer extends Organizer {

}
