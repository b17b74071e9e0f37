/* Stand-in for sun.security.acl (removed from the JDK with java.security.acl): a permission known by its name. */
package sun.security.acl;

import java.io.Serializable;
import java.security.acl.Permission;

public class PermissionImpl implements Permission, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public PermissionImpl(String name) {
        this.name = name;
    }

    public boolean equals(Object o) {
        return o instanceof PermissionImpl && name.equals(((PermissionImpl) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
