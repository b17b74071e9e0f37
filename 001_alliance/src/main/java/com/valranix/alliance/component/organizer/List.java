package com.valranix.alliance.component.organizer;

/**
 * A List organizer specifies the api that is to be used for managing lists of
 * managed object references.
 * 
 * <P>Lists are a type most useful in sequencing objects within a collection. List
 * provides a special-purpose organizer for when more structured (indexed, keyed)
 * organizers are inappropriate.</P> 
 * 
 */
public interface List extends FullyOrderedOrganizer
{
}
