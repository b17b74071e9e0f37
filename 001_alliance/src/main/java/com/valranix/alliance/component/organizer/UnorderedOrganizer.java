/*
 * Marker interface that extends Organizer and declares no members of its own.
 */
package com.valranix.alliance.component.organizer;

public interface UnorderedOrganizer
    extends Organizer {
}
