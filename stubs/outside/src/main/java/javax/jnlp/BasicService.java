// Stand-in for the Java Web Start API (no Web Start on this machine): the basic service interface.
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    /** The URL the application was loaded from. */
    URL getCodeBase();
}
