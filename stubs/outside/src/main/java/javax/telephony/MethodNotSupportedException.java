// Stand-in for JTAPI (Java Telephony API), with a local provider that has one terminal and no media devices: thrown by a method the provider does not offer.
package javax.telephony;

public class MethodNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public MethodNotSupportedException(String message) {
        super(message);
    }
}
