package com.valranix.alliance.service.security;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.util.Enumeration;

import sun.security.acl.AclImpl;
import sun.security.acl.GroupImpl;

/**
 * This AclImpl subclass provides methods for managing the data set owners
 * that aren't available in the "sun.security.acl" package.  Note that this
 * is the security model implementation.  Subprojects may use their own
 * security models.  However, reasonable and necessary efforts are made to
 * keep the sercurity model implementations interchangeable.
 *
 */
public class AllianceAclImpl extends AclImpl {

    /**
     * The group of users who own the data on the server.
     */
    private final Group ownerGroup;

    /**
     * Constructs an ACL with the specified owner.
     *
     * @param owner The person who creates and owns the data on the server.
     * @param name The name of the ACL.  By convention, this is the internal name of a set of data on a server.
     */
    public AllianceAclImpl(Principal owner, String name) {
        super(owner, name);
        // Kept apart from the owner passed to the superclass. The creating principal starts as its
        // only member.
        ownerGroup = new GroupImpl("AclOwners");
        ownerGroup.addMember(owner);
    }

    /**
     * Constructs an existing Acl based on the provided Acl.  This is also
     * a factory method for the server Acl.
     *
     * @param owner The person who creates and owns the data on the server.
     * @param name The name of the ACL.  By convention, this is the internal name of a set of data on a server.
     * @param anAcl The Acl to use as a default(s)
     */
    public AllianceAclImpl(Principal owner, String name, Acl anAcl) {
        this(owner, name);
        for (Enumeration e = anAcl.entries(); e.hasMoreElements(); ) {
            AclEntry ae = (AclEntry) e.nextElement();
            try {
                // The owner check uses the overridden isOwner(), which consults ownerGroup.
                // ownerGroup already holds owner from this(owner, name), so the check passes. A
                // null anAcl fails on entries().
                addEntry(owner, ae);
            } catch (NotOwnerException nex) {
                /* do nothing 'cause the new AclEntry doesn't know the owner yet */
            }
        }
    }

    /**
     * Retrieves an enumeration of the owners of the ACL.
     *
     * @return all members of the owner group of the ACL.
     */
    public synchronized Enumeration ownerGroup() {
        return this.ownerGroup.members();
    }

    /**
     * Determines if the specified principal is a data set owner.
     *
     * @param principal the principal to test
     *
     * @return true if the principal belongs to the group that owns the ACL,
     *    false otherwise.
     */
    public synchronized boolean inOwnerGroup(Principal principal) {
        // A null principal is never an owner. Membership is decided by equals() on each member.
        if (principal != null) {
            for (Enumeration e = ownerGroup.members(); e.hasMoreElements();) {
                Principal p = (Principal)e.nextElement();
                if (p.equals(principal))
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds the supplied principal as an owner.
     *
     * @param caller The principal invoking the addition of another data set owner.
     * @param owner The principal to add to the owners of the data set.
     * @return <code>false</code> always.
     * @throws NotOwnerException if the caller principal is not currently an
     * owner of the data set.
     */
    public synchronized boolean addOwner(Principal caller, Principal owner)
      throws NotOwnerException {
        if (!isOwner(caller))throw new NotOwnerException();
        ownerGroup.addMember(owner);
        return false;
    }

    /**
     * Deletes the data set ownership of the supplied owner
     * principal.  This is only true if, upon deletion,
     * there will be at least one other owner in the list.
     *
     * @param caller The principal invoking the deletion of another data set owner.
     * @param owner The principal to remove from the owners of the data set.
     * @return <code>true</code> if the owner was removed from the owner group.
     * @throws NotOwnerException if the caller principal is not currently an
     * owner of the data set.
     * @throws LastOwnerException if the owner speicified is the only owner left
     * and the data set ACL would otherwise be without an owner.
     */
    public synchronized boolean deleteOwner(Principal caller, Principal owner)
      throws NotOwnerException, LastOwnerException {
        if (!isOwner(caller))throw new NotOwnerException();
        Enumeration e = ownerGroup.members();
        // This counts owners; it does not check that owner is one of them. With two or more
        // members removal proceeds, returning false if owner was absent. With exactly one member,
        // LastOwnerException is thrown.
        e.nextElement();
        if (e.hasMoreElements()) {
            return ownerGroup.removeMember(owner);
        } else {
            throw new LastOwnerException();
        }
    }

    /**
     * Returns true if the passed principal is a data set owner.
     *
     * @param owner the principal to check
     * @return true if the passed principal is an data set owner, false otherwise.
     */
    public synchronized boolean isOwner(Principal owner) {
        // ownerGroup is null only while the superclass constructor runs, before this class assigns
        // it. Until then every principal counts as an owner.
        boolean result = true;

        if (ownerGroup != null)result = ownerGroup.isMember(owner);

        return result;
    }
}
