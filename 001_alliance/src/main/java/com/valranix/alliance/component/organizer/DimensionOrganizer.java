/*
 * Marker interface for organizers laid out by dimension; it adds nothing to Organizer.
 */
package com.valranix.alliance.component.organizer;

public interface DimensionOrganizer extends Organizer {}
