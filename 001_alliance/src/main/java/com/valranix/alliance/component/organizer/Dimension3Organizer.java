/*
 * Marker interface that narrows a dimension organizer to three dimensions; it adds no methods.
 */
package com.valranix.alliance.component.organizer;

public interface Dimension3Organizer extends DimensionOrganizer {}
