/*
 * Carries a model name and a component name alongside the source object, the same pair that
 * BeanManager's addBeanModel and removeBeanModel take.
 */
package com.valranix.alliance.service.beans;

public class BeanManagerEvent extends java.util.EventObject  {

   String modelName;
   String componentName;

   public BeanManagerEvent(Object source, String modelName, String componentName) {
      super(source);
      this.modelName = modelName;
      this.componentName = componentName;
   }

   public String getModelName() {
      return modelName;
   }

   public String getComponentName() {
      return componentName;
   }

}
