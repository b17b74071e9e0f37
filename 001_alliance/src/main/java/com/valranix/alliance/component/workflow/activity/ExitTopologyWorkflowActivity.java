package com.valranix.alliance.component.workflow.activity;

/**
 * Marks an activity for a node's exit slot (its last activity), which chooses where the
 * workflow goes next.
 */
public interface ExitTopologyWorkflowActivity extends TopologyWorkflowActivity
{
}
