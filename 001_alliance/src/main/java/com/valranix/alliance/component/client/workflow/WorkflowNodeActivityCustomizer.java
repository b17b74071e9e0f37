package com.valranix.alliance.component.client.workflow;

import java.beans.Customizer;

/**
* The WorkflowNodeActivityCustomizer interface is used to aid in the configuration of a WorkflowNodeActivity.
*/

public interface WorkflowNodeActivityCustomizer extends Customizer {

   /**
   * Set the object associated with the Customizer.
   * @param object object to be associated with the Customizer.
   */
   public abstract void setObject(Object object);

   /**
   * Set the Node Activity Index of the encapsulated Node Activity.
   * @param nodeActivityIndex Index of Node Activity in Node.
   */
   public abstract void setNodeActivityIndex(int nodeActivityIndex);
}
