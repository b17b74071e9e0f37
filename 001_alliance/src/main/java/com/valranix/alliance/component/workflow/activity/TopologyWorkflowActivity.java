package com.valranix.alliance.component.workflow.activity;

/**
 * Marks an activity that fills a node's enter or exit slot rather than its body.
 */
public interface TopologyWorkflowActivity extends WorkflowActivity
{
}
