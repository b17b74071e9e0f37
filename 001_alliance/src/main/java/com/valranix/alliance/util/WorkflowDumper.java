/*
 * Logs, through MessageHandler.debug, the structure of one workflow found by a fixed workspace
 * name and workflow name at the default server port on the local host. It first walks the
 * workflow's node references, logging each with its resolved node and the class names of its
 * activities. It then walks the links, logging each link with its source and target references and
 * their resolved nodes. Any exception, including a failed cast, is printed and ends the rest of
 * the dump.
 */
package com.valranix.alliance.util;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.util.Iterator;
import java.util.List;

/**
 * Prints the nodes, activities and links of a workflow for debugging.
 */
public class WorkflowDumper {
    public static void main(String[] args) {
        int port = AllianceUtility.DEFAULT_SERVER_PORT;
        String workspaceName = "gdn1";
        String workflowName = "Workflow-1";
        try {
            String host = WorkspaceServerManager.getLocalHostName();
            // The workspace is looked up under this machine's own host name, so a workspace server
            // must answer there on the default port.
            Workspace workspace = WorkspaceServerManager.getWorkspaceByHost(workspaceName, host, port);
            WorkflowManager wm = workspace.getWorkflowManager();
            OID workflowOID = wm.getWorkflowOIDByName(workflowName);
            Workflow workflow = (Workflow) workflowOID.getObject();
            Iterator nodeIter = workflow.getNodes().iterator();
            while (nodeIter.hasNext()) {
                WorkflowNodeReference nodeRef = (WorkflowNodeReference) nodeIter.next();
                WorkflowNode node = nodeRef.getResolvedObject();
                MessageHandler.debug("nodeRef=" + nodeRef + " node=" + node);

                // Display activities.
                List actIDs = nodeRef.getAllActivities();
                Iterator actIDIter = actIDs.iterator();
                while (actIDIter.hasNext()) {
                    Object obj = actIDIter.next();
                    // Each activity entry is cast to ClassID. An element of another type throws
                    // ClassCastException, which the outer catch prints before ending the dump.
                    ClassID id = (ClassID) obj;
                     MessageHandler.debug("act=" + id.getClassName());
                }

            }

            Iterator itr = workflow.getLinks().iterator();
            while (itr.hasNext()) {
                Link link = (Link) itr.next();
                MessageHandler.debug("link=" + link);

                // Both ends of a link are cast to WorkflowNodeReference, so a link whose source or
                // target is some other object stops the loop in the same way.
                WorkflowNodeReference nodeRef = (WorkflowNodeReference) link.getSourceObject();
                WorkflowNode node = nodeRef.getResolvedObject();
                MessageHandler.debug("source nodeRef=" + nodeRef + " node=" + node);

                nodeRef = (WorkflowNodeReference) link.getTargetObject();
                node = nodeRef.getResolvedObject();
                MessageHandler.debug("target nodeRef=" + nodeRef + " node=" + node);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
