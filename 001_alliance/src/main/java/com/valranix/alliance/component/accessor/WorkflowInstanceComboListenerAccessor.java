/*
 * Joins Accessor with five workflow listener interfaces, covering instance, instance state,
 * interpreter cursor, interpreter state and activity events, so one object can be registered for
 * all of them. WorkflowInstanceComboListenerAccessorImpl implements it.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceListener;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeListener;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeListener;

public interface WorkflowInstanceComboListenerAccessor
  extends Accessor,
          WorkflowInstanceListener,
          WorkflowInstanceStateChangeListener,
          WorkflowInterpreterCursorChangeListener,
          WorkflowInterpreterStateChangeListener,
          WorkflowActivityListener
{
}
