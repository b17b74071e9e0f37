/*
 * Joins Accessor with WorkflowInstanceListener as one accessor type.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowInstanceListener;

public interface WorkflowInstanceListenerAccessor
  extends Accessor, WorkflowInstanceListener
{
}
