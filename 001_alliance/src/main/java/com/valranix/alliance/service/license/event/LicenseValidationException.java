package com.valranix.alliance.service.license.event;

import com.valranix.alliance.service.license.License;

import org.jdom.Element;

/**
 * Checked exception for a license that fails validation. The license name, offending element and
 * value are each optional and stay null unless a constructor supplies them.
 */
public class LicenseValidationException extends Exception
{
    private static final long serialVersionUID = -7066679653241367788L;
    protected Element element = null;
    protected Object value = null;
    protected String licenseName = null;
/**
* Create a new LicenseValidationException with a detail message.
* @param message A detail message for this exception.
*/
    public LicenseValidationException(String message)
    {
        // Delegates with a null license, so getLicenseName returns null for exceptions built this
        // way.
        this(null, message);
    }
/**
* Create a new LicenseValidationException with a detail message.
* @param message A detail message for this exception.
*/
    public LicenseValidationException(License license, String message)
    {
        super(message);

	// Only the name is kept, not the License, so a null license simply leaves licenseName unset.
	if (license != null) {
	    licenseName = license.getLicenseName();
	}
    }
/**
* Create a new LicenseValidationException with a detail message, and the Element
* that could not be validated.
* @param element The element that could not be validated.
* @param message A detail message for this exception.
*/    
    public LicenseValidationException(License license, Element element, String message)
    {
        // Each wider constructor delegates to the narrower one first, then sets its one extra
        // field. The message and name therefore come from a single place.
        this(license,message);
        this.element = element;
    }
/**
* Create a new LicenseValidationException with a detail message, the Element
* that could not be validated and the non-validating value.
* @param element The element that could not be validated.
* @param value The attribute value that could not be validated.
* @param message A detail message for this exception.
*/   
    public LicenseValidationException(License license, Element element, Object value, String message)
    {
        this(license, element, message);
        this.value = value;
    }
/**
* Return the LicenseName of the Object (if possible) which caused this exception.
* @return The LicenseName of the Object (if possible) which caused this License exception.
*/    
    public String getLicenseName()
    {
        return licenseName;
    }
    
/**
* Return the element causing this LicenseValidationException.
* @return The element which caused this exception.
*/    
    public Element getElement()
    {
        return element;
    }
/**
* Return the value causing this LicenseValidationException.
* @return The value which caused this exception.
*/    
    public Object getValue()
    {
        return value;
    }
}
