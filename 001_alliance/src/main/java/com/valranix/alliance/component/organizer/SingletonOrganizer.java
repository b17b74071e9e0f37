/*
 * Marker subtype of UnorderedOrganizer that adds no methods of its own.
 */
package com.valranix.alliance.component.organizer;

public interface SingletonOrganizer extends UnorderedOrganizer {

}
