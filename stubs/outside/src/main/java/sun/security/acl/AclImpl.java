/* Stand-in for sun.security.acl (removed from the JDK with java.security.acl): an access control list.
 * Only owners may change it. A principal's permissions come from its own entries and those of the groups
 * it belongs to: within each of the two a permission both granted and denied cancels out, and the
 * principal's own entries override its groups' (own grant beats a group denial, own denial a group grant). */
package sun.security.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class AclImpl implements Acl {
    private final Vector<Principal> owners = new Vector<Principal>();
    private final Vector<AclEntry> entries = new Vector<AclEntry>();
    private final String name;

    public AclImpl(Principal owner, String name) {
        owners.add(owner);
        this.name = name;
    }

    public synchronized boolean addOwner(Principal caller, Principal owner) throws NotOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        if (owners.contains(owner))
            return false;
        return owners.add(owner);
    }

    public synchronized boolean deleteOwner(Principal caller, Principal owner)
            throws NotOwnerException, LastOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        if (!owners.contains(owner))
            return false;
        if (owners.size() == 1)
            throw new LastOwnerException();
        return owners.remove(owner);
    }

    public synchronized boolean isOwner(Principal owner) {
        for (Principal p : owners) {
            if (p.equals(owner) || (p instanceof Group && ((Group) p).isMember(owner)))
                return true;
        }
        return false;
    }

    /** False when the principal already has an entry of the same sign. */
    public synchronized boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        for (AclEntry e : entries) {
            if (e.isNegative() == entry.isNegative() && e.getPrincipal().equals(entry.getPrincipal()))
                return false;
        }
        return entries.add(entry);
    }

    public synchronized boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        return entries.remove(entry);
    }

    public synchronized Enumeration<AclEntry> entries() {
        return Collections.enumeration(new Vector<AclEntry>(entries));
    }

    public synchronized Enumeration<Permission> getPermissions(Principal user) {
        // [0]/[1]: own grants/denials, [2]/[3]: the groups' grants/denials
        Set<Permission>[] sets = new Set[4];
        for (int i = 0; i < 4; i++)
            sets[i] = new LinkedHashSet<Permission>();
        for (AclEntry e : entries) {
            Principal p = e.getPrincipal();
            int kind;
            if (p.equals(user))
                kind = 0;
            else if (p instanceof Group && ((Group) p).isMember(user))
                kind = 2;
            else
                continue;
            for (Enumeration<Permission> ps = e.permissions(); ps.hasMoreElements();)
                sets[kind + (e.isNegative() ? 1 : 0)].add(ps.nextElement());
        }
        for (int i = 0; i < 4; i += 2) {
            Set<Permission> both = new LinkedHashSet<Permission>(sets[i]);
            both.retainAll(sets[i + 1]);
            sets[i].removeAll(both);
            sets[i + 1].removeAll(both);
        }
        sets[2].removeAll(sets[1]);
        sets[0].addAll(sets[2]);
        return Collections.enumeration(sets[0]);
    }

    public boolean checkPermission(Principal principal, Permission permission) {
        return Collections.list(getPermissions(principal)).contains(permission);
    }

    public String toString() {
        return name;
    }
}
