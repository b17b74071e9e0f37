/*
 * Joins Accessor with ObjectManagerObjectListener so one type serves both roles.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.object.event.ObjectManagerObjectListener;

public interface ObjectManagerObjectListenerAccessor
  extends Accessor,
          ObjectManagerObjectListener
{
}
