/*
 * Login callback handler that shows a workspace login dialog and fills in the name and password
 * callbacks it is given. It scans the callbacks and titles the dialog with the workspace and
 * server names. It pre-fills the user name and domain from the name callback, then writes the
 * chosen user ID string and password back when the user logs in. Dismissing the dialog any other
 * way sets a cancelled flag, after which every handle call throws until reset clears it;
 * isCancelled reports the flag.
 */
package com.valranix.alliance.component.client;

import com.valranix.alliance.component.client.swing.WorkspaceLoginPanel;
import com.valranix.alliance.service.security.CancelledCallbackException;
import com.valranix.alliance.service.security.MalformedUserIDException;
import com.valranix.alliance.service.security.RetryableCallbackHandler;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.awt.Component;
import java.rmi.RemoteException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;

public class WorkspaceLoginCallbackHandler implements RetryableCallbackHandler {
    Workspace workspace;
    Component parent;
    boolean cancelled;

    public WorkspaceLoginCallbackHandler(Workspace workspace, Component parent) {
        this.workspace = workspace;
        this.parent = parent;
    }

    public void handle(Callback[] callbacks) throws CancelledCallbackException {
        // A handler cancelled once refuses all later callbacks, so the dialog is not shown again
        // until reset.
        if (this.cancelled) {
            throw new CancelledCallbackException("Callback previously cancelled");
        }
        NameCallback userNameCB = null;
        PasswordCallback passwordCB = null;
        boolean error = false;
        // Only the last NameCallback and the last PasswordCallback in the array are kept;
        // callbacks of any other type are ignored.
        for (int i = 0; i < callbacks.length; ++i) {
            TextOutputCallback toc;
            if (callbacks[i] instanceof NameCallback) {
                userNameCB = (NameCallback)callbacks[i];
                continue;
            }
            if (callbacks[i] instanceof PasswordCallback) {
                passwordCB = (PasswordCallback)callbacks[i];
                continue;
            }
            if (!(callbacks[i] instanceof TextOutputCallback)) continue;
            toc = (TextOutputCallback)callbacks[i];
            // When several text callbacks arrive, only the last one decides whether the error is
            // shown.
            error = toc.getMessageType() == TextOutputCallback.ERROR;
        }
        // With no name callback there is nothing to fill, so the method returns without a dialog,
        // even when a password callback was passed.
        if (userNameCB == null) {
            return;
        }
        String title = null;
        try {
            title = "Login to workspace " + this.workspace.getWorkspaceName() + " on " + this.workspace.getWorkspaceServer().getWorkspaceServerName();
        }
        catch (RemoteException ex) {
            // If a remote lookup of either name fails, this shorter title without names is used.
            title = "Login to workspace";
        }
        WorkspaceLoginPanel workspaceLoginPanel = new WorkspaceLoginPanel(this.workspace);
        workspaceLoginPanel.displayError(error);
        String userName = userNameCB.getName();
        // A name already set wins over the default name; with neither, the empty string leaves the
        // panel's name and domain unset.
        if (userName == null) {
            userName = userNameCB.getDefaultName();
            if (userName == null) {
                userName = "";
            }
        }
        if (!"".equals(userName)) {
            UserID userID;
            try {
                // A malformed name ends the call with CancelledCallbackException, but the
                // cancelled flag stays false, so a later call can show the dialog again.
                userID = new UserID(userName);
                String displayName = userID.getDisplayName();
                // When no display name was parsed, the ID is rebuilt with the local user's full
                // name; only its name and domain reach the panel.
                if (displayName == null) {
                    displayName = WorkspaceServerManager.getLocalUserFullName().toString();
                    userID = new UserID(userID.getDomain(), userID.getName(), displayName);
                }
            }
            catch (MalformedUserIDException ex) {
                throw new CancelledCallbackException("Malformed userID: " + ex.getMessage());
            }
            workspaceLoginPanel.setUserName(userID.getName());
            workspaceLoginPanel.setDomain(userID.getDomain());
        }
        int result = workspaceLoginPanel.showDialog(this.parent, title);
        // Only LOGIN_OPTION fills in the callbacks; any other result marks the handler cancelled.
        if (result == WorkspaceLoginPanel.LOGIN_OPTION) {
            // The name written back is built from the panel's domain and user name, with the local
            // user's full name as the display name, in UserID's string form.
            UserID userID = new UserID(workspaceLoginPanel.getDomain(), workspaceLoginPanel.getUserName(), WorkspaceServerManager.getLocalUserFullName().toString());
            userNameCB.setName(userID.toString());
            // The password is copied only when a password callback was passed in.
            if (passwordCB != null) {
                char[] password = workspaceLoginPanel.getPassword();
                passwordCB.setPassword(password);
            }
        } else {
            this.cancelled = true;
            throw new CancelledCallbackException("Cancelled by user");
        }
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Clearing the flag lets the next handle call show the login dialog again; the workspace and
     * parent are unchanged.
     */
    public void reset() {
        this.cancelled = false;
    }
}
