package com.valranix.alliance.component.adapter;

/**
 * Implements operations common to a client-server based Alliance workflow.
 * That is to say: a workflow that is regarded as an organizational element.
 *
 */
public interface WorkflowAdapter extends OrganizerAdapter
{   
}
