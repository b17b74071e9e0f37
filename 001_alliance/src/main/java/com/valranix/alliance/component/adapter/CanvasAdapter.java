/*
 * Declares no members of its own; everything comes from OrganizerAdapter.
 */
package com.valranix.alliance.component.adapter;

public interface CanvasAdapter extends OrganizerAdapter
{
}
