/*
 * Action listener that creates a workflow activity from a dialog's panel. It reads the panel's
 * property map and asks the activity manager for a valid full class name. It then creates the
 * activity and sets its categories through the workflow manager. Only when every step succeeds
 * does it close the dialog, set "OK" on the option pane and queue the source dialog. On any
 * failure the wrapped error text is stored under "message" in the same map and shown to the user,
 * and the dialog stays open.
 */
package com.valranix.alliance.component.client;

import com.valranix.alliance.component.client.workflow.WorkflowActivityPanel;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class WorkflowDeveloperClient$15 implements ActionListener {
    private final WorkflowActivityPanel contentPanel;

    private final ActivityManager activityManager;

    private final WorkflowManager workflowManager;

    private final JDialog dialog;

    private final JOptionPane optionPane;

    private final Component parent;

    WorkflowDeveloperClient$15(WorkflowActivityPanel contentPanel, ActivityManager activityManager, WorkflowManager workflowManager, JDialog dialog, JOptionPane optionPane, Component parent) {
        this.contentPanel = contentPanel;
        this.activityManager = activityManager;
        this.workflowManager = workflowManager;
        this.dialog = dialog;
        this.optionPane = optionPane;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // The panel loads its property map before the map is read; that same map object is changed
        // below and later passed to the source dialog.
        this.contentPanel.loadPropertyMap();
        Map<String, Object> newPropertyMap = this.contentPanel.getPropertyMap();

        // A key that is absent gives null for its value here.
        String name = (String) newPropertyMap.get("name");
        String description = (String) newPropertyMap.get("description");
        Set<WorkflowActivityCategory> categories = (Set) newPropertyMap.get("categories");
        String fullClassName = (String) newPropertyMap.get("fullClassName");
        String extendsClassName = (String) newPropertyMap.get("extendsClassName");
        String implementsInterfaceName = (String) newPropertyMap.get("implementsInterfaceName");
        String languageName = (String) newPropertyMap.get("languageName");

        String message = null;
        try {
            // The returned name replaces the entered one in the map, so the source dialog and any
            // later attempt see the generated class name.
            fullClassName = this.activityManager.generateValidFullClassName(fullClassName, name);
            newPropertyMap.put("fullClassName", fullClassName);
            this.workflowManager.createWorkflowActivity(name, fullClassName, description, extendsClassName, implementsInterfaceName, languageName);

            // Categories are set in a second remote call after creation; if that call fails,
            // control reaches the catch blocks and the dialog stays open.
            this.workflowManager.setWorkflowActivityCategories(name, categories);
            // Disposal and the "OK" value on the option pane happen only after both workflow
            // manager calls have returned normally.
            this.dialog.dispose();
            this.optionPane.setValue("OK");

            // The source dialog opens in a later event-dispatch pass, after this dialog has been
            // disposed.
            SwingUtilities.invokeLater(new WorkflowDeveloperClient$15$1(this, this.parent, newPropertyMap));
        } catch (RemoteException rex) {
            // The remote failure's cause picks the text: a JavaCompilerException gets a header,
            // the wrapped compiler output between dashed rules and a note that no activity was
            // created; any other cause gets only its wrapped message.
            Throwable tr = rex.getCause();
            if (tr instanceof JavaCompilerException) {
                message = "Compiler error(s) detected in the Workflow Activity Source Template:\n-------------------------------------------\n" + MessageHandler.wrap(tr.getMessage(), "" + File.pathSeparator + "\"", 100) + "-------------------------------------------\n" + "Please correct these errors in the template file.\n" + "No Activity is Created.";
            } else {
                message = MessageHandler.wrap(tr.getMessage(), "" + File.pathSeparator + "\"", 100);
            }
            // Storing the text under "message" lets any holder of this map read the last error.
            newPropertyMap.put("message", message);
            MessageHandler.information(this.parent, message);
        } catch (Exception ex) {
            // Any other exception is handled the same way, using its own message.
            message = MessageHandler.wrap(ex.getMessage(), "" + File.pathSeparator + "\"", 100);
            newPropertyMap.put("message", message);
            MessageHandler.information(this.parent, message);
        }
    }
}
