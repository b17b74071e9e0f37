/* Stand-in for sun.security.acl (removed from the JDK with java.security.acl): the permissions one
 * principal is granted (or, when negative, denied) by an ACL. */
package sun.security.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class AclEntryImpl implements AclEntry {
    private Principal principal;
    private boolean negative;
    private Vector<Permission> permissions = new Vector<Permission>();

    public AclEntryImpl(Principal principal) {
        this.principal = principal;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public void setNegativePermissions() {
        negative = true;
    }

    public boolean isNegative() {
        return negative;
    }

    public synchronized boolean addPermission(Permission permission) {
        if (permissions.contains(permission))
            return false;
        return permissions.add(permission);
    }

    /**
     * The sign is ignored: a negative entry answers true for what it denies.
     */
    public boolean checkPermission(Permission permission) {
        return permissions.contains(permission);
    }

    public Enumeration<Permission> permissions() {
        // Walks a snapshot, so permissions added meanwhile never disturb the walk.
        return Collections.enumeration(new Vector<Permission>(permissions));
    }

    public synchronized Object clone() {
        AclEntryImpl copy = new AclEntryImpl(principal);
        copy.negative = negative;
        copy.permissions = new Vector<Permission>(permissions);
        return copy;
    }
}
