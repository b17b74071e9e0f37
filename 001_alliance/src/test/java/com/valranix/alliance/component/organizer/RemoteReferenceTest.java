/*
 * Two tests each start a workspace server on a free port under a temporary root, which the
 * try-with-resources closes. They then work only through objects the workspace hands out. The
 * first creates a workflow, adds two nodes, sets a property on one resolved node and links the two
 * by passing their references back. The second logs a user in, checks group membership, then
 * renews and cancels the returned lease.
 */
package com.valranix.alliance.component.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.service.object.Managed;
import com.valranix.alliance.service.security.GroupID;
import com.valranix.alliance.service.security.SecurityManager;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;


import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;

import org.junit.Test;

/**
 * Server objects called through remote references (dynamic proxies on Java 17): methods of the
 * super-interfaces of remote interfaces answer, and the server knows a reference a client hands
 * back as its own object.
 */
public class RemoteReferenceTest
{
   @Test
   public void workflowLinksNodesAndNodesAnswerThroughRemoteReferences() throws Exception
   {
      try (TemporaryRoot r = new TemporaryRoot())
      {
         int port = TemporaryRoot.freePort();
         Workspace w = r.startServerWithWorkspace(port);
         Workflow f = w.getWorkflowManager().newWorkflow("f", null);
         String node = "com.valranix.alliance.component.workflow.node.WorkflowNodeImpl";
         // The references a and b are passed back to the same workflow below, so contains and
         // addLink must map client-held references to the server's own nodes.
         ObjectReference a = f.addNode(node), b = f.addNode(node);
         // The cast requires the resolved node to implement Managed, so setProperty and
         // getProperty below are reached through that interface.
         Managed n = (Managed) a.getResolvedObject();
         n.setProperty("colour", "blue");
         assertEquals("blue", n.getProperty("colour"));
         assertTrue(f.contains(a));
         assertNotNull(f.addLink(a, b));
         // Exactly one link is expected, the one added just above.
         assertEquals(1, f.getLinks().size());
      }
   }

   @Test
   public void loginLeaseIsRenewedAndCancelledThroughItsLandlord() throws Exception
   {
      try (TemporaryRoot r = new TemporaryRoot())
      {
         int port = TemporaryRoot.freePort();
         Workspace w = r.startServerWithWorkspace(port);
         SecurityManager xm = w.getSecurityManager();
         // A fresh service ID names this login session; isLoggedIn is later asked about the same
         // ID.
         ServiceID session = WorkspaceServerManager.newServiceID();
         UserID bob = new UserID("bob@local");
         Lease lease = xm.login(session, bob, null);
         // Member names carry a "user:" prefix before the user's external form, so logging bob in
         // must have added him to "All Users".
         assertTrue(xm.getMemberNamesOf(new GroupID("All Users")).contains("user:" + bob.toExternalForm()));
         // With Lease.ANY the landlord chooses the duration, and the test only requires that the
         // new expiration lies in the future.
         lease.renew(Lease.ANY);
         assertTrue(lease.getExpiration() > System.currentTimeMillis());
         lease.cancel();
         // Cancelling the lease must end the session that login opened.
         assertFalse(xm.isLoggedIn(session));
      }
   }
}
