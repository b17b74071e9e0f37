package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointListener;

/**
 * A secodary listener for the BreakPointListener
 * interface. This interface simplifies the identification
 * of listeners that are responsible for the listening
 * of other events.
 */

public interface BreakPointListenerAccessor extends
						Accessor, BreakPointListener {
}
