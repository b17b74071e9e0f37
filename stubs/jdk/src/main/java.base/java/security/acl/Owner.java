/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base): the owners of an ACL. */
package java.security.acl;

import java.security.Principal;

public interface Owner {
    /** Adds owner if caller is an owner; false if it was one already. */
    boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    /** Removes owner if caller is an owner; the last owner cannot be removed. */
    boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

    boolean isOwner(Principal owner);
}
