package com.valranix.alliance.component.organizer;

/**
 *
 * <p>Title: Canvas.java</p>
 *
 * <p>Description: Provides the "behavior" for representing a Canvas</p>
 *
 */
public interface Canvas extends Dimension3Organizer {}
