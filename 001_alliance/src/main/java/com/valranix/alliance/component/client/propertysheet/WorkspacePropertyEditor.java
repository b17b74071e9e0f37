/*
 * Lets a property editor receive the workspace and the edited object before its value is set.
 */
package com.valranix.alliance.component.client.propertysheet;

import com.valranix.alliance.service.workspace.Workspace;

public interface WorkspacePropertyEditor {
    void setPropertyObject(Object obj)
        throws IllegalArgumentException;

    void setWorkspace(Workspace workspace)
        throws IllegalArgumentException;
}
