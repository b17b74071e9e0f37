/* Stand-in for java.rmi.activation, removed from the JDK (patched into java.rmi): finds the activation
 * system (rmid) in the RMI registry on this host's activation port. */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;

public abstract class ActivationGroup {
    /** The activation system bound by rmid; ActivationException when none answers. */
    public static synchronized Remote getSystem() throws ActivationException {
        int port = Integer.getInteger("java.rmi.activation.port", 1098);
        try {
            return LocateRegistry.getRegistry(port).lookup("java.rmi.activation.ActivationSystem");
        } catch (Exception e) {
            throw new ActivationException("unable to obtain ActivationSystem", e);
        }
    }
}
