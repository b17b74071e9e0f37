package com.valranix.alliance.service.license.event;

import com.valranix.alliance.service.license.License;

import java.util.EventObject;

/**
 * Event carrying the license that changed. The source must not be null because EventObject rejects
 * it, but the license is stored unchecked and may be null.
 */
public class LicenseChangeEvent extends EventObject
{
    // Holds value of changed license.
    protected License license;
    /**
     * Create a new license change event to be fired when a license changes.
     * @param source The source of the license change.
     * @param license The changed license.
     */    
    public LicenseChangeEvent(Object source, License license)
    {
        super(source);
        this.license = license;
    }
     /**
     * Get the changed license.
     * @return the changed license.
     */    
    public License getLicense()
    {
        return license;
    }
}
