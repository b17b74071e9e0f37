package com.valranix.alliance.component.accessor;

import com.valranix.alliance.service.beans.BeanManagerListener;

/**
 * Secondary listener interface for BeanManager
 * which is accessor friendly.
 */

public interface BeanManagerListenerAccessor extends Accessor,
		BeanManagerListener {
}
