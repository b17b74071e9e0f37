/* Stand-in for java.rmi.activation, removed from the JDK (patched into java.rmi): no activation system could be used. */
package java.rmi.activation;

public class ActivationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ActivationException(String s, Throwable cause) {
        super(s, cause);
    }
}
