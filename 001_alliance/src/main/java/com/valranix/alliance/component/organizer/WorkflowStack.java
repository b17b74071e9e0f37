package com.valranix.alliance.component.organizer;

/** A stack of Workflows.
 */

public interface WorkflowStack extends Stack
{
}
