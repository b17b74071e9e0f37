/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base): the permissions granted or denied to one principal. */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface AclEntry extends Cloneable {
    Principal getPrincipal();

    /** Makes this entry deny its permissions instead of granting them. */
    void setNegativePermissions();

    boolean isNegative();

    boolean addPermission(Permission permission);

    boolean checkPermission(Permission permission);

    Enumeration<Permission> permissions();

    Object clone();
}
