package com.valranix.alliance.component.workflow.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class WorkflowExceptionReasonTest
{
   /** A workflow instance refuses to start only on errors; warnings are reported but let it run. */
   @Test
   public void onlyErrorsFailTheTopologyCheck()
   {
      WorkflowExceptionReason reason = new WorkflowExceptionReason();
      reason.addWarningMessage("wf", "WARNING - No nodes labeled 'finish'.");
      assertTrue(reason.hasMessages());
      assertFalse(reason.hasErrorMessages());

      reason.addErrorMessage("wf", "ERROR - Must have a single, zero-fan-out 'finish' node. (0) nodes found.");
      assertTrue(reason.hasErrorMessages());
      String message = new WorkflowTopologyCheckException(reason).getMessage();
      assertTrue(message, message.contains("Workflow 'wf'") && message.contains("zero-fan-out 'finish'"));
   }

   /**
    * Checking a workflow's activities registers it even without messages, so a sub-workflow that
    * refers back is not checked again; an abort puts its cause ahead of the earlier messages.
    */
   @Test
   public void checkedWorkflowIsRegisteredAndAbortCauseComesFirst()
   {
      WorkflowExceptionReason reason = new WorkflowExceptionReason();
      reason.addErrorMessages("sub", Collections.<String>emptyList());
      assertTrue(reason.hasWorkflow("sub"));
      assertFalse(reason.hasMessages());

      reason.addErrorMessage("wf", "ERROR - later");
      reason.getMessages("wf").add(0, "java.io.IOException: cause");
      assertEquals("Workflow 'wf':\n    java.io.IOException: cause\n    ERROR - later\n", reason.toExternalForm());
   }
}
