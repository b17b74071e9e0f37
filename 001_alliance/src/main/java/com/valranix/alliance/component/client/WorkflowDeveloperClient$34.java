/*
 * Action listener that queues WorkflowDeveloperClient$34$1 with invokeLater, so the workflow runs
 * in a later event-dispatch pass.
 */
package com.valranix.alliance.component.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class WorkflowDeveloperClient$34 implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new WorkflowDeveloperClient$34$1(this));
    }
}
