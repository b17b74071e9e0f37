/* Stand-in for java.rmi.activation.ActivationID, removed from the JDK (patched into java.rmi): the type
 * that Jini's exporters name in their activatable forms. No activation system runs here, so none is made. */
package java.rmi.activation;

public class ActivationID implements java.io.Serializable {
    private ActivationID() {
    }
}
