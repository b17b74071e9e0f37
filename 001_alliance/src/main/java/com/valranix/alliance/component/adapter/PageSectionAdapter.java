package com.valranix.alliance.component.adapter;

/**
 * Marker interface.
 *
 * @see com.valranix.alliance.component.client.gf.base.PageSectionRepresentation
 */
public interface PageSectionAdapter extends OrganizerAdapter
{
}
