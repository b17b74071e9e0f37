package com.valranix.alliance.component.workflow.activity;

/**
 * Marks an activity for a node's enter slot (its first activity).
 */
public interface EnterTopologyWorkflowActivity extends TopologyWorkflowActivity
{
}
