/*
 * Runnable queued once a workflow activity has been created; it opens the source dialog by calling
 * WorkflowDeveloperClient.displaySourceDialog with the parent component, the updated property map
 * and 0.
 */
package com.valranix.alliance.component.client;

import java.awt.Component;
import java.util.Map;

final class WorkflowDeveloperClient$15$1 implements Runnable {
    final WorkflowDeveloperClient$15 owner;

    private final Component parent;

    private final Map newPropertyMap;

    WorkflowDeveloperClient$15$1(WorkflowDeveloperClient$15 owner, Component parent, Map newPropertyMap) {
        this.owner = owner;
        this.parent = parent;
        this.newPropertyMap = newPropertyMap;
    }

    public void run() {
        WorkflowDeveloperClient.displaySourceDialog(this.parent, this.newPropertyMap, 0);
    }
}
