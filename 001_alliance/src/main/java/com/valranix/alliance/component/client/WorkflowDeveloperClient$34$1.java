/*
 * Runnable that calls WorkflowDeveloperClient.runWorkflow and reports a RemoteException through
 * MessageHandler.error with the text "Error running workflow"; other exceptions are not caught.
 */
package com.valranix.alliance.component.client;

import com.valranix.alliance.util.MessageHandler;

import java.rmi.RemoteException;

final class WorkflowDeveloperClient$34$1 implements Runnable {
    final WorkflowDeveloperClient$34 owner;

    WorkflowDeveloperClient$34$1(WorkflowDeveloperClient$34 owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            WorkflowDeveloperClient.runWorkflow();
        } catch (RemoteException ex) {
            MessageHandler.error(ex, "Error running workflow");
        }
    }
}
