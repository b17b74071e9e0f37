/*
 * Joins Accessor with WorkflowInterpreterStateChangeListener so one type serves both roles.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;

public interface WorkflowInterpreterStateChangeListenerAccessor
  extends Accessor, WorkflowInterpreterStateChangeListener
{
}
