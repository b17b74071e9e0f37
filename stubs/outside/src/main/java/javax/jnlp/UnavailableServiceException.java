// Stand-in for the Java Web Start API: thrown when a JNLP service cannot be had.
package javax.jnlp;

public class UnavailableServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnavailableServiceException(String message) {
        super(message);
    }
}
