package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.activity.event.ActivityManagerListener;

/**
 * A secondary event listener for ActivityManagerListener class.
 * This is necessary to support many Objects (typically
 * inheritor of Accessor) that need to listen to activity events.
 */

public interface ActivityManagerListenerAccessor
			extends Accessor, ActivityManagerListener {
}
