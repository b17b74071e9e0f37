package com.valranix.alliance.component.organizer;

/**
 * Title:		Bag.java
 * Description:	Functional interface implemented by any organizer class that behaves like a Bag.
 */
public interface Bag extends UnorderedOrganizer {
	// this class intentionally left blank
} // end class Bag
