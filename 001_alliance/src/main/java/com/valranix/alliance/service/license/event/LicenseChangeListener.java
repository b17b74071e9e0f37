package com.valranix.alliance.service.license.event;

import java.util.EventListener;

/**
 * A license change event listener. An object implements this interface to
 * receive and be notified of changes to licenses.
 */
public interface LicenseChangeListener extends EventListener
{
    /**
     * Inform all listeners that a license has changed in some way. Listeners
     * can be notified prior to and after the fact of license changes.
     * @param lce The LicenseChangeEvent being fired.
     */
    public void licenseChanged(LicenseChangeEvent lce);
}
