// Stand-in for the Java Web Start API: no Web Start runs here, so every lookup answers unavailable.
package javax.jnlp;

public final class ServiceManager {
    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException(name + ": not running under Java Web Start");
    }
}
