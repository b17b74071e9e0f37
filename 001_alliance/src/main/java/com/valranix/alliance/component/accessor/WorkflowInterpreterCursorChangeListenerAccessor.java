/*
 * Joins Accessor with WorkflowInterpreterCursorChangeListener so one type serves both roles.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;

public interface WorkflowInterpreterCursorChangeListenerAccessor
  extends Accessor, WorkflowInterpreterCursorChangeListener
{
}
