/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base): a principal made of member principals. */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {
    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    /** True if member belongs to this group, directly or through a member group. */
    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
