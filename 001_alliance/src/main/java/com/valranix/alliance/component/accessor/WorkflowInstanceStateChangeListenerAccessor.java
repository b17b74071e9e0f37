/*
 * Joins Accessor with WorkflowInstanceStateChangeListener so one type serves both roles.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;

public interface WorkflowInstanceStateChangeListenerAccessor
  extends Accessor, WorkflowInstanceStateChangeListener
{
}
