/* Stand-in for sun.security.acl (removed from the JDK with java.security.acl): a named group whose members
 * are users or other groups; membership holds through member groups of this kind too. */
package sun.security.acl;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

public class GroupImpl implements Group, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Vector<Principal> members = new Vector<Principal>();

    public GroupImpl(String name) {
        this.name = name;
    }

    public synchronized boolean addMember(Principal user) {
        if (members.contains(user))
            return false;
        return members.add(user);
    }

    public boolean removeMember(Principal user) {
        return members.remove(user);
    }

    public boolean isMember(Principal member) {
        return isMember(member, new IdentityHashMap<GroupImpl, Boolean>());
    }

    private boolean isMember(Principal member, Map<GroupImpl, Boolean> seen) {
        if (seen.put(this, Boolean.TRUE) != null)
            return false; // a cycle of groups
        for (Principal p : members.toArray(new Principal[0])) {
            if (p.equals(member) || (p instanceof GroupImpl && ((GroupImpl) p).isMember(member, seen)))
                return true;
        }
        return false;
    }

    public Enumeration<? extends Principal> members() {
        return Collections.enumeration(new Vector<Principal>(members));
    }

    public String getName() {
        return name;
    }

    /** Groups are the same when their names are. */
    public boolean equals(Object o) {
        return o instanceof Group && name.equals(((Group) o).getName());
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
