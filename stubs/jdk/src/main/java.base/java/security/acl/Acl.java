/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base): an access control list. */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Acl extends Owner {
    /** Adds entry; false if the principal already has an entry of the same sign. Only owners may change the list. */
    boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    /** The permissions the principal holds after its own and its groups' positive and negative entries. */
    Enumeration<Permission> getPermissions(Principal user);

    Enumeration<AclEntry> entries();

    boolean checkPermission(Principal principal, Permission permission);
}
