/*
 * Joins the object-manager object accessor with ObjectManagerListener into one accessor type.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.object.event.ObjectManagerListener;

public interface ObjectManagerListenerAccessor
  extends ObjectManagerObjectListenerAccessor,
          ObjectManagerListener
{
}
