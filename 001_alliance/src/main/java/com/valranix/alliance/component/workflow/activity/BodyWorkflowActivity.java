package com.valranix.alliance.component.workflow.activity;

/**
 * Marks an activity allowed in a node's body, between the enter and exit activities.
 */
public interface BodyWorkflowActivity extends WorkflowActivity
{
}
