/* Stand-in for sun.security.acl (removed from the JDK with java.security.acl): a principal known by its name. */
package sun.security.acl;

import java.io.Serializable;
import java.security.Principal;

public class PrincipalImpl implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public PrincipalImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof PrincipalImpl && name.equals(((PrincipalImpl) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
