package com.valranix.alliance.service.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;

/**
 * Unique user identifier.
 * <p>
 * Useful for distributed environments and multiple instantiations of directory services.
 */
public class UserID implements Principal, Serializable
{
    /**
     * The version ID for serialization.
     */
    static final long serialVersionUID = 8066106955442050422L;
    
    /**
     * "@"
     */
    public static final String separator = "@";
    
    /**
     * The user name.
     */
    protected String userName;
    
    /**
     * The domain name.
     */
    protected String domain;
    
    /**
     * The display name.
     */
    protected String displayName;

    /**
     * Creates a new <code>UserID</code> instance.
     */
    protected UserID()
    {
    }

    /**
     * Creates a new <code>UserID</code> instance.
     */
    public UserID(String userID) throws MalformedUserIDException
	{
		String disp = null;
		if (userID == null)
			throw new IllegalArgumentException("Null userID");
		int quoteIndex = userID.indexOf('\"');
		if (quoteIndex == 0)
			throw new MalformedUserIDException("Missing user name");
		if (quoteIndex > 0)
		{
			disp = userID.substring(quoteIndex + 1);
			userID = userID.substring(0, quoteIndex).trim();
			if (disp.endsWith("\""))
				disp = disp.substring(0, disp.length() - 1);
		}
		int domainIndex = userID.indexOf(separator);
		if (domainIndex == 0)
			throw new MalformedUserIDException("Missing user name");
		String dom = "";
		String name = userID;
		if (domainIndex > 0)
		{
			name = userID.substring(0, domainIndex);
			dom = userID.substring(domainIndex + 1);
			if (dom.length() == 0)
				throw new MalformedUserIDException("Missing domain name");
		}
        domain = dom;
        userName = name;
        displayName = disp;
	}

    /**
     * Creates a new <code>UserID</code> instance.
     *
     * @param domain Domain name, a simple string to organize users.
     * @param userName User name.
     */
    public UserID(String domain, String userName)
    {
        this(domain, userName, null);
    }

    /**
     * Creates a new <code>UserID</code> instance.
     *
     * @param domain Domain name, a simple string to organize users.
     * @param userName User name.
     * @param displayName Human recognizable name.
     */
    public UserID(String domain, String userName, String displayName)
    {
        if (userName == null)
        {
            throw new IllegalArgumentException("Missing user name.");
        }

        this.domain = domain == null ? "" : domain;
        this.userName = userName;
        this.displayName = displayName;
    }

    /**
     * Reads this object from a stream (a serialized object).
     *
     * @throws IOException if an I/O error occurs.
     * @throws ClassNotFoundException if a serialized class cannot be loaded.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    /**
     * Writes this object to a stream (into a serialized object).
     *
     * @throws IOException if an I/O error occurs.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        prepareToWriteObject();
        out.defaultWriteObject();
    }

    /**
     * Runs before the fields are serialized, in case some fields need preparation.
     */
    protected void prepareToWriteObject()
    {

    }

    /**
     * Returns the domain name.
     */
    public String getDomain()
    {
        return domain;
    }

    /**
     * Returns the user name.
     */
    public String getName()
    {
        return userName;
    }

    /**
     * Returns the display name.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Allows the display name to be set.
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Returns a user-readable String representation of the UserID instance.
     */
    public String toExternalForm()
    {
        String s = userName;

        if (domain.length() > 0)
            s += separator + domain;

        if (displayName != null)
            s += " \"" + displayName + "\"";

        return s;
    }

    /**
     * Returns a String representation of the UserID instance, minus display name.
     */
    public String toString()
    {
        String s = userName;

        if (domain.length() > 0)
            s += separator + domain;

        return s;
    }

    /**
     * Returns true if the passed-in object is a UserID instance, and
     * matches the domain and the user name.
     */
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        if (obj != null && obj instanceof UserID)
        {
            UserID uid = (UserID)obj;
            isEqual = domain.equals(uid.getDomain()) && userName.equals(uid.getName());
        }

        return isEqual;
    }

    /**
     * Returns the hash code of the user name and domain, minus display name.
     */
    public int hashCode()
    {
        return toString().hashCode();
    }
}
