/* Stand-in for the java.security.acl API removed from the JDK (patched into java.base). */
package java.security.acl;

public class AclNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
}
