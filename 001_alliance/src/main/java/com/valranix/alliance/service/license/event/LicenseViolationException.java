package com.valranix.alliance.service.license.event;

import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.license.LicenseType;

/**
 * An Exception for to indicate a violation of a License condition.
 *
 * @see com.valranix.alliance.service.license.License
 */
public class LicenseViolationException extends UnsupportedOperationException
{
    private final LicenseType licenseType;
    private final String licenseName;

    /**
     * Construct a new LicenseViolationException.
     * @param message the detail message
     */
    public LicenseViolationException(License license, String message)
    {
        super(message);
	// The license must be non-null or this throws NullPointerException. Type and name are read
	// once here, so the exception does not hold the License itself.
	licenseType = license.getLicenseType();
	licenseName = license.getLicenseName();
    }

    public String getLicenseName()
    {
	return licenseName;
    }

    public LicenseType getLicenseType()
    {
	return licenseType;
    }
}
