/*
 * Marker interface that extends Canvas and declares no members of its own.
 */
package com.valranix.alliance.component.organizer;

public interface WorkflowCanvas
    extends Canvas {
}
