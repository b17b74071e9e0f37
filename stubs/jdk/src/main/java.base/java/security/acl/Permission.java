/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base): a permission, compared by equals(). */
package java.security.acl;

public interface Permission {
}
