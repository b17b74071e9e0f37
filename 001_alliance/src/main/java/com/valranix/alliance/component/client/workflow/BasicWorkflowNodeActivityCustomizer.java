package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.object.OID;

import java.rmi.RemoteException;

import javax.swing.JPanel;

/**
* Basic customizer panel for one activity of a workflow node.  The node
* (directly, or through an OID or ObjectReference) and the activity index
* may be set once each; when both are set, customizerInitialized is called.
*/
public class BasicWorkflowNodeActivityCustomizer
        extends JPanel
        implements WorkflowNodeActivityCustomizer {

    /**
     * Null until setObject succeeds. Once set, it can never be set again.
     */
    WorkflowNode node = null;
    /**
     * -1 means unset. Only a non-negative index can be stored, and only once.
     */
    protected int nodeActivityIndex = -1;

    public BasicWorkflowNodeActivityCustomizer() {}

    /**
     * Accepts an OID or ObjectReference (either is resolved to a WorkflowNode) or a WorkflowNode
     * itself. A null or wrongly typed bean throws IllegalArgumentException. A remote failure, or a
     * second call, throws IllegalStateException.
     */
    public void setObject(Object bean) {
        if (node != null)
            throw new IllegalStateException("Node is already set");
        if (bean == null)
            throw new IllegalArgumentException("Bean cannot be null");
        if (bean instanceof OID) {
            try {
                node = (WorkflowNode)(((OID)bean).getResolvedObject());
            } catch(ClassCastException ex) {
                IllegalArgumentException ex2 =
                        new IllegalArgumentException("OID does not resolve to a WorkflowNode");
                ex2.initCause(ex);
                throw ex2;
            } catch(RemoteException ex) {
                IllegalStateException ex2 =
                        new IllegalStateException("Cannot access resolved WorkflowNode.");
                ex2.initCause(ex);
                throw ex2;
            }
        } else if (bean instanceof ObjectReference) {
            try {
                node = (WorkflowNode)(((ObjectReference)bean).getResolvedObject());
            } catch(ClassCastException ex) {
                IllegalArgumentException ex2 =
                        new IllegalArgumentException("OID does not resolve to a WorkflowNode");
                ex2.initCause(ex);
                throw ex2;
            } catch(RemoteException ex) {
                IllegalStateException ex2 =
                        new IllegalStateException("Cannot access resolved WorkflowNode.");
                ex2.initCause(ex);
                throw ex2;
            }
        } else {
            try {
                node = (WorkflowNode)bean;
            } catch(ClassCastException ex) {
                throw new IllegalArgumentException("Invalid bean type: " + bean.getClass().getName());
            }
        }
        // node is assigned before this range check. If the check throws, node is cleared again, so
        // a later setObject call can still succeed.
        if (nodeActivityIndex >= 0) {
            try {
                if (nodeActivityIndex >= node.getAllActivitiesCount()) {
                    node = null;
                    throw new IllegalArgumentException("Invalid activity index: " + nodeActivityIndex);
                }
            } catch(RemoteException ex) {
                node = null;
                IllegalStateException ex2 =
                        new IllegalStateException("Error accessing node.");
                ex2.initCause(ex);
                throw ex2;
            }
            // Runs only when the index was set first. Otherwise setNodeActivityIndex makes the
            // call.
            customizerInitialized();
        }
    }

    public void setNodeActivityIndex(int index) {
        if (nodeActivityIndex >= 0)
            throw new IllegalStateException("Node activity index already set");
        if (index < 0)
            throw new IllegalArgumentException("Invalid activity index: " + index);
        // The index is stored before the range check. If the check throws, it is reset to unset
        // and can be replaced.
        nodeActivityIndex = index;
        if (node != null) {
            try {
                if (index >= node.getAllActivitiesCount()) {
                    nodeActivityIndex = -1;
                    throw new IllegalArgumentException("Invalid activity index: " + index);
                }
            } catch(RemoteException ex) {
                nodeActivityIndex = -1;
                IllegalStateException ex2 =
                        new IllegalStateException("Error accessing node.");
                ex2.initCause(ex);
                throw ex2;
            }
            customizerInitialized();
        }
    }

    /**
    * Generic event trigger.
    */
    public void firePropertyChange() {
        // Both values are null, so the change is not suppressed as old equals new. Listeners
        // registered for the empty name, or for all properties, receive it.
        firePropertyChange("", null, null); // dummy args
    }

    /**
    * Called upon completion of setObject and setNodeActivityIndex.
    */
    public void customizerInitialized() {
    }

}
