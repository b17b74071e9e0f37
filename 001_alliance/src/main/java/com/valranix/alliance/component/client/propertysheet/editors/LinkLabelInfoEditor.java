/*
 * Edits a LinkLabelInfo value as a nested property sheet. The editor keeps the info object in its
 * own field and listens to it, so any change made inside the nested table is re-fired as a change
 * of this editor's value. setWorkspace and setPropertyObject may each be called only once. The
 * nested table is built on the first call to getCustomEditor, using the workspace's type manager
 * when a workspace has been set.
 */
package com.valranix.alliance.component.client.propertysheet.editors;

import com.valranix.alliance.component.client.propertysheet.BeanPropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.propertysheet.PropertySheet;
import com.valranix.alliance.component.client.propertysheet.PropertySheetObject;
import com.valranix.alliance.component.client.propertysheet.WorkspacePropertyEditor;
import com.valranix.alliance.component.link.policy.LinkLabelInfo;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/*
 * Nested property editor for a LinkLabelInfo object.
 */
public class LinkLabelInfoEditor extends PropertyEditorSupport implements WorkspacePropertyEditor {

    JLabel resultLabel;

    /**
     * Set at most once. When it stays null, the nested table is built without a type manager.
     */
    private Workspace workspace = null;
    private Object propObject = null;
    /**
     * Holds the edited value. getValue and setValue are overridden to use this field instead of
     * the value stored by PropertyEditorSupport.
     */
    private LinkLabelInfo linkLabelInfo = null;

    /**
     * Kept as a single instance, so the same listener that was added to one info object can later
     * be removed from it.
     */
    private final PropertyChangeListener infoListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent pce) {
            firePropertyChange();
        }
    };

    /**
     * A second call throws, even when the new workspace is the same object.
     */
    public void setWorkspace(Workspace workspace) {
        if (this.workspace != null) throw new IllegalArgumentException("Workspace already set.");
        this.workspace = workspace;
    }

    public void setPropertyObject(Object propObject) {
        if (this.propObject != null) throw new IllegalArgumentException("Property object already set.");
        this.propObject = propObject;
    }


    /**
     * Values that are neither null nor a LinkLabelInfo are ignored and leave the current value in
     * place.
     */
    public void setValue(Object obj) {
        if (obj == null || obj instanceof LinkLabelInfo) {
            // The listener is removed from the old object first, so changes to an object that is
            // no longer edited do not fire this editor's event.
            if (linkLabelInfo != null) {
                linkLabelInfo.removePropertyChangeListener(infoListener);
            }
            linkLabelInfo = (LinkLabelInfo) obj;
            if (linkLabelInfo != null) {
                // The current non-null value gets a listener that re-fires this editor's change
                // event whenever the info object changes. setValue itself fires no event.
                linkLabelInfo.addPropertyChangeListener(infoListener);
            }
        }
    }

    public String getJavaInitializationString() {
        return "null";
    }

    public Object getValue() {
        return linkLabelInfo;
    }

    public String[] getTags() {
        return null;
    }

    /**
     * The table is bound to the info object that is current at the first call. Later calls return
     * the same pane.
     */
    public Component getCustomEditor() {
        if (jScrollPane1 == null) {
            try {
                JPropertyTable jTable1 = new JPropertyTable();
                jScrollPane1 = new JScrollPane();
                jScrollPane1.getViewport().add(jTable1, null);
                TypeManager tm = (workspace == null ? null : workspace.getTypeManager());
                PropertySheetObject propertySheetObject =
                    new BeanPropertySheetObject(linkLabelInfo, tm);
                PropertySheet.setPropertyTable(jTable1, propertySheetObject, linkLabelInfo);
            } catch (RemoteException ex) {
                MessageHandler.error(ex);
            }
        }
        return jScrollPane1;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    private JScrollPane jScrollPane1;
}
