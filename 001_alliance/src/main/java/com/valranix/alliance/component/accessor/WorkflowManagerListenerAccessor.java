/*
 * Joins Accessor with WorkflowManagerListener as one accessor type.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.workflow.event.WorkflowManagerListener;

public interface WorkflowManagerListenerAccessor
  extends Accessor, WorkflowManagerListener
{
}
