/*
 * Merges WorkflowNodeMethods and GraphNode into one type, adding no members.
 */
package com.valranix.alliance.component.workflow.node;

import com.valranix.alliance.component.organizer.GraphNode;

public interface WorkflowNode extends WorkflowNodeMethods,
                                      GraphNode {
}
